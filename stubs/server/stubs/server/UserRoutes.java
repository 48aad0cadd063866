// Replacement server for the app's API, user area beyond AccountRoutes: profile edits, points
// (check-in, reward task, points codes), gift and activation codes, Alipay orders, avatars (with the
// object storage they are uploaded to), email change.
// Orders stay unpaid and no path here grants VIP: VIP follows the expire date the data holds.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UserRoutes {
    private static final int SIGN_SCORE = 10;
    private static final int VIDEO_AD_MAX_PER_DAY = 5;
    private static final int EMAIL_COST = 1000;
    private static final List<String> PLANS = List.of("PERMANENT", "YEAR", "MONTH");

    static void register(ApiServer server, Store store) {
        server.route("POST", "account/nickname", req -> {
            mainUser(store, req).addProperty("nickname", req.need("nickname", "请输入昵称"));
            return AccountRoutes.ok("修改成功", null);
        });

        server.route("POST", "account/sign", req -> {
            JsonObject user = mainUser(store, req);
            String sign = req.param("sign");
            user.addProperty("sign", sign == null ? "" : sign.trim());
            return AccountRoutes.ok("修改成功", null);
        });

        server.route("POST", "account/updatePassword", req -> {
            JsonObject user = mainUser(store, req);
            if (!req.need("oldPw", "请输入原密码").equals(Store.str(user, "password"))) {
                throw new ApiServer.Fail("原密码错误");
            }
            String newPw = req.need("newPw", "请输入新密码");
            if (newPw.length() < 6) {
                throw new ApiServer.Fail("密码至少6位");
            }
            user.addProperty("password", newPw);
            return AccountRoutes.ok("修改成功", null);
        });

        // Check-in state of today for the session's account.
        server.route("GET", "sign", req -> {
            JsonObject user = store.needUser(req);
            JsonObject out = new JsonObject();
            out.addProperty("isSign", today().equals(Store.str(user, "lastSign")));
            out.addProperty("signCount", intOf(user, "signCount"));
            return out;
        });

        // Daily check-in: adds SIGN_SCORE points once a day.
        server.route("GET", "wx/addScore", req -> {
            JsonObject user = mainUser(store, req);
            if (!"WX_SIGN_IN".equals(req.param("type"))) {
                throw new ApiServer.Fail("未知任务");
            }
            if (today().equals(Store.str(user, "lastSign"))) {
                throw new ApiServer.Fail("今日已打卡");
            }
            user.addProperty("lastSign", today());
            user.addProperty("signCount", intOf(user, "signCount") + 1);
            user.addProperty("score", intOf(user, "score") + SIGN_SCORE);
            return AccountRoutes.ok("签到成功", user.get("score").getAsInt());
        });

        // Reward-video task: at most VIDEO_AD_MAX_PER_DAY a day, 50 points for lifetime VIP, else 30.
        server.route("GET", "account/addScore", req -> {
            JsonObject user = mainUser(store, req);
            if (!"TASK_VIDEO_AD".equals(req.param("type"))) {
                throw new ApiServer.Fail("未知任务");
            }
            int count = today().equals(Store.str(user, "videoAdDay")) ? intOf(user, "videoAdCount") : 0;
            if (count >= VIDEO_AD_MAX_PER_DAY) {
                throw new ApiServer.Fail("今日任务已完成");
            }
            user.addProperty("videoAdDay", today());
            user.addProperty("videoAdCount", count + 1);
            user.addProperty("score", intOf(user, "score") + (lifetime(user) ? 50 : 30));
            return AccountRoutes.ok("积分已到账", user.get("score").getAsInt());
        });

        // Points codes: only codes issued to this account and not yet used.
        server.route("GET", "account/useScoreCode", req -> {
            JsonObject user = mainUser(store, req);
            JsonObject code = issued(store, "scoreCodes", req.need("code", "请输入兑换码"), user);
            code.addProperty("used", true);
            int add = code.get("add").getAsInt();
            user.addProperty("score", intOf(user, "score") + add);
            JsonObject out = new JsonObject();
            out.addProperty("add", add);
            return out;
        });

        // Activation codes: only a code issued to this account and not yet used adds its days. The
        // seed issues none and no route issues one, so every code is refused.
        server.route("GET", "account/useCode", req -> {
            JsonObject user = mainUser(store, req);
            if (req.intParam("uid", -1) != user.get("uid").getAsInt()) {
                throw new ApiServer.Fail("激活码无效");
            }
            JsonObject code = issued(store, "activationCodes", req.need("code", "请输入激活码"), user);
            code.addProperty("used", true);
            SimpleDateFormat format = new SimpleDateFormat(Store.DATE_FORMAT);
            String expire = Store.str(user, "expire");
            long from = Store.vipActive(expire) ? format.parse(expire).getTime() : System.currentTimeMillis();
            user.addProperty("expire", format.format(new Date(from + code.get("days").getAsLong() * 86_400_000L)));
            return Store.userInfo(user, null);
        });

        // Gift codes are handed to lifetime members only, one pair per account; others get empty codes.
        server.route("GET", "account/giftCode", req -> {
            JsonObject user = mainUser(store, req);
            JsonObject out = new JsonObject();
            out.addProperty("ai_code", lifetime(user) ? giftCode(store, user, "ai") : "");
            out.addProperty("parse_code", lifetime(user) ? giftCode(store, user, "parse") : "");
            return out;
        });

        // Alipay orders are recorded unpaid; nothing here ever marks one paid.
        server.route("POST", "alipay", req -> {
            JsonObject user = mainUser(store, req);
            int plan = PLANS.indexOf(req.need("orderType", "请选择套餐"));
            if (plan < 0) {
                throw new ApiServer.Fail("套餐不存在");
            }
            int price = Integer.parseInt(store.data.getAsJsonObject("appConfig").getAsJsonArray("prices").get(plan).getAsString());
            return order(store, user, PLANS.get(plan), price);
        });

        server.route("POST", "alipay/score", req -> {
            JsonObject user = mainUser(store, req);
            int amount = req.intParam("amount", 0);
            if (amount < 1 || amount > 999) {
                throw new ApiServer.Fail("金额须在1-999元之间");
            }
            return order(store, user, "SCORE", amount);
        });

        // A new email costs 1000 points; the account's password confirms the change.
        server.route("POST", "account/updateEmail", req -> {
            JsonObject user = mainUser(store, req);
            String email = req.need("email", "请输入新邮箱");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new ApiServer.Fail("邮箱格式不正确");
            }
            if (!req.need("password", "请输入验证码").equals(Store.str(user, "password"))) {
                throw new ApiServer.Fail("验证码错误");
            }
            JsonObject other = store.userByEmail(email);
            if (other != null && other != user) {
                throw new ApiServer.Fail("该邮箱已注册");
            }
            if (intOf(user, "score") < EMAIL_COST) {
                throw new ApiServer.Fail("您的积分不足");
            }
            user.addProperty("score", intOf(user, "score") - EMAIL_COST);
            user.addProperty("email", email);
            return AccountRoutes.ok("修改成功", null);
        });

        // Avatar upload, step 1: a one-time upload token for a new object key of this account.
        server.route("GET", "account/getToken/v2", req -> {
            JsonObject user = mainUser(store, req);
            if (req.intParam("uid", -1) != user.get("uid").getAsInt()) {
                throw new ApiServer.Fail("用户不匹配");
            }
            JsonObject token = new JsonObject();
            token.addProperty("token", Store.randomCode(24));
            token.addProperty("key", "avatar/" + user.get("uid").getAsInt() + "/" + Store.randomCode(8) + ".png");
            token.addProperty("uid", user.get("uid").getAsInt());
            store.data.getAsJsonArray("uploadTokens").add(token);
            JsonObject out = new JsonObject();
            out.add("token", token.get("token"));
            out.add("key", token.get("key"));
            return out;
        });

        // Step 2, the object storage: a multipart form (token, key, file) stored under the key
        // that token was issued for.
        server.route("POST", "upload", req -> {
            Map<String, String> parts = multipart(req);
            JsonObject token = null;
            for (JsonElement e : store.data.getAsJsonArray("uploadTokens")) {
                if (e.getAsJsonObject().get("token").getAsString().equals(parts.get("token"))) {
                    token = e.getAsJsonObject();
                }
            }
            String file = parts.get("file");
            if (token == null || !token.get("key").getAsString().equals(parts.get("key"))) {
                return new ApiServer.Reply(401, "application/json", "{\"error\":\"bad token\"}");
            }
            if (file == null || file.isEmpty()) {
                return new ApiServer.Reply(400, "application/json", "{\"error\":\"no file\"}");
            }
            store.data.getAsJsonArray("uploadTokens").remove(token);
            JsonObject upload = new JsonObject();
            upload.add("key", token.get("key"));
            upload.add("uid", token.get("uid"));
            upload.addProperty("size", file.length());
            store.data.getAsJsonArray("uploads").add(upload);
            JsonObject out = new JsonObject();
            out.add("key", token.get("key"));
            return out;
        });

        // Step 3: the uploaded object of this account becomes its avatar.
        server.route("POST", "account/avatar/v2", req -> {
            JsonObject user = mainUser(store, req);
            String key = req.need("key", "请上传头像");
            for (JsonElement e : store.data.getAsJsonArray("uploads")) {
                JsonObject upload = e.getAsJsonObject();
                if (upload.get("key").getAsString().equals(key) && upload.get("uid").getAsInt() == user.get("uid").getAsInt()) {
                    user.addProperty("avatar", req.origin() + "/storage/" + key);
                    return Store.userInfo(user, null);
                }
            }
            throw new ApiServer.Fail("头像不存在");
        });

        server.route("GET", "getGifAvatar", req -> store.data.get("gifAvatars"));

        // The first animated avatar costs 5000 points, each later one 1000.
        server.route("POST", "account/avatar/gif", req -> {
            JsonObject user = mainUser(store, req);
            String url = req.need("url", "请选择头像");
            int cost = user.has("gifAvatarUsed") ? 1000 : 5000;
            if (intOf(user, "score") < cost) {
                throw new ApiServer.Fail("您的积分不足");
            }
            user.addProperty("score", intOf(user, "score") - cost);
            user.addProperty("avatar", url);
            user.addProperty("gifAvatarUsed", true);
            JsonObject out = new JsonObject();
            out.addProperty("avatar", url);
            out.addProperty("score", user.get("score").getAsInt());
            out.addProperty("useScore", cost);
            return out;
        });
    }

    /** The fields of a multipart form: text values, and the file as text for its size. */
    private static Map<String, String> multipart(ApiServer.Req req) {
        Map<String, String> out = new HashMap<>();
        String type = req.exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return out;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : req.body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String value = part.substring(head + 4);
            out.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return out;
    }

    /** The session's main account; sub-accounts (auth-code logins) may not change it. */
    private static JsonObject mainUser(Store store, ApiServer.Req req) {
        JsonObject user = store.needUser(req);
        if (store.session(req).authCode() != null) {
            throw new ApiServer.Fail("请使用主账号操作");
        }
        return user;
    }

    /** An unused code of the list [key] issued to [user], else a business failure. */
    private static JsonObject issued(Store store, String key, String code, JsonObject user) {
        JsonArray codes = store.data.has(key) ? store.data.getAsJsonArray(key) : new JsonArray();
        for (JsonElement e : codes) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("code").getAsString().equalsIgnoreCase(code)
                    && c.get("owner").getAsInt() == user.get("uid").getAsInt() && !c.get("used").getAsBoolean()) {
                return c;
            }
        }
        throw new ApiServer.Fail(key.equals("scoreCodes") ? "兑换码无效" : "激活码无效");
    }

    private static String giftCode(Store store, JsonObject user, String type) {
        JsonArray codes = store.data.getAsJsonArray("giftCodes");
        for (JsonElement e : codes) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("owner").getAsInt() == user.get("uid").getAsInt() && type.equals(Store.str(c, "type"))) {
                return c.get("code").getAsString();
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("code", Store.randomCode(10));
        c.addProperty("owner", user.get("uid").getAsInt());
        c.addProperty("type", type);
        codes.add(c);
        return c.get("code").getAsString();
    }

    private static JsonObject order(Store store, JsonObject user, String type, int amount) {
        JsonObject order = new JsonObject();
        String no = Store.randomCode(16);
        order.addProperty("outTradeNo", no);
        order.addProperty("uid", user.get("uid").getAsInt());
        order.addProperty("type", type);
        order.addProperty("amount", amount);
        order.addProperty("paid", false);
        store.data.getAsJsonArray("orders").add(order);
        JsonObject out = new JsonObject();
        out.addProperty("info", "out_trade_no=" + no + "&total_amount=" + amount
                + "&subject=" + URLEncoder.encode(type, StandardCharsets.UTF_8));
        return out;
    }

    private static boolean lifetime(JsonObject user) {
        String expire = Store.str(user, "expire");
        return expire != null && expire.compareTo("2100-01-01") >= 0;
    }

    private static int intOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static String today() {
        return Store.now().substring(0, 10);
    }
}
