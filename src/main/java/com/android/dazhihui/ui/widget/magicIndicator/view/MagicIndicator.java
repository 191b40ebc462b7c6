/*
 * Frame that hosts one Navigator, filling itself with it when the navigator is a View, and relays
 * pager scroll and selection events to it. Both relays do nothing until a non-null navigator is
 * set.
 */
package com.android.dazhihui.ui.widget.magicIndicator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MagicIndicator extends FrameLayout
{
    private Navigator navigator;
    
    public MagicIndicator(Context context)
    {
        super(context);
    }
    
    public MagicIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public void onPageSelected(int position)
    {
        if (navigator != null)
        {
            navigator.onPageSelected(position);
        }
    }
    
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        if (navigator != null)
        {
            navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }
    
    public Navigator getNavigator()
    {
        return navigator;
    }
    
    public void setNavigator(Navigator navigator)
    {
        // Returning early avoids detaching and re-adding a navigator that is already in place.
        if (this.navigator == navigator)
        {
            return;
        }
        if (this.navigator != null)
        {
            this.navigator.onDetach();
        }
        this.navigator = navigator;
        // Runs even when the new navigator is null or not a View, so the old child is always
        // cleared.
        removeAllViews();
        // A navigator that is not a View is still stored and gets page events, but is never added
        // or sent onAttach.
        if (this.navigator instanceof View)
        {
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView((View)this.navigator, lp);
            this.navigator.onAttach();
        }
    }
}
