/*
 * Drives the union main screen. Its level and progress come from referral trees and incomes seeded
 * on the stub server. Tasks are taken in the square by paying a deposit in OLO, progressed by
 * synced behaviour events, and paid out in BT. A task that runs out keeps a penalty from the
 * deposit. The button helper at the end finds a task row's state button by name, and it returns
 * null until the list is filled, which lets until use it to wait.
 */
package org.calvoro.ui.union;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.calvoro.DataTaskHelper.BehaviorTask;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.DataTaskHelper.UnionTaskReceive;
import org.calvoro.messenger.R;
import org.calvoro.stubserver.BackendServer;
import org.calvoro.stubserver.UnionRoutes;
import org.calvoro.ui.discover.NewsActivity;
import org.calvoro.ui.wallet.AssetsManagerActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UnionMainTest extends UnionTestBase {

    @Test
    public void theCommunityShowsTheLevelItsProgressAndTheEarnings() {
        BackendServer.User[] team = new BackendServer.User[10];
        // Users 86-13900000000 to 86-13900000009.
        for (int i = 0; i < team.length; i++) team[i] = server.userOrCreate("86-1390000000" + i);
        // Two direct referrals and one indirect (team[2] under team[0]) give a community of three.
        UnionRoutes.bind(server, team[0], user);
        UnionRoutes.bind(server, team[1], user);
        UnionRoutes.bind(server, team[2], team[0]);
        UnionRoutes.income(server, user, 1, new BigDecimal(12));
        UnionMainActivity union = openUnion();
        // Progress reads done/needed: 2 of 3 direct, 3 of 10 in the community.
        until(() -> "2/3".equals(text(R.id.txt_companion)));
        assertEquals("3/10", text(R.id.txt_user_community));
        assertEquals("12 BT", text(R.id.txt_direct_bt));
        assertEquals(s(R.string.UserBioEmpty), text(R.id.txt_grade));
        assertEquals(s(R.string.Level_8) + s(R.string.IntermediateUpgradeProgress), text(R.id.IntermediateUpgradeProgress));
        // The fee row stays hidden while the user has no grade.
        assertEquals(View.GONE, view(R.id.line_fee).getVisibility());

        // three direct referrals and ten members make a junior chairman
        UnionRoutes.bind(server, team[3], user);
        // Direct is now 3, and community is 3 + team[2] + six under team[1] = 10.
        for (int i = 4; i < team.length; i++) UnionRoutes.bind(server, team[i], team[1]);
        // onRefresh reloads the page from the server.
        union.onRefresh();
        until(() -> s(R.string.Level_8).equals(text(R.id.txt_grade)));
        // The next level's targets replace the old ones: 3/5 direct, 10/30 community, 0/2
        // presidents.
        assertEquals("3/5", text(R.id.txt_companion));
        assertEquals("10/30", text(R.id.txt_user_community));
        assertEquals("0/2", text(R.id.txt_president_number));
        assertEquals(View.VISIBLE, view(R.id.line_fee).getVisibility());
        tap(view(R.id.line_direct));
        assertTrue(top() instanceof IncomeDetailsActivity);
    }

    @Test
    public void aTaskTakenInTheSquareIsDoneTodayAndPaysItsReward() {
        // 60 OLO is enough for the task's deposit.
        user.add("OLO", new BigDecimal(60));
        openUnion();
        tap(view(R.id.txt_task_square));
        until(() -> button(R.id.list_square, "学习挖矿") != null);
        // The other listed task can't be taken directly and asks to check its conditions.
        assertEquals(s(R.string.check_claim_conditions), button(R.id.list_square, "联盟推广").getText().toString());
        tap(button(R.id.list_square, "学习挖矿"));
        assertTrue(dialogText().contains(s(R.string.CollectTask)));
        tap(dialog().findViewById(R.id.Sure));
        until(() -> dialogText().contains(s(R.string.GetSuccess)));
        // Taking the task held 50 of the 60 OLO, leaving 10.
        assertEquals(0, new BigDecimal(10).compareTo(user.balance("OLO")));

        tap(view(R.id.txt_task_today));
        until(() -> button(R.id.list_today, "学习挖矿") != null);
        assertEquals(s(R.string.TaskInProgress), button(R.id.list_today, "学习挖矿").getText().toString());
        for (String event : new String[]{"read_news", "video_view", "train_course_view"}) {
            // Sends each behaviour through the app's own task path and waits for the server to
            // record that event before the next, so all three count.
            new TaskHelper<>().execute(new BehaviorTask("News", event, "7"), null);
            until(() -> server.last.containsKey("/syncBehavior") && server.last.get("/syncBehavior").p("event").equals(event));
        }
        ((UnionMainActivity) top()).onRefresh();
        // getText is a CharSequence, so contentEquals compares it with the string.
        until(() -> s(R.string.CollectAward).contentEquals(button(R.id.list_today, "学习挖矿").getText()));
        tap(button(R.id.list_today, "学习挖矿"));
        // The reward notice names 10 BT, which matches the balance and the day's total checked
        // next.
        until(() -> dialogText().contains(String.format(s(R.string.task_notice_content_4), 10, "BT")));
        Dialog reward = dialog();
        until(() -> "10".equals(text(R.id.txt_today_get)));
        assertEquals(s(R.string.Completed2), button(R.id.list_today, "学习挖矿").getText().toString());
        assertEquals(0, new BigDecimal(10).compareTo(user.balance("BT")));

        // doubling runs the reward video, which the ad stand-in can't load
        tap(reward.findViewById(R.id.Sure));
        until(() -> s(R.string.VideoFailedToLoad).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aBehaviourThatIsDoneOnAnotherTabSwitchesToIt() {
        openUnion();
        tap(view(R.id.txt_task_today));
        // Waits for the read tile by its icon text.
        until(() -> find(view(R.id.list_today), s(R.string.icon_task_read)) != null);
        View tile = find(view(R.id.list_today), s(R.string.icon_task_read));
        while (!tile.isClickable()) tile = (View) tile.getParent();
        tap(tile);
        // The read task's tile leads to the news screen.
        assertTrue(top() instanceof NewsActivity);
    }

    @Test
    public void withoutTheDepositTheTaskLeadsToTheTopUp() {
        // 49 OLO is one short of the 50 that taking the task holds.
        user.add("OLO", new BigDecimal(49));
        openUnion();
        tap(view(R.id.txt_task_square));
        until(() -> button(R.id.list_square, "学习挖矿") != null);
        tap(button(R.id.list_square, "学习挖矿"));
        tap(dialog().findViewById(R.id.Sure));
        // dialogText joins the dialog's texts with "|", so failure and reason show as adjacent
        // entries.
        until(() -> dialogText().contains(s(R.string.GetFailure) + "|" + s(R.string.OLOInsufficientBalance)));
        tap(dialog().findViewById(R.id.Sure));
        assertTrue(top() instanceof AssetsManagerActivity);
        // A refused task takes nothing from the balance.
        assertEquals(0, new BigDecimal(49).compareTo(user.balance("OLO")));
    }

    @Test
    public void anOrderWhoseTimeRanOutEndsWithThePenaltyWithheld() {
        user.add("OLO", new BigDecimal(60));
        // Takes task 5 straight through its request. waitFor does not run the main looper, unlike
        // until, and only waits for the server to hold the deposit.
        new TaskHelper<>().execute(new UnionTaskReceive(5), null);
        waitFor(() -> user.balance("OLO").intValue() == 10);
        // Eight days ahead lets the order's time run out.
        server.clockOffset = 8 * 86_400_000L;
        HttpParamUtil.timeStamp = server.now(); // the app's periodic time query keeps it this fresh
        openUnion();
        tap(view(R.id.txt_task_today));
        until(() -> button(R.id.list_today, "学习挖矿") != null);
        // A lapsed order can only be ended.
        assertEquals(s(R.string.EndTask), button(R.id.list_today, "学习挖矿").getText().toString());
        tap(button(R.id.list_today, "学习挖矿"));
        // The notice names 5 OLO withheld and 45 returned, so the balance is 10 + 45 = 55.
        until(() -> dialogText().contains(String.format(s(R.string.task_notice_content_6), "5", "OLO", "45", "OLO")));
        assertEquals(0, new BigDecimal(55).compareTo(user.balance("OLO")));

        tap(view(R.id.txt_task_square));
        tap(view(R.id.TaskHistory));
        // The history lists the 5 OLO penalty and marks the rest refunded.
        until(() -> find(view(R.id.list_history), String.format(s(R.string.DefaultGold), "5 OLO")) != null);
        assertTrue(find(view(R.id.list_history), s(R.string.Refunded)) != null);
    }

    /** The state button of the task row whose name starts with the text, in the list. */
    private TextView button(int list, String name) {
        // Only the rows currently laid out as children are scanned, matched by a name prefix, and
        // the first match wins.
        ViewGroup rows = view(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView n = rows.getChildAt(i).findViewById(R.id.txt_name);
            if (n != null && n.getText().toString().startsWith(name)) return rows.getChildAt(i).findViewById(R.id.TaskSate);
        }
        return null;
    }
}
