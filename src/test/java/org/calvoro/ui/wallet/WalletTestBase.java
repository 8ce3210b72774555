// Test helper for the wallet screens: a logged-in user, the wallet opened from the Me tab, menus, dialogs and texts.
package org.calvoro.ui.wallet;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.stubserver.BackendServer;
import org.calvoro.stubserver.WalletRoutes;
import org.calvoro.testing.Screens;
import org.calvoro.testing.ServerTestBase;
import org.calvoro.ui.ActionBar.ActionBarMenuItem;
import org.calvoro.ui.ActionBar.BaseFragment;
import org.calvoro.ui.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

abstract class WalletTestBase extends ServerTestBase {
    static final String PHONE = "86-13900000000";
    BackendServer.User user;
    MainActivity activity;

    @Before
    public void logIn() {
        user = login(PHONE);
    }

    @After
    public void close() {
        Screens.finish();
    }

    /** The chain side: coins arrive at the user's deposit address. */
    void deposit(String coin, String amount) {
        WalletRoutes.deposit(server, user, coin, new BigDecimal(amount));
    }

    /** Opens the wallet from the Me tab and waits for its coins. */
    WalletMainActivity openWallet() {
        activity = Screens.start(false);
        activity.findViewById(R.id.tab_me).performClick();
        Screens.idle();
        view(R.id.lin_wallet).performClick();
        until(() -> top() instanceof WalletMainActivity && rows(R.id.list_view).contains("OLO"));
        return (WalletMainActivity) top();
    }

    /** Opens a coin's screen from the wallet home and waits for its wallet info. */
    void openCoin(String coin) {
        openWallet();
        tapRow(R.id.list_view, coin);
        until(() -> top() instanceof AssetsManagerActivity && text(R.id.address).startsWith("0x"));
    }

    BaseFragment top() {
        return Screens.top(activity);
    }

    /** Runs the main looper, its clock included, until the condition holds. */
    void until(BooleanSupplier condition) {
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    <T extends View> T view(int id) {
        return Screens.shown(activity).findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void tap(int id) {
        view(id).performClick();
        until(() -> true);
    }

    void enter(int id, String text) {
        ((TextView) view(id)).setText(text);
        until(() -> true);
    }

    /** The texts of a list of the top screen, laid out on a phone-sized screen. */
    List<String> rows(int id) {
        View list = view(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return Screens.texts(list);
    }

    /** Taps the row of the list that shows the text. */
    void tapRow(int list, String text) {
        rows(list);
        View v = find(view(list), text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        until(() -> true);
    }

    /** Taps the action bar's menu item; with a sub-item id, picks it from the list that opens. */
    void menu(int subItem) {
        View item = find(Screens.shown(activity), null);
        item.performClick();
        if (subItem != 0) {
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(subItem));
        }
        until(() -> true);
    }

    /** The view showing the text, or with a null text the first action bar menu item. */
    private static View find(View v, String text) {
        if (text == null ? v instanceof ActionBarMenuItem : v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    static String s(int res) {
        return LocaleController.getString(res);
    }

    /** The view of the last shown dialog that holds it. */
    static <T extends View> T inDialog(int id) {
        return dialog(id).findViewById(id);
    }

    /** The last shown dialog that holds the view. */
    static Dialog dialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        return null;
    }

    /** The texts of the dialogs that show. */
    static String dialogText() {
        StringBuilder b = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) b.append(String.join("|", Screens.texts(d.getWindow().getDecorView()))).append('|');
        return b.toString();
    }

    /** Taps the item of a dialog that shows the text. */
    static void tapDialog(String text) {
        for (Dialog d : new java.util.ArrayList<>(ShadowDialog.getShownDialogs())) {
            View v = d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
            if (v != null) {
                v.performClick();
                break;
            }
        }
        Screens.idle();
    }

    /** Sends an SMS code from the screen's send button (the captcha stand-in passes) and returns what the server sent. */
    String smsCode() {
        String before = server.lastSms(PHONE);
        view(R.id.tv_send_btn).performClick();
        until(() -> server.lastSms(PHONE) != null && !server.lastSms(PHONE).equals(before));
        return server.lastSms(PHONE);
    }

    /** The transaction password as the server keeps it. */
    static String md5(String password) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : java.security.MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"))) b.append(String.format("%02x", x));
        return b.toString();
    }

    /** Opens the account screen from the wallet home's menu and waits for its states. */
    void openAccount() {
        openWallet();
        menu(0);
        until(() -> top() instanceof WalletAccountActivity && text(R.id.txt_freeze_state).length() > 0);
    }

    static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }
}
