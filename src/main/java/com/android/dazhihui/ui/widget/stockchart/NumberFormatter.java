/*
 * Static helpers that turn raw integers from quote packets into display text and colours. Most
 * public methods are aliases that delegate unchanged to a few cores. toLong and decodePrice unpack
 * the compressed ints, and decimal moves a scaled integer's decimal point. percent divides to two
 * places with half-up rounding. getSignColor picks a colour from a sign and reads the app's look
 * face only for the neutral case. Most price and change helpers treat 0 as "no data" and return
 * "--".
 */
package com.android.dazhihui.ui.widget.stockchart;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.ui.screen.LookFace;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 行情数字的格式化与涨跌颜色。
 *
 * <p>行情包里的价格是放大 10^decimalLen 倍的整数；成交量、金额是压缩的 int（高两位为以四位二进制计的移位，
 * 低 30 位为数值）。颜色以昨收（cp）比较：高于为红，低于为绿，相等或无数据为中性色。
 */
public class NumberFormatter {

    private static final int RED = -1099463;
    private static final int GREEN = -11753174;
    private static final int NEUTRAL_BLACK = -3552292;
    private static final int NEUTRAL_WHITE = -11184811;

    private NumberFormatter() {
    }

    /**
     * BigDecimal.valueOf(value, scale) moves the point left without rounding; for example, 12345
     * with 2 decimals gives "123.45". A negative decimal count is clamped to 0, so the integer
     * prints unchanged.
     */
    private static String decimal(long value, int decimals) {
        return BigDecimal.valueOf(value, Math.max(decimals, 0)).toPlainString();
    }

    private static String percent(long diff, long base) {
        // diff is multiplied by 100 before dividing, so the result is already a percentage; for
        // example, diff 25 over base 1000 gives "2.50%". A zero base would throw
        // ArithmeticException, so every caller here checks for 0 first.
        return new BigDecimal(diff * 100L).divide(BigDecimal.valueOf(base), 2, RoundingMode.HALF_UP).toPlainString() + "%";
    }

    // ---------------------------------------------------------------- 解码

    /** 压缩的 int 解为 long。 */
    public static long toLong(int packed) {
        // The top two bits give a shift of 0 to 3 hex digits (4 bits each), and the low 30 bits
        // are the mantissa. For example, shift 2 with mantissa 5 yields 5 << 8 = 1280. With shift
        // 0 the int is returned as is, and it is non-negative because both top bits are clear.
        int shift = packed >>> 30 & 3;
        if (shift == 0) {
            return packed;
        }
        return (long) (packed & 0x3FFFFFFF) << shift * 4;
    }

    /**
     * unpackLong, decodeLong, decodeLongValue, toLongValue and decodeVolume all return toLong
     * unchanged.
     */
    public static long unpackLong(int packed) {
        return toLong(packed);
    }

    public static long decodeLong(int packed) {
        return toLong(packed);
    }

    public static long decodeLongValue(int packed) {
        return toLong(packed);
    }

    public static long toLongValue(int packed) {
        return toLong(packed);
    }

    public static long decodeVolume(int packed) {
        return toLong(packed);
    }

    /** 带符号的压缩价格解为 int：低 30 位以第 29 位为符号位。 */
    public static int decodePrice(int packed) {
        int shift = packed >>> 30 & 3;
        // Shifting left by 34 and then arithmetically right by 34 sign-extends the low 30 bits, so
        // 0x3FFFFFFF becomes -1. Scaled results beyond the int range wrap when cast back.
        long mantissa = ((long) packed << 34) >> 34;
        return (int) (mantissa << shift * 4);
    }

    // ---------------------------------------------------------------- 价格

    /** value / 10^decimals，保留 decimals 位小数。 */
    public static String formatDecimal(int value, int decimals) {
        // Unlike formatPrice, 0 prints as a number, for example "0.00" with 2 decimals.
        return decimal(value, decimals);
    }

    /**
     * format, formatScaled and the int overloads below all delegate unchanged to formatDecimal.
     */
    public static String format(int value, int decimals) {
        return formatDecimal(value, decimals);
    }

    public static String formatScaled(int value, int decimals) {
        return formatDecimal(value, decimals);
    }

    public static String formatIntScaled(int value, int decimals) {
        return formatDecimal(value, decimals);
    }

    public static String formatIntDigits(int value, int decimals) {
        return formatDecimal(value, decimals);
    }

    public static String formatDecimalValue(int value, int decimals) {
        return formatDecimal(value, decimals);
    }

    public static String formatPriceDigits(int value, int decimals) {
        return formatDecimal(value, decimals);
    }

    public static String formatDecimalPrice(int value, int decimals) {
        return formatDecimal(value, decimals);
    }

    /** 价格；0 表示无数据，显示 "--"。 */
    public static String formatPrice(int price, int decimals) {
        // Zero means there is no quote, so it prints "--"; negative values still format.
        return price == 0 ? "--" : decimal(price, decimals);
    }

