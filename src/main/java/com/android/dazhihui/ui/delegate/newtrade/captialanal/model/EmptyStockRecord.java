package com.android.dazhihui.ui.delegate.newtrade.captialanal.model;

/** One trade of a stock the account has sold out of, with the note shown for it. */
public class EmptyStockRecord {
    public String date;
    public String type;
    public String quantity;
    public String price;
    public String balance;
    public String occurBalance;
    public String amount;
    public String tip;
}
