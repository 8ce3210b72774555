// Stand-in for the app's backend: union routes (member level and community, today's tasks, task square, orders with deposits, rewards and penalties, income orders, inviter and invited).
package org.calvoro.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static org.calvoro.stubserver.BackendServer.fail;
import static org.calvoro.stubserver.BackendServer.ok;

/**
 * Missions (data file key "missions"): category 1 once, category 2 every day, category 3 taken from the square with a
 * deposit and done one round a day for loopTimes rounds within timeLimit days. A round is claimable once every
 * behaviour reached its goal (counted from /syncBehavior and /v1/gather/collect since the round began, or from the
 * account's state). Ending a loop order early, or after its time ran out, withholds mulctRate percent of the deposit.
 * Income orders (revenue 1 direct, 2 additional, 3 issuance, 4 fee) come from the rounds and penalties of one's community.
 */
public class UnionRoutes {
    /** Levels 10 to 13: direct referrals, community members and direct referrals at the level below that each needs. */
    static final int[] DIRECT = {3, 5, 8, 10}, COMMUNITY = {10, 30, 100, 300}, PEERS = {0, 2, 2, 2};
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    static void register(BackendServer s) {
        List<JSONObject> taken = Collections.synchronizedList(new ArrayList<>());

        s.route("/union/app/member/info", r -> r.user == null ? fail(2002, "not logged in") : ok("data", community(r.user)));
        s.route("/union/app/member/level", r -> r.user == null ? fail(2002, "not logged in") : ok("data", community(r.user)));
        s.route("/mission/missionList", r -> {
            if (r.user == null) return fail(2002, "not logged in");
            JSONArray out = new JSONArray();
            for (Object o : s.list("missions")) {
                JSONObject m = (JSONObject) o;
                if (m.getIntValue("category") != 3) continue;
                JSONObject item = item(s, m, null, 0);
                int processing = 0;
                synchronized (taken) { for (JSONObject t : taken) if (t.getIntValue("missionId") == m.getIntValue("id")) processing++; }
                item.put("missionLimit", new JSONObject(true).fluentPutAll(m.getJSONObject("missionLimit")).fluentPut("processOrders", processing)
                        .fluentPut("userRecommendCount", communitySize(r.user)).fluentPut("userDirectRecommendCount", invited(r.user).size()));
                out.add(item);
            }
            return ok("data", out);
        });
        s.route("/mission/todayMission", r -> {
            BackendServer.User u = r.user;
            if (u == null) return fail(2002, "not logged in");
            long now = s.now(), dayStart = dayStart(s), dayEnd = dayStart + 86_400_000L;
            JSONArray out = new JSONArray();
            int completed = 0;
            for (Object o : s.list("missions")) {
                JSONObject m = (JSONObject) o;
                int category = m.getIntValue("category");
                List<JSONObject> orders = new ArrayList<>();
                if (category == 3) {
                    for (JSONObject order : orders(u)) if (order.getIntValue("missionId") == m.getIntValue("id") && !order.getBooleanValue("ended")) orders.add(order);
                } else {
                    JSONObject order = order(u, "M" + m.getIntValue("id") + "-" + u.id + (category == 2 ? "-" + s.today() : ""), m, now, dayEnd);
                    if (order.getString("lastClaimDay") == null || s.today().equals(order.getString("lastClaimDay"))) orders.add(order);
                }
                for (JSONObject order : orders) {
                    long since = category == 1 ? 0 : category == 2 ? dayStart : Math.max(dayStart, order.getLongValue("startedAt"));
                    JSONObject item = item(s, m, u, since);
                    boolean doneToday = s.today().equals(order.getString("lastClaimDay"));
                    item.put("orderId", order.getString("orderId"));
                    item.put("completedTimes", category == 3 ? order.getIntValue("completedTimes") : 0);
                    item.put("leftTime", (Math.max(0, (category == 3 ? order.getLongValue("deadline") : dayEnd) - now) + 999) / 1000);
                    item.put("dailyComplete", doneToday);
                    out.add(item);
                    if (doneToday) completed++;
                }
            }
            BigDecimal today = BigDecimal.ZERO;
            for (JSONObject c : list(u, "unionClaims")) if (s.today().equals(c.getString("day"))) today = today.add(c.getBigDecimal("amount"));
            String token = UUID.randomUUID().toString().replace("-", "");
            u.props.put("unionToken", token);
            JSONObject res = ok("data", out, "token", token, "orderCount", out.size(), "completedCount", completed);
            res.put("reward", new JSONArray().fluentAdd(new JSONObject(true).fluentPut("rewardType", "BT").fluentPut("amount", today.intValue())));
            return res;
        });
        s.route("/mission/missionHistory", r -> {
            if (r.user == null) return fail(2002, "not logged in");
            List<JSONObject> ended = new ArrayList<>();
            for (JSONObject order : orders(r.user)) if (order.getBooleanValue("ended")) ended.add(0, order);
            JSONArray out = new JSONArray();
            for (Object o : BackendServer.page(ended, r.i("page", 1), r.i("pageSize", 10))) {
                JSONObject order = (JSONObject) o;
                out.add(item(s, mission(s, order.getIntValue("missionId")), null, 0).fluentPut("orderId", order.getString("orderId"))
                        .fluentPut("completedTimes", order.getIntValue("completedTimes")).fluentPut("leftTime", order.getLongValue("leftAtEnd"))
                        .fluentPut("refundState", order.getIntValue("refundState")).fluentPut("finishTime", order.getLongValue("endedAt") / 1000));
            }
            return ok("data", out);
        });
        s.route("/mission/receiveMission", r -> {
            BackendServer.User u = r.user;
            if (u == null) return fail(2002, "not logged in");
            JSONObject m = mission(s, r.i("missionId", 0));
            if (m == null || m.getIntValue("category") != 3) return fail(1, "no such mission");
            JSONObject limit = m.getJSONObject("missionLimit");
            if (invited(u).size() < limit.getIntValue("directRecommendCount") || communitySize(u) < limit.getIntValue("recommendCount"))
                return fail(5020, "the requirements of this mission are not met");
            synchronized (taken) {
                int processing = 0;
                for (JSONObject t : taken) {
                    if (t.getIntValue("missionId") != m.getIntValue("id")) continue;
                    if (t.getIntValue("uid") == u.id) return fail(5025, "mission already taken");
                    processing++;
                }
                if (processing >= limit.getIntValue("maxOrders")) return fail(5025, "mission full");
                BigDecimal deposit = m.getBigDecimal("deposit");
                String coin = m.getString("depositCoin");
                if (u.balance(coin).compareTo(deposit) < 0) return fail(5015, "insufficient " + coin + " balance");
                u.add(coin, deposit.negate());
                long now = s.now();
                JSONObject order = order(u, "L" + UUID.randomUUID().toString().replace("-", "").substring(0, 12), m, now, now + m.getLongValue("timeLimit") * 86_400_000L);
                order.put("uid", u.id);
                taken.add(order);
            }
            return ok();
        });
        s.route("/mission/processOrderComplete", r -> {
            BackendServer.User u = r.user;
            if (u == null) return fail(2002, "not logged in");
            if (r.p("token") == null || !r.p("token").equals(u.props.get("unionToken"))) return fail(5030, "the task list is out of date, please refresh");
            JSONObject order = find(u, r.p("orderId"));
            if (order == null || order.getBooleanValue("ended")) return fail(1, "no such order");
            JSONObject m = mission(s, order.getIntValue("missionId"));
            int category = m.getIntValue("category");
            if (s.today().equals(order.getString("lastClaimDay"))) return fail(5031, "already claimed today");
            if (category == 3 && (order.getLongValue("deadline") <= s.now() || order.getIntValue("completedTimes") >= m.getIntValue("loopTimes")))
                return fail(5032, "the order has run out");
            long dayStart = dayStart(s);
            long since = category == 1 ? 0 : category == 2 ? dayStart : Math.max(dayStart, order.getLongValue("startedAt"));
            for (Object b : item(s, m, u, since).getJSONArray("behaviors")) {
                if (((JSONObject) b).getIntValue("completed") < ((JSONObject) b).getIntValue("goal")) return fail(5033, "the task is not finished yet");
            }
            order.put("lastClaimDay", s.today());
            if (category == 3) order.put("completedTimes", order.getIntValue("completedTimes") + 1);
            BigDecimal reward = m.getBigDecimal("reward");
            pay(s, u, m, reward);
            list(u, "unionClaims").add(new JSONObject(true).fluentPut("day", s.today()).fluentPut("orderId", order.getString("orderId")).fluentPut("amount", reward));
            share(s, u, reward);
            return ok();
        });
        s.route("/mission/orderComplete", r -> {
            BackendServer.User u = r.user;
            if (u == null) return fail(2002, "not logged in");
            JSONObject order = find(u, r.p("orderId"));
            if (order == null || order.getBooleanValue("ended") || order.getString("orderId").startsWith("M")) return fail(1, "no such order");
            JSONObject m = mission(s, order.getIntValue("missionId"));
            BigDecimal deposit = m.getBigDecimal("deposit"), penalty = BigDecimal.ZERO;
            long left = Math.max(0, order.getLongValue("deadline") - s.now()) / 1000;
            if (order.getIntValue("completedTimes") >= m.getIntValue("loopTimes")) {
                pay(s, u, m, m.getBigDecimal("extraReward"));
            } else {
                penalty = deposit.multiply(m.getBigDecimal("mulctRate")).divide(HUNDRED, 2, RoundingMode.DOWN);
                left = 0;
            }
            u.add(m.getString("depositCoin"), deposit.subtract(penalty));
            order.fluentPut("ended", true).fluentPut("endedAt", s.now()).fluentPut("leftAtEnd", left).fluentPut("penalty", penalty)
                    .fluentPut("refundState", deposit.compareTo(penalty) > 0 ? 1 : 0);
            taken.remove(order);
            for (BackendServer.User a = inviter(u); a != null && penalty.signum() > 0; a = inviter(a)) {
                if (level(a) >= 10) {
                    income(s, a, 4, penalty.divide(new BigDecimal(2), 2, RoundingMode.DOWN));
                    break;
                }
            }
            return ok();
        });
        s.route("/union/app/member/order/list", r -> {
            if (r.user == null) return fail(2002, "not logged in");
            long from = r.p("startTime") == null ? 0 : Long.parseLong(r.p("startTime")) * 1000;
            long to = r.p("endTime") == null ? Long.MAX_VALUE : Long.parseLong(r.p("endTime")) * 1000 + 999;
            List<JSONObject> hits = new ArrayList<>();
            for (JSONObject o : list(r.user, "unionIncome")) {
                if (o.getIntValue("revenue") == r.i("revenue", 0) && o.getLongValue("time") >= from && o.getLongValue("time") <= to) hits.add(0, o);
            }
            // pageIndex counts from 0 here
            return ok("total", hits.size(), "data", BackendServer.page(hits, r.i("pageIndex", 0) + 1, r.i("pageSize", 10)));
        });

        s.route("/app/member/inviterBaseInfo", r -> {
            BackendServer.User u = s.byInviteCode(r.p("id"));
            return u == null ? fail(1, "no such invite code") : ok("data", bean(u));
        });
        s.route("/user/inviter/info", r -> {
            BackendServer.User u = r.user;
            if (u == null) return fail(2002, "not logged in");
            JSONObject data = new JSONObject(true);
            data.put("items", beans(invited(u), 0, 10));
            data.put("total", invited(u).size());
            data.put("myInviterInfo", inviter(u) == null ? null : bean(inviter(u)));
            data.put("isOutOfLimit", outOfLimit(u));
            data.put("myInviteCode", u.inviteCode());
            return ok("data", data);
        });
        s.route("/user/inviter/invitedList", r -> {
            if (r.user == null) return fail(2002, "not logged in");
            List<BackendServer.User> all = invited(r.user);
            int from = 0;
            for (int i = 0; i < all.size(); i++) if (all.get(i).id == r.i("lastId", 0)) from = i + 1;
            return ok("data", beans(all, from, r.i("limit", 10)));
        });
        s.route("/user/inviter/bind", r -> {
            BackendServer.User u = r.user;
            if (u == null) return fail(2002, "not logged in");
            BackendServer.User inviter = s.byInviteCode(r.p("inviteCode"));
            if (inviter == null) return fail(1, "no such invite code");
            if (inviter == u) return fail(2, "this is your own invite code");
            if (inviter(u) != null) return fail(3, "a referrer is already bound");
            if (outOfLimit(u)) return fail(4, "an account that has invited others can't bind a referrer");
            bind(s, u, inviter);
            return ok();
        });
    }

