// Stands in for afinal's FinalHttp (net.tsz.afinal, the fork this app used): real HTTP(S)
// requests through the JVM's own connections (its default trust store and name resolution),
// each on a worker thread, answered on the main thread through the AjaxCallBack.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;

public class FinalHttp {

    static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "FinalHttp");
        t.setDaemon(true);
        return t;
    });

    private final List<String[]> headers = new ArrayList<String[]>();
    private String charset = "utf-8";
    private int timeout = 30 * 1000;

    /** The charset the response body is decoded with. */
    public void configCharset(String charset) {
        this.charset = charset;
    }

    /** Connect and read timeout, in ms. */
    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void addHeader(String name, String value) {
        headers.add(new String[] {name, value});
    }

    /** The headers added so far, one "name:value" a line. */
    public String getHeaderstr() {
        StringBuilder sb = new StringBuilder();
        for (String[] h : headers) {
            sb.append(h[0]).append(':').append(h[1]).append('\n');
        }
        return sb.toString();
    }

    public void get(String url, AjaxParams params, AjaxCallBack<String> callBack) {
        String full = params == null ? url : url + "?" + params.getParamString();
        request("GET", full, null, null, callBack);
    }

    public void post(String url, HttpEntity entity, String contentType, AjaxCallBack<String> callBack) {
        request("POST", url, entity, contentType, callBack);
    }

    /** A multipart form post of the params' fields and files. */
    public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
        HttpEntity entity = params.getEntity();
        request("POST", url, entity, entity.getContentType().getValue(), callBack);
    }

    public void put(String url, HttpEntity entity, String contentType, AjaxCallBack<String> callBack) {
        request("PUT", url, entity, contentType, callBack);
    }

    /** A DELETE with no body; the given headers are sent besides the added ones. */
    public void delete(String url, Header[] extraHeaders, AjaxCallBack<String> callBack) {
        // The given headers join this FinalHttp's own list, so every later request it sends
        // carries them too; afinal's delete sets them on that one request only.
        if (extraHeaders != null) {
            for (Header h : extraHeaders) {
                addHeader(h.getName(), h.getValue());
            }
        }
        request("DELETE", url, null, null, callBack);
    }

    /**
     * Saves the response body to target and answers with that File. The code always passes
     * isResume false: every download starts anew.
     */
    public void download(final String url, final String target, boolean isResume,
            final AjaxCallBack<File> callBack) {
        WORKERS.execute(() -> {
            HttpURLConnection c = null;
            try {
                c = open(url, "GET", timeout);
                int status = c.getResponseCode();
                if (status / 100 != 2) {
                    fail(callBack, new HttpResponseException(status, c.getResponseMessage()), status,
                            "response status error code:" + status);
                    return;
                }
                File file = new File(target);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    copy(in, out);
                }
                main().post(() -> callBack.onSuccess(file));
            } catch (IOException | RuntimeException e) {
                fail(callBack, e, 0, message(e));
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        });
    }

    private void request(final String method, final String url, final HttpEntity entity,
            final String contentType, final AjaxCallBack<String> callBack) {
        final List<String[]> sent = new ArrayList<String[]>(headers);
        // One attempt per call: an IOException goes straight to onFailure, whereas afinal retries
        // a failed request through its retry handler before reporting failure.
        WORKERS.execute(() -> {
            HttpURLConnection c = null;
            try {
                c = open(url, method, timeout);
                for (String[] h : sent) {
                    c.setRequestProperty(h[0], h[1]);
                }
                if (contentType != null) {
                    c.setRequestProperty("Content-Type", contentType);
                }
                if (entity != null) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    entity.writeTo(body);
                    c.setDoOutput(true);
                    c.setFixedLengthStreamingMode(body.size());
                    try (OutputStream out = c.getOutputStream()) {
                        body.writeTo(out);
                    }
                }
                int status = c.getResponseCode();
                if (status / 100 != 2) {
                    fail(callBack, new HttpResponseException(status, c.getResponseMessage()), status,
                            "response status error code:" + status);
                    return;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = c.getInputStream()) {
                    copy(in, bytes);
                }
                final String body = bytes.toString(charset);
                // Only onSuccess or onFailure ever reaches the callback; afinal also calls its
                // onStart before the request is sent.
                main().post(() -> callBack.onSuccess(body));
            } catch (IOException | RuntimeException e) {
                fail(callBack, e, 0, message(e));
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        });
    }

    static HttpURLConnection open(String url, String method, int timeout) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(ascii(url)).openConnection();
        c.setRequestMethod(method);
        c.setConnectTimeout(timeout);
        c.setReadTimeout(timeout);
        return c;
    }

    /** The url with each non-ASCII character as %-escapes of its UTF-8 bytes, as HTTP clients send it. */
    static String ascii(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            sb.append(b >= 0 ? String.valueOf((char) b) : String.format("%%%02X", b & 0xFF));
        }
        return sb.toString();
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private static String message(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    private static void fail(final AjaxCallBack<?> callBack, final Throwable t, final int status,
            final String msg) {
        main().post(() -> callBack.onFailure(t, status, msg));
    }
}
