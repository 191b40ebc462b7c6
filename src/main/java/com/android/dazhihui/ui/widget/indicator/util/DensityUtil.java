/*
 * Converts dp to whole pixels using the display density.
 */
package com.android.dazhihui.ui.widget.indicator.util;

import android.content.Context;

/**
 * dp 与 px 换算。
 */
public class DensityUtil {

    public static int dip2px(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds half up: 3 dp at density 2.75 is 8.25+0.5, which truncates to 8 px.
        return (int) (dpValue * density + 0.5);
    }
}
