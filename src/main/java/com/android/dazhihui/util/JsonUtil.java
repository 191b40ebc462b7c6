/*
 * Wraps one shared Gson that writes null fields and formats dates as "yyyy-MM-dd HH:mm:ss", with
 * conversions that return null or an empty string instead of throwing.
 */
package com.android.dazhihui.util;

import java.lang.reflect.Type;

public class JsonUtil {
    /**
     * volatile makes the double-checked creation in getGson hand other threads a fully built
     * instance.
     */
    private static volatile com.google.gson.Gson gson;

    public static com.google.gson.Gson getGson() {
        if (gson == null) {
            synchronized (JsonUtil.class) {
                if (gson == null) {
                    com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
                    gsonBuilder.serializeNulls();
                    gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                    gson = gsonBuilder.create();
                }
            }
        }
        return gson;
    }

    public static <T> T fromJson(String json, Type type) {
        Object obj;
        try {
            // Malformed JSON or a type mismatch prints the stack trace and yields null.
            obj = getGson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            obj = null;
        }
        return (T) obj;
    }

    public static String toJson(Object obj) {
        try {
            return getGson().toJson(obj);
        } catch (Exception e) {
            return "";
        }
    }
}
