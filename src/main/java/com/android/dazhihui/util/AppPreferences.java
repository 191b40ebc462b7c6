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

  /**
   * Stores general values in YYZ_PLUS and function switches in FUNCTION_SETTINGS, both private
   * mode.
   */
  private AppPreferences(Context paramContext)
  {
    this.prefs = paramContext.getSharedPreferences("YYZ_PLUS", 0);
    this.functionPrefs = paramContext.getSharedPreferences("FUNCTION_SETTINGS", 0);
    paramContext.getSharedPreferences("CUSTOM_SETTINGS", 0);
  }

  /**
   * The null check is outside the lock and not repeated inside it, so two threads can each create
   * an instance.
   */
  public static AppPreferences getInstance(Context paramContext)
  {
    if (instance == null) {
      synchronized (AppPreferences.class) {
        instance = new AppPreferences(paramContext.getApplicationContext());
      }
    }
    return instance;
  }

  public boolean getFunctionBoolean(String paramString, boolean paramBoolean)
  {
    synchronized (this.functionPrefs)
    {
      return this.functionPrefs.getBoolean(paramString, paramBoolean);
    }
  }

  public void setBoolean(String paramString, boolean paramBoolean) {
    synchronized (this.prefs) {
      this.prefs.edit().putBoolean(paramString, paramBoolean).commit();
    }
  }

  public void setFunctionBoolean(String paramString, boolean paramBoolean)
  {
    synchronized (this.functionPrefs) {
      this.functionPrefs.edit().putBoolean(paramString, paramBoolean).commit();
    }
  }

  public void remove(String paramString)
  {
    this.prefs.edit().remove(paramString).commit();
  }

  /**
   * Clears every key in YYZ_PLUS except USER_SELF_DATE, which is read first and written back after
   * the clear.
   */
  public void clearKeepUserList()
  {
    synchronized (this.prefs) {
      List localList = getList("USER_SELF_DATE", FunctionItemInfo.class);
      this.prefs.edit().clear().commit();
      putList("USER_SELF_DATE", localList);
      return;
    }
  }

  public void putString(String paramString1, String paramString2)
  {
    synchronized (this.prefs) {
      this.prefs.edit().putString(paramString1, paramString2).commit();
    }
  }

  public String getString(String paramString) {
    synchronized (this.prefs) {
      return this.prefs.getString(paramString, "");
    }
  }

  public boolean getBoolean(String paramString, boolean paramBoolean) {
    synchronized (this.prefs) {
      return this.prefs.getBoolean(paramString, paramBoolean);
    }
  }

  /**
   * Always deserialises as a FunctionItemInfo list whatever paramClass is; a missing, empty or
   * unparsable value yields a new empty list, never null.
   */
  public <T> List<T> getList(String paramString, Class<T> paramClass)
  {
    List localList1;
    synchronized (this.prefs) {
      String str = this.prefs.getString(paramString, "");
      if (!TextUtils.isEmpty(str)) {
        try {
          localList1 = (List)new Gson().fromJson(str, new TypeToken<List<FunctionItemInfo>>(){}.getType());
        }
        catch (Exception localException)
        {
          localList1 = null;
        }
      } else {
        localList1 = null;
      }
    }
    return localList1 == null ? new ArrayList<T>() : localList1;
  }

  public <T> void putList(String paramString, List<T> paramList)
  {
    synchronized (this.prefs) {
      Gson localJsonParser = new Gson();
      String str = localJsonParser.toJson(paramList);
      this.prefs.edit().putString(paramString, str).commit();
    }
  }
}
