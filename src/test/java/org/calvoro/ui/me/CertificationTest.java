/*
 * Tests identity verification, reached from the Me tab. The first test fills step one (name,
 * country chosen from a list, ID number) and step two (three gallery photos). Each missing piece
 * is refused before any request reaches the server, and the test then checks the review state on
 * the server and on screen. The second test seeds a rejected review and checks its memo, the
 * prefilled name and the remaining attempt count.
 */
package org.calvoro.ui.me;

import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import org.calvoro.messenger.R;
import org.calvoro.stubserver.MeRoutes;
import org.calvoro.testing.Screens;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CertificationTest extends MeTestBase {

    @Test
    public void nameNumberAndThreePhotosPutTheIdentityUnderReview() throws Exception {
        openMe();
        tap(R.id.lin_cer);
        until(() -> s(R.string.Unverified).equals(text(R.id.txt_cer_state)));
        tap(R.id.line_cer_state);
        assertTrue(top() instanceof CertificationSubmitActivity);

        // Submitting the empty form must first show the name prompt.
        tap(R.id.btn_sure_1);
        assertTrue(dialogText().contains(s(R.string.enter_your_name)));
        ((EditText) view(R.id.txt_name)).setText("Lin Wei");
        tap(R.id.txt_country_code);
        until(() -> shows("新加坡"));
        tapText("中国");
        assertEquals("中国", text(R.id.txt_country_code));
        tap(R.id.btn_sure_1);
        assertTrue(dialogText().contains(s(R.string.EnterIDNo)));
        // The missing ID number must stop the submit request. server.last holds the requests
        // received, keyed by path.
        assertFalse(server.last.containsKey("/user/realname/submit"));
        ((EditText) view(R.id.txt_identity_number)).setText("110101199003071234");
        tap(R.id.btn_sure_1);
        until(() -> view(R.id.line_step_2).getVisibility() == View.VISIBLE);
        assertEquals("Lin Wei", text(R.id.user_name));
        assertEquals("1", server.last.get("/user/realname/submit").p("idType"));

        // The three arrays run in step. Slot i opens the picker, deletes[i] appears once that
        // photo is set, and missing[i] is the prompt shown while the slot is still empty.
        int[] slots = {R.id.line_cer_1, R.id.line_cer_2, R.id.line_cer_3};
        int[] deletes = {R.id.image_del_1, R.id.image_del_2, R.id.image_del_3};
        int[] missing = {R.string.UploadFront, R.string.UploadBack, R.string.PhotoWithID};
        for (int i = 0; i < 3; i++) {
            tap(R.id.btn_sure_2);
            assertTrue(dialogText().contains(s(missing[i])));
            assertFalse(server.last.containsKey("/user/realname/images"));
            tap(slots[i]);
            tapDialog(s(R.string.FromGalley));
            // Each photo gets its own colour (0x101010, 0x202020, 0x303030), so the three files
            // differ.
            pickImage(0x101010 * (i + 1));
            int del = deletes[i];
            until(() -> view(del).getVisibility() == View.VISIBLE);
        }
        tap(R.id.btn_sure_2);
        until(() -> top() instanceof CertificationStateActivity);
        assertEquals(s(R.string.UnderReview2), text(R.id.UnderReview2));
        JSONObject state = MeRoutes.realName(user);
        // After the images are sent, the server record holds status 1 and the submitted name.
        assertEquals(1, state.getIntValue("status"));
        assertEquals("Lin Wei", state.getString("name"));

        tap(R.id.btn_sure);
        assertTrue(top() instanceof CertificationActivity);
        assertEquals(s(R.string.UnderReview), text(R.id.txt_cer_state));
    }

    @Test
    public void aRejectionShowsItsMemoAndLetsTheUserSubmitAgain() {
        // Seeds an earlier submission and a rejection with the memo Blurry. The state label then
        // reads the memo followed by the resubmit prompt in parentheses.
        MeRoutes.realName(user).fluentPut("name", "Lin Wei").fluentPut("idNo", "X1").fluentPut("country", "中国");
        MeRoutes.review(user, false, "Blurry");
        openMe();
        tap(R.id.lin_cer);
        until(() -> ("Blurry( " + s(R.string.Recertification) + " )").equals(text(R.id.txt_cer_state)));
        tap(R.id.line_cer_state);
        assertTrue(top() instanceof CertificationSubmitActivity);
        assertEquals("Lin Wei", text(R.id.txt_name));
        // With this seeding, the remaining-attempts text must report 2.
        assertEquals(String.format(s(R.string.txt_residue_degree), 2), text(R.id.txt_residue_degree));
        Screens.back(activity);
        assertTrue(top() instanceof CertificationActivity);
    }
}
