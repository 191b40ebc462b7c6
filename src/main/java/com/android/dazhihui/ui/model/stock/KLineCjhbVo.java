/*
 * Holds one stock's trading-report marks. dw is the amount unit for all items and has no setter.
 * items is a final list that starts empty and is filled through getItems.
 */
package com.android.dazhihui.ui.model.stock;

import java.util.ArrayList;
import java.util.List;

/**
 * K 线上的成交回报（龙虎榜）标记：一只股票各上榜日的记录，金额单位为 dw。
 */
public class KLineCjhbVo {
    private String dw;
    private final List<CjhbItem> items = new ArrayList<>();

    public String getDw() {
        return dw;
    }

    public List<CjhbItem> getItems() {
        return items;
    }

    /** 一次上榜：截止日期、上榜原因与涨跌幅，及买卖营业部。 */
    public static class CjhbItem {
        public String newsid;
        public String jzrq;
        public String zdfname;
        public String zdfvalue;
        /**
         * Each record starts with its own empty branch list, so adding to it never needs a null
         * check.
         */
        public List<MinData> minDataItems = new ArrayList<>();
    }

    /** 一家营业部：名称、买入金额、卖出金额。 */
    public static class MinData {
        public String yybmc;
        public String mrje;
        public String mcje;
    }
}
