/*
 * Receives the title item list and the pager's scroll and selection events, so an indicator can
 * follow the current page.
 */
package com.android.dazhihui.ui.widget.magicIndicator.view;

import com.android.dazhihui.ui.widget.indicator.model.PagerTitleItem;
import java.util.List;

public interface IndicatorHandler
{
    void onDataChanged(List<PagerTitleItem> dataList);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
