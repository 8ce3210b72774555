// Stand-in for the app's backend: Discover (news, projects, events, training, videos, DApps, market) routes.
package org.calvoro.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.calvoro.stubserver.BackendServer.fail;
import static org.calvoro.stubserver.BackendServer.ok;
import static org.calvoro.stubserver.BackendServer.page;

class DiscoverRoutes {
    static void register(BackendServer s) {
        s.route("/c/foundConfig", r -> {
            int l = lang(r);
            JSONArray activities = new JSONArray();
            for (Object a : pick(s, "activities", l, a -> !ended(s, a))) activities.add(tile(s, a));
            return ok("banners", banners(s, l), "classrooms", tiles(s, pick(s, "classrooms", l, c -> c.getBooleanValue("feature"))),
                    "projects", tiles(s, pick(s, "projects", l, p -> true)), "videos", tiles(s, pick(s, "videos", l, v -> true)), "activities", activities);
        });
        s.route("/c/newsTypes", r -> ok("types", pick(s, "newsTypes", lang(r), t -> true)));
        s.route("/c/newsList", r -> {
            int type = r.i("newsType", 0), topic = r.i("topicId", 0);
            List<JSONObject> all = pick(s, "news", lang(r), n -> (type == 0 || n.getIntValue("newsType") == type) && (topic == 0 || n.getIntValue("topicId") == topic));
            return ok("news", images(s, page(all, r.i("pageIndex", 1), r.i("pageSize", 10)), "imgUrl"));
        });
        s.route("/c/topicIndex", r -> {
            int l = lang(r), topic = r.i("topicId", 0), size = r.i("size", 2);
            JSONArray out = new JSONArray();
            for (JSONObject g : pick(s, "goldTopics", l, g -> true)) {
                List<JSONObject> news = pick(s, "news", l, n -> n.getIntValue("topicId") == topic && n.getIntValue("newsType") == g.getIntValue("newsType"));
                out.add(g.fluentPut("list", images(s, page(news, 1, size), "imgUrl")));
            }
            return ok("data", out);
        });
        s.route("/c/shortNews", r -> ok("data", page(pick(s, "shortNews", lang(r), n -> true), r.i("pageIndex", 1), r.i("pageSize", 10))));
        s.route("/c/shortNewsInfo", r -> {
            JSONObject n = find(s, "shortNews", "id", r.p("id"));
            return n == null ? fail(1, "no such news") : ok("data", n);
        });
        s.route("/hotGroup", r -> {
            String q = r.p("searchText") == null ? "" : r.p("searchText").toLowerCase();
            List<JSONObject> all = pick(s, "hotGroups", lang(r), g -> g.getString("groupName").toLowerCase().contains(q));
            JSONArray out = images(s, page(all, r.i("pageIndex", 0) + 1, r.i("pageSize", 10)), "logo"); // this task's pageIndex is 0-based
            for (Object g : out) ((JSONObject) g).put("groupUrl", s.url() + "/page/group/" + ((JSONObject) g).getString("id"));
            return ok("groupList", out);
        });
        s.route("/getDappList", r -> ok("appList", dapps(s, page(pick(s, "dapps", lang(r), d -> true), r.i("pageIndex", 1), r.i("pageSize", 10)))));
        s.route("/findDappById", r -> {
            JSONObject d = find(s, "dapps", "id", r.p("dappId"));
            return d == null ? fail(1, "no such dapp") : ok("dappInfo", dapps(s, List.of(d)).get(0));
        });
        s.route("/w/getAccessToken", r -> {
            if (r.user == null) return fail(2002, "not logged in");
            return ok("accessToken", r.user.props.computeIfAbsent("accessToken", k -> java.util.UUID.randomUUID().toString().replace("-", "")));
        });
        s.route("/c/coin/list", r -> ok("list", images(s, pick(s, "coins", lang(r), c -> true), "icon")));
        s.route("/app/video/recommend/page", r -> {
            List<JSONObject> all = pick(s, "videos", lang(r), v -> true);
            return ok("data", new JSONObject().fluentPut("total", all.size()).fluentPut("items", tiles(s, page(all, r.i("pageIndex", 1), r.i("pageSize", 20)))));
        });
        s.route("/v2/project/list", r -> {
            List<JSONObject> all = pick(s, "projects", lang(r), p -> true);
            return ok("data", new JSONObject().fluentPut("total", all.size()).fluentPut("items", tiles(s, page(all, r.i("pageIndex", 1), r.i("pageSize", 12)))));
        });
        s.route("/v2/project/info", r -> {
            JSONObject p = find(s, "projects", "id", r.p("id"));
            if (p == null) return fail(1, "no such project");
            JSONObject out = ok().fluentPutAll(p);
            List<JSONObject> apps = new ArrayList<>(), acts = new ArrayList<>();
            for (Object id : p.getJSONArray("apps") == null ? new JSONArray() : p.getJSONArray("apps")) apps.add(find(s, "dapps", "id", id.toString()));
            for (Object id : p.getJSONArray("activities") == null ? new JSONArray() : p.getJSONArray("activities")) acts.add(tile(s, find(s, "activities", "id", id.toString())));
            out.put("apps", dapps(s, apps));
            out.put("activities", acts.isEmpty() ? null : acts);
            out.put("news", images(s, page(pick(s, "news", lang(r), n -> n.getIntValue("newsType") == p.getIntValue("newsType")), 1, 3), "imgUrl"));
            media(s, out);
            return out;
        });
        s.route("/v2/c/activity/list", r -> {
            boolean over = "over".equals(r.p("actType"));
            List<JSONObject> all = pick(s, "activities", lang(r), a -> ended(s, a) == over);
            return ok("data", new JSONObject().fluentPut("items", images(s, page(all, r.i("pageIndex", 1), r.i("pageSize", 12)), "imgUrl")));
        });
        s.route("/v2/c/activity/info", r -> {
            JSONObject a = find(s, "activities", "id", r.p("id"));
            return a == null ? fail(1, "no such event") : media(s, ok().fluentPutAll(a));
        });
        s.route("/c/train/recommend/home", r -> {
            int l = lang(r);
            JSONObject data = new JSONObject().fluentPut("banners", banners(s, l))
                    .fluentPut("feature", tiles(s, pick(s, "classrooms", l, c -> c.getBooleanValue("feature"))))
                    .fluentPut("guess", images(s, pick(s, "classrooms", l, c -> c.getBooleanValue("recommend")), "imgUrl"));
            return ok("data", data);
        });
        s.route("/c/train/classroom/home", r -> {
            int l = lang(r), type = r.i("classType", 0);
            JSONArray channels = new JSONArray();
            for (JSONObject ch : pick(s, "trainChannels", l, c -> c.getIntValue("classType") == type && type != 0))
                channels.add(ch.fluentPut("items", tiles(s, pick(s, "classrooms", l, c -> c.getIntValue("channelId") == ch.getIntValue("id")))));
            return ok("data", new JSONObject().fluentPut("channels", channels)
                    .fluentPut("guess", images(s, pick(s, "classrooms", l, c -> c.getIntValue("classType") == type), "imgUrl")));
        });
        s.route("/c/train/classroom/list", r -> {
            int l = lang(r), channel = r.i("channelId", 0);
            JSONObject ch = find(s, "trainChannels", "id", String.valueOf(channel));
            if (ch == null) return fail(1, "no such channel");
            List<JSONObject> all = pick(s, "classrooms", l, c -> channel == 0 ? c.getBooleanValue("feature") : c.getIntValue("channelId") == channel);
            return ok("data", new JSONObject().fluentPut("title", loc(ch, l).getString("title"))
                    .fluentPut("items", images(s, page(all, r.i("pageIndex", 1), r.i("pageSize", 10)), "imgUrl")));
        });
        s.route("/c/train/classroom/info", r -> {
            JSONObject c = find(s, "classrooms", "id", r.p("id"));
            if (c == null) return fail(1, "no such classroom");
            JSONObject ch = find(s, "trainChannels", "id", c.getString("channelId"));
            return ok("data", images(s, List.of(loc(c, lang(r))), "img").getJSONObject(0).fluentPut("channelTitle", ch == null ? null : loc(ch, lang(r)).getString("title")));
        });
        s.route("/c/train/course/list", r -> {
            int cid = r.i("cid", -1), type = r.i("courseType", 0);
            return ok("data", pick(s, "courses", lang(r), c -> c.getIntValue("cid") == cid && c.getIntValue("courseType") == type));
        });
    }

