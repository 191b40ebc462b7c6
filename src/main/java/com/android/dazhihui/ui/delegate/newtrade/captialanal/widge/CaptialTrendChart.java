/*
 * Draws a period's daily net inflow as bars around a horizontal centre line. setData swaps in the
 * day list, with null becoming an empty list, and asks for a redraw. onDraw scales every bar to
 * the largest absolute net value, so the biggest day reaches 2px from the top or bottom edge.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.model.CaptialAnalItem;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

/**
 * The capital flow chart of a period: one bar a day for the net inflow, up in red for money in,
 * down in blue for money out, scaled to the largest day.
 */
public class CaptialTrendChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<CaptialAnalItem> items = new ArrayList<>();

    public CaptialTrendChart(Context context) {
        super(context);
    }

    public CaptialTrendChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<CaptialAnalItem> items) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show on
        // the next draw.
        this.items = items != null ? items : new ArrayList<CaptialAnalItem>();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float middle = height / 2f;
        paint.setColor(getResources().getColor(R.color.captial_stock_gray));
        canvas.drawLine(0, middle, width, middle, paint);
        // The centre line is drawn even with no data or before layout; the bars need both a list
        // and a width.
        if (items.isEmpty() || width == 0) {
            return;
        }
        float max = 0;
        for (CaptialAnalItem item : items) {
            max = Math.max(max, Math.abs(Functions.parseFloat(item.netInflow)));
        }
        if (max == 0) {
            return;
        }
        float step = (float) width / items.size();
        for (int i = 0; i < items.size(); i++) {
            float value = Functions.parseFloat(items.get(i).netInflow);
            // With height 100 (middle 50), max 500 and value -250, top = 50 + 0.5 * 48 = 74, so
            // the bar runs from 50 down to 74.
            float top = middle - value / max * (middle - 2);
            paint.setColor(getResources().getColor(value >= 0 ? R.color.captial_stock_red : R.color.captial_stock_blue));
            // Each slot is width/size wide with a quarter trimmed from each side. min and max put
            // the edges in order for negative values.
            canvas.drawRect(i * step + step / 4, Math.min(top, middle), (i + 1) * step - step / 4, Math.max(top, middle), paint);
        }
    }
}
