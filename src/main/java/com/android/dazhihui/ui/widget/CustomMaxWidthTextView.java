/*
 * Forces a single line with an ellipsis at the end on every construction path, since the one- and
 * two-argument constructors chain to this three-argument one.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 限宽的单行文字（如较长的基金名称）：宽度受 maxWidth 与父布局限制，放不下时末尾显示省略号。
 */
public class CustomMaxWidthTextView extends TextView {

    public CustomMaxWidthTextView(Context context) {
        this(context, null);
    }

    public CustomMaxWidthTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomMaxWidthTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set after super, so these values override maxLines or ellipsize from XML attributes.
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
