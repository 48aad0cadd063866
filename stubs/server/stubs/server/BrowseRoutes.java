// Replacement server for the app's API (tests and the start command): the browse screens. Home
// modules per source, the weekly schedule, rankings, category options and the filtered anime
// list, the comic "精选" list, the HTML home page of the site sources, pictures, wallpapers, the
// score ranking lists and the score exchange, all computed from the seed data (seed.json,
// seed-browse.json) and the session user's favourites and history.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

class BrowseRoutes {
    static final int FILTER_PAGE_SIZE = 12;
    static final int IMAGE_PAGE_SIZE = 20;
    static final int RANKING_SIZE = 10;

    static void register(ApiServer server, Store store) {
        JsonObject data = store.data;

        // Home modules of one source: the user's history and favourites first (😊, COMIC_MINE),
        // then modules built from the catalog.
        server.route("GET", "home", req -> {
            String source = req.need("source", "缺少数据源");
            JsonArray modules = new JsonArray();
            switch (source) {
                case "😊" -> {
                    mineModules(store, req, false, modules);
                    modules.add(module("今日推荐", null, top(catalog(data, a -> inSource(a, source)), "plays", 6), req, "anime"));
                }
                case "COMIC_MINE" -> {
                    mineModules(store, req, true, modules);
                    modules.add(module("漫画推荐", null, top(list(data, "comics", "browseComics"), "plays", 6), req, "comic"));
                }
                case "嘀哩哩" -> {
                    List<JsonObject> all = catalog(data, a -> inSource(a, source));
                    modules.add(module("最近更新", null, top(all, "year", 6), req, "anime"));
                    modules.add(module("热门推荐", null, top(all, "plays", 6), req, "anime"));
                }
                case "超清" -> {
                    for (String area : new String[]{"日本", "中国", "美国"}) {
                        List<JsonObject> inArea = catalog(data, a -> inSource(a, source) && area.equals(Store.str(a, "area")));
                        if (!inArea.isEmpty()) {
                            // "更多" opens the whole region's list (the "update" page below).
                            String more = req.origin() + "/update?source=" + URLEncoder.encode(source, StandardCharsets.UTF_8)
                                    + "&area=" + URLEncoder.encode(area, StandardCharsets.UTF_8);
                            modules.add(module(area + "动漫", more, top(inArea, "plays", 6), req, "anime"));
                        }
                    }
                }
                default -> throw new ApiServer.Fail("暂不支持该数据源");
            }
            JsonObject home = new JsonObject();
            home.add("animeModules", modules);
            home.add("banners", data.getAsJsonObject("appConfig").get("ads"));
            return home;
        });

        // The home page of the HTML home sources (樱花, 肥肥, 急速, 影视: their hosts are settings that
        // point at this server's root), in the markup AAFun reads: one titled block per module with
        // the entries of the search list.
        server.route("GET", "", req -> {
            List<JsonObject> all = catalog(data, a -> true);
            StringBuilder html = new StringBuilder("<html><body><div class=\"hl-container\">");
            String[][] blocks = {{"新番速递", "year"}, {"热播推荐", "plays"}};
            for (String[] block : blocks) {
                html.append("<div class=\"hl-rb\"><div class=\"hl-rb-head\"><h2>").append(block[0]).append("</h2></div><ul class=\"hl-vod-list\">");
                for (JsonObject a : top(all, block[1], 6)) {
                    html.append("<li class=\"hl-list-item\"><a class=\"hl-item-thumb\" href=\"/anime/").append(a.get("id").getAsString())
                            .append("\" title=\"").append(esc(Store.str(a, "title"))).append("\" data-original=\"").append(esc(Store.str(a, "cover")))
                            .append("\"><span class=\"remarks\">").append(esc(Store.str(a, "update"))).append("</span></a></li>");
                }
                html.append("</ul></div>");
            }
            return new ApiServer.Reply(200, "text/html", html.append("</div></body></html>").toString());
        });

        // The whole list behind a home module's "更多": the source's animes of one region, newest
        // first, on one page, in the markup of the list pages AnimeMoreModel reads (div.video_item).
        server.route("GET", "update", req -> {
            String source = req.need("source", "缺少数据源");
            String area = req.param("area");
            List<JsonObject> all = catalog(data, a -> inSource(a, source) && (blank(area) || area.equals(Store.str(a, "area"))));
            all.sort(Comparator.comparing((JsonObject a) -> Store.str(a, "year")).reversed());
            StringBuilder html = new StringBuilder("<html><body>");
            for (JsonObject a : all) {
                html.append("<div class=\"video_item\"><a href=\"").append(link(req, "anime", a)).append("\"><img data-original=\"")
                        .append(esc(Store.str(a, "cover"))).append("\">").append(esc(Store.str(a, "title")))
                        .append("</a><span class=\"video_item--info\">").append(esc(Store.str(a, "update"))).append("</span></div>");
            }
            return new ApiServer.Reply(200, "text/html", html.append("</body></html>").toString());
        });

        // The detail of a link of this server's own site (the direct detail load, e.g. the check of
        // followed animes for new episodes), as the detail cache gives it.
        server.route("GET", "yinshi", req -> {
            String link = req.need("link", "缺少链接");
            JsonObject anime = link.startsWith(req.origin()) ? DetailRoutes.animeOf(store, DetailRoutes.path(link)) : null;
            if (anime == null) {
                throw new ApiServer.Fail("未找到该动漫");
            }
            return DetailRoutes.detail(anime, DetailRoutes.path(link));
        });

        // One list per weekday (Monday first) of the source's animes that air on that day.
        server.route("GET", "weekUpdate", req -> {
            String type = req.need("type", "缺少数据源");
            JsonArray week = new JsonArray();
            for (int day = 1; day <= 7; day++) {
                int d = day;
                JsonArray items = new JsonArray();
                for (JsonObject a : catalog(data, a -> inSource(a, type) && intOf(a, "week") == d)) {
                    JsonObject w = new JsonObject();
                    w.addProperty("title", Store.str(a, "title"));
                    w.addProperty("link", link(req, "anime", a));
                    w.addProperty("cover", url(req, Store.str(a, "cover")));
                    w.addProperty("chapter", Store.str(a, "update"));
                    // New when it airs today.
                    w.addProperty("isNew", d == LocalDate.now().getDayOfWeek().getValue());
                    items.add(w);
                }
                week.add(items);
            }
            return week;
        });

        // Rankings: PLAY (default) and COLLECTION over all animes, GUOMAN the Chinese ones,
        // JUCHANG the films, FANZUJIHUA this year's by favourites.
        server.route("GET", "ranking", req -> {
            String type = req.param("type") == null ? "PLAY" : req.param("type");
            int year = LocalDate.now().getYear();
            List<JsonObject> list = switch (type) {
                case "PLAY" -> top(catalog(data, a -> true), "plays", RANKING_SIZE);
                case "COLLECTION" -> top(withCollects(store, catalog(data, a -> true), req), "collects", RANKING_SIZE);
                case "GUOMAN" -> top(catalog(data, a -> "中国".equals(Store.str(a, "area"))), "plays", RANKING_SIZE);
                case "JUCHANG" -> top(catalog(data, a -> "剧场版".equals(Store.str(a, "kind"))), "plays", RANKING_SIZE);
                case "FANZUJIHUA" -> top(withCollects(store, catalog(data, a -> intOf(a, "year") >= year - 1), req), "collects", RANKING_SIZE);
                default -> throw new ApiServer.Fail("未知的排行类型");
            };
            String countKey = type.equals("COLLECTION") || type.equals("FANZUJIHUA") ? "collects" : "plays";
            JsonArray out = new JsonArray();
            for (JsonObject a : list) {
                out.add(ranking(req, "anime", a, intOf(a, countKey)));
            }
            return out;
        });

        // The filter rows of a category page, as the JSON text the app keeps (data is null when
        // the page has no filters).
        server.route("POST", "getCategory", req -> {
            String type = req.need("type", "缺少分类");
            JsonObject options = data.getAsJsonObject("categoryOptions");
            JsonObject out = new JsonObject();
            out.addProperty("type", type);
            out.addProperty("data", options.has(type) ? options.get(type).toString() : null);
            return out;
        });

        // Animes by tag, year and region (blank = any), newest first, page by page.
        server.route("GET", "anime/filter", req -> {
            String tag = req.param("tag");
            String year = req.param("year");
            String region = req.param("region");
            List<JsonObject> all = catalog(data, a -> (blank(tag) || Store.str(a, "tags").contains(tag))
                    && (blank(year) || year.equals(Store.str(a, "year")))
                    && (blank(region) || region.equals(Store.str(a, "area"))));
            all.sort(Comparator.comparing((JsonObject a) -> Store.str(a, "year")).reversed());
            int page = Math.max(1, req.intParam("page", 1));
            List<JsonObject> slice = page(all, page, FILTER_PAGE_SIZE);
            JsonArray results = new JsonArray();
            slice.forEach(a -> results.add(anime(req, "anime", a)));
            JsonObject out = new JsonObject();
            out.add("results", results);
            out.addProperty("page", page);
            out.addProperty("hasMore", page * FILTER_PAGE_SIZE < all.size());
            return out;
        });

        // The comic "精选" rows of one weekday (0 = Monday): popular strip, weekday tabs, that
        // day's comics.
        server.route("GET", "comicHome", req -> {
            int week = req.intParam("week", -1);
            if (week < 0 || week > 6) {
                throw new ApiServer.Fail("星期错误");
            }
            List<JsonObject> comics = list(data, "comics", "browseComics");
            JsonArray rows = new JsonArray();
            rows.add(header("人气排行"));
            JsonObject strip = row(2);
            JsonArray sub = new JsonArray();
            top(comics, "plays", 6).forEach(c -> sub.add(ranking(req, "comic", c, intOf(c, "plays"))));
            strip.add("subList", sub);
            rows.add(strip);
            rows.add(header("每周更新"));
            JsonObject tabs = row(3);
            tabs.addProperty("selectedWeekIndex", week);
            rows.add(tabs);
            for (JsonObject c : comics) {
                if (c.has("week") && c.get("week").getAsInt() == week) {
                    JsonObject r = row(4);
                    r.add("comicBean", ranking(req, "comic", c, intOf(c, "plays")));
                    rows.add(r);
                }
            }
            return rows;
        });

        // Pictures, newest first. seed 0 starts at the top; seed = the first id of a page answers
        // the page after it; any other seed (the random order) starts at a place it picks.
        server.route("GET", "images", req -> {
            List<JsonObject> all = list(data, "images");
            all.sort(Comparator.comparingInt((JsonObject i) -> Integer.parseInt(Store.str(i, "id"))).reversed());
            int seed = req.intParam("seed", 0);
            int start = 0;
            if (seed != 0) {
                int at = -1;
                for (int i = 0; i < all.size(); i++) {
                    if (Integer.parseInt(Store.str(all.get(i), "id")) == seed) {
                        at = i;
                    }
                }
                start = at >= 0 ? at + IMAGE_PAGE_SIZE : Math.abs(seed) % Math.max(1, all.size() - IMAGE_PAGE_SIZE);
            }
            JsonArray out = new JsonArray();
            for (JsonObject i : all.subList(Math.min(start, all.size()), Math.min(start + IMAGE_PAGE_SIZE, all.size()))) {
                JsonObject copy = i.deepCopy();
                copy.addProperty("url", url(req, Store.str(i, "url")));
                copy.addProperty("smallUrl", url(req, Store.str(i, "smallUrl")));
                out.add(copy);
            }
            return out;
        });

        // Wallpapers of a category, or whose name contains the search text, page by page.
        server.route("GET", "api/wallpaper", req -> {
            JsonObject out = new JsonObject();
            String msg = req.param("msg");
            int page = req.intParam("page", 1);
            int limit = req.intParam("limit", 20);
            if (blank(msg) || page < 1 || limit < 1) {
                out.addProperty("code", 400);
                out.addProperty("msg", "参数错误");
                out.add("data", null);
                return out;
            }
            String text = msg.trim();
            List<JsonObject> all = list(data, "wallpapers");
            all.removeIf(w -> !text.equals(Store.str(w, "cname")) && !Store.str(w, "name").contains(text));
            JsonArray items = new JsonArray();
            for (JsonObject w : page(all, page, limit)) {
                JsonObject copy = w.deepCopy();
                copy.addProperty("phone_img_url", url(req, Store.str(w, "phone_img_url")));
                copy.addProperty("video_url", url(req, Store.str(w, "video_url")));
                items.add(copy);
            }
            out.addProperty("code", 200);
            out.addProperty("msg", "ok");
            out.add("data", items);
            return out;
        });

        // Spends the user's points on a paid action.
        server.route("GET", "account/scoreExchange", req -> {
            JsonObject user = store.needUser(req);
            String type = req.need("type", "缺少类型");
            JsonObject costs = data.getAsJsonObject("exchangeCosts");
            if (type.startsWith("VIP_")) {
                // This server grants membership to nobody, so member days are not for points.
                throw new ApiServer.Fail("会员天数暂不支持积分兑换");
            }
            if (!costs.has(type)) {
                throw new ApiServer.Fail("未知的兑换类型");
            }
            int cost = costs.get(type).getAsInt();
            int score = user.get("score").getAsInt();
            if (score < cost) {
                throw new ApiServer.Fail("积分不足");
            }
            user.addProperty("score", score - cost);
            if (type.equals("COLLECTION_CAPACITY")) {
                // 50 more favourites, the limit the collect routes enforce.
                user.addProperty("collectionMax", user.get("collectionMax").getAsInt() + 50);
            }
            return AccountRoutes.ok("兑换成功", null);
        });

        // Users ranked by points, by sign-in days and by titles watched.
        server.route("GET", "scoreRanking", req -> userRanking(data, u -> intOf(u, "score"), "score"));
        server.route("GET", "signRanking", req -> userRanking(data, u -> intOf(u, "signCount"), "signCount"));
        server.route("GET", "playRanking", req -> userRanking(data, u -> (int) data.getAsJsonArray("history").asList().stream()
                .filter(h -> h.getAsJsonObject().get("uid").getAsInt() == u.get("uid").getAsInt()).count(), "count"));
    }

