/*
 * Names the reference points a badge position rule can be anchored to, such as the CONTENT_RIGHT
 * and CONTENT_TOP edges used for the tab title badge.
 */
package com.android.dazhihui.ui.delegate.model.screen;

/**
 * 角标对齐方式
 */
public enum AnchorPosition {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM,
    CONTENT_LEFT,
    CONTENT_TOP,
    CONTENT_RIGHT,
    CONTENT_BOTTOM,
    CENTER_X,
    CENTER_Y,
    LEFT_EDGE_CENTER_X,
    TOP_EDGE_CENTER_Y,
    RIGHT_EDGE_CENTER_X,
    BOTTOM_EDGE_CENTER_Y
}
