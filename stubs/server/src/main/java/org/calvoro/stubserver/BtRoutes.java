// Stand-in for the app's backend: BT mining account routes (balance, records, payment password, OLO address, mining, scans, totals).
package org.calvoro.stubserver;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import static org.calvoro.stubserver.BackendServer.fail;
import static org.calvoro.stubserver.BackendServer.ok;

public class BtRoutes {
    /** The OLO fee for each 100 BT that mining sells; the wallet must hold it to start mining. */
    static final BigDecimal FEE = new BigDecimal("0.5"), LOT = new BigDecimal(100);
    /** Wrong payment passwords a user may type per day (the app's own rule text: MoreTriesNextDay). */
    static final int TRIES = 5;
    /** Every BT income record of a server, for the totals of all users. */
    private static final Map<BackendServer, List<JSONObject>> INCOMES = Collections.synchronizedMap(new WeakHashMap<>());

    static void register(BackendServer s) {
        INCOMES.put(s, Collections.synchronizedList(new ArrayList<>()));
        Map<String, BackendServer.User> bound = new ConcurrentHashMap<>();

        s.route("/btBalance", r -> {
            BackendServer.User u = user(s, r);
            if (u == null) return fail(2002, "user not registered");
            settle(s, u);
            return ok("balance", u.balance("BT"));
        });
        s.route("/btPassWord", r -> {
            BackendServer.User u = user(s, r);
            return u == null ? fail(2002, "user not registered") : fail(0, String.valueOf(u.props.containsKey("btPassword")));
        });
        s.route("/getOloAddress", r -> {
            BackendServer.User u = user(s, r);
            return u == null ? fail(2002, "user not registered") : ok("oloAddress", u.props.getOrDefault("oloAddress", ""));
        });
        s.route("/bindOloAddress", r -> {
            BackendServer.User u = user(s, r);
            if (u == null) return fail(2002, "user not registered");
            int check = checkPassword(s, u, StartRoutes.decrypt(r.p("passWord")), 4);
            if (check != 0) return fail(check, check == 2003 ? "too many wrong passwords today" : "wrong payment password");
            String address = r.p("oloAddress") == null ? "" : r.p("oloAddress").trim();
            if (!address.matches("[A-Za-z0-9]{20,64}")) return fail(6, "invalid OLO address");
            if (address.equals(u.props.get("oloAddress"))) return ok();
            BackendServer.User other = bound.get(address);
            if (other != null && other != u) return fail(3, "address bound to another account");
            Long since = (Long) u.props.get("oloBoundAt");
            if (since != null && s.now() - since < 30L * 24 * 3600 * 1000) return fail(5, "address changed less than a month ago");
            if (u.props.containsKey("oloAddress")) bound.remove(u.props.get("oloAddress"));
            bound.put(address, u);
            u.props.put("oloAddress", address);
            u.props.put("oloBoundAt", s.now());
            return ok();
        });

        // payment password: SMS code, set, change, check
        Map<String, Integer> smsCount = new ConcurrentHashMap<>();
        s.route("/bt/sendBtValidateMsgCode", r -> {
            BackendServer.User u = user(s, r);
            if (u == null) return fail(2002, "user not registered");
            if (smsCount.merge(u.phone + "@" + s.today(), 1, Integer::sum) > LoginRoutes.SMS_PER_DAY) return fail(1, "too many SMS today");
            s.sendSms(u.phone);
            return ok();
        });
        s.route("/bt/verifyBtPasswordMsg", r -> r.user == null ? fail(2008, "please log in again")
                : s.smsOk(r.user.phone, r.p("msgCode")) ? ok() : fail(1, "wrong verification code"));
        s.route("/bt/setBtPassWord", r -> {
            if (r.user == null) return fail(2008, "please log in again");
            if (!s.smsOk(r.user.phone, r.p("msgCode"))) return fail(1, "wrong verification code");
            String password = base64(r.p("password"));
            if (!password.matches("\\d{6}")) return fail(1, "the password must be 6 digits");
            r.user.props.put("btPassword", password);
            return ok();
        });
        s.route("/bt/verifyBtPassword", r -> {
            if (r.user == null) return fail(2008, "please log in again");
            int check = checkPassword(s, r.user, base64(r.p("password")), 1);
            return check == 0 ? ok() : fail(check, check == 2003 ? "too many wrong passwords today" : "wrong payment password");
        });
        s.route("/bt/updateBtPassword", r -> {
            if (r.user == null) return fail(2008, "please log in again");
            int check = checkPassword(s, r.user, base64(r.p("oldPassword")), 1);
            if (check != 0) return fail(check, check == 2003 ? "too many wrong passwords today" : "wrong payment password");
            String password = base64(r.p("newPassword"));
            if (!password.matches("\\d{6}")) return fail(1, "the password must be 6 digits");
            r.user.props.put("btPassword", password);
            return ok();
        });

        // mining: while it runs, each 100 BT is sold for OLO (1:1) at a fee in OLO from the wallet
        s.route("/auto/home", r -> {
            if (r.user == null) return fail(2008, "please log in again");
            settle(s, r.user);
            return ok("data", home(r.user));
        });
        s.route("/auto/check", r -> {
            if (r.user == null) return fail(2008, "please log in again");
            settle(s, r.user);
            return r.user.props.remove("btAutoClosed") != null ? fail(3000, "mining was closed automatically", "data", home(r.user)) : ok("data", home(r.user));
        });
        s.route("/auto/open", r -> {
            if (r.user == null) return fail(2008, "please log in again");
            int check = checkPassword(s, r.user, base64(r.p("password")), 4);
            if (check != 0) return fail(check, check == 2003 ? "too many wrong passwords today" : "wrong payment password");
            if (!r.user.props.containsKey("oloAddress")) return fail(1, "no OLO address bound");
            if (r.user.balance("OLO").compareTo(FEE) < 0) return fail(1007, "insufficient OLO balance");
            r.user.props.put("btMining", true);
            settle(s, r.user);
            return ok();
        });
        s.route("/auto/close", r -> {
            if (r.user == null) return fail(2008, "please log in again");
            int check = checkPassword(s, r.user, base64(r.p("password")), 4);
            if (check != 0) return fail(check, check == 2003 ? "too many wrong passwords today" : "wrong payment password");
            r.user.props.remove("btMining");
            return ok();
        });

        // records and totals
        s.route("/bt/pageBtOrder", r -> {
            BackendServer.User u = user(s, r);
            if (u == null) return fail(2002, "user not registered");
            settle(s, u);
            Calendar end = Calendar.getInstance();
            long from = Long.parseLong(r.p("dateStamp"));
            end.setTimeInMillis(from);
            end.add(Calendar.MONTH, 1);
            int flag = r.i("flag", 0);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : orders(u)) {
                long t = o.getLongValue("time");
                if (t >= from && t < end.getTimeInMillis() && (flag == 0 || (flag == 1) == "收入".equals(o.getString("buType")))) rows.add(0, o);
            }
            return ok("list", BackendServer.page(rows, r.i("pageIndex", 1), r.i("pageSize", 10)));
        });
        s.route("/btTotalAmount", r -> {
            BackendServer.User u = user(s, r);
            if (u == null) return fail(2002, "user not registered");
            BigDecimal[] t = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
            synchronized (INCOMES.get(s)) {
                for (JSONObject o : INCOMES.get(s)) {
                    BigDecimal v = o.getBigDecimal("buValue");
                    boolean today = s.today().equals(o.getString("flowTime").substring(0, 10)), mine = o.getIntValue("user") == u.id;
                    t[1] = t[1].add(v);
                    if (today) t[0] = t[0].add(v);
                    if (mine) t[3] = t[3].add(v);
                    if (mine && today) t[2] = t[2].add(v);
                }
            }
            return ok("todayTotal", t[0], "lastTotal", t[1], "myTodayTotal", t[2], "myLastTotal", t[3]);
        });

