package com.android.dazhihui.ui.delegate.newtrade.captialanal.model;

import java.util.List;

/** The capital flow trend of each period, kept while the app runs (null until first loaded). */
public class CaptialAnalDataCache {
    public static List<CaptialAnalItem> currentMonth;
    public static List<CaptialAnalItem> lastMonth;
    public static List<CaptialAnalItem> lastTwoMonths;
    public static List<CaptialAnalItem> lastSixMonths;
    public static List<CaptialAnalItem> lastYear;
}
