/*
 * Pins the exact output of the number formatters at their boundary cases. Each test calls static
 * helpers of Functions, FormatHelper, NumberFormatter or QuoteFormatter with fixed inputs and
 * compares the resulting strings or values.
 */
package com.android.dazhihui.util;

import static org.junit.Assert.assertEquals;

import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 数字格式化：万/亿单位的分界、小数的四舍五入、除零，以及行情整数价格与压缩数量的换算。 */
@RunWith(RobolectricTestRunner.class)
public class FunctionsFormatTest {

    @Test
    public void largeNumbersTakeWanAndYiUnits() {
        // 9999 stays plain while 10000 switches to the 万 unit with two decimals; negative values
        // keep their sign and -- passes through unchanged.
        assertEquals("9999", Functions.formatLargeNumber("9999"));
        assertEquals("1.00万", Functions.formatLargeNumber("10000"));
        assertEquals("1.23亿", Functions.formatLargeNumber(123456789L));
        assertEquals("-5.68万", Functions.formatLargeNumber("-56789"));
        assertEquals("--", Functions.formatLargeNumber("--"));
    }

    @Test
    public void aVolumeRoundedUpToMoreDigitsKeepsItsLeadingDigits() {
        assertEquals("10.00万", FormatHelper.formatVolume("9995123", false));
        assertEquals("1000.0", FormatHelper.formatVolume("99999", false));
    }

    @Test
    public void decimalsRoundHalfUpAndDivisionByZeroIsZero() {
        // Rounding is half up: 2.345 becomes 2.35 and 0.125 becomes 0.13 at two places.
        assertEquals("2.35", Functions.formatDecimal("2.345", 2));
        assertEquals("0.13", Functions.formatDecimal("0.125", 2));
        assertEquals("33.3333", Functions.divide("100", "3", 4).toPlainString());
        // Dividing by zero yields a zero value rather than throwing.
        assertEquals(0, Functions.divide("100", "0", 2).signum());
        assertEquals(-1, Functions.compare("9.5", "10.2").intValue());
    }

    @Test
    public void quotePricesUseTheirDecimalLengthAndPackedVolumesUnpack() {
        // Decimal length 2 puts the point two digits from the right, and a zero price shows as --.
        assertEquals("123.45", NumberFormatter.formatPrice(12345, 2));
        assertEquals("--", NumberFormatter.formatPrice(0, 2));
        // 1100 against a base of 1000 is a 10.00% change.
        assertEquals("10.00%", NumberFormatter.formatChange(1100, 1000));
        // 995 minus 1045 is -50, which is shown at two decimals as -0.50.
        assertEquals("-0.50", NumberFormatter.formatChange(995, 1045, 2));
        // 高两位为移位 1（乘 16）：尾数 5 得 80。
        assertEquals(80L, NumberFormatter.toLong((1 << 30) | 5));
        assertEquals(123L, NumberFormatter.toLong(123));
    }

    @Test
    public void negativeQuoteValuesKeepTheirDigitsAndPoint() {
        // 移位 1、第 29 位为负号、第 28 位为 0 的尾数：-(2^28 + 5) 乘 16。
        assertEquals(-((1L << 28) + 5) * 16, QuoteFormatter.decodeSignedLong(1 << 30 | (int) (-((1L << 28) + 5) & 0x3FFFFFFF)));
        assertEquals("-12.34", QuoteFormatter.formatScaledWithPrecision(-12345, 3, 2));
    }
}
