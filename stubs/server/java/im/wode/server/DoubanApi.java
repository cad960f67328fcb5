// Stands in for Douban's status API (https://api.douban.com/shuo/v2/statuses/, where the app posts
// a share): a POST with a "Bearer" token keeps the status (text, image) in Store.doubanStatuses and
// answers 200 with it; one without a token answers 401. Served on the literal hosts' address.
package im.wode.server;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class DoubanApi {
    static final String HOST = "api.douban.com";

    private DoubanApi() {
    }

    static WodeServer.Reply handle(Store store, String method, String path, String authorization, byte[] body) {
        String request = method + " " + path;
        if (!method.equals("POST") || !path.matches("/shuo/v2/statuses/?")) {
            return reply(404, Json.of("code", 1001, "msg", "uri_not_found", "request", request));
        }
        String token = authorization != null && authorization.startsWith("Bearer ")
                ? authorization.substring(7).trim() : "";
        if (token.isEmpty()) {
            return reply(401, Json.of("code", 102, "msg", "access_token_is_missing", "request", request));
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        if (form.get("text") == null || form.get("text").trim().isEmpty()) {
            return reply(400, Json.of("code", 109, "msg", "required_parameter_is_missing: text", "request", request));
        }
        JsonObject status = Json.of("id", store.newId(), "text", form.get("text"), "image", form.get("image"),
                "created_at", store.clock());
        store.doubanStatuses.add(status);
        return reply(200, status);
    }

    private static WodeServer.Reply reply(int status, JsonObject body) {
        return new WodeServer.Reply(status, "application/json; charset=utf-8",
                Api.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }
}
