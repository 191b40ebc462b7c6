package com.drateto.core.util;

// 周期类型判断
public final class PeriodTypes {
    /**
     * 判断输入参数是否为 minuteK 周期。
     *
     * @param periodType 周期字符串
     * @return 是否为分钟周期
     */
    public static boolean isMinuteK(String periodType) {
        // Matching is exact and case-sensitive; null returns false.
        return "m1".equals(periodType)
                || "m5".equals(periodType)
                || "m15".equals(periodType)
                || "m30".equals(periodType)
                || "m60".equals(periodType)
                || "m120".equals(periodType);
    }

    /**
     * 判断输入参数是否为 dayk 周期。
     *
     * @param periodType 周期字符串
     * @return 是否为日线周期
     */
    public static boolean isDayK(String periodType) {
        // Like the others in this class, needs an exact lowercase match; null or any other
        // spelling returns false.
        return "dayk".equals(periodType);
    }

    /**
     * 判断输入参数是否为 monthK 周期。
     *
     * @param periodType 周期字符串
     * @return 是否为月线周期
     */
    public static boolean isMonthK(String periodType) {
        return "monthk".equals(periodType);
    }

     /**
     * 判断输入参数是否为 weekk 周期。
     *
     * @param periodType 周期字符串
     * @return 是否为周线周期
     */
    public static boolean isWeekK(String periodType) {
        return "weekk".equals(periodType);
    }

    /**
     * 判断输入参数是否为 yeark 周期。
     *
     * @param periodType 周期字符串
     * @return 是否为年线周期
     */
    public static boolean isYearK(String periodType) {
        return "yeark".equals(periodType);
    }

}
