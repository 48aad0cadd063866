// Replacement server for the app's API (tests and the start command): the comic source "fan.qie"
// (/manhua_fanqie lists, details and chapters), the short-video/TV source (/dongman_fanqie,
// /duanju2), the small image/clip APIs, the tool APIs (randomText, randomVideo, createPic,
// createPicTwo, manzhan), the image-line comic site (site/mwai_hosts, /api/comic/image), shared
// galleries, and the page/picture images it draws itself (small PNGs, nothing fetched).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

class MediaRoutes {
    private static final int PAGE_SIZE = 10;
    private static final String FANQIE = "http://fan.qie/";
    private static final Random RANDOM = new Random();

    static void register(ApiServer server, Store store) {
        JsonObject data = store.data;

        // name+page: comic list (推荐 = all); bookId: detail, chapters newest first; itemId: chapter pages.
        server.route("GET", "manhua_fanqie", req -> {
            if (req.param("itemId") != null) {
                return chapter(data, req);
            }
            if (req.param("bookId") != null) {
                return comicDetail(comic(data, req.param("bookId")));
            }
            String name = req.param("name");
            List<JsonObject> found = filter(data.getAsJsonArray("fanqieComics"), "推荐".equals(name) || "recommend".equals(name) ? null : name);
            List<Map<String, String>> items = new ArrayList<>();
            for (JsonObject c : page(found, req.intParam("page", 1))) {
                items.add(Map.of("link", FANQIE + Store.str(c, "id"), "title", Store.str(c, "title"),
                        "cover", req.origin() + "/media/img?n=cover-" + Store.str(c, "id") + ".png", "type", "fq_comics"));
            }
            return items;
        });

        // Short TV list by name or tag (推荐 sent as "recommend" = all), page by page.
        server.route("GET", "dongman_fanqie", req -> {
            String name = "recommend".equals(req.param("name")) ? null : req.param("name");
            // With a "method" header (the search source) only that source's titles count.
            String method = req.exchange.getRequestHeaders().getFirst("method");
            List<JsonObject> found = filter(data.getAsJsonArray("shortTvs"), name);
            found.removeIf(t -> method != null && !Store.str(t, "sources").contains(method));
            List<Map<String, String>> items = new ArrayList<>();
            for (JsonObject t : page(found, req.intParam("page", 1))) {
                items.add(Map.of("link", Store.str(t, "id"), "title", Store.str(t, "title"),
                        "cover", req.origin() + "/media/img?n=tv-" + Store.str(t, "id") + ".png", "type", "tv"));
            }
            return items;
        });

        // bookId: the episodes; bookId+videoId: that episode's video address.
        server.route("GET", "duanju2", req -> {
            JsonObject tv = find(data.getAsJsonArray("shortTvs"), req.need("bookId", "缺少bookId"));
            int count = tv.get("episodes").getAsInt();
            String videoId = req.param("videoId");
            if (videoId != null) {
                int n = Integer.parseInt(videoId.substring(videoId.lastIndexOf('-') + 1));
                if (n < 1 || n > count) {
                    throw new ApiServer.Fail("剧集不存在");
                }
                return Map.of("code", 200, "data", req.origin() + "/media/video?n=" + videoId + ".mp4");
            }
            JsonArray list = new JsonArray();
            for (int i = 1; i <= count; i++) {
                JsonObject v = new JsonObject();
                v.addProperty("video_id", Store.str(tv, "id") + "-" + i);
                v.addProperty("title", "第" + i + "集");
                v.addProperty("url_mp4", req.origin() + "/media/video?n=" + Store.str(tv, "id") + "-" + i + ".mp4");
                list.add(v);
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("title", Store.str(tv, "title"));
            detail.addProperty("duration", count + "集");
            detail.addProperty("category_schema", Store.str(tv, "tags"));
            JsonObject inner = new JsonObject();
            inner.add("video_list", list);
            inner.add("detail", detail);
            JsonObject out = new JsonObject();
            out.add("data", inner);
            return out;
        });

        // Small APIs named in the config items: a random image or clip of the named set.
        server.route("GET", "media/small", req -> {
            JsonArray set = data.getAsJsonObject("smallApi").getAsJsonArray(req.need("set", "缺少set"));
            String name = set.get(RANDOM.nextInt(set.size())).getAsString();
            String url = req.origin() + "/media/" + (name.endsWith(".mp4") ? "video" : "img") + "?n=" + name;
            if (req.param("type") != null) {
                return new ApiServer.Reply(200, "text/plain", url);
            }
            return Map.of("code", 200, "data", url, "msg", "ok");
        });

        server.route("GET", "randomText", req -> new ApiServer.Reply(200, "text/plain", pick(tool(data, req), "texts")));
        server.route("GET", "randomVideo", req -> new ApiServer.Reply(200, "text/plain",
                req.origin() + "/media/video?n=" + pick(tool(data, req), "videos")));

        // The picture's address carries the texts; the picture itself is drawn on request.
        server.route("GET", "createPic", req -> {
            int mode = req.intParam("mode", -1);
            if (mode < 0 || mode > 16) {
                throw new ApiServer.Fail("模板不存在");
            }
            String text = req.need("text", "请输入文字");
            return new ApiServer.Reply(200, "text/plain", req.origin() + "/media/img?n=pic-" + mode + "-" + enc(text) + ".png");
        });
        server.route("GET", "createPicTwo", req -> {
            JsonObject tool = tool(data, req);
            String text = req.need("text1", "请输入文字") + "-" + req.need("text2", "请输入文字");
            return new ApiServer.Reply(200, "text/plain", req.origin() + "/media/img?n=pic-" + Store.str(tool, "id") + "-" + enc(text) + ".png");
        });

        // Comic conventions whose name, address or tags hold the key.
        server.route("GET", "manzhan", req -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : filter(data.getAsJsonArray("manzhan"), req.param("key"))) {
                JsonObject copy = m.deepCopy();
                copy.addProperty("cover", req.origin() + Store.str(m, "cover"));
                copy.addProperty("url", req.origin() + Store.str(m, "url"));
                out.add(copy);
            }
            return out;
        });

