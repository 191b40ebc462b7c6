/*
 * An auto-complete field that leaves its text as typed when a suggestion is chosen.
 */
package com.android.dazhihui.ui.delegate.screen.newbond;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class BondAutoCompleteTextView extends AutoCompleteTextView {
    public BondAutoCompleteTextView(Context context) {
        super(context);
    }

    public BondAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BondAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * AutoCompleteTextView calls this to write a chosen suggestion into the field; with an empty
     * body the typed text stays unchanged.
     */
    @Override
    protected void replaceText(CharSequence text) {
    }
}
