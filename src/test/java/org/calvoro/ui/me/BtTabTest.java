/*
 * Walks the BT tab for a user who has a password, a bound address and balances. It checks the
 * balance and fee display, then starts mining after a confirmation and the payment password. It
 * also checks that a wrong password does not stop mining, that the right one does, and that the
 * eye icon hides the balance. The server's btMining prop shows whether each step took effect.
 */
package org.calvoro.ui.me;

import android.view.View;

import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BtTabTest extends BtTestBase {

    @Test
    public void miningStartsAndStopsWithConfirmationAndTheBalanceHides() {
        // Seeded before the tab opens. 80.5 BT is the balance that the field must show.
        user.props.put("btPassword", "135790");
        user.props.put("oloAddress", "0x1234567890abcdef1234");
        user.add("BT", new BigDecimal("80.5"));
        user.add("OLO", BigDecimal.ONE);
        openTab();
        until(() -> "80.5".equals(text(R.id.txt_bt_balance)));
        until(() -> s(R.string.ActivateNow).equals(text(R.id.activation)));
        assertEquals("100 BT=0.5", text(R.id.oloFee));

        view(R.id.activation).performClick();
        assertTrue(dialogText().contains(s(R.string.AreYouSureActivate)));
        dialog().findViewById(R.id.positive).performClick();
        type(R.id.old_password_view, "135790");
        until(() -> view(R.id.line_close).getVisibility() == View.VISIBLE);
        assertTrue(user.props.containsKey("btMining"));
        assertEquals(View.GONE, view(R.id.activation).getVisibility());

        view(R.id.behavior_olo).performClick();
        assertTrue(dialogText().contains(s(R.string.AreYouSureForbid)));
        dialog().findViewById(R.id.positive).performClick();
        // A wrong password must leave mining on.
        type(R.id.old_password_view, "000000");
        until(() -> dialogText().contains(s(R.string.bind_olo_error_4)));
        assertTrue(user.props.containsKey("btMining"));
        view(R.id.behavior_olo).performClick();
        dialog().findViewById(R.id.positive).performClick();
        type(R.id.old_password_view, "135790");
        until(() -> view(R.id.activation).getVisibility() == View.VISIBLE);
        assertFalse(user.props.containsKey("btMining"));

        // The eye icon masks the balance as **** and stores numHide=1 in the global settings. A
        // second tap shows 80.5 again.
        view(R.id.icon_num_state).performClick();
        assertEquals("****", text(R.id.txt_bt_balance));
        assertEquals(1, MessagesController.getGlobalMainSettings().getInt("numHide", 0));
        view(R.id.icon_num_state).performClick();
        assertEquals("80.5", text(R.id.txt_bt_balance));
    }
}
