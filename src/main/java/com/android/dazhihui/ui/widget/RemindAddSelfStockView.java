/*
 * Compound view that, when constructed, inflates the remind_add_selfstock layout as its own
 * children and adds no other behaviour.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.android.dazhihui.R;

public class RemindAddSelfStockView extends LinearLayout {

	public RemindAddSelfStockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
	}
	
	private void inflateLayout(Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.remind_add_selfstock, this);
	}
	
}
