/*
 * A RadioButton whose button drawable is removed in the constructor, so only its text and
 * background show.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 标签栏用的单选按钮（不显示圆形按钮，只显示文字）。
 */
public class MyRadioButton extends RadioButton {
    public MyRadioButton(Context context) {
        this(context, null);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
    }
}
