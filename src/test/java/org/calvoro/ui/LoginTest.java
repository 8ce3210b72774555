/*
 * Drives the login flow end to end against the in-process BackendServer of ServerTestBase:
 * registering with an SMS code, refused input, logout and an expired session. Tests start
 * MainActivity through Screens and act on the top screen's views with view, click and type, which
 * idle the main looper after each action. waitFor polls while the app's http requests complete.
 * The tests then check the server's record of the user, the global settings the login writes and
 * whether the tabs bar is visible. The @After hook destroys the activity.
 */
package org.calvoro.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.stubserver.BackendServer;
import org.calvoro.testing.Screens;
import org.calvoro.testing.ServerTestBase;
import org.calvoro.ui.discover.FindActivity;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends ServerTestBase {
    private MainActivity activity;

    @After
    public void finish() {
        Screens.finish();
    }

    @Test
    public void registerWithAnSmsCodeStoresTheLoginAndShowsTheTabs() {
        activity = Screens.start(true);
        // Opens the country picker, which becomes the shown page holding a ListView.
        click(R.id.line_country_code);
        ListView countries = find(Screens.shown(activity), ListView.class);
        for (int i = 0; i < countries.getCount(); i++) {
            // Clicks each item whose label starts with "Singapore", passing a null view and the
            // position as both position and id.
            if (countries.getItemAtPosition(i).toString().startsWith("Singapore")) countries.performItemClick(null, i, i);
        }
        Screens.idle();
        assertTrue(Screens.top(activity) instanceof LoginRegisterActivity);
        // The label uses full-width parentheses around the dialling code.
        assertTrue(texts().contains("Singapore（+65）"));
        // Typed with a space; the phone key below drops it and takes the "65-" prefix.
        type(R.id.text_phone, "8123 4567");
        // The agreement box must be ticked; without it btn_next shows the protocol notice, as the
        // second test checks.
        click(R.id.checkbox);
        click(R.id.btn_next);
        assertTrue(Screens.top(activity) instanceof NewLoginActivity);

        String phone = "65-81234567";
        click(R.id.tv_send_btn);
        // Both conditions are needed: a code recorded on the server and the send button no longer
        // clickable.
        waitFor(() -> server.lastSms(phone) != null && !view(R.id.tv_send_btn).isClickable());
        // No button is pressed after typing, so entering the code alone must carry the login
        // through to the Discover screen.
        type(R.id.txt_phone_code, server.lastSms(phone));
        waitFor(() -> Screens.top(activity) instanceof FindActivity);

        BackendServer.User user = server.user(phone);
        SharedPreferences settings = MessagesController.getGlobalMainSettings();
        assertEquals(phone, settings.getString("newLoginPhone", null));
        assertEquals(user.sessionId, settings.getString("sessionId", null));
        assertEquals(user.token, settings.getString("buToken" + phone, null));
        // The last login phone is kept in display form, "+65 8123 4567", not in the "65-" key
        // form.
        assertEquals("+65 8123 4567", settings.getString("lastLoginPhone", null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabs).getVisibility());
        activity.findViewById(R.id.tab_me).performClick();
        // Opening the Me tab must fetch the profile and store it under "UserProfile".
        waitFor(() -> settings.getString("UserProfile", null) != null);
    }

    @Test
    public void anEmptyNumberAWrongCodeAndTooManyCodesAreRefused() {
        activity = Screens.start(true);
        click(R.id.btn_next);
        // Only the start of the first dialog text is compared with the protocol notice.
        assertTrue(dialogTexts().get(0).startsWith(LocaleController.getString(R.string.protocol_agree_notice)));
        click(R.id.checkbox);
        click(R.id.btn_next);
        // With no number typed, the refusal is a dialog and the phone screen stays on top.
        assertTrue(dialogTexts().contains(LocaleController.getString(R.string.InvalidPhoneNumber)));
        assertTrue(Screens.top(activity) instanceof LoginRegisterActivity);

        type(R.id.text_phone, "13800000000");
        click(R.id.btn_next);
        click(R.id.txt_sure_btn);
        assertTrue(dialogTexts().contains(LocaleController.getString(R.string.enter_verification_code)));
        click(R.id.tv_send_btn);
        waitFor(() -> server.lastSms("86-13800000000") != null && !view(R.id.tv_send_btn).isClickable());
        // Picks a code that surely differs from the one sent: "111111" if the server sent
        // "000000", else "000000".
        String wrong = server.lastSms("86-13800000000").equals("000000") ? "111111" : "000000";
        type(R.id.txt_phone_code, wrong);
        waitFor(() -> dialogTexts().contains(LocaleController.getString(R.string.Verification_failed)));
        // A failed code clears the entry field and leaves NewLoginActivity on top.
        assertEquals("", ((EditText) view(R.id.txt_phone_code)).getText().toString());
        assertTrue(Screens.top(activity) instanceof NewLoginActivity);
        assertEquals("", MessagesController.getGlobalMainSettings().getString("newLoginPhone", ""));
        // A failed code stores no login and creates no user on the server.
        assertNull(server.user("86-13800000000"));

        // five codes a day: the sixth request is refused
        for (int i = 0; i < 5; i++) click(R.id.tv_send_btn);
        // Together with the earlier request these clicks make six; every shown dialog is scanned
        // for the refusal, not only the latest.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> Screens.texts(d.getWindow().getDecorView())
                .contains(LocaleController.getString(R.string.SMSMoreThanTimes))));
    }

    @Test
    public void logoutAndAnExpiredSessionBringBackThePhoneScreen() {
        String phone = "86-13800000002";
        // login() stores the session before the start, so start(false) opens with the tabs.
        login(phone);
        activity = Screens.start(false);
        // as SettingActivity does after "AreYouSureLogout"; the server ends the session too
        MessagesController.getInstance(0).performLogout(1);
        // Logout also ends the session on the server, which clears the user's sessionId.
        waitFor(() -> server.user(phone).sessionId == null);
        assertLoggedOut();
        assertNull(HttpParamUtil.btToken);
        // Logout also resets the static request state, the token and the server time.
        assertEquals(0, HttpParamUtil.timeStamp);

        login(phone);
        activity = Screens.start(false);
        server.login(phone); // a login elsewhere ends this session
        // Opening Me sends a request with the replaced session, which must send the app back to
        // the phone screen.
        activity.findViewById(R.id.tab_me).performClick();
        waitFor(() -> Screens.top(activity) instanceof LoginRegisterActivity);
        assertLoggedOut();
    }

    /** The phone screen alone, the stored login gone, no tabs. */
    private void assertLoggedOut() {
        assertTrue(Screens.top(activity) instanceof LoginRegisterActivity);
        // One entry means the phone screen is the whole stack and no tab screen is left below it.
        assertEquals(1, Screens.layout(activity).fragmentsStack.size());
        assertEquals("", MessagesController.getGlobalMainSettings().getString("newLoginPhone", ""));
        assertEquals("", MessagesController.getGlobalMainSettings().getString("sessionId", ""));
        assertEquals(View.GONE, activity.findViewById(R.id.tabs).getVisibility());
    }

    private View view(int id) {
        // Looks only in the top screen's page, so ids inside dialogs are not found here.
        return Screens.shown(activity).findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        Screens.idle();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        Screens.idle();
    }

    private List<String> texts() {
        return Screens.texts(Screens.shown(activity));
    }

    private static List<String> dialogTexts() {
        // Reads only the most recently shown dialog.
        return Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first in child order; returns the first match, or null when no view under v has
        // the type.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
