/*
 * Read access to computed indicator series, mostly as two-dimensional arrays, along with the
 * integer parameters each indicator was computed with, a lookup of those parameters by KParam, and
 * their text form.
 */
package com.android.dazhihui.ui.screen.chart;

import com.android.dazhihui.ui.widget.kline.KParam;

public interface IndicatorData {
    long[][] getAvgCje();

    long[][] getAvgPrice();

    long[][] getAvgVol();

    int[][] getKdj();

    int[][] getMacd();

    int[][] getDma();

    int[][] getRsi();

    int[] getCci();

    int[][] getWr();

    int[][] getBias();

    int[] getVolParams();

    int[] getKdjParams();

    int[] getMacdParams();

    int[] getDmaParams();

    int[] getRsiParams();

    int[] getCciParams();

    int[] getWrParams();

    int[] getBiasParams();

    int[] getMaParams();

    int[] getCjeParams();

    int[] getParamsFor(KParam type);

    /**
     * IndicatorParamHelper.formatParamsFor produces this text as a parenthesized list, such as
     * "(5,10,20)".
     */
    String formatParamsFor(KParam type);
}
