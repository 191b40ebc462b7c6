/*
 * Supplies the pieces of a signed request and helpers for reading its replies. buildCommonParams
 * yields timestamp and nonce entries, sortParamEntries orders any parameter map by key ignoring
 * case, and signParams hashes that ordered list into an uppercase MD5 signature, so callers sort
 * before signing. The rest translate server codes and period values: getPeriodName and
 * getPeriodCode map the same five periods in opposite directions, getExpireDate turns a period
 * name into a yyyy-MM-dd date counted from now, and convertDateFormat re-renders a time string
 * between two patterns.
 */
package com.android.dazhihui.util;

import android.text.TextUtils;
import android.text.format.DateFormat;

import org.apache.commons.codec.digest.DigestUtils;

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
import java.util.Map.Entry;

/**
 * 请求公共参数、签名、错误码及周期相关的工具方法
 */
public class RequestUtils {

    public static Map<String, String> buildCommonParams() {
        // A new map each call, so callers can add their own parameters to it; timestamp is the
        // current time in milliseconds as a decimal string.
        Map<String, String> commonParams = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        commonParams.put("timestamp", timestamp);
        String nonce = CodeGenerator.createNonce();
        commonParams.put("nonce", nonce);
        return commonParams;
    }

    public static String getErrorMessage(String cd) {
        // Unknown codes give an empty string; a null cd throws NullPointerException, as switching
        // on a null String does.
        switch (cd) {
            case "100001":
                return "签名错误";
            case "100002":
                return "参数错误";
            case "100003":
                return "无数据";
            case "100004":
                return "解密失败";
            case "100005":
                return "登陆委托失败";
            case "100006":
                return "适当性判断，不符合要求";
            case "100007":
                return "没有配股额度";
            default:
                return "";
        }
    }

    public static String getPeriodName(String period) {
        int i = DataUtils.parseIntSafe(period);
        // Any parsed value outside 1 to 5 gives an empty string.
        switch (i) {
            case 1:
                return "一周";
            case 2:
                return "半个月";
            case 3:
                return "一个月";
            case 4:
                return "三个月";
            case 5:
                return "六个月";

            default:
                return "";
        }
    }

    public static int getPeriodCode(String period) {
        // Inverse of getPeriodName: "三个月" gives 4, and 4 maps back to "三个月"; unknown names give 0.
        switch (period) {
            case "一周":
                return 1;
            case "半个月":
                return 2;
            case "一个月":
                return 3;
            case "三个月":
                return 4;
            case "六个月":
                return 5;
            default:
                return 0;
        }
    }
    
    public static String getTriggerResult(String result) {
        switch (result) {
            case "0":
                return "触发失败";
            case "1":
                return "触发成功";
            default:
                return "--";
        }
    }

    public static List<Entry<String, String>> sortParamEntries(Map<String, String> m) {
        ArrayList<Entry<String, String>> entries = new ArrayList<>(m.entrySet());
        // compareToIgnoreCase puts keys "a", "B", "c" in that order regardless of case, and
        // signParams concatenates them in this order.
        Collections.sort(entries, new Comparator<Entry<String, String>>() {

            @Override
            public int compare(Entry<String, String> lhs, Entry<String, String> rhs) {
                return lhs.getKey().compareToIgnoreCase(rhs.getKey());
            }
        });
        return entries;
    }

    public static String signParams(List<Entry<String, String>> entries) {
        String sign = "";
        try {
            StringBuilder stringBuilder = new StringBuilder();

            // Entries with an empty key or empty value are skipped; each kept one adds
            // "key:value,", so entries A=1 and b=2 produce "A:1,b:2," before the fixed trailing
            // key entry.
            for (Entry<String, String> entry : entries) {
                if (!TextUtils.isEmpty(entry.getKey())) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!TextUtils.isEmpty(value)) {
                        stringBuilder.append(key).append(":").append(value).append(",");
                    }
                }
            }
            stringBuilder.append("key:SIGN_KEY_PLACEHOLDER");
            // The MD5 hex digest is uppercased; any exception leaves sign as the empty string,
            // which callers then receive instead of a signature.
            sign = DigestUtils.md5Hex(stringBuilder.toString());
            sign = sign.toUpperCase();
        } catch (Exception e) {
            sign = "";
        }
        return sign;
    }

    public static String getExpireDate(String period) {
        Calendar calendar = Calendar.getInstance();
        switch (period) {
            case "一周":
                // Calendar is lenient by default, so an overflowing day rolls over: day 28 plus 7
                // in a 31-day month becomes day 4 of the next month.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 7);
                break;
            case "半个月":
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 15);
                break;
            case "一个月":
                // Month arithmetic also normalizes: day 31 moved into a 30-day month spills into
                // the first day of the month after it.
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
                break;
            case "三个月":
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 3);
                break;
            case "六个月":
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 6);
                break;
            // Unknown periods leave today's date.
            default:
                break;
        }
        CharSequence format = DateFormat.format("yyyy-MM-dd", calendar);
        return format.toString();
    }

    /**
     * 把传入的时间格式转化为需要的时间格式
     *
     * @param time    需要转化的String类型的时间
     * @param inFmt   输入的时间格式
     * @param outFmt  输出的时间格式
     * @return 字符类型的返回值 已经转化好的时间格式
     */
    public static String convertDateFormat(String time, String inFmt, String outFmt) {
        SimpleDateFormat inSDF = new SimpleDateFormat(inFmt);
        SimpleDateFormat outSDF = new SimpleDateFormat(outFmt);
        String outputTime = "";
        try {
            // A parse failure prints the stack trace and returns the empty string, so inFmt must
            // match the layout of time.
            Date date = inSDF.parse(time);
            outputTime = outSDF.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputTime;
    }
}
