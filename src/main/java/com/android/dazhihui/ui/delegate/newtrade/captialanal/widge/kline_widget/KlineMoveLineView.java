/*
 * Draws a crosshair over a candlestick chart that belongs to a KlineView holder. The holder
 * supplies the data model, the selected screen index, the candle width, the layout heights, the
 * price range and the line colour. When a candle is selected, the view draws a vertical line
 * through that candle's centre, across both the price area and the parameter area below it, and a
 * horizontal line at that candle's column-4 value scaled into the price area. setHolder must be
 * called before the first draw, because onDraw reads the holder and its data model without null
 * checks.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.kline_widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;

public class KlineMoveLineView extends View {
    private int averageViewHeight;
    private int bottomMargin;
    private KlineView holder;
    protected Paint paint;
    private int rightDistance;
    private int topMargin;

    public KlineMoveLineView(Context context) {
        super(context);
        initPaint();
    }

    public KlineMoveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public KlineMoveLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    protected void initPaint() {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG. The colour set here is replaced by the holder's
        // move-line colour on every draw.
        this.paint = new Paint(1);
        this.paint.setColor(-1);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeWidth(2.0f);
        // These are pixel defaults. averageViewHeight and rightDistance can be replaced through
        // their setters, while the top and bottom margins always stay equal.
        this.averageViewHeight = getResources().getDimensionPixelSize(R.dimen.dip20);
        this.topMargin = getResources().getDimensionPixelSize(R.dimen.dip5);
        this.bottomMargin = this.topMargin;
        this.rightDistance = getResources().getDimensionPixelSize(R.dimen.dip80);
        setBackgroundColor(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        this.paint.setColor(this.holder.getMoveLineColor());
        StockVo dataModel = this.holder.getDataModel();
        int[][] kdata = dataModel.getKData();
        int kOff = dataModel.getKLineOffset();
        int screenIndex = this.holder.getScreenIndex();
        int kWidth = this.holder.getKLineWidth();
        long[][] kAvgData = this.holder.getAvgPrice();
        int paddingLeft = getPaddingLeft();
        // The price area starts below the averages strip plus the top padding, and ends
        // bottomMargin plus the bottom padding above the holder's K-line view height.
        int paddingTop = this.averageViewHeight + getPaddingTop();
        int paddingBottom = this.bottomMargin + getPaddingBottom();
        long chartMaxValue = this.holder.getKLineViewMaxValue();
        long chartMinValue = this.holder.getKLineViewMinValue();
        int chartHeight = (this.holder.getKLineViewHeight() - paddingTop) - paddingBottom;
        // A screenIndex of -1 means no candle is selected, so nothing is drawn.
        if (screenIndex != -1 && kAvgData != null && kdata != null) {
            // vertical line through the centre of the selected candle
            float x = (float) ((screenIndex * kWidth) + paddingLeft + (kWidth / 2));
            // The first segment runs from the bottom of the averages strip to the bottom of the
            // price area. With screenIndex 3, kWidth 10 and paddingLeft 4, x is 30 + 4 + 5 = 39.
            canvas.drawLine(x, (float) this.averageViewHeight, x, (float) this.holder.getKLineViewHeight(), this.paint);
            // The second segment starts below the middle layout and spans only the parameter view,
            // so nothing is drawn over the gap between the two charts.
            int y1 = this.holder.getKLineViewHeight() + this.holder.getMiddleLayoutHeight();
            canvas.drawLine(x, (float) y1, x, (float) (y1 + this.holder.getParamsViewHeight()), this.paint);
            // Adding the scroll offset turns the on-screen position into an index into the full
            // data. The index is then clamped to the last average row, and an index still outside
            // kdata draws no horizontal line.
            int index = screenIndex + kOff;
            if (index > kAvgData.length - 1) {
                index = kAvgData.length - 1;
            }
            if (index < 0 || index >= kdata.length) {
                return;
            }
            // horizontal line at the close price of the selected candle
            int y = valueToY(kdata[index][4] - chartMinValue, chartMaxValue - chartMinValue, paddingTop, chartHeight);
            float f = (float) y;
            canvas.drawLine((float) (paddingLeft + 1), f, (float) (getWidth() - this.rightDistance - 1), f, this.paint);
        }
        canvas.restore();
    }

    public void setHolder(KlineView holder) {
        this.holder = holder;
    }

    public void setAverageViewHeight(int averageViewHeight) {
        this.averageViewHeight = averageViewHeight;
    }

    /**
     * Maps a value measured from the chart minimum to a pixel row, with larger values drawn
     * higher. range is h - 1, so with h = 101, value 50 and viewValue 200 the result is 100 - 25 +
     * start = start + 75. A value of 0 lands on the bottom row, and a value equal to viewValue
     * lands on start.
     */
    private int valueToY(long value, long viewValue, int start, int h) {
        long range = h - 1;
        return (int) (range - value * range / viewValue) + start;
    }

    public void setRightDistance(int rightDistance) {
        this.rightDistance = rightDistance;
    }
}
