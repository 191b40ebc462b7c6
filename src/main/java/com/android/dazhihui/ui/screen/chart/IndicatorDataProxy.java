/*
 * IndicatorData that also exposes a backing IndicatorData through getProxy; IndicatorProxyHelper
 * reads every series from that backing object, so getProxy must not return null.
 */
package com.android.dazhihui.ui.screen.chart;

public interface IndicatorDataProxy extends IndicatorData {

    @Override
    long[][] getAvgCje();

    @Override
    long[][] getAvgPrice();

    @Override
    long[][] getAvgVol();

    @Override
    int[][] getBias();

    @Override
    int[] getCci();

    @Override
    int[][] getDma();

    @Override
    int[][] getKdj();

    @Override
    int[][] getMacd();

    IndicatorData getProxy();

    @Override
    int[][] getRsi();

    @Override
    int[][] getWr();
}
