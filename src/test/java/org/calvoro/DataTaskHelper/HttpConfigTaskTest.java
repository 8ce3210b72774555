/*
 * Tests HttpConfigTask's timing against the stub server. start syncs HttpParamUtil.timeStamp with
 * the server and fetches the token, and a later query comes one PERIOD after the last success.
 * stop cancels a pending query, and a 2001 reply restarts the sync. Tests set the HttpParamUtil
 * fields directly to place the next query just ahead in time.
 */
package org.calvoro.DataTaskHelper;

import org.calvoro.DataTaskHelper.beans.BtAccountResult;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.messenger.MessagesController;
import org.calvoro.stubserver.BackendServer;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HttpConfigTaskTest extends DataTestBase {
    static final String PHONE = "86-13800000004";
    /**
     * 18 minutes in milliseconds: 1,080,000.
     */
    static final long PERIOD = 18 * 60 * 1000;

    @Test
    public void startQueriesTheServerTimeThenFetchesAToken() {
        BackendServer.User u = server.login(PHONE);
        // The server clock runs a minute ahead, so a timeStamp within 5 s of server.now() must
        // come from the server and not from the local clock.
        server.clockOffset = 60_000;
        HttpConfigTask.start(PHONE);
        waitFor(() -> HttpParamUtil.btToken != null);
        assertEquals(u.token, HttpParamUtil.btToken);
        waitFor(() -> u.token.equals(MessagesController.getGlobalMainSettings().getString("buToken" + PHONE, null))); // stored just after the field is set, on the request thread
        assertTrue(Math.abs(HttpParamUtil.timeStamp - server.now()) < 5000);
        // BUTokenTask then fetches the user id through PersonalTask
        waitFor(() -> HttpParamUtil.userId == u.id);
        waitFor(() -> ("" + u.id).equals(MessagesController.getGlobalMainSettings().getString("userId_" + PHONE, null))); // stored just after the field is set, on the request thread
    }

    @Test
    public void theNextQueryComesOnePeriodAfterTheLastSuccess() {
        login(PHONE);
        // The last success is placed 1.5 s short of a full period ago, so the next query is due in
        // about 1.5 s: none right after start, and one once localTimeStamp moves on.
        long last = HttpParamUtil.localTimeStamp = System.currentTimeMillis() - PERIOD + 1500;
        HttpConfigTask.start(PHONE);
        assertFalse(server.last.containsKey("/queryServerTime"));
        waitFor(() -> HttpParamUtil.localTimeStamp > last);
        assertTrue(server.last.containsKey("/queryServerTime"));
    }

    @Test
    public void stopCancelsTheQuery() throws Exception {
        login(PHONE);
        // Due in 300 ms; stop comes first, and the 1 s sleep outlasts the due time, so a query
        // that was not cancelled would have reached the server.
        HttpParamUtil.localTimeStamp = System.currentTimeMillis() - PERIOD + 300;
        HttpConfigTask.start(PHONE);
        HttpConfigTask.stop();
        Thread.sleep(1000);
        assertFalse(server.last.containsKey("/queryServerTime"));
    }

    @Test
    public void code2001RestartsHttpConfigTask() {
        login(PHONE);
        // An hour-old timeStamp makes the signed request get code 2001, which must bring timeStamp
        // back within 5 s of the server time.
        HttpParamUtil.timeStamp = server.now() - 3_600_000;
        BtAccountResult r = run(new VerifyBtMsgTask("123456"));
        assertEquals(2001, r.code);
        assertFalse(r.success());
        waitFor(() -> Math.abs(HttpParamUtil.timeStamp - server.now()) < 5000);
    }
}
