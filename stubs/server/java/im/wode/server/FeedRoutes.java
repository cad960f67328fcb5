// Stands in for the app's backend: upload signatures, feeds (post, lists, detail, comments,
// likes, calendar, tags) and favorites (albums and their photos).
package im.wode.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Predicate;

final class FeedRoutes {
    private final Store store;

    FeedRoutes(Store store) {
        this.store = store;
    }

    void register(Api api) {
        api.on("POST", "/v1/files", r -> FileHost.sign(store, r));

        api.on("GET", "/v1/feeds/received/{id}", this::received);
        api.on("GET", "/v1/feeds/sent/{id}", r -> {
            String uid = Json.s(store.user(r.group(0)), "id");
            return page(r, f -> uid.equals(Json.s(f, "uid")));
        });
        api.on("GET", "/v1/feeds/recommendations", r -> page(r, this::isPublic));
        api.on("GET", "/v1/feeds/tags", r -> store.tags);
        api.on("GET", "/v1/feeds/calendars/{id}", this::calendar);
        api.on("GET", "/v1/feeds", r -> {
            String tid = r.q("tid", null);
            String cid = r.q("cid", null);
            return page(r, f -> isPublic(f) && (tid == null || Json.strings(f, "tags").contains(tid))
                    && (cid == null || cid.equals(Json.s(f, "cityId"))));
        });
        api.on("POST", "/v1/feeds", this::post);
        api.on("GET", "/v1/feeds/{id}", r -> store.feedView(visible(r), r.meId(), r.base(),
                (int) r.q("commentLimit", 20L), 0, (int) r.q("likeLimit", 22L)));
        api.on("DELETE", "/v1/feeds/{id}", r -> {
            JsonObject f = store.feed(r.group(0));
            owner(r, Json.s(f, "uid"));
            forget(store.feeds.remove(r.group(0)));
            return new JsonObject();
        });
        api.on("POST", "/v1/feeds/{id}/reports?", r -> {
            visible(r);
            store.feedback.add(Json.of("uid", r.meId(), "type", "report", "feedId", r.group(0),
                    "text", r.str("text", false), "createdTime", store.clock()));
            return new JsonObject();
        });
        api.on("GET", "/v1/feeds/{id}/comments", r -> {
            long from = r.q("from", 0L);
            JsonArray out = new JsonArray();
            for (JsonObject c : store.comments.getOrDefault(Json.s(visible(r), "id"), Collections.<JsonObject>emptyList())) {
                if (Json.l(c, "createdTime", 0) > from && out.size() < r.q("limit", 20L)) {
                    out.add(store.commentView(c, r.base()));
                }
            }
            return out;
        });
        api.on("POST", "/v1/feeds/{id}/comments", r -> comment(r, visible(r), false));
        api.on("DELETE", "/v1/feeds/{id}/comments/{id}", r -> uncomment(r, Json.s(store.feed(r.group(0)), "uid")));
        api.on("GET", "/v1/feeds/{id}/like", r -> {
            long from = r.q("from", Long.MAX_VALUE);
            List<JsonObject> all = store.likes.getOrDefault(Json.s(visible(r), "id"), Collections.<JsonObject>emptyList());
            JsonArray out = new JsonArray();
            for (int k = all.size() - 1; k >= 0 && out.size() < r.q("limit", 20L); k--) {
                if (Json.l(all.get(k), "createdTime", 0) < from) {
                    out.add(store.likeView(all.get(k), r.base()));
                }
            }
            return out;
        });
        api.on("POST", "/v1/feeds/{id}/like", r -> like(r, visible(r), false));
        api.on("DELETE", "/v1/feeds/{id}/like/{id}", this::unlike);

        api.on("GET", "/v1/favorites/groups", r -> {
            String uid = Json.s(store.user(r.q("uid", r.meId())), "id");
            JsonArray out = new JsonArray();
            if (!hidden(r, uid)) {
                for (String type : new String[]{"system", "definition"}) {
                    for (JsonObject a : store.albums.values()) {
                        if (uid.equals(Json.s(a, "uid")) && type.equals(Json.s(a, "type"))) {
                            out.add(store.albumView(a, r.base()));
                        }
                    }
                }
            }
            return out;
        });
        api.on("POST", "/v1/favorites/groups", r -> {
            String name = r.str("name", true).trim();
            for (JsonObject a : store.albums.values()) {
                if (r.meId().equals(Json.s(a, "uid")) && name.equals(Json.s(a, "name"))) {
                    throw new Api.ApiError("DataConflict", "已经有叫这个名字的相册了");
                }
            }
            String gid = store.newId();
            JsonObject a = Json.of("id", gid, "uid", r.meId(), "name", name, "type", "definition",
                    "createdTime", store.clock());
            store.albums.put(gid, a);
            return store.albumView(a, r.base());
        });
        api.on("PUT", "/v1/favorites/groups/{id}", this::updateAlbum);
        api.on("DELETE", "/v1/favorites/groups/{id}", r -> {
            JsonObject a = store.album(r.group(0));
            owner(r, Json.s(a, "uid"));
            if ("system".equals(Json.s(a, "type"))) {
                throw new Api.ApiError("InvalidInputFormat", "系统相册不能删除");
            }
            for (JsonObject p : store.photosOf(r.group(0))) {
                forget(store.photos.remove(Json.s(p, "id")));
            }
            store.albums.remove(r.group(0));
            return new JsonObject();
        });
        api.on("GET", "/v1/favorites/photos", r -> {
            JsonObject a = store.album(r.q("gid", ""));
            long from = r.q("from", Long.MAX_VALUE);
            JsonArray photos = new JsonArray();
            if (!hidden(r, Json.s(a, "uid"))) {
                for (JsonObject p : store.photosOf(Json.s(a, "id"))) {
                    if (Json.l(p, "sort", 0) < from && photos.size() < r.q("limit", 48L)) {
                        photos.add(store.photoView(p, r.meId(), r.base(), false));
                    }
                }
            }
            return Json.of("id", Json.s(a, "id"), "name", Json.s(a, "name"), "type", Json.s(a, "type"),
                    "uid", Json.s(a, "uid"), "url", r.base() + "/m/album?album_id=" + Json.s(a, "id"),
                    "photos", photos);
        });
        api.on("POST", "/v1/favorites", this::collect);
        api.on("DELETE", "/v1/favorites", r -> {
            List<String> ids = r.qAll("ids[]");
            if (ids.isEmpty()) {
                throw new Api.ApiError("RequiredParameterMissing", "缺少参数 ids");
            }
            for (String id : ids) {
                owner(r, Json.s(store.photo(id), "uid"));
            }
            for (String id : ids) {
                forget(store.photos.remove(id));
            }
            return new JsonObject();
        });
        api.on("PUT", "/v1/favorites/albums/{id}", r -> {
            owner(r, Json.s(store.album(r.group(0)), "uid"));
            for (JsonElement e : Json.arr(r.body, "photos")) {
                JsonObject p = store.photos.get(Json.s(e.getAsJsonObject(), "id"));
                if (p != null && r.group(0).equals(Json.s(p, "gid"))) {
                    p.addProperty("sort", Json.i(e.getAsJsonObject(), "sort", Json.i(p, "sort", 0)));
                }
            }
            return new JsonObject();
        });
        api.on("GET", "/v1/favorites/{id}", r -> store.photoView(seenPhoto(r), r.meId(), r.base(), true));
        api.on("PUT", "/v1/favorites/{id}", r -> {
            JsonObject p = store.photo(r.group(0));
            owner(r, Json.s(p, "uid"));
            p.addProperty("text", r.str("text", false) == null ? "" : r.str("text", false));
            return store.photoView(p, r.meId(), r.base(), true);
        });
        api.on("POST", "/v1/favorites/{id}/comments", r -> comment(r, seenPhoto(r), true));
        api.on("DELETE", "/v1/favorites/{id}/comments/{id}", r -> uncomment(r, Json.s(store.photo(r.group(0)), "uid")));
        api.on("POST", "/v1/favorites/{id}/like", r -> like(r, seenPhoto(r), true));
        api.on("DELETE", "/v1/favorites/{id}/like/{id}", this::unlike);
    }

