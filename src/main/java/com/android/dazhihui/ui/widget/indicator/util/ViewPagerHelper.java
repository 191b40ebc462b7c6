/*
 * Connects a `ViewPager` to a `MagicIndicator` by adding a page-change listener that forwards
 * scroll offsets and the selected page.
 */
package com.android.dazhihui.ui.widget.indicator.util;

import androidx.viewpager.widget.ViewPager;

import com.android.dazhihui.ui.widget.magicIndicator.view.MagicIndicator;

/**
 * 让指示器跟随 ViewPager 的滑动和翻页。
 */
public class ViewPagerHelper {

    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        // Adds a listener rather than replacing one, so binding the same pager twice forwards
        // every event twice.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            // Changes in scroll state are not forwarded to the indicator.
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