        // a scanned experience link (data file: btScanCodes) gives its BT once a day
        s.route("/bt/scanBuExperience", r -> {
            if (r.user == null) return fail(2008, "please log in again");
            String url = r.p("url") == null ? "" : r.p("url").trim();
            for (Object c : s.list("btScanCodes")) {
                JSONObject code = (JSONObject) c;
                if (!code.getString("url").equals(url)) continue;
                if (!r.user.props.containsKey("btScans")) r.user.props.put("btScans", Collections.synchronizedList(new ArrayList<>()));
                @SuppressWarnings("unchecked") List<String> scans = (List<String>) r.user.props.get("btScans");
                if (scans.contains(s.today() + " " + url)) return fail(2015, "already received today");
                scans.add(s.today() + " " + url);
                income(s, r.user, code.getString("name"), code.getString("nameEn"), code.getString("partner"), code.getString("partnerEn"), code.getBigDecimal("bu"));
                return ok("data", code.getBigDecimal("bu").toPlainString());
            }
            return url.startsWith(s.url() + "/bt/experience") ? fail(2014, "unknown code") : fail(2016, "not a BT code");
        });
    }

    /** Adds BT to the user with an income record (for routes, and tests, that give BT). */
    public static void income(BackendServer s, BackendServer.User u, String name, String nameEn, String partner, String partnerEn, BigDecimal bt) {
        u.add("BT", bt);
        INCOMES.get(s).add(record(s, u, name, nameEn, partner, partnerEn, bt, true));
    }

    private static JSONObject record(BackendServer s, BackendServer.User u, String name, String nameEn, String partner, String partnerEn, BigDecimal bt, boolean income) {
        JSONObject o = new JSONObject(true);
        o.put("behaviorName", name);
        o.put("behaviorTagEnglish", nameEn);
        o.put("partnerName", partner);
        o.put("partnerEnglish", partnerEn);
        o.put("buValue", (income ? "" : "-") + bt.toPlainString());
        o.put("buType", income ? "收入" : "支出");
        o.put("flowTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(s.now())));
        o.put("time", s.now());
        o.put("user", u.id);
        orders(u).add(o);
        return o;
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> orders(BackendServer.User u) {
        return (List<JSONObject>) u.props.computeIfAbsent("btOrders", k -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** Sells each whole 100 BT while mining runs; mining closes by itself when the wallet can't pay the fee. */
    private static synchronized void settle(BackendServer s, BackendServer.User u) {
        while (u.props.containsKey("btMining") && u.balance("BT").compareTo(LOT) >= 0) {
            if (u.balance("OLO").compareTo(FEE) < 0) {
                u.props.remove("btMining");
                u.props.put("btAutoClosed", true);
                return;
            }
            u.add("BT", LOT.negate());
            u.add("OLO", FEE.negate());
            u.props.merge("oloAmount", LOT, (a, b) -> ((BigDecimal) a).add((BigDecimal) b));
            record(s, u, "行为挖矿", "Behavioral mining", "OLO", "OLO", LOT, false);
        }
    }

    private static JSONObject home(BackendServer.User u) {
        return new JSONObject(true).fluentPut("status", u.props.containsKey("btMining") ? 1 : 0)
                .fluentPut("oloAmount", ((BigDecimal) u.props.getOrDefault("oloAmount", BigDecimal.ZERO)).toPlainString())
                .fluentPut("oloFee", FEE.toPlainString());
    }

    /** 0 when the password is the user's; 2003 once the day's tries are used up; else wrongCode. */
    private static int checkPassword(BackendServer s, BackendServer.User u, String password, int wrongCode) {
        String key = "btWrong" + s.today();
        int wrong = (Integer) u.props.getOrDefault(key, 0);
        if (wrong >= TRIES) return 2003;
        if (password.equals(u.props.get("btPassword"))) return 0;
        u.props.put(key, wrong + 1);
        return wrong + 1 >= TRIES ? 2003 : wrongCode;
    }

    private static BackendServer.User user(BackendServer s, BackendServer.Req r) {
        return r.p("phone") != null ? s.user(r.p("phone")) : r.user;
    }

    private static String base64(String v) {
        try {
            return new String(Base64.getMimeDecoder().decode(v), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
