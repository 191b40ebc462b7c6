/*
 * Attaches an AutofitHelper to each child added to this frame layout, configured from the
 * AutofitTextView attributes declared on the layout. The attributes are read once in the
 * constructor, and each addView applies them to the new child. Every child is cast to TextView, so
 * only TextViews may be added.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.dazhihui.R;

import java.util.WeakHashMap;

public class AutofitLayout extends FrameLayout {
    private boolean sizeToFit;

    private float minTextSize;

    private float precision;

    /**
     * Weak keys let a removed child be collected without this map holding it.
     */
    private WeakHashMap<View, AutofitHelper> helpers = new WeakHashMap<View, AutofitHelper>();

    public AutofitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public AutofitLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    private void readAttributes(Context context, AttributeSet attrs,
            int defStyle) {
        boolean sizeToFit = true;
        // -1 means unset; addView then leaves the helper's own minimum text size in place.
        int minTextSize = -1;
        float precision = -1f;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.AutofitTextView, defStyle, 0);

            sizeToFit = a
                    .getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
            minTextSize = a.getDimensionPixelSize(
                    R.styleable.AutofitTextView_minTextSize, -1);
            precision = a.getFloat(R.styleable.AutofitTextView_precision, -1f);

            a.recycle();
        }
        this.sizeToFit = sizeToFit;
        this.minTextSize = minTextSize;
        this.precision = precision;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        TextView textview = (TextView) child;
        AutofitHelper helper = AutofitHelper.attach(textview);

        helper.setEnabled(sizeToFit);

        // Only positive values override the helper's defaults, so the -1 sentinels leave them
        // untouched.
        if (precision > 0) {
            helper.setPrecision(precision);
        }
        if (minTextSize > 0) {
            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
        }

        helpers.put(textview, helper);
    }

}
