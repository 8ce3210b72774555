/*
 * Checks the direct-revenue detail list of the union screen. It is paged ten rows at a time, a
 * failed page is requested again, and picking start and end days narrows it. Incomes are seeded on
 * the stub server with a shifted clock so that one falls outside today's range.
 */
package org.calvoro.ui.union;

import org.calvoro.messenger.R;
import org.calvoro.stubserver.UnionRoutes;
import org.calvoro.testing.Screens;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;
import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class IncomeDetailsTest extends UnionTestBase {

    @Test
    public void anIncomeTypeIsListedByPagesAndByTheChosenDays() {
        // Shifts the server clock back three days (86,400,000 ms a day), so the income of 7 is
        // dated then.
        server.clockOffset = -3 * 86_400_000L;
        UnionRoutes.income(server, user, 1, new BigDecimal(7));
        server.clockOffset = 0;
        // Today: 1 to 11, summing to 66. With the 7 that makes 73 for type 1, while the 99 of type
        // 2 is not counted as direct.
        for (int i = 1; i <= 11; i++) UnionRoutes.income(server, user, 1, new BigDecimal(i));
        UnionRoutes.income(server, user, 2, new BigDecimal(99));
        openUnion();
        until(() -> "73 BT".equals(text(R.id.txt_direct_bt)));
        tap(view(R.id.line_direct));
        assertTrue(Screens.texts(Screens.shown(activity)).contains(s(R.string.DirectRevenue) + s(R.string.Detail)));
        XRecyclerView list = view(R.id.list_view0);
        // The first page holds ten of the twelve type-1 rows.
        until(() -> rows(list, 0) == 10);
        assertNotNull(find(list, "+11"));
        server.logout(user); // the next page fails, and a later load-more asks for it again
        loadMore(list);
        // The request for page index 1 was made, and failed while logged out.
        until(() -> "1".equals(server.last.get("/union/app/member/order/list").p("pageIndex")));
        login(PHONE);
        // Scrolling is retried until the second page lands: 11 today plus 1 from three days ago.
        until(() -> { loadMore(list); return rows(list, 0) == 12; });

        // Accepting the default day in both pickers limits the list to today, as the assertion on
        // begin_time shows.
        tap(view(R.id.begin_time));
        tap(dialog().findViewById(R.id.tv_select));
        tap(view(R.id.end_time));
        tap(dialog().findViewById(R.id.tv_select));
        // Today's 11 rows give a first page of 10 and one more after loading.
        until(() -> server.last.get("/union/app/member/order/list").p("startTime") != null && rows(list, 0) == 10);
        loadMore(list);
        until(() -> rows(list, 0) == 11);
        assertEquals(server.today(), text(R.id.begin_time));
        // Paging restarts for the new range, so its second page is again index 1.
        assertEquals("1", server.last.get("/union/app/member/order/list").p("pageIndex"));
    }
}
