package com.android.dazhihui.ui.delegate.newtrade.captialanal.model;

/** One day of the capital flow trend: money in, money out, the net, its ratio and the total assets. */
public class CaptialAnalItem {
    public String date;
    public String inflow;
    public String outflow;
    public String netInflow;
    public String ratio;
    public String total;
}
