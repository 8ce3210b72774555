// Stand-in for the app's backend: start and data-layer routes (server time, tokens, launch image, config and version pages, collect, behaviour, captcha registration, the tasks no screen uses).
package org.calvoro.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.calvoro.stubserver.BackendServer.fail;
import static org.calvoro.stubserver.BackendServer.ok;

class StartRoutes {
    static void register(BackendServer s) {
        Map<String, String> validCodes = new HashMap<>();
        s.route("/queryServerTime", r -> empty(r.p("phone")) ? fail(1, "no phone") : ok("timeStamp", s.now()));
        s.route("/getToken", r -> {
            BackendServer.User u = s.user(r.p("mobilePhone"));
            if (u == null) return fail(2002, "user not registered");
            return ok("token", u.token != null ? u.token : s.newToken(u), "timeStamp", s.now());
        });
        s.route("/getPersonalInfo", r -> {
            BackendServer.User u = s.user(r.p("mobilePhone"));
            return u == null ? fail(2002, "user not registered") : ok("userId", u.id, "signBu", u.props.getOrDefault("signBu" + s.today(), 0));
        });
        s.route("/logout", r -> {
            BackendServer.User u = r.user != null ? r.user : s.user(r.p("phone"));
            if (u == null) return fail(2002, "user not registered");
            s.logout(u);
            return ok();
        });
        s.route("/splashscreen", r -> ok("data", new JSONObject().fluentPut("image", s.data.getJSONObject("launch").getString(r.i("language", 1) == 1 ? "zh" : "en"))));
        s.route("/", r -> ok().fluentPutAll(s.data.getJSONObject("version")));
        byte[] apk = "calvoro apk stand-in".getBytes(StandardCharsets.UTF_8);
        s.route("/apk/calvoro.apk", r -> apk);
        s.route("/android_config.html", r -> ok().fluentPutAll(s.data.getJSONObject("config")));
        s.route("/app_android_config.html", r -> ok().fluentPutAll(s.data.getJSONObject("config")));
        s.route("/geeReg", r -> "POST".equals(r.method) ? ok("status", "success")
                : ok("success", 1, "gt", "stub-gt", "challenge", UUID.randomUUID().toString().replace("-", ""), "new_captcha", true));
        s.route("/v1/gather/collect", r -> {
            BackendServer.User u = s.user(r.p("userId"));
            if (u == null) return fail(2002, "user not registered");
            JSONArray events;
            try { events = JSON.parseArray(r.p("events")); } catch (Exception e) { events = null; }
            if (events == null || events.isEmpty()) return fail(1, "no events");
            for (Object e : events) if (empty(((JSONObject) e).getString("event"))) return fail(1, "event without name");
            list(u, "events").addAll(events);
            return ok();
        });
        s.route("/syncBehavior", r -> {
            BackendServer.User u = s.user(r.p("mobilePhone"));
            if (u == null) return fail(2002, "user not registered");
            if (empty(r.p("event"))) return fail(1, "no event");
            JSONObject b = new JSONObject();
            for (String k : new String[]{"page", "module", "operation", "event", "time", "entityId"}) b.put(k, r.p(k));
            list(u, "behaviors").add(b);
            return ok();
        });
        // the tasks no screen uses
        s.route("/btToOlo", r -> {
            BackendServer.User u = s.user(r.p("phone"));
            if (u == null) return fail(2002, "user not registered");
            if (!decrypt(r.p("passWord")).equals(u.props.get("btPassword"))) return fail(2003, "wrong password");
            BigDecimal amount;
            try { amount = new BigDecimal(r.p("btAmount")); } catch (Exception e) { return fail(1, "bad amount"); }
            if (amount.signum() <= 0 || amount.compareTo(u.balance("BT")) > 0) return fail(2010, "insufficient balance");
            u.add("BT", amount.negate());
            u.add("OLO", amount);
            return ok();
        });
        s.route("/mission/gift/showEntrance", r -> {
            JSONObject gift = s.data.getJSONObject("gift");
            return ok("data", new JSONObject().fluentPut("show", r.user != null && gift.getBooleanValue("show")).fluentPut("leaderboard", gift.getString("leaderboard")));
        });
        s.route("/canOnePass", r -> empty(r.p("phone")) ? fail(1, "no phone") : ok("onePass", r.p("phone").startsWith("86-") ? "1" : "0"));
        s.route("/w/slideValid", r -> {
            String md5 = empty(r.p("challenge")) ? null : LoginRoutes.md5(r.p("challenge"));
            if (empty(r.p("phone")) || md5 == null || !md5.equals(r.p("validate")) || !md5.equals(r.p("seccode"))) return fail(1005, "captcha not passed");
            String code = UUID.randomUUID().toString().substring(0, 8);
            validCodes.put(r.p("phone"), code);
            return ok("validCode", code);
        });
        s.route("/onePass", r -> {
            if (empty(r.p("accessCode")) || empty(r.p("processId"))) return fail(1, "no access code");
            if (r.p("validCode") == null || !r.p("validCode").equals(validCodes.remove(r.p("phone")))) return fail(1, "captcha not passed");
            BackendServer.User u = s.login(r.p("phone"));
            u.props.put("loginType", 2);
            return ok("userId", u.id, "token", s.newToken(u));
        });
        s.route("/checkLoginType", r -> r.user == null ? fail(2002, "not logged in")
                : ok("data", new JSONObject().fluentPut("uid", r.user.id).fluentPut("sessionId", r.user.sessionId).fluentPut("loginType", r.user.props.getOrDefault("loginType", 1))));
        s.route("/dw/delAddress", r -> {
            if (r.user == null) return fail(2002, "not logged in");
            return list(r.user, "addresses").removeIf(a -> ((JSONObject) a).getString("coin").equals(r.p("coin")) && ((JSONObject) a).getString("name").equals(r.p("name")))
                    ? ok() : fail(1, "no such address");
        });
        s.route("/app/member/getPosterInfo", r -> {
            if (r.user == null) return fail(2002, "not logged in");
            String code = r.user.inviteCode();
            JSONObject inviter = new JSONObject().fluentPut("inviteCode", code).fluentPut("inviteUrl", s.url() + "/invite?code=" + code);
            return ok("data", new JSONObject().fluentPut("posters", s.list("posters")).fluentPut("inviter", inviter));
        });
        s.route("/getDic", r -> {
            JSONArray out = new JSONArray();
            for (Object d : s.list("dict")) if (((JSONObject) d).getString("type_code").equals(r.p("type_code"))) out.add(d);
            return ok("dictList", out);
        });
        s.route("/threeVerify", r -> {
            BackendServer.User u = s.user(r.p("phone"));
            if (u == null) return fail(2002, "user not registered");
            if (empty(r.p("userName")) || r.p("userId") == null || !r.p("userId").matches("\\d{17}[\\dXx]")) return fail(1, "verification failed");
            u.props.put("threeElement", "1");
            return ok("threeElement", "1");
        });
        s.route("/verifyStatus", r -> {
            BackendServer.User u = s.user(r.p("phone"));
            return u == null ? fail(2002, "user not registered")
                    : ok("phoneVerify", u.props.getOrDefault("phoneVerify", "0"), "threeElement", u.props.getOrDefault("threeElement", "0"));
        });
    }

    static boolean empty(String v) { return v == null || v.trim().isEmpty(); }

    @SuppressWarnings("unchecked")
    static List<Object> list(BackendServer.User u, String key) {
        return (List<Object>) u.props.computeIfAbsent(key, k -> new ArrayList<>());
    }

    /** Reverses the app's AesEncryptUtil.encrypt(Base64(password)); "" when it can't. */
    static String decrypt(String v) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES"), new IvParameterSpec("abc45678876crycx".getBytes()));
            byte[] b64 = c.doFinal(Base64.getMimeDecoder().decode(v));
            return new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
