package im.wode.wode.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import im.wode.server.Store;
import im.wode.wode.testsupport.Backend;

/** What the timeline and feed tests find or put on the backend stand-in: seeded people, feeds, likes, comments. */
final class FeedData {
    static final String XIAOXI = "53f4a04b36756b3a29923cb3";
    static final String DASHAN = "5a0000000000000000000002";
    static final String YIYI = "5a0000000000000000000003";

    private FeedData() {
    }

    static Store store() {
        return Backend.start().store();
    }

    /** Starts every test from the seed data. */
    static void resetServer() {
        try {
            Backend.start().reset();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The uids of the people who like a feed, as the server keeps them. */
    static List<String> likers(String feedId) {
        List<String> uids = new ArrayList<String>();
        for (JsonObject like : store().likes.getOrDefault(feedId, new ArrayList<JsonObject>())) {
            uids.add(like.get("uid").getAsString());
        }
        return uids;
    }

    /** A voice note of uid's on the server's file host, seconds long. */
    static Store.FileRec addSound(String id, String uid, int seconds) {
        Store.FileRec f = new Store.FileRec();
        f.id = id;
        f.kind = "sound";
        f.type = "sound";
        f.extName = "m4a";
        f.length = seconds;
        f.owner = uid;
        f.bytes = new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' ' };
        f.size = f.bytes.length;
        store().files.put(id, f);
        return f;
    }

    /** A feed of uid's on the server, as if posted minutesAgo; the caller may add to it. */
    static JsonObject addFeed(String id, String uid, String text, int minutesAgo) {
        JsonObject f = new JsonObject();
        f.addProperty("id", id);
        f.addProperty("uid", uid);
        JsonArray texts = new JsonArray();
        texts.add(text);
        f.add("texts", texts);
        f.addProperty("source", "wode");
        f.addProperty("createdTime", System.currentTimeMillis() - minutesAgo * 60000L);
        store().feeds.put(id, f);
        return f;
    }

    /** A comment of uid's on a feed, kept by the server. */
    static void addComment(String feedId, String id, String uid, String text) {
        JsonObject comment = new JsonObject();
        comment.addProperty("id", id);
        comment.addProperty("uid", uid);
        comment.addProperty("text", text);
        comment.addProperty("createdTime", System.currentTimeMillis());
        store().comments.computeIfAbsent(feedId, k -> new ArrayList<JsonObject>()).add(comment);
    }
}
