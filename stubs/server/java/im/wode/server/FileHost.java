// Stands in for the app's backend and its file hosts: upload signatures, the upload host's form
// POST (policy + signature + file) and the GETs that serve stored files at the URLs handed out.
package im.wode.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class FileHost {
    private FileHost() {
    }

    static String bucket(String kind) {
        switch (kind) {
            case "avatar":
                return "wode-user-avatars";
            case "sound":
                return "wode-feed-sounds";
            case "favorite":
                return "wode-favorite-images";
            case "system":
                return "wode-system-images";
            default:
                return "wode-feed-images";
        }
    }

    /** POST /v1/files: one signature per file described, in the same order. */
    static JsonArray sign(Store store, Api.Req r) {
        String source = Json.s(r.body, "source", "feeds");
        JsonArray described = Json.arr(r.body, "files");
        if (described.size() == 0) {
            throw new Api.ApiError("RequiredParameterMissing", "缺少参数 files");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : described) {
            if (!e.isJsonObject()) {
                throw new Api.ApiError("InvalidInputFormat", "files 的格式不对");
            }
            JsonObject d = e.getAsJsonObject();
            Store.FileRec f = new Store.FileRec();
            f.id = store.newId();
            f.type = Json.s(d, "type", "image");
            f.kind = source.equals("avatar") ? "avatar" : f.type.equals("sound") ? "sound"
                    : source.equals("favorites") ? "favorite" : source.equals("system") ? "system" : "image";
            f.width = Json.i(d, "width", 0);
            f.height = Json.i(d, "height", 0);
            f.size = Json.l(d, "size", 0);
            f.length = Json.i(d, "length", 0);
            f.extName = Json.s(d, "extName", f.type.equals("sound") ? "m4a" : "jpg");
            f.owner = r.meId();
            store.files.put(f.id, f);
            String url = store.fileUrl(f.id, r.base());
            String policy = Api.base64(Json.of("bucket", bucket(f.kind), "save-key", URI.create(url).getPath(),
                    "expiration", System.currentTimeMillis() / 1000 + 1800, "id", f.id).toString());
            String sign = Store.md5(policy + "&" + store.formSecret);
            out.add(Json.of("id", f.id, "url", url, "sign", sign, "signature", sign, "policy", policy));
        }
        return out;
    }

    /** The upload host's form POST to /<bucket>: checks the policy and keeps the bytes. */
    static JsonObject upload(Store store, String path, String contentType, byte[] body) {
        Map<String, byte[]> form = multipart(contentType, body);
        String policy = text(form.get("policy"));
        String signature = text(form.get("signature"));
        byte[] file = form.get("file");
        if (policy == null || file == null) {
            return Json.of("code", 400, "message", "policy and file are required");
        }
        if (!Store.md5(policy + "&" + store.formSecret).equals(signature)) {
            return Json.of("code", 401, "message", "signature does not match the policy");
        }
        JsonObject p;
        try {
            p = JsonParser.parseString(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            return Json.of("code", 400, "message", "policy is not base64 JSON");
        }
        Store.FileRec f = store.files.get(Json.s(p, "id"));
        if (Json.l(p, "expiration", 0) < System.currentTimeMillis() / 1000) {
            return Json.of("code", 401, "message", "policy expired");
        }
        if (f == null || !path.replace("/", "").equals(Json.s(p, "bucket"))) {
            return Json.of("code", 403, "message", "bucket does not match the policy");
        }
        f.bytes = file;
        f.size = file.length;
        if (f.type.equals("image")) {
            try {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(file));
                if (img != null) {
                    f.width = img.getWidth();
                    f.height = img.getHeight();
                }
            } catch (Exception ignored) {
                // Kept as described in the signature request.
            }
        }
        return Json.of("code", 200, "message", "ok", "url", Json.s(p, "save-key"),
                "time", System.currentTimeMillis() / 1000, "image-width", f.width, "image-height", f.height);
    }

    /** GET of a stored file; the last path segment is its id, a "!NNN" thumbnail suffix is ignored. */
    static WodeServer.Reply serve(Store store, URI uri) {
        String path = uri.getPath();
        String id = path.substring(path.lastIndexOf('/') + 1);
        if (id.indexOf('!') >= 0) {
            id = id.substring(0, id.indexOf('!'));
        }
        if (path.startsWith("/m/")) {
            return page(store, uri);
        }
        Store.FileRec f = store.files.get(id);
        if (f == null || f.bytes == null) {
            return new WodeServer.Reply(404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
        }
        String ext = f.extName.toLowerCase();
        String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : ext.equals("m4a") ? "audio/mp4" : ext.equals("amr") ? "audio/amr" : "application/octet-stream";
        return new WodeServer.Reply(200, type, f.bytes);
    }

    /** The public page of a feed or an album (their share URLs): texts and pictures. */
    private static WodeServer.Reply page(Store store, URI uri) {
        String q = uri.getQuery() == null ? "" : uri.getQuery();
        String base = "https://" + uri.getAuthority();
        JsonObject feed = store.feeds.get(q.replace("feed_id=", ""));
        JsonObject album = store.albums.get(q.replace("album_id=", ""));
        String owner;
        List<String> texts = new ArrayList<String>();
        List<String> pictures = new ArrayList<String>();
        if (feed != null && "deny".equals(Json.s(Json.obj(feed, "permission"), "type"))) {
            owner = Json.s(feed, "uid");
            texts.addAll(Json.strings(feed, "texts"));
            pictures.addAll(Json.strings(feed, "images"));
        } else if (album != null && store.privacy(Json.s(album, "uid"), "favorites") == 1) {
            owner = Json.s(album, "uid");
            texts.add(Json.s(album, "name"));
            for (JsonObject p : store.photosOf(Json.s(album, "id"))) {
                pictures.add(Json.s(p, "target"));
            }
        } else {
            return new WodeServer.Reply(404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
        }
        StringBuilder html = new StringBuilder("<html><body><h3>")
                .append(escape(Json.s(store.users.get(owner), "nickname", ""))).append("</h3>");
        for (String t : texts) {
            html.append("<p>").append(escape(t)).append("</p>");
        }
        for (String img : pictures) {
            html.append("<img src=\"").append(store.fileUrl(img, base)).append("\">");
        }
        return new WodeServer.Reply(200, "text/html; charset=utf-8",
                html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String text(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8).trim();
    }

    /** The named parts of a multipart/form-data body. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                int end = next - 2; // the CRLF before the next delimiter
                byte[] content = new byte[Math.max(0, end - (headersEnd + 4))];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                parts.put(name, content);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
