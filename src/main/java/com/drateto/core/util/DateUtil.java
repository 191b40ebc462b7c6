package com.drateto.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Calendar checks on bar dates ("yyyyMMdd"): whether two dates fall in the same week (weeks start
 * on Monday), month or year. A date that does not parse is in no period with another.
 */
public class DateUtil {

    private static Calendar parse(String date) {
        if (date == null || date.length() < 8) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            format.setLenient(false);
            Calendar c = Calendar.getInstance(Locale.CHINA);
            c.setFirstDayOfWeek(Calendar.MONDAY);
            c.setMinimalDaysInFirstWeek(4);
            c.setTime(format.parse(date.substring(0, 8)));
            return c;
        } catch (ParseException e) {
            return null;
        }
    }

    public static boolean isSameWeek(String date1, String date2) {
        Calendar a = parse(date1);
        Calendar b = parse(date2);
        if (a == null || b == null) {
            return false;
        }
        // The Monday of each date's week decides.
        a.add(Calendar.DAY_OF_MONTH, -((a.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        b.add(Calendar.DAY_OF_MONTH, -((b.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameMonth(String date1, String date2) {
        Calendar a = parse(date1);
        Calendar b = parse(date2);
        return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    public static boolean isSameYear(String date1, String date2) {
        Calendar a = parse(date1);
        Calendar b = parse(date2);
        return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR);
    }
}
