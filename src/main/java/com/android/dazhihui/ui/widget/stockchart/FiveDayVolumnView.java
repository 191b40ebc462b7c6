/*
 * Draws the five-day volume panel. drawContent lays out a border, a dotted midline and four dotted
 * day dividers. onDraw draws one 3 px bar per minute row per day, rising from the bottom to a
 * height scaled against the container's maximum volume. Each bar gets the up or down colour by
 * comparing column 0 of its row with the previous row, or with the day's closePrice for the first
 * row. paddingLeft is set in drawContent and read in onDraw.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;

public class FiveDayVolumnView extends StockChartBaseView {

    private int downColor;
    private StockVo.FiveDayData dayData;
    private int upColor;

    /**
     * Left padding floored at 2, written by drawContent.
     */
    int paddingLeft;
    private FiveDayChartContainer holder;
    private StockVo stock;
    private int maxVolume;

    public FiveDayVolumnView(Context context) {
        super(context);

        new Rect();
    }

    @Override
    protected void init() {
        super.init();
        applyTheme(AppConfig.getInstance().getLookFace());
        getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (holder == null) return;
        stock = holder.getDataModel();
        if (stock == null) return;
        canvas.save();
        if (stock != null) {
            // The ceiling comes from the container, so all five days share one scale.
            maxVolume = holder.getFiveDayMaxVol();
            int w = getWidth();
            int h = getHeight();
            int avgWidth = (w - paddingLeft) / 5;
            for (int j = 0; j < stock.getFiveDayDatas().length; j++) {
                dayData = stock.getFiveDayDatas()[j];
                if (dayData == null) continue;
                if (dayData.mMinData == null) continue;
                if (dayData.mMinData.length <= 0) continue;
                for (int i = 0; i < dayData.mMinData.length; i++) {
                    if (dayData.mMinData[i] == null) continue;
                    // Integer x: width 500 and paddingLeft 2 give avgWidth 99; day 3, row 120 of
                    // 240 gives 2 + 297 + 97 * 120 / 240 = 347.
                    int currx = paddingLeft + avgWidth * j + (avgWidth - 2) * i / dayData.mMinData.length;
                    // Column 3 of a minute row is the volume.
                    int curry = volumeToY(dayData.mMinData[i][3]);
                    int color = downColor;
                    // The first row compares with the day's closePrice, and a tie counts as up.
                    if (i == 0) {
                        if (dayData.mMinData[0][0] - dayData.closePrice >= 0) {
                            color = upColor;
                        }
                    } else {
                        // A null row i - 1 leaves the bar in the down colour.
                        if (dayData.mMinData[i - 1] != null
                                && dayData.mMinData[i][0] - dayData.mMinData[i - 1][0] >= 0) {
                            color = upColor;
                        }
                    }
                    float oldStrokeWidth = paint.getStrokeWidth();
                    paint.setColor(color);
                    // The 3 px stroke is set for this bar only and restored right after.
                    paint.setStrokeWidth(3);
                    canvas.drawLine(currx, curry, currx, h - 1, paint);
                    paint.setStrokeWidth(oldStrokeWidth);
                }
            }
        }
        canvas.restore();
    }

    public void setHolder(FiveDayChartContainer holder) {
        this.holder = holder;
    }

    public FiveDayVolumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Rect();
    }

    /**
     * Only bgColor depends on the theme; the up and down colours use the same resources in both
     * branches.
     */
    public void applyTheme(LookFace simpleTheme) {
        if (simpleTheme == LookFace.BLACK) {
            bgColor = getResources().getColor(R.color.minute_bg_line_color);
            getResources().getColor(R.color.minute_default_volum_text_color);
            downColor = getResources().getColor(R.color.minute_default_volum_low_color);
            upColor = getResources().getColor(R.color.minute_default_volum_up_color);
        } else {
            bgColor = getResources().getColor(R.color.minute_bg_line_color_white);
            getResources().getColor(R.color.minute_white_top_text);
            downColor = getResources().getColor(R.color.minute_default_volum_low_color);
            upColor = getResources().getColor(R.color.minute_default_volum_up_color);
        }
        updateColors(getWidth(), getHeight());
        postInvalidate();
    }

    public FiveDayVolumnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new Rect();
    }

    /**
     * Maps a volume to a y measured from the bottom: height 102, maxVolume 1000 and volume 250
     * give 102 - 2 - 25 = 75. With maxVolume 0 the float division does not throw, its result is
     * dropped, and every bar top sits at height - 2.
     */
    private int volumeToY(int volume) {
        int height = getHeight();
        int yyy = (int) (volume * 1.0f / maxVolume * (height - 2));
        return maxVolume == 0 ? height - 2 : height - 2 - yyy;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        paddingLeft = getPaddingLeft();
        paddingLeft = paddingLeft < 2 ? 2 : paddingLeft;
        canvas.save();
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.STROKE);
        float oldStrokeWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dip1));
        canvas.drawRect(paddingLeft, top, w - right, h - bottom, paint);
        // The single dotted line sits halfway between the top and bottom padding.
        int middleHeight = (h - top - bottom) / 2;
        int middleY = top + middleHeight;
        for (int x = paddingLeft + 6; x < w - right; x += 6) {
            canvas.drawLine(x, middleY, x + 1, middleY, paint);
        }
        // The same five-column split as the price panel, with four dotted dividers between the
        // days.
        int avgWidth = (w - paddingLeft - right) / 5;
        for (int i = 0; i < 4; i++) {
            int x = paddingLeft + (i + 1) * avgWidth;
            for (int j = top + 6; j < h - bottom; j += 6) {
                canvas.drawLine(x, j, x, j + 1, paint);
            }
        }
        paint.setStrokeWidth(oldStrokeWidth);
        canvas.restore();
    }
}
