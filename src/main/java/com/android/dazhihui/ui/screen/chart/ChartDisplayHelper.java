/*
 * Static color lookups for chart drawing, each reading from the shared LinkageColorStyle instance
 * so every chart draws from one palette source.
 */
package com.android.dazhihui.ui.screen.chart;

import com.android.dazhihui.ui.screen.stock.linkage.LinkageColorStyle;

public final class ChartDisplayHelper {

    /**
     * Hands back whatever array the style instance returns with no copying here, so callers should
     * treat it as read-only.
     */
    public static int[] getPriceColors(DisplayConfig config) {
        return LinkageColorStyle.getInstance().getPriceColors();
    }

    public static int getDownColor(DisplayConfig config) {
        return LinkageColorStyle.getInstance().getDownColor();
    }

    public static int getLabelTextColor(DisplayConfig config) {
        return LinkageColorStyle.getInstance().getLabelTextColor();
    }

    public static int getCursorLineColor(DisplayConfig config) {
        return LinkageColorStyle.getInstance().getCursorLineColor();
    }

    /**
     * Named for rising, but its value comes from getUpColor, the same value DisplayConfig exposes
     * as its up color.
     */
    public static int getRiseColor(DisplayConfig config) {
        return LinkageColorStyle.getInstance().getUpColor();
    }

    public static int getVolumeFallColor(DisplayConfig config) {
        return LinkageColorStyle.getInstance().getVolumeFallColor();
    }

    public static int getVolumeRiseColor(DisplayConfig config) {
        return LinkageColorStyle.getInstance().getVolumeRiseColor();
    }
}
