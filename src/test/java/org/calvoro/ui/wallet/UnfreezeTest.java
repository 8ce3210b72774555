package org.calvoro.ui.wallet;

import android.view.View;

import org.calvoro.messenger.R;
import org.calvoro.stubserver.WalletRoutes;
import org.calvoro.ui.me.FeedbackActivity;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UnfreezeTest extends WalletTestBase {

    @Test
    public void aFrozenAccountIsUnfrozenBySmsCodeAndAWrongCodeIsRefused() {
        WalletRoutes.freeze(user, 1);
        openAccount();
        assertEquals(s(R.string.Freeze), text(R.id.txt_freeze_state));
        tap(R.id.txt_freeze_state);
        assertTrue(top() instanceof WalletFreezeActivity);
        assertEquals(View.VISIBLE, view(R.id.line_forget_password).getVisibility());
        assertEquals(View.GONE, view(R.id.line_set_password).getVisibility());
        String code = smsCode();
        enter(R.id.txt_phone_code, wrong(code));
        until(() -> dialogText().contains(s(R.string.ErrorSMSCode)));
        assertEquals(1, user.props.get("walletFreeze"));
        enter(R.id.txt_phone_code, code);
        until(() -> top() instanceof WalletAccountActivity && s(R.string.Normal).equals(text(R.id.txt_freeze_state)));
        assertEquals(0, user.props.get("walletFreeze"));
    }

    @Test
    public void aPermanentlyFrozenAccountLeadsToFeedback() {
        WalletRoutes.freeze(user, 2);
        openAccount();
        assertEquals(s(R.string.FreezePermanently), text(R.id.txt_freeze_state));
        tap(R.id.txt_freeze_state);
        assertTrue(top() instanceof FeedbackActivity);
    }
}
