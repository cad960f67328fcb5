// Stands in for the Weibo SDK's Status model: a posted status, read from Weibo's JSON answer.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Status {

    public String id;

    /** null when the text is not a JSON object. */
    public static Status parse(String json) {
        try {
            Status s = new Status();
            s.id = new JSONObject(json).optString("id");
            return s;
        } catch (JSONException e) {
            return null;
        }
    }
}
