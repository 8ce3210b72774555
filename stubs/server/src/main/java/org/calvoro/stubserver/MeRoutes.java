// Stand-in for the app's backend: Me (profile, areas, uploads, sign-in, feedback, real-name certification, phone verification) routes.
package org.calvoro.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static org.calvoro.stubserver.BackendServer.fail;
import static org.calvoro.stubserver.BackendServer.ok;

public class MeRoutes {
    /** Feedback message ids grow over all users, as the app anchors its pages on them. */
    private static final AtomicInteger msgIds = new AtomicInteger();
    /** Real-name states as the app shows them: 0 unverified, 1 under review, 2 verified, 4 rejected (memo). */
    static final int UNVERIFIED = 0, REVIEW = 1, VERIFIED = 2, REJECTED = 4;

    static void register(BackendServer s) {
        Map<String, byte[]> files = new ConcurrentHashMap<>();
        s.route("/files", r -> files.get(r.p("f")));
        s.route("/upload", r -> {
            byte[] f = r.files.get("file");
            if (f == null || f.length == 0) return fail(1, "no file");
            return ok("url", store(s, files, f, r.p("file")), "state", "SUCCESS");
        });
        s.route("/user/getLocation", r -> ok("list", s.list("areas")));
        // UpdateUserProfileTask: nickname, cityCode, birthday (yyyy-MM-dd) and avatar, each may be empty.
        s.route("/user/updateUserProfile", r -> {
            if (r.user == null) return fail(2008, "please log in again");
            String code = str(r.p("cityCode")), birthday = str(r.p("birthday"));
            JSONObject area = code.isEmpty() ? null : area(s.list("areas"), code);
            if (!code.isEmpty() && area == null) return fail(1, "no such area");
            if (!birthday.isEmpty()) {
                try { if (LocalDate.parse(birthday).isAfter(LocalDate.parse(s.today()))) return fail(1, "birthday in the future"); }
                catch (Exception e) { return fail(1, "bad birthday"); }
            }
            JSONObject p = LoginRoutes.profile(r.user);
            p.put("nickname", str(r.p("nickname")));
            p.put("birthday", birthday);
            p.put("avatar", str(r.p("avatar")));
            p.put("code", code);
            p.put("city", area == null ? "" : area.getString("name"));
            p.put("cityEn", area == null ? "" : area.getString("name_en"));
            return ok();
        });

        // BUSignTask: today's sign-in (needs a verified identity); the reward grows with the run of days, up to 7 BT.
        s.route("/v2/signIn", r -> {
            BackendServer.User u = r.user != null ? r.user : s.user(r.p("mobilePhone"));
            if (u == null) return fail(2, "please log in again");
            int st = realName(u).getIntValue("status");
            if (st != VERIFIED && st != 3) return fail(2017, "identity not verified");
            Set<String> days = signDays(u);
            if (!days.add(s.today())) return fail(3, "already signed in today");
            int amount = Math.min(run(days, LocalDate.parse(s.today())), 7);
            u.props.put("signBu" + s.today(), amount);
            BtRoutes.income(s, u, "签到", "Sign in", "CalvoRo", "CalvoRo", new java.math.BigDecimal(amount));
            return ok("signBu", amount);
        });
        // SignListTask: this week, Monday to Sunday, and the run of days signed.
        s.route("/v2/user/sign/list", r -> {
            if (r.user == null) return fail(2008, "please log in again");
            Set<String> days = signDays(r.user);
            LocalDate today = LocalDate.parse(s.today());
            int run = run(days, days.contains(today.toString()) ? today : today.minusDays(1));
            JSONArray list = new JSONArray();
            LocalDate d = today.with(DayOfWeek.MONDAY);
            for (int i = 0; i < 7; i++, d = d.plusDays(1)) {
                boolean signed = days.contains(d.toString());
                int amount = signed ? (Integer) r.user.props.getOrDefault("signBu" + d, 1)
                        : d.isBefore(today) ? 0 : Math.min(run + (int) (d.toEpochDay() - today.toEpochDay()) + (days.contains(today.toString()) ? 0 : 1), 7);
                list.add(new JSONObject(true).fluentPut("id", i + 1).fluentPut("date", d.equals(today) ? "today" : d.toString().substring(5))
                        .fluentPut("status", signed ? 1 : 0).fluentPut("btAmount", "+" + amount));
            }
            return ok("data", new JSONObject().fluentPut("signedTotal", String.valueOf(run)).fluentPut("list", list));
        });

        // Feedback: one thread per user; "history" pages 20 older messages before singleId (0 = the newest), "new" returns the ones after it.
        s.route("/app/msgboard/single/list", r -> {
            if (r.user == null) return fail(2008, "please log in again");
            List<JSONObject> all = messages(r.user), out = new ArrayList<>();
            int anchor = r.i("singleId", 0);
            synchronized (all) {
                if ("new".equals(r.p("order"))) {
                    for (JSONObject m : all) if (m.getIntValue("id") > anchor) out.add(m);
                } else {
                    for (JSONObject m : all) if (anchor == 0 || m.getIntValue("id") < anchor) out.add(m);
                    out = new ArrayList<>(out.subList(Math.max(0, out.size() - 20), out.size()));
                }
            }
            return ok("data", out);
        });
        s.route("/app/msgboard/single/reply", r -> {
            if (r.user == null) return fail(2008, "please log in again");
            JSONObject m;
            if (r.i("type", 0) == 1) {
                if (str(r.p("content")).trim().isEmpty()) return fail(1, "empty message");
                m = message(1, 1, r.p("content"), null);
            } else if (r.i("type", 0) == 2) {
                byte[] img;
                try { img = Base64.getMimeDecoder().decode(str(r.p("imgBase64"))); } catch (Exception e) { img = new byte[0]; }
                if (img.length == 0) return fail(1, "empty image");
                m = message(2, 1, null, store(s, files, img, r.p("imgName")));
            } else return fail(1, "bad type");
            List<JSONObject> all = messages(r.user);
            synchronized (all) { all.add(m); }
            return ok("data", new JSONObject().fluentPut("image", m.getString("url")));
        });
        // FeedbackStateTask: read=0 asks for unread service replies (their count, "" for none), read=1 marks them read.
        s.route("/app/msgboard/reply/status", r -> {
            if (r.user == null) return fail(2008, "please log in again");
            int unread = 0;
            for (JSONObject m : messages(r.user)) {
                if (m.getIntValue("replier") == 2 && !m.getBooleanValue("read")) {
                    if (r.i("read", 0) == 1) m.put("read", true); else unread++;
                }
            }
            return ok("data", unread == 0 ? "" : String.valueOf(unread));
        });

        // Real-name certification: the data first, then the three photos put it under review; staff decide (review()).
        s.route("/user/realname/status", r -> r.user == null ? fail(2008, "please log in again") : ok("data", realName(r.user)));
        s.route("/user/realname/submit", r -> {
            if (r.user == null) return fail(2008, "please log in again");
            JSONObject rn = realName(r.user);
            int st = rn.getIntValue("status"), type = r.i("idType", 0);
            if (st == REVIEW || st == VERIFIED) return fail(1, "already submitted");
            if (rn.getIntValue("rejectNum") <= 0) return fail(1, "no attempts left");
            if (str(r.p("name")).trim().isEmpty() || str(r.p("country")).isEmpty() || str(r.p("idNo")).trim().isEmpty() || (type != 1 && type != 2))
                return fail(1, "name, country, ID type and number are needed");
            rn.fluentPut("name", r.p("name")).fluentPut("country", r.p("country")).fluentPut("idType", type).fluentPut("idNo", r.p("idNo")).fluentPut("dataDone", true);
            return ok();
        });
        s.route("/user/realname/images", r -> {
            if (r.user == null) return fail(2008, "please log in again");
            JSONObject rn = realName(r.user);
            if (!rn.getBooleanValue("dataDone")) return fail(1, "submit name and number first");
            for (String k : new String[]{"positive", "back", "holding"}) {
                byte[] f = r.files.get(k);
                if (f == null || f.length == 0) return fail(1, "photo missing: " + k);
                rn.put(k, store(s, files, f, r.p(k)));
            }
            rn.fluentPut("status", REVIEW).fluentPut("memo", "").fluentPut("dataDone", false);
            return ok();
        });

        // PhoneVerifyTask: the SMS code sent to the phone proves it.
        s.route("/phoneVerify", r -> {
            BackendServer.User u = r.user != null ? r.user : s.user(r.p("phone"));
            if (u == null || !u.phone.equals(r.p("phone"))) return fail(2002, "user not registered");
            if (!s.smsOk(r.p("phone"), r.p("msgCode"))) return fail(1003, "wrong verification code");
            u.props.put("phoneVerify", "1");
            return ok("phoneVerify", "1");
        });
    }

