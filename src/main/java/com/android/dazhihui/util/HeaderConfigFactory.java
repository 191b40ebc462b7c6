/*
 * Holds the header setup for quote lists. It maps each list name to a MarketInfo in a static map
 * that is filled once when the class loads. A separate convertible-bond MarketInfo is returned as
 * the default. Callers look up a config by name and fall back to the default when the lookup gives
 * null. They then read the titles, per-column sort ids, default sort column and request field
 * mask. Column clickability is worked out on the first getColumnClickable call and cached in that
 * shared MarketInfo instance.
 */
package com.android.dazhihui.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 行情列表的表头配置：按列表名取各列标题、各列排序字段 id 与默认排序列。标题即
 * BondDetailItem.getData / getNewPriceData 认得的字段名，第一列为名称。
 */
public class HeaderConfigFactory {

    /**
     * Written only in the static block. Any name not put here gets null from getMarketInfo.
     */
    private static final Map<String, MarketInfo> CONFIGS = new HashMap<>();

    static {
        // 债券列表（3359 / 3364）：排序 id 依次为名称、最新、开盘、昨收
        CONFIGS.put("债券市场", new MarketInfo(new String[]{"沪深债券", "最新", "开盘", "昨收"},
                new int[]{0, 1, 2, 3}, 1));
        // 债券筛选结果与最新报价（3362，按 BondDetailItem.getNewPriceData 的成交与报价字段）
        CONFIGS.put("债券筛选", new MarketInfo(new String[]{"沪深债券", "成交价", "成交量", "开盘", "昨收"},
                new int[]{8, 1, 2, 3, 4}, 0));
        // Its sort ids run 0 to 4 in column order, so column 1, the deal price, is the default
        // sort column.
        CONFIGS.put("债券最新报价", new MarketInfo(new String[]{"沪深债券", "成交价", "成交量", "报买价", "报卖价"},
                new int[]{0, 1, 2, 3, 4}, 1));
    }

    /**
     * 可转债列表（3328，股债联动底部“综合分析”）：首列为转债简称，转债报价、正股报价两列为
     * “价#涨幅”两行；排序 id 为字段在 3328 字段掩码中的位号。
     */
    private static final MarketInfo CONVERTIBLE_BONDS = new MarketInfo(
            new String[]{"转债", "转债报价", "正股报价", "转股溢价率"}, new int[]{0, 33, 32, 7}, 1,
            0x01L | 0x04L | 0x08L | 0x10L | 0x20L | 0x80L | 0x100000000L | 0x200000000L);

    /** 没有按列表名配置时用的表头：可转债列表。 */
    public static MarketInfo getDefaultMarketInfo() {
        // Returns the same instance on every call, so its cached clickable array is shared by all
        // callers. Its sort ids 33, 32 and 7 are bit positions that are set in its mask as
        // 0x200000000, 0x100000000 and 0x80.
        return CONVERTIBLE_BONDS;
    }

    /** 按列表名取表头配置，没有时为 null。 */
    public static MarketInfo getMarketInfo(String name) {
        // Returns null for an unknown or null name, and callers then use getDefaultMarketInfo.
        return name == null ? null : CONFIGS.get(name);
    }

    public static class MarketInfo {
        private final String[] headerNames;
        private final int[] sequenceIds;
        private final int defaultSortColumn;
        private final long sequenceKey;
        /**
         * Stays null until prepare runs, and getColumnClickable runs prepare on demand.
         */
        private boolean[] columnClickable;

        MarketInfo(String[] headerNames, int[] sequenceIds, int defaultSortColumn) {
            // All three named configs use this constructor, so getSequenceKey returns 0 for them.
            this(headerNames, sequenceIds, defaultSortColumn, 0L);
        }

        MarketInfo(String[] headerNames, int[] sequenceIds, int defaultSortColumn, long sequenceKey) {
            this.headerNames = headerNames;
            this.sequenceIds = sequenceIds;
            this.defaultSortColumn = defaultSortColumn;
            this.sequenceKey = sequenceKey;
        }

        /** 列表请求的字段掩码（3328：要回的字段）。 */
        public long getSequenceKey() {
            return sequenceKey;
        }

        /** 算出各列能否点击排序：名称列之外有排序 id 的列可点。 */
        public void prepare() {
            columnClickable = new boolean[headerNames.length];
            for (int i = 1; i < headerNames.length; i++) {
                // Example: the 债券市场 ids {0,1,2,3} give {false,true,true,true}. Column 0 is never
                // set because the loop starts at 1. A column past the end of sequenceIds stays
                // false.
                columnClickable[i] = i < sequenceIds.length && sequenceIds[i] != 0;
            }
        }

        public String[] getHeaderNames() {
            return headerNames;
        }

        public boolean[] getColumnClickable() {
            // The array is built only on the first call. Later calls return the same array object,
            // so a change made by one caller is seen by every user of this config.
            if (columnClickable == null) {
                prepare();
            }
            return columnClickable;
        }

        public int[] getSequenceIds() {
            return sequenceIds;
        }

        public int getDefaultSortColumn() {
            return defaultSortColumn;
        }
    }
}
