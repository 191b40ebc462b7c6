/*
 * Contract for the intraday minute chart area: the trend price range and current price series, the
 * trend view and its size, normal or cursor mode, readiness, and the detail and indicator switch
 * views, plus commands to refresh, show the move view and clear the cursor.
 */
package com.android.dazhihui.ui.screen.chart;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.stockchart.bond.ILookFaceView;

public interface MinChartContainer2<F extends Fragment & ChartDataListener> extends ILookFaceView {

    int getScreenIndex();

    int getRightDistance();

    ChartHolder<F> getHolder();

    int getMinChartTreadPriceMaxValue();

    int getMinChartTreadPriceMinValue();

    int[] getMinChartTreadCurrentPrice();

    float getTreadPriceViewHeight();

    int getTreadPriceViewWidth();

    View getTreadPriceView();

    MinChartMoveMode getDisplayModel();

    StockVo getDataModel();

    boolean isMinChartReady();

    /**
     * 获得右下角明细view
     */
    <V extends View & DetailSwitchListener> V getDetailSwitchView();

    /**
     * 指标view
     */
    <V extends View & IndexSwitchView> V getIndexSwitchView();

    void setScreenIndex(int param);

    void setMoveViewVisibility(int visibility);

    void refreshMinChart();

    void setDetailVisible(boolean visible);

    void clearMinChartCursor();

    public static enum MinChartMoveMode {
        NORMAL,
        CURSOR
    }
}
