/*
 * Draws one dot per page, centred in a row, where the current page's dot is opaque white and the
 * rest are half-transparent; onSwitched stores the page count and position and triggers a redraw.
 */
package com.android.dazhihui.ui.widget.flip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewFlow 的页码点：每页一个圆点，当前页实心白色，其余半透明，居中排成一行。
 */
public class CircleFlowIndicator extends View {
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int current;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        activePaint.setColor(0xffffffff);
        inactivePaint.setColor(0x80ffffff);
    }

    /** ViewFlow 翻到第 current 页（共 count 页）时调用。 */
    public void onSwitched(int count, int current) {
        this.count = count;
        this.current = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With zero or one page no dots are drawn.
        if (count <= 1) {
            return;
        }
        // Radius is a quarter of the height and centres sit three radii apart. For a height of 20,
        // width of 200 and 3 pages: radius 5, gap 15, start (200-30)/2 = 85, giving centres at 85,
        // 100 and 115.
        float radius = getHeight() / 4f;
        float gap = radius * 3;
        float start = (getWidth() - gap * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + gap * i, getHeight() / 2f, radius, i == current ? activePaint : inactivePaint);
        }
    }
}