    private void owner(Api.Req r, String uid) {
        if (!r.meId().equals(uid)) {
            throw new Api.ApiError("InvalidInputFormat", "只能修改自己的内容");
        }
    }

    /** Whether uid's albums are hidden from the caller by uid's privacy setting. */
    private boolean hidden(Api.Req r, String uid) {
        return !uid.equals(r.meId()) && !store.isFriend(uid, r.meId()) && store.privacy(uid, "favorites") == 0;
    }

    private JsonObject visible(Api.Req r) {
        JsonObject f = store.feed(r.group(0));
        if (!store.canSee(r.meId(), f)) {
            throw new Api.ApiError("ObjectNotFound", "这条动态不存在或你没有权限查看");
        }
        return f;
    }

    private JsonObject seenPhoto(Api.Req r) {
        JsonObject p = store.photo(r.group(0));
        if (hidden(r, Json.s(p, "uid"))) {
            throw new Api.ApiError("ObjectNotFound", "这张照片不存在或你没有权限查看");
        }
        return p;
    }

    private boolean isPublic(JsonObject f) {
        JsonObject perm = Json.obj(f, "permission");
        return "deny".equals(Json.s(perm, "type")) && Json.strings(perm, "item").isEmpty();
    }

    /** Drops what hangs on a deleted feed or photo: its comments, likes and notifications. */
    private void forget(JsonObject target) {
        if (target != null) {
            String id = Json.s(target, "id");
            store.comments.remove(id);
            store.likes.remove(id);
            store.messages.removeIf(m -> id.equals(Json.s(Json.obj(m, "data"), "id")));
        }
    }

