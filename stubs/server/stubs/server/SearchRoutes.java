// Replacement server for the app's search API (suggestions, hot words, search log, rule searches,
// own search sites, net-disk search, cookie push), for the outside search sites the parsers read
// (an "hl-" layout site, a JSON search API, a site that asks for a check first) and for the rule
// generator service, which finds the repeated result list of a page and its selectors.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SearchRoutes {
    static void register(ApiServer server, Store store) {
        JsonObject data = store.data;

        // Titles of the catalogue and earlier searches of the same type that hold the typed text.
        server.route("POST", "search/associate", req -> {
            String keyword = req.need("keyword", "请输入关键字");
            String type = req.param("type");
            Set<String> words = new LinkedHashSet<>();
            for (Map.Entry<String, JsonElement> site : data.getAsJsonObject("searchCatalog").entrySet()) {
                for (JsonElement e : site.getValue().getAsJsonArray()) {
                    words.add(Store.str(e.getAsJsonObject(), "title"));
                }
            }
            for (JsonElement e : data.getAsJsonArray("searchLog")) {
                if (type == null || type.equals(Store.str(e.getAsJsonObject(), "type"))) {
                    words.add(Store.str(e.getAsJsonObject(), "keyword"));
                }
            }
            return words.stream().filter(w -> w.contains(keyword)).limit(10).toList();
        });

        // The words searched most often for the type, counted from the search log.
        server.route("GET", "search/hot", req -> {
            String type = req.param("type");
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JsonElement e : data.getAsJsonArray("searchLog")) {
                JsonObject log = e.getAsJsonObject();
                if (type == null || type.equals(Store.str(log, "type"))) {
                    counts.merge(Store.str(log, "keyword"), 1, Integer::sum);
                }
            }
            return counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
                    .limit(10).map(Map.Entry::getKey).toList();
        });

        server.route("POST", "search/log", req -> {
            JsonObject log = new JsonObject();
            log.addProperty("keyword", req.need("keyword", "请输入关键字"));
            log.addProperty("type", req.param("type"));
            data.getAsJsonArray("searchLog").add(log);
            return AccountRoutes.ok("ok", null);
        });

        // A rule type and keyword give the search links of the type's sources (for "MINE" the
        // sites the user added); the app then searches each link itself.
        server.route("POST", "search2", req -> {
            String key = req.need("key", "请输入关键字");
            String type = req.need("type", "搜索类型错误");
            int page = req.intParam("page", 0) + 1;
            String origin = req.origin();
            String q = URLEncoder.encode(key, StandardCharsets.UTF_8);
            List<String> links = new ArrayList<>();
            if ("MINE".equals(type)) {
                JsonObject user = store.currentUser(req);
                if (user != null && user.has("searchSites")) {
                    for (JsonElement site : user.getAsJsonArray("searchSites")) {
                        links.add(site.getAsString() + "/afun/search?wd=" + q + "&page=" + page);
                    }
                }
            } else if (data.getAsJsonObject("searchSources").has(type)) {
                for (JsonElement source : data.getAsJsonObject("searchSources").getAsJsonArray(type)) {
                    if (source.getAsString().equals("api")) {
                        links.add(origin + "/api/search?wd=" + q);
                    } else if (source.getAsString().equals("web")) {
                        links.add(origin + "/web/afun/search?wd=" + q + "&page=" + page);
                    } else if (source.getAsString().startsWith("http")) {
                        // An outside site's search page, by its address.
                        links.add(source.getAsString() + "?wd=" + q + "&page=" + page);
                    } else {
                        links.add(origin + "/afun/search?wd=" + q + "&page=" + page);
                    }
                }
            }
            JsonObject first = new JsonObject();
            first.addProperty("status", "SUCCESS");
            first.add("links", ApiServer.GSON.toJsonTree(links));
            JsonArray out = new JsonArray();
            out.add(first);
            return out;
        });

        // The user's own search sites: added and removed by origin.
        server.route("POST", "search/rule", req -> {
            JsonObject user = store.needUser(req);
            String domain = trimSlash(req.need("domain", "请输入网站地址"));
            if (!domain.matches("https?://[^/\\s]+")) {
                throw new ApiServer.Fail("网站地址格式错误");
            }
            if (!user.has("searchSites")) {
                user.add("searchSites", new JsonArray());
            }
            JsonArray sites = user.getAsJsonArray("searchSites");
            if (sites.contains(new com.google.gson.JsonPrimitive(domain))) {
                throw new ApiServer.Fail("该搜索源已存在");
            }
            sites.add(domain);
            return AccountRoutes.ok("添加成功", null);
        });

        server.route("DELETE", "search/rule", req -> {
            JsonObject user = store.needUser(req);
            String domain = trimSlash(req.need("domain", "请选择搜索源"));
            JsonArray sites = user.has("searchSites") ? user.getAsJsonArray("searchSites") : new JsonArray();
            for (int i = 0; i < sites.size(); i++) {
                if (domain.equals(sites.get(i).getAsString()) || domain.startsWith(sites.get(i).getAsString() + "/")) {
                    sites.remove(i);
                    return AccountRoutes.ok("已移除", null);
                }
            }
            throw new ApiServer.Fail("搜索源不存在");
        });

        // Net-disk search, one group per drive, no paging.
        server.route("POST", "search/disk", req -> {
            String key = req.need("key", "请输入关键字");
            Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
            for (JsonObject file : diskFiles(data, key, "所有网盘", "不限时间", "全部类型", false)) {
                groups.computeIfAbsent(Store.str(file, "source"), s -> new ArrayList<>()).add(diskItem(req, file));
            }
            List<Map<String, Object>> out = new ArrayList<>();
            groups.forEach((source, items) -> out.add(paging(source, 1, false, items)));
            if (out.isEmpty()) {
                out.add(paging("所有网盘", 1, false, List.of()));
            }
            return out;
        });

        // Net-disk search with filters (drive, time, file type, exact title) and paging: one group.
        server.route("POST", "search/disk2", req -> {
            String key = req.need("key", "请输入关键字");
            int page = Math.max(1, req.intParam("page", 1));
            String source = req.param("source") == null ? "所有网盘" : req.param("source");
            List<JsonObject> files = diskFiles(data, key, source,
                    req.param("time") == null ? "不限时间" : req.param("time"),
                    req.param("type") == null ? "全部类型" : req.param("type"), "1".equals(req.param("exact")));
            int size = data.get("diskPageSize").getAsInt();
            List<Map<String, Object>> items = new ArrayList<>();
            for (int i = (page - 1) * size; i < Math.min(files.size(), page * size); i++) {
                items.add(diskItem(req, files.get(i)));
            }
            return List.of(paging(source, page, page * size < files.size(), items));
        });

        // A drive's share page, opened from a disk result.
        server.route("GET", "pan/s", req -> {
            int id = req.intParam("id", 0);
            for (JsonElement e : data.getAsJsonArray("diskFiles")) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) {
                    return html(Store.str(e.getAsJsonObject(), "source"), "<h1>" + Store.str(e.getAsJsonObject(), "title") + "</h1>");
                }
            }
            return new ApiServer.Reply(404, "text/html", "<html><body>分享已失效</body></html>");
        });

        // Cookies of a verified site, kept per origin.
        server.route("POST", "updateCookie", req -> {
            data.getAsJsonObject("siteCookies").addProperty(req.need("domain", "缺少域名"), req.need("data", "缺少cookie"));
            return AccountRoutes.ok("ok", null);
        });

        // The "hl-" layout site: search result pages, page by page.
        server.route("GET", "afun/search", req -> html("搜索", hlList(data, req)));

        // The "hl-" site's detail page of each of its titles, "/voddetail/<id>.html": intro, area
        // and episodes are those of the catalogue anime of the same title (none without one).
        for (JsonElement e : data.getAsJsonObject("searchCatalog").getAsJsonArray("afun")) {
            int id = e.getAsJsonObject().get("id").getAsInt();
            server.route("GET", "voddetail/" + id + ".html", req -> hlDetail(data, id));
            // Its episode pages "/vodplay/id/<id>/sid/1/nid/<n>.html": the title, the episode list
            // and the player of the catalogue anime's episode n.
            JsonObject anime = hlAnime(data, e.getAsJsonObject());
            for (int n = 1; anime != null && n <= anime.get("episodes").getAsInt(); n++) {
                int number = n;
                server.route("GET", "vodplay/id/" + id + "/sid/1/nid/" + n + ".html", req -> hlPlay(req, e.getAsJsonObject(), anime, number));
            }
        }

        // A site that shows a check page until the visitor passed it (cookie "checked").
        server.route("GET", "check/search", req -> {
            String cookies = req.exchange.getRequestHeaders().getFirst("Cookie");
            if (cookies != null && cookies.contains("checked=1")) {
                return html("搜索", hlList(data, req));
            }
            return html("安全验证", "<div class=\"verify-box\"><p class=\"verify-tip\">请完成安全验证后继续访问</p>"
                    + "<form action=\"/check/pass\"><input type=\"hidden\" name=\"back\"><button type=\"submit\">验证</button></form></div>");
        });

        server.route("GET", "check/pass", req -> {
            req.exchange.getResponseHeaders().add("Set-Cookie", "checked=1; Path=/");
            return html("验证通过", "<p>验证通过, 请返回重新搜索</p>");
        });

        // The JSON search API: {"results": [...], "hasMore": ...}, page by page.
        server.route("GET", "api/search", req -> {
            List<JsonObject> found = catalog(data, "api", req.need("wd", "请输入关键字"));
            // Pages count from 0 here.
            int page = Math.max(0, req.intParam("page", 0)) + 1;
            int size = data.get("searchPageSize").getAsInt();
            List<Map<String, Object>> items = new ArrayList<>();
            for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
                JsonObject t = found.get(i);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("title", Store.str(t, "title"));
                item.put("link", req.origin() + "/api/detail?id=" + t.get("id").getAsInt());
                item.put("cover", req.origin() + Store.str(t, "cover"));
                item.put("status", Store.str(t, "remarks"));
                items.add(item);
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("results", items);
            out.put("hasMore", page * size < found.size());
            return out;
        });

        // The rule generator: it costs the signed-in user 1000 points per rule it finds.
        server.route("POST", "ai/analyzeSearch", req -> charge(store, req, analyzeSearch(req.need("text", "页面内容为空"))));
        server.route("POST", "ai/analyzeDetail", req -> charge(store, req, analyzeDetail(req.need("text", "页面内容为空"))));
    }

    private static JsonObject charge(Store store, ApiServer.Req req, JsonObject rule) {
        JsonObject user = store.needUser(req);
        int score = user.get("score").getAsInt();
        if (score < 1000) {
            throw new ApiServer.Fail("积分不足 1000");
        }
        // A check page is no rule yet, so it costs nothing.
        if (!rule.has("selector")) {
            user.addProperty("score", score - 1000);
        }
        return rule;
    }

    /**
     * Search rule of a page: the element whose children repeat with the same tag and class and
     * each hold a link (the most content wins), the link in an item and its title. A page with no
     * such list that asks for a check gives {selector, keyword} of the check.
     */
    static JsonObject analyzeSearch(String text) {
        Document doc = Jsoup.parse(text);
        List<Element> items = repeatedItems(doc);
        JsonObject rule = new JsonObject();
        if (items == null) {
            for (Element e : doc.body().getAllElements()) {
                if (e.ownText().contains("验证")) {
                    rule.addProperty("selector", e.cssSelector());
                    rule.addProperty("keyword", "验证");
                    return rule;
                }
            }
            throw new ApiServer.Fail("页面中没有找到搜索结果列表");
        }
        Element first = items.get(0);
        Element link = null;
        for (Element a : first.select("a[href]")) {
            if (!a.attr("title").isBlank()) {
                link = a;
                break;
            }
            if (link == null || a.text().length() > link.text().length()) {
                link = a;
            }
        }
        String linkCss = signature(link);
        rule.addProperty("list", listSelector(doc, items.get(0)));
        rule.addProperty("title", linkCss + (link.attr("title").isBlank() ? "" : "@title"));
        rule.addProperty("link", linkCss + "@href");
        return rule;
    }

    /** Detail rule of a page: the repeated links (episodes) and the lists that hold them (lines). */
    static JsonObject analyzeDetail(String text) {
        Document doc = Jsoup.parse(text);
        List<Element> items = repeatedItems(doc);
        if (items == null) {
            throw new ApiServer.Fail("页面中没有找到剧集列表");
        }
        Element parent = items.get(0).parent();
        Element a = items.get(0).is("a[href]") ? items.get(0) : items.get(0).selectFirst("a[href]");
        String lines = signature(parent);
        JsonObject rule = new JsonObject();
        rule.addProperty("episodeList", doc.select(lines).contains(parent) ? lines : parent.cssSelector());
        rule.addProperty("episodeName", signature(a));
        rule.addProperty("episodeLink", signature(a) + "@href");
        return rule;
    }

    /** The children of one element that share tag and class, hold a link, and carry the most elements. */
    private static List<Element> repeatedItems(Document doc) {
        // The site's header (navigation) and footer are the same on every page: not its content.
        doc.select("header, footer").remove();
        List<Element> best = null;
        int bestScore = 0;
        for (Element parent : doc.body().getAllElements()) {
            Map<String, List<Element>> groups = new LinkedHashMap<>();
            for (Element child : parent.children()) {
                if (!child.select("a[href]").isEmpty()) {
                    groups.computeIfAbsent(signature(child), s -> new ArrayList<>()).add(child);
                }
            }
            for (List<Element> group : groups.values()) {
                int score = 0;
                for (Element e : group) {
                    score += e.getAllElements().size();
                }
                if (group.size() >= 2 && score > bestScore) {
                    best = group;
                    bestScore = score;
                }
            }
        }
        return best;
    }

    private static String listSelector(Document doc, Element item) {
        String parent = signature(item.parent());
        if (doc.select(parent).size() != 1) {
            parent = item.parent().cssSelector();
        }
        return parent + " > " + signature(item);
    }

    /** tag, or tag#id, or tag.class (first class). */
    private static String signature(Element e) {
        if (!e.id().isEmpty()) {
            return e.tagName() + "#" + e.id();
        }
        return e.classNames().isEmpty() ? e.tagName() : e.tagName() + "." + e.classNames().iterator().next();
    }

    private static List<JsonObject> catalog(JsonObject data, String site, String key) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonObject("searchCatalog").getAsJsonArray(site)) {
            if (Store.str(e.getAsJsonObject(), "title").contains(key.trim())) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    /** One page of the "hl-" layout's result list for wd and page (1-based). */
    private static String hlList(JsonObject data, ApiServer.Req req) {
        List<JsonObject> found = catalog(data, "afun", req.need("wd", "请输入关键字"));
        int page = Math.max(1, req.intParam("page", 1));
        int size = data.get("searchPageSize").getAsInt();
        StringBuilder sb = new StringBuilder("<ul class=\"hl-one-list\">");
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            JsonObject t = found.get(i);
            String title = Store.str(t, "title");
            String href = "/voddetail/" + t.get("id").getAsInt() + ".html";
            sb.append("<li class=\"hl-list-item\"><div class=\"hl-item-wrap\">")
                    .append("<a class=\"hl-item-thumb\" href=\"").append(href).append("\" title=\"").append(title)
                    .append("\" data-original=\"").append(Store.str(t, "cover")).append("\">")
                    .append("<span class=\"remarks\">").append(Store.str(t, "remarks")).append("</span></a>")
                    .append("<div class=\"hl-item-title\"><a href=\"").append(href).append("\">").append(title).append("</a></div>")
                    .append("</div></li>");
        }
        sb.append("</ul><div class=\"hl-page\">第").append(page).append("页</div>");
        return sb.toString();
    }

    private static ApiServer.Reply hlDetail(JsonObject data, int id) {
        JsonObject item = null;
        for (JsonElement e : data.getAsJsonObject("searchCatalog").getAsJsonArray("afun")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                item = e.getAsJsonObject();
            }
        }
        if (item == null) {
            return new ApiServer.Reply(404, "text/html", "<html><body>not found</body></html>");
        }
        JsonObject anime = hlAnime(data, item);
        StringBuilder sb = new StringBuilder("<span class=\"hl-item-thumb\" data-original=\"").append(Store.str(item, "cover"))
                .append("\" title=\"").append(Store.str(item, "title")).append("\"></span>")
                .append("<a class=\"hl-data-menu\">").append(anime == null ? "" : Store.str(anime, "area")).append("</a>")
                .append("<span class=\"hl-content-text\">").append(anime == null ? Store.str(item, "remarks") : Store.str(anime, "intro"))
                .append("</span><ul id=\"hl-plays-list\">");
        return html(Store.str(item, "title"), sb.append(hlEpisodes(item, anime)).append("</ul>").toString());
    }

    /** The catalogue anime of the same title as the "hl-" site's item, or null. */
    private static JsonObject hlAnime(JsonObject data, JsonObject item) {
        for (JsonElement e : data.getAsJsonArray("animes")) {
            if (Store.str(e.getAsJsonObject(), "title").equals(Store.str(item, "title"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The "hl-" site's episode links of the item, one per episode of its anime. */
    private static String hlEpisodes(JsonObject item, JsonObject anime) {
        StringBuilder sb = new StringBuilder();
        for (int n = 1; anime != null && n <= anime.get("episodes").getAsInt(); n++) {
            sb.append("<li><a href=\"/vodplay/id/").append(item.get("id").getAsInt()).append("/sid/1/nid/").append(n).append(".html\">")
                    .append(String.format("第%02d集", n)).append("</a></li>");
        }
        return sb.toString();
    }

    /** The "hl-" site's play page of episode n: title, episode list and a player of the anime's video. */
    private static ApiServer.Reply hlPlay(ApiServer.Req req, JsonObject item, JsonObject anime, int n) {
        String title = Store.str(item, "title") + String.format(" 第%02d集", n);
        return html(title, "<span class=\"hl-infos-title\">" + title + "</span><ul id=\"hl-plays-list\">" + hlEpisodes(item, anime)
                + "</ul><iframe id=\"player\" src=\"/player?url=" + req.origin() + "/media/" + anime.get("id").getAsInt() + "-" + n + ".m3u8\"></iframe>");
    }

    private static List<JsonObject> diskFiles(JsonObject data, String key, String source, String time, String type, boolean exact) {
        long day = 24L * 3600 * 1000;
        long range = switch (time) {
            case "一周之内" -> 7 * day;
            case "一月之内" -> 30 * day;
            case "半年之内" -> 182 * day;
            case "一年以内" -> 365 * day;
            default -> Long.MAX_VALUE;
        };
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("diskFiles")) {
            JsonObject f = e.getAsJsonObject();
            String title = Store.str(f, "title");
            boolean match = exact ? title.contains(key.trim()) : matchesAnyWord(title, key);
            if (!match || (!"所有网盘".equals(source) && !source.equals(Store.str(f, "source")))
                    || (!"全部类型".equals(type) && !type.equals(Store.str(f, "fileType")))) {
                continue;
            }
            try {
                long age = System.currentTimeMillis() - new SimpleDateFormat(Store.DATE_FORMAT).parse(Store.str(f, "time")).getTime();
                if (age > range) {
                    continue;
                }
            } catch (java.text.ParseException ex) {
                continue;
            }
            out.add(f);
        }
        return out;
    }

    private static boolean matchesAnyWord(String title, String key) {
        for (String word : key.trim().split("\\s+")) {
            if (!word.isEmpty() && title.contains(word)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> diskItem(ApiServer.Req req, JsonObject f) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("title", Store.str(f, "title"));
        // A magnet file is fetched by a download app, others are opened on the drive's share page.
        item.put("link", f.has("magnet") ? Store.str(f, "magnet") : req.origin() + "/pan/s?id=" + f.get("id").getAsInt());
        item.put("description", Store.str(f, "description"));
        item.put("tags", Store.str(f, "source"));
        item.put("status", Store.str(f, "time").substring(0, 10));
        item.put("netDiskInfo", Map.of("name", Store.str(f, "source")));
        return item;
    }

    private static Map<String, Object> paging(String label, int page, boolean hasMore, List<?> items) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("requestLink", label);
        out.put("page", page);
        out.put("hasMore", hasMore);
        out.put("results", items);
        return out;
    }

    /** A whole page, as a real site's is: the head, the site's header with its navigation, the content, the footer. */
    private static ApiServer.Reply html(String title, String body) {
        return new ApiServer.Reply(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<meta name=\"keywords\" content=\"动漫,新番,在线观看\"><title>" + title + "</title></head><body>"
                + "<header class=\"site-header\"><a class=\"site-logo\" href=\"/\">在线动漫</a><nav class=\"site-nav\">"
                + "<a href=\"/\">首页</a><a href=\"/#new\">新番速递</a><a href=\"/#hot\">热播推荐</a></nav></header>" + body
                + "<footer class=\"site-footer\"><p>本站内容均来自互联网, 仅供学习交流</p><p>© 在线动漫</p></footer></body></html>");
    }

    private static String trimSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
