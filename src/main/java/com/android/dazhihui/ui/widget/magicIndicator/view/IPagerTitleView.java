/*
 * Callbacks a title view receives as its page scrolls in or out, with a progress percentage, and
 * when it becomes selected or deselected.
 */
package com.android.dazhihui.ui.widget.magicIndicator.view;

public interface IPagerTitleView
{
    void onEnter(int index, int totalCount, float enterPercent, boolean isLeftToRight);
    
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);
    
    void onSelected(int index, int totalCount);
    
    void onDeselected(int index, int totalCount);
}
