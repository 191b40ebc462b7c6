/*
 * Contract MagicIndicator drives: attach and detach around setNavigator, plus forwarded page
 * events.
 */
package com.android.dazhihui.ui.widget.magicIndicator.view;

public interface Navigator
{
    void onAttach();
    
    void onDetach();
    
    void onPageSelected(int index);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
