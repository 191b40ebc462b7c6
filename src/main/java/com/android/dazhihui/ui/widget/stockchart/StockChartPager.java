package com.android.dazhihui.ui.widget.stockchart;

/**
 * The stock chart pager's shared state. DzhApplication.resetState resets it when the session is
 * cleared; it keeps nothing in this build yet.
 */
public class StockChartPager {

    public static void reset() {
    }
}
