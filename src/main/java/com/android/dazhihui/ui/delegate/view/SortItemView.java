/*
 * Shows one sort option as a vertically centred column of grey labels, with one TextView per label
 * created in setDate. setPosition marks the label matching the given text with the contract_color
 * colour and a down-arrow drawable on its right. resetColors returns every label to grey with no
 * drawable. Both rely on child i holding labels[i], so setDate must be called before either.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.dazhihui.R;
import com.blankj.utilcode.util.SizeUtils;

public class SortItemView extends LinearLayout {

    private String[] labels;

    public SortItemView(Context context) {
        super(context);
        init();
    }


    public SortItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SortItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Appends one TextView per label without removing earlier children.
     */
    public void setDate(String[] labels) {
        this.labels = labels;
        for (int i = 0; i < labels.length; i++) {
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            textView.setText(this.labels[i]);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
            addView(textView);
        }
    }


    /**
     * Every label equal to the given text is marked; if none matches, the column is left
     * unchanged.
     */
    public void setPosition(String label) {
        for (int i = 0; i < labels.length; i++) {
            if (TextUtils.equals(label, labels[i])) {
                TextView textView = (TextView) getChildAt(i);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.contract_color));
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.ic_stock_sort_down), null);
                textView.setCompoundDrawablePadding(SizeUtils.dp2px(2.0F));
            }
        }
    }

    /**
     * Passing nulls to setCompoundDrawables removes the arrow that setPosition added.
     */
    public void resetColors() {
        for (int i = 0; i < labels.length; i++) {
            TextView textView = (TextView) getChildAt(i);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
            textView.setCompoundDrawables(null, null, null, null);
        }
    }
}
