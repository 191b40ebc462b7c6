/*
 * Holds an anchor position and an integer offset, set only by the constructor and read back
 * through the two getters.
 */
package com.android.dazhihui.ui.delegate.model.screen;

/**
 * Badge 角标锚点配置

 */
public class BadgeRule {
    private AnchorPosition anchor;
    private int            offset;

    public BadgeRule(AnchorPosition anchor, int offset) {
        this.anchor = anchor;
        this.offset = offset;
    }

    public AnchorPosition getAnchor() {
        return anchor;
    }

    public int getOffset() {
        return offset;
    }

}
