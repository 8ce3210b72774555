/*
 * Creates a wallet from the More menu. It goes through the agreement dialog, which returns after a
 * refusal, the email check, the SMS code, and the transaction password set twice. It ends on the
 * account screen with the intermediate screens gone from the stack.
 */
package org.calvoro.ui.wallet;

import android.app.Dialog;
import android.view.View;

import org.calvoro.messenger.R;
import org.calvoro.testing.Screens;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class CreateWalletTest extends WalletTestBase {

    @Test
    public void theAgreementTheEmailAndTheTransactionPasswordLeadToTheAccountScreen() {
        activity = Screens.start(false);
        activity.findViewById(R.id.tab_more).performClick();
        tapDialog(s(R.string.MainMoreCreateWallet));
        assertTrue(top() instanceof CreateWalletActivity);
        // The agreement dialog shows as soon as the screen opens.
        Dialog agreement = dialog(R.id.agreement_agree);
        assertTrue(agreement.isShowing());
        agreement.findViewById(R.id.agreement_disagree).performClick();
        // After a refusal, tapping the button brings up a new agreement dialog, not the old one.
        tap(R.id.btn_sure);
        assertNotSame(agreement, dialog(R.id.agreement_agree));
        inDialog(R.id.agreement_agree).performClick(); // accepting replays the tap
        until(() -> dialogText().contains(s(R.string.WalletEmailHint)));
        // An address with no dot in its domain is refused with the literal message below.
        enter(R.id.email, "lin@calvoro");
        tap(R.id.btn_sure);
        assertTrue(dialogText().contains("邮箱格式错误"));
        enter(R.id.email, "lin@calvoro.example");
        tap(R.id.btn_sure);

        // A valid email leads straight to the password screen.
        assertTrue(top() instanceof WalletPasswordActivity);
        assertEquals(View.VISIBLE, view(R.id.line_forget_password).getVisibility());
        enter(R.id.txt_phone_code, smsCode());
        // The SMS code unlocks the set-password row.
        until(() -> view(R.id.line_set_password).getVisibility() == View.VISIBLE);
        enter(R.id.new_password_view, "135790");
        enter(R.id.confirm_password_view, "135790");
        // Matching entries complete the setup, and the account screen offers to update the
        // password.
        until(() -> top() instanceof WalletAccountActivity && s(R.string.Update).equals(text(R.id.txt_pwd_state)));
        assertTrue(user.props.containsKey("walletPassword"));
        // Neither the create nor the password screen may remain in the fragment stack for back to
        // return to.
        assertFalse(Screens.layout(activity).fragmentsStack.stream().anyMatch(f -> f instanceof CreateWalletActivity || f instanceof WalletPasswordActivity));
    }
}
