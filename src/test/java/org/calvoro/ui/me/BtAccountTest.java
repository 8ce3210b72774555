/*
 * Checks the BT account screen and the BT tab against the stub server through BtTestBase: the
 * balance, the password state, monthly records with a month picker, and an expense filter.
 * server.clockOffset shifts the time the server stamps on an income, which lets a record fall in
 * an earlier month.
 */
package org.calvoro.ui.me;

import android.widget.NumberPicker;

import org.calvoro.messenger.R;
import org.calvoro.stubserver.BtRoutes;
import org.calvoro.testing.Screens;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BtAccountTest extends BtTestBase {

    @Test
    public void showsBalancePasswordStateAndTheRecordsOfThePickedMonth() {
        user.props.put("btPassword", "135790");
        // 40L keeps the product a long: 40 * 86,400,000 ms is 3,456,000,000, beyond int range.
        // Forty days back always lands in another month, since no month has more than 31 days.
        long back = 40L * 24 * 3600 * 1000;
        server.clockOffset = -back;
        BtRoutes.income(server, user, "签到", "Sign in", "CalvoRo", "CalvoRo", new BigDecimal(3));
        // Reset before the second income so it is stamped now; the balance is then 3 + 5 = 8.
        server.clockOffset = 0;
        BtRoutes.income(server, user, "每日扫码", "Daily scan", "CalvoRo", "CalvoRo", new BigDecimal(5));
        openTab();
        view(R.id.bt_detail).performClick();
        until(() -> Screens.top(activity) instanceof BTAccountActivity && "8".equals(text(R.id.txt_bt_balance)));
        until(() -> s(R.string.Setup_completed).equals(text(R.id.txt_state_password))); // the password state comes in its own request
        until(() -> rows().contains("+5"));
        assertTrue(rows().contains("每日扫码"));
        assertFalse(rows().contains("+3"));

        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(System.currentTimeMillis() - back);
        // The month picker takes the calendar month plus one, because Calendar.MONTH counts from
        // zero.
        view(R.id.txt_time).performClick();
        ((NumberPicker) dialog().findViewById(R.id.year_pv)).setValue(then.get(Calendar.YEAR));
        ((NumberPicker) dialog().findViewById(R.id.month_pv)).setValue(then.get(Calendar.MONTH) + 1);
        dialog().findViewById(R.id.tv_select).performClick();
        until(() -> rows().contains("+3"));
        assertFalse(rows().contains("+5"));
        // The time label must read a four-digit year, a dash and a two-digit month.
        assertEquals(String.format(Locale.US, "%1$tY-%1$tm", then), text(R.id.txt_time));

        // The expense filter drops the +3 row, which is an income.
        view(R.id.txt_state_expense).performClick();
        until(() -> !rows().contains("+3"));
    }

    @Test
    public void theAccountAndTheTabShowTheBalanceLeftAfterMiningSoldIncome() {
        user.props.put("btPassword", "135790");
        user.props.put("oloAddress", "0x1234567890abcdef1234");
        user.props.put("btMining", true);
        user.add("OLO", BigDecimal.ONE);
        BtRoutes.income(server, user, "签到", "Sign in", "CalvoRo", "CalvoRo", new BigDecimal("171.25"));
        activity = Screens.start(false);
        Screens.present(activity, new BTAccountActivity());
        // Waiting for a number keeps the assert from reading the label before the balance arrives;
        // both screens must show 71.25, not the 171.25 recorded as income.
        until(() -> text(R.id.txt_bt_balance).matches("[\\d.]+"));
        assertEquals("71.25", text(R.id.txt_bt_balance));
        Screens.back(activity);
        activity.findViewById(R.id.tab_bt).performClick();
        until(() -> Screens.top(activity) instanceof SellBTActivity && text(R.id.txt_bt_balance).matches("[\\d.]+"));
        assertEquals("71.25", text(R.id.txt_bt_balance));
    }

    /**
     * Reads only the texts of the records list, so a balance or label elsewhere on the screen
     * cannot match.
     */
    private List<String> rows() {
        return Screens.texts(view(R.id.list_view));
    }
}
