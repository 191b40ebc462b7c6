/*
 * Holds one process-wide formatting mode and routes each static formatter through one of two
 * number styles depending on it. setModeFromFlag stores 0 when given "1" and 1 otherwise, and
 * every format method asks isModeZero: mode zero uses AmountFormatter's volume, price and amount
 * helpers or QuoteFormatter with hundredths scaling, while every other case falls to the
 * Functions, NumberFormatter or wan-based alternatives. Because flag 8671 makes isModeZero false,
 * those builds always take the second style whatever mode is stored, even though isModeOne is also
 * false for them.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;


/**
 * 全局格式化模式管理器。
 * <p>
 * flag=8671 时两种模式判断均返回 false
 */
public class FormatModeManager {

    private static final FormatModeManager INSTANCE = new FormatModeManager();

    /**
     * Starts at 0, so until setModeFromFlag runs the formatters use the mode-zero style.
     */
    private int mode = 0;

    private FormatModeManager() {
    }

    public static FormatModeManager getInstance() {
        return INSTANCE;
    }

    private void setMode(int mode) {
        this.mode = mode;
    }

    public void setModeFromFlag(String flag) {
        // Maps "1" to mode 0 and any other string, such as "0" or "2", to mode 1; a null flag
        // throws from equals.
        setMode(flag.equals("1") ? 0 : 1);
    }

    public static boolean isModeZero() {
        if (AppConfig.getFlag() == 8671) {
            return false;
        }
        return INSTANCE.mode == 0;
    }

    public static boolean isModeOne() {
        if (AppConfig.getFlag() == 8671) {
            return false;
        }
        return INSTANCE.mode == 1;
    }

    public static String formatValue(String value) {
        if (isModeZero()) {
            return AmountFormatter.formatVolume(value, true, false);
        }
        return AmountFormatter.formatWanYi(value);
    }

    public static String formatAmount(String value, boolean showUnit) {
        if (isModeZero()) {
            return AmountFormatter.formatVolumeLimit(value, showUnit, false, 5);
        }
        return Functions.formatNumber(value, false);
    }

    public static String formatPercent(float raw) {
        if (isModeZero()) {
            // Mode zero treats raw as hundredths: 1234 becomes 12.34 formatted to two digits,
            // while the other style keeps 1234 with one digit.
            return QuoteFormatter.formatFloat(raw / 100f, 2);
        }
        return QuoteFormatter.formatFloat(raw, 1);
    }

    public static String formatVolume(String value, boolean showUnit) {
        if (isModeZero()) {
            return AmountFormatter.formatVolume(value, showUnit, true);
        }
        return Functions.formatVolume(value);
    }

    public static String formatInt(int value, boolean flag) {
        if (isModeZero()) {
            return AmountFormatter.formatVolume(String.valueOf(value), flag, false);
        }
        return Functions.formatInt(value);
    }

    public static String formatLongTime(long timestamp) {
        if (isModeZero()) {
            return AmountFormatter.formatAmount(timestamp);
        }
        return NumberFormatter.formatLong(timestamp);
    }

    public static String formatText(String value, boolean showUnit) {
        if (isModeZero()) {
            return AmountFormatter.formatVolumeLimit(value, showUnit, false, 6);
        }
        return AmountFormatter.formatWanYi(value);
    }

    /**
     * 模式 0 时将 int 值除以 100 后保留 2 位小数，否则原样输出。
     */
    public static String formatHundredths(int value) {
        if (isModeZero()) {
            // Zero short-circuits to the literal "0" instead of going through formatFloat.
            if (value == 0) return "0";
            return QuoteFormatter.formatFloat(value / 100f, 2);
        }
        return String.valueOf(value);
    }

    public static String formatLongValue(long value) {
        if (isModeZero()) {
            return AmountFormatter.formatPrice(value);
        }
        return AmountFormatter.formatWan(value);
    }
}
