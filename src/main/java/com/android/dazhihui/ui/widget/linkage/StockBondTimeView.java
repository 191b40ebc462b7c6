/*
 * Draws the start and end times of each trading session on a single text line across the view.
 * Each session gets a share of the width proportional to its DealTime.getCount over dealTime.sum.
 * Every session after the first is preceded by a centred slash at its boundary, and the times
 * beside a slash are pushed away from it by the slash width. setDealTime and applyTheme store
 * state and request a redraw.
 */
package com.android.dazhihui.ui.widget.linkage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.TypefaceManager;
import com.android.dazhihui.ui.model.stock.DealTime;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;

public class StockBondTimeView extends View {
    private DealTime dealTime;
    private int textColor;

    public StockBondTimeView(Context context) {
        super(context);
        initView();
    }

    public StockBondTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StockBondTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs after the paint field initializer, so paint is ready here; the bold typeface is applied
     * once and kept.
     */
    private void initView() {
        int textSize = getResources().getDimensionPixelSize(R.dimen.dip10);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setStyle(Style.FILL_AND_STROKE);
        paint.setStrokeWidth(0);
        TypefaceManager.getInstance().applyBoldTypeface(paint);
        applyTheme(AppConfig.getInstance().getLookFace());
    }

    public void setDealTime(DealTime dealTime) {
        this.dealTime = dealTime;
        postInvalidate();
    }

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn without sessions or with a zero interval.
        if (dealTime == null || dealTime.dealTimes == null || dealTime.dealTimes.length == 0
                || dealTime.interval == 0) {
            return;
        }
        final Paint paint = this.paint;
        int sum = dealTime.sum;
        int width = getWidth();
        paint.setColor(textColor);
        // Width of the slash, used to push times away from each session boundary.
        int spacing = (int) paint.measureText("/");
        int count = 0;
        for (int i = 0; i < dealTime.dealTimes.length; ++i) {
            short startTime = dealTime.dealTimes[i][0];
            short endTime = dealTime.dealTimes[i][1];
            String lefttText = NumberFormatter.format(startTime);
            String rightText = NumberFormatter.format(endTime);
            // One pixel is reserved at each edge, plus one more: a width of 303 leaves 300 to
            // share.
            float drawWidth = (width - 2 - 1) * 1.0f;
            // Session start and end in pixels, from the running count: with sum 240 and two
            // sessions of 120, the first spans 1 to 151 and the second 151 to 301.
            float startX = count * drawWidth / sum + 1;
            count += dealTime.getCount(startTime, endTime);
            float endX = drawWidth * count / sum + 1;
            if (i > 0) {
                paint.setTextAlign(Align.CENTER);
                canvas.drawText("/", startX, -paint.ascent(), paint);
            }
            paint.setTextAlign(Align.LEFT);
            if (i > 0) {
                startX += spacing;
            }
            // A baseline of minus the ascent puts the top of the text at the view's top edge.
            canvas.drawText(lefttText, startX, -paint.ascent(), paint);
            // Only sessions followed by another have their end time pulled in, away from the next
            // slash.
            if (i < dealTime.dealTimes.length - 1) {
                endX = endX - spacing;
            }
            paint.setTextAlign(Align.RIGHT);
            canvas.drawText(rightText, endX, -paint.ascent(), paint);
        }
    }

    /**
     * 主题变化
     */
    public void applyTheme(LookFace lookFace) {
        // Only the BLACK look face gets its own colour; every other look face shares the second
        // colour.
        if (lookFace == LookFace.BLACK) {
            textColor = 0xFF6B7687;
        } else {
            textColor = 0xFF555555;
        }
        postInvalidate();
    }
}
