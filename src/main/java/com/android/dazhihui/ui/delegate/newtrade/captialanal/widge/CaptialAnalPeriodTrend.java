package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.model.CaptialAnalItem;
import com.android.dazhihui.util.Functions;

import java.util.List;

/**
 * The capital flow part of the capital analysis: the period's money in and out, the net, and the
 * day-by-day chart (CaptialTrendChart).
 */
public class CaptialAnalPeriodTrend extends LinearLayout {
    private final TextView summaryView;
    private final CaptialTrendChart trendView;
    private ScrollView parentScroll;
    private int dataType;

    public CaptialAnalPeriodTrend(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setText("资金流入流出");
        title.setTextColor(getResources().getColor(R.color.captial_stock_gray));
        addView(title);
        summaryView = new TextView(context);
        summaryView.setTextColor(0xFF333333);
        addView(summaryView);
        trendView = new CaptialTrendChart(context);
        addView(trendView, new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.dip120)));
    }

    /** The period (0 this month ... 4 the last year) the data is for. */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setParentScroll(ScrollView parentScroll) {
        this.parentScroll = parentScroll;
    }

    public CaptialTrendChart getTrendView() {
        return trendView;
    }

    /** The days of the period; the sums are shown above the chart. */
    public void setTrendData(List<CaptialAnalItem> items, boolean animate) {
        String in = "0";
        String out = "0";
        for (CaptialAnalItem item : items) {
            in = Functions.addValues(in, item.inflow).toString();
            out = Functions.addValues(out, item.outflow).toString();
        }
        summaryView.setText(items.isEmpty() ? "" : "流入 " + in + "  流出 " + out
                + "  净流入 " + Functions.subtract(in, out).toString());
        trendView.setData(items);
    }
}
