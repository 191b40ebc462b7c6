/*
 * A centered single-line text title that switches between two colours on selection. It reports the
 * bounds of its measured text, centered in its own box, so the indicator can match the text width.
 */
package com.android.dazhihui.ui.widget.magicIndicator.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 文字标题：选中时用选中色，未选中时用普通色。
 */
public class SimplePagerTitleView extends TextView implements PagerPositionDataProvider
{
    /**
     * Stays 0 until set, which is fully transparent as an ARGB colour.
     */
    protected int selectedColor;
    protected int normalColor;

    public SimplePagerTitleView(Context context)
    {
        super(context, null);
        setGravity(Gravity.CENTER);
        // Horizontal padding of 10 dp on each side. Vertical padding is none.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
    }

    public void setSelectedColor(int selectedColor)
    {
        this.selectedColor = selectedColor;
    }

    public void setNormalColor(int normalColor)
    {
        this.normalColor = normalColor;
        // Applied at once so the title has a colour before any selection callback. The selected
        // colour only takes effect on `onSelected`.
        setTextColor(normalColor);
    }

    @Override
    public void onSelected(int index, int totalCount)
    {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount)
    {
        setTextColor(normalColor);
    }

    /**
     * The gradual enter and leave callbacks do nothing, so the colour changes in one step on
     * selection.
     */
    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight)
    {
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight)
    {
    }

    private Rect textBounds()
    {
        // Measures the current text with the current paint, so the result follows text or size
        // changes made after layout.
        Rect bound = new Rect();
        String text = getText() == null ? "" : getText().toString();
        getPaint().getTextBounds(text, 0, text.length(), bound);
        return bound;
    }

    @Override
    public int getContentLeft()
    {
        // Coordinates are relative to the parent. Left 40, width 120 and text width 50 give
        // 40+60-25 = 75, and the right edge is 125.
        return getLeft() + getWidth() / 2 - textBounds().width() / 2;
    }

    @Override
    public int getContentTop()
    {
        return getTop() + getHeight() / 2 - textBounds().height() / 2;
    }

    @Override
    public int getContentRight()
    {
        return getLeft() + getWidth() / 2 + textBounds().width() / 2;
    }

    @Override
    public int getContentBottom()
    {
        return getTop() + getHeight() / 2 + textBounds().height() / 2;
    }
}
