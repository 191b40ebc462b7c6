/*
 * A LinearLayout made clickable in its constructor, so it takes taps and pressed state with no
 * clickable attribute in XML.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 基金首页上的功能按钮（图标加文字的一块），可点击。
 */
public class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context) {
        // Passes null attrs so both constructors end up clickable.
        this(context, null);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
