/*
 * Covers how MainActivity starts and switches screens while the BackendServer runs: the launch
 * with and without a stored login, skipping the splash, the bottom tabs, the PageToAdjust
 * notification and the "more" list. Tests that need a user call login(PHONE) before starting, so
 * the activity finds the stored login when it is created. Screens.launch goes through
 * WelcomeActivity, while Screens.start opens MainActivity directly. Checks read the top screen of
 * the ActionBarLayout and the visibility of the tabs bar, and @After destroys the activity.
 */
package org.calvoro.ui;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.calvoro.messenger.NotificationCenter;
import org.calvoro.messenger.R;
import org.calvoro.testing.Screens;
import org.calvoro.testing.ServerTestBase;
import org.calvoro.ui.discover.FindActivity;
import org.calvoro.ui.discover.HotGroupActivity;
import org.calvoro.ui.discover.NewsActivity;
import org.calvoro.ui.me.NewMineActivity;
import org.calvoro.ui.me.SellBTActivity;
import org.calvoro.ui.union.UnionMainActivity;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends ServerTestBase {
    /**
     * One number for all tests is enough, since ServerTestBase starts a fresh server for each
     * test.
     */
    private static final String PHONE = "86-13800000001";

    @After
    public void finish() {
        Screens.finish();
    }

    @Test
    public void withoutAStoredLoginTheStartShowsThePhoneScreen() {
        MainActivity activity = Screens.launch();
        assertTrue(Screens.top(activity) instanceof LoginRegisterActivity);
        assertEquals(View.GONE, activity.findViewById(R.id.tabs).getVisibility());
    }

    @Test
    public void skippingTheSplashStartsTheMainScreenOnce() {
        // the skip comes before the launch image is in, which then still loads
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).create().start().resume();
        WelcomeActivity welcome = controller.get();
        welcome.findViewById(R.id.iv_skip).performClick();
        controller.visible();
        // The launch image turns visible after the skip, so its load goes on after the click.
        waitFor(() -> welcome.findViewById(R.id.img_ad).getVisibility() == View.VISIBLE);
        // Runs 4 s of main-looper time so that any delayed second start would have fired by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNotNull(shadowOf(welcome).getNextStartedActivity());
        // The first call finds one started activity and the second finds none, so the skip and the
        // splash timer start MainActivity only once.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void withAStoredLoginTheStartShowsTheTabs() {
        login(PHONE);
        MainActivity activity = Screens.launch();
        assertTrue(Screens.top(activity) instanceof FindActivity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabs).getVisibility());
        // Parallel arrays: clicking tabs[i] must show screens[i]; tab_find comes last to return to
        // Discover.
        int[] tabs = {R.id.tab_news, R.id.tab_union, R.id.tab_bt, R.id.tab_me, R.id.tab_find};
        Class<?>[] screens = {NewsActivity.class, UnionMainActivity.class, SellBTActivity.class, NewMineActivity.class, FindActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            Screens.idle();
            assertTrue(screens[i].isInstance(Screens.top(activity)));
            // After each switch the stack holds one screen, so tabs replace the current screen
            // instead of stacking on it.
            assertEquals(1, Screens.layout(activity).fragmentsStack.size());
        }
    }

    @Test
    public void pageToAdjustSwitchesToNewsMeAndBt() {
        login(PHONE);
        MainActivity activity = Screens.start(false);
        // In this order, page 1 shows News, page 2 shows Me and page 3 shows BT.
        int[] pages = {1, 2, 3};
        Class<?>[] screens = {NewsActivity.class, NewMineActivity.class, SellBTActivity.class};
        for (int i = 0; i < pages.length; i++) {
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.PageToAdjust, pages[i]);
            Screens.idle();
            assertTrue(screens[i].isInstance(Screens.top(activity)));
        }
    }

    @Test
    public void theMoreListOpensAScreenThatNothingElseOpens() {
        login(PHONE);
        MainActivity activity = Screens.start(false);
        activity.findViewById(R.id.tab_more).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        // The first child of the dialog's content holds the items; the fourth item, at index 3,
        // opens HotGroupActivity.
        ViewGroup items = (ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        items.getChildAt(3).performClick();
        Screens.idle();
        assertTrue(Screens.top(activity) instanceof HotGroupActivity);
        Screens.back(activity);
        // Back returns to Discover, so HotGroupActivity was pushed on top of FindActivity and did
        // not replace it.
        assertTrue(Screens.top(activity) instanceof FindActivity);
    }
}