    /** Binds the inviter (the invitee has none and has invited nobody, so no circle can form). */
    public static void bind(BackendServer s, BackendServer.User u, BackendServer.User inviter) {
        u.props.put("unionInviter", inviter);
        u.props.put("unionBoundAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(s.now())));
        invited(inviter).add(u);
    }

    /** Pays an income order: 1 direct, 2 additional and 3 issuance in BT, 4 fee in OLO. */
    public static void income(BackendServer s, BackendServer.User u, int revenue, BigDecimal amount) {
        if (amount.signum() <= 0) return;
        String coin = revenue == 4 ? "OLO" : "BT";
        if (revenue == 4) u.add(coin, amount);
        else BtRoutes.income(s, u, "联盟收益", "Union earnings", "CalvoRo", "CalvoRo", amount);
        list(u, "unionIncome").add(new JSONObject(true).fluentPut("revenue", revenue).fluentPut("amount", amount.stripTrailingZeros().toPlainString())
                .fluentPut("coin", coin).fluentPut("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(s.now()))).fluentPut("time", s.now()));
    }

    /** A claimed round pays the inviter 10 %, each further inviter of level 10+ 5 %, and the claimer of level 10+ 5 % per level above 9. */
    private static void share(BackendServer s, BackendServer.User u, BigDecimal reward) {
        BackendServer.User p = inviter(u);
        if (p != null) income(s, p, 1, percent(reward, 10));
        for (BackendServer.User a = p == null ? null : inviter(p); a != null; a = inviter(a)) {
            if (level(a) >= 10) income(s, a, 2, percent(reward, 5));
        }
        if (level(u) >= 10) income(s, u, 3, percent(reward, 5 * (level(u) - 9)));
    }

    private static void pay(BackendServer s, BackendServer.User u, JSONObject m, BigDecimal amount) {
        if (amount.signum() <= 0) return;
        if ("BT".equals(m.getString("rewardType"))) BtRoutes.income(s, u, m.getString("name"), m.getString("nameEnglish"), "CalvoRo", "CalvoRo", amount);
        else u.add(m.getString("rewardType"), amount);
    }

    /** The member level: the highest reached (kept in "unionLevel"; 0 below the chairman levels). */
    static int level(BackendServer.User u) {
        int level = (Integer) u.props.getOrDefault("unionLevel", 0);
        for (int l = 13; l > Math.max(level, 9); l--) {
            int peers = 0;
            if (PEERS[l - 10] > 0) for (BackendServer.User c : invited(u)) if (level(c) >= l - 1) peers++;
            if (invited(u).size() >= DIRECT[l - 10] && communitySize(u) >= COMMUNITY[l - 10] && peers >= PEERS[l - 10]) {
                level = l;
                u.props.put("unionLevel", l);
            }
        }
        return level;
    }

    private static JSONObject community(BackendServer.User u) {
        int level = level(u), next = level < 10 ? 10 : level < 13 ? level + 1 : 0;
        int peers = 0;
        if (next > 10) for (BackendServer.User c : invited(u)) if (level(c) >= next - 1) peers++;
        BigDecimal[] sums = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        for (JSONObject o : list(u, "unionIncome")) sums[o.getIntValue("revenue")] = sums[o.getIntValue("revenue")].add(o.getBigDecimal("amount"));
        return new JSONObject(true).fluentPut("level", level).fluentPut("nextLevel", next)
                .fluentPut("childrenNum", invited(u).size()).fluentPut("childrenNeedNum", next == 0 ? 0 : DIRECT[next - 10])
                .fluentPut("offspringNum", communitySize(u)).fluentPut("offspringNeedNum", next == 0 ? 0 : COMMUNITY[next - 10])
                .fluentPut("peersLevelNum", peers).fluentPut("peersLevelNeedNum", next == 0 ? 0 : PEERS[next - 10])
                .fluentPut("directReward", sums[1].intValue()).fluentPut("extraReward", sums[2].intValue())
                .fluentPut("increaseReward", sums[3].intValue()).fluentPut("shareReward", sums[4].stripTrailingZeros().toPlainString());
    }

    /** The mission as the app shows it; with a user, each behaviour's progress since the given time. */
    private static JSONObject item(BackendServer s, JSONObject m, BackendServer.User u, long since) {
        JSONObject item = new JSONObject(true);
        item.putAll(m);
        item.remove("missionLimit");
        JSONArray behaviors = new JSONArray();
        for (Object o : m.getJSONArray("behaviors")) {
            JSONObject b = new JSONObject(true).fluentPutAll((JSONObject) o);
            b.put("completed", u == null ? 0 : Math.min(b.getIntValue("goal"), done(s, u, b.getString("behavior"), since)));
            behaviors.add(b);
        }
        item.put("behaviors", behaviors);
        return item;
    }

    /** How often the user did the behaviour since the time: the account's state for the set-up ones, else the reported events (one per entity). */
    private static int done(BackendServer s, BackendServer.User u, String behavior, long since) {
        switch (behavior) {
            case "set_bt_password": return u.props.containsKey("btPassword") ? 1 : 0;
            case "bind_olo_account": return u.props.containsKey("oloAddress") ? 1 : 0;
            case "bind_real_name": return u.props.get("realName") instanceof JSONObject && ((JSONObject) u.props.get("realName")).getIntValue("nameVerified") == 1 ? 1 : 0;
            case "SignIn": return u.props.containsKey("signBu" + s.today()) ? 1 : 0;
        }
        int n = 0;
        Set<String> seen = new HashSet<>();
        for (String key : new String[]{"behaviors", "events"}) {
            for (Object o : new ArrayList<>(StartRoutes.list(u, key))) {
                JSONObject e = (JSONObject) o;
                String time = e.getString(key.equals("behaviors") ? "time" : "eventTime"), entity = e.getString("entityId");
                if (!behavior.equals(e.getString("event")) || time == null || Long.parseLong(time) < since) continue;
                if (entity == null || entity.isEmpty() || seen.add(entity)) n++;
            }
        }
        return n;
    }

    /** The user's order of that id, made (open, no round claimed) when it is new. */
    private static JSONObject order(BackendServer.User u, String id, JSONObject m, long start, long deadline) {
        JSONObject order = find(u, id);
        if (order == null) {
            order = new JSONObject(true).fluentPut("orderId", id).fluentPut("missionId", m.getIntValue("id")).fluentPut("startedAt", start)
                    .fluentPut("deadline", deadline).fluentPut("completedTimes", 0);
            orders(u).add(order);
        }
        return order;
    }

    private static JSONObject find(BackendServer.User u, String id) {
        for (JSONObject o : orders(u)) if (o.getString("orderId").equals(id)) return o;
        return null;
    }

    private static JSONObject mission(BackendServer s, int id) {
        for (Object o : s.list("missions")) if (((JSONObject) o).getIntValue("id") == id) return (JSONObject) o;
        return null;
    }

    private static List<JSONObject> orders(BackendServer.User u) {
        return list(u, "unionOrders");
    }

    static BackendServer.User inviter(BackendServer.User u) {
        return (BackendServer.User) u.props.get("unionInviter");
    }

    @SuppressWarnings("unchecked")
    static List<BackendServer.User> invited(BackendServer.User u) {
        return (List<BackendServer.User>) u.props.computeIfAbsent("unionInvited", k -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** Everyone below the user. */
    private static int communitySize(BackendServer.User u) {
        int n = 0;
        for (BackendServer.User c : new ArrayList<>(invited(u))) n += 1 + communitySize(c);
        return n;
    }

    /** Only an account that has invited nobody may still bind a referrer. */
    private static boolean outOfLimit(BackendServer.User u) {
        return inviter(u) == null && !invited(u).isEmpty();
    }

    private static JSONArray beans(List<BackendServer.User> all, int from, int size) {
        JSONArray out = new JSONArray();
        for (int i = from; i < all.size() && out.size() < size; i++) out.add(bean(all.get(i)));
        return out;
    }

    /** An InviterBean: the phone masked in the middle, name and avatar from the profile. */
    private static JSONObject bean(BackendServer.User u) {
        JSONObject profile = LoginRoutes.profile(u);
        return new JSONObject(true).fluentPut("id", u.id).fluentPut("phone", u.phone.replaceAll("(\\d{3})\\d{4}(\\d{4})$", "$1****$2"))
                .fluentPut("nickName", profile.getString("nickname")).fluentPut("icon", profile.getString("avatar"))
                .fluentPut("isAutoDig", u.props.containsKey("btMining")).fluentPut("createdAt", u.props.getOrDefault("unionBoundAt", ""));
    }

    /** The user of an invite code (BackendServer keeps its users private, so they are read through its field). */
    @SuppressWarnings("unchecked")
    private static BigDecimal percent(BigDecimal v, int percent) {
        return v.multiply(new BigDecimal(percent)).divide(HUNDRED, 2, RoundingMode.DOWN);
    }

    private static long dayStart(BackendServer s) {
        return LocalDate.parse(s.today()).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> list(BackendServer.User u, String key) {
        return (List<JSONObject>) u.props.computeIfAbsent(key, k -> Collections.synchronizedList(new ArrayList<>()));
    }
}
