/*
 * Checks phone verification from the More menu: on the overseas screen, an SMS code is sent and a
 * wrong code is refused before the real code is accepted. On the domestic screen, the device's own
 * number passes a one-pass check and a foreign number does not. Each step waits in until for the
 * stub server's records or for dialog text, so every assertion sees the finished round trip.
 */
package org.calvoro.ui.me;

import android.widget.EditText;

import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.R;
import org.calvoro.testing.Screens;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PhoneVerifyTest extends MeTestBase {

    @Test
    public void theSmsCodeVerifiesMyPhoneAndAWrongCodeIsRefused() {
        activity = Screens.start(false);
        activity.findViewById(R.id.tab_more).performClick();
        // The More menu opens as a dialog, and its verification entry leads to the overseas
        // screen.
        tapDialog(s(R.string.MainMorePhoneVerify));
        assertTrue(top() instanceof AuthenticationOverseasActivity);
        assertEquals(PHONE, text(R.id.txt_my_phone));

        // Submitting before any code is entered only prompts for the code.
        tap(R.id.btn_submit);
        assertTrue(dialogText().contains(s(R.string.enter_verification_code)));
        tap(R.id.tv_send_btn);
        // Both the recorded SMS and the success dialog are awaited, so the code read next exists.
        until(() -> server.lastSms(PHONE) != null && dialogText().contains(s(R.string.verification_send_success)));
        String code = server.lastSms(PHONE);
        ((EditText) view(R.id.edt_code)).setText(code.equals("000000") ? "111111" : "000000");
        tap(R.id.btn_submit);
        until(() -> dialogText().contains(s(R.string.Verification_failed)));
        // A refused code must leave the user's phoneVerify flag unset.
        assertNull(user.props.get("phoneVerify"));

        ((EditText) view(R.id.edt_code)).setText(code);
        tap(R.id.btn_submit);
        // Success stores "1" and closes the overseas screen.
        until(() -> "1".equals(user.props.get("phoneVerify")) && !(top() instanceof AuthenticationOverseasActivity));
    }

    @Test
    public void theDomesticCheckPassesThisDevicesNumberAndNotAForeignOne() {
        activity = Screens.start(false);
        // A one-element array lets the callback below set the flag from inside its anonymous
        // class.
        boolean[] passed = new boolean[1];
        Screens.present(activity, new AuthenticationDomesticActivity(new AbstractCallback() {
            @Override
            public void callback() {
                passed[0] = true;
            }
        }, PHONE));
        assertEquals(PHONE, text(R.id.txt_my_phone));
        tap(R.id.btn_submit);
        until(() -> passed[0]);
        // The onePass request must carry a non-empty validCode and this device's number.
        assertTrue(server.last.get("/onePass").p("validCode").length() > 0);
        assertEquals(PHONE, server.last.get("/onePass").p("phone"));

        // Clearing the recorded requests lets the next case prove that onePass was never called.
        server.last.clear();
        // A number with another country prefix than PHONE, and no callback.
        Screens.present(activity, new AuthenticationDomesticActivity(null, "44-7700900123"));
        tap(R.id.btn_submit);
        until(() -> dialogText().contains(s(R.string.Verification_failed)));
        // The app asks canOnePass and stops there after the refusal.
        assertTrue(server.last.containsKey("/canOnePass"));
        assertNull(server.last.get("/onePass"));
    }
}
