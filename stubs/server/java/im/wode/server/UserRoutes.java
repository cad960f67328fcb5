// Stands in for the app's backend: accounts (captcha, register, login, profile, logout, push,
// IM token, search), settings, preferences, resources, tips, places, outside-app binding and
// notifications.
package im.wode.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Maps account, settings, preference, resource, tip, place, app-binding and message routes onto an
 * Api, each handler reading and changing the shared Store's JSON records in place, so changes show
 * up at once in later requests. Handlers registered with open never read the caller's record,
 * while the rest work from r.me and r.meId(). A code issued by captcha must come before signUp or
 * resetPassword, because checkCaptcha compares it with the code stored for that phone and then
 * deletes it, so each code works once. Writes go through mine(), which rejects a path uid other
 * than the caller's. Preferences and bound apps come back empty to a caller who is neither the
 * owner nor a friend when the owner's privacy flag for them is 0.
 */
final class UserRoutes {
    private final Store store;
    private final Random random = new Random();

    UserRoutes(Store store) {
        this.store = store;
    }

    void register(Api api) {
        api.open("POST", "/v1/users/captcha", this::captcha);
        api.open("POST", "/v1/users", this::signUp);
        api.open("PUT", "/v1/users/password", this::resetPassword);
        api.open("POST", "/v1/users/oauth", this::login);
        api.on("GET", "/v1/users/oauth", r -> Json.of("token", Json.s(r.me, "imToken"), "userId", r.meId()));
        api.on("GET", "/v1/users/search", this::search);
        api.on("POST", "/v1/users/push", r -> {
            store.pushBindings.add(Json.of("uid", r.meId(), "clientId", r.str("clientId", true),
                    "deviceToken", r.str("deviceToken", false), "deviceType", r.str("deviceType", false),
                    "source", r.str("source", false)));
            return new JsonObject();
        });
        api.on("GET", "/v1/users/{id}", r -> store.userView(r.group(0), r.meId(), r.base()));
        api.on("PUT", "/v1/users/{id}", this::updateProfile);
        api.on("POST", "/v1/users/{id}/logout", r -> {
            store.tokens.remove(Api.token(r.authorization));
            return new JsonObject();
        });

        api.open("GET", "/v1/settings/version", r -> store.version);
        api.on("POST", "/v1/settings/feedback", r -> {
            JsonObject f = r.body.deepCopy();
            f.addProperty("uid", r.meId());
            f.addProperty("createdTime", store.clock());
            if (r.str("text", false) == null && !"report".equals(r.str("type", false))) {
                throw new Api.ApiError("RequiredParameterMissing", "缺少参数 text");
            }
            store.feedback.add(f);
            return new JsonObject();
        });
        api.open("POST", "/v1/settings/logs", r -> {
            JsonObject log = r.body.deepCopy();
            log.addProperty("receivedTime", System.currentTimeMillis());
            store.logs.add(log);
            return new JsonObject();
        });
        api.on("GET", "/v1/settings/{id}", r -> Json.obj(mine(r), "settings"));
        api.on("PUT", "/v1/settings/{id}", r -> {
            JsonObject settings = Json.obj(mine(r), "settings");
            for (String group : new String[]{"push", "privacy"}) {
                JsonObject sent = Json.obj(r.body, group);
                if (sent != null) {
                    for (String k : settings.getAsJsonObject(group).keySet()) {
                        if (sent.has(k)) {
                            settings.getAsJsonObject(group).addProperty(k, Json.i(sent, k, 1) == 0 ? 0 : 1);
                        }
                    }
                }
            }
            return settings;
        });

        api.on("GET", "/v1/preferences/{id}", r -> {
            String uid = Json.s(store.user(r.group(0)), "id");
            if (stranger(r, uid) && store.privacy(uid, "preferences") == 0) {
                return Json.of("place", new JsonArray(), "hobby", new JsonArray(), "brand", new JsonArray());
            }
            return Json.obj(store.user(uid), "preferences");
        });
        api.on("PUT", "/v1/preferences/{id}", r -> {
            JsonObject prefs = Json.obj(mine(r), "preferences");
            for (String k : new String[]{"place", "hobby", "brand"}) {
                if (r.body.has(k)) {
                    prefs.add(k, Json.array(Json.strings(r.body, k)));
                }
            }
            return prefs;
        });
        api.open("GET", "/v1/resource/preferences", r -> store.preferenceLibView(r.base()));
        api.open("GET", "/v1/resource/city", r -> store.provinces);
        api.open("GET", "/v1/resource/client", this::client);
        api.on("GET", "/v1/tips/user/{id}", r -> {
            JsonArray out = new JsonArray();
            for (int k = store.tips.size() - 1; k >= 0 && out.size() < r.q("limit", 3); k--) {
                JsonObject tip = store.tips.get(k);
                out.add(Json.of("createdTime", Json.l(tip, "createdTime", 0), "tipContents", Json.arr(tip, "tipContents")));
            }
            return out;
        });
        api.on("GET", "/v1/poi", this::places);

        api.on("GET", "/v1/apps/{id}", r -> {
            String uid = Json.s(store.user(r.group(0)), "id");
            JsonArray out = new JsonArray();
            if (stranger(r, uid) && store.privacy(uid, "apps") == 0) {
                return out;
            }
            JsonObject bound = Json.obj(store.user(uid), "apps");
            for (String app : Store.APPS) {
                JsonObject b = Json.obj(bound, app);
                out.add(Json.of("appName", app, "status", b == null ? 0 : 1, "url", b == null ? "" : Json.s(b, "url")));
            }
            return out;
        });
        api.on("POST", "/v1/apps/{id}/{id}", this::bindApp);
        api.on("DELETE", "/v1/apps/{id}/{id}", r -> {
            Json.obj(mine(r), "apps").remove(app(r));
            return new JsonObject();
        });

        api.on("GET", "/v1/messages/user/{id}", r -> {
            long from = r.q("from", 0L);
            long to = r.q("to", 0L);
            JsonArray out = new JsonArray();
            for (int k = store.messages.size() - 1; k >= 0 && out.size() < r.q("limit", 20L); k--) {
                JsonObject m = store.messages.get(k);
                long t = Json.l(m, "createdTime", 0);
                if (Json.s(m, "uid").equals(r.meId()) && (from == 0 || t <= from) && t >= to) {
                    out.add(store.messageView(m, r.base()));
                }
            }
            return out;
        });
        api.on("PUT", "/v1/messages/user/{id}", r -> {
            List<String> ids = Json.strings(r.body, "messageIds");
            for (JsonObject m : store.messages) {
                if (Json.s(m, "uid").equals(r.meId()) && ids.contains(Json.s(m, "id"))) {
                    m.addProperty("status", 1);
                }
            }
            return new JsonObject();
        });
        api.on("GET", "/v1/messages/system", r -> {
            JsonArray out = new JsonArray();
            for (int k = store.systemMessages.size() - 1; k >= 0; k--) {
                out.add(store.systemMessages.get(k));
            }
            return out;
        });
        api.on("DELETE", "/v1/messages/{id}", r -> {
            if (!store.messages.removeIf(m -> Json.s(m, "id").equals(r.group(0)) && Json.s(m, "uid").equals(r.meId()))) {
                throw new Api.ApiError("ObjectNotFound", "这条消息不存在");
            }
            return new JsonObject();
        });
    }

