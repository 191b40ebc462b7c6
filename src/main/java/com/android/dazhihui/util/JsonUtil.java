package com.android.dazhihui.util;

import java.lang.reflect.Type;

public class JsonUtil {
    /**
     * Volatile, so the double-checked lazy init hands other threads a fully built instance.
     */
    private static volatile c.d.a.f_2 gson;

    public static c.d.a.f_2 getGson() {
        if (gson == null) {
            synchronized (JsonUtil.class) {
                if (gson == null) {
                    c.d.a.g_2 gsonBuilder = new c.d.a.g_2();
                    gsonBuilder.b();
                    gsonBuilder.a("yyyy-MM-dd HH:mm:ss");
                    gson = gsonBuilder.a();
                }
            }
        }
        return gson;
    }

    /**
     * Returns null on any parse failure. The cast is unchecked, so a type mismatch surfaces at the
     * caller.
     */
    public static <T> T fromJson(String json, Type type) {
        Object obj;
        try {
            obj = getGson().a(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            obj = null;
        }
        return (T) obj;
    }

    /**
     * Returns an empty string on failure.
     */
    public static String toJson(Object obj) {
        try {
            return getGson().a(obj);
        } catch (Exception e) {
            return "";
        }
    }
}
