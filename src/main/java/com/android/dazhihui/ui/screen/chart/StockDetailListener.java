/*
 * ChartDataListener that is also told when the shown stock changes or is selected, along with a
 * string naming the source.
 */
package com.android.dazhihui.ui.screen.chart;

import com.android.dazhihui.ui.model.stock.StockVo;

public interface StockDetailListener extends ChartDataListener {
    void onStockChanged(StockVo stock, String from);

    void onStockSelected(StockVo stock, String from);

    StockVo getStockVo();
}
