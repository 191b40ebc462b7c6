/*
 * A ScrollView that passes every scroll position change to one optional listener, after the
 * superclass has handled it.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NewsScrollView extends ScrollView{
	/**
	 * Holds one listener only; setting a new one replaces the old, and null stops the callbacks.
	 */
	private OnScrollChangedListener scrollListener;
	public NewsScrollView(Context context,  AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.initView();
	}

	public NewsScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView();
	}
	
	public NewsScrollView(Context context) {
		super(context);
		this.initView();
	}
	private void initView(){
		
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The superclass runs first, so the listener sees the view already in its new position.
		super.onScrollChanged(l, t, oldl, oldt);
		if(null!=scrollListener){
			scrollListener.onScrollChanged(l,t,oldl,oldt);
		}
	}
	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		scrollListener = listener;
	}
	public interface OnScrollChangedListener {
		public void onScrollChanged(int l, int t, int oldl, int oldt);
	}
}
