/*
 * Wraps two private SharedPreferences files behind a process-wide singleton: "YYZ_PLUS" backs the
 * string, boolean and list accessors, while "FUNCTION_SETTINGS" holds only the function booleans.
 * Every write uses commit(), so it is persisted synchronously before the method returns. Lists are
 * stored as Gson JSON strings by putList and read back by getList, and clearKeepUserList uses both
 * around a full clear.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.android.dazhihui.ui.model.stock.FunctionItemInfo;

import java.util.ArrayList;
import java.util.List;

public class AppPreferences {
  private static AppPreferences instance;
  private SharedPreferences prefs;
  private SharedPreferences functionPrefs;

  private AppPreferences(Context context)
  {
    // Mode 0 is Context.MODE_PRIVATE, so these files are readable only by this app.
    this.prefs = context.getSharedPreferences("YYZ_PLUS", 0);
    this.functionPrefs = context.getSharedPreferences("FUNCTION_SETTINGS", 0);
    context.getSharedPreferences("CUSTOM_SETTINGS", 0);
  }

  /**
   * Keeps the application context rather than the caller's, so the singleton holds no Activity;
   * once created, later calls ignore their argument and return the first instance.
   */
  public static AppPreferences getInstance(Context context)
  {
    if (instance == null) {
      synchronized (AppPreferences.class) {
        instance = new AppPreferences(context.getApplicationContext());
      }
    }
    return instance;
  }

  public boolean getFunctionBoolean(String key, boolean defaultValue)
  {
    synchronized (this.functionPrefs)
    {
      return this.functionPrefs.getBoolean(key, defaultValue);
    }
  }

  public void setBoolean(String key, boolean value) {
    synchronized (this.prefs) {
      this.prefs.edit().putBoolean(key, value).commit();
    }
  }

  public void setFunctionBoolean(String key, boolean value)
  {
    synchronized (this.functionPrefs) {
      this.functionPrefs.edit().putBoolean(key, value).commit();
    }
  }

  /**
   * Affects only the YYZ_PLUS file; keys in the function file are not touched.
   */
  public void remove(String key)
  {
    this.prefs.edit().remove(key).commit();
  }

  /**
   * Saves the "USER_SELF_DATE" list, wipes every key in the YYZ_PLUS file, then writes the list
   * back, leaving the function file alone. The nested getList and putList calls lock the same
   * prefs monitor again, which Java's reentrant monitors allow.
   */
  public void clearKeepUserList()
  {
    synchronized (this.prefs) {
      List userList = getList("USER_SELF_DATE", FunctionItemInfo.class);
      this.prefs.edit().clear().commit();
      putList("USER_SELF_DATE", userList);
      return;
    }
  }

  public void putString(String key, String value)
  {
    synchronized (this.prefs) {
      this.prefs.edit().putString(key, value).commit();
    }
  }

  /**
   * A missing key yields "" rather than null.
   */
  public String getString(String key) {
    synchronized (this.prefs) {
      return this.prefs.getString(key, "");
    }
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    synchronized (this.prefs) {
      return this.prefs.getBoolean(key, defaultValue);
    }
  }

  /**
   * Always deserialises as a FunctionItemInfo list whatever type is; a missing, empty or
   * unparsable value yields a new empty list, never null.
   */
  public <T> List<T> getList(String key, Class<T> type)
  {
    List list;
    synchronized (this.prefs) {
      String json = this.prefs.getString(key, "");
      if (!TextUtils.isEmpty(json)) {
        try {
          list = new Gson().fromJson(json, new TypeToken<List<FunctionItemInfo>>(){}.getType());
        }
        catch (Exception e)
        {
          list = null;
        }
      } else {
        list = null;
      }
    }
    return list == null ? new ArrayList<T>() : list;
  }

  /**
   * A null list is written as the JSON text "null", which getList later parses to null and turns
   * into an empty list.
   */
  public <T> void putList(String key, List<T> list)
  {
    synchronized (this.prefs) {
      String json = new Gson().toJson(list);
      this.prefs.edit().putString(key, json).commit();
    }
  }
}
