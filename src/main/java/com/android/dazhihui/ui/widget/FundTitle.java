/*
 * Builds a horizontal title row in code: a previous key, four value cells of equal weight and a
 * next key, all 36 dp tall. setFundData fills the cells, setCurrency hides the last two, and a tap
 * on either key is turned into a flag for TitleCallback. refreshTheme recolours every text for the
 * current LookFace and is called once at the end of construction.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.ui.screen.LookFace;

/**
 * 基金页的标题行：两端为上一只、下一只的切换键，中间四格行情数值（货币基金只显示前两格）。
 */
public class FundTitle extends LinearLayout implements View.OnClickListener {

    public interface TitleCallback {
        /** flag 0 为下一只，1 为上一只。 */
        void onSwitch(int flag);
    }

    private final TextView prevView;
    private final TextView nextView;
    private final TextView[] valueViews = new TextView[4];
    private TitleCallback callback;
    private boolean currency;

    public FundTitle(Context context) {
        this(context, null);
    }

    public FundTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // 36 dp in pixels, used as both width and height so the arrow keys are square; for
        // example, 108 px at density 3.
        int height = (int) (36 * density);
        prevView = new TextView(context);
        prevView.setText("◀");
        prevView.setGravity(Gravity.CENTER);
        prevView.setOnClickListener(this);
        addView(prevView, new LayoutParams(height, height));
        for (int i = 0; i < valueViews.length; i++) {
            valueViews[i] = new TextView(context);
            valueViews[i].setGravity(Gravity.CENTER);
            // Width 0 with weight 1 splits the space left after the two keys equally among the
            // four cells.
            addView(valueViews[i], new LayoutParams(0, height, 1));
        }
        nextView = new TextView(context);
        nextView.setText("▶");
        nextView.setGravity(Gravity.CENTER);
        nextView.setOnClickListener(this);
        addView(nextView, new LayoutParams(height, height));
        refreshTheme();
    }

    public void setCurrency(boolean currency) {
        this.currency = currency;
        // GONE rather than INVISIBLE, so cells 0 and 1 widen into the freed space. The hidden
        // cells keep their text.
        valueViews[2].setVisibility(currency ? GONE : VISIBLE);
        valueViews[3].setVisibility(currency ? GONE : VISIBLE);
    }

    /** 四格数值；null 或空项显示“--”。 */
    public void setFundData(String[] values) {
        for (int i = 0; i < valueViews.length; i++) {
            // A short or null array leaves the missing cells at "--". For example, {"1.02", ""}
            // shows 1.02 followed by three dashes.
            String v = values != null && i < values.length ? values[i] : null;
            valueViews[i].setText(v == null || v.length() == 0 ? "--" : v);
        }
    }

    public void setCallback(TitleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        // Any view other than nextView maps to 1. Only the two keys register this listener, so
        // that view is the previous key.
        callback.onSwitch(v == nextView ? 0 : 1);
    }

    public void refreshTheme() {
        // Reads the global look on each call, so this must be called again after the look changes.
        boolean white = AppConfig.getInstance().getLookFace() == LookFace.WHITE;
        int color = white ? 0xff333333 : 0xffcccccc;
        prevView.setTextColor(color);
        nextView.setTextColor(color);
        for (TextView v : valueViews) {
            v.setTextColor(color);
        }
    }
}
