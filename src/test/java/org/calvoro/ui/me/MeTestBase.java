// Test helper for the Me screens: a logged-in user, the Me tab of the main screen, dialogs, texts and picked images.
package org.calvoro.ui.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.stubserver.BackendServer;
import org.calvoro.testing.Screens;
import org.calvoro.testing.ServerTestBase;
import org.calvoro.ui.ActionBar.BaseFragment;
import org.calvoro.ui.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

abstract class MeTestBase extends ServerTestBase {
    static final String PHONE = "86-13800000000";
    BackendServer.User user;
    MainActivity activity;

    @Before
    public void logIn() throws Exception {
        user = login(PHONE);
    }

    @After
    public void close() {
        Screens.finish();
    }

    /** Opens the Me tab through the main screen's tab row. */
    NewMineActivity openMe() {
        activity = Screens.start(false);
        activity.findViewById(R.id.tab_me).performClick();
        Screens.idle();
        return (NewMineActivity) Screens.top(activity);
    }

    /** Taps a view of the top screen and lets what it starts run. */
    void tap(int id) {
        view(id).performClick();
        until(() -> true);
    }

    BaseFragment top() {
        return Screens.top(activity);
    }

    /** Runs the main looper, its clock included, until the condition holds. */
    void until(BooleanSupplier condition) {
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    <T extends View> T view(int id) {
        return Screens.shown(activity).findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    boolean shows(String text) {
        return Screens.texts(Screens.shown(activity)).contains(text);
    }

    /** Taps the row that shows the text (its nearest clickable parent). */
    void tapText(String text) {
        View v = find(Screens.shown(activity), text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        until(() -> true);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    static String s(int res) {
        return LocaleController.getString(res);
    }

    /** The dialog shown last that still shows. */
    static Dialog dialog() {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) if (all.get(i).isShowing()) return all.get(i);
        return null;
    }

    /** The texts of the dialogs that show. */
    static String dialogText() {
        StringBuilder b = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) b.append(String.join("|", Screens.texts(d.getWindow().getDecorView()))).append('|');
        return b.toString();
    }

    /** Taps the item that shows the text in the showing dialog that has it. */
    static void tapDialog(String text) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            View v = all.get(i).isShowing() ? find(all.get(i).getWindow().getDecorView(), text) : null;
            if (v != null) {
                v.performClick();
                Screens.idle();
                return;
            }
        }
        throw new AssertionError("no dialog shows " + text);
    }

    /** Answers the gallery pick that the screen started (request code 14) with a small image file. */
    void pickImage(int color) throws Exception {
        ShadowActivity.IntentForResult pick;
        do pick = shadowOf(activity).getNextStartedActivityForResult(); while (!Intent.ACTION_GET_CONTENT.equals(pick.intent.getAction()));
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + color + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            int c = color | 0xff000000;
            Bitmap.createBitmap(new int[]{c, c, c, c}, 2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        until(() -> true);
    }
}
