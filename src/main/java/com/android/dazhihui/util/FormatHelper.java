/*
 * Static adapters that forward to other formatters. Every boolean parameter is ignored except
 * showUnit in formatVolume. formatCode and formatCodeAlt both call Functions.formatVolume, and
 * formatStringValue and formatStringFlag both call AmountFormatter.formatWanYi, so each pair
 * returns the same result for the same input.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;


public class FormatHelper {
    static {
        new FormatHelper();
    }

    private FormatHelper() {
    }

    public static String formatOneDecimal(final float value) {
        return QuoteFormatter.formatFloat(value, 1);
    }

    public static String formatCode(final String code, boolean b) {
        return Functions.formatVolume(code);
    }

    public static String formatCodeAlt(final String code, boolean b) {
        return Functions.formatVolume(code);
    }

    public static String formatText(final String text, boolean b) {
        return Functions.formatText(text, false);
    }

    public static String intToString(long i) {
        return String.valueOf(i);
    }

    public static String formatLongValue(final long value) {
        return NumberFormatter.formatNumber(value);
    }

    public static String formatIntValue(final int value, boolean b) {
        return Functions.formatInt(value);
    }

    public static String formatStringValue(final String value) {
        return AmountFormatter.formatWanYi(value);
    }

    public static String formatStringFlag(final String value, boolean b) {
        return AmountFormatter.formatWanYi(value);
    }

    /** 成交量的文字（万、亿），showUnit 时带单位。 */
    public static String formatVolume(final String value, boolean showUnit) {
        // The third argument is fixed to true for every caller of this helper.
        return AmountFormatter.formatVolume(value, showUnit, true);
    }

    public static String formatLongToText(final long value) {
        return AmountFormatter.formatWan(value);
    }
}
