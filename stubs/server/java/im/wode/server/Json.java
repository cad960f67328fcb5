// Stands in for the app's backend: lenient reading of the app's JSON (values may come as numbers,
// numeric strings, or strings that hold JSON) and small builders.
package im.wode.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class Json {
    private Json() {
    }

    static String s(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String s(JsonObject o, String key, String def) {
        String v = s(o, key);
        return v == null ? def : v;
    }

    static long l(JsonObject o, String key, long def) {
        String v = s(o, key);
        if (v == null) {
            return def;
        }
        try {
            return (long) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static int i(JsonObject o, String key, int def) {
        return (int) l(o, key, def);
    }

    /** An element that may have been sent as a string holding JSON. */
    static JsonElement parsed(JsonElement e) {
        if (e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String t = e.getAsString().trim();
            if (t.startsWith("[") || t.startsWith("{")) {
                try {
                    return JsonParser.parseString(t);
                } catch (RuntimeException ignored) {
                    return e;
                }
            }
        }
        return e;
    }

    /** An array value, or an empty array when absent ("" counts as absent). */
    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : parsed(o.get(key));
        if (e != null && e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(parsed(x));
            }
            return a;
        }
        return new JsonArray();
    }

    /** An object value, or null. */
    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : parsed(o.get(key));
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** The strings of an array value (objects give their "id"). */
    static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<String>();
        for (JsonElement e : arr(o, key)) {
            if (e.isJsonObject()) {
                String id = s(e.getAsJsonObject(), "id");
                if (id != null) {
                    out.add(id);
                }
            } else if (e.isJsonPrimitive()) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    static JsonArray array(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object x : items) {
            if (x instanceof JsonElement) {
                a.add((JsonElement) x);
            } else if (x instanceof Number) {
                a.add(new JsonPrimitive((Number) x));
            } else {
                a.add(String.valueOf(x));
            }
        }
        return a;
    }

    /** An object from key, value pairs. */
    static JsonObject of(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            put(o, (String) kv[k], kv[k + 1]);
        }
        return o;
    }

    static void put(JsonObject o, String key, Object v) {
        if (v == null) {
            o.add(key, null);
        } else if (v instanceof JsonElement) {
            o.add(key, (JsonElement) v);
        } else if (v instanceof Number) {
            o.addProperty(key, (Number) v);
        } else if (v instanceof Boolean) {
            o.addProperty(key, (Boolean) v);
        } else if (v instanceof Collection) {
            o.add(key, array((Collection<?>) v));
        } else {
            o.addProperty(key, v.toString());
        }
    }
}
