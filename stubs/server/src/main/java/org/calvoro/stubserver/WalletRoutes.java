// Stand-in for the app's backend: wallet routes (coins, balances, deposit addresses, transaction password, freeze, saved addresses, deposits, withdrawals, history).
package org.calvoro.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static org.calvoro.stubserver.BackendServer.fail;
import static org.calvoro.stubserver.BackendServer.ok;

/**
 * Serves wallet endpoints from per-user state kept in User.props (frozen amounts, flow, deposit
 * and withdrawal lists, password and freeze keys), balances reached through balance and add, and
 * the server-wide walletCoins list. Most routes need a logged-in user and answer with ok or with
 * fail and a numeric code. /dw/withdraw moves the amount from the balance into the frozen map
 * under the user's lock and records the order with status 0. review later clears that frozen
 * amount and either marks the order sent or gives the amount back. Records are added at the front
 * of their lists, so history pages read newest first.
 */
public class WalletRoutes {
    /** Wrong transaction passwords a user may type per day (the app's own text: PasswordMoreThanTimes). */
    static final int TRIES = 5;
    private static final AtomicInteger seq = new AtomicInteger();

    static void register(BackendServer s) {
        s.route("/dw/coinConfigs", r -> {
            JSONArray items = new JSONArray();
            for (Object o : s.list("walletCoins")) if (r.p("coin") == null || r.p("coin").equals(((JSONObject) o).getString("coin"))) items.add(o);
            return items.isEmpty() ? fail(1, "unknown coin") : ok("total", items.size(), "items", items);
        });
        s.route("/dw/wallets", r -> {
            if (r.user == null) return fail(2008, "please log in again");
            JSONArray items = new JSONArray();
            for (Object o : s.list("walletCoins")) items.add(wallet(s, r.user, ((JSONObject) o).getString("coin")));
            return ok("total", items.size(), "items", items);
        });
        s.route("/dw/wallet", r -> {
            if (r.user == null) return fail(2008, "please log in again");
            String coin = r.p("coin") == null ? "OLO" : r.p("coin");
            return coin(s, coin) == null ? fail(1, "unknown coin") : ok("data", wallet(s, r.user, coin));
        });

        // account: verification (kept by the certification routes), transaction password, freeze state
        s.route("/dw/account/state", r -> r.user == null ? fail(2008, "please log in again") : ok("state", new JSONObject(true)
                .fluentPut("nameVerified", MeRoutes.realName(r.user).getIntValue("status"))
                .fluentPut("setPassword", r.user.props.containsKey("walletPassword")).fluentPut("status", freezeState(r.user))));
        s.route("/dw/account/checkPassword", r -> {
            if (r.user == null) return fail(2008, "please log in again");
            int check = checkPassword(s, r.user, LoginRoutes.md5(String.valueOf(r.p("password"))));
            return check == 0 ? ok() : fail(check, check == 2003 ? "too many wrong passwords today" : "wrong password");
        });
        s.route("/dw/account/changePassword", r -> {
            if (r.user == null) return fail(2008, "please log in again");
            int check = checkPassword(s, r.user, LoginRoutes.md5(String.valueOf(r.p("currentPassword"))));
            if (check != 0) return fail(check, check == 2003 ? "too many wrong passwords today" : "wrong password");
            return setPassword(r.user, r.p("newPassword"));
        });
        s.route("/dw/account/forgetPassword", r -> {
            if (r.user == null) return fail(2008, "please log in again");
            if (!s.smsOk(r.user.phone, r.p("messageCode"))) return fail(1001, "wrong verification code");
            return setPassword(r.user, r.p("password"));
        });
        s.route("/validMsg", r -> s.smsOk(r.p("phone"), r.p("msgCode")) ? ok() : fail(1001, "wrong verification code"));
        s.route("/dw/account/applyUnfreeze", r -> {
            if (r.user == null) return fail(2008, "please log in again");
            if (!s.smsOk(r.user.phone, r.p("msgCode"))) return fail(1, "wrong verification code");
            if (freezeState(r.user) == 2) return fail(3, "the account is frozen permanently");
            r.user.props.put("walletFreeze", 0);
            return ok();
        });

        // saved withdrawal addresses (deleted by name in StartRoutes' /dw/delAddress)
        s.route("/dw/allAddress", r -> {
            if (r.user == null) return fail(2008, "please log in again");
            JSONArray items = new JSONArray();
            for (Object a : StartRoutes.list(r.user, "addresses")) if (((JSONObject) a).getString("coin").equals(r.p("coin"))) items.add(a);
            return ok("total", items.size(), "items", items);
        });
        s.route("/dw/addAddress", r -> {
            if (r.user == null) return fail(2008, "please log in again");
            String coin = r.p("coin"), name = r.p("name"), address = r.p("address");
            if (StartRoutes.empty(coin) || StartRoutes.empty(name)) return fail(1, "coin and name are needed");
            if (!validAddress(address)) return fail(1, "invalid address");
            List<Object> all = StartRoutes.list(r.user, "addresses");
            for (Object a : all) if (((JSONObject) a).getString("coin").equals(coin) && ((JSONObject) a).getString("name").equals(name)) return fail(1, "name already used");
            all.add(new JSONObject(true).fluentPut("id", seq.incrementAndGet()).fluentPut("coin", coin).fluentPut("name", name).fluentPut("address", address));
            return fail(0, "address saved");
        });

        // history, newest first, 1-based pages, optionally within [begin, end] ("yyyy-MM-dd HH:mm:ss")
        s.route("/dw/accountFlow", r -> r.user == null ? fail(2008, "please log in again") : history(r, list(r.user, "walletFlows"), r.i("page", 1)));
        s.route("/dw/rechargeLogs", r -> r.user == null ? fail(2008, "please log in again") : history(r, list(r.user, "walletDeposits"), r.i("pageIndex", 1)));
        s.route("/dw/withdrawLogs", r -> r.user == null ? fail(2008, "please log in again") : history(r, list(r.user, "walletWithdrawals"), r.i("pageIndex", 1)));

        // a withdrawal: the amount leaves the balance and stays frozen until staff review it; the receiver gets amount - fee
        s.route("/dw/withdraw", r -> {
            BackendServer.User u = r.user;
            if (u == null) return fail(2008, "please log in again");
            JSONObject c = coin(s, r.p("coin"));
            if (c == null) return fail(1, "unknown coin");
            if (freezeState(u) != 0) return fail(2005, "the account is frozen");
            if (MeRoutes.realName(u).getIntValue("status") != 2) return fail(2007, "identity not verified");
            if (!u.props.containsKey("walletPassword")) return fail(2006, "no transaction password set");
            int check = checkPassword(s, u, String.valueOf(r.p("password")));
            if (check != 0) return fail(check, check == 2003 ? "too many wrong passwords today" : "wrong password");
            BigDecimal amount, fee = c.getBigDecimal("withdrawFee"), min = c.getBigDecimal("withdrawMinAmount");
            try { amount = new BigDecimal(r.p("amount").trim()); } catch (Exception e) { return fail(1, "bad amount"); }
            if (!validAddress(r.p("address"))) return fail(1, "invalid address");
            String coin = c.getString("coin");
            synchronized (u) {
                if (amount.compareTo(min) < 0) return fail(2011, "the minimum amount is " + min.toPlainString());
                if (amount.compareTo(u.balance(coin)) > 0) return fail(2010, "insufficient balance");
                u.add(coin, amount.negate());
                frozen(u).merge(coin, amount, BigDecimal::add);
                String orderNo = "W" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(s.now())) + seq.incrementAndGet();
                list(u, "walletWithdrawals").add(0, new JSONObject(true).fluentPut("orderNo", orderNo).fluentPut("coin", coin).fluentPut("amount", plain(amount))
                        .fluentPut("fee", plain(fee)).fluentPut("address", r.p("address").trim()).fluentPut("status", 0).fluentPut("createdAt", time(s)));
                flow(s, u, coin, "withdraw", amount.subtract(fee).negate());
                flow(s, u, coin, "pay_ex_fee", fee.negate());
                return ok("orderNo", orderNo);
            }
        });
    }

    /** The chain side of a deposit: the coin arrives at the user's deposit address. */
    public static void deposit(BackendServer s, BackendServer.User u, String coin, BigDecimal amount) {
        synchronized (u) {
            u.add(coin, amount);
            list(u, "walletDeposits").add(0, new JSONObject(true).fluentPut("coin", coin).fluentPut("amount", plain(amount)).fluentPut("address", address(u, coin))
                    .fluentPut("status", 1).fluentPut("tx", "0x" + UUID.randomUUID().toString().replace("-", "")).fluentPut("createdAt", time(s)));
            flow(s, u, coin, "recharge", amount);
        }
    }

    /** The staff side of a withdrawal: sent (with its transaction hash) or rejected (amount and fee go back). */
    public static void review(BackendServer s, BackendServer.User u, String orderNo, boolean pass) {
        synchronized (u) {
            for (Object o : list(u, "walletWithdrawals")) {
                JSONObject w = (JSONObject) o;
                if (!w.getString("orderNo").equals(orderNo) || w.getIntValue("status") != 0) continue;
                String coin = w.getString("coin");
                BigDecimal amount = w.getBigDecimal("amount"), fee = w.getBigDecimal("fee");
                frozen(u).merge(coin, amount.negate(), BigDecimal::add);
                if (pass) {
                    w.fluentPut("status", 1).fluentPut("tx", "0x" + UUID.randomUUID().toString().replace("-", ""));
                } else {
                    w.fluentPut("status", 2).fluentPut("memo", "rejected");
                    u.add(coin, amount);
                    flow(s, u, coin, "refund", amount.subtract(fee));
                    flow(s, u, coin, "refund_ex_fee", fee);
                }
            }
        }
    }

    /** The staff side of freezing: 0 normal, 1 frozen (the user may unfreeze it by SMS), 2 frozen permanently. */
    public static void freeze(BackendServer.User u, int state) {
        u.props.put("walletFreeze", state);
    }

    static JSONObject wallet(BackendServer s, BackendServer.User u, String coin) {
        BigDecimal balance = u.balance(coin), frozen = frozen(u).getOrDefault(coin, BigDecimal.ZERO);
        BigDecimal usdt = balance.add(frozen).multiply(coin(s, coin).getBigDecimal("priceUSDT"));
        return new JSONObject(true).fluentPut("coin", coin).fluentPut("symbol", coin).fluentPut("address", address(u, coin))
                .fluentPut("balance", plain(balance)).fluentPut("frozen", plain(frozen)).fluentPut("valueUSDT", plain(usdt))
                .fluentPut("valueOLO", plain(usdt.divide(coin(s, "OLO").getBigDecimal("priceUSDT"), 8, RoundingMode.HALF_DOWN)));
    }

    /** The user's deposit address of a coin, made on first use. */
    static String address(BackendServer.User u, String coin) {
        return (String) u.props.computeIfAbsent("walletAddress" + coin, k -> {
            try { return "0x" + BackendServer.hmac("HmacSHA1", coin, u.phone); } catch (Exception e) { throw new IllegalStateException(e); }
        });
    }

    private static JSONObject coin(BackendServer s, String coin) {
        for (Object o : s.list("walletCoins")) if (((JSONObject) o).getString("coin").equals(coin)) return (JSONObject) o;
        return null;
    }

    private static int freezeState(BackendServer.User u) {
        return (Integer) u.props.getOrDefault("walletFreeze", 0);
    }

    /** 0 when the MD5 is the user's password's; 2003 once the day's tries are used up; else 1. */
    private static int checkPassword(BackendServer s, BackendServer.User u, String md5) {
        String key = "walletWrong" + s.today();
        int wrong = (Integer) u.props.getOrDefault(key, 0);
        if (wrong >= TRIES) return 2003;
        if (md5.equals(u.props.get("walletPassword"))) return 0;
        u.props.put(key, wrong + 1);
        return wrong + 1 >= TRIES ? 2003 : 1;
    }

    private static JSONObject setPassword(BackendServer.User u, String password) throws Exception {
        if (password == null || !password.matches("\\d{6}")) return fail(1, "the password must be 6 digits");
        u.props.put("walletPassword", LoginRoutes.md5(password));
        return ok();
    }

    /** As the app checks it: 40 or 66 hex digits after an optional 0x. */
    private static boolean validAddress(String address) {
        return address != null && address.trim().toLowerCase().replaceFirst("^0x", "").matches("[0-9a-f]{40}|[0-9a-f]{66}");
    }

    private static void flow(BackendServer s, BackendServer.User u, String coin, String type, BigDecimal amount) {
        list(u, "walletFlows").add(0, new JSONObject(true).fluentPut("coin", coin).fluentPut("flowType", type)
                .fluentPut("direction", amount.signum() < 0 ? "-" : "+").fluentPut("amount", plain(amount.abs())).fluentPut("createdAt", time(s)));
    }

    private static JSONObject history(BackendServer.Req r, List<JSONObject> all, int page) {
        List<JSONObject> hits = new ArrayList<>();
        String begin = r.p("begin"), end = r.p("end");
        synchronized (all) {
            for (JSONObject o : all) {
                String at = o.getString("createdAt");
                if (o.getString("coin").equals(r.p("coin")) && (begin == null || at.compareTo(begin) >= 0) && (end == null || at.compareTo(end) <= 0)) hits.add(o);
            }
        }
        return ok("total", hits.size(), "items", BackendServer.page(hits, page, r.i("pageSize", 10)));
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> list(BackendServer.User u, String key) {
        return (List<JSONObject>) u.props.computeIfAbsent(key, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, BigDecimal> frozen(BackendServer.User u) {
        return (Map<String, BigDecimal>) u.props.computeIfAbsent("walletFrozen", k -> new ConcurrentHashMap<>());
    }

    private static String time(BackendServer s) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(s.now()));
    }

    private static String plain(BigDecimal v) {
        return v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
    }
}
