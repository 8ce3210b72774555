/*
 * Covers three Me-tab entries: the sign-in calendar, which marks the week's signed days, the
 * invite page showing the user's code, and the business page, whose apply button opens an app
 * detail screen. Sign-in days are seeded on the stub server using its own date, so the calendar
 * matches the server's clock.
 */
package org.calvoro.ui.me;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.calvoro.messenger.R;
import org.calvoro.ui.discover.AppDetailActivity;
import org.calvoro.testing.Screens;
import org.junit.Test;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SignInInviteBusinessTest extends MeTestBase {

    @Test
    public void theCalendarShowsTheDaysSignedThisWeek() {
        // The server's date, not the device's, decides which days count as this week.
        LocalDate today = LocalDate.parse(server.today());
        // Seeds today and yesterday as signed, as ISO dates.
        user.props.put("signDays", new HashSet<>(List.of(today.toString(), today.minusDays(1).toString())));
        activity = Screens.start(false);
        activity.findViewById(R.id.tab_more).performClick();
        tapDialog(s(R.string.MainMoreSignIn));
        assertTrue(top() instanceof SignInActivity);
        until(() -> String.format(s(R.string.ConsecutivelySigned), "2").equals(text(R.id.ConsecutivelySigned)));
        GridView grid = view(R.id.task_sign_grid);
        // One cell per day of the week.
        assertEquals(7, grid.getAdapter().getCount());
        int signed = 0;
        for (int i = 0; i < 7; i++) {
            // Each cell is inflated fresh from the adapter, with no convertView, to read its texts
            // and colour.
            View cell = grid.getAdapter().getView(i, null, grid);
            String day = ((TextView) cell.findViewById(R.id.task_item_index)).getText().toString();
            // A signed day is recognised by this text colour on its number.
            if (((TextView) cell.findViewById(R.id.task_item_num)).getCurrentTextColor() == 0xff0081ff) signed++;
            if (day.equals(s(R.string.Today))) assertEquals(0xff0081ff, ((TextView) cell.findViewById(R.id.task_item_num)).getCurrentTextColor());
        }
        // On a Monday (getValue 1), yesterday falls in the previous week, so only today's cell
        // counts: 1. On any other day both count: 2.
        assertEquals(today.getDayOfWeek().getValue() == 1 ? 1 : 2, signed);
    }

    @Test
    public void inviteFriendsShowsMyInviteCode() {
        openMe();
        tap(R.id.lin_invite_friend);
        until(() -> user.inviteCode().equals(text(R.id.txt_invite_code)));
        // The share link must embed the same code.
        assertTrue(text(R.id.txt_invite_url).contains(user.inviteCode()));
    }

    @Test
    public void businessCooperationShowsItsPageAndApplies() {
        openMe();
        tap(R.id.lin_business);
        assertEquals(s(R.string.ApplyNow), text(R.id.btn_ok));
        assertTrue(shows(s(R.string.OfficialContact)));
        tap(R.id.btn_ok);
        assertTrue(top() instanceof AppDetailActivity);
    }
}
