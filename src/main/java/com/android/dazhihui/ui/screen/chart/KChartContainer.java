/*
 * Contract for the K-line chart area: along with indicator data and display colors, it carries the
 * visible window (screen index, offset, bar count, bar width, left margin), the current price
 * range and period, and control of the floating move view, the detail panel and indicator drawing
 * for a given KParam and slot.
 */
package com.android.dazhihui.ui.screen.chart;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.kline.KParam;
import com.android.dazhihui.ui.widget.stockchart.KLineSettings.KLinePeriod;

public interface KChartContainer<F extends Fragment & ChartDataListener> extends IndicatorDataProxy, DisplayConfig {

    int getScreenIndex();

    void setScreenIndex(int index);

    void setKLineOffset(int offset);

    StockVo getDataModel();

    int getKLineSize();

    int getKLineViewHeight();

    int getParamsViewHeight();

    KLinePeriod getPeriodType();

    long getKLineViewMaxValue();

    long getKLineViewMinValue();

    int getKlineIndex();

    boolean isIndexVisible(int position);

    boolean isKLineVisible();

    float getKLineWidth();

    int getKlineLeftMargin();

    int getDefaultKLineWidth();

    KChartMoveMode getDisplayModel();

    int getPeriodValue();

    void updateKLineView();

    void resetMoveView();

    void drawIndicator(KParam type, int index);

    void delayHideMoveView();

    void cancelHideMoveView();

    void setDetailVisible(boolean visible);

    boolean isDetailShown();

    void onDataReady();

    /**
     * Whether the K-line chart is in normal mode or cursor mode.
     */
    enum KChartMoveMode {
        NORMAL,
        CURSOR
    }
}
