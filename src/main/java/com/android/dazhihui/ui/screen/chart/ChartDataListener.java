/*
 * Callback contract that a chart-hosting fragment implements so chart containers can report cursor
 * changes, ask for a refresh, read the current stock and signal ready data.
 */
package com.android.dazhihui.ui.screen.chart;

import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.stock.StockVo;

public interface ChartDataListener extends IRequestAdapterListener {

    void onCursorChanged(boolean enabled);

    StockVo getCurrentStock();

    void onRefresh();

    void onDataReady();

    /** 暂停图表容器的请求（窗口不在前台时）。 */
    void pauseContainer();
}
