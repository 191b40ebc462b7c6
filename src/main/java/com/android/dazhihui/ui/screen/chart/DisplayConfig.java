package com.android.dazhihui.ui.screen.chart;

/**
 * Style values a chart container exposes for drawing its price, volume and grid lines.
 */
public interface DisplayConfig {

    int[] getPriceColors();

    int getCandleWidth();

    int getVolumeColorValue();

    int getGridCount();

    int getUpColor();

    int getFallColorValue();

    int getLineWidth();
}
