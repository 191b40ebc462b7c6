/*
 * Query fragment for vote history. createConfig picks a date range from the category argument, and
 * show reloads the table for the two categories that VoteResultScreen supplies.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import com.android.dazhihui.ui.delegate.model.screen.TradeQueryScreen;
import com.android.dazhihui.util.AppConfig;

/**
 * 股东大会历史投票查询
 */
public class VoteResultFragment extends TradeQueryScreen {
    @Override
    public QueryConfig createConfig(QueryConfig config) {
        // Category 22024 gets rangeType 16 with offsets from -6 to 0; any other category,
        // including 12886, gets rangeType 2.
        if (category != 22024) {
            config.rangeType = 2;
        } else {
            config.rangeType = 16;
            config.startOffset = -6;
            config.endOffset = 0;
        }
        //投票查询时间特殊处理
        if (AppConfig.getFlag() == 8661) {
            // Flag 8661 also replaces the range labels, whatever the category.
            setRangeLabels("", "", "", -6, -15, -30);
        }

        return config;
    }

    @Override
    public void show() {
        super.show();
        // Nothing is refreshed until tableLayout exists, and only categories 12886 and 22024
        // trigger refreshData.
        if (tableLayout == null) return;
        if (category == 12886 || category == 22024)
            refreshData();
    }
}
