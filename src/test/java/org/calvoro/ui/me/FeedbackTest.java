/*
 * Covers the feedback thread, reached through Settings. A seeded server reply raises the
 * new-version and new-feedback markers, and the thread shows it. The test sends a text message and
 * a picked image as replies, and leaving the thread clears the marker. A blank message is refused
 * and stays in the field.
 */
package org.calvoro.ui.me;

import android.view.View;
import android.widget.EditText;

import org.calvoro.messenger.R;
import org.calvoro.stubserver.BackendServer;
import org.calvoro.stubserver.MeRoutes;
import org.calvoro.testing.Screens;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FeedbackTest extends MeTestBase {

    @Test
    public void theThreadShowsRepliesTakesTextAndImagesAndMarksRepliesRead() throws Exception {
        MeRoutes.reply(user, "Welcome");
        openMe();
        until(() -> view(R.id.txt_new_version).getVisibility() == View.VISIBLE);
        tap(R.id.lin_setting);
        until(() -> view(R.id.txt_new_feedback).getVisibility() == View.VISIBLE);

        tap(R.id.lin_feedback);
        until(() -> shows("Welcome") && shows(s(R.string.CalvoRoService)));
        // Send is hidden while the field is empty, and the add-image button hides once text is
        // typed.
        assertEquals(View.GONE, view(R.id.Sure).getVisibility());
        ((EditText) view(R.id.name)).setText("BalanceWrong");
        assertEquals(View.GONE, view(R.id.add).getVisibility());
        tap(R.id.Sure);
        until(() -> shows("BalanceWrong") && text(R.id.name).isEmpty());

        tap(R.id.add);
        pickImage(0x22aa44);
        // An image reply is sent with type 2 and a non-empty base64 body. The wait also requires
        // the thread to still be the top screen.
        until(() -> "2".equals(reply().p("type")) && text(R.id.name).isEmpty() && Screens.top(activity) instanceof FeedbackActivity);
        assertTrue(reply().p("imgBase64").length() > 0);
        until(() -> view(R.id.list).getVisibility() == View.VISIBLE && server.last.containsKey("/files"));

        // Going back must hide the new-feedback marker in Settings.
        Screens.back(activity);
        until(() -> view(R.id.txt_new_feedback).getVisibility() == View.GONE);
    }

    @Test
    public void aBlankMessageIsRefused() {
        openMe();
        tap(R.id.lin_setting);
        tap(R.id.lin_feedback);
        until(() -> shows(s(R.string.CalvoRoService)));
        ((EditText) view(R.id.name)).setText("   ");
        tap(R.id.Sure);
        until(() -> dialogText().contains("empty message"));
        assertEquals("   ", text(R.id.name));
    }

    /**
     * Returns the last reply request, or an empty Req while none has been sent, so the polling
     * lambdas never call p on null.
     */
    private BackendServer.Req reply() {
        BackendServer.Req r = server.last.get("/app/msgboard/single/reply");
        return r == null ? new BackendServer.Req() : r;
    }
}
