package org.calvoro.ui.wallet;

import org.calvoro.messenger.R;
import org.calvoro.testing.Screens;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WalletHomeTest extends WalletTestBase {

    @Test
    public void listsTheCoinsWithTheServerBalancesRefreshesAndOpensACoin() {
        deposit("OLO", "12.5");
        WalletMainActivity home = openWallet();
        until(() -> "12.5".equals(text(R.id.olo_total)));
        assertEquals("6.25", text(R.id.usdt_total));
        assertTrue(rows(R.id.list_view).containsAll(List.of("OLO", "12.5", "6.25", "USDT", "0")));

        deposit("USDT", "3");
        home.onRefresh(); // what a pull on the list does
        until(() -> "9.25".equals(text(R.id.usdt_total)));
        assertEquals("18.5", text(R.id.olo_total));

        tapRow(R.id.list_view, "USDT");
        until(() -> top() instanceof AssetsManagerActivity && "3".equals(text(R.id.balance)));
        assertTrue(Screens.texts(Screens.shown(activity)).contains("USDT" + s(R.string.WalletName)));
    }
}
