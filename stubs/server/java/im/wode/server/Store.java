// Stands in for the app's backend: its in-memory data, the seed loaded at start, the rules
// (friendship, who sees what, notifications) and the JSON shapes the app parses.
package im.wode.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/** All stored data. Callers hold the lock on this object. */
public final class Store {

    /** The official account every new user is friends with; the app never deletes it. */
    static final String SYSTEM_UID = "5448c375f4d5e727428b4568";
    static final String AVATAR_HOST = "http://user-avatars.example/avatars/";
    static final String[] SYSTEM_ALBUMS = {"就是要自拍", "我喜欢", "我想要"};
    static final String[] APPS = {"blogbus", "douban", "weibo", "instagram"};

    /** An uploaded or seeded file: metadata from the signature request, bytes from the upload. */
    public static final class FileRec {
        public String id;
        /** avatar, image, favorite, system, sound or preference: decides bucket and URL. */
        public String kind;
        public String type = "image";
        public int width;
        public int height;
        public long size;
        public int length;
        public String extName = "jpg";
        public String owner;
        public byte[] bytes;
    }

    public final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    public final Map<String, String> tokens = new HashMap<String, String>();
    public final Map<String, String> captchas = new HashMap<String, String>();
    /** uid -> friend uid -> that friendship as uid keeps it (alias, visible, doNotAllow, doNotGet). */
    public final Map<String, Map<String, JsonObject>> friends = new HashMap<String, Map<String, JsonObject>>();
    public final List<JsonObject> requests = new ArrayList<JsonObject>();
    public final Map<String, Set<String>> dismissed = new HashMap<String, Set<String>>();
    public final Map<String, JsonObject> feeds = new LinkedHashMap<String, JsonObject>();
    /** feed or favorite id -> its comments, oldest first. */
    public final Map<String, List<JsonObject>> comments = new HashMap<String, List<JsonObject>>();
    /** feed or favorite id -> its likes, oldest first. */
    public final Map<String, List<JsonObject>> likes = new HashMap<String, List<JsonObject>>();
    public final Map<String, FileRec> files = new HashMap<String, FileRec>();
    public final Map<String, JsonObject> albums = new LinkedHashMap<String, JsonObject>();
    public final Map<String, JsonObject> photos = new LinkedHashMap<String, JsonObject>();
    public final List<JsonObject> messages = new ArrayList<JsonObject>();
    public final List<JsonObject> systemMessages = new ArrayList<JsonObject>();
    public final List<JsonObject> tips = new ArrayList<JsonObject>();
    public final List<JsonObject> places = new ArrayList<JsonObject>();
    public final List<JsonObject> logs = new ArrayList<JsonObject>();
    public final List<JsonObject> feedback = new ArrayList<JsonObject>();
    public final List<JsonObject> pushBindings = new ArrayList<JsonObject>();
    /** The statuses posted to Douban's API (DoubanApi), oldest first. */
    public final List<JsonObject> doubanStatuses = new ArrayList<JsonObject>();
    public JsonArray provinces = new JsonArray();
    public JsonArray tags = new JsonArray();
    public JsonObject preferenceLib = new JsonObject();
    /** The newest released app version; a test may set a newer one. */
    public JsonObject version = Json.of("versionCode", 1, "versionName", "1.0");
    /** Signs the upload policies, as the upload host's form secret. */
    final String formSecret = randomHex(16);

    private final AtomicLong counter = new AtomicLong(new SecureRandom().nextInt(1 << 20));
    private static final SecureRandom RANDOM = new SecureRandom();

    // ---------------------------------------------------------------- seed

    static Store seeded(Path seed) throws IOException {
        Store s = new Store();
        s.load(JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject());
        return s;
    }

