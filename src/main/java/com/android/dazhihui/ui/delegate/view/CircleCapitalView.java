/*
 * Draws a ring chart from the values and colors last given to setData, and redraws on each call.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 资产环形图：每项金额占一段圆环，按所占比例画出，颜色与金额一一对应；全为 0 时画一个灰色整环。
 */
public class CircleCapitalView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private List<Double> values = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();

    public CircleCapitalView(Context context) {
        this(context, null);
    }

    public CircleCapitalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** 各项金额及其颜色（同序） */
    public void setData(List<Double> values, List<Integer> colors) {
        this.values = values;
        this.colors = colors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the centered square of the smaller side, with a stroke one eighth of that
        // side. The oval is inset by half the stroke so the whole stroke stays inside the square.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 8;
        paint.setStrokeWidth(stroke);
        oval.set((getWidth() - size) / 2 + stroke / 2, (getHeight() - size) / 2 + stroke / 2,
                (getWidth() + size) / 2 - stroke / 2, (getHeight() + size) / 2 - stroke / 2);
        double total = 0;
        for (Double value : values) {
            // Negative values count as zero, both in the total and in their own sweep.
            total += Math.max(0, value);
        }
        if (total <= 0) {
            paint.setColor(Color.LTGRAY);
            canvas.drawArc(oval, 0, 360, false, paint);
            return;
        }
        // Drawing starts at the top (-90 degrees) and goes clockwise. Values 30 and 10 give a
        // total of 40 and sweeps of 270 and 90 degrees. colors needs at least as many entries as
        // values.
        float start = -90;
        for (int i = 0; i < values.size(); i++) {
            float sweep = (float) (Math.max(0, values.get(i)) / total * 360);
            paint.setColor(colors.get(i));
            canvas.drawArc(oval, start, sweep, false, paint);
            start += sweep;
        }
    }
}
