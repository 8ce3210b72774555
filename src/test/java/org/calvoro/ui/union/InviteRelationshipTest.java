/*
 * Covers the invite relationship screen: the user's code and the invitees listed in pages with a
 * count and copying, plus binding a referrer by invite code. Invitees and the referrer are created
 * on the stub server before the screen opens. Paging is checked through the lastId cursor of the
 * request.
 */
package org.calvoro.ui.union;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import org.calvoro.messenger.R;
import org.calvoro.stubserver.BackendServer;
import org.calvoro.stubserver.UnionRoutes;
import org.calvoro.testing.Screens;
import org.calvoro.ui.Components.xrecycleview.XRecyclerView;
import org.calvoro.ui.discover.FindActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class InviteRelationshipTest extends UnionTestBase {

    /**
     * Presents the screen over a fresh main screen with Discover's bind prompt turned off.
     */
    private void open() {
        activity = Screens.start(false);
        FindActivity.shouldShowBind = false;
        Screens.present(activity, new InviteRelationshipActivity());
    }

    @Test
    public void myCodeAndThePeopleIInvitedArePaged() {
        // Twelve users, 86-13900000000 to 86-13900000011, are bound with the test user as their
        // inviter.
        for (int i = 0; i < 12; i++) UnionRoutes.bind(server, server.userOrCreate(String.format("86-139000000%02d", i)), user);
        open();
        XRecyclerView list = view(R.id.list);
        // The list has one header view, so rows take 1.
        until(() -> rows(list, 1) == 10);
        assertEquals(String.format(s(R.string.TotalPerson), 12), text(R.id.txt_total));
        assertEquals(user.inviteCode(), text(R.id.txt_my_code));
        // the header spans the list, so its texts show whole
        assertEquals(list.getWidth(), ((View) view(R.id.top).getParent()).getWidth());
        // having invited others, the user may not bind a referrer any more
        assertEquals(View.GONE, view(R.id.top).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.txt_not_relation).getVisibility());

        tap(view(R.id.copy));
        assertEquals(user.inviteCode(), ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(s(R.string.copy_success), ShadowToast.getTextOfLatestToast());

        loadMore(list);
        until(() -> rows(list, 1) == 12);
        // The next page is asked for after the id of 86-13900000009, the tenth invitee and the
        // last row of the first page.
        assertEquals(String.valueOf(server.user("86-13900000009").id), server.last.get("/user/inviter/invitedList").p("lastId"));
    }

    @Test
    public void aReferrerIsBoundByItsCodeAndAnUnknownCodeIsRefused() {
        BackendServer.User referrer = server.userOrCreate("86-13900000001");
        // A profile gives the referrer a name to show once bound.
        referrer.props.put("profile", new JSONObject().fluentPut("nickname", "Lin").fluentPut("avatar", ""));
        open();
        until(() -> view(R.id.txt_name) != null && s(R.string.NoInviter).equals(text(R.id.txt_name))); // the header row shows once the list is laid out
        tap(view(R.id.top));
        Dialog bind = dialog();
        EditText code = bind.findViewById(R.id.edt_phone);
        // No user has this code, so the server refuses it and the dialog stays open.
        code.setText("ZZZZ");
        tap(bind.findViewById(R.id.txt_sure_btn));
        until(() -> dialogText().contains(s(R.string.InviterWrong)));
        assertTrue(bind.isShowing());

        // The real code binds: the header shows the referrer's nickname and the dialog closes.
        code.setText(referrer.inviteCode());
        tap(bind.findViewById(R.id.txt_sure_btn));
        until(() -> "Lin".equals(text(R.id.txt_name)));
        assertFalse(bind.isShowing());
        // The referrer's number is shown masked: 86-13900000001 becomes 86-139****0001.
        assertEquals("86-139****0001", text(R.id.txt_phone));
        // The server records the test user under the referrer's unionInvited list.
        assertTrue(((List<?>) referrer.props.get("unionInvited")).contains(user));
    }
}
