/*
 * Reads the market screen's default settings from the private "DefaultScreen" shared preferences,
 * reached through the application singleton. It covers a tab index, a switch value and a daily
 * begin/end time window. Each getter opens the preferences again on every call, so it always sees
 * the latest stored values, and a missing key falls back to a default: 0 for the index and switch,
 * 9:00 to 16:00 for the window.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.content.SharedPreferences;

import com.android.dazhihui.DzhApplication;

import java.util.Calendar;

public class DefaultScreenPrefs {

    public static final String Dzh_DefaultScreen_Prefs_Key = "DefaultScreen";
    public static final String Dzh_Page_Tab_Index_Key = "Page_Tab_Index_Tag";
    public static final String Dzh_Page_Switch_Key = "Page_Switch_Tag";
    public static final String Dzh_Page_Begin_Hour_Key = "Begin_Hour_Tag";
    public static final String Dzh_Page_Begin_Minute_Key = "Begin_Minute_Tag";
    public static final String Dzh_Page_End_Hour_Key = "End_Hour_Tag";
    public static final String Dzh_Page_End_Minute_Key = "End_Minute_Tag";

    public static int getPageTabIndex() {
        SharedPreferences prefs = DzhApplication.getInstance()
                .getSharedPreferences(Dzh_DefaultScreen_Prefs_Key, Activity.MODE_PRIVATE);
        return prefs.getInt(Dzh_Page_Tab_Index_Key, 0);
    }

    public static int getPageSwitch() {
        SharedPreferences prefs = DzhApplication.getInstance()
                .getSharedPreferences(Dzh_DefaultScreen_Prefs_Key, Activity.MODE_PRIVATE);
        return prefs.getInt(Dzh_Page_Switch_Key, 0);
    }

    /**
     * 当前时间是否在设定的起止时间之内
     */
    public static boolean isInTradingHours() {
        SharedPreferences prefs = DzhApplication.getInstance()
                .getSharedPreferences(Dzh_DefaultScreen_Prefs_Key, Activity.MODE_PRIVATE);
        int bh = prefs.getInt(Dzh_Page_Begin_Hour_Key, 9);
        int bm = prefs.getInt(Dzh_Page_Begin_Minute_Key, 0);
        int eh = prefs.getInt(Dzh_Page_End_Hour_Key, 16);
        int em = prefs.getInt(Dzh_Page_End_Minute_Key, 0);

        // Both ends become minutes since midnight and are compared inclusively. With the defaults,
        // begin is 540 and end is 960, so 10:30 (630) is inside and 16:01 (961) is outside. A
        // begin later than end never matches any time of day.
        long begin = bh*60+bm;
        long end = eh*60+em;
        Calendar c = Calendar.getInstance();
        long now = c.get(Calendar.HOUR_OF_DAY)*60+ c.get(Calendar.MINUTE);
        return now >= begin && now <= end;
    }
}
