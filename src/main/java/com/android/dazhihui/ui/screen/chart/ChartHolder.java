/*
 * Contract for an object that owns both a minute chart and a K-line chart for one stock, switches
 * between them through ChartSwitchType, and exposes a hosting fragment that must be both a
 * Fragment and a ChartDataListener.
 */
package com.android.dazhihui.ui.screen.chart;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.ui.model.stock.StockVo;

public interface ChartHolder<F extends Fragment & ChartDataListener> {
    void refreshHolder();

    void updateChart();

    StockVo getDataModel();

    F getHolder();

    void setSwitchType(ChartSwitchType type);

    ChartSwitchType getSwitchType();

    void setKChartDetailViewVisible(boolean visible);

    KChartContainer getKChartContainer();

    MinChartContainer2<F> getMinChartContainer();

    /**
     * Which chart is active: the intraday minute chart or the K-line chart.
     */
    public static enum ChartSwitchType {
        MIN_CHART,
        KLINE_CHART
    }
}
