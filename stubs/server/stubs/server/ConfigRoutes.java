// Replacement server for the app's API (tests and the start command): base config, domain probe,
// app config, rules, notices and the agreement pages, all taken from the state in seed.json.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class ConfigRoutes {
    static void register(ApiServer server, Store store) {
        JsonObject data = store.data;

        // Bootstrap config: this server as the only domain, plus the current version info.
        server.route("GET", "app", req -> {
            JsonObject base = new JsonObject();
            JsonArray domains = new JsonArray();
            domains.add(req.origin());
            base.add("domain", domains);
            base.add("version", data.get("version"));
            return base;
        });

        server.route("GET", "checkNetwork", req -> new ApiServer.Reply(200, "text/plain", "ok"));

        server.route("GET", "mobile/config", req -> {
            JsonObject config = data.getAsJsonObject("appConfig").deepCopy();
            config.add("updateInfo", data.get("version"));
            return config;
        });

        // Prices for the pay page, the same ones the app config lists.
        server.route("GET", "payConfig", req -> {
            JsonObject pay = new JsonObject();
            JsonArray prices = new JsonArray();
            for (JsonElement p : data.getAsJsonObject("appConfig").getAsJsonArray("prices")) {
                prices.add(Integer.parseInt(p.getAsString()));
            }
            pay.add("prices", prices);
            return pay;
        });

        server.route("GET", "mineItems", req -> { com.google.gson.JsonArray all = data.getAsJsonArray("mineItems").deepCopy(); if (data.has("toolItems")) all.addAll(data.getAsJsonArray("toolItems")); return all; });
        server.route("GET", "parseRule", req -> data.get("parseRule"));
        server.route("GET", "search/rule", req -> data.get("searchRules"));
        server.route("GET", "banList", req -> data.get("banList"));
        server.route("GET", "error", req -> data.get("notice"));

        // The promotion is offered only to clients without an active VIP.
        server.route("GET", "discountInfo", req -> {
            JsonObject user = store.currentUser(req);
            if (user != null && Store.vipActive(Store.str(user, "expire"))) {
                return new JsonObject();
            }
            return data.get("discount");
        });

        // Counts app loads; the app ignores the answer.
        server.route("GET", "load124", req -> {
            int loads = data.has("loads") ? data.get("loads").getAsInt() + 1 : 1;
            data.addProperty("loads", loads);
            return AccountRoutes.ok("ok", null);
        });

        server.route("GET", "agreement", req -> page(data.getAsJsonObject("pages"), "agreement"));
        server.route("GET", "privacy", req -> page(data.getAsJsonObject("pages"), "privacy"));
    }

    private static ApiServer.Reply page(JsonObject pages, String name) {
        JsonObject p = pages.getAsJsonObject(name);
        String title = p.get("title").getAsString();
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + p.get("text").getAsString() + "</p></body></html>";
        return new ApiServer.Reply(200, "text/html", html);
    }
}
