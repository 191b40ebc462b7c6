package com.android.dazhihui.ui.screen;

/**
 * Tab flags of MainScreen's bottom bar, passed as the "TAB_ID" extra (see FragmentFactory).
 */
public class MainTabs {
    public static final int TAB_MAIN = 0;
    public static final int TAB_TRADE = 0x30000000;
    public static final int TRADE = TAB_TRADE;
    public static final int tradeTabId = TAB_TRADE;
}
