package org.calvoro.ui.wallet;

import android.widget.EditText;

import org.calvoro.messenger.R;
import org.calvoro.stubserver.MeRoutes;
import org.calvoro.stubserver.WalletRoutes;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WithdrawTest extends WalletTestBase {
    static final String ADDRESS = "0x00112233445566778899aabbccddeeff00112233";

    @Test
    public void aPickedAddressAnAmountWithinTheLimitsAndThePasswordSendTheWithdrawal() throws Exception {
        MeRoutes.review(user, true, null);
        user.props.put("walletPassword", md5("135790"));
        deposit("OLO", "100");
        openCoin("OLO");
        tap(R.id.reduceRecord);
        until(() -> "1 OLO".equals(text(R.id.text_fee)) && cerState() == 2); // the fee and the account status come in their own requests
        tap(R.id.manager_address);
        tap(R.id.Sure); // add an address
        assertTrue(top() instanceof AddAddressActivity);
        enter(R.id.name, "Cold");
        enter(R.id.address, "0x1234");
        tap(R.id.Sure);
        assertTrue(dialogText().contains(s(R.string.PleaseCheckAddress)));
        enter(R.id.address, ADDRESS);
        tap(R.id.Sure);
        until(() -> top() instanceof WithdrawalAddressActivity && rows(R.id.list_view).contains("Cold"));
        tapRow(R.id.list_view, "Cold");
        until(() -> top() instanceof AssetsManagerActivity);
        assertEquals(ADDRESS, text(R.id.add_address));

        enter(R.id.add_num, "5");
        tap(R.id.Sure);
        assertTrue(dialogText().contains(s(R.string.AmountGreater) + "10"));
        enter(R.id.add_num, "500");
        tap(R.id.Sure);
        assertTrue(dialogText().contains(s(R.string.BalanceNotEnough)));
        enter(R.id.add_num, "60");
        assertEquals("59", text(R.id.txt_to_account));
        tap(R.id.Sure);
        ((EditText) inDialog(R.id.old_password_view)).setText("246802");
        until(() -> dialogText().contains("wrong password"));
        assertEquals(0, new BigDecimal(100).compareTo(user.balance("OLO")));
        tap(R.id.Sure);
        ((EditText) inDialog(R.id.old_password_view)).setText("135790");
        until(() -> "40".equals(text(R.id.available_assets)));
        assertEquals("60", text(R.id.frozen_assets));
        assertEquals("100", text(R.id.balance));
        assertEquals(0, new BigDecimal(40).compareTo(user.balance("OLO")));

        menu(2); // the details open on the withdrawal tab
        until(() -> top() instanceof AssetsDetailsActivity && rows(R.id.list_view1).contains("-60"));
        List<String> row = rows(R.id.list_view1);
        assertTrue(row.contains(s(R.string.Inreview)));
        assertTrue(row.stream().anyMatch(t -> t.startsWith(ADDRESS) && t.contains(s(R.string.OrderNo) + "W")));
    }

    @Test
    public void confirmingWithoutTheWithdrawalConfigLoadsItAgain() throws Exception {
        MeRoutes.review(user, true, null);
        user.props.put("walletPassword", md5("135790"));
        deposit("OLO", "100");
        com.alibaba.fastjson.JSONObject olo = (com.alibaba.fastjson.JSONObject) server.list("walletCoins").get(0);
        Object min = olo.remove("withdrawMinAmount"); // the screen gets no minimum amount
        openCoin("OLO");
        tap(R.id.reduceRecord);
        until(() -> cerState() == 2);
        enter(R.id.add_address, ADDRESS);
        enter(R.id.add_num, "20");
        olo.put("withdrawMinAmount", min);
        tap(R.id.Sure);
        until(() -> ((EditText) view(R.id.add_num)).getHint().toString().endsWith("10"));
        tap(R.id.Sure);
        assertTrue(inDialog(R.id.old_password_view).isShown());
    }

    @Test
    public void withoutAVerifiedIdentityTheAccountScreenOpensAndItsResultCounts() {
        openCoin("OLO");
        tap(R.id.reduceRecord);
        tap(R.id.Sure);
        assertTrue(dialogText().contains(s(R.string.WithdrawCerNoticeTitle)));
        MeRoutes.review(user, true, null); // staff approve meanwhile
        inDialog(R.id.positive).performClick();
        until(() -> top() instanceof WalletAccountActivity && s(R.string.Verified).equals(text(R.id.txt_cer_state)));
        activity.onBackPressed();
        until(() -> top() instanceof AssetsManagerActivity && cerState() == 2); // the status is fetched again on return
        tap(R.id.Sure);
        assertTrue(dialogText().contains(s(R.string.SetPayPasswordFirst)));
    }

    @Test
    public void aFrozenAccountCannotWithdraw() throws Exception {
        MeRoutes.review(user, true, null);
        user.props.put("walletPassword", md5("135790"));
        deposit("OLO", "100");
        WalletRoutes.freeze(user, 1);
        openCoin("OLO");
        tap(R.id.reduceRecord);
        until(() -> "1 OLO".equals(text(R.id.text_fee)) && cerState() == 2); // the fee and the account status come in their own requests
        enter(R.id.add_address, ADDRESS);
        enter(R.id.add_num, "20");
        tap(R.id.Sure);
        ((EditText) inDialog(R.id.old_password_view)).setText("135790");
        until(() -> dialogText().contains("the account is frozen"));
        assertEquals(0, new BigDecimal(100).compareTo(user.balance("OLO")));
    }

    @Test
    public void theAddressManagementAddsAndDeletesSavedAddresses() {
        openCoin("OLO");
        menu(1);
        assertTrue(top() instanceof WithdrawalAddressActivity);
        tap(R.id.Sure);
        enter(R.id.name, "Cold");
        enter(R.id.address, ADDRESS);
        tap(R.id.Sure);
        until(() -> top() instanceof WithdrawalAddressActivity && rows(R.id.list_view).contains("Cold"));
        assertTrue(rows(R.id.list_view).containsAll(List.of(s(R.string.Copy), s(R.string.Delete))));
        tapRow(R.id.list_view, s(R.string.Delete));
        until(() -> !rows(R.id.list_view).contains("Cold"));
        assertEquals(List.of(), user.props.get("addresses"));
    }

    private int cerState() {
        try {
            java.lang.reflect.Field f = AssetsManagerActivity.class.getDeclaredField("cerState");
            f.setAccessible(true);
            return f.getInt(top());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
