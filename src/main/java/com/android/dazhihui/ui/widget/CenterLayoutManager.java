/*
 * A LinearLayoutManager whose smooth scrolls stop with the target item centred in the
 * RecyclerView, rather than just brought into view. smoothScrollToPosition builds a
 * CenterSmoothScroller on each call and starts it. That scroller replaces the offset computation
 * so that centres line up, and it sets a fixed scroll speed based on screen density.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 
 * 这个类继承LinearLayoutManager, 重写了smoothScrollToPosition方法, 平滑滚动后item位于中间位置
 * 
 */
public class CenterLayoutManager extends LinearLayoutManager{

	public CenterLayoutManager(Context context, int orientation,
			boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}
	
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A fresh scroller carries this call's target position, and startSmoothScroll hands it to
        // the RecyclerView to run.
        RecyclerView.SmoothScroller linearSmoothScroller =
                new CenterSmoothScroller(recyclerView.getContext());
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {

        public CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Returns the offset that puts the item's centre on the box's centre and ignores
            // snapPreference: for a box of 0..1000 and an item at 100..300, it gives 500 - 200 =
            // 300.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }
        
        @Override  
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics){  
            // Milliseconds per pixel, which works out to 100 ms per inch of travel: at 480 dpi
            // each pixel takes about 0.21 ms.
            return 100f / displayMetrics.densityDpi;  
        }  
    }
    
    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
}
