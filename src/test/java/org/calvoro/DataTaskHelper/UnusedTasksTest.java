/*
 * Runs each remaining task once against the stub server and checks both the reply and the
 * server-side state in the user's props. Most tests call login first.
 * onePassLoginAfterTheSlideCaptcha instead gets its token through the one-pass chain and sets
 * HttpParamUtil.btToken itself.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSONObject;

import org.calvoro.DataTaskHelper.beans.BtInviteBean;
import org.calvoro.DataTaskHelper.beans.BtResultBean;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.beans.InvitePosterBean;
import org.calvoro.DataTaskHelper.beans.LoginResultBean;
import org.calvoro.DataTaskHelper.beans.ResultBean;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.DataTaskHelper.http.AbsHttpMethod;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.stubserver.BackendServer;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The tasks no screen uses yet. */
public class UnusedTasksTest extends DataTestBase {
    static final String PHONE = "86-13800000002";

    @Test
    public void btExchangeMovesBtToOlo() throws Exception {
        BackendServer.User u = login(PHONE);
        u.props.put("btPassword", "123456");
        // With 10 BT and 4 exchanged the server leaves 6 BT and 4 OLO. compareTo is used because
        // BigDecimal equals also compares scale, where 6 and 6.00 differ.
        u.add("BT", new BigDecimal("10"));
        assertTrue(run(new BTExchangeTask(PHONE, "4", "123456")).success());
        assertEquals(0, new BigDecimal("6").compareTo(u.balance("BT")));
        assertEquals(0, new BigDecimal("4").compareTo(u.balance("OLO")));
    }

    @Test
    public void inviteEntranceAndPoster() {
        BackendServer.User u = login(PHONE);
        CommonListBean<BtInviteBean> state = run(new BtInviteStateTask());
        assertTrue(state.data.show);
        assertEquals(server.url() + "/leaderboard", state.data.leaderboard);
        CommonListBean<InvitePosterBean> poster = run(new InvitePosterTask());
        assertEquals(u.inviteCode(), poster.data.inviter.inviteCode);
        assertEquals(1, poster.data.posters.size());
    }

    @Test
    public void onePassLoginAfterTheSlideCaptcha() throws Exception {
        assertEquals("1", run(new CanOnePassTask(PHONE)).onePass);
        // The server accepts the MD5 of the challenge as both seccode and validate.
        String challenge = "c0ffee", md5 = AbsHttpMethod.getMD5Str(challenge);
        BtResultBean slide = run(new SlideValidTask(PHONE, challenge, md5, md5));
        assertTrue(slide.success());
        // The one-pass JSON carries the number without its "86-" prefix: substring(3) turns
        // "86-13800000002" into "13800000002".
        String json = new JSONObject().fluentPut("phone", PHONE.substring(3)).fluentPut("accesscode", "a1").fluentPut("process_id", "p1").toString();
        ResultBean pass = run(new OnePassTask(json, slide.validCode));
        assertTrue(pass.success());
        assertEquals(server.user(PHONE).id, pass.userId);
        // Requests from here on use the token returned by the one-pass login.
        HttpParamUtil.btToken = pass.token;
        // LoginTypeTask is a signed request, so the server time has to be queried first.
        run(new QueryServerTimeTask(PHONE)); // signed requests need the server time
        ResultBean2<LoginResultBean> type = run(new LoginTypeTask());
        assertEquals(pass.userId, type.data.uid);
        assertEquals(2, type.data.loginType);
    }

    @Test
    public void btSmsWithTheCaptchaSendsIt() {
        login(PHONE);
        assertTrue(run(new SendBtMsgTask(PHONE, "c1", "s1", "v1")).success());
        // The captcha challenge given to the task reaches the server as the "challenge" param.
        assertEquals("c1", server.last.get("/bt/sendBtValidateMsgCode").p("challenge"));
    }

    @Test
    public void deleteAddress() {
        BackendServer.User u = login(PHONE);
        List<Object> addresses = new ArrayList<>();
        addresses.add(new JSONObject().fluentPut("coin", "OLO").fluentPut("name", "home").fluentPut("address", "0xabc"));
        // The list object is shared with the server's user, so the deletion shows up in addresses
        // itself.
        u.props.put("addresses", addresses);
        assertTrue(run(new DelAddressTask("OLO", "home")).success());
        assertTrue(addresses.isEmpty());
    }

    @Test
    public void proxyDictionary() {
        ResultBean r = run(new ProxyTask());
        assertEquals("app_agent_info", r.dictList.get(0).type_code);
        assertEquals("agent@calvoro.example", r.dictList.get(0).value);
    }

    @Test
    public void threeElementVerificationShowsInTheVerifyStatus() {
        login(PHONE);
        // threeElement goes from "0" to "1" once ThreeVerifyTask with an id number and a name
        // succeeds.
        assertEquals("0", run(new VerifyStatusTask(PHONE)).threeElement);
        assertTrue(run(new ThreeVerifyTask(PHONE, "11010119900307803X", "Li Lei")).success());
        assertEquals("1", run(new VerifyStatusTask(PHONE)).threeElement);
    }
}
