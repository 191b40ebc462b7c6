package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view whose text shrinks until it fits the view's width (AutofitHelper).
 */
public class SelfAdaptTextView extends TextView {

    public SelfAdaptTextView(Context context) {
        super(context);
        AutofitHelper.attach(this);
    }

    public SelfAdaptTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AutofitHelper.attach(this);
    }
}