    public static String formatPriceDecimal(int price, int decimals) {
        return formatPrice(price, decimals);
    }

    public static String formatLongPrice(long price, int decimals) {
        return price == 0L ? "--" : decimal(price, decimals);
    }

    /** 浮点数保留 1、2 或 3 位小数。 */
    public static String formatFloat(float value, int decimals) {
        // Float.toString gives the shortest decimal form of the float, so 2.675f rounds from
        // "2.675" to "2.68" rather than from its binary value.
        return new BigDecimal(Float.toString(value)).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    public static String format(float value, int decimals) {
        return formatFloat(value, decimals);
    }

    // ---------------------------------------------------------------- 涨跌

    /** 涨跌幅（万分之一为单位，四舍五入）。 */
    public static int calcChange(int price, int close) {
        if (price == 0 || close == 0) {
            return 0;
        }
        // The result is in hundredths of a percent; for example, price 1100 against close 1000
        // gives 1000, which is 10%. The multiplication by 10000 is done in long. When either input
        // is 0 the method returns 0.
        return new BigDecimal((long) (price - close) * 10000L).divide(BigDecimal.valueOf(close), 0, RoundingMode.HALF_UP).intValue();
    }

    /** 涨跌幅 "x.xx%"；无数据为 "--"。 */
    public static String formatChange(int price, int close) {
        return formatChange((long) price, (long) close);
    }

    public static String formatChange(long price, long close) {
        // For example, price 1050 and close 1000 give "5.00%".
        return price == 0L || close == 0L ? "--" : percent(price - close, close);
    }

    /** 涨跌幅的数值 "x.xx"（不带 %，调用方自己加）；无数据为 "--"。 */
    public static String formatChangeRate(int price, int close) {
        return formatChangeRate((long) price, (long) close);
    }

    public static String formatChangeRate(long price, long close) {
        String rate = formatChange(price, close);
        // Strips the trailing %, so "5.00%" becomes "5.00"; "--" passes through unchanged.
        return rate.endsWith("%") ? rate.substring(0, rate.length() - 1) : rate;
    }

    public static String formatChangePercent(int price, int close) {
        return formatChange(price, close);
    }

    /** 涨跌额 price - close，保留 decimals 位；无数据为 "--"。 */
    public static String formatChange(int price, int close, int decimals) {
        // For example, 1050 and 1000 with 2 decimals give "0.50"; a fall keeps the minus sign that
        // BigDecimal prints.
        return price == 0 || close == 0 ? "--" : decimal(price - close, decimals);
    }

    /** 带正号的涨跌额。 */
    public static String formatPriceDiff(int price, int close, int decimals) {
        if (price == 0 || close == 0) {
            return "--";
        }
        // Only a rise gets "+". Equal prices give an unsigned "0.00" with 2 decimals, and a fall
        // keeps its minus sign.
        return (price > close ? "+" : "") + decimal(price - close, decimals);
    }

    /** 差额占昨收的百分比（振幅：最高减最低）"x.xx%"；昨收为 0 时 "--"。 */
    public static String formatAmplitude(int diff, int close) {
        if (close == 0) {
            return "--";
        }
        // Unlike formatChange, a diff of 0 is allowed and yields "0.00%".
        return percent(diff, close);
    }

    public static String formatDiff(int diff, int close) {
        return formatAmplitude(diff, close);
    }

    public static String formatPercent(int diff, int close) {
        return formatAmplitude(diff, close);
    }

    /** 带正号的差额百分比。 */
    public static String formatSignedDiff(int diff, int close) {
        if (close == 0) {
            return "--";
        }
        String s = formatAmplitude(diff, close);
        // A positive diff gets "+"; for example, 30 over 1000 gives "+3.00%".
        return diff > 0 ? "+" + s : s;
    }

    /** value 相对 base 的增幅 "x.xx%"（(value - base) / base）。 */
    public static String formatRate(long value, long base) {
        // For example, value 1200 against base 1000 gives "20.00%".
        return base == 0L ? "--" : percent(value - base, base);
    }

    // ---------------------------------------------------------------- 数量与金额

    /** 数量的数字串（不加单位，0 为 "--"，如 MarketQuoteView 所查）：调用方按位数自己换成万、亿（formatLargeNumber、insertDecimalPoint）。 */
    public static String formatNumber(long value) {
        // Zero prints "--"; negative values print as plain digits.
        return value == 0L ? "--" : String.valueOf(value);
    }

    public static String formatLong(long value) {
        return formatNumber(value);
    }

    public static String formatVolume(long value) {
        return formatNumber(value);
    }

    /** 压缩的 int 解码后加单位。 */
    public static String formatVolume(int packed) {
        // The value is decoded first, so a packed 0 still yields "--".
        return formatNumber(toLong(packed));
    }

    public static String formatNumber(int packed) {
        return formatVolume(packed);
    }

    /** 以万元计的压缩金额的数字串（单位万，调用方按位数换成亿）。 */
    public static String formatAmount(int packed) {
        // Unlike formatNumber, a zero amount prints "0".
        return String.valueOf(toLong(packed));
    }

    /** 以“万”为单位，保留两位小数。 */
    public static String formatToWan(long value) {
        // For example, 123456 gives "12.35万" after half-up rounding.
        return new BigDecimal(value).divide(BigDecimal.valueOf(10000L), 2, RoundingMode.HALF_UP).toPlainString() + "万";
    }

    /** 换手：(成交量 + 流通股本, 流通股本) 之差占后者的百分比 "x.xx%"。 */
    public static String formatVolumeSum(long total, long part) {
        // Delegates to formatRate, so the result is (total - part) / part, and a zero part prints
        // "--".
        return formatRate(total, part);
    }

    public static String formatPairWithBase(long total, long part) {
        return formatVolumeSum(total, part);
    }

    public static String longToString(long value) {
        return String.valueOf(value);
    }

    // ---------------------------------------------------------------- 时间

    /** 时间 HHmm 为 "HH:mm"，HHmmss 为 "HH:mm:ss"。 */
    public static String formatTime(long time) {
        String s = String.valueOf(time);
        // More than four digits is read as HHmmss and left-padded to six; for example, 93005 gives
        // "09:30:05". Four or fewer digits is read as HHmm; for example, 930 gives "09:30". A
        // value longer than six digits keeps only its first six.
        if (s.length() > 4) {
            while (s.length() < 6) {
                s = "0" + s;
            }
            return s.substring(0, 2) + ":" + s.substring(2, 4) + ":" + s.substring(4, 6);
        }
        while (s.length() < 4) {
            s = "0" + s;
        }
        return s.substring(0, 2) + ":" + s.substring(2, 4);
    }

    public static String formatTime(int time) {
        return formatTime((long) time);
    }

    public static String format(long time) {
        return formatTime(time);
    }

    /** 日期 yyyyMMdd（或 yyMMddHHmm）为 "MM-dd"。 */
    public static String formatDate(int dateTime) {
        String s = String.valueOf(dateTime);
        // Eight digits take characters 4 to 7, and ten digits take characters 2 to 5. Any other
        // length is returned unchanged.
        if (s.length() == 8) {
            return s.substring(4, 6) + "-" + s.substring(6, 8);
        } else if (s.length() == 10) {
            return s.substring(2, 4) + "-" + s.substring(4, 6);
        }
        return s;
    }

    // ---------------------------------------------------------------- 颜色

    /** 价格相对昨收的颜色；任一为 0 时为中性色。 */
    public static int getPriceColor(int price, int close) {
        if (price == 0 || close == 0) {
            // Zero on either side is treated as no data, so it gets the neutral colour instead of
            // a red or green one.
            return getSignColor(0);
        }
        // Integer.compare supplies the sign, so a price above close is red and a price below it is
        // green.
        return getSignColor(Integer.compare(price, close));
    }

    public static int priceColor(int price, int close) {
        return getPriceColor(price, close);
    }

    public static int colorOf(int price, int close) {
        return getPriceColor(price, close);
    }

    public static int getCompareColor(int price, int close) {
        return getPriceColor(price, close);
    }

    public static int comparePrice(int price, int close) {
        return getPriceColor(price, close);
    }

    public static int getPriceTrend(int price, int close) {
        return getPriceColor(price, close);
    }

    /** 按符号取色：正红、负绿、零为中性色（随界面风格）。 */
    public static int getSignColor(int change) {
        if (change > 0) {
            return RED;
        } else if (change < 0) {
            return GREEN;
        }
        // The WHITE face gets NEUTRAL_WHITE, and every other face, including null, gets
        // NEUTRAL_BLACK.
        return AppConfig.getInstance().getLookFace() == LookFace.WHITE ? NEUTRAL_WHITE : NEUTRAL_BLACK;
    }

    public static int signColor(int change) {
        return getSignColor(change);
    }

    public static int getChangeColor(int change) {
        return getSignColor(change);
    }

    /** 中性色在白色风格下换为深色，红绿不变。 */
    public static int convertColor(LookFace face, int color) {
        // Only RED and GREEN pass through; any other colour is replaced by the neutral colour for
        // face.
        if (color == RED || color == GREEN) {
            return color;
        }
        return face == LookFace.WHITE ? NEUTRAL_WHITE : NEUTRAL_BLACK;
    }

    /** 主力成本分析结果：1 主力吸筹，2 主力派发，其他 "--"。 */
    public static String getResultText(int result) {
        switch (result) {
            case 1:
                return "主力吸筹";
            case 2:
                return "主力派发";
            default:
                return "--";
        }
    }
}
