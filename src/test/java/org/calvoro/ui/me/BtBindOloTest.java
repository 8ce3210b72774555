/*
 * Drives wallet-address binding from the BT tab. The inner address is filled in, and a wrong
 * payment password is refused without anything being stored. The right password stores the address
 * in the server's user props, returns to the BT tab and shows a success toast.
 */
package org.calvoro.ui.me;

import org.calvoro.messenger.R;
import org.calvoro.testing.Screens;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BtBindOloTest extends BtTestBase {

    @Test
    public void bindsTheWalletAddressWithThePaymentPasswordAndRefusesAWrongOne() {
        // Seeds the payment password that the confirm dialog checks against.
        user.props.put("btPassword", "135790");
        openTab();
        view(R.id.olo_wallet_address).performClick();
        Screens.idle();
        assertTrue(Screens.top(activity) instanceof BindOLOActivity);
        until(() -> innerAddress() != null); // without it the button opens the wallet instead
        view(R.id.UseInnerAddress).performClick();
        assertTrue(text(R.id.edit_olo_address).startsWith("0x"));
        String address = text(R.id.edit_olo_address);

        // A wrong password must leave the server's props without an oloAddress.
        view(R.id.btn_Confirm).performClick();
        type(R.id.old_password_view, "000000");
        until(() -> dialogText().contains(s(R.string.bind_olo_error_4)));
        assertFalse(user.props.containsKey("oloAddress"));

        view(R.id.btn_Confirm).performClick();
        type(R.id.old_password_view, "135790");
        until(() -> Screens.top(activity) instanceof SellBTActivity);
        assertEquals(address, user.props.get("oloAddress"));
        assertEquals(s(R.string.bind_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the private innerAddress field of the top screen by reflection. A missing field fails
     * the test as an AssertionError.
     */
    private Object innerAddress() {
        try {
            java.lang.reflect.Field f = BindOLOActivity.class.getDeclaredField("innerAddress");
            f.setAccessible(true);
            return f.get(Screens.top(activity));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
