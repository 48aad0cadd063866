// Replacement server (tests and the start command) for the play area: the episode pages of the
// catalogue and the player page they embed (the outside play site the play page parses), the video
// files, the cached video address of an episode (getVideoUrl / cachePlay), the danmaku of an
// episode (getAllDanmu / addDanmu), the cast start report (startPlay), the web player's play
// record (play), the play detail of an episode for the web player (mobile/animePlay) and the
// cloud-disk resource page (pan).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PlayRoutes {
    /** Heights of the variants of an episode with several qualities. */
    private static final int[] HEIGHTS = {1080, 720};

    static void register(ApiServer server, Store store) {
        // One page per episode "/anime/<id>/<n>" and one video "/media/<id>-<n>.m3u8"; the
        // router matches whole paths, so each is registered for the catalogue of the seed.
        for (JsonElement e : store.data.getAsJsonArray("animes")) {
            int id = e.getAsJsonObject().get("id").getAsInt();
            for (int n = 1; n <= e.getAsJsonObject().get("episodes").getAsInt(); n++) {
                final int number = n;
                server.route("GET", "anime/" + id + "/" + n, req -> episodePage(store, req, id, number));
                server.route("GET", "media/" + id + "-" + n + ".m3u8", req -> video(store, id, number));
                // The quality variants of an episode that has several (seed "qualityEpisodes").
                for (int height : HEIGHTS) {
                    server.route("GET", "media/" + id + "-" + n + "-" + height + "p.m3u8", req ->
                            quality(store, id, number) ? segments(id, number) : new ApiServer.Reply(404, "text/plain", "not found"));
                }
            }
        }

        // The embedded player of a play site: a page whose video plays the address in "url".
        server.route("GET", "player", req -> new ApiServer.Reply(200, "text/html",
                "<html><body><video id=\"video\" src=\"" + req.need("url", "缺少地址") + "\"></video></body></html>"));

        // The cached address of an episode page, or no data when none was saved.
        server.route("GET", "getVideoUrl", req -> {
            String page = DetailRoutes.path(req.need("playUrl", "缺少链接"));
            JsonObject cache = store.data.getAsJsonObject("playCache");
            if (!cache.has(page)) {
                return AccountRoutes.ok("无缓存", null);
            }
            String video = cache.get(page).getAsString();
            return AccountRoutes.ok("ok", video.startsWith("/") ? req.origin() + video : video);
        });

        server.route("POST", "cachePlay", req -> {
            String page = DetailRoutes.path(req.need("playUrl", "缺少链接"));
            String video = req.need("videoUrl", "缺少地址");
            store.data.getAsJsonObject("playCache").addProperty(page,
                    video.startsWith(req.origin()) ? DetailRoutes.path(video) : video);
            return AccountRoutes.ok("ok", null);
        });

        // The danmaku of one episode (title + episode name), in playing order.
        server.route("GET", "getAllDanmu", req -> {
            String title = req.need("title", "缺少标题");
            String number = req.need("number", "缺少集数");
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement d : store.data.getAsJsonArray("danmaku")) {
                JsonObject o = d.getAsJsonObject();
                if (title.equals(Store.str(o, "title")) && number.equals(Store.str(o, "number"))) {
                    list.add(o);
                }
            }
            list.sort(Comparator.comparingLong(o -> o.get("time").getAsLong()));
            return list;
        });

        server.route("POST", "addDanmu", req -> {
            JsonObject d = new JsonObject();
            d.addProperty("title", req.need("title", "缺少标题"));
            d.addProperty("number", req.need("number", "缺少集数"));
            d.addProperty("content", req.need("content", "弹幕不能为空"));
            d.addProperty("time", Long.parseLong(req.need("time", "缺少时间")));
            d.addProperty("color", req.intParam("color", 0xFFFFFF));
            d.addProperty("type", req.intParam("type", 1));
            JsonObject user = store.currentUser(req);
            d.addProperty("uid", user == null ? null : user.get("uid").getAsInt());
            d.addProperty("createTime", Store.now());
            store.data.getAsJsonArray("danmaku").add(d);
            return AccountRoutes.ok("发送成功", null);
        });

        // The web player's record of a played address: the episode page, its name and the video
        // address, with the user and the time.
        server.route("POST", "play", req -> {
            JsonObject play = new JsonObject();
            play.addProperty("url", req.need("url", "缺少链接"));
            play.addProperty("name", req.param("name"));
            play.addProperty("playLink", req.need("playLink", "缺少地址"));
            JsonObject user = store.currentUser(req);
            play.addProperty("uid", user == null ? null : user.get("uid").getAsInt());
            play.addProperty("createTime", Store.now());
            store.data.getAsJsonArray("plays").add(play);
            return AccountRoutes.ok("ok", null);
        });

        // The play detail of an episode page (the web player's episode switch): title, number,
        // the anime's link and its episodes, the asked one selected.
        server.route("GET", "mobile/animePlay", req -> {
            String link = req.need("link", "缺少链接");
            Matcher m = Pattern.compile("/anime/(\\d+)/(\\d+)$").matcher(DetailRoutes.path(link));
            JsonObject anime = m.find() ? anime(store, Integer.parseInt(m.group(1))) : null;
            if (anime == null || Integer.parseInt(m.group(2)) > anime.get("episodes").getAsInt()) {
                throw new ApiServer.Fail("没有找到该集");
            }
            String animeLink = req.origin() + "/anime/" + m.group(1);
            JsonObject d = new JsonObject();
            d.addProperty("title", Store.str(anime, "title"));
            d.addProperty("number", String.format("第%02d集", Integer.parseInt(m.group(2))));
            d.addProperty("playLink", animeLink + "/" + m.group(2));
            d.addProperty("link", animeLink);
            d.addProperty("animeLink", animeLink);
            d.add("episodes", DetailRoutes.episodeLines(anime, animeLink, m.group(2)));
            return d;
        });

        // The resource site's page for a keyword: the cloud-disk link of each matching anime with
        // its extraction code.
        server.route("GET", "pan", req -> {
            String keyword = req.need("kw", "缺少关键词");
            StringBuilder html = new StringBuilder("<html><body>");
            for (JsonElement e : store.data.getAsJsonArray("panResources")) {
                JsonObject r = e.getAsJsonObject();
                if (Store.str(r, "title").contains(keyword)) {
                    html.append("<div><a class=\"res_links_a\" href=\"").append(Store.str(r, "url")).append("\">")
                            .append(Store.str(r, "title")).append("</a> (提取码: <span class=\"res_links_pswd\">")
                            .append(Store.str(r, "password")).append(")</span></div>");
                }
            }
            return new ApiServer.Reply(200, "text/html", html.append("</body></html>").toString());
        });

        // A cast to a TV started: kept with the user and the time the app reports.
        server.route("GET", "startPlay", req -> {
            JsonObject start = new JsonObject();
            JsonObject user = store.currentUser(req);
            start.addProperty("uid", user == null ? null : user.get("uid").getAsInt());
            start.addProperty("startTime", Long.parseLong(req.need("startTime", "缺少时间")));
            store.data.getAsJsonArray("castStarts").add(start);
            return AccountRoutes.ok("ok", null);
        });
    }

    /** The catalogue anime with this id, or null. */
    private static JsonObject anime(Store store, int id) {
        for (JsonElement e : store.data.getAsJsonArray("animes")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean offline(Store store, int id, int n) {
        for (JsonElement e : store.data.getAsJsonArray("offlineEpisodes")) {
            if (e.getAsString().equals(id + "/" + n)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The play page of an episode: its line buttons (#playroad) and the embedded player whose
     * address carries the video. An episode taken offline keeps its page without a player.
     */
    private static ApiServer.Reply episodePage(Store store, ApiServer.Req req, int id, int n) {
        JsonObject anime = anime(store, id);
        if (anime == null || n > anime.get("episodes").getAsInt()) {
            return new ApiServer.Reply(404, "text/html", "<html><body>404</body></html>");
        }
        StringBuilder html = new StringBuilder("<html><head><title>")
                .append(Store.str(anime, "title")).append(String.format(" 第%02d集", n))
                .append("</title></head><body>");
        if (offline(store, id, n)) {
            html.append("<div id=\"playroad\"><a href=\"#\">线路1</a></div><p>视频已下架</p>");
        } else {
            // Two lines: the second plays the same video from another address; a click on a line
            // puts its player into the frame.
            String player = "/player?url=" + req.origin() + "/media/" + id + "-" + n + ".m3u8";
            html.append("<div id=\"playroad\"><a href=\"#\" onclick=\"document.getElementById('player').src=this.dataset.src\" data-src=\"")
                    .append(player).append("\">线路1</a><a href=\"#\" onclick=\"document.getElementById('player').src=this.dataset.src\" data-src=\"")
                    .append(player).append("?line=2\">线路2</a></div><iframe id=\"player\" src=\"").append(player).append("\"></iframe>");
        }
        return new ApiServer.Reply(200, "text/html", html.append("</body></html>").toString());
    }

    /** Whether the episode is offered in several qualities (seed "qualityEpisodes", "id/n"). */
    private static boolean quality(Store store, int id, int n) {
        for (JsonElement e : store.data.getAsJsonArray("qualityEpisodes")) {
            if (e.getAsString().equals(id + "/" + n)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An HLS playlist of the episode: 24 minutes in ten-second segments; for an episode with
     * several qualities, the master playlist of its variants.
     */
    private static ApiServer.Reply video(Store store, int id, int n) {
        JsonObject anime = anime(store, id);
        if (anime == null || n > anime.get("episodes").getAsInt() || offline(store, id, n)) {
            return new ApiServer.Reply(404, "text/plain", "not found");
        }
        if (quality(store, id, n)) {
            StringBuilder master = new StringBuilder("#EXTM3U\n");
            for (int height : HEIGHTS) {
                master.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(height * 2500).append(",RESOLUTION=")
                        .append(height * 16 / 9).append('x').append(height).append('\n')
                        .append(id).append('-').append(n).append('-').append(height).append("p.m3u8\n");
            }
            return new ApiServer.Reply(200, "application/vnd.apple.mpegurl", master.toString());
        }
        return segments(id, n);
    }

    /** The media playlist of an episode (or of one of its qualities). */
    private static ApiServer.Reply segments(int id, int n) {
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
        for (int i = 0; i < 144; i++) {
            m3u8.append("#EXTINF:10.0,\n").append(id).append('-').append(n).append('-').append(i).append(".ts\n");
        }
        return new ApiServer.Reply(200, "application/vnd.apple.mpegurl", m3u8.append("#EXT-X-ENDLIST\n").toString());
    }
}
