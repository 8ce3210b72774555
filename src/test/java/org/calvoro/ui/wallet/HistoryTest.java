package org.calvoro.ui.wallet;

import android.view.View;

import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.WalletWithdrawTask;
import org.calvoro.common.TimeUtils;
import org.calvoro.messenger.R;
import org.calvoro.messenger.support.widget.RecyclerView;
import org.calvoro.stubserver.MeRoutes;
import org.calvoro.stubserver.WalletRoutes;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HistoryTest extends WalletTestBase {

    @Test
    public void allDepositAndWithdrawalTabsAndTheDateRange() throws Exception {
        server.clockOffset = -40L * 24 * 3600 * 1000;
        deposit("OLO", "7");
        server.clockOffset = 0;
        deposit("OLO", "30");
        MeRoutes.review(user, true, null);
        user.props.put("walletPassword", md5("135790"));
        WalletRoutes.review(server, user, withdraw("12"), false); // rejected: the 12 come back
        WalletRoutes.review(server, user, withdraw("20"), true);
        assertEquals(0, new BigDecimal(17).compareTo(user.balance("OLO")));

        openCoin("OLO");
        menu(2); // from the deposit tab the details open on deposits
        until(() -> top() instanceof AssetsDetailsActivity && rows(R.id.list_view0).containsAll(List.of("+30", "+7")));
        assertEquals(View.GONE, view(R.id.list_view).getVisibility());

        tap(R.id.reduceRecord);
        until(() -> rows(R.id.list_view1).containsAll(List.of("-20", s(R.string.Completed2), s(R.string.TransactionHash), "-12", s(R.string.Rejected))));
        tap(R.id.txt_state_all);
        until(() -> rows(R.id.list_view).containsAll(List.of("+30", "+7", "-19", "-1", "+11", "+1", s(R.string.type_recharge), s(R.string.type_withdraw),
                s(R.string.type_pay_fee), s(R.string.type_refund), s(R.string.type_refund_fee))));

        String today = TimeUtils.getDate(System.currentTimeMillis());
        tap(R.id.begin_time);
        inDialog(R.id.tv_select).performClick();
        tap(R.id.end_time);
        inDialog(R.id.tv_select).performClick();
        until(() -> rows(R.id.list_view).contains("+30") && !rows(R.id.list_view).contains("+7"));
        assertEquals(today, text(R.id.begin_time));
        assertEquals(today, text(R.id.end_time));
        assertFalse(rows(R.id.list_view).contains("+7"));
        assertTrue(rows(R.id.list_view).contains("-19"));
    }

    @Test
    public void aFailedPageIsAskedForAgain() {
        for (int i = 1; i <= 11; i++) deposit("OLO", "" + i);
        openCoin("OLO");
        menu(2);
        // the deposits tab asks twice as it opens; a reply that came after the next page's
        // count went up would fill that tab with no first page, so its rows are waited for
        until(() -> top() instanceof AssetsDetailsActivity && rows(R.id.list_view0).contains("+11"));
        tap(R.id.txt_state_all); // the combined list asks for its first page once
        until(() -> rows(R.id.list_view).contains("+11"));
        XRecyclerView list = view(R.id.list_view);
        System.setProperty("calvoro.server", "http://127.0.0.1:9"); // the next page fails
        loadMore(list);
        until(() -> !rows(R.id.list_view).contains("正在加载…"));
        System.setProperty("calvoro.server", server.url());
        until(() -> loadMore(list) == 13);
    }

    /** Scrolls the list to its end and asks for the next page; returns the list's rows, with the refresh row and footer. */
    private int loadMore(XRecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        rows(list.getId());
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        return list.getAdapter().getItemCount();
    }

    /** Withdraws through the app's own task; returns the order number. */
    private String withdraw(String amount) {
        int before = withdrawals().size();
        new TaskHelper().execute(new WalletWithdrawTask("OLO", WithdrawTest.ADDRESS, amount, "1", "135790"), null);
        until(() -> withdrawals().size() > before);
        return ((com.alibaba.fastjson.JSONObject) withdrawals().get(0)).getString("orderNo");
    }

    private List<?> withdrawals() {
        return (List<?>) user.props.getOrDefault("walletWithdrawals", List.of());
    }
}