        // The comic site with image lines (Api.MWAI_HOSTS = path "site/mwai_hosts"): detail pages in the
        // ComicParse markup, and each chapter's images from "/api/comic/image/<chapter>" (asked of the
        // chosen line's origin). Routes are exact paths, so one is added per seeded comic and chapter.
        for (JsonElement e : data.getAsJsonArray("mwaiComics")) {
            String id = Store.str(e.getAsJsonObject(), "id");
            server.route("GET", "site/mwai_hosts/comic/" + id, req -> mwaiDetail(find(data.getAsJsonArray("mwaiComics"), id)));
            for (int n = 1; n <= e.getAsJsonObject().get("chapters").getAsInt(); n++) {
                String chapter = id + "-" + n;
                server.route("GET", "api/comic/image/" + chapter, req -> mwaiImages(find(data.getAsJsonArray("mwaiComics"), id), chapter, req));
            }
        }

        // A user's shared gallery: the share code is the user id (CollectionActivity); their comic or anime favourites.
        server.route("GET", "getSharedGalleryByCode", req -> {
            String code = req.need("shareCode", "缺少分享码");
            boolean comic = "true".equals(req.param("isComic"));
            for (JsonElement u : data.getAsJsonArray("users")) {
                JsonObject user = u.getAsJsonObject();
                if (!code.equals(Store.str(user, "uid"))) {
                    continue;
                }
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("collections")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.get("uid").getAsInt() == user.get("uid").getAsInt() && c.get("isComic").getAsBoolean() == comic) {
                        JsonObject item = new JsonObject();
                        for (String key : new String[]{"title", "url", "cover", "latestPlayTitle"}) {
                            item.add(key, c.get(key));
                        }
                        list.add(item);
                    }
                }
                JsonObject out = new JsonObject();
                out.addProperty("nickname", Store.str(user, "nickname"));
                out.addProperty("cover", Store.str(user, "avatar"));
                out.add("collections", list);
                return out;
            }
            throw new ApiServer.Fail("分享码无效");
        });

        // Media files: a PNG drawn from the name, and a short stand-in clip body.
        server.route("GET", "media/img", req -> new ApiServer.Reply(200, "image/png", png(req.need("n", "缺少n"))));
        server.route("GET", "media/video", req -> video(req.need("n", "缺少n")));
    }

    /** The short stand-in clip body for the clip of that name. */
    static ApiServer.Reply video(String name) {
        return new ApiServer.Reply(200, "video/mp4", "\0\0\0\u0018ftypmp42" + name);
    }

    private static JsonObject chapter(JsonObject data, ApiServer.Req req) {
        String[] parts = req.param("itemId").substring(FANQIE.length()).split("/");
        JsonObject comic = comic(data, FANQIE + parts[0]);
        int n = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        if (n < 1 || n > comic.get("chapters").getAsInt()) {
            throw new ApiServer.Fail("章节不存在");
        }
        JsonArray broken = comic.getAsJsonArray("brokenChapters");
        if (broken != null && broken.contains(new com.google.gson.JsonPrimitive(n))) {
            throw new ApiServer.Fail("章节加载失败");
        }
        int pages = comic.get("pages").getAsInt();
        JsonArray list = new JsonArray();
        for (int p = 1; p <= pages; p++) {
            JsonObject e = new JsonObject();
            e.addProperty("link", req.origin() + "/media/img?n=page-" + parts[0] + "-" + n + "-" + p + ".png");
            e.addProperty("number", p);
            e.addProperty("total", pages);
            list.add(e);
        }
        JsonArray groups = new JsonArray();
        groups.add(list);
        JsonObject out = new JsonObject();
        out.addProperty("playLink", req.param("itemId"));
        out.addProperty("number", "第" + n + "话");
        out.add("episodes", groups);
        return out;
    }

    private static JsonObject comicDetail(JsonObject c) {
        JsonArray chapters = new JsonArray();
        for (int i = c.get("chapters").getAsInt(); i >= 1; i--) {
            JsonObject e = new JsonObject();
            e.addProperty("name", "第" + i + "话");
            e.addProperty("link", FANQIE + Store.str(c, "id") + "/" + i);
            chapters.add(e);
        }
        JsonArray groups = new JsonArray();
        groups.add(chapters);
        JsonObject out = new JsonObject();
        out.addProperty("title", Store.str(c, "title"));
        out.addProperty("link", FANQIE + Store.str(c, "id"));
        out.addProperty("tags", Store.str(c, "tags"));
        out.addProperty("intro", Store.str(c, "intro"));
        out.addProperty("ascending", false);
        out.add("episodes", groups);
        return out;
    }

    private static ApiServer.Reply mwaiDetail(JsonObject c) {
        StringBuilder html = new StringBuilder("<html><body><h1 class=\"comic-title\">").append(Store.str(c, "title"))
                .append("</h1><img class=\"comic-cover\" src=\"/media/img?n=mwai-").append(Store.str(c, "id"))
                .append(".png\"><p class=\"comic-intro\">").append(Store.str(c, "intro")).append("</p><ul class=\"chapter-list\">");
        // Newest chapter first, as the site lists them.
        for (int n = c.get("chapters").getAsInt(); n >= 1; n--) {
            html.append("<li><a href=\"/site/mwai_hosts/chapter/").append(Store.str(c, "id")).append("-").append(n)
                    .append("\">第").append(n).append("话</a></li>");
        }
        return new ApiServer.Reply(200, "text/html", html.append("</ul></body></html>").toString());
    }

    /** {"data": {"images": [{"url"}]}}: the chapter's pages (the reader moves them onto its chosen line). */
    private static JsonObject mwaiImages(JsonObject c, String chapter, ApiServer.Req req) {
        JsonArray images = new JsonArray();
        for (int p = 1; p <= c.get("pages").getAsInt(); p++) {
            JsonObject image = new JsonObject();
            image.addProperty("url", req.origin() + "/media/img?n=mwai-" + chapter + "-" + p + ".png");
            images.add(image);
        }
        JsonObject result = new JsonObject();
        result.add("images", images);
        JsonObject out = new JsonObject();
        out.add("data", result);
        return out;
    }

    /** The comic of a "http://fan.qie/<id>" link (or a bare id). */
    private static JsonObject comic(JsonObject data, String link) {
        String id = link.startsWith(FANQIE) ? link.substring(FANQIE.length()).split("/")[0] : link;
        return find(data.getAsJsonArray("fanqieComics"), id);
    }

    private static JsonObject tool(JsonObject data, ApiServer.Req req) {
        return find(data.getAsJsonArray("toolItems"), req.need("toolId", "缺少toolId"));
    }

    private static JsonObject find(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (id.equals(Store.str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiServer.Fail("不存在: " + id);
    }

    private static String pick(JsonObject tool, String key) {
        JsonArray list = tool.getAsJsonArray(key);
        return list.get(RANDOM.nextInt(list.size())).getAsString();
    }

    /** Entries any of whose text fields hold key (all for an empty key). */
    private static List<JsonObject> filter(JsonArray list, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            boolean hit = key == null || key.isBlank() || o.entrySet().stream()
                    .anyMatch(f -> f.getValue().isJsonPrimitive() && f.getValue().getAsString().contains(key.trim()));
            if (hit) {
                out.add(o);
            }
        }
        return out;
    }

    private static List<JsonObject> page(List<JsonObject> list, int page) {
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        return from >= list.size() ? List.of() : list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** A 60x80 PNG whose colour follows the name, sent as ISO-8859-1 text (see ApiServer.send). */
    private static String png(String name) throws Exception {
        BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, 60, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toString(StandardCharsets.ISO_8859_1);
    }
}