    /** The session user's history ("his") and favourites ("coll") of animes or comics, when logged in. */
    private static void mineModules(Store store, ApiServer.Req req, boolean comic, JsonArray modules) {
        if (store.currentUser(req) == null) {
            return;
        }
        int uid = store.currentUser(req).get("uid").getAsInt();
        String[][] parts = {{"history", "观看历史", "his"}, {"collections", "我的收藏", "coll"}};
        for (String[] part : parts) {
            JsonArray animes = new JsonArray();
            List<JsonObject> entries = new ArrayList<>();
            for (JsonElement e : store.data.getAsJsonArray(part[0])) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("uid").getAsInt() == uid && o.get("isComic").getAsBoolean() == comic) {
                    entries.add(o);
                }
            }
            entries.sort(Comparator.comparing((JsonObject o) -> Store.str(o, "createTime")).reversed());
            for (JsonObject o : entries.subList(0, Math.min(6, entries.size()))) {
                JsonObject a = new JsonObject();
                a.addProperty("title", Store.str(o, "title"));
                a.addProperty("img", url(req, Store.str(o, "cover")));
                // A history entry opens the player: "watch" is the page of the anime or comic, "link" the
                // episode or chapter last played; a favourite opens its detail from "link".
                boolean his = part[2].equals("his");
                a.addProperty("link", Store.str(o, his ? "latestPlayUrl" : "url"));
                a.addProperty("tags", part[2]);
                a.addProperty("watch", his ? Store.str(o, "url") : Store.str(o, "latestPlayTitle"));
                a.addProperty("latestPlayUrl", Store.str(o, "latestPlayUrl"));
                a.addProperty("update", Store.str(o, "update"));
                animes.add(a);
            }
            if (!animes.isEmpty()) {
                JsonObject m = new JsonObject();
                m.addProperty("title", part[1]);
                m.addProperty("moreLink", part[0].equals("history") ? "history" : "collection");
                m.add("animes", animes);
                modules.add(m);
            }
        }
    }

    private static JsonObject module(String title, String moreLink, List<JsonObject> items, ApiServer.Req req, String kind) {
        JsonObject m = new JsonObject();
        m.addProperty("title", title);
        m.addProperty("moreLink", moreLink);
        JsonArray animes = new JsonArray();
        items.forEach(a -> animes.add(anime(req, kind, a)));
        m.add("animes", animes);
        return m;
    }

    private static JsonObject anime(ApiServer.Req req, String kind, JsonObject a) {
        JsonObject out = new JsonObject();
        out.addProperty("title", Store.str(a, "title"));
        out.addProperty("img", url(req, Store.str(a, "cover")));
        out.addProperty("link", link(req, kind, a));
        out.addProperty("update", Store.str(a, "update"));
        return out;
    }

    private static JsonObject ranking(ApiServer.Req req, String kind, JsonObject a, int count) {
        JsonObject r = new JsonObject();
        r.addProperty("title", Store.str(a, "title"));
        r.addProperty("url", link(req, kind, a));
        r.addProperty("cover", url(req, Store.str(a, "cover")));
        r.addProperty("status", Store.str(a, "update"));
        r.addProperty("count", count);
        return r;
    }

    private static JsonObject header(String title) {
        JsonObject h = row(1);
        h.addProperty("headerTitle", title);
        return h;
    }

    private static JsonObject row(int itemType) {
        JsonObject r = new JsonObject();
        r.addProperty("itemType", itemType);
        return r;
    }

    private static JsonObject userRanking(JsonObject data, java.util.function.ToIntFunction<JsonObject> value, String field) {
        List<JsonObject> users = list(data, "users");
        users.sort(Comparator.comparingInt(value).reversed());
        JsonArray results = new JsonArray();
        for (JsonObject u : users) {
            JsonObject r = new JsonObject();
            r.addProperty("avatar", Store.str(u, "avatar"));
            r.addProperty("nickname", Store.str(u, "nickname"));
            // The sign ranking shows the day of the last sign-in; the others show their figure.
            if (field.equals("signCount")) {
                r.addProperty("createTime", Store.str(u, "lastSign"));
            }
            r.addProperty("sign", Store.str(u, "sign"));
            r.addProperty(field, value.applyAsInt(u));
            results.add(r);
        }
        JsonObject out = new JsonObject();
        out.add("results", results);
        out.addProperty("total", String.valueOf(users.size()));
        return out;
    }

    /** Every anime of seed.json and seed-browse.json that passes the test. */
    private static List<JsonObject> catalog(JsonObject data, Predicate<JsonObject> test) {
        List<JsonObject> all = list(data, "animes", "browseAnimes");
        all.removeIf(test.negate());
        return all;
    }

    /** The animes with collects raised by the favourites users keep of them. */
    private static List<JsonObject> withCollects(Store store, List<JsonObject> animes, ApiServer.Req req) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : animes) {
            String link = link(req, "anime", a);
            long kept = store.data.getAsJsonArray("collections").asList().stream()
                    .filter(c -> link.equals(Store.str(c.getAsJsonObject(), "url"))).count();
            JsonObject copy = a.deepCopy();
            copy.addProperty("collects", intOf(a, "collects") + (int) kept);
            out.add(copy);
        }
        return out;
    }

    private static List<JsonObject> list(JsonObject data, String... keys) {
        List<JsonObject> out = new ArrayList<>();
        for (String key : keys) {
            if (data.has(key)) {
                data.getAsJsonArray(key).forEach(e -> out.add(e.getAsJsonObject()));
            }
        }
        return out;
    }

    /** The n highest by a numeric field. */
    private static List<JsonObject> top(List<JsonObject> items, String field, int n) {
        List<JsonObject> sorted = new ArrayList<>(items);
        sorted.sort(Comparator.comparingInt((JsonObject a) -> intOf(a, field)).reversed());
        return sorted.subList(0, Math.min(n, sorted.size()));
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static boolean inSource(JsonObject a, String source) {
        return !a.has("sources") || has(a, "sources", source);
    }

    private static boolean has(JsonObject o, String key, String value) {
        return o.has(key) && o.getAsJsonArray(key).asList().stream().anyMatch(e -> e.getAsString().equals(value));
    }

    private static int intOf(JsonObject o, String key) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? Integer.parseInt(o.get(key).getAsString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Text made safe for HTML. */
    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    /** The detail address of an anime, comic or short drama on this server. */
    static String link(ApiServer.Req req, String kind, JsonObject item) {
        return req.origin() + "/" + kind + "/" + item.get("id").getAsString();
    }

    /** Makes a path of this server absolute. */
    private static String url(ApiServer.Req req, String path) {
        return path == null || !path.startsWith("/") ? path : req.origin() + path;
    }
}
