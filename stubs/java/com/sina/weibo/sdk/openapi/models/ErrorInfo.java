// Stands in for the Weibo SDK's ErrorInfo model: an error answer ({"error":..,"error_code":..}).
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {

    public String error;
    public String error_code;

    /** A text that is not JSON becomes the error itself. */
    public static ErrorInfo parse(String json) {
        ErrorInfo info = new ErrorInfo();
        try {
            JSONObject o = new JSONObject(json);
            info.error = o.optString("error");
            info.error_code = o.optString("error_code");
        } catch (JSONException | NullPointerException e) {
            info.error = json;
            info.error_code = "";
        }
        return info;
    }

    @Override
    public String toString() {
        return "error_code: " + error_code + ", error: " + error;
    }
}