    /** The caller's own record; the uid in the path must be the caller's. */
    static JsonObject mine(Api.Req r) {
        if (r.groups.length > 0 && !r.group(0).isEmpty() && !r.group(0).equals(r.meId())) {
            throw new Api.ApiError("InvalidInputFormat", "只能修改自己的资料");
        }
        return r.me;
    }

    private boolean stranger(Api.Req r, String uid) {
        return !uid.equals(r.meId()) && !store.isFriend(uid, r.meId());
    }

    private JsonElement captcha(Api.Req r) {
        String phone = r.str("phone", true);
        String action = r.q("action", "");
        boolean known = store.userByPhone(phone) != null;
        if (action.equals("register") && known) {
            throw new Api.ApiError("DataConflict", "该手机号已注册，请直接登录");
        }
        if (action.equals("findPassword") && !known) {
            throw new Api.ApiError("ObjectNotFound", "该手机号还没有注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        store.captchas.put(phone, code);
        // No SMS can be sent from here: the code is logged, and tests read it from the server.
        System.out.println("captcha for " + phone + ": " + code);
        return new JsonObject();
    }

    private void checkCaptcha(String phone, String captcha) {
        if (!captcha.equals(store.captchas.get(phone))) {
            throw new Api.ApiError("InvalidInputFormat", "验证码不正确");
        }
        store.captchas.remove(phone);
    }

    private JsonElement signUp(Api.Req r) {
        String phone = r.str("phone", true);
        String hash = r.str("passwordHash", true);
        String captcha = r.str("captcha", true);
        if (store.userByPhone(phone) != null) {
            throw new Api.ApiError("DataConflict", "该手机号已注册，请直接登录");
        }
        checkCaptcha(phone, captcha);
        JsonObject u = Json.of("phone", phone, "passwordHash", hash, "nickname", "", "avatarId", "",
                "sourceName", r.str("sourceName", false));
        JsonObject meta = Json.obj(r.body, "metaInfo");
        if (meta != null) {
            u.add("metaInfo", meta);
        }
        store.addUser(u);
        String uid = Json.s(u, "id");
        if (store.users.containsKey(Store.SYSTEM_UID)) {
            store.befriend(uid, Store.SYSTEM_UID);
        }
        // Whoever has this number among their contacts hears that the contact has joined.
        for (JsonObject other : store.users.values()) {
            for (JsonElement c : Json.arr(other, "contacts")) {
                if (phone.equals(Json.s(c.getAsJsonObject(), "contact"))) {
                    store.notify(Json.s(other, "id"), "friendRegistered", uid, Json.of("id", uid,
                            "contactType", "phone", "contactName", Json.s(c.getAsJsonObject(), "contactName", phone)));
                }
            }
        }
        return Json.of("id", uid, "authorization", store.authorize(u));
    }

    private JsonElement resetPassword(Api.Req r) {
        String phone = r.str("phone", true);
        String hash = r.str("passwordHash", true);
        JsonObject u = store.userByPhone(phone);
        if (u == null) {
            throw new Api.ApiError("ObjectNotFound", "该手机号还没有注册");
        }
        checkCaptcha(phone, r.str("captcha", true));
        u.addProperty("passwordHash", hash);
        return Json.of("id", Json.s(u, "id"), "authorization", store.authorize(u));
    }

    private JsonElement login(Api.Req r) {
        String type = r.str("type", true);
        if (type.equals("phone")) {
            JsonObject u = store.userByPhone(r.str("phone", true));
            if (u == null) {
                throw new Api.ApiError("ObjectNotFound", "该手机号还没有注册");
            }
            if (!r.str("passwordHash", true).equalsIgnoreCase(Json.s(u, "passwordHash", ""))) {
                throw new Api.ApiError("InvalidInputFormat", "密码不正确");
            }
            return store.authorize(u);
        }
        if (!Arrays.asList(Store.APPS).contains(type)) {
            throw new Api.ApiError("InvalidInputFormat", "不支持的登录方式 " + type);
        }
        // An outside account: the user bound to that account's token, else a new user bound to it.
        String accessToken = r.str("accessToken", true);
        for (JsonObject u : store.users.values()) {
            if (accessToken.equals(Json.s(Json.obj(Json.obj(u, "apps"), type), "accessToken"))) {
                return store.authorize(u);
            }
        }
        // A Weibo account is named after its Weibo profile (out of reach here): a name from its token.
        String nickname = type.equals("weibo") ? "微博用户" + Store.md5(accessToken).substring(0, 6) : "";
        JsonObject u = Json.of("phone", "", "nickname", nickname, "avatarId", "", "sourceName", r.str("sourceName", false));
        store.addUser(u);
        Json.obj(u, "apps").add(type, Json.of("accessToken", accessToken, "url", "", "boundTime", store.clock()));
        if (store.users.containsKey(Store.SYSTEM_UID)) {
            store.befriend(Json.s(u, "id"), Store.SYSTEM_UID);
        }
        return store.authorize(u);
    }

    private JsonElement updateProfile(Api.Req r) {
        JsonObject u = mine(r);
        for (String k : new String[]{"nickname", "city", "district", "email", "company", "sign"}) {
            if (r.body.has(k)) {
                u.addProperty(k, r.str(k, false));
            }
        }
        if (r.body.has("nickname") && r.str("nickname", false).trim().isEmpty()) {
            throw new Api.ApiError("RequiredParameterMissing", "昵称不能为空");
        }
        for (String k : new String[]{"profession", "prefession"}) {
            if (r.body.has(k)) {
                u.addProperty("profession", r.str(k, false));
            }
        }
        if (r.body.has("avatarId")) {
            String avatar = r.str("avatarId", false);
            if (!avatar.isEmpty() && !store.files.containsKey(avatar)) {
                throw new Api.ApiError("ObjectNotFound", "头像文件不存在");
            }
            u.addProperty("avatarId", avatar);
        }
        if (r.body.has("birthday")) {
            u.addProperty("birthday", Json.l(r.body, "birthday", 0));
        }
        if (r.body.has("sex")) {
            u.addProperty("sex", Json.i(r.body, "sex", 1) == 0 ? "0" : "1");
        }
        return store.userView(r.meId(), r.meId(), r.base());
    }

    private JsonElement search(Api.Req r) {
        String q = r.q("q", "").trim();
        long from = r.q("from", Long.MAX_VALUE);
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject u : store.users.values()) {
            String nickname = Json.s(u, "nickname", "");
            boolean match = !q.isEmpty() && (q.equals(Json.s(u, "phone")) || nickname.contains(q) || q.equals(Json.s(u, "id")));
            if (match && !Json.s(u, "id").equals(r.meId()) && Json.l(u, "createdTime", 0) < from) {
                found.add(u);
            }
        }
        found.sort((a, b) -> Long.compare(Json.l(b, "createdTime", 0), Json.l(a, "createdTime", 0)));
        JsonArray out = new JsonArray();
        for (JsonObject u : found.subList(0, (int) Math.min(found.size(), r.q("limit", 20L)))) {
            JsonObject v = store.userLite(Json.s(u, "id"), r.base());
            v.addProperty("createdTime", Json.s(u, "createdTime"));
            out.add(v);
        }
        return out;
    }

    /** The caller's address and the city it is taken to be in (the first seeded city here). */
    private JsonElement client(Api.Req r) {
        JsonObject city = null;
        for (JsonElement p : store.provinces) {
            for (JsonElement c : Json.arr(p.getAsJsonObject(), "cities")) {
                if (city == null) {
                    city = c.getAsJsonObject();
                }
            }
        }
        return Json.of("ip", r.remote, "cityId", city == null ? "" : Json.s(city, "id"),
                "cityName", city == null ? "" : Json.s(city, "abbreviation"));
    }

    /** Places matching the query (all when empty), nearest first. */
    private JsonElement places(Api.Req r) {
        double lat = r.qd("latitude", 0);
        double lon = r.qd("longitude", 0);
        String q = r.q("query", "").trim();
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject p : store.places) {
            if (q.isEmpty() || Json.s(p, "name", "").contains(q) || Json.s(p, "address", "").contains(q)) {
                found.add(p);
            }
        }
        for (JsonObject f : store.feeds.values()) {
            JsonObject loc = Json.obj(f, "location");
            if (loc != null && "wd".equals(Json.s(loc, "source")) && (q.isEmpty() || Json.s(loc, "name", "").contains(q))
                    && found.stream().noneMatch(p -> Json.s(p, "name", "").equals(Json.s(loc, "name")))) {
                JsonObject p = loc.deepCopy();
                if (Json.s(p, "sourceId") == null) {
                    p.addProperty("sourceId", Json.s(f, "id"));
                }
                found.add(p);
            }
        }
        found.sort((a, b) -> Double.compare(distance(a, lat, lon), distance(b, lat, lon)));
        JsonArray out = new JsonArray();
        for (JsonObject p : found.subList(0, Math.min(found.size(), 20))) {
            JsonObject v = p.deepCopy();
            v.add("categories", Json.arr(p, "categories"));
            v.addProperty("address", Json.s(p, "address", ""));
            out.add(v);
        }
        return out;
    }

