/*
 * Two page themes; MainScreen maps LookFace WHITE to WHITE and any other value to BLACK.
 */
package com.android.dazhihui.ui.screen;

/**
 * 页面主题：黑色与白色。
 */
public enum PageTheme {
    BLACK,
    WHITE
}
