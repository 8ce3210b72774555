/*
 * Checks the BT behaviour screen, which is reached from the More dialog of the main screen. Income
 * records are first written to the stub server, and the screen's four totals are then compared
 * once loading has finished. The seeded amounts differ by day and by user, so each of the four
 * figures comes out different.
 */
package org.calvoro.ui.me;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.calvoro.messenger.R;
import org.calvoro.stubserver.BtRoutes;
import org.calvoro.testing.Screens;
import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;

public class BtBehaviorTest extends BtTestBase {

    @Test
    public void showsTodaysAndAllTimeTotalsOfEveryoneAndOfTheUser() {
        // Moves the server clock back three days so that the 1000 counts toward the all-time
        // totals but not today's. The offset goes back to 0 before the other records are written.
        server.clockOffset = -3L * 24 * 3600 * 1000;
        BtRoutes.income(server, user, "签到", "Sign in", "CalvoRo", "CalvoRo", new BigDecimal(1000));
        server.clockOffset = 0;
        BtRoutes.income(server, user, "每日扫码", "Daily scan", "CalvoRo", "CalvoRo", new BigDecimal(5));
        BtRoutes.income(server, server.userOrCreate("86-13900000000"), "每日扫码", "Daily scan", "CalvoRo", "CalvoRo", new BigDecimal("2.5"));
        activity = Screens.start(false);
        activity.findViewById(R.id.tab_more).performClick();
        Screens.idle();
        find(dialog().getWindow().getDecorView(), s(R.string.MainMoreBtBehavior)).performClick();
        Screens.idle();
        // Waits until the user's all-time total no longer shows the ellipsis placeholder.
        until(() -> !text(R.id.myLastTotal).equals("\u2026"));
        // Today's total is 5 + 2.5 from two users, which gives 7.5. The all-time total adds the
        // 1000 from three days ago, giving 1,007.5 with a grouping comma. The user's own figures
        // leave out the other user's 2.5.
        assertEquals("7.5", text(R.id.todayTotal));
        assertEquals("1,007.5", text(R.id.lastTotal));
        assertEquals("5", text(R.id.myTodayTotal));
        assertEquals("1,005", text(R.id.myLastTotal));
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string, or null. The
     * More entry is located by its label in the dialog's window.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
