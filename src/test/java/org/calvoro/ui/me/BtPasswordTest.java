/*
 * Covers the BT payment-password screen in both of its starting modes. With no password stored, it
 * opens on the SMS-code step. With a password stored, it opens on the old-password step. Both
 * paths lead to the new and confirm step, and the result is read back from the stub server's user
 * props. Each check runs after the field text is set and the looper idles, with no submit tap in
 * between.
 */
package org.calvoro.ui.me;

import android.view.View;
import android.widget.TextView;

import org.calvoro.messenger.R;
import org.calvoro.testing.Screens;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BtPasswordTest extends BtTestBase {

    @Test
    public void setBySmsCodeRefusesAWrongCodeAWeakPasswordAndAMismatch() {
        openTab();
        view(R.id.Payment_password).performClick();
        Screens.idle();
        assertEquals(View.VISIBLE, view(R.id.line_forget_password).getVisibility());
        String code = smsCode();
        // Chooses a code that is sure to differ from the one sent. If the real code is 000000, the
        // wrong one is 111111; otherwise it is 000000.
        enter(R.id.txt_phone_code, code.equals("000000") ? "111111" : "000000");
        until(() -> dialogText().contains(s(R.string.ErrorSMSCode)));
        enter(R.id.txt_phone_code, code);
        until(() -> view(R.id.line_set_password).getVisibility() == View.VISIBLE);
        // 123456 is refused as weak before the confirm field is used. 135790 passes, and the
        // confirm value 135791 then trips the mismatch check.
        enter(R.id.new_password_view, "123456");
        assertTrue(dialogText().contains(s(R.string.PasswordErrorInput)));
        enter(R.id.new_password_view, "135790");
        enter(R.id.confirm_password_view, "135791");
        assertTrue(dialogText().contains(s(R.string.BothInputsIdentical)));
        // Neither refusal may reach the server.
        assertFalse(user.props.containsKey("btPassword"));
        enter(R.id.confirm_password_view, "135790");
        until(() -> Screens.top(activity) instanceof SellBTActivity);
        assertEquals("135790", user.props.get("btPassword"));
    }

    @Test
    public void changeChecksTheOldPasswordAndResetGoesBySmsCode() {
        user.props.put("btPassword", "135790");
        openTab();
        // Waits until the activation label has text before the password screen is opened.
        until(() -> text(R.id.activation).length() > 0);
        view(R.id.Payment_password).performClick();
        Screens.idle();
        assertEquals(View.VISIBLE, view(R.id.line_enter_password).getVisibility());
        enter(R.id.old_password_view, "111111");
        until(() -> dialogText().contains(s(R.string.WrongPasswordInput)));
        enter(R.id.old_password_view, "135790");
        until(() -> view(R.id.line_set_password).getVisibility() == View.VISIBLE);
        enter(R.id.new_password_view, "246802");
        enter(R.id.confirm_password_view, "246802");
        until(() -> "246802".equals(user.props.get("btPassword")) && Screens.top(activity) instanceof SellBTActivity);

        // Second round: the forgot-password link switches the screen to the SMS path even though a
        // password is stored.
        view(R.id.Payment_password).performClick();
        Screens.idle();
        view(R.id.text_fort_password).performClick();
        enter(R.id.txt_phone_code, smsCode());
        until(() -> view(R.id.line_set_password).getVisibility() == View.VISIBLE);
        enter(R.id.new_password_view, "975310");
        enter(R.id.confirm_password_view, "975310");
        until(() -> "975310".equals(user.props.get("btPassword")));
    }

    /** Sends the code (the captcha stand-in passes) and returns what the server sent. */
    private String smsCode() {
        // Remembers the previous SMS so the wait ends only on a newly sent one. Checking for
        // non-null alone would accept an old code.
        String before = server.lastSms(PHONE);
        view(R.id.tv_send_btn).performClick();
        until(() -> server.lastSms(PHONE) != null && !server.lastSms(PHONE).equals(before));
        return server.lastSms(PHONE);
    }

    /**
     * Sets a field of the top screen, then idles the looper so listeners react before the next
     * step.
     */
    private void enter(int id, String text) {
        ((TextView) view(id)).setText(text);
        Screens.idle();
    }
}
