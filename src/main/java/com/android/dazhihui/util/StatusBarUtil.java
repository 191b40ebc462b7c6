/*
 * Sets the status bar to a darkened, fully opaque version of a color, and switches the bar's icons
 * between dark and light by changing the decor view's visibility flags.
 */
package com.android.dazhihui.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

/**
 * 状态栏颜色：换肤后让状态栏跟标题栏同色。
 */
public class StatusBarUtil {

    /**
     * 把状态栏设为 color；alpha（0–255）越大颜色越暗，0 为原色。
     */
    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        if (activity == null) {
            return;
        }
        // Example: alpha 51 gives keep 0.8, so red 200 becomes (int)(160 + 0.5), which is 160.
        // Alpha 255 gives black. The +0.5 rounds to the nearest value, and the color's own alpha
        // is dropped.
        float keep = 1 - alpha / 255f;
        int dimmed = Color.argb(255, (int) (Color.red(color) * keep + 0.5f),
                (int) (Color.green(color) * keep + 0.5f), (int) (Color.blue(color) * keep + 0.5f));
        // This window flag is needed for the status bar color set next to be drawn.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(dimmed);
    }

    /** 状态栏文字与图标用深色（light 为 true，浅色底）或浅色（false）。 */
    public static void setStatusBarLightMode(Activity activity, boolean light) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit is set or cleared; all other visibility flags are kept.
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