    private void load(JsonObject seed) {
        long now = System.currentTimeMillis();
        for (JsonElement e : Json.arr(seed, "files")) {
            JsonObject f = e.getAsJsonObject();
            seedPicture(Json.s(f, "id"), Json.s(f, "kind"), Json.i(f, "w", 108), Json.i(f, "h", 108), Json.s(f, "color"));
        }
        for (JsonElement e : Json.arr(seed, "users")) {
            JsonObject u = e.getAsJsonObject();
            String password = Json.s(u, "password");
            u.remove("password");
            if (password != null) {
                u.addProperty("passwordHash", md5(password));
            }
            u.addProperty("createdTime", now - Json.l(u, "daysAgo", 30) * 86400000L);
            u.remove("daysAgo");
            addUser(u);
        }
        for (JsonElement e : Json.arr(seed, "friends")) {
            JsonArray pair = e.getAsJsonArray();
            befriend(pair.get(0).getAsString(), pair.get(1).getAsString());
        }
        for (JsonElement e : Json.arr(seed, "feeds")) {
            JsonObject f = e.getAsJsonObject();
            long t = now - Json.l(f, "minutesAgo", 60) * 60000L;
            f.remove("minutesAgo");
            JsonArray seededComments = Json.arr(f, "comments");
            List<String> likers = Json.strings(f, "likes");
            f.remove("comments");
            f.remove("likes");
            f.addProperty("createdTime", t);
            if (!f.has("permission")) {
                f.add("permission", Json.of("type", "deny", "item", new JsonArray()));
            }
            if (!f.has("source")) {
                f.addProperty("source", "wode");
            }
            feeds.put(Json.s(f, "id"), f);
            notifyMentions(f);
            int k = 0;
            for (JsonElement c : seededComments) {
                JsonObject co = c.getAsJsonObject();
                addComment(f, Json.s(f, "uid"), Json.s(co, "uid"), Json.s(co, "text"), Json.s(co, "parent"), false,
                        t + (++k) * 60000L);
            }
            for (String liker : likers) {
                addLike(f, Json.s(f, "uid"), liker, false, t + (++k) * 60000L);
            }
        }
        for (JsonElement e : Json.arr(seed, "albums")) {
            JsonObject a = e.getAsJsonObject();
            JsonArray seededPhotos = Json.arr(a, "photos");
            a.remove("photos");
            a.addProperty("type", "definition");
            a.addProperty("createdTime", now);
            albums.put(Json.s(a, "id"), a);
            for (JsonElement p : seededPhotos) {
                JsonObject po = p.getAsJsonObject();
                addPhoto(a, Json.s(po, "id"), Json.s(po, "target"), Json.s(po, "text"), "album", null);
            }
        }
        for (JsonElement e : Json.arr(seed, "requests")) {
            JsonObject q = e.getAsJsonObject();
            request(Json.s(q, "from"), Json.s(q, "to"), Json.s(q, "text"), Json.s(q, "source", "feed"));
        }
        for (JsonElement e : Json.arr(seed, "systemMessages")) {
            JsonObject m = e.getAsJsonObject();
            m.addProperty("createdTime", now - Json.l(m, "minutesAgo", 0) * 60000L);
            m.remove("minutesAgo");
            systemMessages.add(m);
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 8);
        today.set(Calendar.MINUTE, 0);
        for (JsonElement e : Json.arr(seed, "tips")) {
            JsonObject tip = e.getAsJsonObject();
            tip.addProperty("createdTime", today.getTimeInMillis() - Json.l(tip, "daysAgo", 0) * 86400000L);
            tip.remove("daysAgo");
            tips.add(tip);
        }
        for (JsonElement e : Json.arr(seed, "places")) {
            places.add(e.getAsJsonObject());
        }
        provinces = Json.arr(seed, "provinces");
        tags = Json.arr(seed, "tags");
        JsonObject lib = Json.obj(seed, "preferences");
        if (lib != null) {
            for (String group : lib.keySet()) {
                JsonObject byCategory = lib.getAsJsonObject(group);
                for (String category : byCategory.keySet()) {
                    for (JsonElement a : byCategory.getAsJsonArray(category)) {
                        JsonObject attr = a.getAsJsonObject();
                        String id = Json.s(attr, "id");
                        String on = seedPicture(null, "preference", 96, 96, Json.s(attr, "color"));
                        String off = seedPicture(null, "preference", 96, 96, "#bdbdbd");
                        attr.remove("color");
                        attr.addProperty("category", group);
                        attr.addProperty("createdTime", now);
                        attr.add("activatedFile", Json.of("id", on));
                        attr.add("unactivatedFile", Json.of("id", off));
                        attr.addProperty("id", id);
                    }
                }
            }
            preferenceLib = lib;
        }
        if (Json.obj(seed, "version") != null) {
            version = Json.obj(seed, "version");
        }
    }

