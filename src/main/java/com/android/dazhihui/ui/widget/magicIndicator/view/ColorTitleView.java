/*
 * Pager title whose text colour is blended between normalColor and selectedColor as the pager
 * scrolls, while selection changes keep the superclass behaviour.
 */
package com.android.dazhihui.ui.widget.magicIndicator.view;

import android.content.Context;
import com.android.dazhihui.ui.widget.indicator.util.ColorEvaluator;

public class ColorTitleView extends SimplePagerTitleView
{
    public ColorTitleView(Context context)
    {
        super(context);
    }
    
    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight)
    {
        // Passes enterPercent with normalColor as the start and selectedColor as the end while
        // this title comes in.
        setTextColor(ColorEvaluator.evaluate(enterPercent, normalColor, selectedColor));
    }
    
    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight)
    {
        // Same blend with the ends swapped, starting from selectedColor as the title scrolls away.
        setTextColor(ColorEvaluator.evaluate(leavePercent, selectedColor, normalColor));
    }
    
    @Override
    public void onSelected(int index, int totalCount)
    {
        super.onSelected(index, totalCount);
    }
    
    @Override
    public void onDeselected(int index, int totalCount)
    {
        super.onDeselected(index, totalCount);
    }
}
