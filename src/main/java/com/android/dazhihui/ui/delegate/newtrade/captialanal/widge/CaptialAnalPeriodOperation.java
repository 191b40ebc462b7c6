/*
 * Puts a line of counts above two rings side by side, each half the width, and fills each ring
 * with the share of buys or sells in the total.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;

/**
 * The operations of the period: how many buys and sells, and their shares of all operations on
 * two RingViews.
 */
public class CaptialAnalPeriodOperation extends LinearLayout {
    private final TextView countView;
    private final RingView buyRing;
    private final RingView sellRing;

    public CaptialAnalPeriodOperation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        countView = new TextView(context);
        countView.setTextColor(0xFF333333);
        addView(countView);
        LinearLayout rings = new LinearLayout(context);
        int size = getResources().getDimensionPixelOffset(R.dimen.dip80);
        buyRing = new RingView(context);
        sellRing = new RingView(context);
        rings.addView(buyRing, new LayoutParams(0, size, 1));
        rings.addView(sellRing, new LayoutParams(0, size, 1));
        addView(rings);
    }

    /**
     * Counts are shown truncated to whole numbers. For example, 3 buys, 1 sell and a total of 4
     * fill the rings to 0.75 and 0.25; a total of zero or less leaves both empty, with no
     * division.
     */
    public void setOperationData(float buyCount, float sellCount, float total) {
        countView.setText("买入" + (int) buyCount + "次  卖出" + (int) sellCount + "次  共" + (int) total + "次");
        buyRing.setData(total > 0 ? buyCount / total : 0);
        sellRing.setData(total > 0 ? sellCount / total : 0);
    }
}
