// Replacement server for the app's API (tests and the start command): accounts, sessions, VIP
// state and sub-account auth codes. VIP follows the account's expire date only.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

class AccountRoutes {
    /** Auth codes cost nothing, but the app offers them only from this many points on. */
    private static final int AUTH_CODE_MIN_SCORE = 10000;

    static void register(ApiServer server, Store store) {
        server.route("POST", "account/register", req -> {
            String nickname = req.need("nickname", "请输入昵称");
            String email = req.need("email", "请输入邮箱");
            String password = req.need("password", "请输入密码");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new ApiServer.Fail("邮箱格式不正确");
            }
            if (password.length() < 6) {
                throw new ApiServer.Fail("密码至少6位");
            }
            if (store.userByEmail(email) != null) {
                throw new ApiServer.Fail("该邮箱已注册");
            }
            String invite = req.param("inviteCode");
            JsonObject inviter = null;
            if (invite != null && !invite.isBlank()) {
                inviter = findByShareCode(store, invite.trim());
                if (inviter == null) {
                    throw new ApiServer.Fail("邀请码无效");
                }
            }
            JsonArray users = store.data.getAsJsonArray("users");
            int uid = 0;
            for (JsonElement e : users) {
                uid = Math.max(uid, e.getAsJsonObject().get("uid").getAsInt());
            }
            JsonObject user = new JsonObject();
            user.addProperty("uid", uid + 1);
            user.addProperty("nickname", nickname);
            user.addProperty("email", email);
            user.addProperty("password", password);
            user.add("expire", null);
            user.addProperty("score", 0);
            user.addProperty("collectionMax", 500);
            user.addProperty("avatar", "");
            user.addProperty("sign", "");
            user.addProperty("shareCode", Store.randomCode(6));
            user.addProperty("createTime", Store.now());
            if (inviter != null) {
                user.addProperty("invitedBy", inviter.get("uid").getAsInt());
            }
            users.add(user);
            req.setToken(store.newSession(uid + 1, null));
            return Store.userInfo(user, null);
        });

        server.route("POST", "account/login", req -> {
            String email = req.need("email", "请输入邮箱");
            String password = req.need("password", "请输入密码");
            JsonObject user = store.userByEmail(email);
            if (user == null || !password.equals(Store.str(user, "password"))) {
                throw new ApiServer.Fail("邮箱或密码错误");
            }
            req.setToken(store.newSession(user.get("uid").getAsInt(), null));
            return Store.userInfo(user, null);
        });

        server.route("POST", "account/retrievePassword", req -> {
            String email = req.need("email", "请输入邮箱");
            if (store.userByEmail(email) == null) {
                throw new ApiServer.Fail("该邮箱未注册");
            }
            return ok("重置密码邮件已发送至" + email, null);
        });

        // VIP state of the session's account; without a valid session vip = -1.
        server.route("GET", "account/vip", req -> {
            Store.Session s = store.session(req);
            if (s == null) {
                return Store.rejectedUser();
            }
            if (s.authCode() != null) {
                return subAccount(store, req, s.authCode());
            }
            JsonObject user = store.userById(s.uid());
            return user == null ? Store.rejectedUser() : Store.userInfo(user, null);
        });

        server.route("POST", "auth/login", req -> {
            String code = req.need("authCode", "请输入授权码");
            JsonObject authCode = store.authCode(code);
            if (authCode == null) {
                throw new ApiServer.Fail("授权码不存在");
            }
            if (authCode.get("used").getAsBoolean()) {
                throw new ApiServer.Fail("授权码已被使用");
            }
            JsonObject owner = store.userById(authCode.get("owner").getAsInt());
            if (owner == null) {
                throw new ApiServer.Fail("授权码不存在");
            }
            String realCode = authCode.get("code").getAsString();
            String token = store.newSession(owner.get("uid").getAsInt(), realCode);
            authCode.addProperty("used", true);
            authCode.addProperty("loginTime", Store.now());
            authCode.addProperty("token", token);
            req.setToken(token);
            return Store.userInfo(owner, realCode);
        });

        server.route("GET", "auth/vip", req -> subAccount(store, req, req.param("authCode")));

        server.route("GET", "auth/list", req -> {
            int uid = store.needUser(req).get("uid").getAsInt();
            JsonArray list = new JsonArray();
            for (JsonElement e : store.data.getAsJsonArray("authCodes")) {
                if (e.getAsJsonObject().get("owner").getAsInt() == uid) {
                    list.add(publicCode(e.getAsJsonObject()));
                }
            }
            return list;
        });

        server.route("POST", "auth/create", req -> {
            JsonObject user = store.needUser(req);
            if (store.session(req).authCode() != null) {
                throw new ApiServer.Fail("授权账号不能创建授权码");
            }
            if (user.get("score").getAsInt() < AUTH_CODE_MIN_SCORE) {
                throw new ApiServer.Fail("您的积分不足！");
            }
            JsonObject code = new JsonObject();
            code.addProperty("code", Store.randomCode(8));
            code.addProperty("owner", user.get("uid").getAsInt());
            code.addProperty("createTime", Store.now());
            code.add("loginTime", null);
            code.addProperty("used", false);
            JsonArray codes = store.data.getAsJsonArray("authCodes");
            JsonArray reordered = new JsonArray();
            reordered.add(code);
            reordered.addAll(codes);
            store.data.add("authCodes", reordered);
            return publicCode(code);
        });

        // Frees a code again; the device that used it loses its session.
        server.route("POST", "auth/resetCode", req -> {
            int uid = store.needUser(req).get("uid").getAsInt();
            JsonObject code = store.authCode(req.need("authCode", "请选择授权码"));
            if (code == null || code.get("owner").getAsInt() != uid) {
                throw new ApiServer.Fail("授权码不存在");
            }
            String token = Store.str(code, "token");
            if (token != null) {
                store.sessions.remove(token);
            }
            code.remove("token");
            code.addProperty("used", false);
            code.add("loginTime", null);
            return ok("重置成功", code.get("code").getAsString());
        });
    }

    /** UserInfo of a sub-account, valid only for the session that logged in with that code. */
    private static JsonObject subAccount(Store store, ApiServer.Req req, String code) {
        String token = req.token();
        JsonObject authCode = code == null ? null : store.authCode(code);
        if (token == null || authCode == null || !token.equals(Store.str(authCode, "token"))) {
            return Store.rejectedUser();
        }
        JsonObject owner = store.userById(authCode.get("owner").getAsInt());
        return owner == null ? Store.rejectedUser() : Store.userInfo(owner, authCode.get("code").getAsString());
    }

    private static JsonObject findByShareCode(Store store, String shareCode) {
        for (JsonElement e : store.data.getAsJsonArray("users")) {
            if (shareCode.equalsIgnoreCase(Store.str(e.getAsJsonObject(), "shareCode"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The AuthCode JSON the app reads: code, createTime, loginTime, used. */
    private static JsonObject publicCode(JsonObject code) {
        JsonObject out = new JsonObject();
        out.add("code", code.get("code"));
        out.add("createTime", code.get("createTime"));
        out.add("loginTime", code.get("loginTime"));
        out.add("used", code.get("used"));
        return out;
    }

    /** A BaseResp: {code, msg, data}. */
    static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> resp = new LinkedHashMap<>();
        resp.put("code", 200);
        resp.put("msg", msg);
        resp.put("data", data);
        return resp;
    }
}
