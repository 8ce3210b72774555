package org.calvoro.ui.discover;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.calvoro.testing.Screens;
import org.calvoro.testing.ServerTestBase;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.ActionBarMenu;
import org.calvoro.ui.ActionBar.BaseFragment;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;
import org.calvoro.ui.MainActivity;
import org.junit.After;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The app started at the Discover tab against the server, and what a user does on its screens. */
public abstract class DiscoverTestBase extends ServerTestBase {
    protected static final String PHONE = "86-13800000001";
    protected MainActivity activity;

    /** Logs in and starts the app, which opens at Discover; returns once its sections are filled. */
    protected void startAtDiscover() {
        login(PHONE);
        activity = Screens.start(false);
        waitForText("TOOL");
    }

    @After
    public void finish() {
        Screens.finish();
    }

    protected BaseFragment top() {
        return Screens.top(activity);
    }

    protected List<String> texts() {
        return Screens.texts(Screens.shown(activity));
    }

    protected void waitForText(String text) {
        waitFor(() -> texts().contains(text));
    }

    protected <T extends View> T view(int id) {
        return Screens.shown(activity).findViewById(id);
    }

    /** Taps the shown view with the id, then lets the screen react. */
    protected void tap(int id) {
        view(id).performClick();
        Screens.idle();
    }

    /** Taps the shown text (through the nearest view that takes taps). */
    protected void tap(String text) {
        View v = find(Screens.shown(activity), text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Screens.idle();
    }

    /** Taps item i of the action bar's menu (-1: its back button). */
    protected void tapBar(int i) {
        ActionBar bar = find(Screens.shown(activity), ActionBar.class);
        (i < 0 ? bar.getChildAt(0) : find(bar, ActionBarMenu.class).getChildAt(i)).performClick();
        Screens.idle();
    }

    /** Scrolls the list to its end and lets it stop there, so it may load more. */
    protected void scrollToEnd(int listId) {
        XRecyclerView list = view(listId);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Screens.idle();
        list.onScrollStateChanged(XRecyclerView.SCROLL_STATE_IDLE);
    }

    /** Scrolls the list to its end while the server is out of reach; returns once the failed load-more has ended. */
    protected void failLoadMore(int listId) {
        System.setProperty("calvoro.server", "http://127.0.0.1:9");
        scrollToEnd(listId);
        waitFor(() -> !texts().contains("正在加载…"));
        System.setProperty("calvoro.server", server.url());
    }

    /** Waits until the text shows at the end of the list (rows that arrive later included). */
    protected void waitForAtEnd(int listId, String text) {
        waitFor(() -> {
            XRecyclerView list = view(listId);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            Screens.idle();
            return texts().contains(text);
        });
    }

    protected void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The page the shown web view was last told to load. */
    protected String webUrl(int id) {
        return shadowOf((WebView) view(id)).getLastLoadedUrl();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
