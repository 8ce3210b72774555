// Stand-in for the app's backend: login and registration routes (SMS code, login, register, profile).
package org.calvoro.stubserver;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import static org.calvoro.stubserver.BackendServer.fail;
import static org.calvoro.stubserver.BackendServer.ok;

class LoginRoutes {
    /** SMS codes a phone may ask for per day (the app's own rule text: CodePerDay). */
    static final int SMS_PER_DAY = 5;

    static void register(BackendServer s) {
        Map<String, Integer> smsCount = new ConcurrentHashMap<>();
        Map<String, String> usedCodes = new ConcurrentHashMap<>();

        // SendMsgTask: the code goes out only with a passed captcha (the captcha stand-in answers validate = seccode = MD5 of the challenge).
        s.route("/sendMsg", r -> {
            String phone = r.p("phone"), challenge = r.p("challenge");
            if (phone == null || phone.isEmpty()) return fail(1001, "phone is empty");
            if (challenge == null || challenge.isEmpty() || !md5(challenge).equals(r.p("validate")) || !md5(challenge).equals(r.p("seccode")))
                return fail(1005, "captcha not passed");
            String key = phone + "@" + s.today();
            if (smsCount.merge(key, 1, Integer::sum) > SMS_PER_DAY) return fail(1018, "too many SMS today");
            s.sendSms(phone);
            return ok();
        });
        // CcLoginTask: logs in by SMS code (loginType 1), registering a new phone; the code is then used up.
        s.route("/login", r -> {
            String phone = r.p("phone");
            String code = r.p("msgCode");
            if (phone == null || !s.smsOk(phone, code) || code.equals(usedCodes.get(phone))) return fail(1003, "wrong verification code");
            usedCodes.put(phone, code);
            BackendServer.User u = s.login(phone);
            u.props.put("loginType", 1);
            profile(u);
            JSONObject data = new JSONObject(true);
            data.put("uid", u.id);
            data.put("sessionId", u.sessionId);
            data.put("loginType", 1);
            return ok("data", data);
        });
        // LoginTask: registers a phone.
        s.route("/register", r -> {
            String phone = r.p("mobilePhone");
            if (phone == null || phone.isEmpty()) return fail(1001, "phone is empty");
            profile(s.userOrCreate(phone));
            return ok();
        });
        // UserProfileTask: the profile of the session's user; a session that has ended (e.g. by a login elsewhere) gets 2008.
        s.route("/user/userProfile", r -> r.user == null || !Objects.equals(r.user.sessionId, r.headers.get("sessionId"))
                ? fail(2008, "please log in again") : ok("data", profile(r.user)));
    }

    static String md5(String v) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(v.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
        return b.toString();
    }

    /** The user's profile (UserProfileBean's fields), made on first use; other routes may change it. */
    static JSONObject profile(BackendServer.User u) {
        return (JSONObject) u.props.computeIfAbsent("profile", k -> {
            JSONObject p = new JSONObject(true);
            p.put("nickname", "");
            p.put("city", "");
            p.put("cityEn", "");
            p.put("code", "");
            p.put("birthday", "");
            p.put("avatar", "");
            p.put("phone", u.phone);
            return p;
        });
    }
}
