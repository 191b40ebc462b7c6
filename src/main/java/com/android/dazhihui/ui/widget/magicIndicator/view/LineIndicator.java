/*
 * Draws a rounded bar along the bottom edge of the view. Its ends are worked out per title from
 * the list handed over by the navigator, according to the mode. During a swipe the ends are
 * interpolated linearly between the current and the next title.
 */
package com.android.dazhihui.ui.widget.magicIndicator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.android.dazhihui.ui.widget.indicator.model.PagerTitleItem;

import java.util.List;

/**
 * 标题下方的横线指示器。模式 0：与标题同宽；1：与标题文字同宽；2：固定宽度（setLineWidth）。
 */
public class LineIndicator extends View implements IndicatorHandler
{
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    /**
     * The default 0 means `MODE_MATCH_EDGE`. Any value other than 1 or 2 behaves the same way.
     */
    private int mode;
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    /**
     * Without colours the paint keeps its default colour, black.
     */
    private int[] colors;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private List<PagerTitleItem> items;

    public LineIndicator(Context context)
    {
        super(context);
        // The defaults are 3 dp high and 10 dp wide. The width is only used in `MODE_EXACTLY`.
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        lineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * None of the setters redraw. A change shows on the next scroll or selection callback.
     */
    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public void setRoundRadius(float roundRadius)
    {
        this.roundRadius = roundRadius;
    }

    public void setLineWidth(float lineWidth)
    {
        this.lineWidth = lineWidth;
    }

    public void setLineHeight(float lineHeight)
    {
        this.lineHeight = lineHeight;
    }

    public void setColors(int... colors)
    {
        this.colors = colors;
    }

    private float left(PagerTitleItem item)
    {
        if (mode == MODE_WRAP_CONTENT)
        {
            return item.contentLeft;
        }
        if (mode == MODE_EXACTLY)
        {
            // A fixed-width line centered on the title: center 100 and width 30 give 85 to 115.
            return item.horizontalCenter() - lineWidth / 2;
        }
        return item.left;
    }

    private float right(PagerTitleItem item)
    {
        if (mode == MODE_WRAP_CONTENT)
        {
            return item.contentRight;
        }
        if (mode == MODE_EXACTLY)
        {
            return item.horizontalCenter() + lineWidth / 2;
        }
        return item.right;
    }

    @Override
    public void onDataChanged(List<PagerTitleItem> dataList)
    {
        this.items = dataList;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        if (items == null || items.isEmpty())
        {
            return;
        }
        // Both indices are clamped into the list. On the last page, next equals current, so the
        // line stays put whatever the offset.
        PagerTitleItem current = items.get(Math.min(Math.max(position, 0), items.size() - 1));
        PagerTitleItem next = items.get(Math.min(Math.max(position + 1, 0), items.size() - 1));
        // Interpolation example: current edges 0 to 100, next edges 100 to 180, offset 0.25 gives
        // l = 25 and r = 120.
        float l = left(current) + (left(next) - left(current)) * positionOffset;
        float r = right(current) + (right(next) - right(current)) * positionOffset;
        lineRect.set(l, getHeight() - lineHeight, r, getHeight());
        if (colors != null && colors.length > 0)
        {
            // The colour switches by integer position and cycles through the array. It is not
            // blended during a swipe.
            paint.setColor(colors[Math.abs(position) % colors.length]);
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position)
    {
        // Jumps straight to the page with a zero offset.
        onPageScrolled(position, 0f, 0);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Draws the last computed rectangle. Before the first callback it is an empty rectangle at
        // the origin.
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }
}
