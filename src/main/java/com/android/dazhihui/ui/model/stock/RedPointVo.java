/*
 * Read-only pair with no setters, so both text fields are filled reflectively and stay null when
 * absent.
 */
package com.android.dazhihui.ui.model.stock;

/**
 * 一个菜单项的小红点：版本（点过后记下，不再显示同一版本）与显示样式。
 */
public class RedPointVo {
    private String vs;
    private String style;

    public String getVs() {
        return vs;
    }

    public String getStyle() {
        return style;
    }
}
