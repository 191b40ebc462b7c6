/*
 * Static helpers used across the app: null-to-empty text handling, lenient number parsing that
 * falls back to zero, BigDecimal arithmetic on numeric strings, Chinese unit formatting of large
 * numbers, and date and time formatting. Others handle stock-code prefixes, classify quote types,
 * markets and extended-status bits, and cover UI, system, logging and user-action counting. Most
 * public methods forward to one core method, so changing a core (nonNull, numberText, decimal,
 * formatLargeNumber, stripMarketPrefix, buildMarketCode, shareUnit, lotUnit, statisticsUserAction)
 * changes every method that forwards to it. The class has no fields that change; the only shared
 * state it touches is the action list from ConfigManager, which it locks while counting.
 */
package com.android.dazhihui.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.dazhihui.ui.model.stock.AdvertVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.adv.AdvertClickStat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 公共工具：空值处理、数字与金额格式化、证券代码与类型判断、日志与统计。
 *
 * <p>行情类型（StockVo.getType()，2939 包的 type 字节）：
 * 0 指数，1 A股，2 B股，3 港股，4 美股，5 债券，6 国债，7 期货，8 权证，9 外汇，
 * 10 基金（ETF/LOF），11 期权，12 三板股票，13 可转债，14 回购，15 扩展品种（板块等），42 场内开放式基金。
 *
 * <p>市场类型（StockVo.getMarketType()）：
 * 0 沪，1 深，2 港股，3 美股，4 期货，5 外汇，6 全球指数，7 三板，8 港股通，
 * 11 沪B，12 深B，13 沪债，14 深债，15 科创板，16 创业板，17 北交所。
 *
 * <p>扩展状态（StockVo.getStockExtendedStatus()）位：
 * 0 科创板，1 创业板，2 创业板注册制，3 CDR，4 GDR，5 创业板基金，6 交易类退市风险，7 北交所，
 * 8 北交所关联，9 盘后固定价格交易，10 停牌，11 协议控制架构(VIE)，12 注册制发行，13 上市初期，14 联动走势。
 *
 * <p>代码：两位市场前缀加代码，如 SH600000、SZ000001、HK00700、BJ430047、SO899001（三板）、SF（期货）、BI（板块）。
 */
public class Functions {

    /**
     * Default tag for the log, trace and logException overloads that take no tag.
     */
    private static final String TAG = "DZH";

    /**
     * Every member is static, so the constructor is private and the class is never instantiated.
     */
    private Functions() {
    }

    // ---------------------------------------------------------------- 空值与文本

    /** null 变为空串。 */
    public static String nonNull(String value) {
        // The one-line methods that follow, down to formatParam and Q, return exactly this value,
        // so callers can chain String calls without a null check.
        return value == null ? "" : value;
    }

    public static String nullToEmpty(String value) {
        return nonNull(value);
    }

    public static String safeString(String value) {
        return nonNull(value);
    }

    public static String toSafeString(String value) {
        return nonNull(value);
    }

    public static String toText(String value) {
        return nonNull(value);
    }

    public static String toStr(String value) {
        return nonNull(value);
    }

    public static String safeText(String value) {
        return nonNull(value);
    }

    public static String toDisplayString(String value) {
        return nonNull(value);
    }

    public static String toDisplayText(String value) {
        return nonNull(value);
    }

    public static String checkNull(String value) {
        return nonNull(value);
    }

    /**
     * Despite its name this overload does no formatting; only the (double, String) overload below
     * applies a pattern.
     */
    public static String format(String value) {
        return nonNull(value);
    }

    /** 按 DecimalFormat 的格式（如 "0.00"）格式化。 */
    public static String format(double value, String pattern) {
        // A new DecimalFormat is built per call rather than shared, since DecimalFormat instances
        // are not thread-safe; it rounds HALF_EVEN with the default locale's symbols, unlike the
        // BigDecimal helpers below that round HALF_UP.
        return new DecimalFormat(pattern).format(value);
    }

    public static String formatValue(String value) {
        return nonNull(value);
    }

    public static String toParamValue(String value) {
        return nonNull(value);
    }

    public static String formatParam(String value) {
        return nonNull(value);
    }

    public static String Q(String value) {
        return nonNull(value);
    }

    /** 去掉首尾空白，null 变为空串。 */
    public static String normalizeText(String value) {
        // String.trim removes only characters up to U+0020, so full-width spaces in Chinese text
        // are kept.
        return nonNull(value).trim();
    }

    public static String normalize(String value) {
        return normalizeText(value);
    }

    /**
     * Unlike the two-argument overload, this one leaves the two-character sequence backslash-n as
     * it is and only trims.
     */
    public static String formatText(String text) {
        return normalizeText(text);
    }

    /** 文本中的换行转义还原为换行；trim 为真时去掉首尾空白。 */
    public static String formatText(String text, boolean trim) {
        // Replaces the literal two characters backslash and n with a real line feed, so a
        // 12-character "line1\nline2" becomes 11 characters over two lines.
        String s = nonNull(text).replace("\\n", "\n");
        return trim ? s.trim() : s;
    }

    /**
     * Always trims after unescaping the line breaks.
     */
    public static String formatMessage(String msg) {
        return formatText(msg, true);
    }

    /** 手机号中间四位以 * 显示。 */
    public static String formatPhoneNumber(String phone) {
        String s = nonNull(phone).trim();
        // Text shorter than 11 characters comes back trimmed but unmasked.
        if (s.length() < 11) {
            return s;
        }
        // Keeps the first three characters and everything from index 7, so "13812345678" becomes
        // "138****5678"; a longer input keeps its extra tail, and no digit check is made here.
        return s.substring(0, 3) + "****" + s.substring(7);
    }

    /** 用户名：手机号隐去中间四位，其余原样。 */
    public static String formatUserName(String name) {
        String s = nonNull(name).trim();
        // Only an 11-character all-digit name is masked; nicknames and other text pass through
        // trimmed.
        if (s.length() == 11 && TextUtils.isDigitsOnly(s)) {
            return formatPhoneNumber(s);
        }
        return s;
    }

    /** 数字串去掉千分位逗号与空白，空值变为 "0"。 */
    public static String normalizeNumber(String value) {
        // Removes only commas and surrounding whitespace, so "1,234.5 " gives "1234.5"; the
        // placeholder "--", empty and null all give "0". The result is not checked to be a number.
        String s = nonNull(value).replace(",", "").trim();
        if (s.length() == 0 || s.equals("--")) {
            return "0";
        }
        return s;
    }

    /** 以逗号、分号或竖线分隔。 */
    public static String[] splitString(String value) {
        // Null or empty gives an empty array, not one empty element.
        if (TextUtils.isEmpty(value)) {
            return new String[0];
        }
        // All three separators sit in one regex character class, so "a,b;c|d" gives four parts;
        // String.split drops trailing empty parts but keeps inner ones, so "a,,b" gives a, empty,
        // b.
        return value.split("[,;|]");
    }

    /** "ip:port" 拆为地址与端口。 */
    public static String[] splitAddress(String address) {
        String s = nonNull(address).trim();
        int i = s.lastIndexOf(':');
        if (i < 0) {
            return new String[]{s, ""};
        }
        return new String[]{s.substring(0, i), s.substring(i + 1)};
    }

