// Test helper for the BT screens: a logged-in user, the BT tab of the main screen, dialogs and texts.
package org.calvoro.ui.me;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.stubserver.BackendServer;
import org.calvoro.testing.Screens;
import org.calvoro.testing.ServerTestBase;
import org.calvoro.ui.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

abstract class BtTestBase extends ServerTestBase {
    static final String PHONE = "86-13800000000";
    BackendServer.User user;
    MainActivity activity;

    @Before
    public void logIn() {
        // frames come only as the clock moves: the mining ring turns without end
        ShadowChoreographer.setPaused(true);
        user = login(PHONE);
        // a bound referrer: the Discover tab, shown first, then asks for none
        user.props.put("unionInviter", server.userOrCreate("86-13900000001"));
    }

    @After
    public void close() {
        Screens.finish();
    }

    /** Opens the BT tab through the main screen's tab row. */
    SellBTActivity openTab() {
        activity = Screens.start(false);
        activity.findViewById(R.id.tab_bt).performClick();
        Screens.idle();
        return (SellBTActivity) Screens.top(activity);
    }

    /** Runs the main looper, its clock included, until the condition holds. */
    void until(BooleanSupplier condition) {
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /** A view of the top screen. */
    <T extends View> T view(int id) {
        return Screens.shown(activity).findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    static String s(int res) {
        return LocaleController.getString(res);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the dialog shown last, while it shows. */
    static String dialogText() {
        Dialog d = dialog();
        return d != null && d.isShowing() ? String.join("|", Screens.texts(d.getWindow().getDecorView())) : "";
    }

    /** Types into a field of the dialog shown last. */
    static void type(int id, String text) {
        ((TextView) dialog().findViewById(id)).setText(text);
        Screens.idle();
    }
}
