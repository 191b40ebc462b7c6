/*
 * Adds no behavior to ScrollView; it only provides the two constructors used from code and from
 * XML layouts.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 详情页的外层滚动容器（内放 NoScrollListView 等不自滚的列表）。
 */
public class CustomScrollView extends ScrollView {

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