    static int lang(BackendServer.Req r) { return r.i("language", 1); }

    /** A copy of the record in the language asked for: with language 2 each "x_en" value stands in for "x". */
    static JSONObject loc(JSONObject rec, int lang) {
        JSONObject o = new JSONObject(true);
        for (String k : rec.keySet()) if (!k.endsWith("_en")) o.put(k, lang == 2 && rec.containsKey(k + "_en") ? rec.get(k + "_en") : rec.get(k));
        return o;
    }

    static List<JSONObject> pick(BackendServer s, String key, int lang, Predicate<JSONObject> keep) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.list(key)) if (keep.test((JSONObject) o)) out.add(loc((JSONObject) o, lang));
        return out;
    }

    static JSONObject find(BackendServer s, String key, String field, String value) {
        for (Object o : s.list(key)) if (((JSONObject) o).getString(field).equals(value)) return (JSONObject) o;
        return null;
    }

    /** The items with the placeholder image under each given key. */
    static JSONArray images(BackendServer s, List<?> items, String... keys) {
        JSONArray out = new JSONArray();
        for (Object o : items) {
            JSONObject c = new JSONObject(true);
            c.putAll((JSONObject) o);
            for (String k : keys) c.put(k, s.img());
            out.add(c);
        }
        return out;
    }

    /** A tile (id, title or name, img, phrase, url) as the grids show it. */
    static JSONObject tile(BackendServer s, Object rec) {
        JSONObject r = (JSONObject) rec, t = new JSONObject(true);
        for (String k : new String[]{"id", "title", "name", "phrase", "url"}) if (r.containsKey(k)) t.put(k, r.get(k));
        return t.fluentPut("img", s.img());
    }

    static JSONArray tiles(BackendServer s, List<?> recs) {
        JSONArray out = new JSONArray();
        for (Object r : recs) out.add(tile(s, r));
        return out;
    }

    static JSONArray banners(BackendServer s, int lang) {
        return images(s, pick(s, "banners", lang, b -> true), "imgUrl");
    }

    static JSONArray dapps(BackendServer s, List<?> apps) {
        JSONArray out = images(s, apps, "logo");
        for (Object a : out) ((JSONObject) a).put("downloadUrl", s.url() + "/page/dapp/" + ((JSONObject) a).getString("id") + ".apk");
        return out;
    }

    /** Gives the video and docs of a detail their placeholder images. */
    static JSONObject media(BackendServer s, JSONObject detail) {
        if (detail.getJSONObject("video") != null) detail.put("video", images(s, List.of(detail.getJSONObject("video")), "img").get(0));
        if (detail.getJSONArray("docs") != null) detail.put("docs", images(s, detail.getJSONArray("docs"), "img"));
        return detail;
    }

    static boolean ended(BackendServer s, Object activity) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(((JSONObject) activity).getString("endTime")).getTime() < s.now();
        } catch (Exception e) {
            return false;
        }
    }
}
