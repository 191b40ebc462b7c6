/*
 * Thin wrappers over ResourcesCompat that read colors and drawables, passing a null theme.
 */
package com.android.dazhihui.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

/**
 * 资源读取的小工具。
 */
public class ResourceUtil {

    /** 读颜色资源（不带主题）。 */
    public static int getColor(Resources res, int colorId) {
        return ResourcesCompat.getColor(res, colorId, null);
    }

    public static Drawable getDrawable(Resources res, int drawableId) {
        return ResourcesCompat.getDrawable(res, drawableId, null);
    }
}
