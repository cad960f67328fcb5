// Stands in for afinal's AjaxParams (net.tsz.afinal, the fork this app used): the query pairs of
// a GET, or the form fields and file of a multipart POST. Pairs keep the order they were put in.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class AjaxParams {

    protected Map<String, String> urlParams = new LinkedHashMap<String, String>();
    private final Map<String, InputStream> streamParams = new LinkedHashMap<String, InputStream>();
    private final Map<String, String> streamNames = new LinkedHashMap<String, String>();

    /** A null key or value is ignored. */
    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    public void put(String key, File file) throws FileNotFoundException {
        put(key, new FileInputStream(file), file.getName());
    }

    public void put(String key, InputStream stream) {
        put(key, stream, key);
    }

    private void put(String key, InputStream stream, String fileName) {
        if (key != null && stream != null) {
            streamParams.put(key, stream);
            streamNames.put(key, fileName);
        }
    }

    /** "k=v&k2=v2", not encoded. */
    @Override
    public String toString() {
        return join(false);
    }

    /** The same pairs in the same order, URL-encoded. */
    public String getParamString() {
        return join(true);
    }

    private String join(boolean encode) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode ? encode(e.getKey()) : e.getKey()).append('=')
                    .append(encode ? encode(e.getValue()) : e.getValue());
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The multipart form body: every pair as a text field, every file or stream as a file part. */
    public HttpEntity getEntity() {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            builder.addTextBody(e.getKey(), e.getValue(), text);
        }
        for (Map.Entry<String, InputStream> e : streamParams.entrySet()) {
            builder.addBinaryBody(e.getKey(), e.getValue(), ContentType.APPLICATION_OCTET_STREAM,
                    streamNames.get(e.getKey()));
        }
        return builder.build();
    }
}
