/*
 * Holds one shared, mutable static string, tag, with no initial value.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

public class TradeConstants {

    public static String tag;

}
