package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;

/**
 * The period tabs of the capital analysis: this month, and the last 2, 3, 6 and 12 months (the
 * period types 0 to 4 the analysis pages count back from). A tap selects the tab and tells the
 * listener; the selected tab is drawn blue over the underline.
 */
public class CaptialPeriodSelector extends LinearLayout implements View.OnClickListener {
    private static final String[] LABELS = {"本月", "近2月", "近3月", "近6月", "近1年"};

    public interface PeriodSelectorListener {
        void onPeriodChanged(int period);
    }

    private final TextView[] tabs;
    private PeriodSelectorListener listener;

    public CaptialPeriodSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        tabs = addTabs(this, LABELS, this, LayoutParams.MATCH_PARENT);
        select(0);
    }

    /** One tab a label on {@code bar}, each tagged with its index; a tap goes to {@code listener}. */
    static TextView[] addTabs(LinearLayout bar, String[] labels, View.OnClickListener listener, int height) {
        TextView[] tabs = new TextView[labels.length];
        for (int i = 0; i < labels.length; i++) {
            tabs[i] = new TextView(bar.getContext());
            tabs[i].setText(labels[i]);
            tabs[i].setGravity(Gravity.CENTER);
            tabs[i].setTag(i);
            tabs[i].setOnClickListener(listener);
            bar.addView(tabs[i], new LayoutParams(0, height, 1));
        }
        return tabs;
    }

    /** Tab {@code index} blue, the others grey. */
    static void highlight(TextView[] tabs, int index) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(tabs[i].getResources().getColor(i == index ? R.color.captial_stock_blue : R.color.captial_stock_gray));
        }
    }

    private void select(int index) {
        highlight(tabs, index);
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setBackgroundResource(i == index ? R.drawable.blue_frame_bottom_line_shape : R.color.captial_analysis_bg);
        }
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        select(index);
        if (listener != null) {
            listener.onPeriodChanged(index);
        }
    }

    public void setCaptialPeriodSelectorListener(PeriodSelectorListener listener) {
        this.listener = listener;
    }
}
