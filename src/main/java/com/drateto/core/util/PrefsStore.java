/*
 * Wraps one private SharedPreferences file with a single shared editor, and each put or clear
 * commits synchronously. With a null context, writes do nothing, getString returns "" regardless
 * of defVal, getBoolean returns defVal and getAll returns an empty map.
 */
package com.drateto.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PrefsStore {
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    public PrefsStore(Context context, String fileName) {
        if (context != null) {
            prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
    }

    public Map<String, String> getAll() {
        if (prefs == null) {
            return new HashMap<>();
        }
        return (Map<String, String>) prefs.getAll();
    }

    public void putString(String key, String value) {
        if (editor != null) {
            editor.putString(key, value);
            // commit writes on the calling thread and blocks until the write finishes.
            editor.commit();
        }
    }

    public void putBoolean(String key, boolean value) {
        if (editor != null) {
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    public String getString(String key, String defVal) {
        if (prefs == null) {
            return "";
        }
        return prefs.getString(key, defVal);
    }

    public void clear() {
        if (editor != null) {
            editor.clear();
            editor.commit();
        }
    }

    public boolean getBoolean(String key, boolean defVal) {
        if (prefs == null) {
            return defVal;
        }
        return prefs.getBoolean(key, defVal);
    }
}
