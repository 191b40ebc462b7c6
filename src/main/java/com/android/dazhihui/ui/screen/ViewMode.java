/*
 * Two view modes, each paired with a fixed int returned by getValue.
 */
package com.android.dazhihui.ui.screen;

public enum ViewMode {
    ORIGINAL(0),
    NEW(1);
    private int value;

    ViewMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
