/*
 * Maps each K-line period to the period byte sent in a 2944 request. These values are the same as
 * the PERIOD_ constants in StockChartContainer.
 */
package com.android.dazhihui.ui.widget.stockchart;

/**
 * K 线设置。
 */
public class KLineSettings {

    /** K 线周期；value 是 2944 请求的周期字节。 */
    public enum KLinePeriod {
        PERIOD_MIN5(2),
        PERIOD_MIN15(3),
        PERIOD_MIN30(4),
        PERIOD_MIN60(5),
        PERIOD_DAY(7),
        PERIOD_WEEK(8),
        PERIOD_MONTH(9);

        private final int value;

        KLinePeriod(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
