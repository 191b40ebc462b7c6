/*
 * Data shape for the market tab menu, with public fields filled from outside; the only logic is
 * isSameDay, which compares the calendar day of time with today.
 */
package com.android.dazhihui.ui.model.stock;

import java.util.List;

/**
 * 行情页签菜单（服务器的 JSON 配置）：header.error 为 "0" 时有效，data.indexdb 依次是各页签。
 */
public class MarketMenuVo {
    public Header header;
    public Data data;
    /** 解析的时刻，毫秒。 */
    public long time;

    /** 是今天取到的菜单。 */
    public boolean isSameDay() {
        // Both dates are formatted the same way in the device time zone, so the check is by
        // calendar day, not a 24-hour window: a menu parsed at 23:59 is stale one minute later. A
        // time of 0 falls on the epoch day and so never matches today.
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.CHINA);
        return day.format(new java.util.Date(time)).equals(day.format(new java.util.Date()));
    }

    public static class Header {
        public String error;
        public String vs;
    }

    public static class Data {
        public List<MenuItem> indexdb;
    }

    /**
     * 一个页签：type "1" 为列表页（id 为市场号，id 1 的是默认页），"2" 为网页，"3" 为跳到别处；
     * menuflag "2"/"3" 显示红点（"3" 看过即消）。
     */
    public static class MenuItem {
        /**
         * Private fields with getters only, so an item is filled reflectively, and an absent id or
         * countid reads as 0.
         */
        private String name;
        private String type;
        private int id;
        private int countid;
        private String menuflag;
        private String urlPath;
        private String urlSpecificPath;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public int getId() {
            return id;
        }

        public int getCountid() {
            return countid;
        }

        public String getMenuflag() {
            return menuflag;
        }

        public String getUrlPath() {
            return urlPath;
        }

        public String getUrlSpecificPath() {
            return urlSpecificPath;
        }
    }
}
