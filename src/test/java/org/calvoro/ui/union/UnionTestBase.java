// Test helper for the union screens: a logged-in user, the union tab of the main screen, views, dialogs and texts.
package org.calvoro.ui.union;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.stubserver.BackendServer;
import org.calvoro.testing.Screens;
import org.calvoro.testing.ServerTestBase;
import org.calvoro.messenger.support.widget.RecyclerView;
import org.calvoro.ui.ActionBar.BaseFragment;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;
import org.calvoro.ui.MainActivity;
import org.calvoro.ui.discover.FindActivity;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

abstract class UnionTestBase extends ServerTestBase {
    static final String PHONE = "86-13800000000";
    BackendServer.User user;
    MainActivity activity;

    @Before
    public void logIn() {
        user = login(PHONE);
        // the host's player knows no media: let it take the tab's beep (res/raw/sound_in)
    }

    @After
    public void close() {
        Screens.finish();
    }

    /** Starts the main screen (without Discover's bind prompt) and opens the union tab through the tab row. */
    UnionMainActivity openUnion() {
        activity = Screens.start(false);
        FindActivity.shouldShowBind = false;
        activity.findViewById(R.id.tab_union).performClick();
        until(() -> true);
        return (UnionMainActivity) top();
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

    void tap(View v) {
        v.performClick();
        until(() -> true);
    }

    /** The first visible view under the root that shows the text, or null. */
    static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** The rows of the list's adapter (XRecyclerView adds its refresh row, the header views and, with load-more, a footer). */
    static int rows(XRecyclerView list, int headers) {
        return list.getAdapter().getItemCount() - 2 - headers;
    }

    /** Scrolls the list to its end and lets it settle, which asks for the next page. */
    static void loadMore(XRecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Screens.idle();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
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
}
