package com.android.dazhihui.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 行情列表的表头配置：按列表名取各列标题、各列排序字段 id 与默认排序列。标题即
 * BondDetailItem.getData / getNewPriceData 认得的字段名，第一列为名称。
 */
public class HeaderConfigFactory {

    private static final Map<String, MarketInfo> CONFIGS = new HashMap<>();

    static {
        // 债券列表（3359 / 3364）：排序 id 依次为名称、最新、开盘、昨收
        CONFIGS.put("债券市场", new MarketInfo(new String[]{"沪深债券", "最新", "开盘", "昨收"},
                new int[]{0, 1, 2, 3}, 1));
        // 债券筛选结果（3362）
        CONFIGS.put("债券筛选", new MarketInfo(new String[]{"沪深债券", "最新", "开盘", "昨收"},
                new int[]{8, 1, 2, 3}, 0));
        // 债券最新报价（3362，成交明细字段）
        CONFIGS.put("债券最新报价", new MarketInfo(new String[]{"沪深债券", "成交价", "开盘", "昨收"},
                new int[]{0, 1, 2, 3}, 1));
    }

    /** 按列表名取表头配置，没有时为 null。 */
    public static MarketInfo getMarketInfo(String name) {
        return name == null ? null : CONFIGS.get(name);
    }

    public static class MarketInfo {
        private final String[] headerNames;
        private final int[] sequenceIds;
        private final int defaultSortColumn;
        private boolean[] columnClickable;

        MarketInfo(String[] headerNames, int[] sequenceIds, int defaultSortColumn) {
            this.headerNames = headerNames;
            this.sequenceIds = sequenceIds;
            this.defaultSortColumn = defaultSortColumn;
        }

        /** 算出各列能否点击排序：名称列之外有排序 id 的列可点。 */
        public void prepare() {
            columnClickable = new boolean[headerNames.length];
            for (int i = 1; i < headerNames.length; i++) {
                columnClickable[i] = i < sequenceIds.length && sequenceIds[i] != 0;
            }
        }

        public String[] getHeaderNames() {
            return headerNames;
        }

        public boolean[] getColumnClickable() {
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
