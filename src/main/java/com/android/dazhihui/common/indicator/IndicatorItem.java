/*
 * Supplies the title a tab strip shows for one item.
 */
package com.android.dazhihui.common.indicator;

/**
 * 页签条（CommonTopTitleLableLayout）里的一项：显示的标题。
 */
public interface IndicatorItem {
    String getTitle();
}
