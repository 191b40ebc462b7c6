/*
 * Static helpers for an app's data layer: stream and asset reading, number parsing that falls back
 * to 0, amount formatting with Chinese units, yyyyMMdd date conversions, URL encoding, AES-CBC
 * encryption with space-padded 16-byte keys, MD5 request signing, emulator detection and view
 * margins. Besides the public callback field set through setCallback, the helpers share no state.
 * Signing runs in order: a map such as the timestamp and nonce from buildSignParams is sorted by
 * sortEntries, then the sorted list is hashed by signParams.
 */
package com.android.dazhihui.util;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

import com.android.dazhihui.DzhApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DataUtils {

    public static InfoCallback callback;

    /**
     * Reads one byte at a time until -1 and decodes the whole buffer in the platform default
     * charset; the stream is left open.
     */
    public static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int i = is.read();
        while (i != -1) {
            bo.write(i);
            i = is.read();
        }
        return bo.toString();
    }
    /**
     * Null is ignored and close failures are swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }
    /**
     * Returns {number, unit}, with both entries null for empty or non-numeric input. Example:
     * "1234567890" divided by 1e8 and cut to four decimals gives {"12.3456","亿"}, and "2500000"
     * divided by 1e4 gives {"250","万"}; below one million the input is echoed with "元".
     */
    public static String[] formatAmountWithUnit(String str) {
        String[] strs = new String[2];
        if (TextUtils.isEmpty(str)) {
            return strs;
        }
        BigDecimal cost = null;
        try {
            cost = new BigDecimal(str);
        } catch (NumberFormatException e) {
            return strs;
        }
        BigDecimal billion = new BigDecimal("1000000000"); // 十亿
        BigDecimal tenthousand = new BigDecimal("10000"); // 万
        BigDecimal wan = new BigDecimal("1000000"); // 百万
        BigDecimal yi = new BigDecimal("100000000");// 亿
        // Thresholds are one billion and one million on the absolute value, so 500000000 shows as
        // "50000" 万 rather than in 亿, and negatives keep their sign.
        int judgeBillion = cost.abs().compareTo(billion);
        int judgeWan = cost.abs().compareTo(wan);
        if (judgeBillion >= 0) {// 绝对值>=十亿
            cost = cost.divide(yi, 4, BigDecimal.ROUND_DOWN); // 保留4位小数，多余部分舍去
            DecimalFormat df = new DecimalFormat();
            df.applyPattern("#.####");
            strs[0] = String.valueOf(df.format(cost.doubleValue()));
            strs[1] = "亿";
        } else if (judgeWan >= 0) {// 绝对值>=百万
            cost = cost.divide(tenthousand, 2, BigDecimal.ROUND_DOWN); // 保留2位小数，多余部分舍去
            DecimalFormat df = new DecimalFormat();
            df.applyPattern("#.##");
            strs[0] = String.valueOf(df.format(cost.doubleValue()));
            strs[1] = "万";
        } else {
            strs[0] = str;
            strs[1] = "元";
        }
        return strs;
    }
    /**
     * url的参数编码，编码失败时返回原值
     */
    public static String urlEncode(final String url) {
        // Starts as the input so that an encoding failure returns it unchanged. URLEncoder writes
        // spaces as '+' and escapes !'()~, and the replaces turn these into %20 and the literal
        // characters, so "a b(c)" becomes "a%20b(c)".
        String encodeUrl = url;
        try {
            encodeUrl = URLEncoder.encode(url, "UTF-8").replaceAll("\\+", "%20")
                    .replaceAll("\\%21", "!").replaceAll("\\%27", "'")
                    .replaceAll("\\%28", "(").replaceAll("\\%29", ")")
                    .replaceAll("\\%7E", "~");
        } catch (UnsupportedEncodingException e) {
        }
        return encodeUrl;
    }

    /**
     * Needs at least three dash-separated parts and packs them as y*10000 + m*100 + d, so
     * single-digit months and days come out as two digits.
     */
    public static String toDateInt(String value) {
        // d[0]: year, d[1]: month, d[2]: day.
        String[] d = value.split("-");
        int y = Functions.toInt(d[0]);
        int m = Functions.toInt(d[1]);
        int day = Functions.toInt(d[2]);
        return String.valueOf((y * 10000) + (m * 100) + day);
    }


    /**
     * Converts yyyyMMdd to yyyy-M-d without leading zeros; a parse failure returns the empty
     * string.
     */
    public static String formatDateShort(String data){
        String date ="";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date dataValue = sdf.parse(data);
            sdf = new SimpleDateFormat("yyyy-M-d");
            date = sdf.format(dataValue);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String dashIfEmpty(String value) {
        return TextUtils.isEmpty(value) ? "--" : value;
    }

    /**
     * When the config flag is 8661 the value is returned as is. Otherwise it is read as a
     * fraction: "0.1234" gives "12.34%" and non-numeric input gives "0.00%", with half-up rounding
     * applied to the exact binary value of the double.
     */
    public static String formatPercent(String value) {
        if(AppConfig.getFlag() == 8661){
            return value;
        }
        double d = DataUtils.parseDoubleSafe(value);
        BigDecimal o1 = new BigDecimal(d);
        BigDecimal o2 = new BigDecimal(100);
        BigDecimal temp = o1.multiply(o2);
        return temp.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "%";
    }


    /**
     * Null, empty and unparsable strings all give 0, so they cannot be told apart from a real
     * zero.
     */
    public static double parseDoubleSafe(String value) {
        if (isDoubleString(value))
            return Double.parseDouble(value);
        return 0;
    }

    public static float parseFloatSafe(String value) {
        if (isFloatString(value))
            return Float.parseFloat(value);
        return 0;
    }

    /**
     * Integer strings parse directly; other numeric strings are truncated toward zero, so "3.9"
     * gives 3 and "-3.9" gives -3, and values outside the int range are clamped by the cast.
     */
    public static int parseIntSafe(String value) {
        if (isIntString(value))
            return Integer.parseInt(value);
        else if (isDoubleString(value)) {
            return (int) Double.parseDouble(value);
        }
        return 0;
    }

    /**
     * Unlike the other parsers, this one has no decimal fallback, so "3.5" gives 0, and it prints
     * the stack trace.
     */
    public static long parseLongSafe(String value){
        long result = 0;
        try {
            result = Long.parseLong(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * 除了后3位,其它都星号掉
     */
    public static String maskExceptLast(String bankCard) {
        // Only strings longer than 3 are masked; index i is kept when i > length - 4, which leaves
        // the last three, so "1234567" becomes "****567".
        if ((bankCard.length() > 3)) {
            StringBuffer bf = new StringBuffer(bankCard.length());
            for (int i = 0; i < bankCard.length(); i++) {
                if (i > (bankCard.length() - 4)) {
                    bf.append(bankCard.charAt(i));
                } else {
                    bf.append('*');
                }
            }
            bankCard = bf.toString();
        }
        return bankCard;
    }
    /**
     * Double.parseDouble also accepts forms such as "1e3", "NaN" and surrounding whitespace, so
     * these count as numeric.
     */
    public static boolean isDoubleString(String value) {
        if (TextUtils.isEmpty(value))
            return false;
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isFloatString(String value) {
        if (TextUtils.isEmpty(value))
            return false;
        try {
            Float.parseFloat(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isIntString(String value) {
        if (TextUtils.isEmpty(value))
            return false;
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Lines are joined with their line breaks removed, using the default charset; on an
     * IOException the text read so far, possibly empty, is returned.
     */
    public static String readAssetFile(String fileName){
        StringBuffer data = new StringBuffer();
        InputStreamReader input = null;
        BufferedReader reader = null;
        try {
            input = new InputStreamReader(DzhApplication.getInstance().getApplicationContext()
                    .getAssets().open(fileName));
            reader = new BufferedReader(input);
            String line = "";
            while ((line = reader.readLine()) != null) {
                data.append(line);
            }
        } catch (IOException e) {
            Functions.logException(e);
        } finally {
            closeAndLog(input);
            closeAndLog(reader);
        }
        return data.toString();
    }

    /**
     * Strict parsing rejects impossible months and days, and on failure the input itself is
     * returned rather than an empty string.
     */
    public static String formatDate(String date){
        String str = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            sdf.setLenient(false);
            Date d = sdf.parse(date);
            str = new SimpleDateFormat("yyyy-MM-dd").format(d);
        } catch (ParseException e) {
            e.printStackTrace();
            str = date;
        }
        return str;
    }

    /**
     * A non-empty string is parsed as yyyyMMdd; otherwise the current time is used, moved forward
     * by dateOffset days only when the offset is positive. A parse failure leaves the calendar at
     * the current time.
     */
    public static Calendar toCalendar(String strdate, int dateOffset) {
        SimpleDateFormat simpledateformat = new SimpleDateFormat(
                "yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = new Date();
            if (!TextUtils.isEmpty(strdate)) {
                date = simpledateformat.parse(strdate);
            } else if (dateOffset > 0) {
                // Every day has 60 * 60 * 24 seconds.
                long second = (date.getTime() / 1000) + dateOffset
                        * 60 * 60 * 24;
                date.setTime(second * 1000);
            }
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }


    /**
     * 获取指定数目位的随机数字字符串
     * @param size		返回字符串的长度
     */
    public static String randomDigits(int size) {
        StringBuffer sb = new StringBuffer();
        String digitSeq = "0123456789";
        // Each of the size positions draws one of the ten digits; a size of 0 or less gives an
        // empty string.
        Random random = new Random();

        for(int i = 0; i < size; i++) {
            sb.append(digitSeq.charAt(random.nextInt(digitSeq.length())));
        }
        return sb.toString();
    }

    /**
     * 日期加N天，解析失败时返回空串
     */
    public static String addDaysToDate(String date, int dayNum){
        // Parsing is lenient, so an out-of-range month or day rolls over before the days are
        // added; a negative dayNum goes back in time.
        String newdate = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            Date time = sdf.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(time);
            cal.add(Calendar.DATE, dayNum);
            newdate = sdf.format(cal.getTime());
        } catch (Exception e) {
            Functions.logException(e);
        }

        return newdate;
    }

    /**使用AES 的 CBC 模式进行加密
     * @param content 待加密的内容
     * @param encryptKey 加密密钥
     * @param initVector iv向量
     * @return 返回编码后的密文
     */
    public static String aesEncrypt(String content, String encryptKey, String initVector) throws Exception {
        //添加密钥为空判断
        if (encryptKey == null){
            return null;
        }
        if (initVector == null){
            return null;
        }
        // Both key and IV are cut or space-padded to 16 bytes in the default charset, but the
        // checks below count characters, so a string with a multibyte character, such as "密" plus
        // 13 spaces (16 bytes, 14 chars), makes this return null.
        encryptKey = padTo16Bytes(encryptKey);
        initVector = padTo16Bytes(initVector);
        if (encryptKey.length() != 16){
            return null;
        }
        if (initVector.length() != 16){
            return null;
        }
        byte[] raw = content.getBytes("utf-8");
        SecretKeySpec skeySpec = new SecretKeySpec(encryptKey.getBytes("utf-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");//密码分组链接模式，PKCS5填充方式
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(initVector.getBytes("utf-8")));
        return Base64.encodeBase64String(cipher.doFinal(raw));

    }

    /**
     * 截取字符串，直到其字节长度不超过16
     */
    public static String truncateToBytes16(String val) {
        // Drops one char at a time from the end; a multibyte char removes several bytes at once
        // and can leave fewer than 16.
        while (val.getBytes().length > 16) {
            val = val.substring(0, val.length() - 1);
        }
        return val;
    }

    /**
     * 截取或用空格填充至16字节
     */
    public static String padTo16Bytes(String val) throws UnsupportedEncodingException {
        // Cuts to at most 16 bytes, then appends spaces up to 16 bytes: "abc" becomes "abc" plus
        // 13 spaces.
        String newVal;
        int lenByte = val.getBytes().length;
        if (val != null && lenByte > 16) {
            newVal = truncateToBytes16(val);
        } else {
            newVal = val;
        }
        // 填充后的字符串
        int paddingLengh = 16 - newVal.getBytes().length;
        String resultVal = "";
        for (int i = 0; i < paddingLengh; i++) {
            resultVal += " ";
        }
        resultVal = newVal + resultVal;

        return resultVal;
    }

    public static Map<String, String> buildSignParams(){
        // Each call yields a fresh millisecond timestamp and nonce for signing.
        Map<String, String> signParams = new HashMap();
        signParams.put("timestamp", String.valueOf(System.currentTimeMillis()));
        signParams.put("nonce", CodeGenerator.createNonce());
        return signParams;
    }

    /**
     * 按key排序（忽略大小写）
     */
    public static List<Map.Entry<String, String>> sortEntries(Map<String, String> signParams){
        List<Map.Entry<String,String>> entries = new ArrayList<Map.Entry<String, String>>(signParams.entrySet());
        // Keys that differ only in case compare equal and keep their map iteration order, since
        // Collections.sort is stable.
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1,
                               Map.Entry<String, String> o2) {
                // 升序
                return o1.getKey().compareToIgnoreCase(o2.getKey());
            }
        });
        return entries;
    }

    /**
     * Map签名
     * @param signParams key排序升序后的list
     */
    public static String signParams(List<Map.Entry<String, String>> signParams){
        // In list order, appends "key:value," for each entry whose key and value are both
        // non-empty, then a fixed key entry, and returns the upper-case MD5 hex; any exception
        // gives "". Example: [(a,"1"),(b,"")] hashes "a:1,key:" followed by the fixed key text.
        try {
            StringBuilder builderSortMap = new StringBuilder();

            for (Map.Entry<String, String> entry : signParams) {
                if (TextUtils.isEmpty(entry.getKey())) {
                    continue;
                }
                String key = entry.getKey();
                String val = entry.getValue();
                if (TextUtils.isEmpty(val)) {
                    continue;
                } else {
                    builderSortMap.append(key);
                    builderSortMap.append(":");
                    builderSortMap.append(val);
                    builderSortMap.append(",");
                }
            }
            builderSortMap.append("key:" + "<SIGN_KEY>");
            String message = builderSortMap.toString();
            String result = DigestUtils.md5Hex(message).toUpperCase();
            return result;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 两个数比大小
     */
    public static int compareDouble(double a,double b){
        // new BigDecimal(double) keeps the exact binary values, so 0.1+0.2 compares greater than
        // 0.3, unlike the tolerance used by isZero.
        return new BigDecimal(a).compareTo(new BigDecimal(b));
    }

    public static void closeAndLog(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Functions.logException(e);
            }
        }
    }

    /**
     * 设置View的Margins
     */
    public static void setViewMargins(View view, int left, int top, int right, int bottom) {

        // Only views whose layout params support margins are changed; all others are left as they
        // are.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
    /**
     * 金额带单位展示
     *
     * @param value
     *            字符串
     * @param defaultValue
     *            defaultValue 默认值 如果value为空 就返回这个值
     * @return 带单位的数值；value不是数字时原样返回
     */
    public static String formatAmountOr(String value, String defaultValue) {
        // Same thresholds and rounding as formatAmountWithUnit, but returns a single string: empty
        // input gives defaultValue, non-numeric input and values under one million come back
        // unchanged, and "2500000" gives "250万".
        BigDecimal cost = null;
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            cost = new BigDecimal(value);
        } catch (NumberFormatException e) {
            return value;
        }
        BigDecimal billion = new BigDecimal("1000000000");// 十亿
        BigDecimal tenthousand = new BigDecimal("10000"); // 万
        BigDecimal wan = new BigDecimal("1000000"); // 百万
        BigDecimal yi = new BigDecimal("100000000");// 亿
        int judgeBillion = cost.abs().compareTo(billion);
        int judgeWan = cost.abs().compareTo(wan);
        if (judgeBillion >= 0) {
            // 亿
            cost = cost.divide(yi, 4, BigDecimal.ROUND_DOWN);
            DecimalFormat df = new DecimalFormat();
            df.applyPattern("#.####");
            return (String.valueOf(df.format(cost.doubleValue()))) + "亿";
        }
        if (judgeWan >= 0) {
            // 万
            cost = cost.divide(tenthousand, 2, BigDecimal.ROUND_DOWN);
            DecimalFormat df = new DecimalFormat();
            df.applyPattern("#.##");
            value = (String.valueOf(df.format(cost.doubleValue()))) + "万";
        }
        return value;
    }
    /**
     * 格式化日期
     *
     * @param strDate 日期
     * @param pattern 格式化样式
     */
    public static String formatDateParts(String[] strDate, String pattern) {
        // Expects year, month and day strings, with the month 1-based; unparsable parts become 0,
        // and the time of day stays at the current moment.
        Calendar calendar = Calendar.getInstance();
        calendar.set(DataUtils.parseIntSafe(strDate[0]), DataUtils.parseIntSafe(strDate[1])-1, DataUtils.parseIntSafe(strDate[2]));
        return new SimpleDateFormat(pattern).format(calendar.getTime());
    }


    /**
     * 获取日期差
     *
     * @param smdate 开始日期
     * @param bdate  结束日期
     * @return 差异天数
     * @throws ParseException 时间解析异常
     */
    public static int daysBetween(Date smdate,Date bdate) throws ParseException
    {
        // Formatting and reparsing both dates as yyyyMMdd drops the time of day; the millisecond
        // gap is then divided by 86,400,000 and truncated, so a later start date gives a negative
        // count.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
        // 获取时间值
        smdate=sdf.parse(sdf.format(smdate));
        bdate=sdf.parse(sdf.format(bdate));

        Calendar cal = Calendar.getInstance();
        cal.setTime(smdate);
        long time1 = cal.getTimeInMillis();
        cal.setTime(bdate);
        long time2 = cal.getTimeInMillis();

        long between_days=(time2-time1)/(1000*3600*24);
        return Integer.parseInt(String.valueOf(between_days));
    }
    private static String[] emulatorFiles = {
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props"
    };
    /**
     * Reports an emulator when any of the listed paths exists on the device file system.
     */
    public static Boolean isEmulator() {
        File file;
        for (String emulatorFile : emulatorFiles) {
            file = new File(emulatorFile);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    public static void setCallback(InfoCallback infoCallback) {
        callback = infoCallback;
    }

    /**
     * Values strictly inside ±0.000001 count as zero.
     */
    public static boolean isZero(double d) {
        return d < 1e-06 && d > -1e-06;
    }

    public interface InfoCallback {
        void onInfo(String type, String title, String detail);
    }

    /**
     * Public defaults for a capture: 640x480 at 30 fps, plus the prompt text shown to the user.
     */
    public static class PhotoVerifyConfig {

        public int width = 640;
        public int height = 480;
        public int fps = 30;

        public String promptText = "我已理解各协议,同意提交开户申请,拍摄时请用普通话大声朗读以下数字:";
    }
}