    public static ArrayList<String> splitToList(String value, String separator) {
        ArrayList<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(value)) {
            return list;
        }
        // Pattern.quote makes the separator literal, so "|" or "." split on that character rather
        // than acting as regex; empty parts are skipped, so "a||b" with "|" gives [a, b].
        for (String part : value.split(java.util.regex.Pattern.quote(separator))) {
            if (part.length() > 0) {
                list.add(part);
            }
        }
        return list;
    }

    /**
     * 从服务器地址列表中选一个：weights 为空时取第一个，否则取权重最大的一个。
     */
    public static String pickServer(String[] servers, int[] weights) {
        if (servers == null || servers.length == 0) {
            return "";
        }
        // best starts at 0, so ties keep the earlier server, and servers past the end of weights
        // are never chosen; with servers {A, B, C} and weights {1, 5, 5} the result is B.
        int best = 0;
        if (weights != null) {
            for (int i = 1; i < servers.length && i < weights.length; i++) {
                if (weights[i] > weights[best]) {
                    best = i;
                }
            }
        }
        return servers[best];
    }

    // ---------------------------------------------------------------- 数字解析

    private static String numberText(String value) {
        // Shared cleaner for the parsers below: drops thousands separators and percent signs and
        // trims, so "1,234.5%" becomes "1234.5". It keeps "--"; decimal maps that to zero itself,
        // while the float and double parsers let the parse fail.
        return value == null ? "" : value.replace(",", "").replace("%", "").trim();
    }

    public static float parseFloat(String value) {
        // Any failure, including null, empty text or "--", gives 0, so a real zero and an
        // unparsable value look the same to callers; Float.parseFloat also accepts forms such as
        // "NaN", "1e3" and a trailing "f".
        try {
            return Float.parseFloat(numberText(value));
        } catch (Exception e) {
            return 0f;
        }
    }

    public static float toFloat(String value) {
        return parseFloat(value);
    }

    public static float parseFloatSafe(String value) {
        return parseFloat(value);
    }

    /** 解析失败时返回 defaultValue。 */
    public static Float toFloat(String value, String defaultValue) {
        // Only the fallback is parsed leniently; a default that is itself unparsable gives 0, so
        // the boxed result is never null.
        try {
            return Float.parseFloat(numberText(value));
        } catch (Exception e) {
            return parseFloat(defaultValue);
        }
    }

    public static double parseDouble(String value) {
        try {
            return Double.parseDouble(numberText(value));
        } catch (Exception e) {
            return 0d;
        }
    }

    public static double toDouble(String value) {
        return parseDouble(value);
    }

    public static double parseNumber(String value) {
        return parseDouble(value);
    }

    /** 解析失败时返回 defaultValue。 */
    public static Double parseNumber(String value, String defaultValue) {
        // Same fallback rule as the Float version: an unparsable default gives 0, never null.
        try {
            return Double.parseDouble(numberText(value));
        } catch (Exception e) {
            return parseDouble(defaultValue);
        }
    }

    /** 整数；带小数的取整数部分，失败为 0。 */
    public static int parseInt(String value) {
        // First tries an exact int; if that fails because of a decimal point, an out-of-range
        // value or empty text, it parses a double and casts.
        String s = numberText(value);
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            try {
                // The cast truncates toward zero and saturates, so "12.9" gives 12, "-12.9" gives
                // -12 and "3000000000" gives Integer.MAX_VALUE.
                return (int) Double.parseDouble(s);
            } catch (Exception e2) {
                return 0;
            }
        }
    }

    public static int toInt(String value) {
        return parseInt(value);
    }

    public static int parseIntSafe(String value) {
        return parseInt(value);
    }

    /** 委托方式（登录类型编号）；空或非数字为 -1。 */
    public static int toEntrustMode(String value) {
        String s = numberText(value);
        // isDigitsOnly rejects a sign or decimal point, so "-1", "1.0" and empty all give -1;
        // numberText runs first, so "1,2" becomes "12" and is accepted.
        return s.length() > 0 && TextUtils.isDigitsOnly(s) ? parseInt(s) : -1;
    }

    public static int parseIntValue(String value) {
        return parseInt(value);
    }

    public static long toLong(String value) {
        // Same two-step parse as parseInt but in long range; decimals are truncated and values
        // beyond long range saturate through the double cast.
        String s = numberText(value);
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            try {
                return (long) Double.parseDouble(s);
            } catch (Exception e2) {
                return 0L;
            }
        }
    }

    public static long parseLongSafe(String value) {
        return toLong(value);
    }

    /** 日期串 yyyyMMdd 或 yyyy-MM-dd 转为整数 yyyyMMdd。 */
    public static int toDateInt(String date) {
        // Removes '-' and '/' before parsing, so yyyy/MM/dd works too; any other separator, such
        // as a dot, makes both parse attempts fail and gives 0. The digits are not checked against
        // a calendar.
        return parseInt(nonNull(date).replace("-", "").replace("/", "").trim());
    }

    /** 百分比文本（"12.5%" 或 "12.5"）转为比例 0.125。 */
    public static float parseRatio(String value) {
        // The percent sign is optional, so a value already given as a fraction is still divided:
        // "0.125" gives 0.00125.
        return parseFloat(value) / 100f;
    }

    // ---------------------------------------------------------------- 十进制运算

    private static BigDecimal decimal(String value) {
        // Every arithmetic helper goes through here, so bad input never throws: null, empty, "--",
        // a lone "-" and unparsable text all become BigDecimal.ZERO.
        String s = numberText(value);
        if (s.length() == 0 || s.equals("--") || s.equals("-")) {
            return BigDecimal.ZERO;
        }
        try {
            // The scale comes from the text, so "1.50" has scale 2; this carries into sums,
            // products and toPlainString output.
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal add(String a, String b) {
        // An unparsable side counts as zero, so add("5", "abc") is 5; the result's scale is the
        // larger of the two input scales.
        return decimal(a).add(decimal(b));
    }

    public static BigDecimal addDecimal(String a, String b) {
        return add(a, b);
    }

    public static BigDecimal addValues(String a, String b) {
        return add(a, b);
    }

    public static BigDecimal increase(String a, String b) {
        return add(a, b);
    }

    public static BigDecimal subtract(String a, String b) {
        return decimal(a).subtract(decimal(b));
    }

    public static BigDecimal multiply(String a, String b) {
        // The product's scale is the sum of the input scales, so "1.25" times "2.0" gives 2.500.
        return decimal(a).multiply(decimal(b));
    }

    /** 除法，保留 10 位小数；除数为 0 时得 0。 */
    public static BigDecimal divide(String a, String b) {
        return divide(a, b, 10);
    }

    /** 除法，四舍五入保留 scale 位小数；除数为 0 时得 0。 */
    public static BigDecimal divide(String a, String b, int scale) {
        BigDecimal d = decimal(b);
        // A zero or unparsable divisor gives zero at the requested scale instead of an
        // ArithmeticException.
        if (d.signum() == 0) {
            return BigDecimal.ZERO.setScale(scale);
        }
        // HALF_UP at the given scale: divide("1", "3", 4) gives 0.3333 and divide("2", "3", 2)
        // gives 0.67.
        return decimal(a).divide(d, scale, RoundingMode.HALF_UP);
    }

    /** 数字串保留 scale 位小数；value 为空时用 defaultValue。 */
    public static BigDecimal parseDecimal(String value, String defaultValue, int scale) {
        // Falls back to defaultValue only when the cleaned value is empty; non-empty but
        // unparsable text such as "--" becomes zero, not the default.
        BigDecimal d = TextUtils.isEmpty(numberText(value)) ? decimal(defaultValue) : decimal(value);
        // HALF_UP on the exact decimal, so ("2.345", "0", 2) gives 2.35.
        return d.setScale(scale, RoundingMode.HALF_UP);
    }

    /** 按数值比较：a 大于、等于、小于 b 时为 1、0、-1。 */
    public static Integer compare(String a, String b) {
        // BigDecimal.compareTo ignores scale and returns exactly -1, 0 or 1, so "1.0" and "1.00"
        // are equal, and unparsable text counts as zero, so compare("abc", "0") is 0.
        return decimal(a).compareTo(decimal(b));
    }

    public static Integer compareNumber(String a, String b) {
        return compare(a, b);
    }

    public static Integer compareNumbers(String a, String b) {
        return compare(a, b);
    }

    /** 数字串去掉多余的零（"12.500" 为 "12.5"）。 */
    public static String toDecimalString(String value) {
        String s = numberText(value);
        if (s.length() == 0 || s.equals("--")) {
            // Null comes back as "", other empty or "--" input as given.
            return nonNull(value);
        }
        try {
            BigDecimal d = new BigDecimal(s).stripTrailingZeros();
            // A whole number such as "1200" has a negative scale after stripping; it is set back
            // to scale 0 and printed as "1200", while "12.500" gives "12.5". On this path commas
            // and percent signs are dropped, so "12.50%" gives "12.5".
            return d.scale() < 0 ? d.setScale(0).toPlainString() : d.toPlainString();
        } catch (NumberFormatException e) {
            // Unparsable text is returned unchanged, commas and percent signs included.
            return value;
        }
    }

    // ---------------------------------------------------------------- 数字格式化

    /** 四舍五入保留 decimals 位小数；非数字原样返回。 */
    public static String formatDecimal(String value, int decimals, int... unused) {
        String s = numberText(value);
        if (s.length() == 0) {
            // Whitespace-only or null input is returned as it came, null as "".
            return nonNull(value);
        }
        try {
            // HALF_UP on the exact decimal text, so "2.345" with 2 decimals gives "2.35"; commas
            // and percent signs are not carried into the output.
            return new BigDecimal(s).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    public static String formatDecimal(float value, int decimals) {
        // Goes through Float.toString, so the float's shortest decimal form is rounded rather than
        // its binary value: 2.345f prints as "2.345" and gives "2.35"; scientific forms such as
        // "1.0E10" also parse.
        return formatDecimal(Float.toString(value), decimals);
    }

    public static String formatFloat(float value, int decimals) {
        return formatDecimal(value, decimals);
    }

    private static String scaled(double value, int decimals) {
        // new BigDecimal(double) keeps the exact binary value, so a half that is not exact in
        // binary can round down: 2.675 is stored as 2.67499999... and gives "2.67".
        return new BigDecimal(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 大数加单位：不足一万原样，万以上为“万”，亿以上为“亿”，万亿以上为“万亿”，保留两位小数。
     * 负数保留符号。
     */
    public static String formatLargeNumber(double value) {
        // Thresholds use the absolute value and the sign is put back, so -123456 gives "-12.35万";
        // 123456789 is at least 1e8, 1.23456789 rounds to "1.23亿". Rounding comes after the unit
        // is chosen, so 99999999 stays under 1e8 and gives "10000.00万".
        double abs = Math.abs(value);
        String sign = value < 0 ? "-" : "";
        if (abs >= 1.0E12) {
            return sign + scaled(abs / 1.0E12, 2) + "万亿";
        } else if (abs >= 1.0E8) {
            return sign + scaled(abs / 1.0E8, 2) + "亿";
        } else if (abs >= 1.0E4) {
            return sign + scaled(abs / 1.0E4, 2) + "万";
        }
        // Below ten thousand a whole value prints without decimals (9999.0 gives "9999"), anything
        // else with two (12.5 gives "12.50"). NaN or infinity reaches new BigDecimal(double),
        // which throws NumberFormatException.
        if (abs == Math.rint(abs)) {
            return sign + (long) abs;
        }
        return sign + scaled(abs, 2);
    }

    public static String formatLargeNumber(long value) {
        // Converting to double rounds longs above 2^53, but the error is far below the two
        // decimals shown after the unit.
        return formatLargeNumber((double) value);
    }

    /** 数字串加单位，非数字原样返回。 */
    public static String formatLargeNumber(String value) {
        String s = numberText(value);
        if (s.length() == 0) {
            return nonNull(value);
        }
        try {
            // "NaN" and "Infinity" parse as doubles but make new BigDecimal throw
            // NumberFormatException, which is caught here so the original text comes back.
            return formatLargeNumber(Double.parseDouble(s));
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * This and the single-argument formatters that follow, down to formatInt, all forward to
     * formatLargeNumber unchanged: none adds lots, shares or currency, and changing
     * formatLargeNumber changes them all. The two-argument formatNumber is the exception.
     */
    public static String formatNumber(String value) {
        return formatLargeNumber(value);
    }

    /** keepSmall 为假时与 formatNumber 相同；为真时不足一万也保留两位小数。 */
    public static String formatNumber(String value, boolean keepSmall) {
        // keepSmall changes only values under ten thousand in absolute size: "12" gives "12.00"
        // instead of "12". Unparsable text parses to 0 here, so it takes the formatDecimal path
        // and comes back unchanged.
        if (keepSmall && Math.abs(parseDouble(value)) < 1.0E4) {
            return formatDecimal(value, 2);
        }
        return formatLargeNumber(value);
    }

    public static String formatNumber(long value) {
        return formatLargeNumber(value);
    }

    public static String formatNumberText(String value) {
        return formatLargeNumber(value);
    }

    public static String formatBigNumber(String value) {
        return formatLargeNumber(value);
    }

    public static String formatAmountText(String value) {
        return formatLargeNumber(value);
    }

    public static String formatUnitAmount(String value) {
        return formatLargeNumber(value);
    }

    public static String formatHolding(String value) {
        return formatLargeNumber(value);
    }

    public static String formatPosition(String value) {
        return formatLargeNumber(value);
    }

    public static String formatCountString(String value) {
        return formatLargeNumber(value);
    }

    public static String formatWithUnit(String value) {
        return formatLargeNumber(value);
    }

    public static String formatWithUnit(int value) {
        return formatLargeNumber(value);
    }

    public static String formatVolume(String value) {
        return formatLargeNumber(value);
    }

    public static String formatVolume(long value) {
        return formatLargeNumber(value);
    }

    public static String formatKStockVolume(long value) {
        return formatLargeNumber(value);
    }

    public static String formatHands(long value) {
        return formatLargeNumber(value);
    }

    public static String formatTotalHands(long value) {
        return formatLargeNumber(value);
    }

    public static String formatShareCount(long value) {
        return formatLargeNumber(value);
    }

    public static String formatMarketValue(long value) {
        return formatLargeNumber(value);
    }

    public static String formatAmount(long value) {
        return formatLargeNumber(value);
    }

    public static String formatAmount(String value) {
        return formatLargeNumber(value);
    }

    public static String formatFlowAmount(long value) {
        return formatLargeNumber(value);
    }

    public static String formatFundFlow(long value) {
        return formatLargeNumber(value);
    }

    public static String formatInt(int value) {
        return formatLargeNumber(value);
    }

    /**
     * 已以“亿”为单位的数：不足一万亿保留两位小数，一万亿起除以一万（调用方接“万亿”）。
     */
    public static String formatScaleDown(String value) {
        double d = parseDouble(value);
        // Divides by 10000 only from 10000 up in absolute size, so 12345.678 gives "1.23";
        // rounding comes after the check, so 9999.999 is not divided and gives "10000.00".
        // Unparsable input gives "0.00".
        if (Math.abs(d) >= 10000d) {
            d = d / 10000d;
        }
        return scaled(d, 2);
    }

    public static String formatShortNumber(String value) {
        return formatScaleDown(value);
    }

    /** 数值保留两位小数。 */
    public static String shortenNumber(String value) {
        // No unit is added: "12345.678" gives "12345.68".
        return formatDecimal(value, 2);
    }

    /** 带正负号的整数（正数前加 "+"）。 */
    public static String formatSigned(int value) {
        // Zero gets no sign and negatives keep their own minus: 5 gives "+5", 0 gives "0", -5
        // gives "-5".
        return value > 0 ? "+" + value : String.valueOf(value);
    }

    // ---------------------------------------------------------------- 日期与时间

    /** yyyyMMdd 格式为 yyyy-MM-dd，不合格式原样返回。 */
    public static String formatDate(String date) {
        String s = nonNull(date).trim();
        // Only exactly eight digits are split 4-2-2, with no calendar check; text that already has
        // dashes, or has any other length, comes back trimmed.
        if (s.length() == 8 && TextUtils.isDigitsOnly(s)) {
            return s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6);
        }
        return s;
    }

    /** 整数日期 yyyyMMdd 格式为 yyyy-MM-dd。 */
    public static String formatDate(int date) {
        // A negative value fails the digit check and comes back as its decimal text.
        return formatDate(String.valueOf(date));
    }

    /** K 线时间：8 位为日期 yyyy-MM-dd，10 位 yyMMddHHmm 为 MM-dd HH:mm。 */
    public static String formatDateTime(int value) {
        String s = String.valueOf(value);
        // Ten digits are sliced as yyMMddHHmm and the year pair is dropped, so 1234567890 gives
        // "34-56 78:90"; other lengths go to formatDate.
        if (s.length() == 10) {
            return s.substring(2, 4) + "-" + s.substring(4, 6) + " " + s.substring(6, 8) + ":" + s.substring(8);
        }
        return formatDate(s);
    }

    public static String formatKLineDateTime(int value) {
        return formatDateTime(value);
    }

    /** 时间 HHmm（或 yyMMddHHmm 的末四位）为 HH:mm；八位日期为 yyyy-MM-dd。 */
    public static String formatTime(int value) {
        String s = String.valueOf(value);
        // Eight digits are treated as a date.
        if (s.length() == 8) {
            return formatDate(s);
        }
        if (s.length() > 4) {
            // Longer values keep only their last four digits and shorter ones are left-padded with
            // zeros, so 930 gives "09:30", 5 gives "00:05" and 1234567890 gives "78:90".
            s = s.substring(s.length() - 4);
        }
        while (s.length() < 4) {
            s = "0" + s;
        }
        return s.substring(0, 2) + ":" + s.substring(2);
    }

    public static String formatMinuteTime(int value) {
        return formatTime(value);
    }

    public static String formatMinuteLabel(int value) {
        return formatTime(value);
    }

    private static Date parseDateTime(String text) {
        String s = nonNull(text).trim();
        // The pattern lengths are 19, 16, 14, 10 and 8, all different, so the length check lets at
        // most one pattern be tried for a given text.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyyMMddHHmmss", "yyyy-MM-dd", "yyyyMMdd"};
        for (String p : patterns) {
            if (s.length() != p.replace("'", "").length()) {
                continue;
            }
            try {
                // A new SimpleDateFormat per attempt, since instances are not thread-safe; the
                // default time zone applies.
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.CHINA);
                // Non-lenient parsing rejects out-of-range fields such as month 13 instead of
                // rolling them into the next year.
                f.setLenient(false);
                return f.parse(s);
            } catch (ParseException e) {
                // 试下一种
            }
        }
        // Null when no pattern has the text's length or the matching one fails.
        return null;
    }

    /** 资讯时间：今天的只显示 HH:mm，否则 MM-dd HH:mm；无法解析原样返回。 */
    public static String formatNewsTime(String time) {
        Date d = parseDateTime(time);
        if (d == null) {
            return nonNull(time);
        }
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Today means the same year and day of year in the default time zone; every other time,
        // future ones included, gets the month-day form, and the year is never shown, so a time
        // from an earlier year reads like this year's.
        boolean today = now.get(Calendar.YEAR) == c.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
        return new SimpleDateFormat(today ? "HH:mm" : "MM-dd HH:mm", Locale.CHINA).format(d);
    }

    /** 资讯日期 MM-dd；无法解析原样返回。 */
    public static String formatNewsDate(String time) {
        Date d = parseDateTime(time);
        // Uses the same length-based parsing, so text in any other shape is returned unchanged.
        return d == null ? nonNull(time) : new SimpleDateFormat("MM-dd", Locale.CHINA).format(d);
    }

    /** 两个日期（yyyyMMdd 或 yyyy-MM-dd）相差的天数 end - start。 */
    public static int daysBetween(String start, String end) {
        Date a = parseDateTime(start);
        Date b = parseDateTime(end);
        // Unparsable input on either side gives 0, the same answer as for two equal dates.
        if (a == null || b == null) {
            return 0;
        }
        // Rounds the millisecond gap over one day (86400000 ms) rather than truncating, so a 23-
        // or 25-hour day across a daylight-saving change still counts as one, and date-time texts
        // round to the nearest whole day.
        return (int) Math.round((b.getTime() - a.getTime()) / 86400000d);
    }

    /** 两个时间（毫秒数或日期时间串）之差 a - b，以毫秒计。 */
    public static Long getTimeDiff(String a, String b) {
        // Each side may be epoch milliseconds as digits or a date text; an unparsable side counts
        // as 0, so the result is then the other side's full epoch value or its negative.
        return millis(a) - millis(b);
    }

    public static Long timeDiff(String a, String b) {
        return getTimeDiff(a, b);
    }

    private static long millis(String s) {
        String t = nonNull(s).trim();
        // All-digit text is epoch milliseconds unless it has 8 or 14 digits, the yyyyMMdd and
        // yyyyMMddHHmmss lengths that parseDateTime reads instead.
        if (t.length() > 0 && TextUtils.isDigitsOnly(t) && t.length() != 8 && t.length() != 14) {
            return toLong(t);
        }
        Date d = parseDateTime(t);
        return d == null ? 0L : d.getTime();
    }

    public static int getCurrentHour() {
        // Hour 0-23 in the default time zone.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /** 版本号 a 是否低于 b（按点分各段数值比较）。 */
    public static boolean isVersionLower(String a, String b) {
        String[] x = nonNull(a).trim().split("\\.");
        String[] y = nonNull(b).trim().split("\\.");
        int n = Math.max(x.length, y.length);
        for (int i = 0; i < n; i++) {
            // Missing segments count as 0, so "2.0" equals "2", and segments compare as numbers,
            // so "1.10" is higher than "1.9"; a non-numeric segment such as "3beta" parses as 0.
            int p = i < x.length ? parseInt(x[i]) : 0;
            int q = i < y.length ? parseInt(y[i]) : 0;
            if (p != q) {
                return p < q;
            }
        }
        // Equal versions are not lower.
        return false;
    }

    // ---------------------------------------------------------------- 证券代码

    private static final String[] MARKET_PREFIXES = {"SH", "SZ", "HK", "BJ", "SO", "SF", "BI", "NY", "NS", "SG", "SC", "BX"};

    /** 去掉两位市场前缀（SH600000 为 600000）；无前缀原样。 */
    public static String stripMarketPrefix(String code) {
        String s = nonNull(code).trim();
        // Strips only when the first two characters are letters that match a known prefix
        // case-insensitively and something follows, so "sh600000" gives "600000" while "XX123" and
        // "SH" stay; the remaining code keeps its case.
        if (s.length() > 2 && Character.isLetter(s.charAt(0)) && Character.isLetter(s.charAt(1))) {
            String p = s.substring(0, 2).toUpperCase(Locale.US);
            for (String m : MARKET_PREFIXES) {
                if (m.equals(p)) {
                    return s.substring(2);
                }
            }
        }
        return s;
    }

    /**
     * This and the one-argument methods that follow, down to the one-argument formatCode, all
     * forward to stripMarketPrefix unchanged; none adds a market or changes the digits.
     */
    public static String removeMarketPrefix(String code) {
        return stripMarketPrefix(code);
    }

    public static String stripMarket(String code) {
        return stripMarketPrefix(code);
    }

    public static String getStockCode(String code) {
        return stripMarketPrefix(code);
    }

    public static String getPureCode(String code) {
        return stripMarketPrefix(code);
    }

    public static String getRealCode(String code) {
        return stripMarketPrefix(code);
    }

    public static String getCode(String code) {
        return stripMarketPrefix(code);
    }

    public static String extractStockCode(String code) {
        return stripMarketPrefix(code);
    }

    public static String toTradeCode(String code) {
        return stripMarketPrefix(code);
    }

    public static String toShortCode(String code) {
        return stripMarketPrefix(code);
    }

    public static String getDisplayCode(String code) {
        return stripMarketPrefix(code);
    }

    public static String formatStockCode(String code) {
        return stripMarketPrefix(code);
    }

    public static String formatDisplayCode(String code) {
        return stripMarketPrefix(code);
    }

    public static String formatCode(String code) {
        return stripMarketPrefix(code);
    }

    /** 交易用代码；suffix 非空时接在后面。 */
    public static String formatCode(String code, String suffix) {
        // A null suffix adds nothing.
        return stripMarketPrefix(code) + nonNull(suffix);
    }

    /** 市场前缀（SH600000 为 "SH"）；无前缀为空串。 */
    public static String getMarket(String code) {
        String s = nonNull(code).trim();
        // The prefix counts only when stripMarketPrefix actually removed it, so the result is
        // always an upper-case entry from MARKET_PREFIXES or "": "sz000001" gives "SZ", "AB123"
        // gives "".
        return s.length() > 2 && !s.equals(stripMarketPrefix(s)) ? s.substring(0, 2).toUpperCase(Locale.US) : "";
    }

    public static String parseMarketPrefix(String code) {
        return getMarket(code);
    }

    /** 市场前缀对应的市场类型；未知为 -1。 */
    public static int getMarketType(String code) {
        String m = getMarket(code);
        switch (m) {
            case "SH": return 0;
            case "SZ": return 1;
            case "HK": return 2;
            // NY and NS both map to the US market 3.
            case "NY":
            case "NS": return 3;
            case "SF": return 4;
            case "SO": return 7;
            case "BJ": return 17;
            // BI, SG, SC, BX and unprefixed codes give -1; this method never returns 5, 6, 8 or
            // 11-16.
            default: return -1;
        }
    }

    /** 六位 A 股代码按号段推出市场前缀：6/5/9 开头为 SH，0/1/2/3 开头为 SZ，4/8 开头为 BJ。 */
    public static String guessMarketPrefix(String code) {
        // Any existing prefix is dropped first and ignored, so "SZ600000" still gives "SH"; empty
        // input gives "".
        String s = stripMarketPrefix(code);
        if (s.length() == 0) {
            return "";
        }
        char c = s.charAt(0);
        if (c == '6' || c == '5' || c == '9') {
            return "SH";
        } else if (c == '4' || c == '8') {
            return "BJ";
        }
        // Any first character not listed above, letters included, falls through to SZ.
        return "SZ";
    }

    /**
     * 由交易代码与交易市场类别（字段 1021：1 沪A、2 深A、3 沪B、4 深B、6 三板、7 北交所 等）
     * 拼出行情代码；市场未知时按号段推断。
     */
    public static String buildMarketCode(String code, String marketType) {
        // Any prefix on the code is discarded, so the market class decides: ("SZ600000", "1")
        // gives "SH600000"; an empty code gives "".
        String c = stripMarketPrefix(code);
        if (c.length() == 0) {
            return "";
        }
        String prefix;
        // Labels match exactly and case-sensitively, so "sh" is not SH and falls to the default.
        // Classes 1 and 3 share SH, 2 and 4 share SZ, 5 and 6 give SO, 8 and 9 give HK.
        switch (nonNull(marketType).trim()) {
            case "1":
            case "3":
            case "SH":
                prefix = "SH";
                break;
            case "2":
            case "4":
            case "SZ":
                prefix = "SZ";
                break;
            case "6":
            case "5":
            case "SO":
                prefix = "SO";
                break;
            case "7":
            case "BJ":
                prefix = "BJ";
                break;
            case "HK":
            case "8":
            case "9":
                prefix = "HK";
                break;
            default:
                // Unknown or empty classes guess from the first digit, so ("600000", "") gives
                // "SH600000" and ("000001", "x") gives "SZ000001".
                prefix = guessMarketPrefix(c);
        }
        return prefix + c;
    }

    /**
     * This and the two-argument builders that follow, down to toStockCode, all forward to
     * buildMarketCode unchanged.
     */
    public static String getMarketCode(String code, String marketType) {
        return buildMarketCode(code, marketType);
    }

    public static String getFullCode(String code, String marketType) {
        return buildMarketCode(code, marketType);
    }

    public static String toFullCode(String code, String marketType) {
        return buildMarketCode(code, marketType);
    }

    public static String buildFullCode(String code, String marketType) {
        return buildMarketCode(code, marketType);
    }

    public static String buildLinkCode(String code, String marketType) {
        return buildMarketCode(code, marketType);
    }

    public static String buildStockCode(String code, String marketType) {
        return buildMarketCode(code, marketType);
    }

    public static String makeStockCode(String code, String marketType) {
        return buildMarketCode(code, marketType);
    }

    public static String combineCode(String code, String marketType) {
        return buildMarketCode(code, marketType);
    }

    public static String getMarketStockCode(String code, String marketType) {
        return buildMarketCode(code, marketType);
    }

    public static String toStockCode(String code, String marketType) {
        return buildMarketCode(code, marketType);
    }

    /** 行情代码（SH600000）转为 com.drateto 行情接口的代码（600000.sh）。 */
    public static String toDratetoCode(String code) {
        String m = getMarket(code);
        if (m.length() == 0) {
            // A code without a known prefix comes back unchanged, null as "".
            return nonNull(code);
        }
        // The prefix is lower-cased and moved after a dot, so "SZ000001" gives "000001.sz".
        return stripMarketPrefix(code) + "." + m.toLowerCase(Locale.US);
    }

    /** 市场前缀转为交易市场类别（字段 1021）：SH 为 "1"、SZ 为 "2"、SO 为 "6"、BJ 为 "7"、HK 为 "8"。 */
    public static String getAccountMarket(String code) {
        String m = getMarket(code);
        if (m.length() == 0) {
            // A bare two-letter market such as "sh" has no stripped prefix, so it is upper-cased
            // and matched directly, giving "1".
            m = nonNull(code).trim().toUpperCase(Locale.US);
        }
        switch (m) {
            case "SH": return "1";
            case "SZ": return "2";
            case "SO": return "6";
            case "BJ": return "7";
            case "HK": return "8";
            // Anything unmatched comes back trimmed as given, so numeric classes pass through and
            // a code with an unlisted prefix such as BI returns the whole code.
            default: return nonNull(code).trim();
        }
    }

    /** 交易市场类别（字段 1021）的数值，未知为 0。 */
    public static int parseAccountType(String marketType) {
        // Goes through parseInt, so "1" gives 1 and empty or non-numeric text gives 0.
        return parseInt(marketType);
    }

    /** 新三板规则下可交易的市场类别：三板（6）与北交所（7）。 */
    public static boolean isAllowedAccountType(String marketType) {
        String s = nonNull(marketType).trim();
        // Trimmed exact match: "06" or "6.0" do not count.
        return s.equals("6") || s.equals("7");
    }

    public static boolean isThreeBoardAccount(String marketType) {
        return nonNull(marketType).trim().equals("6");
    }

    /** 三板市场：市场类别 "6" 或代码以 SO 开头。 */
    public static boolean isThreeBoardMarket(String market) {
        String s = nonNull(market).trim().toUpperCase(Locale.US);
        // Takes either a market class or a code; upper-casing first lets "so899001" count as well.
        return s.equals("6") || s.startsWith("SO");
    }

    public static boolean isThirdBoardMarket(String market) {
        return isThreeBoardMarket(market);
    }

    /** 代码前缀对应的行情类型：指数 0、基金 10、债券 5、可转债 13、板块 15、三板 12、股票 1。 */
    public static int getCodeType(String code) {
        String m = getMarket(code);
        String c = stripMarketPrefix(code);
        // Order matters: BI and SO are decided by prefix before the index check, so "SO899001"
        // gives 12 here even though isIndexCode calls it an index.
        if (m.equals("BI")) {
            return 15;
        }
        if (m.equals("SO")) {
            return 12;
        }
        if (isIndexCode(code)) {
            return 0;
        }
        if (m.equals("SH")) {
            // The narrower 11 range must come before the broad 1 range, or convertible bonds would
            // be classed as plain bonds; so SH11xxxx gives 13, SH204xxx 14, SH01/SH02/other SH1
            // codes 5 and SH5xxxxx 10.
            if (c.startsWith("11")) return 13;
            if (c.startsWith("204")) return 14;
            if (c.startsWith("01") || c.startsWith("02") || c.startsWith("1")) return 5;
            if (c.startsWith("5")) return 10;
        } else if (m.equals("SZ")) {
            // In Shenzhen 12 comes first for convertibles, then 131 for repo, 10 and 11 for bonds,
            // 15 and 16 for funds.
            if (c.startsWith("12")) return 13;
            if (c.startsWith("131")) return 14;
            if (c.startsWith("10") || c.startsWith("11")) return 5;
            if (c.startsWith("15") || c.startsWith("16")) return 10;
        }
        // Everything else, including HK, BJ and unprefixed codes, counts as a stock.
        return 1;
    }

    /** 指数代码：SH000xxx、SZ399xxx、SO899xxx 与港股指数。 */
    public static boolean isIndexCode(String code) {
        String s = nonNull(code).trim().toUpperCase(Locale.US);
        // Works on the raw upper-cased text, so an unprefixed "000001" is never an index while
        // "SH000001" is.
        return s.startsWith("SH000") || s.startsWith("SZ399") || s.startsWith("SO899") || isHkIndex(s);
    }

    public static boolean isIndex(String code) {
        return isIndexCode(code);
    }

    /** 港股指数：HK 加字母代码（HKHSI、HKHSCEI）。 */
    public static boolean isHkIndex(String code) {
        String s = nonNull(code).trim().toUpperCase(Locale.US);
        // HK followed by a letter is an index; HK followed by a digit, as in "HK00700", is not.
        return s.length() > 2 && s.startsWith("HK") && Character.isLetter(s.charAt(2));
    }

    /** 板块代码（BI 前缀）。 */
    public static boolean isPlateCode(String code) {
        // These prefix tests upper-case the text but check nothing after the prefix.
        return nonNull(code).trim().toUpperCase(Locale.US).startsWith("BI");
    }

    public static boolean isFutures(String code) {
        return nonNull(code).trim().toUpperCase(Locale.US).startsWith("SF");
    }

    public static boolean isShanghaiCode(String code) {
        return nonNull(code).trim().toUpperCase(Locale.US).startsWith("SH");
    }

    public static boolean isShStock(String code) {
        return isShanghaiCode(code);
    }

    /** 新股代码：沪市 730/780/787，深市 0/3 开头的申购代码不在行情中，按沪市申购号段判断。 */
    public static boolean isNewStock(String code) {
        String c = stripMarketPrefix(code);
        // Checks only the digits after any prefix against four ranges (730, 732, 780 and 787), so
        // the prefix is not consulted and an unprefixed code matches too.
        return c.startsWith("730") || c.startsWith("780") || c.startsWith("787") || c.startsWith("732");
    }

    /** 场内货币基金等主动管理基金代码：SH519/SH511、SZ159。 */
    public static boolean isActiveFundCode(String code) {
        String s = nonNull(code).trim().toUpperCase(Locale.US);
        // The prefix is required: an unprefixed "159xxx" does not match.
        return s.startsWith("SH519") || s.startsWith("SH511") || s.startsWith("SZ159");
    }

    /** 是否为股票代码（两位字母前缀加六位数字）。 */
    public static boolean isStockCode(String code) {
        String s = nonNull(code).trim();
        // Shape only: eight characters, a known prefix and six digits, so "SH600000" and the index
        // "SZ399001" pass, "SH60000A" fails and the seven-character "HK00700" fails.
        return s.length() == 8 && getMarket(s).length() == 2 && TextUtils.isDigitsOnly(s.substring(2));
    }

    /** 全量明细的代码：上证与深证综合指数。 */
    public static boolean isFullDetailCode(String code) {
        String s = nonNull(code).trim().toUpperCase(Locale.US);
        // Exact match after upper-casing and trimming; unprefixed codes never match.
        return s.equals("SH000001") || s.equals("SZ399001");
    }

    /** 指数中另以报价明细显示的：沪深港通资金（HGT/SGT/GGT）。 */
    public static boolean isQuoteDetailCode(String code) {
        String s = nonNull(code).trim().toUpperCase(Locale.US);
        // Tests only the end of the code, so any prefix or none is accepted.
        return s.endsWith("HGT") || s.endsWith("SGT") || s.endsWith("GGT");
    }

    /** 同一只股票：代码相同，不论是否带市场前缀。 */
    public static boolean isSameStock(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        // Equal ignoring case is enough.
        if (a.equalsIgnoreCase(b)) {
            return true;
        }
        // Otherwise the bare codes must match exactly and at least one side must have no prefix,
        // so "SH600000" matches "600000" but not "SZ600000".
        return stripMarketPrefix(a).equals(stripMarketPrefix(b))
                && (getMarket(a).length() == 0 || getMarket(b).length() == 0);
    }

    /** 指数列表中的固定位置：上证 0、深证 1、创业板 2，不在其中为 -1。 */
    public static int getIndexPosition(String code) {
        String s = nonNull(code).trim().toUpperCase(Locale.US);
        if (s.equals("SH000001")) return 0;
        if (s.equals("SZ399001")) return 1;
        if (s.equals("SZ399006")) return 2;
        // Only these three exact codes have a position; prefix case is ignored.
        return -1;
    }

    public static int getCodeIndex(String code) {
        return getIndexPosition(code);
    }

    /** 代码标记：沪 "沪"、深 "深"、港 "港"、北交所 "北"、三板 "三"，其他为空串。 */
    public static String getCodeMark(String code) {
        switch (getMarket(code)) {
            case "SH": return "沪";
            case "SZ": return "深";
            case "HK": return "港";
            case "BJ": return "北";
            case "SO": return "三";
            // Other prefixes and unprefixed codes get no mark.
            default: return "";
        }
    }

    /** 外汇与全球行情的排名模式名称。 */
    public static String getMarketName(int rankMode) {
        switch (rankMode) {
            case 2316: return "人民币系列";
            case 124: return "主要汇率";
            case 125: return "交叉汇率";
            // Only the three listed rank modes have a name.
            default: return "";
        }
    }

    // ---------------------------------------------------------------- 行情类型

    public static final int TYPE_INDEX = 0;
    /**
     * The TYPE_ constants mirror the quote-type table in the class comment; types 16-41 have none.
     */
    public static final int TYPE_STOCK = 1;
    public static final int TYPE_B_STOCK = 2;
    public static final int TYPE_HK = 3;
    public static final int TYPE_US = 4;
    public static final int TYPE_BOND = 5;
    public static final int TYPE_NATIONAL_DEBT = 6;
    public static final int TYPE_FUTURES = 7;
    public static final int TYPE_WARRANT = 8;
    public static final int TYPE_FOREX = 9;
    public static final int TYPE_FUND = 10;
    public static final int TYPE_OPTION = 11;
    public static final int TYPE_SANBAN = 12;
    public static final int TYPE_CONVERTIBLE_BOND = 13;
    public static final int TYPE_REPO = 14;
    public static final int TYPE_EXTENDED = 15;
    public static final int TYPE_OPEN_FUND = 42;

    /**
     * Market numbers 9 and 10 have no constant, and getMarketType(String) yields only 0-4, 7, 17
     * or -1.
     */
    public static final int MARKET_SH = 0;
    public static final int MARKET_SZ = 1;
    public static final int MARKET_HK = 2;
    public static final int MARKET_US = 3;
    public static final int MARKET_FUTURES = 4;
    public static final int MARKET_FOREX = 5;
    public static final int MARKET_GLOBAL = 6;
    public static final int MARKET_SANBAN = 7;
    public static final int MARKET_HK_CONNECT = 8;
    public static final int MARKET_SH_B = 11;
    public static final int MARKET_SZ_B = 12;
    public static final int MARKET_SH_BOND = 13;
    public static final int MARKET_SZ_BOND = 14;
    public static final int MARKET_STAR = 15;
    public static final int MARKET_GEM = 16;
    public static final int MARKET_BJ = 17;

    public static boolean isIndexType(int type, int market) {
        // Decided by type alone.
        return type == TYPE_INDEX;
    }

    public static boolean isStockType(int type, int market) {
        // A, B and third-board shares count; HK (3) and US (4) types do not.
        return type == TYPE_STOCK || type == TYPE_B_STOCK || type == TYPE_SANBAN;
    }

    public static boolean isStockType(int type, String market) {
        // The code is turned into a market number, but the int overload reads type alone, so any
        // market text gives the same result.
        return isStockType(type, getMarketType(market));
    }

    public static boolean isSameMarket(int type, String market) {
        return isStockType(type, market);
    }

    public static boolean isNormalStock(int type, int market) {
        // Needs both type 1 and an A-share market, so a type-1 quote in market 7 or 11 is
        // excluded.
        return type == TYPE_STOCK && isAShareMarket(market);
    }

    public static boolean isOrdinaryStock(int type, String code) {
        // Uses the code text, not a market number, to rule out plates and indexes.
        return type == TYPE_STOCK && !isPlateCode(code) && !isIndexCode(code);
    }

    private static boolean isAShareMarket(int market) {
        // The B-share and bond markets (11-14) are not included.
        return market == MARKET_SH || market == MARKET_SZ || market == MARKET_STAR
                || market == MARKET_GEM || market == MARKET_BJ;
    }

    public static boolean isHkStock(int type) {
        return type == TYPE_HK;
    }

    public static boolean isHkStock(int type, int market) {
        // Either the type or the market is enough, so indexes in market 2 count; the HK-connect
        // market 8 does not count here but does in isHkMarket.
        return type == TYPE_HK || market == MARKET_HK;
    }

    public static boolean isHkMarket(int market) {
        return market == MARKET_HK || market == MARKET_HK_CONNECT;
    }

    public static boolean isNyseStock(int type, int market) {
        // Any non-index quote in market 3 counts, whatever its type.
        return market == MARKET_US && type != TYPE_INDEX;
    }

    public static boolean isNyseIndex(int type, int market) {
        return market == MARKET_US && type == TYPE_INDEX;
    }

    public static boolean isWesternCrudeOilFutures(int type, int market) {
        // Any futures-type quote in the global market 6 counts; no particular commodity is
        // checked.
        return market == MARKET_GLOBAL && type == TYPE_FUTURES;
    }

    public static boolean isFuturesType(int type) {
        return type == TYPE_FUTURES;
    }

    public static boolean isOptionType(int type, int market) {
        return type == TYPE_OPTION;
    }

    public static boolean isFundType(int type) {
        // Exchange funds (10) and on-exchange open funds (42) both count.
        return type == TYPE_FUND || type == TYPE_OPEN_FUND;
    }

    public static boolean isFund(int type) {
        return isFundType(type);
    }

    public static boolean isMoneyFund(int type, int market) {
        // Decided by type 42 alone.
        return type == TYPE_OPEN_FUND;
    }

    public static boolean isOverseasFund(int type, int market) {
        // A fund type in the HK or US market number; the HK-connect market 8 is not included.
        return isFundType(type) && (market == MARKET_HK || market == MARKET_US);
    }

    /** 行情类型是否为债券类（债券、国债、可转债、回购）。 */
    public static boolean isBondType(int type) {
        return type == TYPE_BOND || type == TYPE_NATIONAL_DEBT || type == TYPE_CONVERTIBLE_BOND || type == TYPE_REPO;
    }

    public static boolean isBond(int type) {
        return isBondType(type);
    }

    public static boolean isBondMarket(int type) {
        return isBondType(type);
    }

    public static boolean isConvertibleBondType(int type) {
        return type == TYPE_CONVERTIBLE_BOND;
    }

    public static boolean isConvertibleBondMarket(int type) {
        return type == TYPE_CONVERTIBLE_BOND;
    }

    /** 可转债的正股：A 股。 */
    public static boolean isConvertibleBondStock(int type, int market) {
        // Decided by type alone: any type-1 quote returns true.
        return type == TYPE_STOCK;
    }

    public static boolean isRepoType(int type) {
        return type == TYPE_REPO;
    }

    public static boolean isNationalDebt(int type) {
        return type == TYPE_NATIONAL_DEBT;
    }

    public static boolean isNationalDebtType(int type) {
        return isNationalDebt(type);
    }

    public static boolean isNationalDebtStock(int type, int market) {
        // Repo (14) counts as well as treasury (6), unlike isNationalDebt.
        return type == TYPE_NATIONAL_DEBT || type == TYPE_REPO;
    }

    /** 行情类型为债券类，或交易市场类别是债券专用的。 */
    public static boolean isBondStock(int type, String marketType) {
        // Only the type is read; the market class does not change the result.
        return isBondType(type);
    }

    public static boolean isBondMarketStock(int type, String marketType) {
        return isBondType(type);
    }

    public static boolean isBondRelated(int type, String marketType) {
        // Funds also count, so an ETF returns true.
        return isBondType(type) || isFundType(type);
    }

    public static boolean isBondFundStock(int type, String marketType) {
        return isFundType(type);
    }

    public static boolean isFundStock(int type, String marketType) {
        return isFundType(type);
    }

    public static boolean isShanghaiBond(int type, String marketType) {
        // The class must be exactly "1" or "3" with no trimming, the classes buildMarketCode maps
        // to SH.
        return isBondType(type) && ("1".equals(marketType) || "3".equals(marketType));
    }

    public static boolean isShenzhenBond(int type, String marketType) {
        // Exactly "2" or "4", the classes buildMarketCode maps to SZ.
        return isBondType(type) && ("2".equals(marketType) || "4".equals(marketType));
    }

    /** 价格三位小数：基金、债券与回购（沪市回购按三位）。 */
    public static boolean isThreeDecimalPrice(int type, String marketType) {
        // B shares count too; marketType is not read, so callers may pass null.
        return isFundType(type) || isBondType(type) || type == TYPE_B_STOCK;
    }

    public static boolean isHighPrecisionStock(int type, String marketType) {
        return isThreeDecimalPrice(type, marketType);
    }

    /** 以“张”为数量单位的品种（债券）。 */
    public static boolean isSheetUnitType(int type) {
        return type == TYPE_BOND || type == TYPE_CONVERTIBLE_BOND || type == TYPE_NATIONAL_DEBT;
    }

    /** 数量须为整数手（非债券）。 */
    public static boolean isIntegerAmountMarket(int type) {
        // Repo is in neither group: false for bonds and repo, true for every other type, indexes
        // included.
        return !isSheetUnitType(type) && type != TYPE_REPO;
    }

    public static boolean isUnitLotMode(int type) {
        return isSheetUnitType(type);
    }

    /** 可市价委托的品种：A 股与基金。 */
    public static boolean isMarketOrderAllowed(int type) {
        // Type 1 and funds only; B shares and third-board shares are excluded.
        return type == TYPE_STOCK || isFundType(type);
    }

    /** 五档行情的品种：股票、基金与债券。 */
    public static boolean isFiveLevelTradeType(int type) {
        return type == TYPE_STOCK || type == TYPE_B_STOCK || isFundType(type) || isBondType(type);
    }

    public static boolean isSanBanMarket(int market) {
        return market == MARKET_SANBAN;
    }

    public static boolean isThreeMarket(int market) {
        return market == MARKET_SANBAN;
    }

    public static boolean isSanBanType(int type, int market) {
        // Either the third-board type or the third-board market is enough.
        return type == TYPE_SANBAN || market == MARKET_SANBAN;
    }

    public static boolean isNewThirdBoard(int type, int market) {
        return isSanBanType(type, market);
    }

    public static boolean isThreeBoardStock(int type, int market, int transferWay) {
        // Also needs a positive transfer way; 0 or a negative value gives false.
        return isSanBanType(type, market) && transferWay > 0;
    }

    public static boolean isBjMarket(int market) {
        return market == MARKET_BJ;
    }

    public static boolean isShanghaiMarket(int market) {
        // Includes the SH B-share, SH bond and STAR markets but not BJ.
        return market == MARKET_SH || market == MARKET_SH_B || market == MARKET_SH_BOND || market == MARKET_STAR;
    }

    /** 港股通、美股、外汇与全球行情等另行处理的市场。 */
    public static boolean isSpecialMarket(int market) {
        return market == MARKET_HK_CONNECT || market == MARKET_US || market == MARKET_FOREX || market == MARKET_GLOBAL;
    }

    /** 扩展品种（板块等）。 */
    public static boolean isExtendedType(int type) {
        return type == TYPE_EXTENDED;
    }

    /** 非股票品种：指数、基金、债券、期货、期权、外汇与扩展品种。 */
    public static boolean isSpecialType(int type) {
        // Defined by exclusion: any type other than 1, 2, 3, 4 and 12 counts, so indexes, funds,
        // bonds, repo, options, forex, plates and unlisted type numbers are all special.
        return type != TYPE_STOCK && type != TYPE_B_STOCK && type != TYPE_SANBAN && type != TYPE_HK && type != TYPE_US;
    }

    /** 非股票品种的行情（指数、基金、债券等），见 {@link #isSpecialType}。 */
    public static boolean isSpecialStock(StockVo vo) {
        return vo != null && isSpecialType(vo.getType());
    }

    /** 债券类行情（专用账户按债券的价格档位报价）。 */
    public static boolean isSpecialBond(StockVo vo) {
        return vo != null && isBondType(vo.getType());
    }

    /** 价格可按自定义小数位计算金额的品种：三位小数报价的基金、债券与 B 股。 */
    public static boolean isCustomPrecisionStock(StockVo vo) {
        // Passes null for marketType, which isThreeDecimalPrice does not read.
        return vo != null && isThreeDecimalPrice(vo.getType(), null);
    }

    /** 按代码看是回购（沪市 204、深市 131 开头），行情类型还没有到时也认得。 */
    public static boolean isRepoStock(StockVo vo) {
        // Reads the code, not vo.getType(), so it depends on a SH204 or SZ131 prefix; an
        // unprefixed code is typed 1 and is never repo.
        return vo != null && vo.getCode() != null && getCodeType(vo.getCode()) == TYPE_REPO;
    }

    /** 在桌面放一个打开这只股票图表页的快捷方式（桌面不支持时不做）。 */
    public static void addToDesktop(Context context, StockVo vo) {
        // Does nothing for a null context or stock, or when the launcher cannot pin shortcuts.
        if (context == null || vo == null || !androidx.core.content.pm.ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return;
        }
        android.content.Intent intent = new android.content.Intent(context, com.android.dazhihui.ui.screen.stock.StockChartScreen.class);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.putExtra("code", vo.getCode());
        intent.putExtra("name", vo.getName());
        // The label falls back to the code when the name is empty.
        String label = TextUtils.isEmpty(vo.getName()) ? vo.getCode() : vo.getName();
        // The id is "stock_" plus the code, so each stock has one stable shortcut id.
        androidx.core.content.pm.ShortcutInfoCompat shortcut = new androidx.core.content.pm.ShortcutInfoCompat.Builder(context, "stock_" + vo.getCode())
                .setShortLabel(label)
                .setIcon(androidx.core.graphics.drawable.IconCompat.createWithResource(context, com.android.dazhihui.R.drawable.icon))
                .setIntent(intent)
                .build();
        // This only asks the launcher to pin; the launcher decides, and no callback is passed.
        androidx.core.content.pm.ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }

    public static boolean isSpecialPriceType(int type) {
        // Funds and bonds only; B shares are not included here, unlike isThreeDecimalPrice.
        return isFundType(type) || isBondType(type);
    }

    public static boolean isNonEquityType(int type) {
        return isSpecialType(type);
    }

    public static boolean isNonEquityKind(int type) {
        return isSpecialType(type);
    }

    public static boolean isNonEquityMarket(int type, int market) {
        // Either a special type or one of the special markets (8, 3, 5, 6).
        return isSpecialType(type) || isSpecialMarket(market);
    }

    public static boolean isNoMarketValueType(int type) {
        // True for indexes and every other special type.
        return type == TYPE_INDEX || isSpecialType(type);
    }

    public static boolean isNoMarketValueKind(int type) {
        return isNoMarketValueType(type);
    }

    public static boolean isNoMarketValueMarket(int type, int market) {
        // Also true for any type in the forex or global market.
        return isNoMarketValueType(type) || market == MARKET_FOREX || market == MARKET_GLOBAL;
    }

    /** 没有昨收价的品种：期货与外汇。 */
    public static boolean isNoClosePriceType(int type) {
        return type == TYPE_FUTURES || type == TYPE_FOREX;
    }

    /** 以估值显示的品种：场内开放式基金。 */
    public static boolean isValuationType(int type, int market) {
        return type == TYPE_OPEN_FUND;
    }

    public static boolean isZjlxExcludedType(int type) {
        // Only type 1 and indexes are kept; every other type, B shares and funds included, is
        // excluded.
        return type != TYPE_STOCK && type != TYPE_INDEX;
    }

    public static boolean isStockCostSupported(int type, int market) {
        // Stock types 1, 2, 12 or any fund type; the market is not read.
        return isStockType(type, market) || isFundType(type);
    }

    public static boolean isChengbenSupported(int type, int market) {
        return isStockCostSupported(type, market);
    }

    public static boolean isShortThreadStock(int type, int market) {
        // Normal A-share stocks or any index.
        return isNormalStock(type, market) || type == TYPE_INDEX;
    }

    public static boolean isHotStock(int type, int market) {
        return isNormalStock(type, market);
    }

    public static boolean isGridStyleStock(int type, int market) {
        return type == TYPE_INDEX || isNormalStock(type, market);
    }

    public static boolean isKLineDisabled(int type, int market) {
        // Needs both the forex market 5 and the forex type 9.
        return market == MARKET_FOREX && type == TYPE_FOREX;
    }

    public static boolean isTurningPointStock(int type, int market) {
        return isNormalStock(type, market);
    }

    public static boolean isStarBoard(int type, int market) {
        // Decided by market 15 alone.
        return market == MARKET_STAR;
    }

    public static boolean supportsAuctionData(int type, int market) {
        // Needs an A-share market and a type of stock, index or fund.
        return isAShareMarket(market) && (type == TYPE_STOCK || type == TYPE_INDEX || isFundType(type));
    }

    public static boolean supportsExRights(int type) {
        // Stocks of types 1, 2 and 3 and funds; third-board shares are not included.
        return type == TYPE_STOCK || type == TYPE_B_STOCK || type == TYPE_HK || isFundType(type);
    }

    public static boolean usesWanYiUnit(int type, int market) {
        // False for HK (by type or market 2) and the US market, true otherwise, the HK-connect
        // market 8 included.
        return !isHkStock(type, market) && market != MARKET_US;
    }

    public static boolean showsVolumeRow(int type, int market) {
        // Hidden for indexes and forex; the type-only variant below still shows it for indexes.
        return type != TYPE_INDEX && type != TYPE_FOREX;
    }

    public static boolean showsVolumeRowForType(int type) {
        return type != TYPE_FOREX;
    }

    /** 交易类别与行情市场是否一致：同为股票类。 */
    public static boolean checkStockType(int type, int market) {
        // Same as isStockCostSupported: stock types or funds, whatever the market.
        return isStockType(type, market) || isFundType(type);
    }

    public static boolean checkStockType(int type) {
        // Passes -1 as the market, which isStockType does not read.
        return isStockType(type, -1) || isFundType(type);
    }

    public static boolean checkTransferWay(int transferWay) {
        // Any positive transfer way is accepted.
        return transferWay > 0;
    }

    // ---------------------------------------------------------------- 扩展状态位

    private static boolean bit(long status, int index) {
        // The unsigned shift reads bit 63 correctly; Java shifts a long by the index modulo 64, so
        // index 64 reads bit 0. Status 513 has bits 0 and 9 set, so isKeChuang and isExtended are
        // both true.
        return ((status >>> index) & 1L) != 0;
    }

    /**
     * This and the next four methods all read bit 0, the STAR-market bit in the class comment.
     */
    public static boolean isKStock(long status) {
        return bit(status, 0);
    }

    public static boolean isKeChuang(long status) {
        return bit(status, 0);
    }

    public static boolean isKcStatus(long status) {
        return bit(status, 0);
    }

    public static boolean isKechuangStatus(long status) {
        return bit(status, 0);
    }

    public static boolean isTechnologyStock(long status) {
        return bit(status, 0);
    }

    public static boolean isChuangYe(long status) {
        return bit(status, 1);
    }

    public static boolean isChuangYeZhuCe(long status) {
        return bit(status, 2);
    }

    public static boolean isCDR(long status) {
        return bit(status, 3);
    }

    public static boolean isCdr(long status) {
        return bit(status, 3);
    }

    public static boolean isGDR(long status) {
        return bit(status, 4);
    }

    public static boolean isGdr(long status) {
        return bit(status, 4);
    }

    public static boolean isCybjj(long status) {
        return bit(status, 5);
    }

    public static boolean isJiaoYiTuiShiFengXian(long status) {
        return bit(status, 6);
    }

    public static boolean isBJStock(long status) {
        return bit(status, 7);
    }

    public static boolean isBjStock(long status) {
        return bit(status, 7);
    }

    public static boolean isBeijingStock(long status) {
        // Either bit 7 or the related bit 8; isBjStock and isBJStock read bit 7 only.
        return bit(status, 7) || bit(status, 8);
    }

    public static boolean isBJRelatedStock(long status) {
        return bit(status, 8);
    }

    /** 盘后固定价格交易（科创板、创业板）。 */
    public static boolean isExtended(long status) {
        return bit(status, 9);
    }

    public static boolean isExtendedStatus(long status) {
        return bit(status, 9);
    }

    public static boolean isAfterHoursStatus(long status) {
        return bit(status, 9);
    }

    public static boolean isKcExtendedStatus(long status) {
        // Needs both bit 0 and bit 9.
        return bit(status, 0) && bit(status, 9);
    }

    public static boolean hasExtendedTrend(long status) {
        return bit(status, 9);
    }

    public static boolean usesVolumeFormatForStatus(long status) {
        // Either bit 0 or bit 9.
        return bit(status, 0) || bit(status, 9);
    }

    public static boolean hasExtendedLabels(long status) {
        // Any of bits 9, 3 and 4.
        return bit(status, 9) || bit(status, 3) || bit(status, 4);
    }

    public static boolean hasDetailStatus(long status) {
        // CDR or GDR bit.
        return bit(status, 3) || bit(status, 4);
    }

    public static boolean isSuspendedStatus(long status) {
        return bit(status, 10);
    }

    public static boolean isVieStructure(long status) {
        return bit(status, 11);
    }

    public static boolean isLinkedTrendStatus(long status) {
        return bit(status, 14);
    }

    /** 科创板标志位（0 或 1），供委托界面显示。 */
    public static int getTechnologyFlag(long status) {
        // 1 when bit 0 is set, else 0.
        return bit(status, 0) ? 1 : 0;
    }

    /** 停复牌说明：dealState 为 'S' 时停牌，resumption 为 'R' 时复牌。 */
    public static String getSuspensionText(char dealState, char resumption) {
        // Suspension wins over resumption; both codes are case-sensitive chars, and any other pair
        // gives "".
        if (dealState == 'S') {
            return "停牌";
        }
        if (resumption == 'R') {
            return "复牌";
        }
        return "";
    }

    /** 交易状态文字：'S' 停牌，'N' 上市首日，'D' 退市整理，其他为空串。 */
    public static String getDealStateText(char dealState, char flag) {
        switch (dealState) {
            case 'S': return "停牌";
            case 'N': return "上市首日";
            case 'D': return "退市整理";
            // Any other state hands its second argument on as the resumption flag, so an unknown
            // state with 'R' gives 复牌.
            default: return getSuspensionText(dealState, flag);
        }
    }

    // ---------------------------------------------------------------- 功能菜单

    /** 功能号的类别：功能号前五位（不足五位为自身）。 */
    public static int getFunType(String funId) {
        String s = nonNull(funId).trim();
        // Keeps the first five characters after trimming, so "1234567" gives 12345; non-numeric
        // text gives 0.
        return parseInt(s.length() > 5 ? s.substring(0, 5) : s);
    }

    public static boolean isFunIdValid(String funId) {
        String s = nonNull(funId).trim();
        // Must be all digits and above zero, so "", "0" and "-1" fail; an id too long for an int
        // still passes, since parseInt saturates to Integer.MAX_VALUE.
        return s.length() > 0 && TextUtils.isDigitsOnly(s) && parseInt(s) > 0;
    }

    public static boolean isFunAllowed(String funId) {
        return isFunIdValid(funId);
    }

    public static boolean isFunctionSupported(String funId) {
        return isFunIdValid(funId);
    }

    /** 功能号对应的本地图标资源；没有打包的本地图标，返回 0，由调用方按图片地址加载。 */
    public static int getFunIcon(int funId) {
        return 0;
    }

    public static int getFunctionIconResId(int funId) {
        return getFunIcon(funId);
    }

    /** 资讯栏目是否为专栏（标题以“专栏”开头）。 */
    public static boolean isSpecialColumn(String title) {
        // No trimming, so a leading space makes the check fail.
        return nonNull(title).startsWith("专栏");
    }

    // ---------------------------------------------------------------- 界面

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10dp at density
        // 2.75 is 27.5 + 0.5, giving 28. For negative dp the cast truncates toward zero, so -10dp
        // gives -27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static void invalidateView(View view) {
        if (view != null) {
            // postInvalidate may be called from any thread; the redraw is queued on the UI thread.
            view.postInvalidate();
        }
    }

    public static void refresh(View view) {
        invalidateView(view);
    }

    public static void tintImageView(ImageView view, int color) {
        if (view != null) {
            view.setImageTintList(ColorStateList.valueOf(color));
            // SRC_IN keeps the image's alpha and replaces its colours with the tint.
            view.setImageTintMode(PorterDuff.Mode.SRC_IN);
        }
    }

    public static boolean isActivityActive(Activity activity) {
        // Finishing and destroyed activities both count as inactive.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isNetworkAvailable(Context context) {
        // Reports only whether the active network is connected, not whether any server can be
        // reached; the context must not be null.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return false;
        }
        String pkg = context.getPackageName();
        // Matches only the process named exactly as the package, so processes with a suffixed name
        // are never checked.
        for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
            if (p.processName.equals(pkg)) {
                // Only IMPORTANCE_FOREGROUND counts; a visible but not foreground state gives
                // false.
                return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    // ---------------------------------------------------------------- 流与摘要

    /** 读完整个流，按 UTF-8 解码，并关闭流。 */
    public static String readStream(InputStream in) throws IOException {
        // The whole stream is buffered in memory; the finally block closes the caller's stream
        // even when reading fails.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Decoding happens once at the end, so UTF-8 characters split across reads still
            // decode correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    public static String readString(InputStream in) throws IOException {
        return readStream(in);
    }

    /** MD5 的十六进制小写串。 */
    public static String encodeMd5(String value) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Hashes the UTF-8 bytes, with null treated as empty.
            byte[] d = md.digest(nonNull(value).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // Masking to 0-255 keeps negative bytes from printing as long hex, so each byte is
                // two lower-case digits and the result is 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any exception gives "" instead of propagating.
            return "";
        }
    }

    // ---------------------------------------------------------------- 日志

    public static void log(String tag, String msg) {
        // Debug level; a null message is logged as "".
        Log.d(tag, nonNull(msg));
    }

    public static void log(String msg) {
        Log.d(TAG, nonNull(msg));
    }

    public static void log(Throwable e) {
        logException(e);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, nonNull(msg));
    }

    /**
     * debug, both debugLog forms, logDebug and printLog log at debug level; trace logs verbose,
     * logInfo info, logWarning warn and logError(String, String) error.
     */
    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void debugLog(String tag, String msg) {
        log(tag, msg);
    }

    public static void debugLog(String msg) {
        log(msg);
    }

    public static void logDebug(String tag, String msg) {
        log(tag, msg);
    }

    public static void printLog(String msg) {
        log(msg);
    }

    public static void trace(String msg) {
        Log.v(TAG, nonNull(msg));
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag, nonNull(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, nonNull(msg));
    }

    public static void logError(Throwable e) {
        logException(e);
    }

    public static void logException(Throwable e) {
        // String.valueOf gives the exception's own text, or "null" for a null throwable, and
        // passing e again makes Log print the stack trace.
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void logException(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void printException(Throwable e) {
        logException(e);
    }

    public static void printStackTrace(Throwable e) {
        logException(e);
    }

    public static void handleException(Throwable e) {
        logException(e);
    }

    // ---------------------------------------------------------------- 用户行为统计

    /**
     * 记一次用户行为：按统计编号累计到 ConfigManager 的行为列表，登录时随 3000 包上报后清空。
     */
    public static void statisticsUserAction(String info, int actionId) {
        // Only the action id is recorded; info is not read. The list is the one ConfigManager
        // holds, so counts build up across calls.
        List<RangeLabel> actions = com.android.dazhihui.client.core.ConfigManager.getInstance().getUserActions();
        String label = String.valueOf(actionId);
        // The search and the add run under the list's own lock, so callers that also lock it see
        // one entry per id; the early return releases the lock.
        synchronized (actions) {
            for (RangeLabel r : actions) {
                if (label.equals(r.label)) {
                    r.count++;
                    return;
                }
            }
            RangeLabel r = new RangeLabel();
            r.label = label;
            // The first use of an id starts at 1; later calls raise the same entry.
            r.count = 1;
            actions.add(r);
        }
    }

    /**
     * This and every same-shaped method below, down to countAdvertExposure, forward to
     * statisticsUserAction with the same arguments, so each records the id alone.
     */
    public static void report(String info, int actionId) {
        statisticsUserAction(info, actionId);
    }

    public static void sendStat(String info, int actionId) {
        statisticsUserAction(info, actionId);
    }

    public static void countUserAction(String info, int actionId) {
        statisticsUserAction(info, actionId);
    }

    public static void recordUserAction(String info, int actionId) {
        statisticsUserAction(info, actionId);
    }

    public static void reportUserAction(String info, int actionId) {
        statisticsUserAction(info, actionId);
    }

    public static void logUserAction(String info, int actionId) {
        statisticsUserAction(info, actionId);
    }

    public static void countEvent(String info, int actionId) {
        statisticsUserAction(info, actionId);
    }

    public static void recordEvent(String info, int actionId) {
        statisticsUserAction(info, actionId);
    }

    public static void reportEvent(String info, int actionId) {
        statisticsUserAction(info, actionId);
    }

    public static void logEvent(String info, int actionId) {
        statisticsUserAction(info, actionId);
    }

    public static void trackEvent(String info, int actionId) {
        statisticsUserAction(info, actionId);
    }

    public static void sendStatisticsEvent(String info, int actionId) {
        statisticsUserAction(info, actionId);
    }

    public static void countStatistics(String info, int actionId) {
        statisticsUserAction(info, actionId);
    }

    public static void statisticsCount(String info, int actionId) {
        statisticsUserAction(info, actionId);
    }

    public static void recordAction(String info, int actionId) {
        statisticsUserAction(info, actionId);
    }

    public static void recordClickEvent(String info, int actionId) {
        statisticsUserAction(info, actionId);
    }

    public static void recordStatistics(String info, int actionId) {
        statisticsUserAction(info, actionId);
    }

    public static void statNewsClick(String info, int actionId) {
        statisticsUserAction(info, actionId);
    }

    public static void recordAdvertShow(String info, int actionId) {
        statisticsUserAction(info, actionId);
    }

    public static void countAdvertExposure(String info, int actionId) {
        statisticsUserAction(info, actionId);
    }

    /** 成交量以手计（每手股数大于 1）时，要乘以单位换成股。 */
    public static boolean hasVolumeUnit(com.android.dazhihui.ui.model.stock.StockVo stock) {
        // A unit of 0 or 1 and a null stock both give false.
        return stock != null && stock.getUnit() > 1;
    }

    // ---------------------------------------------------------------- 按行情数据判断（StockVo）

    public static boolean isHkStock(StockVo stock) {
        // HK by type or by market number 2.
        return stock != null && isHkStock(stock.getType(), stock.getMarketType());
    }

    public static boolean isBondStock(StockVo stock) {
        return stock != null && isBondType(stock.getType());
    }

    public static boolean isBondDetail(StockVo stock) {
        return isBondStock(stock);
    }

    public static boolean isConvertibleBond(StockVo stock) {
        return stock != null && stock.getType() == TYPE_CONVERTIBLE_BOND;
    }

    public static boolean isConvertibleBond(String code) {
        return getCodeType(code) == TYPE_CONVERTIBLE_BOND;
    }

    public static boolean isFundStock(StockVo stock) {
        return stock != null && isFundType(stock.getType());
    }

    public static boolean isJsbEligible(StockVo stock) {
        return isFundStock(stock);
    }

    public static boolean isStarBoard(StockVo stock) {
        // Either the STAR market number 15 or extended-status bit 0.
        return stock != null && (isStarBoard(stock.getType(), stock.getMarketType()) || isKeChuang(stock.getStockExtendedStatus()));
    }

    public static boolean isKeChuangStock(StockVo stock) {
        return stock != null && isKeChuang(stock.getStockExtendedStatus());
    }

    public static boolean isCdr(StockVo stock) {
        return stock != null && isCdr(stock.getStockExtendedStatus());
    }

    public static boolean isBjsStock(StockVo stock) {
        // Extended-status bit 7 or 8.
        return stock != null && isBeijingStock(stock.getStockExtendedStatus());
    }

    public static boolean isEarlyListed(StockVo stock) {
        // Extended-status bit 13; the next method reads bit 12.
        return stock != null && bit(stock.getStockExtendedStatus(), 13);
    }

    public static boolean isRegistrationIssue(StockVo stock) {
        return stock != null && bit(stock.getStockExtendedStatus(), 12);
    }

    public static boolean hasLinkedTrend(StockVo stock) {
        return stock != null && isLinkedTrendStatus(stock.getStockExtendedStatus());
    }

    /** 有盘后固定价格交易。 */
    public static boolean isExtendedStock(StockVo stock) {
        return stock != null && isExtendedStatus(stock.getStockExtendedStatus());
    }

    public static boolean isExtendedStatusStock(StockVo stock) {
        return isExtendedStock(stock);
    }

    public static boolean isExtendedTradingStock(StockVo stock) {
        return isExtendedStock(stock);
    }

    /** 科创板盘后时段需要完整的分时数据。 */
    public static boolean needsFullMinData(StockVo stock) {
        // Needs both the STAR bit and the after-hours bit.
        return isKeChuangStock(stock) && isExtendedStock(stock);
    }

    public static boolean isXsbStock(StockVo stock) {
        return stock != null && isSanBanType(stock.getType(), stock.getMarketType());
    }

    public static boolean useDefaultFill(StockVo stock) {
        return isXsbStock(stock);
    }

    public static boolean isSupportedThreeMarketStock(StockVo stock) {
        return isXsbStock(stock);
    }

    /** 港股的详情另行填充。 */
    public static boolean usesDelegatingDetail(StockVo stock) {
        return isHkStock(stock);
    }

    public static boolean isFuturesStock(StockVo stock) {
        // Either the futures type or the futures market number.
        return stock != null && (stock.getType() == TYPE_FUTURES || stock.getMarketType() == MARKET_FUTURES);
    }

    public static boolean isFutureStock(StockVo stock) {
        return isFuturesStock(stock);
    }

    public static boolean isOptionStock(StockVo stock) {
        return stock != null && stock.getType() == TYPE_OPTION;
    }

    /** 期货、期权有持仓量。 */
    public static boolean hasOpenInterest(StockVo stock) {
        // Futures or options.
        return isFuturesStock(stock) || isOptionStock(stock);
    }

    public static boolean isPositionPriceStock(StockVo stock) {
        return hasOpenInterest(stock);
    }

    public static boolean isIndustry(StockVo stock) {
        // Decided by the BI prefix of the code.
        return stock != null && isPlateCode(stock.getCode());
    }

    public static boolean isAdr(StockVo stock) {
        // Any non-index quote in the US market.
        return stock != null && stock.getMarketType() == MARKET_US && stock.getType() != TYPE_INDEX;
    }

    /** 全球行情（伦敦金等）。 */
    public static boolean isLondonGold(StockVo stock) {
        // Non-index quotes in the global market; the next method also accepts indexes there.
        return stock != null && stock.getMarketType() == MARKET_GLOBAL && stock.getType() != TYPE_INDEX;
    }

    public static boolean isDowJonesLondonGold(StockVo stock) {
        return stock != null && stock.getMarketType() == MARKET_GLOBAL;
    }

    /** 指数、期货、外汇没有均价线。 */
    public static boolean isNoAverageStock(StockVo stock) {
        // Indexes, futures by type or market, and forex type.
        return stock != null && (stock.getType() == TYPE_INDEX || isFuturesStock(stock) || stock.getType() == TYPE_FOREX);
    }

    public static boolean isAveragePriceHidden(StockVo stock) {
        return isNoAverageStock(stock);
    }

    public static boolean isPlainDetailStock(StockVo stock) {
        // Indexes only.
        return stock != null && stock.getType() == TYPE_INDEX;
    }

    /** 有自己的报价数据（非指数、非板块）。 */
    public static boolean hasOwnQuoteData(StockVo stock) {
        // A null code is not a plate code, so a non-index stock with no code counts.
        return stock != null && stock.getType() != TYPE_INDEX && !isPlateCode(stock.getCode());
    }

    /** A 股与基金请求盘口（2204）。 */
    public static boolean shouldRequestPankou(StockVo stock) {
        // Normal A-share stocks or funds; third-board and B shares are excluded.
        return stock != null && (isNormalStock(stock.getType(), stock.getMarketType()) || isFundType(stock.getType()));
    }

    public static boolean supportsMinuteIndex(StockVo stock) {
        // Stock types 1, 2 and 12 or funds.
        return stock != null && (isStockType(stock.getType(), stock.getMarketType()) || isFundType(stock.getType()));
    }

    // 成交量单位：港股、美股、科创板、北交所以“股”计，其余以“手”计
    private static boolean shareUnit(StockVo stock) {
        // A null stock gives false here and in lotUnit.
        return stock != null && (isHkStock(stock) || stock.getMarketType() == MARKET_US
                || isKeChuang(stock.getStockExtendedStatus()) || isBeijingStock(stock.getStockExtendedStatus()));
    }

    /**
     * This and the next six methods all return shareUnit unchanged.
     */
    public static boolean usesShareUnit(StockVo stock) {
        return shareUnit(stock);
    }

    public static boolean usesFormatHelper(StockVo stock) {
        return shareUnit(stock);
    }

    public static boolean isFormatHelperStock(StockVo stock) {
        return shareUnit(stock);
    }

    public static boolean isFormatHelperType(StockVo stock) {
        return shareUnit(stock);
    }

    public static boolean usesAltVolumeFormat(StockVo stock) {
        return shareUnit(stock);
    }

    public static boolean isCodeFormatStock(StockVo stock) {
        return shareUnit(stock);
    }

    public static boolean isSpecialVolumeStock(StockVo stock) {
        return shareUnit(stock);
    }

    private static boolean lotUnit(StockVo stock) {
        // Indexes are in neither group, so every non-null, non-index quote is in exactly one of
        // shareUnit and lotUnit.
        return stock != null && !shareUnit(stock) && stock.getType() != TYPE_INDEX;
    }

    /**
     * This and the next nine methods all return lotUnit unchanged.
     */
    public static boolean usesLotUnit(StockVo stock) {
        return lotUnit(stock);
    }

    public static boolean usesFormatMode(StockVo stock) {
        return lotUnit(stock);
    }

    public static boolean usesFormatModeManager(StockVo stock) {
        return lotUnit(stock);
    }

    public static boolean isFormatModeStock(StockVo stock) {
        return lotUnit(stock);
    }

    public static boolean isFormatModeType(StockVo stock) {
        return lotUnit(stock);
    }

    public static boolean needsFormatMode(StockVo stock) {
        return lotUnit(stock);
    }

    public static boolean needFormatVolume(StockVo stock) {
        return lotUnit(stock);
    }

    public static boolean usesVolumeFormat(StockVo stock) {
        return lotUnit(stock);
    }

    public static boolean isVolumeUnitStock(StockVo stock) {
        return lotUnit(stock);
    }

    public static boolean needsVolumeUnit(StockVo stock) {
        return lotUnit(stock);
    }

    /** 单位文字：以股计的品种把“手”换成“股”。 */
    public static String getUnitText(String unit, StockVo stock) {
        // Replaces every 手, so 万手 becomes 万股; null comes back as "".
        return shareUnit(stock) ? nonNull(unit).replace("手", "股") : nonNull(unit);
    }

    /** 同上；bracket 为真时单位为空也返回原文。 */
    public static String getUnitText(String unit, StockVo stock, boolean bracket) {
        return getUnitText(unit, stock);
    }

    /** 成交量标签：以股计的品种“现手”为“现量”，“手”为“股”。 */
    public static String formatLabel(String label, StockVo stock) {
        if (!shareUnit(stock)) {
            return nonNull(label);
        }
        // 现手 must be replaced before 手, or it would turn into 现股 and the 现量 replacement would
        // never match.
        return nonNull(label).replace("现手", "现量").replace("手", "股");
    }

    public static String formatVolumeLabel(String label, StockVo stock) {
        return formatLabel(label, stock);
    }

    /** 详情标签按品种改写（就地修改）。 */
    public static void adjustLabels(String[] labels, StockVo stock) {
        if (labels == null) {
            return;
        }
        // The array is changed in place; null elements become "".
        for (int i = 0; i < labels.length; i++) {
            labels[i] = formatLabel(labels[i], stock);
        }
    }

    public static boolean isSameStock(String code, StockVo stock) {
        // Null stock gives false; otherwise the same prefix rules as isSameStock(String, String).
        return stock != null && isSameStock(code, stock.getCode());
    }

    public static boolean isCurrentStock(String code, StockVo stock) {
        return isSameStock(code, stock);
    }

    public static boolean isIndex(int type, int market) {
        return isIndexType(type, market);
    }

    /** 板块列表请求的字段掩码：按位取 mask 的低 24 位。 */
    public static int buildProperty(int mask) {
        // Keeps bits 0-23 and clears the top eight, so -1 gives 0xFFFFFF (16777215) and the result
        // is never negative.
        return mask & 0xFFFFFF;
    }

    // ---------------------------------------------------------------- 广告统计

    /** 广告的点击按其计数编号记为用户行为（随 3000 包上报）。 */
    public static void sendAdvertStat(AdvertClickStat stat, boolean now) {
        // A null stat or a countId of 0 is skipped; the count is keyed by countId alone.
        if (stat != null && stat.countId != 0) {
            statisticsUserAction(nonNull(stat.name), stat.countId);
        }
    }

    public static void sendAdvertStats(java.util.ArrayList<AdvertClickStat> stats) {
        // A null list is skipped, and null elements are skipped by sendAdvertStat.
        if (stats != null) {
            for (AdvertClickStat stat : stats) {
                sendAdvertStat(stat, false);
            }
        }
    }

    public static void statAdvertClick(AdvertVo.AdvertData advert, AdvertVo.AdvItem item) {
        // Whether a count is made depends on the countId AdvertClickStat builds.
        sendAdvertStat(new AdvertClickStat(advert, item), true);
    }

    /** 广告展示：记业务号。 */
    public static void statAdvertShow(AdvertVo.AdvertData advert) {
        // pcode is parsed leniently, so an empty or non-numeric code gives 0 and nothing is
        // recorded.
        int code = advert == null ? 0 : parseInt(advert.pcode);
        if (code != 0) {
            // Show counts share the id space of every other action, so a pcode equal to another
            // action id adds to that action's count.
            statisticsUserAction("show", code);
        }
    }
}
