/*
 * Draws the selected date range across the whole chart stack of a KlineView holder: two boundary
 * lines and a filled band. The band runs from the bottom of the averages strip down through the
 * price area, the middle layout and the parameter view. It spans from the start candle's left
 * edge, or the plot's left edge when the start is unset or scrolled off, to the end candle's right
 * edge, capped at the last visible candle. setHolder must be called before the first draw.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.kline_widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;

public class KlinePeriodView extends View {
    private int averageViewHeight;
    private int bottomMargin;
    private KlineView holder;
    protected Paint paint;
    private int topMargin;

    public KlinePeriodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public KlinePeriodView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    protected void initPaint() {
        this.paint = new Paint(1);
        this.paint.setColor(-1);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeWidth(2.0f);
        this.averageViewHeight = getResources().getDimensionPixelSize(R.dimen.dip20);
        this.topMargin = getResources().getDimensionPixelSize(R.dimen.dip5);
        this.bottomMargin = this.topMargin;
        getResources().getDimensionPixelSize(R.dimen.dip80);
        setBackgroundColor(0);
    }

    public void setRightDistance(int rightDistance) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        StockVo dataModel = this.holder.getDataModel();
        int[][] kdata = dataModel.getKData();
        int kOff = dataModel.getKLineOffset();
        int screenIndex = this.holder.getScreenIndex();
        int w = this.holder.getKLineWidth();
        int start = this.holder.getStartDateOffset();
        int end = this.holder.getEndDateOffset();
        int leftMargin = getPaddingLeft();
        getPaddingTop();
        getPaddingBottom();
        this.holder.getKLineViewHeight();
        // An end offset of -1 means there is no range, and an end left of the visible window also
        // draws nothing.
        if (end != -1 && end >= kOff) {
            this.paint.setColor(-1430208320);
            int top = this.averageViewHeight;
            // The band's bottom is the price view height, plus the middle layout height, plus the
            // holder's getParamViewVol value.
            int kVolViewHeight = this.holder.getKLineViewHeight() + this.holder.getMiddleLayoutHeight() + this.holder.getParamViewVol();
            if (end <= this.holder.getKLineSize() + kOff) {
                // With offset 10, width 8, left padding 0 and end 15, the end line sits at (5 × 8)
                // + 8 = 48, the right edge of that candle.
                float endX = (float) (((end - kOff) * w) + leftMargin + w);
                canvas.drawLine(endX, (float) top, endX, (float) kVolViewHeight, this.paint);
            }
            if (start != -1 && start >= kOff && start <= this.holder.getKLineSize() + kOff) {
                float startX = (float) (((start - kOff) * w) + leftMargin);
                canvas.drawLine(startX, (float) top, startX, (float) kVolViewHeight, this.paint);
            }
            this.paint.setColor(1441129957);
            float fromX;
            if (start == -1 || start < kOff) {
                fromX = (float) leftMargin;
            } else {
                // A start that is in view begins the band at that candle's left edge: start 12
                // with offset 10 and width 8 gives x 16.
                fromX = (float) (((start - kOff) * w) + leftMargin);
            }
            canvas.drawRect(fromX, (float) top, (float) Math.min(((end - kOff) * w) + leftMargin + w, leftMargin + (w * this.holder.getKLineSize())), (float) kVolViewHeight, this.paint);
        }
        canvas.restore();
    }

    public void setHolder(KlineView holder) {
        this.holder = holder;
    }

    public void setAverageViewHeight(int averageViewHeight) {
        this.averageViewHeight = averageViewHeight;
    }
}
