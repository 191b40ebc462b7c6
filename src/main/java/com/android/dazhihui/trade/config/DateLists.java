/*
 * Builds the label lists for year, month and day pickers, each entry a number followed by 年, 月 or
 * 日, plus a few fixed lists and a helper that formats today's date. yearRange, monthRange and
 * dayRange bound their lists by optional Calendar limits for the year and month being shown.
 * getDays28 to getDays31 and isLeapYear give plain day counts a caller can choose between. The
 * only shared state is the static date format.
 */
package com.android.dazhihui.trade.config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateLists {

    /**
     * Formats a four-digit year and a two-digit, zero-padded month and day, each followed by its
     * Chinese unit, so a month of 3 prints as 03月.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    /**
     * 获得年份列表
     * 如果min等于null则以当前年份为基准，从基准年份前49年开始
     * 如果max等于null则到基准年份后50年为止
     */
    public static List<String> yearRange(Calendar min, Calendar max) {
        List<String> list = new ArrayList<String>();
        // With no min, the base is the current year and the list starts 49 years before it. With a
        // min, the base becomes min's year and step1 drops to 0, so the list starts exactly there.
        Calendar calendar1 = Calendar.getInstance();
        int year1 = calendar1.get(Calendar.YEAR);
        int step1 = -49;
        int step2 = 50;
        int year2 = year1;
        if (min != null) {
            year2 = min.get(Calendar.YEAR);
            step1 = 0;
        }
        // step2 is an offset from the base year, so max ends the list at max's own year; with no
        // max the list ends 50 years past the base. If max's year is before the base year, the
        // loop never runs and the list is empty.
        if (max != null)
            step2 = max.get(Calendar.YEAR) - year2;
        // Example with both bounds null and current year Y: i runs from -49 to 50, giving 100
        // labels from Y-49 to Y+50.
        for (int i = step1; i <= step2; i++) {
            int y = year2 + i;
            list.add(y + "年");
        }
        return list;
    }

    /**
     * 获得29天的列表
     */
    public static List<String> getDays29() {
        List<String> list = new ArrayList<String>();
        for (int j = 1; j <= 29; j++) {
            list.add(j + "日");
        }
        return list;
    }

    /**
     * 获得30天的列表
     */
    public static List<String> getDays30() {
        List<String> list = new ArrayList<String>();
        for (int j = 1; j <= 30; j++) {
            list.add(j + "日");
        }
        return list;
    }

    /**
     * 获得31天的列表
     */
    public static List<String> getDays31() {
        List<String> list = new ArrayList<String>();
        for (int j = 1; j <= 31; j++) {
            list.add(j + "日");
        }
        return list;
    }

    /**
     * Labels run 1月 through 12月, one-based unlike Calendar.MONTH.
     */
    public static List<String> getMonths() {
        List<String> list = new ArrayList<String>();
        for (int j = 1; j <= 12; j++) {
            list.add(j + "月");
        }
        return list;
    }

    /**
     * Runs from 49 years before the current year to 49 years after it: 99 labels, with the current
     * year at index 49. Unlike yearRange with no bounds, it stops one year earlier.
     */
    public static List<String> getYears() {
        List<String> list = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        for (int j = -49; j <= 0; j++) {
            list.add((year + j) + "年");
        }
        for (int j = 1; j < 50; j++) {
            list.add((year + j) + "年");
        }
        return list;
    }

    /**
     * Plain numbers "1" to "30" with no unit suffix.
     */
    public static List<String> getNumbers30() {
        List<String> list = new ArrayList<String>();
        for (int j = 1; j < 31; j++) {
            list.add("" + j);
        }
        return list;
    }

    /**
     * Only the five working days, Monday to Friday.
     */
    public static List<String> getWeekdays() {
        List<String> list = new ArrayList<String>();
        list.add("周一");
        list.add("周二");
        list.add("周三");
        list.add("周四");
        list.add("周五");
        return list;
    }

    /**
     * Uses the device's current time through new Date() and the format's default time zone.
     */
    public static String formatToday() {
        return dateFormat.format(new Date());
    }

    /**
     * Takes the year as text. Anything Integer.parseInt rejects, including null or a label with 年
     * still attached, returns false instead of throwing.
     */
    public static boolean isLeapYear(String year) {
        try {
            int i = Integer.parseInt(year);
            // Gregorian rule: divisible by 4 but not by 100, or divisible by 400. So "400" and
            // "12" are leap years, and "100" is not.
            return i % 4 == 0 && i % 100 != 0 || i % 400 == 0;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 获得某年的月份列表
     */
    public static List<String> monthRange(int year, Calendar min, Calendar max, Calendar nowCalendar) {
        List<String> list = new ArrayList<String>();
        final Calendar calendar = Calendar.getInstance();
        int start = 0;
        if (min != null && year == min.get(Calendar.YEAR)) {
            if (max != null && year == max.get(Calendar.YEAR)) {
                start = max.get(Calendar.MONTH);
            }

        } else {
            if (max != null && year == max.get(Calendar.YEAR)) {
                start = max.get(Calendar.MONTH);
            } else if (year == calendar.get(Calendar.YEAR)) {
                start = calendar.get(Calendar.MONTH);
            }
        }
        // Calendar months are zero-based, so start and end are 0 to 11 here. When the year matches
        // nowCalendar's year, the list stops at nowCalendar's month.
        int end = 11;
        if (nowCalendar != null && year == nowCalendar.get(Calendar.YEAR))
            end = nowCalendar.get(Calendar.MONTH);


        // The +1 turns zero-based months into labels: with start 2 and end 11 the list is 3月 to
        // 12月.
        for (int j = start + 1; j <= end + 1; j++) {
            list.add(j + "月");
        }
        return list;
    }

    /**
     * 获得28天
     */
    public static List<String> getDays28() {
        List<String> list = new ArrayList<String>();
        for (int j = 1; j <= 28; j++) {
            list.add(j + "日");
        }
        return list;
    }

    /**
     * month is one-based, which is why every comparison adds 1 to Calendar.MONTH. dayMax is the
     * month length supplied by the caller.
     */
    public static List<String> dayRange(int year, int month, int dayMax, Calendar min, Calendar max, Calendar nowCalendar) {
        List<String> list = new ArrayList<String>();

        int start = 1;
        if (min != null && year == min.get(Calendar.YEAR) && month == (min.get(Calendar.MONTH) + 1)) {
            if (max != null && year == max.get(Calendar.YEAR) && month == (max.get(Calendar.MONTH) + 1)) {
                start = max.get(Calendar.DAY_OF_MONTH);
            }

        } else {
            if (max != null && year == max.get(Calendar.YEAR) && month == (max.get(Calendar.MONTH) + 1)) {
                start = max.get(Calendar.DAY_OF_MONTH);
            }
        }
        // When year and month match nowCalendar, the list is cut at nowCalendar's day of month,
        // overriding the caller's dayMax.
        if (nowCalendar != null && year == nowCalendar.get(Calendar.YEAR) && month == (nowCalendar.get(Calendar.MONTH) + 1)) {
            dayMax = nowCalendar.get(Calendar.DATE);
        }


        // Days are already one-based, so no offset is needed: start 1 and dayMax 30 give 1日 to
        // 30日, and a start greater than dayMax yields an empty list.
        for (int j = start; j <= dayMax; j++) {
            list.add(j + "日");
        }
        return list;
    }
}
