/*
 * Keeps maxTextSize as the largest size the text may use. After each layout and each text change,
 * it shrinks the actual size in 1px steps until the text fits the inner width or reaches 10sp.
 * Sizes set through setTextSize(float) move that ceiling, while fitText applies its sizes through
 * super in pixels and leaves the ceiling alone.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 单行文字：放不下时把字号缩小到能放下（最小 10sp），设回较短的文字时恢复原字号。
 */
public class CustomTextView extends TextView {
    private float maxTextSize;

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        // Captures the size from XML or the theme as the ceiling.
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // Updating the ceiling here makes a size set in code the new maximum, instead of one the
        // next fit would undo.
        maxTextSize = getTextSize();
    }

    /** 最多显示 maxLength 个字符，多出的截去。 */
    public void setMaxSize(int maxLength) {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    private void fitText() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, so nothing happens until onLayout runs.
        if (width <= 0 || maxTextSize <= 0) {
            return;
        }
        float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
        float size = maxTextSize;
        // A copy of the paint takes the trial sizes, so the view's own paint is untouched while
        // measuring.
        android.text.TextPaint paint = new android.text.TextPaint(getPaint());
        String text = getText().toString();
        paint.setTextSize(size);
        // For example, text 130px wide in a 100px box steps down from the ceiling until it fits or
        // hits the 10sp floor.
        while (size > min && paint.measureText(text) > width) {
            size -= 1;
            paint.setTextSize(size);
        }
        // Only a different size is applied, because setting it requests another layout, which runs
        // this method again.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
