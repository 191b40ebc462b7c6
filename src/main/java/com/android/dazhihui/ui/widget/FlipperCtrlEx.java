package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

import com.android.dazhihui.R;

/**
 * A Gallery with 3 px of vertical padding, no spacing between items and a fixed background.
 */
public class FlipperCtrlEx extends Gallery {
    private String[] items;

    public FlipperCtrlEx(Context context, AttributeSet attr) {
        super(context, attr);
        setPadding(0, 3, 0, 3);
        setSpacing(0);
        setBackgroundResource(R.drawable.btn2);
    }

    @Override // android.widget.AbsSpinner, android.widget.AdapterView
    public void setSelection(int position) {
        // The items array is indexed by position, so once set it must be long enough or this
        // throws.
        super.setSelection(position);
        if (this.items != null) {
            String str = this.items[position];
        }
    }
}
