package com.android.dazhihui.ui.screen;

/**
 * 界面风格：黑色（夜间）与白色（日间）。
 */
public enum LookFace {
    BLACK,
    WHITE
}
