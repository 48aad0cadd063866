// Replacement server for the app's API (tests and the start command): the in-memory state.
// It starts from seed.json (users, auth codes, config, content) and keeps the sessions.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.io.IOException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.stream.Stream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class Store {
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A logged-in client: the account's uid, and the auth code for a sub-account (else null). */
    record Session(int uid, String authCode) {
    }

    final JsonObject data;
    final Map<String, Session> sessions = new HashMap<>();

    private Store(JsonObject data) {
        this.data = data;
    }

    /**
     * Reads seed.json, then every seed-<area>.json beside it (their top-level keys are added), from
     * the class path root or from stubs/server under the working dir.
     */
    static Store fromSeed() {
        try {
            URL url = ApiServer.class.getResource("/seed.json");
            Path dir = url != null && url.getProtocol().equals("file") ? Path.of(url.toURI()).getParent() : Path.of("stubs/server");
            JsonObject data = read(dir.resolve("seed.json"));
            try (Stream<Path> files = Files.list(dir)) {
                for (Path area : files.filter(f -> f.getFileName().toString().matches("seed-.+\\.json")).sorted().toList()) {
                    read(area).entrySet().forEach(e -> data.add(e.getKey(), e.getValue()));
                }
            }
            return new Store(data);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the seed data", e);
        }
    }

    private static JsonObject read(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    static String now() {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date());
    }

    static String randomCode(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** Opens a session and returns its token. */
    String newSession(int uid, String authCode) {
        String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        sessions.put(token, new Session(uid, authCode));
        return token;
    }

    Session session(ApiServer.Req req) {
        String token = req.token();
        return token == null ? null : sessions.get(token);
    }

    /** The account of the request's session, or null when there is none. */
    JsonObject currentUser(ApiServer.Req req) {
        Session s = session(req);
        return s == null ? null : userById(s.uid());
    }

    /** Like currentUser, but a missing session is a business failure. */
    JsonObject needUser(ApiServer.Req req) {
        JsonObject user = currentUser(req);
        if (user == null) {
            throw new ApiServer.Fail("请先登录");
        }
        return user;
    }

    JsonObject userById(int uid) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("uid").getAsInt() == uid) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject userByEmail(String email) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (email.equalsIgnoreCase(str(e.getAsJsonObject(), "email"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject authCode(String code) {
        for (JsonElement e : data.getAsJsonArray("authCodes")) {
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** True when the expire date lies after now; null or unparsable means not VIP. */
    static boolean vipActive(String expire) {
        try {
            return expire != null && new SimpleDateFormat(DATE_FORMAT).parse(expire).after(new Date());
        } catch (Exception e) {
            return false;
        }
    }

    /** The UserInfo JSON of an account; vip follows the expire date. authCode marks a sub-account. */
    static JsonObject userInfo(JsonObject user, String authCode) {
        JsonObject info = new JsonObject();
        String expire = str(user, "expire");
        info.addProperty("uid", user.get("uid").getAsInt());
        info.addProperty("nickname", str(user, "nickname"));
        info.addProperty("email", authCode == null ? str(user, "email") : null);
        info.addProperty("vip", vipActive(expire) ? 1 : 0);
        info.addProperty("expire", expire);
        info.addProperty("score", authCode == null ? user.get("score").getAsInt() : 0);
        info.addProperty("collectionMax", user.get("collectionMax").getAsInt());
        info.addProperty("avatar", str(user, "avatar"));
        info.addProperty("sign", str(user, "sign"));
        info.addProperty("shareCode", str(user, "shareCode"));
        info.addProperty("createTime", str(user, "createTime"));
        info.addProperty("authCode", authCode);
        return info;
    }

    /** The UserInfo answered when the session is missing or no longer valid. */
    static JsonObject rejectedUser() {
        JsonObject info = new JsonObject();
        info.addProperty("uid", 0);
        info.addProperty("vip", -1);
        return info;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
