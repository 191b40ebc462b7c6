/*
 * Font size setting; AppConfig.getTypeFace returns it and ScreenFragment syncs pages to it.
 */
package com.android.dazhihui.ui.screen;

/**
 * 字体大小：标准与大字体。
 */
public enum ScreenSize {
    NORMAL,
    LARGE
}
