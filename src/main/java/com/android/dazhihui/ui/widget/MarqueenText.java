/*
 * A TextView that always reports itself as focused, so TextView behaviour that depends on focus,
 * such as marquee scrolling, runs without real focus.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueenText extends TextView {
	public MarqueenText(Context context) {
		super(context);
	}

	public MarqueenText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueenText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
