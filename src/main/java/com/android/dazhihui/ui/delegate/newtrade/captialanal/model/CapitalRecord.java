package com.android.dazhihui.ui.delegate.newtrade.captialanal.model;

/**
 * One day of my capital's trend: the day, its value (the cumulative profit, or the total assets)
 * and the second value drawn with it (the day's profit, or the stock market value).
 */
public class CapitalRecord {
    public String date;
    public String value;
    public String subValue;

    public CapitalRecord() {
    }

    public CapitalRecord(String date, String value, String subValue) {
        this.date = date;
        this.value = value;
        this.subValue = subValue;
    }
}
