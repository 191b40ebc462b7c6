/*
 * Draws the five-day chart's crosshair. On each draw it reads the stock model, the selected day
 * and the selected minute from the container. It puts a vertical line at that minute's column and
 * a horizontal line at its price, then writes the minute's date and time in a boxed label along
 * the bottom edge. The y mapping uses the height of the container's price view, so the horizontal
 * line sits on that chart's scale. setHolder must be called before the first draw, and viewHeight
 * is 0 until onSizeChanged runs.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.DrawUtils;

public class FiveDayMoveLineView extends View {
    private StockVo stock;
    private Paint paint;
    private int textSize;
    private int lineColor;
    private int textColor;
    private int borderColor;
    private int boxFillColor;
    private float lineWidth;
    private StockVo.FiveDayData dayData;
    private FiveDayChartContainer holder;
    /**
     * Holds the height from onSizeChanged and stays 0 until the first layout; every bottom-edge
     * position in onDraw is measured from it.
     */
    private int viewHeight;

    public FiveDayMoveLineView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init();
    }

    /**
     * Only BLACK gets the dark palette, and every other look face gets the light one;
     * postInvalidate requests a redraw even when called off the UI thread.
     */
    public void applyTheme(LookFace simpleTheme) {
        if (simpleTheme == LookFace.BLACK) {
            lineColor = 0xffD7E3EC;
            textColor = 0xffB4BDCE;
            boxFillColor = 0xff28303B;
            borderColor = 0xff656B6E;
            lineWidth = 1.8f;
        } else {
            lineColor = 0xff3E6AC5;
            textColor = 0xff222222;
            boxFillColor = 0xffDBDBDB;
            borderColor = 0xff999999;
            lineWidth = 2.1f;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        stock = holder.getDataModel();
        if (stock == null) return;
        // j is the day column and indexes getFiveDayDatas() unchecked, so it must be a valid day;
        // i is the minute row and is range-checked below.
        int j = holder.getScreenPage();
        int i = holder.getScreenIndex();
        dayData = stock.getFiveDayDatas()[j];
        if (dayData == null) return;
        if (dayData.mMinData == null) return;
        if (dayData.mMinData.length == 0) return;
        if (i < 0 || i >= dayData.mMinData.length) return;
        if (dayData.mMinData[i] == null) return;
        canvas.save();
        int w = getWidth();
        int left = getPaddingLeft();
        int right = getPaddingRight();
        // Flooring left at 2 and splitting the width into five equal columns is the same layout
        // the price chart uses, so the crosshair lands over the same minute.
        left = left < 2 ? 2 : left;
        right = getPaddingRight();
        int avgWidth = (w - left - right) / 5;
        int maxPrice = holder.getMinChartTreadPriceMaxValue();
        int minPrice = holder.getMinChartTreadPriceMinValue();
        int diffPrice = maxPrice - minPrice;
        // Worked: width 500, left 2 and right 0 give avgWidth 99; day 1, minute 120 of 240 gives 2
        // + 99 + 97 * 120 / 240 = 149.5.
        float currx = left + avgWidth * j + (avgWidth - 2) * 1f * i / dayData.mMinData.length;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);
        // The vertical line stops textSize + 10 px above the bottom padding, leaving room for the
        // label box.
        canvas.drawLine(currx, getPaddingTop(), currx, viewHeight - getPaddingBottom() - textSize - 10, paint);
        // Column 1 of a minute row is the price; column 0 is the time shown in the label.
        float curry = priceToY(dayData.mMinData[i][1] - minPrice, diffPrice);
        canvas.drawLine(left, curry, w, curry, paint);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.STROKE);
        String text = NumberFormatter.formatDate(dayData.dateTime)
                + " " + NumberFormatter.formatTime(dayData.mMinData[i][0]);
        int hw = DrawUtils.getTextWidthAtSize(text, textSize) / 2;
        // keep the label box inside the view horizontally
        float xspace = 5.0f;
        // Example: half-width 40 and currx 20 give 20 - 40 - 5 < 0, so the centre moves to 45 and
        // the box spans 0 to 90; the right-hand branch mirrors this against the width minus the
        // right padding.
        if (currx - hw - xspace < 0) {
            xspace = hw + xspace;
            currx = xspace;
        } else if (currx + hw + xspace > getWidth() - right) {
            xspace = getWidth() - right - (hw + xspace);
            currx = xspace;
        }
        RectF rect = new RectF(currx - hw - 5, viewHeight - getPaddingBottom() - textSize
                - paint.getFontMetrics().bottom, currx + hw + 5, viewHeight - getPaddingBottom());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(boxFillColor);
        canvas.drawRect(rect, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        canvas.drawRect(rect, paint);
        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline is the box top minus the negative ascent, so the top of the text lines up
        // with the top of the box.
        canvas.drawText(text, currx,
                viewHeight - getPaddingBottom() - textSize
                        - paint.getFontMetrics().ascent - paint.getFontMetrics().bottom,
                paint);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
    }

    public void setHolder(FiveDayChartContainer holder) {
        this.holder = holder;
    }

    public FiveDayMoveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init();
    }

    public FiveDayMoveLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init();
    }


    private void init() {
        textSize = getResources().getDimensionPixelSize(R.dimen.font11);
        applyTheme(AppConfig.getInstance().getLookFace());
    }

    /**
     * Maps a price offset above minPrice to a y inside the price view, with the maximum at the
     * top: height 202, diff 100 and value 50 give 202 - 50 * 200 / 100 - 2 = 100. Negative offsets
     * count as 0 and results are floored at 0. A zero diffPrice gives infinity or NaN from the
     * float division, both fail yyy > 0, and the method returns 0.
     */
    private float priceToY(int value, int diffPrice) {
        int height = holder.getTreadPriceView().getHeight();
        float yyy = height - (value < 0 ? 0 : value)
                * (height - 2) * 1.0f
                / diffPrice - 2;
        return yyy > 0 ? yyy : 0;
    }

}
