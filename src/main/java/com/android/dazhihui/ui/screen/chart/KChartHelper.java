/*
 * Static defaults and checks for a K-line container; apart from hasStockData, each returns a fixed
 * value regardless of the container: the day period, cursor off, index 0, and no highlight.
 */
package com.android.dazhihui.ui.screen.chart;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.stockchart.KLineSettings.KLinePeriod;
import com.android.dazhihui.util.Functions;

public final class KChartHelper {
    public static KLinePeriod getPeriodDay(KChartContainer container) {
        return KLinePeriod.PERIOD_DAY;
    }

    public static int getPeriodDayValue(KChartContainer container) {
        return KLinePeriod.PERIOD_DAY.getValue();
    }

    public static boolean hasStockData(KChartContainer container) {
        // False when the container has no stock; otherwise Functions.checkStockType decides from
        // the stock's type and market type.
        StockVo stock = container.getDataModel();
        return stock != null && Functions.checkStockType(stock.getType(), stock.getMarketType());
    }

    public static boolean isCursorEnabled(KChartContainer container) {
        return false;
    }

    public static int getDefaultIndex(KChartContainer container) {
        return 0;
    }

    public static boolean isIndexHighlighted(KChartContainer container, int position) {
        return false;
    }
}
