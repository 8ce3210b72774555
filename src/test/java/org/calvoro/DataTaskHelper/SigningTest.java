/*
 * Checks request signing as the stub server sees it: server.last holds each path's latest request
 * with its params and headers.
 */
package org.calvoro.DataTaskHelper;

import org.calvoro.DataTaskHelper.beans.BtResultBean;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.stubserver.BackendServer;
import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SigningTest extends DataTestBase {
    static final String PHONE = "86-13800000003";

    @Test
    public void signedPostCarriesTimeStampNonceAndSign() {
        login(PHONE);
        assertTrue(run(new VerifyStatusTask(PHONE)).success());
        BackendServer.Req req = server.last.get("/verifyStatus");
        // A signed post carries the current timeStamp, a 6-character nonce and a 40-digit
        // lowercase hex sign. Neither secret nor btToken appears among the params, and btToken
        // travels only as a header.
        assertEquals("" + HttpParamUtil.timeStamp, req.p("timeStamp"));
        assertEquals(6, req.p("nonce").length());
        assertTrue(req.p("sign").matches("[0-9a-f]{40}"));
        assertFalse(req.params.containsKey("secret") || req.params.containsKey("btToken"));
        assertEquals(HttpParamUtil.btToken, req.headers.get("btToken"));
    }

    @Test
    public void collectIsSignedThroughTtClient() {
        BackendServer.User u = login(PHONE);
        assertTrue(run(new GatherCollectTask("open_app", "7", PHONE)).success());
        // This path's sign is 64 hex digits, a different length from the 40 of the posts in the
        // test above.
        assertTrue(server.last.get("/v1/gather/collect").p("sign").matches("[0-9a-f]{64}"));
        @SuppressWarnings("unchecked") Map<String, Object> e = ((List<Map<String, Object>>) u.props.get("events")).get(0);
        assertEquals("open_app", e.get("event"));
        assertEquals("7", e.get("entityId"));
    }

    @Test
    public void aSignOverAMissingValueIsRefused() {
        login(PHONE);
        // a null param makes AbsHttpMethod sign an empty string
        BtResultBean r = run(new SlideValidTask(PHONE, null, null, null));
        // The server answers 1002, and success() is false for that code.
        assertEquals(1002, r.code);
        assertFalse(r.success());
    }
}
