/*
 * Tests the Me tab. The header must show the server profile with a masked phone, each row must
 * open its screen, and back must return to the tab. Sign-in with an approved review credits 1 BT,
 * records a per-day marker and still shows as signed after reopening. Without a review, the user
 * is sent to certification and no marker is recorded. The last test checks masking for a short
 * number.
 */
package org.calvoro.ui.me;

import android.view.View;

import com.alibaba.fastjson.JSONObject;

import org.calvoro.messenger.R;
import org.calvoro.stubserver.MeRoutes;
import org.calvoro.testing.Screens;
import org.calvoro.ui.union.InviteRelationshipActivity;
import org.calvoro.ui.wallet.WalletMainActivity;
import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MeTabTest extends MeTestBase {

    @Test
    public void theHeaderShowsTheServerProfileAndEachRowOpensItsScreen() {
        user.props.put("profile", new JSONObject().fluentPut("nickname", "Lin").fluentPut("avatar", server.img()));
        openMe();
        until(() -> "Lin".equals(text(R.id.nameTextView)));
        assertTrue(text(R.id.phoneTextView).contains("****"));

        // rows[i] must open screens[i]. The class name is the assertion message, so a failure
        // names the screen.
        int[] rows = {R.id.line_name_phone, R.id.lin_wallet, R.id.lin_cer, R.id.lin_bind, R.id.lin_invite_friend, R.id.lin_business, R.id.lin_setting};
        Class<?>[] screens = {PersonalActivity.class, WalletMainActivity.class, CertificationActivity.class, InviteRelationshipActivity.class,
                InviteFriendActivity.class, BusinessCooperationActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(rows[i]);
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(top()));
            Screens.back(activity);
            assertTrue(top() instanceof NewMineActivity);
        }
    }

    @Test
    public void todaysSignInFromItsRowIsKeptByTheServer() {
        // Approves the identity review so that sign-in can succeed.
        MeRoutes.review(user, true, null);
        openMe();
        // The row is tapped only once it is clickable.
        until(() -> view(R.id.sign_line).isClickable());
        tap(R.id.sign_line);
        until(() -> view(R.id.txt_signed).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.sign_line).getVisibility());
        // The server stores 1 under signBu followed by today's key. The balance is checked with
        // compareTo, so 1 and 1.0 count as equal.
        assertEquals(1, user.props.get("signBu" + server.today()));
        assertEquals(0, new BigDecimal(1).compareTo(user.balance("BT")));

        // A freshly opened tab must show the signed state instead of the row.
        openMe();
        until(() -> view(R.id.txt_signed).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.sign_line).getVisibility());
    }

    @Test
    public void signingInWithoutAVerifiedIdentityLeadsToTheCertification() {
        openMe();
        until(() -> view(R.id.sign_line).isClickable());
        tap(R.id.sign_line);
        until(() -> dialogText().contains(s(R.string.CerVerifyNotSuccess)));
        assertTrue(view(R.id.sign_line).isClickable());
        until(() -> top() instanceof CertificationActivity);
        assertEquals(null, user.props.get("signBu" + server.today()));
    }

    @Test
    public void aShortNumberOfACountryWithoutAPatternIsMasked() {
        // Logs in with a number that has country code 60. Both the header and the password screen
        // must mask it as +60 ****.
        login("60-123");
        openMe();
        assertEquals("+60 ****", text(R.id.phoneTextView));
        Screens.present(activity, new BTPasswordActivity(false, null));
        assertEquals("+60 ****", text(R.id.user_hone));
    }
}