    private static double distance(JsonObject place, double lat, double lon) {
        JsonArray c = Json.arr(place, "coordinate");
        if (c.size() < 2) {
            return Double.MAX_VALUE;
        }
        double dLon = c.get(0).getAsDouble() - lon;
        double dLat = c.get(1).getAsDouble() - lat;
        return dLon * dLon + dLat * dLat;
    }

    private String app(Api.Req r) {
        String app = r.group(1);
        if (!Arrays.asList(Store.APPS).contains(app)) {
            throw new Api.ApiError("InvalidInputFormat", "不支持的应用 " + app);
        }
        return app;
    }

    private JsonElement bindApp(Api.Req r) {
        String app = app(r);
        JsonObject u = mine(r);
        String token = r.str("accessToken", false);
        String username = r.str("username", false);
        if ((token == null || token.isEmpty()) && (username == null || username.isEmpty())) {
            throw new Api.ApiError("RequiredParameterMissing", "缺少参数 accessToken");
        }
        if (username != null && (r.str("password", false) == null || r.str("password", false).isEmpty())) {
            throw new Api.ApiError("RequiredParameterMissing", "缺少参数 password");
        }
        JsonObject b = Json.of("accessToken", token, "refreshToken", r.str("refreshToken", false), "username", username,
                "url", username == null ? "" : "http://" + username + "." + app + ".example/",
                "boundTime", store.clock());
        Json.obj(u, "apps").add(app, b);
        return new JsonObject();
    }
}