    /** A solid-colour PNG that stands for a seeded picture; returns its file id. */
    private String seedPicture(String id, String kind, int w, int h, String color) {
        FileRec f = new FileRec();
        f.id = id != null ? id : newId();
        f.kind = kind;
        f.width = w;
        f.height = h;
        f.extName = "png";
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(Color.decode(color == null ? "#90a4ae" : color));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        f.bytes = out.toByteArray();
        f.size = f.bytes.length;
        files.put(f.id, f);
        return f.id;
    }

    // ---------------------------------------------------------------- ids, hashes, tokens

    private long lastTime;

    /** The current time in ms, strictly increasing, so that time cursors never skip an item. */
    long clock() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    String newId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, counter.incrementAndGet());
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    JsonObject userOfToken(String token) {
        String uid = token == null || token.isEmpty() ? null : tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    /** A new token for the user: the Authorization the app saves. */
    JsonObject authorize(JsonObject u) {
        String token = randomHex(16);
        tokens.put(token, Json.s(u, "id"));
        return Json.of("uid", Json.s(u, "id"), "token", token, "accessToken", token, "secret", Json.s(u, "secret"),
                "rongyunToken", Json.s(u, "imToken"));
    }

    // ---------------------------------------------------------------- users and friends

    JsonObject user(String uid) {
        JsonObject u = uid == null ? null : users.get(uid);
        if (u == null) {
            throw new Api.ApiError("ObjectNotFound", "用户不存在");
        }
        return u;
    }

    JsonObject userByPhone(String phone) {
        for (JsonObject u : users.values()) {
            if (phone != null && phone.equals(Json.s(u, "phone"))) {
                return u;
            }
        }
        return null;
    }

    /** Stores a user with the defaults every account has: secret, settings, albums, apps. */
    void addUser(JsonObject u) {
        if (!u.has("id")) {
            u.addProperty("id", newId());
        }
        String uid = Json.s(u, "id");
        u.addProperty("secret", randomHex(16));
        u.addProperty("imToken", randomHex(16));
        if (!u.has("createdTime")) {
            u.addProperty("createdTime", System.currentTimeMillis());
        }
        JsonObject settings = Json.obj(u, "settings");
        u.add("settings", settings != null ? settings : Json.of(
                "push", Json.of("reply", 1, "friend", 1, "system", 1),
                "privacy", Json.of("favorites", 1, "preferences", 1, "apps", 1, "feeds", 1, "friendship", 1)));
        JsonObject prefs = Json.obj(u, "preferences");
        JsonObject p = new JsonObject();
        for (String k : new String[]{"place", "hobby", "brand"}) {
            p.add(k, prefs == null ? new JsonArray() : Json.arr(prefs, k));
        }
        u.add("preferences", p);
        if (!u.has("apps")) {
            u.add("apps", new JsonObject());
        }
        if (!u.has("contacts")) {
            u.add("contacts", new JsonArray());
        }
        users.put(uid, u);
        friends.put(uid, new LinkedHashMap<String, JsonObject>());
        for (String name : SYSTEM_ALBUMS) {
            String gid = newId();
            albums.put(gid, Json.of("id", gid, "uid", uid, "name", name, "type", "system",
                    "createdTime", System.currentTimeMillis()));
        }
    }

    boolean isFriend(String a, String b) {
        Map<String, JsonObject> f = friends.get(a);
        return f != null && f.containsKey(b);
    }

    /** a's record of its friendship with b, or null. */
    JsonObject friendship(String a, String b) {
        Map<String, JsonObject> f = friends.get(a);
        return f == null ? null : f.get(b);
    }

    void befriend(String a, String b) {
        if (a.equals(b) || isFriend(a, b)) {
            return;
        }
        long t = System.currentTimeMillis();
        friends.get(a).put(b, Json.of("alias", "", "visible", 1, "doNotAllow", 0, "doNotGet", 0, "createdTime", t));
        friends.get(b).put(a, Json.of("alias", "", "visible", 1, "doNotAllow", 0, "doNotGet", 0, "createdTime", t));
        dismiss(a, b);
        dismiss(b, a);
    }

    void dismiss(String uid, String other) {
        Set<String> d = dismissed.get(uid);
        if (d == null) {
            dismissed.put(uid, d = new HashSet<String>());
        }
        d.add(other);
    }

    /** A friend request from one user to another; a request back is accepted at once. */
    String request(String from, String to, String text, String source) {
        for (JsonObject q : requests) {
            if (Json.s(q, "from").equals(to) && Json.s(q, "to").equals(from) && Json.i(q, "isAccepted", 0) == 0) {
                accept(q);
                return "你们已经成为好友";
            }
        }
        requests.removeIf(q -> Json.s(q, "from").equals(from) && Json.s(q, "to").equals(to));
        requests.add(Json.of("from", from, "to", to, "text", text == null ? "" : text, "source", source,
                "isAccepted", 0, "createdTime", System.currentTimeMillis()));
        notify(to, "friendRequest", from, Json.of("id", from, "text", text == null ? "" : text));
        return "好友请求已发送";
    }

    void accept(JsonObject q) {
        q.addProperty("isAccepted", 1);
        befriend(Json.s(q, "from"), Json.s(q, "to"));
        notify(Json.s(q, "from"), "friendAccept", Json.s(q, "to"), Json.of("id", Json.s(q, "to")));
    }

    /** 1 when the user's privacy setting lets strangers see that part of the profile. */
    int privacy(String uid, String key) {
        return Json.i(Json.obj(Json.obj(user(uid), "settings"), "privacy"), key, 1);
    }

    String relation(String viewer, String other) {
        if (viewer.equals(other)) {
            return "self";
        }
        JsonObject f = friendship(viewer, other);
        if (f == null) {
            return "stranger";
        }
        return Json.i(f, "visible", 1) == 0 ? "secretFriend" : "friend";
    }

    /** Users who share at least one preference with uid, most shared first. */
    List<JsonObject> sharingPreferences(String uid) {
        final Set<String> mine = preferenceIds(uid);
        final Map<String, Integer> shared = new HashMap<String, Integer>();
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject u : users.values()) {
            String id = Json.s(u, "id");
            Set<String> theirs = preferenceIds(id);
            theirs.retainAll(mine);
            if (!id.equals(uid) && !id.equals(SYSTEM_UID) && !theirs.isEmpty()) {
                shared.put(id, theirs.size());
                out.add(u);
            }
        }
        out.sort(Comparator.comparing((JsonObject u) -> -shared.get(Json.s(u, "id"))));
        return out;
    }

    Set<String> preferenceIds(String uid) {
        Set<String> ids = new HashSet<String>();
        JsonObject p = Json.obj(user(uid), "preferences");
        for (String k : p.keySet()) {
            ids.addAll(Json.strings(p, k));
        }
        return ids;
    }

    /** Friends of uid's friends who are strangers to uid, with the number of friends in common. */
    Map<String, Integer> friendsOfFriends(String uid) {
        Map<String, Integer> common = new LinkedHashMap<String, Integer>();
        for (String f : friends.get(uid).keySet()) {
            // Everyone is the official account's friend: it links no one.
            for (String ff : f.equals(SYSTEM_UID) ? Collections.<String>emptySet() : friends.get(f).keySet()) {
                if (!ff.equals(uid) && !isFriend(uid, ff) && !ff.equals(SYSTEM_UID)) {
                    common.merge(ff, 1, Integer::sum);
                }
            }
        }
        return common;
    }

    boolean isDismissed(String uid, String other) {
        Set<String> d = dismissed.get(uid);
        return d != null && d.contains(other);
    }

    // ---------------------------------------------------------------- feeds, comments, likes

    JsonObject feed(String id) {
        JsonObject f = feeds.get(id);
        if (f == null) {
            throw new Api.ApiError("ObjectNotFound", "这条动态不存在或已删除");
        }
        return f;
    }

    /** Whether viewer may see the feed: its permission, the author's friend settings and privacy. */
    boolean canSee(String viewer, JsonObject f) {
        String author = Json.s(f, "uid");
        if (viewer.equals(author)) {
            return true;
        }
        JsonObject perm = Json.obj(f, "permission");
        boolean allow = "allow".equals(Json.s(perm, "type"));
        boolean listed = Json.strings(perm, "item").contains(viewer);
        if (allow != listed) {
            return false;
        }
        JsonObject f2 = friendship(author, viewer);
        if (f2 != null) {
            return Json.i(f2, "doNotAllow", 0) == 0;
        }
        return !allow && privacy(author, "feeds") == 1;
    }

    /** Only the owner and the owner's friends may comment and like. */
    void checkMayAct(String viewer, String owner) {
        if (!viewer.equals(owner) && !isFriend(owner, viewer)) {
            throw new Api.ApiError("NotFriend", "你们还不是好友");
        }
    }

    JsonObject addComment(JsonObject target, String owner, String uid, String text, String parent,
                          boolean favorite, long time) {
        String targetId = Json.s(target, "id");
        JsonObject c = Json.of("id", newId(), "targetId", targetId, "uid", uid, "text", text, "parent",
                parent == null || parent.isEmpty() ? null : parent, "createdTime", time);
        comments.computeIfAbsent(targetId, k -> new ArrayList<JsonObject>()).add(c);
        String kind = favorite ? "Favorite" : "Feed";
        JsonObject data = Json.of("id", targetId, "text", text);
        if (parent != null && !parent.isEmpty() && users.containsKey(parent)) {
            notify(parent, "reply" + kind + "Comment", uid, data);
            if (!owner.equals(parent)) {
                JsonObject other = data.deepCopy();
                other.addProperty("beReply", parent);
                notify(owner, "other" + kind + "Comment", uid, other);
            }
        } else {
            notify(owner, favorite ? "favoriteComment" : "feedComment", uid, data);
        }
        return c;
    }

    JsonObject addLike(JsonObject target, String owner, String uid, boolean favorite, long time) {
        String targetId = Json.s(target, "id");
        List<JsonObject> list = likes.computeIfAbsent(targetId, k -> new ArrayList<JsonObject>());
        for (JsonObject l : list) {
            if (Json.s(l, "uid").equals(uid)) {
                return l;
            }
        }
        JsonObject l = Json.of("id", newId(), "feedId", targetId, "uid", uid, "createdTime", time);
        list.add(l);
        notify(owner, favorite ? "favoriteLike" : "feedLike", uid, Json.of("id", targetId));
        return l;
    }

    void notifyMentions(JsonObject f) {
        for (JsonElement e : Json.arr(f, "mentions")) {
            JsonObject m = e.getAsJsonObject();
            String id = Json.s(m, "id");
            if ("wode".equals(Json.s(m, "type", "wode")) && users.containsKey(id)) {
                notify(id, "feedMention", Json.s(f, "uid"), Json.of("id", Json.s(f, "id")));
            }
        }
    }

    // ---------------------------------------------------------------- favorites

    JsonObject album(String gid) {
        JsonObject a = albums.get(gid);
        if (a == null) {
            throw new Api.ApiError("ObjectNotFound", "相册不存在");
        }
        return a;
    }

    JsonObject photo(String id) {
        JsonObject p = photos.get(id);
        if (p == null) {
            throw new Api.ApiError("ObjectNotFound", "这张照片不存在或已删除");
        }
        return p;
    }

    List<JsonObject> photosOf(String gid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject p : photos.values()) {
            if (gid.equals(Json.s(p, "gid"))) {
                out.add(p);
            }
        }
        out.sort(Comparator.comparing((JsonObject p) -> -Json.l(p, "sort", 0)));
        return out;
    }

    /** Adds a photo on top of the album (the highest sort). */
    JsonObject addPhoto(JsonObject album, String id, String target, String text, String source, String sourceId) {
        int sort = 0;
        for (JsonObject p : photosOf(Json.s(album, "id"))) {
            sort = Math.max(sort, Json.i(p, "sort", 0));
        }
        JsonObject p = Json.of("id", id != null ? id : newId(), "gid", Json.s(album, "id"), "uid", Json.s(album, "uid"),
                "target", target, "text", text == null ? "" : text, "sort", sort + 1, "source", source,
                "sourceId", sourceId, "flag", sourceId != null && feeds.containsKey(sourceId) ? 1 : 0,
                "createdTime", clock());
        photos.put(Json.s(p, "id"), p);
        return p;
    }

    // ---------------------------------------------------------------- messages

    /** A notification to uid about what actor did; data holds the target id, texts and users' ids. */
    void notify(String uid, String type, String actor, JsonObject data) {
        if (uid == null || uid.equals(actor) || !users.containsKey(uid)) {
            return;
        }
        data.addProperty("user", actor);
        messages.add(Json.of("id", newId(), "uid", uid, "type", type, "status", 0,
                "createdTime", clock(), "data", data));
    }

    // ---------------------------------------------------------------- views (the app's shapes)

    String fileUrl(String id, String base) {
        FileRec f = files.get(id);
        String kind = f == null ? "image" : f.kind;
        if (kind.equals("avatar")) {
            return AVATAR_HOST + id;
        }
        String dir = kind.equals("sound") ? "feed-sounds" : kind.equals("favorite") ? "favorite-images"
                : kind.equals("system") ? "system-images" : kind.equals("preference") ? "preference-images"
                : "feed-images";
        return base + "/" + dir + "/" + id;
    }

    JsonObject userLite(String uid, String base) {
        JsonObject u = users.get(uid);
        if (u == null) {
            return Json.of("id", uid, "nickname", "", "avatarId", "", "avatarUrl", "");
        }
        String avatar = Json.s(u, "avatarId", "");
        return Json.of("id", uid, "nickname", Json.s(u, "nickname", ""), "avatarId", avatar,
                "avatarUrl", avatar.isEmpty() ? "" : AVATAR_HOST + avatar);
    }

    JsonObject userView(String uid, String viewer, String base) {
        JsonObject u = user(uid);
        JsonObject v = userLite(uid, base);
        for (String k : new String[]{"sex", "sign", "company", "city", "district", "email", "phone", "areaCode"}) {
            v.addProperty(k, Json.s(u, k, ""));
        }
        String profession = Json.s(u, "profession", "");
        v.addProperty("profession", profession);
        v.addProperty("prefession", profession);
        long birthday = Json.l(u, "birthday", 0);
        v.addProperty("birthday", birthday);
        v.addProperty("constellation", birthday == 0 ? "" : Zodiac.constellationName(birthday));
        v.addProperty("astro", birthday == 0 ? "" : Zodiac.animal(birthday));
        v.addProperty("createdTime", Json.l(u, "createdTime", 0));
        v.addProperty("relation", relation(viewer, uid));
        JsonObject f = friendship(viewer, uid);
        v.add("friend", f == null ? null : friendView(viewer, uid, base));
        return v;
    }

    /** A friend as owner keeps it, in the shape of both Friend and Contact. */
    JsonObject friendView(String owner, String uid, String base) {
        JsonObject f = friendship(owner, uid);
        JsonObject v = userLite(uid, base);
        v.addProperty("alias", Json.s(f, "alias", ""));
        v.addProperty("visible", Json.i(f, "visible", 1));
        v.addProperty("doNotAllow", Json.i(f, "doNotAllow", 0));
        v.addProperty("doNotGet", Json.i(f, "doNotGet", 0));
        v.addProperty("uid", owner);
        v.addProperty("contactUid", uid);
        v.addProperty("contact", uid);
        v.addProperty("type", "wode");
        v.addProperty("relation", relation(owner, uid));
        return v;
    }

    JsonObject imageView(String id, String base) {
        FileRec f = files.get(id);
        return Json.of("id", id, "url", fileUrl(id, base), "width", f == null ? 0 : f.width,
                "height", f == null ? 0 : f.height, "extName", f == null ? "" : f.extName);
    }

    JsonObject commentView(JsonObject c, String base) {
        String parent = Json.s(c, "parent");
        return Json.of("id", Json.s(c, "id"), "user", userLite(Json.s(c, "uid"), base), "text", Json.s(c, "text"),
                "secretFlag", 0, "createdTime", Json.l(c, "createdTime", 0),
                "parent", parent == null ? null : userLite(parent, base));
    }

    JsonObject likeView(JsonObject l, String base) {
        return Json.of("id", Json.s(l, "id"), "feedId", Json.s(l, "feedId"), "createdTime", Json.l(l, "createdTime", 0),
                "user", userLite(Json.s(l, "uid"), base), "secretFlag", 0);
    }

    /** Comments oldest first: the first `first` of them, or else the last `last`. */
    JsonArray commentsView(String targetId, int first, int last, String base) {
        List<JsonObject> all = comments.getOrDefault(targetId, Collections.<JsonObject>emptyList());
        List<JsonObject> part = first > 0 ? all.subList(0, Math.min(first, all.size()))
                : all.subList(Math.max(0, all.size() - last), all.size());
        JsonArray a = new JsonArray();
        for (JsonObject c : part) {
            a.add(commentView(c, base));
        }
        return a;
    }

    /** Likes newest first, at most limit. */
    JsonArray likesView(String targetId, int limit, String base) {
        List<JsonObject> all = likes.getOrDefault(targetId, Collections.<JsonObject>emptyList());
        JsonArray a = new JsonArray();
        for (int k = all.size() - 1; k >= 0 && a.size() < limit; k--) {
            a.add(likeView(all.get(k), base));
        }
        return a;
    }

    String userLikeId(String targetId, String viewer) {
        for (JsonObject l : likes.getOrDefault(targetId, Collections.<JsonObject>emptyList())) {
            if (Json.s(l, "uid").equals(viewer)) {
                return Json.s(l, "id");
            }
        }
        return null;
    }

    JsonObject feedView(JsonObject f, String viewer, String base, int firstComments, int lastComments, int likeLimit) {
        String id = Json.s(f, "id");
        JsonObject v = Json.of("id", id, "uid", Json.s(f, "uid"), "user", userLite(Json.s(f, "uid"), base),
                "texts", Json.arr(f, "texts"));
        JsonArray images = new JsonArray();
        for (String img : Json.strings(f, "images")) {
            images.add(imageView(img, base));
        }
        v.add("images", images);
        JsonArray sounds = new JsonArray();
        for (String snd : Json.strings(f, "sounds")) {
            FileRec r = files.get(snd);
            sounds.add(Json.of("id", snd, "url", fileUrl(snd, base), "length", r == null ? 0 : r.length,
                    "extName", r == null ? "" : r.extName));
        }
        v.add("sounds", sounds);
        v.add("location", Json.obj(f, "location"));
        v.add("mentions", Json.arr(f, "mentions"));
        v.add("permission", Json.obj(f, "permission"));
        v.add("like", likesView(id, likeLimit, base));
        v.addProperty("likeCount", likes.getOrDefault(id, Collections.<JsonObject>emptyList()).size());
        v.add("comments", commentsView(id, firstComments, lastComments, base));
        v.addProperty("commentCount", comments.getOrDefault(id, Collections.<JsonObject>emptyList()).size());
        v.addProperty("createdTime", Json.l(f, "createdTime", 0));
        v.addProperty("source", Json.s(f, "source", "wode"));
        v.addProperty("sourceId", Json.s(f, "sourceId"));
        v.addProperty("userLikeId", userLikeId(id, viewer));
        v.addProperty("url", base + "/m/feed?feed_id=" + id);
        JsonObject extra = Json.obj(f, "extra");
        v.add("extra", extra != null ? extra : Json.of("targetUrl", base + "/m/feed?feed_id=" + id));
        v.addProperty("validationId", Json.s(f, "validationId"));
        v.addProperty("cityId", Json.s(f, "cityId"));
        return v;
    }

    /** An album's shape: the cover is the chosen photo, else the newest one. */
    JsonObject albumView(JsonObject a, String base) {
        String gid = Json.s(a, "id");
        JsonObject cover = null;
        String coverId = Json.s(a, "coverId");
        List<JsonObject> list = photosOf(gid);
        if (coverId == null && !list.isEmpty()) {
            coverId = Json.s(list.get(0), "target");
        }
        if (coverId != null) {
            cover = Json.of("id", coverId, "url", fileUrl(coverId, base));
        }
        return Json.of("id", gid, "uid", Json.s(a, "uid"), "name", Json.s(a, "name"), "type", Json.s(a, "type"),
                "url", base + "/m/album?album_id=" + gid, "cover", cover, "count", list.size());
    }

    JsonObject photoView(JsonObject p, String viewer, String base, boolean detail) {
        String id = Json.s(p, "id");
        JsonObject v = Json.of("id", id, "gid", Json.s(p, "gid"), "uid", Json.s(p, "uid"),
                "user", userLite(Json.s(p, "uid"), base), "text", Json.s(p, "text", ""),
                "target", imageView(Json.s(p, "target"), base), "sort", Json.i(p, "sort", 0),
                "source", Json.s(p, "source"), "sourceId", Json.s(p, "sourceId"), "flag", Json.i(p, "flag", 0),
                "createdTime", Json.l(p, "createdTime", 0));
        v.add("like", likesView(id, detail ? Integer.MAX_VALUE : 0, base));
        v.add("comments", commentsView(id, detail ? Integer.MAX_VALUE : 0, 0, base));
        v.addProperty("userLikeId", userLikeId(id, viewer));
        return v;
    }

    JsonObject messageView(JsonObject m, String base) {
        JsonObject d = Json.obj(m, "data").deepCopy();
        d.add("user", userLite(Json.s(d, "user"), base));
        if (d.has("beReply")) {
            d.add("beReply", userLite(Json.s(d, "beReply"), base));
        }
        String target = Json.s(d, "id");
        String type = Json.s(m, "type");
        if (type.startsWith("feed") || type.endsWith("FeedComment")) {
            JsonObject f = feeds.get(target);
            d.add("media", f == null ? null : media(Json.strings(f, "images"), Json.strings(f, "texts"), base));
        } else if (type.startsWith("favorite") || type.endsWith("FavoriteComment")) {
            JsonObject p = photos.get(target);
            d.add("media", p == null ? null : media(Collections.singletonList(Json.s(p, "target")),
                    Collections.<String>emptyList(), base));
        } else if (type.equals("friendRecommendation")) {
            d.add("media", Json.of("type", "image", "content", Json.s(userLite(target, base), "avatarUrl")));
        }
        return Json.of("id", Json.s(m, "id"), "type", type, "status", Json.i(m, "status", 0),
                "createdTime", Json.l(m, "createdTime", 0), "data", d);
    }

    private JsonObject media(List<String> images, List<String> texts, String base) {
        if (!images.isEmpty()) {
            return Json.of("type", "image", "content", fileUrl(images.get(0), base));
        }
        return Json.of("type", "text", "content", texts.isEmpty() ? "" : texts.get(0));
    }

    /** The preference library with each picture's URL. */
    JsonObject preferenceLibView(String base) {
        JsonObject lib = preferenceLib.deepCopy();
        for (String group : lib.keySet()) {
            JsonObject byCategory = lib.getAsJsonObject(group);
            for (String category : byCategory.keySet()) {
                for (JsonElement a : byCategory.getAsJsonArray(category)) {
                    for (String k : new String[]{"activatedFile", "unactivatedFile"}) {
                        JsonObject file = a.getAsJsonObject().getAsJsonObject(k);
                        file.addProperty("url", fileUrl(Json.s(file, "id"), base));
                    }
                }
            }
        }
        return lib;
    }
}
