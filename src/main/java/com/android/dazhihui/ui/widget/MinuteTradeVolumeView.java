/*
 * Draws one vertical line per minute from the volume array and colours it by comparing each price
 * with the one before. Callers set the close price, point count, prices, volumes and number of
 * valid minutes. No setter calls invalidate, so a redraw must be requested separately.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 分时成交量柱：每分钟一根，高度按当日最大的一分钟成交量折算；价格比上一分钟涨（首分钟比昨收）为红，
 * 跌为绿，平为灰。与 MinutePriceWidgetView 同一横轴（一个交易日 totalPoints 个点）。
 */
public class MinuteTradeVolumeView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int closePrice;
    /**
     * The number of points across the day, 241 by default. It sets the x spacing, not how many
     * bars are drawn.
     */
    private int totalPoints = 241;
    private int length;
    private int[] prices;
    private int[] tradeData;

    public MinuteTradeVolumeView(Context context) {
        this(context, null);
    }

    public MinuteTradeVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClosePrice(int close) {
        closePrice = close;
    }

    public void set2942TotalPoint(int len) {
        totalPoints = len;
    }

    public void setData(int[] prices) {
        this.prices = prices;
    }

    /** 每分钟的成交量。 */
    public void setTradeData(int[] volumes) {
        this.tradeData = volumes;
    }

    public void setLength(int len) {
        length = len;
    }

    /** 清掉数据，不画柱；昨收与点数保留。 */
    public void reset() {
        length = 0;
        prices = null;
        tradeData = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (tradeData == null || prices == null || totalPoints <= 0 || height <= 0) {
            return;
        }
        // Bars are capped by length and by both array lengths; for example, length 100 with
        // 241-long arrays draws 100 bars.
        int count = Math.min(length, Math.min(tradeData.length, prices.length));
        int max = 0;
        for (int i = 0; i < count; i++) {
            max = Math.max(max, tradeData[i]);
        }
        // An all-zero volume would divide by zero in the height scale, so nothing is drawn.
        if (max <= 0) {
            return;
        }
        // Bar width is the slot width minus 1 px, and at least 1. For example, width 484 with 241
        // points gives (482/241)-1 = 1 px.
        paint.setStrokeWidth(Math.max(1f, (width - 2f) / totalPoints - 1f));
        for (int i = 0; i < count; i++) {
            // The first minute is compared with the close price.
            int previous = i == 0 ? closePrice : prices[i - 1];
            paint.setColor(prices[i] > previous ? 0xffef3939 : (prices[i] < previous ? 0xff4ca927 : 0xff999999));
            float x = (width - 3) * 1.0f * i / totalPoints + 1;
            // The largest volume reaches y=1 and zero stays at the bottom. For example, with
            // height 101 and half the maximum volume, top = 101 - 100*0.5 = 51.
            float top = height - (height - 1) * 1.0f * tradeData[i] / max;
            canvas.drawLine(x, height, x, top, paint);
        }
    }
}
