// Test helper: starts MainActivity as WelcomeActivity does and shows screens through its ActionBarLayout.
package org.calvoro.testing;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.calvoro.ui.ActionBar.ActionBarLayout;
import org.calvoro.ui.ActionBar.BaseFragment;
import org.calvoro.ui.MainActivity;
import org.calvoro.ui.WelcomeActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class Screens {
    private static ActivityController<MainActivity> controller;

    /** Starts MainActivity, resumed and visible: with needLogin it shows the login screen, else the Discover tab. */
    public static MainActivity start(boolean needLogin) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (needLogin) intent.putExtra("needLogin", "1");
        return start(intent);
    }

    /** Starts MainActivity with the intent (e.g. the one WelcomeActivity started); an earlier one is destroyed first. */
    public static MainActivity start(Intent intent) {
        finish();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /** Launches the app as the launcher does: WelcomeActivity, followed into the MainActivity it starts (20 s max). */
    public static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
        long end = System.currentTimeMillis() + 20_000;
        Intent next;
        while ((next = shadowOf(welcome.get()).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("WelcomeActivity started nothing within 20 s");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        welcome.pause().stop().destroy();
        return start(next);
    }

    /** Destroys the activity of start() with its screens (they stop observing NotificationCenter). */
    public static void finish() {
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    /** Presents the fragment on top, as presentFragment does, and returns the shown page (action bar + view). */
    public static View present(Activity activity, BaseFragment fragment) {
        layout(activity).presentFragment(fragment);
        idle();
        return shown(activity);
    }

    public static ActionBarLayout layout(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    public static BaseFragment top(Activity activity) {
        return layout(activity).getLastFragment();
    }

    /** The page of the top screen: its action bar (when added) and its view. */
    public static View shown(Activity activity) {
        return layout(activity).getChildAt(0);
    }

    public static void back(Activity activity) {
        activity.onBackPressed();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts (or the hints of empty fields) of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE || (v.isLaidOut() && v.getHeight() == 0)) return;
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text.length() == 0 && v instanceof EditText) text = ((EditText) v).getHint();
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static ActionBarLayout find(View v) {
        if (v instanceof ActionBarLayout) return (ActionBarLayout) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ActionBarLayout found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
