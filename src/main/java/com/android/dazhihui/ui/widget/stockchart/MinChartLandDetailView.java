/*
 * Draws caller-supplied strings in one row from left to right, each in its own color, with a fixed
 * gap between them and the row centered vertically. setData supplies the strings and colors,
 * setTextSize the font size, and both trigger a redraw.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;

public class MinChartLandDetailView extends View {
    private Paint paint;
    private String[] labels;
    private int[] colors;
    private int textSize;
    private int spacing;
    private Rect textBounds = new Rect();

    public MinChartLandDetailView(Context context) {
        super(context);
        initView();
    }

    public MinChartLandDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MinChartLandDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        this.textSize = getResources().getDimensionPixelSize(R.dimen.font14);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setTextSize((float) this.textSize);
        this.spacing = getResources().getDimensionPixelSize(R.dimen.dip10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // Nothing is drawn until setData has supplied both arrays; colors must have at least as
        // many entries as labels.
        if (this.labels != null && this.colors != null) {
            int rowTop = (height - this.textSize) / 2;
            this.paint.setTextSize((float) this.textSize);
            this.paint.setTextAlign(Align.LEFT);
            int x = 0;
            int offset = (int) this.paint.getFontMetrics().ascent;
            for (int columnCount = 0; columnCount < this.labels.length; columnCount++) {
                this.paint.setColor(this.colors[columnCount]);
                canvas.drawText(this.labels[columnCount], (float) x, (float) (rowTop - offset), this.paint);
                this.paint.getTextBounds(this.labels[columnCount], 0, this.labels[columnCount].length(), this.textBounds);
                // Each following string starts after the measured width of the previous one plus
                // the dip10 gap.
                x += this.textBounds.width() + this.spacing;
            }
        }
    }

    public void setData(String[] labels, int[] colors) {
        this.labels = labels;
        this.colors = colors;
        invalidate();
    }

    /**
     * Replaces the font dimension loaded in initView; because this uses invalidate, it must be
     * called on the UI thread.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        invalidate();
    }
}