    /** The staff side of feedback: a service reply, unread until the app marks it read. */
    public static void reply(BackendServer.User u, String text) {
        List<JSONObject> all = messages(u);
        synchronized (all) { all.add(message(1, 2, text, null)); }
    }

    /** The staff side of certification: approve, or reject with a memo. */
    public static void review(BackendServer.User u, boolean pass, String memo) {
        JSONObject rn = realName(u);
        if (pass) rn.fluentPut("status", VERIFIED).fluentPut("nameVerified", 1).fluentPut("memo", "");
        else rn.fluentPut("status", REJECTED).fluentPut("memo", memo).fluentPut("rejectNum", rn.getIntValue("rejectNum") - 1);
    }

    /** rejectNum: the submissions still allowed, as the submit form reads it. */
    public static JSONObject realName(BackendServer.User u) {
        return (JSONObject) u.props.computeIfAbsent("realName", k -> new JSONObject(true).fluentPut("status", UNVERIFIED).fluentPut("rejectNum", 3)
                .fluentPut("allowNum", 3).fluentPut("nameVerified", 0).fluentPut("setPassword", u.props.containsKey("btPassword")));
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> messages(BackendServer.User u) {
        return (List<JSONObject>) u.props.computeIfAbsent("feedback", k -> new ArrayList<JSONObject>());
    }

    @SuppressWarnings("unchecked")
    static Set<String> signDays(BackendServer.User u) {
        return (Set<String>) u.props.computeIfAbsent("signDays", k -> ConcurrentHashMap.newKeySet());
    }

    /** Days signed in a row up to and including the given day. */
    private static int run(Set<String> days, LocalDate d) {
        int n = 0;
        while (days.contains(d.minusDays(n).toString())) n++;
        return n;
    }

    private static JSONObject message(int type, int replier, String content, String url) {
        return new JSONObject(true).fluentPut("id", msgIds.incrementAndGet()).fluentPut("type", type).fluentPut("replier", replier)
                .fluentPut("content", content).fluentPut("url", url);
    }

    private static JSONObject area(JSONArray list, String code) {
        for (Object o : list) {
            JSONObject a = (JSONObject) o;
            if (code.equals(a.getString("code"))) return a;
            JSONArray c = a.getJSONArray("children");
            JSONObject hit = c == null ? null : area(c, code);
            if (hit != null) return hit;
        }
        return null;
    }

    private static String store(BackendServer s, Map<String, byte[]> files, byte[] data, String name) {
        String id = UUID.randomUUID().toString().replace("-", "") + (name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        files.put(id, data);
        return s.url() + "/files?f=" + id;
    }

    private static String str(String v) { return v == null ? "" : v; }
}
