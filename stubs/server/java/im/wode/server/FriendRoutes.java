// Stands in for the app's backend: friends (list, requests, privacy, aliases, contacts,
// suggestions, recommending a friend) and discovery (friends of friends, people with the same
// preferences, the wish machine).
package im.wode.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class FriendRoutes {
    private final Store store;

    FriendRoutes(Store store) {
        this.store = store;
    }

    void register(Api api) {
        api.on("GET", "/v1/friends/{id}/friendships", this::friendList);
        api.on("POST", "/v1/friends/{id}/friendships", r -> {
            String target = Json.s(store.user(r.str("targetUid", true)), "id");
            if (target.equals(r.meId())) {
                throw new Api.ApiError("InvalidInputFormat", "不能加自己为好友");
            }
            if (store.isFriend(r.meId(), target)) {
                throw new Api.ApiError("DataConflict", "你们已经是好友了");
            }
            return Json.of("message", store.request(r.meId(), target, r.str("text", false),
                    r.str("source", false) == null ? "feed" : r.str("source", false)));
        });
        api.on("PUT", "/v1/friends/{id}/friendships", r -> {
            String from = r.str("targetUid", true);
            String action = r.str("action", true);
            for (JsonObject q : store.requests) {
                if (from.equals(Json.s(q, "from")) && r.meId().equals(Json.s(q, "to")) && Json.i(q, "isAccepted", 0) == 0) {
                    if (action.equals("accept")) {
                        store.accept(q);
                    } else if (action.equals("ignore")) {
                        q.addProperty("isAccepted", 2);
                    } else {
                        throw new Api.ApiError("InvalidInputFormat", "action 只能是 accept 或 ignore");
                    }
                    return new JsonObject();
                }
            }
            throw new Api.ApiError("ObjectNotFound", "没有这个好友请求");
        });
        api.on("DELETE", "/v1/friends/{id}/friendships/{id}", r -> {
            String other = r.group(1);
            if (other.equals(Store.SYSTEM_UID)) {
                throw new Api.ApiError("InvalidInputFormat", "不能删除这个好友");
            }
            friendOf(r, other);
            store.friends.get(r.meId()).remove(other);
            store.friends.get(other).remove(r.meId());
            return new JsonObject();
        });
        api.on("PUT", "/v1/friends/{id}", r -> {
            String other = r.str("targetUid", true);
            JsonObject f = friendOf(r, other);
            for (String k : new String[]{"visible", "doNotAllow", "doNotGet"}) {
                if (r.body.has(k)) {
                    f.addProperty(k, Json.i(r.body, k, 0) == 0 ? 0 : 1);
                }
            }
            return store.friendView(r.meId(), other, r.base());
        });
        api.on("GET", "/v1/friends/{id}/newfriends", r -> {
            JsonArray out = new JsonArray();
            for (int k = store.requests.size() - 1; k >= 0; k--) {
                JsonObject q = store.requests.get(k);
                if (r.meId().equals(Json.s(q, "to")) && Json.i(q, "isAccepted", 0) == 0) {
                    JsonObject v = store.userLite(Json.s(q, "from"), r.base());
                    v.addProperty("message", Json.s(q, "text", ""));
                    v.addProperty("isAccepted", Json.i(q, "isAccepted", 0));
                    out.add(v);
                }
            }
            return out;
        });
        api.on("GET", "/v1/friends/{id}/contacts", this::contacts);
        api.on("POST", "/v1/friends/{id}/contacts", this::uploadContacts);
        api.on("GET", "/v1/friends/{id}/recommendations", r -> {
            List<JsonObject> phone = contactUsers(store, r.meId(), "phone");
            List<JsonObject> weibo = contactUsers(store, r.meId(), "weibo");
            List<JsonObject> funny = new ArrayList<JsonObject>();
            for (JsonObject u : store.sharingPreferences(r.meId())) {
                if (strangerToSuggest(store, r.meId(), Json.s(u, "id"))) {
                    funny.add(Json.of("uid", Json.s(u, "id"), "contactName", ""));
                }
            }
            return Json.of("phoneContacts", users(phone, r), "weiboContacts", users(weibo, r),
                    "funnyFriends", users(funny, r), "phoneContactsCount", phone.size(),
                    "weiboContactsCount", weibo.size(), "funnyFriendsCount", funny.size());
        });
        api.on("POST", "/v1/friends/{id}/recommendations", r -> {
            String type = r.str("type", true);
            String recommended = Json.s(store.user(r.str("recommendationUid", true)), "id");
            if (type.equals("wode")) {
                for (String target : Json.strings(r.body, "targets")) {
                    if (store.isFriend(r.meId(), target) && !target.equals(recommended)) {
                        store.notify(target, "friendRecommendation", r.meId(), Json.of("id", recommended,
                                "recommendationName", Json.s(store.user(recommended), "nickname", "")));
                    }
                }
            }
            return new JsonObject();
        });
        api.on("DELETE", "/v1/friends/{id}/recommendations/{id}", r -> {
            store.dismiss(r.meId(), r.group(1));
            return new JsonObject();
        });
        api.on("GET", "/v1/friends/{id}/alias", r -> {
            JsonArray out = new JsonArray();
            for (Map.Entry<String, JsonObject> e : store.friends.get(r.meId()).entrySet()) {
                if (!Json.s(e.getValue(), "alias", "").isEmpty()) {
                    out.add(Json.of("friendUid", e.getKey(), "alias", Json.s(e.getValue(), "alias")));
                }
            }
            return out;
        });
        api.on("PUT", "/v1/friends/{id}/alias", this::setAlias);
        api.on("POST", "/v1/friends/{id}/alias", this::setAlias);

        api.on("GET", "/v1/discovery/{id}/friends", r -> {
            List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>();
            for (Map.Entry<String, Integer> e : store.friendsOfFriends(r.meId()).entrySet()) {
                if (!store.isDismissed(r.meId(), e.getKey())) {
                    list.add(e);
                }
            }
            list.sort((a, b) -> b.getValue() - a.getValue());
            int limit = (int) r.q("limit", 20L);
            int start = (int) Math.max(0, (r.q("page", 1L) - 1) * limit);
            JsonArray out = new JsonArray();
            for (Map.Entry<String, Integer> e : list.subList(Math.min(start, list.size()), Math.min(start + limit, list.size()))) {
                JsonObject v = store.userLite(e.getKey(), r.base());
                v.addProperty("commonFriendsCount", e.getValue());
                out.add(v);
            }
            return out;
        });
        api.on("DELETE", "/v1/discovery/{id}/friends/{id}", r -> {
            store.dismiss(r.meId(), r.group(1));
            return new JsonObject();
        });
        api.on("GET", "/v1/discovery/{id}/funny", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject u : store.sharingPreferences(r.meId())) {
                if (!store.isFriend(r.meId(), Json.s(u, "id"))) {
                    JsonObject v = store.userLite(Json.s(u, "id"), r.base());
                    v.addProperty("createdTime", Json.s(u, "createdTime"));
                    out.add(v);
                }
            }
            return out;
        });
        api.on("POST", "/v1/discovery/{id}/wish", this::wish);
    }

    private JsonObject friendOf(Api.Req r, String other) {
        JsonObject f = store.friendship(r.meId(), other);
        if (f == null) {
            throw new Api.ApiError("NotFriend", "你们还不是好友");
        }
        return f;
    }

    /** A user's friends: all of them for the user, else those not kept private (and not hidden). */
    private JsonElement friendList(Api.Req r) {
        String uid = Json.s(store.user(r.group(0)), "id");
        JsonArray out = new JsonArray();
        boolean own = uid.equals(r.meId());
        if (!own && !store.isFriend(uid, r.meId()) && store.privacy(uid, "friendship") == 0) {
            return out;
        }
        for (Map.Entry<String, JsonObject> e : store.friends.get(uid).entrySet()) {
            if (own) {
                out.add(store.friendView(uid, e.getKey(), r.base()));
            } else if (Json.i(e.getValue(), "visible", 1) == 1) {
                JsonObject v = store.userLite(e.getKey(), r.base());
                v.addProperty("alias", "");
                v.addProperty("visible", 1);
                v.addProperty("doNotAllow", 0);
                v.addProperty("doNotGet", 0);
                v.addProperty("contactUid", e.getKey());
                v.addProperty("type", "wode");
                v.addProperty("relation", store.relation(r.meId(), e.getKey()));
                out.add(v);
            }
        }
        return out;
    }

    /** The registered user behind a contact (phone number or outside account id), or null. */
    static JsonObject userOfContact(Store store, String type, String contact) {
        if (type.equals("phone")) {
            return store.userByPhone(contact);
        }
        for (JsonObject u : store.users.values()) {
            if (contact.equals(Json.s(u, type + "Id"))) {
                return u;
            }
        }
        return null;
    }

    private JsonElement contacts(Api.Req r) {
        String type = r.q("type", "phone");
        JsonArray out = new JsonArray();
        for (JsonElement e : Json.arr(r.me, "contacts")) {
            JsonObject c = e.getAsJsonObject();
            if (!type.equals(Json.s(c, "type", "phone"))) {
                continue;
            }
            String contact = Json.s(c, "contact", "");
            JsonObject u = userOfContact(store, type, contact);
            JsonObject v = u == null ? Json.of("id", contact, "nickname", Json.s(c, "contactName", contact),
                    "avatarUrl", "") : store.userLite(Json.s(u, "id"), r.base());
            v.addProperty("uid", r.meId());
            v.addProperty("contactUid", u == null ? null : Json.s(u, "id"));
            v.addProperty("relation", u == null ? null : store.relation(r.meId(), Json.s(u, "id")));
            v.addProperty("contactName", Json.s(c, "contactName", contact));
            v.addProperty("contact", contact);
            v.addProperty("type", type);
            out.add(v);
        }
        return out;
    }

    /** The caller's address book (or outside-account contacts): kept for matching. */
    private JsonElement uploadContacts(Api.Req r) {
        String type = r.str("type", false) == null ? "phone" : r.str("type", false);
        JsonArray mine = Json.arr(r.me, "contacts");
        JsonArray sent = Json.arr(r.body, "contacts");
        if (sent.size() == 0) {
            throw new Api.ApiError("RequiredParameterMissing", "缺少参数 contacts");
        }
        for (JsonElement e : sent) {
            JsonObject c = e.isJsonObject() ? e.getAsJsonObject() : Json.of("contact", e.getAsString());
            String contact = Json.s(c, "contact", Json.s(c, "phone", Json.s(c, "number")));
            if (contact == null || contact.isEmpty()) {
                continue;
            }
            String name = Json.s(c, "contactName", Json.s(c, "name", contact));
            String t = Json.s(c, "type", type);
            for (int k = mine.size() - 1; k >= 0; k--) {
                JsonObject old = mine.get(k).getAsJsonObject();
                if (contact.equals(Json.s(old, "contact")) && t.equals(Json.s(old, "type", "phone"))) {
                    mine.remove(k);
                }
            }
            mine.add(Json.of("type", t, "contact", contact, "contactName", name));
        }
        r.me.add("contacts", mine);
        return new JsonObject();
    }

    private JsonElement setAlias(Api.Req r) {
        String other = r.str("friendUid", false);
        if (other == null) {
            other = r.str("targetUid", false);
        }
        if (other == null) {
            other = r.str("uid", true);
        }
        JsonObject f = friendOf(r, other);
        String alias = r.str("alias", false);
        f.addProperty("alias", alias == null ? "" : alias.trim());
        return Json.of("friendUid", other, "alias", Json.s(f, "alias"));
    }

    static boolean strangerToSuggest(Store store, String me, String uid) {
        return !uid.equals(me) && !store.isFriend(me, uid) && !store.isDismissed(me, uid) && !uid.equals(Store.SYSTEM_UID);
    }

    /** Registered strangers among uid's contacts of a type: {uid, contactName}. */
    static List<JsonObject> contactUsers(Store store, String me, String type) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : Json.arr(store.user(me), "contacts")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject u = type.equals(Json.s(c, "type", "phone")) ? userOfContact(store, type, Json.s(c, "contact", "")) : null;
            if (u != null && strangerToSuggest(store, me, Json.s(u, "id"))) {
                out.add(Json.of("uid", Json.s(u, "id"), "contactName", Json.s(c, "contactName", "")));
            }
        }
        return out;
    }

    private JsonArray users(List<JsonObject> found, Api.Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject f : found) {
            JsonObject v = store.userLite(Json.s(f, "uid"), r.base());
            v.addProperty("contactName", Json.s(f, "contactName"));
            out.add(v);
        }
        return out;
    }

    /** One person to suggest on the timeline: {uid, source, reason}, or null. */
    static JsonObject suggestion(Store store, String me) {
        for (String type : new String[]{"phone", "weibo"}) {
            List<JsonObject> found = contactUsers(store, me, type);
            if (!found.isEmpty()) {
                return Json.of("uid", Json.s(found.get(0), "uid"), "source", type + "Contact",
                        "reason", (type.equals("phone") ? "通讯录好友：" : "微博好友：") + Json.s(found.get(0), "contactName"));
            }
        }
        for (JsonObject u : store.sharingPreferences(me)) {
            if (strangerToSuggest(store, me, Json.s(u, "id"))) {
                return Json.of("uid", Json.s(u, "id"), "source", "funnyFriend", "reason", "和你有相同的偏好");
            }
        }
        for (Map.Entry<String, Integer> e : store.friendsOfFriends(me).entrySet()) {
            if (strangerToSuggest(store, me, e.getKey())) {
                return Json.of("uid", e.getKey(), "source", "friendFriend", "reason", "你们有 " + e.getValue() + " 个共同好友");
            }
        }
        return null;
    }

    /**
     * The wish machine: people (not friends) of the wished sex, scored by birth decade, star sign
     * and preferences in common; best first. No one at all is an error, as the app needs one.
     */
    private JsonElement wish(Api.Req r) {
        JsonObject data = Json.obj(r.body, "data");
        if (data == null) {
            throw new Api.ApiError("RequiredParameterMissing", "缺少参数 data");
        }
        int sex = Json.i(data, "sex", -1);
        long era = Json.l(data, "era", 0);
        List<String> signs = Json.strings(data, "constellations");
        List<String> prefs = Json.strings(data, "preferences");
        final Map<String, Integer> score = new HashMap<String, Integer>();
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject u : store.users.values()) {
            String id = Json.s(u, "id");
            if (id.equals(r.meId()) || store.isFriend(r.meId(), id) || id.equals(Store.SYSTEM_UID)) {
                continue;
            }
            if (sex != -1 && !String.valueOf(sex).equals(Json.s(u, "sex"))) {
                continue;
            }
            long birthday = Json.l(u, "birthday", 0);
            int s = 0;
            if (birthday != 0 && era != 0 && Zodiac.year(birthday) / 10 * 10 == era) {
                s += 2;
            }
            if (birthday != 0 && signs.contains(String.valueOf(Zodiac.constellation(birthday)))) {
                s += 2;
            }
            for (String p : store.preferenceIds(id)) {
                if (prefs.contains(p)) {
                    s++;
                }
            }
            score.put(id, s);
            found.add(u);
        }
        if (found.isEmpty()) {
            throw new Api.ApiError("ObjectNotFound", "没有找到符合愿望的人，换个条件试试");
        }
        found.sort((a, b) -> score.get(Json.s(b, "id")) - score.get(Json.s(a, "id")));
        JsonArray out = new JsonArray();
        for (JsonObject u : found.subList(0, Math.min(found.size(), 10))) {
            out.add(store.userView(Json.s(u, "id"), r.meId(), r.base()));
        }
        return Json.of("data", out);
    }
}
