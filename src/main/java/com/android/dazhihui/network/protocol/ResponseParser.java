/*
 * Parses the text once, in the constructor, into the single Status object that getStatus returns,
 * so callers read code and message from it afterwards.
 */
package com.android.dazhihui.network.protocol;

import org.json.JSONObject;

/**
 * 读 HTTP 服务的 JSON 回复里的状态：{"status":{"code":..,"message":..}}，没有 status 时读顶层的
 * code 与 message；解析不了时两者为 null。
 */
public class ResponseParser {
    private final Status status = new Status();

    public ResponseParser(String text) {
        try {
            JSONObject root = new JSONObject(text);
            JSONObject s = root.optJSONObject("status");
            if (s == null) {
                s = root;
            }
            // has() keeps a missing key as null rather than optString's empty default, and
            // optString turns a numeric code into text, so 0 becomes "0".
            status.code = s.has("code") ? s.optString("code") : null;
            status.message = s.has("message") ? s.optString("message") : null;
        } catch (Exception e) {
            // not JSON: no status
        }
    }

    public Status getStatus() {
        return status;
    }

    public static class Status {
        private String code;
        private String message;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
