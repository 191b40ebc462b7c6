/*
 * Counts the decimal places in an option price string, and falls back to 2 when the text has no
 * fraction or is not numeric.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

/**
 * 期权价格的小数位：合约行情（12566）的价格文本写几位小数，委托价就按几位加减、显示。
 */
public class OptionPriceUtil {

    /** 价格文本的小数位数；没有小数点或不是数字时为 2。 */
    public static int getDecimalCount(String price) {
        if (price == null) {
            return 2;
        }
        String text = price.trim();
        int dot = text.indexOf('.');
        if (dot < 0 || dot == text.length() - 1) {
            return 2;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!(Character.isDigit(c) || c == '.' || (i == 0 && c == '-'))) {
                return 2;
            }
        }
        // Digits after the first dot of the trimmed text: "12.345" gives 6-2-1 = 3 and "-1.5"
        // gives 1, while "12." or " 7 " fall back to 2.
        return text.length() - dot - 1;
    }
}
