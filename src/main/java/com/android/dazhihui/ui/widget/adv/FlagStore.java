/*
 * Keeps string flags grouped by an integer type in a private preferences file, with the type's
 * decimal string as the key and a string set as the value. One shared instance holds the
 * listeners; reads are static and go straight to preferences. setFlag notifies only when the key
 * is new, while clearFlag always notifies that type's listeners.
 */
package com.android.dazhihui.ui.widget.adv;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.dazhihui.DzhApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 角标/已读标记：每类（type）一组键，存于偏好文件 "flag_store"，重启后仍在；
 * 设置或清除一类时通知登记在这一类上的 FlagListener。
 */
public class FlagStore {
	private static FlagStore instance;
	private final List<FlagListener> listeners = new ArrayList<FlagListener>();

	public static synchronized FlagStore getInstance() {
		if (instance == null) {
			instance = new FlagStore();
		}
		return instance;
	}

	private static SharedPreferences prefs() {
		return DzhApplication.getInstance().getSharedPreferences("flag_store", Context.MODE_PRIVATE);
	}

	/** 这一类里是否已记下 key */
	public static boolean isFlagSet(int type, String key) {
		// A missing type reads as an empty set, so any key gives false.
		return prefs().getStringSet(String.valueOf(type), new HashSet<String>()).contains(key);
	}

	public void setFlag(int type, String key) {
		// The set is copied because a set returned by getStringSet must not be modified in place.
		Set<String> keys = new HashSet<String>(prefs().getStringSet(String.valueOf(type), new HashSet<String>()));
		// A key already present writes nothing and notifies no one.
		if (keys.add(key)) {
			prefs().edit().putStringSet(String.valueOf(type), keys).apply();
			notifyListeners(type);
		}
	}

	public void clearFlag(int type) {
		// Notifies even when the type had no stored keys.
		prefs().edit().remove(String.valueOf(type)).apply();
		notifyListeners(type);
	}

	public void registerListener(FlagListener listener) {
		// Null and duplicate registrations are ignored, so one listener is called at most once per
		// change.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unregisterListener(FlagListener listener) {
		listeners.remove(listener);
	}

	private void notifyListeners(int type) {
		// Iterates a copy, so a listener may unregister itself during its callback.
		for (FlagListener l : new ArrayList<FlagListener>(listeners)) {
			if (l.getType() == type) {
				l.onFlagChanged();
			}
		}
	}
}
