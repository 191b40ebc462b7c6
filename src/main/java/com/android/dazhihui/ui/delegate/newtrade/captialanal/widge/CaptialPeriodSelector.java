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

    private final TextView[] tabs = new TextView[LABELS.length];
    private PeriodSelectorListener listener;

    public CaptialPeriodSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < LABELS.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(LABELS[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTag(i);
            tab.setOnClickListener(this);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs[i] = tab;
        }
        select(0);
    }

    private void select(int index) {
        for (int i = 0; i < tabs.length; i++) {
            if (i == index) {
                tabs[i].setTextColor(getResources().getColor(R.color.captial_stock_blue));
                tabs[i].setBackgroundResource(R.drawable.blue_frame_bottom_line_shape);
            } else {
                tabs[i].setTextColor(getResources().getColor(R.color.captial_stock_gray));
                tabs[i].setBackgroundResource(R.color.captial_analysis_bg);
            }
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
