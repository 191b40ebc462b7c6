/*
 * Draws the order-book fields in two columns, with labels from a resource, and below them the tick
 * rows in three columns, all at one fixed row height. setInfoData and setTickData store arrays and
 * request a layout and redraw. onMeasure sets the height to (label rows + tick rows) * rowHeight
 * so that an enclosing ScrollView can scroll it, and setTickData scrolls that view back to the
 * top.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.android.dazhihui.R;

/**
 * 盘口页（PankouInformationFragment）的内容：上面两列的盘口字段（标签 pankou_information_labels，
 * 值与颜色按槽位由 setInfoData 交来），下面逐笔成交（时间、价格、量，第 0 行为最新）。
 */
public class PankouInformationView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String[] labels;
    private final int rowHeight;
    /**
     * Texts and colours are indexed like labels; a colour of 0 falls back to grey.
     */
    private String[] infoTexts;
    private int[] infoColors;
    /**
     * One row per trade with three cells each; the number of rows feeds the measured height.
     */
    private String[][] tickTexts;
    private int[][] tickColors;
    private ScrollView scrollView;

    public PankouInformationView(Context context) {
        this(context, null);
    }

    public PankouInformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labels = getResources().getStringArray(R.array.pankou_information_labels);
        rowHeight = getResources().getDimensionPixelSize(R.dimen.dip25);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font12));
    }

    /** 所在的 ScrollView：新的一页逐笔到了回到顶部（最新一行）。 */
    public void setOwnScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setInfoData(String[] texts, int[] colors) {
        infoTexts = texts;
        infoColors = colors;
        requestLayout();
        invalidate();
    }

    public void setTickData(String[][] texts, int[][] colors) {
        tickTexts = texts;
        tickColors = colors;
        // Layout is requested because a different tick count changes the height from onMeasure.
        requestLayout();
        invalidate();
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    private int infoRows() {
        // Two labels per row, rounded up; for example, 9 labels need 5 rows.
        return (labels.length + 1) / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = infoRows() + (tickTexts == null ? 0 : tickTexts.length);
        // Width comes from the spec whatever its mode. For example, 5 info rows and 20 ticks at 75
        // px give 1875 px.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rows * rowHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int half = width / 2;
        // The text baseline sits two thirds of the way down each row.
        int baseline = rowHeight * 2 / 3;
        for (int i = 0; i < labels.length; i++) {
            // Even indexes go in the left column and odd ones in the right; label i sits in row
            // i/2.
            int left = (i % 2) * half;
            int y = (i / 2) * rowHeight + baseline;
            paint.setColor(0xff888888);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(labels[i], left + 4, y, paint);
            boolean has = infoTexts != null && i < infoTexts.length && infoTexts[i] != null && infoTexts[i].length() > 0;
            // When has is true, infoColors[i] is read without a bound check, so infoColors must be
            // at least as long as infoTexts.
            paint.setColor(has && infoColors[i] != 0 ? infoColors[i] : 0xff888888);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(has ? infoTexts[i] : "--", left + half - 4, y, paint);
        }
        if (tickTexts == null) {
            return;
        }
        int top = infoRows() * rowHeight;
        Paint.Align[] aligns = {Paint.Align.LEFT, Paint.Align.CENTER, Paint.Align.RIGHT};
        // Time is left-aligned, price is centred on the midline and volume is right-aligned at the
        // right edge.
        int[] xs = {4, half, width - 4};
        for (int row = 0; row < tickTexts.length; row++) {
            for (int col = 0; col < 3; col++) {
                // Each tick row must hold at least three texts and three colours; a null text cell
                // is skipped.
                String text = tickTexts[row][col];
                if (text == null) {
                    continue;
                }
                paint.setColor(tickColors[row][col] != 0 ? tickColors[row][col] : 0xff888888);
                paint.setTextAlign(aligns[col]);
                canvas.drawText(text, xs[col], top + row * rowHeight + baseline, paint);
            }
        }
    }
}
