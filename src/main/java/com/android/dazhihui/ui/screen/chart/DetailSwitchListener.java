/*
 * Lets a detail panel switch between trade-queue data and stock detail data.
 */
package com.android.dazhihui.ui.screen.chart;

public interface DetailSwitchListener {
    void setDataType(DetailDataType type);

    enum DetailDataType {
        TRADE_QUEUE_DATA, STOCK_DETAIL_DATA_ONE
    }
}
