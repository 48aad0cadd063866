// Replacement server for the app's API (tests and the start command): the detail area — anime
// details from the catalogue and the detail cache (cacheDetail), recommendations, comments
// (list by maxId, post, reply, report, delete, manage), the invite info and the seek-bar thumb shop.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class DetailRoutes {
    private static final int COMMENT_PAGE_SIZE = 20;
    private static final int THUMB_PRICE = 2000;
    private static final int INVITE_POINTS = 100;

    static void register(ApiServer server, Store store) {
        // A detail saved by a client (POST) wins; otherwise this server's own anime "/anime/<id>".
        server.route("GET", "cacheDetail", req -> {
            String url = req.need("detailUrl", "缺少链接");
            JsonObject out = new JsonObject();
            out.addProperty("code", 0);
            JsonObject cached = store.data.getAsJsonObject("detailCache");
            if (cached.has(url)) {
                out.add("detail", JsonParser.parseString(cached.get(url).getAsString()));
                return out;
            }
            JsonObject anime = req.isOwn(url) ? animeOf(store, path(url)) : null;
            out.add("detail", anime == null ? null : detail(anime, path(url)));
            return out;
        });

        server.route("POST", "cacheDetail", req -> {
            String url = req.need("detailUrl", "缺少链接");
            store.data.getAsJsonObject("detailCache").addProperty(url, req.need("snapshot", "缺少数据"));
            return AccountRoutes.ok("ok", null);
        });

        server.route("GET", "recommend", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : store.data.getAsJsonArray("animes")) {
                JsonObject a = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("title", Store.str(a, "title"));
                item.addProperty("img", req.origin() + Store.str(a, "cover"));
                item.addProperty("link", req.origin() + "/anime/" + a.get("id").getAsInt());
                item.addProperty("update", Store.str(a, "update"));
                out.add(item);
            }
            return out;
        });

        // Newest first, 20 per page; the next page holds the ids below maxId.
        server.route("GET", "comment", req -> {
            String link = path(req.need("link", "缺少链接"));
            long maxId = req.param("maxId") == null ? Long.MAX_VALUE : Long.parseLong(req.param("maxId"));
            List<JsonObject> list = comments(store);
            list.removeIf(c -> !link.equals(path(Store.str(c, "link"))) || c.get("id").getAsLong() >= maxId);
            return newest(list, req);
        });

        server.route("POST", "comment", req -> {
            JsonObject user = store.needUser(req);
            String content = req.need("content", "请输入评论内容");
            JsonObject c = new JsonObject();
            long id = 0;
            for (JsonObject o : comments(store)) {
                id = Math.max(id, o.get("id").getAsLong());
            }
            c.addProperty("id", id + 1);
            c.addProperty("uid", user.get("uid").getAsInt());
            c.addProperty("nickname", Store.str(user, "nickname"));
            c.addProperty("avatar", Store.str(user, "avatar"));
            c.addProperty("content", content);
            c.addProperty("createTime", Store.now());
            c.addProperty("link", req.need("link", "缺少链接"));
            c.addProperty("title", req.param("title"));
            c.addProperty("detail", "true".equals(req.param("isDetail")));
            c.addProperty("reportCount", 0);
            c.addProperty("itemType", 0);
            String replyId = req.param("replyId");
            if (replyId != null && !replyId.isEmpty()) {
                JsonObject to = byId(store, Long.parseLong(replyId));
                c.addProperty("replyUid", to.get("uid").getAsInt());
                c.addProperty("replyNickname", Store.str(to, "nickname"));
            }
            store.data.getAsJsonArray("comments").add(c);
            return AccountRoutes.ok("评论成功", null);
        });

        // One report per user and comment.
        server.route("GET", "account/reportComment", req -> {
            int uid = store.needUser(req).get("uid").getAsInt();
            JsonObject c = byId(store, Long.parseLong(req.need("commentId", "缺少评论")));
            JsonArray by = c.has("reportedBy") ? c.getAsJsonArray("reportedBy") : new JsonArray();
            for (JsonElement e : by) {
                if (e.getAsInt() == uid) {
                    throw new ApiServer.Fail("您已举报过该评论");
                }
            }
            by.add(uid);
            c.add("reportedBy", by);
            c.addProperty("reportCount", by.size());
            return AccountRoutes.ok("举报成功", null);
        });

        server.route("POST", "comment/delete", req -> {
            int uid = store.needUser(req).get("uid").getAsInt();
            JsonObject c = byId(store, Long.parseLong(req.need("id", "缺少评论")));
            if (c.get("uid").getAsInt() != uid) {
                throw new ApiServer.Fail("只能删除自己的评论");
            }
            store.data.getAsJsonArray("comments").remove(c);
            return AccountRoutes.ok("已删除", null);
        });

        // ALL: the newest of everyone; SELF: the user's own; REPLY: replies to the user.
        server.route("GET", "comment/manage", req -> {
            int uid = store.needUser(req).get("uid").getAsInt();
            String type = req.need("type", "缺少类型");
            List<JsonObject> list = comments(store);
            if (type.equals("SELF")) {
                list.removeIf(c -> c.get("uid").getAsInt() != uid);
            } else if (type.equals("REPLY")) {
                list.removeIf(c -> !c.has("replyUid") || c.get("replyUid").getAsInt() != uid);
            }
            return newest(list, req);
        });

        // Each invited user brings points; they are pending until the invitee has been a member.
        server.route("GET", "invite/info", req -> {
            JsonObject user = store.needUser(req);
            int uid = user.get("uid").getAsInt();
            int invited = 0;
            int pending = 0;
            for (JsonElement e : store.data.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                if (u.has("invitedBy") && u.get("invitedBy").getAsInt() == uid) {
                    invited++;
                    if (Store.str(u, "expire") == null) {
                        pending++;
                    }
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("shareCode", Store.str(user, "shareCode"));
            out.addProperty("shareUrl", req.origin() + "/invite?code=" + Store.str(user, "shareCode"));
            out.addProperty("invitedCount", invited);
            out.addProperty("pendingCount", pending);
            out.addProperty("earnedPoints", (invited - pending) * INVITE_POINTS);
            out.addProperty("pendingPoints", pending * INVITE_POINTS);
            JsonArray posts = new JsonArray();
            store.data.getAsJsonArray("animes").forEach(a -> posts.add(req.origin() + Store.str(a.getAsJsonObject(), "cover")));
            out.add("posts", posts);
            return out;
        });

        server.route("GET", "thumb/haves", req -> thumbs(store.needUser(req)));

        server.route("GET", "thumb", req -> {
            JsonArray haves = thumbs(store.needUser(req));
            return AccountRoutes.ok("ok", haves.contains(new com.google.gson.JsonPrimitive(req.intParam("positon", -1))));
        });

        // Buys a thumb for points and answers the score left.
        server.route("POST", "thumb", req -> {
            JsonObject user = store.needUser(req);
            int position = req.intParam("positon", -1);
            JsonArray haves = thumbs(user);
            if (haves.contains(new com.google.gson.JsonPrimitive(position))) {
                throw new ApiServer.Fail("您已拥有该图标");
            }
            int score = user.get("score").getAsInt();
            if (score < THUMB_PRICE) {
                throw new ApiServer.Fail("积分不足");
            }
            user.addProperty("score", score - THUMB_PRICE);
            haves.add(position);
            user.add("thumbs", haves);
            return AccountRoutes.ok("兑换成功", score - THUMB_PRICE);
        });
    }

    /** A link without its origin. */
    static String path(String link) {
        return link.replaceFirst("^https?://[^/]+", "");
    }

    /** The catalogue anime (seed animes, and the browse area's) of a path "/anime/<id>", or null. */
    static JsonObject animeOf(Store store, String path) {
        if (!path.matches("/anime/\\d+")) {
            return null;
        }
        int id = Integer.parseInt(path.substring("/anime/".length()));
        for (String list : new String[]{"animes", "browseAnimes"}) {
            if (!store.data.has(list)) {
                continue;
            }
            for (JsonElement e : store.data.getAsJsonArray(list)) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** An AnimeDetail without origin: one line, its episodes "/anime/<id>/<n>". */
    static JsonObject detail(JsonObject anime, String path) {
        JsonObject d = new JsonObject();
        d.addProperty("title", Store.str(anime, "title"));
        d.addProperty("cover", Store.str(anime, "cover"));
        d.addProperty("area", Store.str(anime, "area"));
        d.addProperty("years", Store.str(anime, "year"));
        d.addProperty("tags", Store.str(anime, "tags"));
        d.addProperty("intro", Store.str(anime, "intro"));
        d.addProperty("link", path);
        d.add("episodes", episodeLines(anime, path, null));
        JsonArray names = new JsonArray();
        names.add("线路1");
        d.add("lines", names);
        return d;
    }

    /** One line of the anime's episodes "<base>/<n>"; with [selected], each says whether it is the one chosen. */
    static JsonArray episodeLines(JsonObject anime, String base, String selected) {
        JsonArray episodes = new JsonArray();
        for (int n = 1; n <= anime.get("episodes").getAsInt(); n++) {
            JsonObject ep = new JsonObject();
            ep.addProperty("name", String.format("第%02d集", n));
            ep.addProperty("link", base + "/" + n);
            if (selected != null) {
                ep.addProperty("select", String.valueOf(n).equals(selected));
            }
            episodes.add(ep);
        }
        JsonArray lines = new JsonArray();
        lines.add(episodes);
        return lines;
    }

    private static List<JsonObject> comments(Store store) {
        List<JsonObject> out = new ArrayList<>();
        store.data.getAsJsonArray("comments").forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private static JsonObject byId(Store store, long id) {
        for (JsonObject c : comments(store)) {
            if (c.get("id").getAsLong() == id) {
                return c;
            }
        }
        throw new ApiServer.Fail("评论不存在");
    }

    /** The first page, newest first; a link without origin (seed data) gets this server's. */
    private static List<JsonObject> newest(List<JsonObject> list, ApiServer.Req req) {
        list.sort(Comparator.comparing((JsonObject c) -> c.get("id").getAsLong()).reversed());
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject c : list.subList(0, Math.min(list.size(), COMMENT_PAGE_SIZE))) {
            JsonObject copy = c.deepCopy();
            if (Store.str(c, "link").startsWith("/")) {
                copy.addProperty("link", req.origin() + Store.str(c, "link"));
            }
            page.add(copy);
        }
        return page;
    }

    private static JsonArray thumbs(JsonObject user) {
        return user.has("thumbs") ? user.getAsJsonArray("thumbs") : new JsonArray();
    }
}
