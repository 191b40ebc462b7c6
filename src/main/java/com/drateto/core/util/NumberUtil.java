/*
 * Parses loosely written numeric strings from quote and trade fields and rescales them for
 * display. Every helper goes through one BigDecimal parse that trims, drops commas and yields null
 * for blank or unreadable text. Parsers turn that null into zero, arithmetic treats it as zero,
 * and the formatters hand the input back unchanged. Price, quantity and scale conversions shift
 * the decimal point by a rule passed in, or by the power, floatDigits and unit of the TradeInfo
 * that TradeTimeConfig returns for a market and type. A pair of date-string helpers trims a
 * timestamp to the minute and steps a day forward.
 */
package com.drateto.core.util;

import android.text.TextUtils;

import com.drateto.core.TradeInfo;
import com.drateto.core.TradeTimeConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 行情字段的数字处理。服务端以整数传价格与数量：价格为放大 10^小数位 的整数，
 * 数量以股计。priceRule/decimals 为价格小数位，volRule 为数量的小数位，unit 为成交量单位（每手股数）。
 * 按市场与品种的规则取自 {@link TradeTimeConfig}（power 为价格放大位数，float 为显示小数位，unit 为每手数量）。
 */
public class NumberUtil {

    private NumberUtil() {
    }

    /**
     * The single parse point: " 1,234.50 " becomes 1234.50, and null, blank or non-numeric text
     * gives null, which each caller then maps to its own fallback.
     */
    private static BigDecimal decimal(String value) {
        if (value == null) {
            return null;
        }
        String s = value.trim().replace(",", "");
        if (s.length() == 0) {
            return null;
        }
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Arithmetic treats a missing operand as zero, so add2("5", null) gives "5" instead of
     * failing.
     */
    private static BigDecimal orZero(String value) {
        BigDecimal d = decimal(value);
        return d == null ? BigDecimal.ZERO : d;
    }

    // ---------------------------------------------------------------- 解析

    public static int toInt(String value) {
        // intValue drops the fraction, so "12.9" gives 12 and "-12.9" gives -12.
        BigDecimal d = decimal(value);
        return d == null ? 0 : d.intValue();
    }

    public static long toLong(String value) {
        BigDecimal d = decimal(value);
        return d == null ? 0L : d.longValue();
    }

    public static long parseLong(String value) {
        return toLong(value);
    }

    public static float toFloat(String value) {
        BigDecimal d = decimal(value);
        return d == null ? 0f : d.floatValue();
    }

    public static double toDouble(String value) {
        BigDecimal d = decimal(value);
        return d == null ? 0d : d.doubleValue();
    }

    /**
     * True for any parsable number, integers and "1,000" included, not only for values with a
     * fraction.
     */
    public static boolean isFloat(String value) {
        return decimal(value) != null;
    }

    /** 空值或数值为 0。 */
    public static boolean isZero(String value) {
        // "0.00" and "-0" count as zero, and so does text that does not parse.
        BigDecimal d = decimal(value);
        return d == null || d.signum() == 0;
    }

    /** 成交量无效时是否以 null 表示：否，以 "0" 表示。 */
    public static boolean isNullOnInvalid() {
        return false;
    }

    /** 去掉正负号。 */
    public static String stripSign(String value) {
        if (value == null) {
            return null;
        }
        // Only one leading sign is removed after trimming, so "--5" becomes "-5".
        String s = value.trim();
        return s.startsWith("-") || s.startsWith("+") ? s.substring(1) : s;
    }

    // ---------------------------------------------------------------- 运算

    public static String add2(String a, String b) {
        // No rounding is applied: the sum keeps the larger operand scale, so "1.5" plus "2.25"
        // gives "3.75". toPlainString keeps exponent notation out of the result.
        return orZero(a).add(orZero(b)).toPlainString();
    }

    public static String subtract3(String a, String b) {
        return orZero(a).subtract(orZero(b)).toPlainString();
    }

    public static String multiply2(String a, String b) {
        // The scales add up, so "1.5" times "2.25" gives "3.375".
        return orZero(a).multiply(orZero(b)).toPlainString();
    }

    /** 两个小数位规则中较大的一个。 */
    public static int maxDigits(String a, String b) {
        // A rule that does not parse counts as 0.
        return Math.max(toInt(a), toInt(b));
    }

    // ---------------------------------------------------------------- 小数位

    /** 四舍五入到 scale 位小数（不足补零）；非数字原样返回。 */
    public static String padDecimals(String value, int scale) {
        // HALF_UP rounding pads or cuts to the scale: "1.235" at 2 gives "1.24" and "1.2" at 3
        // gives "1.200". A negative scale is treated as 0, and non-numeric input, null included,
        // is returned unchanged.
        BigDecimal d = decimal(value);
        if (d == null) {
            return value;
        }
        return d.setScale(Math.max(scale, 0), RoundingMode.HALF_UP).toPlainString();
    }

    public static String toDecimals(String value, int scale) {
        return padDecimals(value, scale);
    }

    public static String roundToScale(String value, int scale) {
        return padDecimals(value, scale);
    }

    public static String formatDecimalString(String value, int scale) {
        return padDecimals(value, scale);
    }

    public static String toTwoDecimals(String value) {
        return padDecimals(value, 2);
    }

    /**
     * String.valueOf turns a null input into the text "null" inside the builder.
     */
    public static StringBuilder formatToBuilder(String value, int scale) {
        return new StringBuilder(String.valueOf(padDecimals(value, scale)));
    }

    public static String formatDecimal(double value, int scale) {
        // Double.toString can give exponent form such as "1.0E-5"; BigDecimal reads it, so 0.00001
        // at scale 6 gives "0.000010".
        return padDecimals(Double.toString(value), scale);
    }

    /** 最多 maxScale 位小数，去掉末尾的零。 */
    public static String formatFloat(float value, int maxScale) {
        // Going through Float.toString keeps binary noise out, so 0.1f is read as 0.1, not
        // 0.100000001. The scale is held to 0..10. 1.50f at 4 gives "1.5"; 100f strips to 1E+2,
        // whose negative scale is reset to 0 so the result is "100".
        BigDecimal d = new BigDecimal(Float.toString(value)).setScale(Math.min(Math.max(maxScale, 0), 10), RoundingMode.HALF_UP);
        d = d.stripTrailingZeros();
        return d.scale() < 0 ? d.setScale(0).toPlainString() : d.toPlainString();
    }

    /** value / 10^digits，保留 digits 位小数。 */
    public static String divideByInt(String value, int digits) {
        // Shifting the point avoids any division: "12345" with 2 gives "123.45". With a rule of 0
        // the value is only rounded, so "12.6" gives "13".
        BigDecimal d = decimal(value);
        if (d == null) {
            return value;
        }
        int n = Math.max(digits, 0);
        return d.movePointLeft(n).setScale(n, RoundingMode.HALF_UP).toPlainString();
    }

    public static String divideByInt(String value, String digits) {
        return divideByInt(value, toInt(digits));
    }

    /** value / unit 取整；unit 不大于 0 时按 1。 */
    public static String divideToInteger(String value, String unit) {
        // DOWN truncates toward zero: "1250" per "100" gives "12" and "-150" gives "-1". A unit of
        // zero, negative or unreadable becomes 1 so the division cannot fail.
        BigDecimal d = decimal(value);
        if (d == null) {
            return value;
        }
        int u = toInt(unit);
        if (u <= 0) {
            u = 1;
        }
        return d.divide(BigDecimal.valueOf(u), 0, RoundingMode.DOWN).toPlainString();
    }

    /** 价格：value / 10^priceRule，保留 priceRule 位小数。 */
    public static String formatWithExchangeRules(String value, String priceRule, String volRule) {
        // A raw price "10450" with rule "3" gives "10.450".
        return divideByInt(value, priceRule);
    }

    public static String formatWithRules(String value, String priceRule, String volRule) {
        return formatWithExchangeRules(value, priceRule, volRule);
    }

    public static String formatWithPrecisionPair(String value, String priceRule, String volRule, String type) {
        return formatWithExchangeRules(value, priceRule, volRule);
    }

    /** 数量：value / 10^volRule，去掉末尾的零。 */
    public static String scaleWithField(String value, String priceRule, String volRule) {
        // A raw count "12000" with rule "2" gives 120.00, which strips to 1.2E+2 and is printed as
        // "120".
        BigDecimal d = decimal(value);
        if (d == null) {
            return value;
        }
        d = d.movePointLeft(Math.max(toInt(volRule), 0)).stripTrailingZeros();
        return d.scale() < 0 ? d.setScale(0).toPlainString() : d.toPlainString();
    }

    // ---------------------------------------------------------------- 按市场规则

    private static TradeInfo info(String market, String type) {
        // Null market or type is looked up as an empty string.
        return TradeTimeConfig.findStockInfo(market == null ? "" : market, type == null ? "" : type);
    }

    /** 市场与品种的价格放大倍数 10^power（没有规则时为 1）。 */
    public static double digitsField(String market, String type) {
        TradeInfo t = info(market, type);
        // A power of 2 gives 100.0.
        return t == null ? 1d : Math.pow(10, t.power);
    }

    /** 价格：value / 10^power，保留 float 位小数；没有规则时原样。 */
    public static String formatPrice(String value, String market, String type) {
        TradeInfo t = info(market, type);
        BigDecimal d = decimal(value);
        if (t == null || d == null) {
            return value;
        }
        // The shift and the display scale can differ: with power 3 and floatDigits 2, "10455"
        // becomes 10.455 and is shown as "10.46".
        return d.movePointLeft(t.power).setScale(Math.max(t.floatDigits, 0), RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatByField(String value, String market, String type) {
        return formatPrice(value, market, type);
    }

    /** 同 formatPrice，数值为 0 或空时为 null。 */
    public static String nullIfZero(String value, String market, String type) {
        // Blank input is covered too, because isZero is true for anything that does not parse.
        return isZero(value) ? null : formatPrice(value, market, type);
    }

    /** 已换算的价格按该市场的显示小数位取整。 */
    public static String formatWithPrecision(String value, String market, String type) {
        TradeInfo t = info(market, type);
        // Only the display scale is applied here; the input is expected to be a price that has
        // already been shifted.
        return t == null ? value : padDecimals(value, t.floatDigits);
    }

    /** 数量：value / unit 取整；没有规则时原样。 */
    public static String formatQuantity(String value, String market, String type) {
        TradeInfo t = info(market, type);
        // With a unit of 100, "9500" gives "95"; a unit of zero or less leaves the value
        // unchanged.
        return t == null || t.unit <= 0 ? value : divideToInteger(value, String.valueOf(t.unit));
    }

    /** 金额：以元计，取两位小数。 */
    public static String formatAmount(String value, String market, String type) {
        return padDecimals(value, 2);
    }

    // ---------------------------------------------------------------- 时间

    /** 时间 yyyyMMddHHmmss 去掉秒（保留到分钟）。 */
    public static String roundTimeToMinute(String datetime) {
        // A 14-character timestamp keeps its first 12 characters; anything shorter is returned
        // unchanged.
        if (datetime == null || datetime.length() < 12) {
            return datetime;
        }
        return datetime.substring(0, 12);
    }

    /** 日期 yyyyMMdd 的下一天；不合格式原样返回。 */
    public static String nextDay(String date) {
        if (TextUtils.isEmpty(date)) {
            return date;
        }
        // The default lenient parse lets out-of-range fields roll over instead of failing.
        // Calendar.add carries across month and year ends, and the same pattern formats the
        // result.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(date));
            c.add(Calendar.DAY_OF_MONTH, 1);
            return f.format(c.getTime());
        } catch (ParseException e) {
            return date;
        }
    }
}
