/*
 * View that shows or hides an indicator sub-chart panel and reports which indicator type it is set
 * to.
 */
package com.android.dazhihui.ui.screen.chart;

public interface IndexSwitchView {
    void showIndexView();

    void hideIndexView();

    IndexType getMode();

    enum IndexType {
        DEAL_VOL(3),
        MACD(10),
        KDJ(11),
        RSI(12),
        CCL(13),
        LB(14);

        IndexType(int value) {
        }
    }
}
