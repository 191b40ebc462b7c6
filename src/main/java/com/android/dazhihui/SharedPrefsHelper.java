/*
 * Reads and writes typed values in named private SharedPreferences files through a lazily created
 * singleton, looking each file up from the application instance on every call. Most getters and
 * setters take the file name and key as arguments, while a few methods work on fixed files:
 * "AdvertClosed" stores a close timestamp per advert key, and "showAd" holds a "today" date string
 * and a "times" counter. recordShowGif and getRotatingIndex share that counter. An index read
 * after each recorded show therefore steps through the available items and starts again at zero on
 * a new local day.
 */
package com.android.dazhihui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.dazhihui.util.Functions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SharedPrefsHelper
{
	/**
	 * Created on the first getInstance call; the private constructor makes this the only instance.
	 */
	private static SharedPrefsHelper instance;

	/**
	 * 单例模式
	 */
	public static SharedPrefsHelper getInstance()
	{
		// Double-checked locking: the outer test skips the lock once the instance exists. The
		// inner test stops two threads that both passed the outer test from each creating one.
		if (instance == null)
			synchronized (SharedPrefsHelper.class)
			{
				if (instance == null)
				{
					instance = new SharedPrefsHelper();
				}
			}
		return instance;
	}

	private SharedPrefsHelper()
	{
	}

	// 设置字符串值
	public void putString2(String name, String key, String string)
	{
		// commit writes synchronously and blocks the caller until the value is stored; its
		// returned success flag is not checked.
		Context c = DzhApplication.getInstance();
		SharedPreferences sp = c.getSharedPreferences(name,
				Activity.MODE_PRIVATE);
		if (sp != null)
		{
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, string);
			editor.commit();
		}
	}

	// 获取字符串值
	public String getString(String name, String key)
	{
		Context c = DzhApplication.getInstance();
		SharedPreferences sp = c.getSharedPreferences(name,
				Activity.MODE_PRIVATE);
		if (sp != null)
		{
			// A missing key yields an empty string, so callers cannot tell an absent value from a
			// stored empty one.
			return sp.getString(key, "");
		}
		else
		{
			return null;
		}
	}

	public void removeKey(String name, String key)
	{
		Context c = DzhApplication.getInstance();
		SharedPreferences sp = c.getSharedPreferences(name,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Removing a key that is absent leaves the file unchanged.
		editor.remove(key);
		editor.commit();
	}

	public void markAdvertClosed(String key)
	{
		Context c = DzhApplication.getInstance();
		SharedPreferences sp = c.getSharedPreferences("AdvertClosed",
				Activity.MODE_PRIVATE);
		// Stores the current wall-clock time in milliseconds; a second call for the same key
		// overwrites the earlier time.
		sp.edit().putLong(key, System.currentTimeMillis()).commit();
	}

	private SharedPreferences getAdPrefs()
	{
		Context c = DzhApplication.getInstance();
		return c.getSharedPreferences("showAd", Activity.MODE_PRIVATE);
	}

	/* -- Int -- */

	// 获取整型值
	public int getInt(String name, String key, int defVal)
	{
		Context c = DzhApplication.getInstance();
		SharedPreferences sp = c.getSharedPreferences(name,
				Activity.MODE_PRIVATE);
		if (sp != null)
		{
			return sp.getInt(key, defVal);
		}
		else
		{
			return defVal;
		}
	}

	public int getInt(String name, String key)
	{
		// Missing keys read as 0.
		return getInt(name, key, 0);
	}

	// 设置整型值
	public void putInt2(String name, String key, int value)
	{
		Context c = DzhApplication.getInstance();
		SharedPreferences sp = c.getSharedPreferences(name,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/* -- Long -- */

	public long getLong(String name, String key, long defVal)
	{
		Context c = DzhApplication.getInstance();
		SharedPreferences sp = c.getSharedPreferences(name,
				Activity.MODE_PRIVATE);
		if (sp != null)
		{
			return sp.getLong(key, defVal);
		}
		else
		{
			return defVal;
		}
	}

	// 获取boolean值
	public boolean getBoolean(String name, String key, boolean defVal)
	{
		Context c = DzhApplication.getInstance();
		SharedPreferences sp = c.getSharedPreferences(name,
				Activity.MODE_PRIVATE);
		boolean retVal;
		if (sp != null)
		{
			retVal = sp.getBoolean(key, defVal);
		}
		else
		{
			retVal = defVal;
		}
		return retVal;
	}

	public long getLong(String name, String key)
	{
		// Missing keys read as 0.
		return getLong(name, key, 0);
	}

	// 获取广告关闭时间
	public long getAdvertClosedTime(String key)
	{
		Context c = DzhApplication.getInstance();
		SharedPreferences sp = c.getSharedPreferences("AdvertClosed",
				Activity.MODE_PRIVATE);
		long retval;
		if (sp != null)
		{
			// 0 means the key was never marked by markAdvertClosed.
			retval = sp.getLong(key, 0);
		}
		else
		{
			retval = 0;
		}
		return retval;
	}

	public void putLong2(String name, String key, long value)
	{
		Context c = DzhApplication.getInstance();
		SharedPreferences sp = c.getSharedPreferences(name,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	// 按当天已展示次数轮换的下标，跨天从0开始
	public int getRotatingIndex(int totalTimes)
	{
		// A zero count would make the modulo below throw ArithmeticException, so it is rejected
		// first with a clearer message.
		if (totalTimes == 0)
		{
			throw new RuntimeException("totalTimes should not be 0");
		}

		SharedPreferences sp = getAdPrefs();
		int item = 0;
		String lastDate = sp.getString("today", "");
		// The date string uses the default locale and time zone, so "today" changes at local
		// midnight.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
				.format(new Date());

		if (today.equals(lastDate))
		{
			item = sp.getInt("times", 0);
			// Example: with "times" at 5 after five recorded shows today and totalTimes 3, the
			// index is 5 % 3 = 2. If the stored date is an earlier day, the counter is ignored and
			// 0 is returned.
			item %= totalTimes;
		}

		Functions.log("ShowGif", "get, item=" + item);
		return item;
	}

	public void putBoolean(String name, String key, boolean value)
	{
		Context c = DzhApplication.getInstance();
		SharedPreferences sp = c.getSharedPreferences(name,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/* -- Boolean -- */
	public boolean isAdvertClosed(String key)
	{
		Context c = DzhApplication.getInstance();
		SharedPreferences sp = c.getSharedPreferences("AdvertClosed",
				Activity.MODE_PRIVATE);
		boolean isAdvertClosedSp = false;
		if (sp != null)
		{
			// Only the presence of the key counts. The stored close time is not compared with
			// anything here, so a key once marked stays closed until it is removed.
			isAdvertClosedSp = sp.contains(key);
		}
		return isAdvertClosedSp;
	}

	public void recordShowGif()
	{
		SharedPreferences sp = getAdPrefs();
		// Starts at 1, so the first show on a new day stores times=1 and drops the previous day's
		// count. On the same day the stored count is incremented, e.g. 4 becomes 5.
		int item = 1;
		String lastDate = sp.getString("today", "");
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
				.format(new Date());

		if (today.equals(lastDate))
		{
			item += sp.getInt("times", 0);
		}

		Functions.log("ShowGif", "added, item=" + item);

		// Date and counter go out in one commit, so this method never stores one without the
		// other.
		sp.edit().putString("today", today).putInt("times", item).commit();
	}
}
