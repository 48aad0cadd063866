// Replacement server for the app's API (tests and the start command): the logged-in user's
// favourites (account/collect*) and watch/read history (account/history*), kept in memory.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class CollectRoutes {
    private static final int HISTORY_PAGE_SIZE = 20;

    static void register(ApiServer server, Store store) {
        // sortBy = TIME_DESC (default), TIME or TITLE; optional type (0 watching, 1 want, 2 done) and isComic.
        server.route("GET", "account/collect", req -> {
            List<JsonObject> list = mine(store, req, "collections");
            String type = req.param("type");
            list.removeIf(c -> type != null && !type.equals(Store.str(c, "type")));
            Comparator<JsonObject> byTime = Comparator.comparing(c -> Store.str(c, "createTime"));
            String sortBy = req.param("sortBy");
            list.sort("TITLE".equals(sortBy) ? Comparator.comparing(c -> Store.str(c, "title"))
                    : "TIME".equals(sortBy) ? byTime : byTime.reversed());
            return paging(list, 1, false);
        });

        server.route("GET", "account/collect/search", req -> {
            String keyword = req.need("keyword", "请输入关键字");
            List<JsonObject> list = mine(store, req, "collections");
            list.removeIf(c -> !Store.str(c, "title").contains(keyword));
            return list;
        });

        server.route("GET", "account/isCollect", req -> {
            String url = req.need("url", "缺少链接");
            JsonObject result = new JsonObject();
            result.addProperty("collect", mine(store, req, "collections").stream()
                    .anyMatch(c -> url.equals(Store.str(c, "url"))));
            return result;
        });

        server.route("POST", "account/collect", req -> {
            JsonObject user = store.needUser(req);
            String url = req.need("url", "缺少链接");
            List<JsonObject> list = mine(store, req, "collections");
            if (list.stream().anyMatch(c -> url.equals(Store.str(c, "url")))) {
                return AccountRoutes.ok("已收藏", null);
            }
            // The app shows collectionMax + 100 as the limit.
            if (list.size() >= user.get("collectionMax").getAsInt() + 100) {
                throw new ApiServer.Fail("收藏数量已达上限");
            }
            JsonObject c = entry(user, req);
            c.addProperty("type", 0);
            c.add("latestPlayTitle", null);
            c.add("latestPlayUrl", null);
            c.addProperty("update", "");
            store.data.getAsJsonArray("collections").add(c);
            return AccountRoutes.ok("收藏成功", null);
        });

        server.route("POST", "account/collect/update", req -> {
            String url = req.need("url", "缺少链接");
            for (JsonObject c : mine(store, req, "collections")) {
                if (url.equals(Store.str(c, "url"))) {
                    c.addProperty("type", req.intParam("type", 0));
                    return AccountRoutes.ok("修改成功", null);
                }
            }
            throw new ApiServer.Fail("未收藏");
        });

        server.route("DELETE", "account/collect", req -> {
            String url = req.need("url", "缺少链接");
            remove(store, req, "collections", c -> url.equals(Store.str(c, "url")));
            return AccountRoutes.ok("已取消收藏", null);
        });

        server.route("DELETE", "account/collect/delAll", req -> {
            remove(store, req, "collections", c -> true);
            return AccountRoutes.ok("已清空", null);
        });

        // Newest first, 20 per page; the next page starts before lastCreateTime.
        server.route("GET", "account/history", req -> {
            List<JsonObject> list = mine(store, req, "history");
            String last = req.param("lastCreateTime");
            list.removeIf(h -> last != null && !last.isEmpty() && Store.str(h, "createTime").compareTo(last) >= 0);
            list.sort(Comparator.comparing((JsonObject h) -> Store.str(h, "createTime")).reversed());
            boolean more = list.size() > HISTORY_PAGE_SIZE;
            return paging(list.subList(0, Math.min(list.size(), HISTORY_PAGE_SIZE)), 1, more);
        });

        // One entry per title; watching again moves it to the top and marks the favourite's progress.
        server.route("POST", "account/history", req -> {
            JsonObject user = store.needUser(req);
            String url = req.need("url", "缺少链接");
            remove(store, req, "history", h -> url.equals(Store.str(h, "url")));
            JsonObject h = entry(user, req);
            h.addProperty("latestPlayTitle", req.param("playTitle"));
            h.addProperty("latestPlayUrl", req.param("playUrl"));
            store.data.getAsJsonArray("history").add(h);
            for (JsonObject c : mine(store, req, "collections")) {
                if (url.equals(Store.str(c, "url"))) {
                    c.addProperty("latestPlayTitle", req.param("playTitle"));
                    c.addProperty("latestPlayUrl", req.param("playUrl"));
                }
            }
            return AccountRoutes.ok("ok", null);
        });

        server.route("DELETE", "account/history", req -> {
            String playUrl = req.need("playUrl", "缺少链接");
            remove(store, req, "history", h -> playUrl.equals(Store.str(h, "latestPlayUrl")));
            return AccountRoutes.ok("已删除", null);
        });

        server.route("DELETE", "account/history/delAll", req -> {
            remove(store, req, "history", h -> true);
            return AccountRoutes.ok("已清空", null);
        });
    }

    /** A new favourite or history entry of the user from the form fields. */
    private static JsonObject entry(JsonObject user, ApiServer.Req req) {
        JsonObject e = new JsonObject();
        e.addProperty("uid", user.get("uid").getAsInt());
        e.addProperty("isComic", "true".equals(req.param("isComic")));
        e.addProperty("title", req.param("title") == null ? "" : req.param("title"));
        e.addProperty("cover", req.param("cover"));
        e.addProperty("url", req.param("url"));
        e.addProperty("createTime", Store.now());
        return e;
    }

    /** The session user's entries of a list, filtered by isComic when the request names it. */
    private static List<JsonObject> mine(Store store, ApiServer.Req req, String name) {
        int uid = store.needUser(req).get("uid").getAsInt();
        String comic = req.param("isComic");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.data.getAsJsonArray(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("uid").getAsInt() == uid
                    && (comic == null || o.get("isComic").getAsBoolean() == "true".equals(comic))) {
                out.add(o);
            }
        }
        return out;
    }

    private static void remove(Store store, ApiServer.Req req, String name, java.util.function.Predicate<JsonObject> which) {
        List<JsonObject> gone = mine(store, req, name);
        gone.removeIf(which.negate());
        JsonArray all = store.data.getAsJsonArray(name);
        for (JsonObject o : gone) {
            all.remove(o);
        }
    }

    /** A BasePagingResult: {results, page, hasMore, total}. */
    private static JsonObject paging(List<JsonObject> results, int page, boolean hasMore) {
        JsonObject out = new JsonObject();
        JsonArray array = new JsonArray();
        results.forEach(array::add);
        out.add("results", array);
        out.addProperty("page", page);
        out.addProperty("hasMore", hasMore);
        out.addProperty("total", results.size());
        return out;
    }
}
