/*
 * A RelativeLayout that inflates the minute-chart layout and exposes the price widget and trade
 * volume view found in it as public fields for callers to drive.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.dazhihui.R;

public class MinuteControlView extends RelativeLayout {
    public MinutePriceWidgetView pricePanel;

    public MinuteTradeVolumeView volumePanel;

    /**
     * Metrics of the default display, read once in the constructor.
     */
    protected DisplayMetrics displayMetrics = null;

    public MinuteControlView(Context context) {
        this(context, null, 0);
    }

    public MinuteControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MinuteControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Colour 0 is fully transparent, so whatever is behind the view shows through.
        setBackgroundColor(0);
        initViews();
    }

    private void initViews() {
        // Inflated without a parent, so the root's own layout attributes are dropped. addView
        // supplies match_parent both ways, which RelativeLayout converts into its own params.
        View fl = LayoutInflater.from(getContext()).inflate(
                R.layout.main_page_minutectrl, null);
        fl.findViewById(R.id.minuteCtl_fl);
        pricePanel = (MinutePriceWidgetView) fl.findViewById(R.id.minute_price);
        volumePanel = (MinuteTradeVolumeView) fl.findViewById(R.id.minute_deals);
        addView(fl, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }
}
