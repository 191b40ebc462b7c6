/*
 * Color source for chart rendering: the price palette, up and down colors, label and cursor line
 * colors, and rising and falling volume bar colors.
 */
package com.android.dazhihui.ui.screen.chart;

public interface DisplayConfig {

    int[] getPriceColors();

    int getDownColor();

    int getLabelTextColor();

    int getCursorLineColor();

    int getUpColor();

    int getVolumeFallColor();

    int getVolumeRiseColor();
}
