package org.calvoro.ui.wallet;

import android.view.View;

import org.calvoro.messenger.R;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WalletPasswordTest extends WalletTestBase {

    @Test
    public void settingRefusesAWrongCodeAWeakPasswordAndAMismatch() throws Exception {
        openAccount();
        assertEquals(s(R.string.NotSet), text(R.id.txt_pwd_state));
        tap(R.id.txt_pwd_state);
        assertTrue(top() instanceof WalletPasswordActivity);
        String code = smsCode();
        enter(R.id.txt_phone_code, wrong(code));
        until(() -> dialogText().contains(s(R.string.ErrorSMSCode)));
        enter(R.id.txt_phone_code, code);
        until(() -> view(R.id.line_set_password).getVisibility() == View.VISIBLE);
        enter(R.id.new_password_view, "123456");
        assertTrue(dialogText().contains(s(R.string.PasswordErrorInput)));
        enter(R.id.new_password_view, "135790");
        enter(R.id.confirm_password_view, "135791");
        assertTrue(dialogText().contains(s(R.string.BothInputsIdentical)));
        assertFalse(user.props.containsKey("walletPassword"));
        enter(R.id.confirm_password_view, "135790");
        until(() -> top() instanceof WalletAccountActivity && s(R.string.Update).equals(text(R.id.txt_pwd_state)));
        assertEquals(md5("135790"), user.props.get("walletPassword"));
    }

    @Test
    public void changingChecksTheOldPasswordAndAResetGoesBySmsCode() throws Exception {
        user.props.put("walletPassword", md5("135790"));
        openAccount();
        tap(R.id.txt_pwd_state);
        assertEquals(View.VISIBLE, view(R.id.line_enter_password).getVisibility());
        enter(R.id.old_password_view, "246802");
        until(() -> dialogText().contains(s(R.string.WrongPasswordInput)));
        enter(R.id.old_password_view, "135790");
        until(() -> view(R.id.line_set_password).getVisibility() == View.VISIBLE);
        enter(R.id.new_password_view, "246802");
        enter(R.id.confirm_password_view, "246802");
        until(() -> top() instanceof WalletAccountActivity);
        assertEquals(md5("246802"), user.props.get("walletPassword"));

        tap(R.id.txt_pwd_state);
        tap(R.id.text_fort_password);
        enter(R.id.txt_phone_code, smsCode());
        until(() -> view(R.id.line_set_password).getVisibility() == View.VISIBLE);
        enter(R.id.new_password_view, "975310");
        enter(R.id.confirm_password_view, "975310");
        until(() -> top() instanceof WalletAccountActivity);
        assertEquals(md5("975310"), user.props.get("walletPassword"));
    }
}
