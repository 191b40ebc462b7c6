/*
 * Builds, in code, two centered rows of white TextViews: a title row of name, code and a "融"
 * marker, and a price row of price, rate and change. Both the marker and the price row start
 * hidden. The setters only change text or visibility.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 个股子页面（成交明细、买卖队列）的标题栏：上行名称、代码与“融”标记，下行最新价、涨跌幅、涨跌额
 * （setShowPrice(false) 时不显示价格行）。
 */
public class StockChartHeaderTitleView extends LinearLayout {
    private final TextView nameView;
    private final TextView codeView;
    private final TextView rongView;
    private final LinearLayout priceRow;
    private final TextView priceView;
    private final TextView rateView;
    private final TextView changeView;

    public StockChartHeaderTitleView(Context context) {
        this(context, null);
    }

    public StockChartHeaderTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setGravity(Gravity.CENTER);
        // The name is 16sp and the rest 12sp. The order of text calls fixes the left-to-right
        // order in each row.
        nameView = text(titleRow, 16);
        codeView = text(titleRow, 12);
        rongView = text(titleRow, 12);
        rongView.setText("融");
        rongView.setVisibility(GONE);
        addView(titleRow);
        priceRow = new LinearLayout(context);
        priceRow.setGravity(Gravity.CENTER);
        priceView = text(priceRow, 12);
        rateView = text(priceRow, 12);
        changeView = text(priceRow, 12);
        // Because the row starts GONE, setPriceInfo shows nothing until setShowPrice(true).
        priceRow.setVisibility(GONE);
        addView(priceRow);
    }

    private TextView text(LinearLayout row, int sp) {
        TextView v = new TextView(getContext());
        // setTextSize with no unit treats the value as sp.
        v.setTextSize(sp);
        v.setTextColor(Color.WHITE);
        // Padding is given in raw pixels, not dp, so the gap does not scale with density.
        v.setPadding(4, 0, 4, 0);
        row.addView(v);
        return v;
    }

    public void setStockInfo(String name, String code) {
        nameView.setText(name);
        codeView.setText(code);
    }

    public void setHasRong(boolean hasRong) {
        // GONE drops the marker's width, so the name and code stay centered without it.
        rongView.setVisibility(hasRong ? VISIBLE : GONE);
    }

    public void setShowPrice(boolean show) {
        priceRow.setVisibility(show ? VISIBLE : GONE);
    }

    /** 最新价、涨跌幅（带 % 号）、涨跌额。 */
    public void setPriceInfo(String price, String rate, String change) {
        priceView.setText(price);
        rateView.setText(rate);
        changeView.setText(change);
    }
}
