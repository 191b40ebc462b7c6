package com.android.dazhihui.ui.screen.chart;

import com.android.dazhihui.ui.screen.stock.linkage.LinkageColorStyle;

public final class ChartDisplayHelper {

    /**
     * Every getter ignores its config argument and reads the LinkageColorStyle singleton, so any
     * DisplayConfig passed in has no effect on the result.
     */
    public static int[] getPriceColors(DisplayConfig config) {
        return LinkageColorStyle.getInstance().getPriceColors();
    }

    /**
     * Returns the style's candle width, not a grid count, despite the method name.
     */
    public static int getGridCount(DisplayConfig config) {
        return LinkageColorStyle.getInstance().getCandleWidth();
    }

    public static int getVolumeColor(DisplayConfig config) {
        return LinkageColorStyle.getInstance().getVolumeColorValue();
    }

    /**
     * Returns the style's grid count as the tick count.
     */
    public static int getTickCount(DisplayConfig config) {
        return LinkageColorStyle.getInstance().getGridCount();
    }

    public static int getRiseColor(DisplayConfig config) {
        return LinkageColorStyle.getInstance().getUpColor();
    }

    public static int getFallColor(DisplayConfig config) {
        return LinkageColorStyle.getInstance().getFallColorValue();
    }

    public static int getLineWidth(DisplayConfig config) {
        return LinkageColorStyle.getInstance().getLineWidth();
    }
}