    /** The visible feeds that pass the filter, newest first, between the from and to cursors. */
    private JsonArray page(Api.Req r, Predicate<JsonObject> which) {
        long from = r.q("from", 0L);
        long to = r.q("to", 0L);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject f : store.feeds.values()) {
            long t = Json.l(f, "createdTime", 0);
            if ((from == 0 || t < from) && t >= to && which.test(f) && store.canSee(r.meId(), f)) {
                list.add(f);
            }
        }
        list.sort((a, b) -> Long.compare(Json.l(b, "createdTime", 0), Json.l(a, "createdTime", 0)));
        JsonArray out = new JsonArray();
        for (JsonObject f : list.subList(0, (int) Math.min(list.size(), r.q("limit", 10L)))) {
            out.add(store.feedView(f, r.meId(), r.base(), 0, 3, 7));
        }
        return out;
    }

    private boolean inTimeline(String me, JsonObject f) {
        String author = Json.s(f, "uid");
        JsonObject mine = store.friendship(me, author);
        return author.equals(me) || mine != null && Json.i(mine, "doNotGet", 0) == 0;
    }

    /** The home timeline; its first page also carries one friend suggestion as a pseudo-feed. */
    private JsonElement received(Api.Req r) {
        String me = r.meId();
        JsonArray out = page(r, f -> inTimeline(me, f));
        if (r.q("from", 0L) == 0 && r.q("to", 0L) == 0) {
            JsonObject suggestion = FriendRoutes.suggestion(store, me);
            if (suggestion != null) {
                String uid = Json.s(suggestion, "uid");
                out.add(Json.of("id", "recommendation" + uid, "uid", uid, "user", store.userLite(uid, r.base()),
                        "texts", Json.array(Collections.singletonList(Json.s(suggestion, "reason"))),
                        "images", new JsonArray(), "sounds", new JsonArray(), "mentions", new JsonArray(),
                        "like", new JsonArray(), "likeCount", 0, "comments", new JsonArray(), "commentCount", 0,
                        "source", Json.s(suggestion, "source"), "createdTime", System.currentTimeMillis()));
            }
        }
        return out;
    }

    /** The local midnights of the days of a year on which the timeline or a user's line has feeds. */
    private JsonElement calendar(Api.Req r) {
        int year;
        try {
            year = Integer.parseInt(r.group(0));
        } catch (NumberFormatException e) {
            throw new Api.ApiError("InvalidValueType", "年份不对");
        }
        boolean userline = "userline".equals(r.q("type", "timeline"));
        String uid = r.q("uid", r.meId());
        TreeSet<Long> days = new TreeSet<Long>();
        Calendar c = Calendar.getInstance();
        for (JsonObject f : store.feeds.values()) {
            boolean inLine = userline ? uid.equals(Json.s(f, "uid")) : inTimeline(r.meId(), f);
            c.setTimeInMillis(Json.l(f, "createdTime", 0));
            if (inLine && c.get(Calendar.YEAR) == year && store.canSee(r.meId(), f)) {
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                days.add(c.getTimeInMillis());
            }
        }
        return Json.of("calendar", Json.array(days));
    }

    private JsonElement post(Api.Req r) {
        List<String> texts = new ArrayList<String>();
        for (String t : Json.strings(r.body, "texts")) {
            if (!t.trim().isEmpty()) {
                texts.add(t);
            }
        }
        List<String> images = Json.strings(r.body, "images");
        List<String> sounds = Json.strings(r.body, "sounds");
        if (texts.isEmpty() && images.isEmpty() && sounds.isEmpty()) {
            throw new Api.ApiError("RequiredParameterMissing", "动态内容不能为空");
        }
        for (String id : images) {
            if (!store.files.containsKey(id) || store.files.get(id).type.equals("sound")) {
                throw new Api.ApiError("ObjectNotFound", "图片 " + id + " 不存在");
            }
        }
        for (String id : sounds) {
            if (!store.files.containsKey(id) || !store.files.get(id).type.equals("sound")) {
                throw new Api.ApiError("ObjectNotFound", "声音 " + id + " 不存在");
            }
        }
        String validationId = r.str("validationId", false);
        if (validationId != null && !validationId.isEmpty()) {
            for (JsonObject f : store.feeds.values()) {
                if (validationId.equals(Json.s(f, "validationId")) && r.meId().equals(Json.s(f, "uid"))) {
                    throw new Api.ApiError("DataConflict", "这条动态已经发布过了");
                }
            }
        }
        JsonObject permission = Json.obj(r.body, "permission");
        String type = Json.s(permission, "type", "deny");
        if (!type.equals("deny") && !type.equals("allow")) {
            throw new Api.ApiError("InvalidInputFormat", "permission.type 只能是 allow 或 deny");
        }
        String id = store.newId();
        JsonObject f = Json.of("id", id, "uid", r.meId(), "texts", texts, "images", images, "sounds", sounds,
                "location", Json.obj(r.body, "location"), "mentions", Json.arr(r.body, "mentions"),
                "permission", Json.of("type", type, "item", Json.strings(permission, "item")),
                "source", r.str("source", false) == null ? "wode" : r.str("source", false),
                "sourceId", r.str("sourceId", false), "validationId", validationId,
                "cityId", r.str("cityId", false), "createdTime", store.clock());
        store.feeds.put(id, f);
        store.notifyMentions(f);
        return store.feedView(f, r.meId(), r.base(), 0, 3, 7);
    }

    private JsonElement comment(Api.Req r, JsonObject target, boolean favorite) {
        String text = r.str("text", true);
        String owner = Json.s(target, "uid");
        store.checkMayAct(r.meId(), owner);
        JsonObject parent = Json.obj(r.body, "parent");
        String parentId = parent == null ? null : Json.s(parent, "id");
        if (parentId != null && !store.users.containsKey(parentId)) {
            throw new Api.ApiError("ObjectNotFound", "回复的用户不存在");
        }
        return store.commentView(store.addComment(target, owner, r.meId(), text, parentId, favorite, store.clock()),
                r.base());
    }

    /** Deletes a comment: its author or the owner of what it is on may. */
    private JsonElement uncomment(Api.Req r, String owner) {
        List<JsonObject> list = store.comments.getOrDefault(r.group(0), Collections.<JsonObject>emptyList());
        for (Iterator<JsonObject> it = list.iterator(); it.hasNext(); ) {
            JsonObject c = it.next();
            if (Json.s(c, "id").equals(r.group(1))) {
                if (!r.meId().equals(Json.s(c, "uid")) && !r.meId().equals(owner)) {
                    throw new Api.ApiError("InvalidInputFormat", "只能删除自己的评论或自己动态下的评论");
                }
                it.remove();
                return new JsonObject();
            }
        }
        throw new Api.ApiError("ObjectNotFound", "这条评论不存在");
    }

    private JsonElement like(Api.Req r, JsonObject target, boolean favorite) {
        store.checkMayAct(r.meId(), Json.s(target, "uid"));
        JsonObject l = store.addLike(target, Json.s(target, "uid"), r.meId(), favorite, store.clock());
        return Json.of("id", Json.s(l, "id"), "feedId", Json.s(l, "feedId"), "createdTime", Json.l(l, "createdTime", 0));
    }

    private JsonElement unlike(Api.Req r) {
        List<JsonObject> list = store.likes.getOrDefault(r.group(0), Collections.<JsonObject>emptyList());
        for (Iterator<JsonObject> it = list.iterator(); it.hasNext(); ) {
            JsonObject l = it.next();
            if (Json.s(l, "id").equals(r.group(1))) {
                owner(r, Json.s(l, "uid"));
                it.remove();
                return Json.of("id", Json.s(l, "id"), "feedId", Json.s(l, "feedId"), "createdTime",
                        Json.l(l, "createdTime", 0));
            }
        }
        throw new Api.ApiError("ObjectNotFound", "这个赞不存在");
    }

    private JsonElement updateAlbum(Api.Req r) {
        JsonObject a = store.album(r.group(0));
        owner(r, Json.s(a, "uid"));
        String name = r.str("name", false);
        if (name != null && !name.trim().isEmpty() && !name.equals(Json.s(a, "name"))) {
            if ("system".equals(Json.s(a, "type"))) {
                throw new Api.ApiError("InvalidInputFormat", "系统相册不能改名");
            }
            a.addProperty("name", name.trim());
        }
        List<String> sequence = Json.strings(r.body, "sequence");
        for (int k = 0; k < sequence.size(); k++) {
            JsonObject p = store.photos.get(sequence.get(k));
            if (p != null && r.group(0).equals(Json.s(p, "gid"))) {
                p.addProperty("sort", sequence.size() - k);
            }
        }
        String cover = r.str("coverId", false);
        if (cover != null && !cover.isEmpty()) {
            if (!store.files.containsKey(cover)) {
                throw new Api.ApiError("ObjectNotFound", "封面图片不存在");
            }
            a.addProperty("coverId", cover);
        }
        return store.albumView(a, r.base());
    }

    /** Puts files (or other favorites' pictures) into one of the caller's albums. */
    private JsonElement collect(Api.Req r) {
        String gid = first(r, "gid", "groupId");
        JsonObject a = store.album(gid == null ? "" : gid);
        owner(r, Json.s(a, "uid"));
        List<String> ids = new ArrayList<String>();
        for (String key : new String[]{"ids", "sequence", "targets", "fileIds"}) {
            if (ids.isEmpty()) {
                ids = Json.strings(r.body, key);
            }
        }
        String id = first(r, "id", "targetId");
        if (ids.isEmpty() && id != null) {
            ids.add(id);
        }
        if (ids.isEmpty()) {
            throw new Api.ApiError("RequiredParameterMissing", "缺少参数 ids");
        }
        String source = first(r, "source", "from");
        String sourceId = first(r, "sourceId", "extra");
        JsonArray out = new JsonArray();
        for (String target : ids) {
            if (store.photos.containsKey(target)) {
                target = Json.s(store.photos.get(target), "target");
            }
            if (!store.files.containsKey(target)) {
                throw new Api.ApiError("ObjectNotFound", "图片 " + target + " 不存在");
            }
            JsonObject p = store.addPhoto(a, null, target, "", source == null ? "album" : source, sourceId);
            out.add(Json.of("id", Json.s(p, "id"), "gid", gid, "target", store.imageView(target, r.base()),
                    "sort", Json.i(p, "sort", 0)));
        }
        return out;
    }

    private static String first(Api.Req r, String... keys) {
        for (String k : keys) {
            String v = r.str(k, false);
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return null;
    }
}
