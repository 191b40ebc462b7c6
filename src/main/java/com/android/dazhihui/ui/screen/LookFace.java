package com.android.dazhihui.ui.screen;

/**
 * 界面风格：黑色（夜间）与白色（日间）。value 与保存的 dzh_look_face 相同：0 黑色，1 白色。
 */
public enum LookFace {
    BLACK(0),
    WHITE(1);

    private final int value;

    LookFace(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
