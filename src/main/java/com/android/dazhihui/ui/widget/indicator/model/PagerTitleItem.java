/*
 * Holds the edges of one title in pixels, plus the edges of its text; the indicator uses these to
 * place its line.
 */
package com.android.dazhihui.ui.widget.indicator.model;

/**
 * 一个标题在导航条里的位置：整个标题的边界和其中文字内容的边界（像素）。
 */
public class PagerTitleItem {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int contentLeft;
    public int contentTop;
    public int contentRight;
    public int contentBottom;

    public int width() {
        return right - left;
    }

    public int contentWidth() {
        return contentRight - contentLeft;
    }

    public int horizontalCenter() {
        // Integer division: left 10 and right 25 give width 15, so the center is 10+7 = 17.
        return left + width() / 2;
    }
}
