/*
 * Lets a trade page control its host's chart: give it a stock, or pause, hide or resume it.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import com.android.dazhihui.ui.model.stock.StockVo;

public interface MinChartCallback {
    void setChartStock(StockVo stockVo);

    void pauseChart();

    void hideChart();

    void resumeChart();
}
