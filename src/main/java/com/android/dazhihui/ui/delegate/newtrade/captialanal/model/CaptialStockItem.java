package com.android.dazhihui.ui.delegate.newtrade.captialanal.model;

/**
 * A stock of the capital analysis: a row of the stock ranking (price, change, amount) or of the
 * stock analysis list (profit, fee, days held, profit rate).
 */
public class CaptialStockItem {
    public String code;
    public String name;
    public String price;
    public String changeRate;
    public double amount;
    public String profit;
    public String fee;
    public String holdDays;
    public double profitRate;
}
