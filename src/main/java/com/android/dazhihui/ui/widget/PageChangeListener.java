/*
 * Declares no members of its own; implementers supply ViewPager's page-change callbacks.
 */
package com.android.dazhihui.ui.widget;

import androidx.viewpager.widget.ViewPager;
public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
