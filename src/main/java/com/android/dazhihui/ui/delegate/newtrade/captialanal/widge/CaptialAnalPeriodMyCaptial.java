/*
 * Builds a tab bar over two charts of the same height, with only one visible at a time. showMode
 * switches their visibility and feeds the trend chart from the list cached for the chosen mode, so
 * data that arrives while another mode is shown appears once its tab is picked. A tab tap switches
 * the mode first, then tells the listener.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.model.CapitalRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * "My capital" of the capital analysis, in three modes picked by its tabs: 0 the summary of the
 * period (MyCaptialZctjView), 1 the cumulative profit and 2 the total assets, day by day
 * (MyCaptialTrendView in its profit and asset modes). A tab tells the listener, which asks for the
 * mode's data.
 */
public class CaptialAnalPeriodMyCaptial extends LinearLayout implements View.OnClickListener {
    private static final String[] LABELS = {"资金概要", "累计盈亏", "总资产"};

    public interface ModeSelectedListener {
        void onModeChanged(int type);
    }

    private final TextView[] tabs;
    private final MyCaptialZctjView summaryView;
    private final MyCaptialTrendView trendView;
    private ModeSelectedListener listener;
    private int mode;
    /**
     * Cached lists for modes 1 and 2; the setters replace them, and the chart is redrawn at once
     * only when their mode is showing.
     */
    private List<CapitalRecord> ljykData = new ArrayList<>();
    private List<CapitalRecord> zzcData = new ArrayList<>();

    public CaptialAnalPeriodMyCaptial(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        // onClick reads each tab's index back from its Integer tag, so the tabs must carry their
        // index there.
        tabs = CaptialPeriodSelector.addTabs(bar, LABELS, this, getResources().getDimensionPixelOffset(R.dimen.dip40));
        addView(bar);
        int chartHeight = getResources().getDimensionPixelOffset(R.dimen.dip200);
        summaryView = new MyCaptialZctjView(context);
        addView(summaryView, new LayoutParams(LayoutParams.MATCH_PARENT, chartHeight));
        trendView = new MyCaptialTrendView(context);
        addView(trendView, new LayoutParams(LayoutParams.MATCH_PARENT, chartHeight));
        // Starts on the summary mode, without telling the listener.
        showMode(0);
    }

    private void showMode(int mode) {
        this.mode = mode;
        CaptialPeriodSelector.highlight(tabs, mode);
        summaryView.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        trendView.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
        if (mode == 1) {
            // The chart gets a copy of the cached list, never the list itself; the second argument
            // picks the profit (0) or asset (1) drawing.
            trendView.setData(new ArrayList<>(ljykData), 0);
        } else if (mode == 2) {
            trendView.setData(new ArrayList<>(zzcData), 1);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the tab already shown still redraws and tells the listener again.
        int index = (Integer) v.getTag();
        showMode(index);
        if (listener != null) {
            listener.onModeChanged(index);
        }
    }

    public void setParentScroll(ScrollView parentScroll) {
        trendView.setParentScroll(parentScroll);
    }

    public void setDataType(int period) {
        trendView.setPeriodDate(period);
    }

    /** The period's summary, in the order MyCaptialZctjView draws it. */
    public void setMyCaptialData(String a, String b, String c, String d, String e, String f) {
        // The six values are passed on unchanged and in the same order.
        summaryView.setData(a, b, c, d, e, f);
    }

    public void setLjykData(List<CapitalRecord> data) {
        ljykData = data;
        if (mode == 1) {
            trendView.setData(new ArrayList<>(data), 0);
        }
    }

    public void setZzcData(List<CapitalRecord> data) {
        zzcData = data;
        if (mode == 2) {
            trendView.setData(new ArrayList<>(data), 1);
        }
    }

    public void setMyCaptialModeSelectedListener(ModeSelectedListener listener) {
        this.listener = listener;
    }
}
