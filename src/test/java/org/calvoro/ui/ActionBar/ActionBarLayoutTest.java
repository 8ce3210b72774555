/*
 * Checks how the activity's ActionBarLayout stacks screens: presenting, the bar's back button, the
 * system back key and activity results. Each test starts MainActivity on the login screen with
 * Screens.start(true), pushes Tiny screens that record their callbacks in the shared log, and then
 * asserts on the top screen, the stack size, the texts shown and the order of the log. The @After
 * hook destroys the activity so that the next test starts from a fresh one.
 */
package org.calvoro.ui.ActionBar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.calvoro.messenger.R;
import org.calvoro.testing.Screens;
import org.calvoro.ui.LoginRegisterActivity;
import org.calvoro.ui.MainActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActionBarLayoutTest {
    /**
     * JUnit makes a new test instance for each test method, so the log starts empty in every test,
     * and Tiny, being an inner class, appends every callback to this one list.
     */
    private final List<String> log = new ArrayList<>();

    /** A screen as the app writes them: its view, a title and a back button that finishes it. */
    class Tiny extends BaseFragment {
        /**
         * Prefixes each log entry and the shown texts, e.g. "A.resume", "A title" and "A view".
         */
        final String name;
        /**
         * When set, onBackPressed calls finishFragment itself before returning; the once-only test
         * sets it on B.
         */
        boolean finishOnBack;

        Tiny(String name) {
            this.name = name;
        }

        @Override
        public View createView(Context context) {
            log.add(name + ".createView");
            TextView text = new TextView(getParentActivity());
            text.setText(name + " view");
            fragmentView = text;
            actionBar.setTitle(name + " title");
            // The back button image makes the bar show a back button, which the first test clicks
            // as the bar's first child.
            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    // The first test clicks the bar's back button and expects B to be finished, so
                    // the button arrives here as id -1.
                    if (id == -1) finishFragment();
                }
            });
            return fragmentView;
        }

        @Override
        public void onResume() {
            log.add(name + ".resume");
        }

        @Override
        public void onPause() {
            log.add(name + ".pause");
        }

        @Override
        public void onFragmentDestroy() {
            super.onFragmentDestroy();
            log.add(name + ".destroy");
        }

        @Override
        public boolean onBackPressed() {
            // as CertificationSubmitActivity does: closes itself and asks the layout to close it too
            if (finishOnBack) finishFragment();
            // Returning true still lets the layout close the screen on back: in the first test the
            // first back press removes A.
            return true;
        }

        @Override
        public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
            // Produces entries such as "A.result 14 picked", which the last test looks for.
            log.add(name + ".result " + requestCode + " " + data.getStringExtra("result"));
        }
    }

    @After
    public void finish() {
        Screens.finish();
    }

    @Test
    public void presentShowsTheScreenAndBackReturnsToTheOneBelow() {
        MainActivity activity = Screens.start(true);
        Tiny a = new Tiny("A");
        Screens.present(activity, a);
        View shown = Screens.present(activity, new Tiny("B"));
        assertEquals(List.of("B title", "B view"), Screens.texts(shown));
        // The new screen's createView runs before the screen below is paused, and resume comes
        // last.
        assertEquals(List.of("A.createView", "A.resume", "B.createView", "A.pause", "B.resume"), log);

        log.clear();
        // the page holds the bar, whose first child is the back button
        ((ViewGroup) ((ViewGroup) shown).getChildAt(0)).getChildAt(0).performClick();
        Screens.idle();
        assertSame(a, Screens.top(activity));
        assertEquals(List.of("A title", "A view"), Screens.texts(Screens.shown(activity)));
        // A keeps its view: createView is not called again
        assertEquals(List.of("B.pause", "B.destroy", "A.resume"), log);

        // The stack is login screen and A, so the first back closes A and the second reaches the
        // root.
        Screens.back(activity);
        Screens.back(activity);
        // the root login screen keeps its place on back (it moves the task to the background)
        assertTrue(Screens.top(activity) instanceof LoginRegisterActivity);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aScreenThatClosesItselfOnBackClosesOnlyOnce() {
        MainActivity activity = Screens.start(true);
        Tiny a = new Tiny("A");
        Tiny b = new Tiny("B");
        b.finishOnBack = true;
        Screens.present(activity, a);
        Screens.present(activity, b);
        Screens.back(activity);
        assertSame(a, Screens.top(activity));
        // Two entries (login screen and A) show that B was removed once; a second close would have
        // taken A as well.
        assertEquals(2, Screens.layout(activity).fragmentsStack.size());
    }

    @Test
    public void activityResultsGoToTheTopScreen() {
        MainActivity activity = Screens.start(true);
        Tiny a = new Tiny("A");
        Screens.present(activity, a);
        // The request goes through the activity, which must route the result back to the screen
        // with request code 14.
        a.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT), 14);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Robolectric hands the result to the activity, which passes it on to the top screen a.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("result", "picked"));
        assertTrue(log.contains("A.result 14 picked"));
    }
}
