/*
 * Draws a menu strip of titles whose sizes, colours and selection are all read through three
 * interfaces, so any owner can supply them. Each draw fills the background, shrinks both text
 * sizes together until all titles fit, and draws each title centred in an equal column, using the
 * selected colour and size for the index MenuSelection returns. A tap inside the area maps its x
 * to a column and reports it with onSelected; the drawer keeps no selection state of its own.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.right;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.android.dazhihui.ui.widget.stockchart.bond.BaseBondDrawer;
import com.android.dazhihui.util.CanvasTextUtil;

class TitleMenuDrawer extends BaseBondDrawer {

    /**
     * Supplies paddings, spacing between titles and the two text sizes, read fresh on every draw
     * and tap.
     */
    public interface MenuSize {
        int getMenuLeftPadding();

        int getMenuRightPadding();

        int getMenuTextSpace();

        int getMenuNormalTextSize();

        int getMenuSelectedTextSize();
    }

    /**
     * Background and text colours used for the strip.
     */
    public interface MenuSkin {
        int getMenuBackgroundColor();

        int getMenuNormalTextColor();

        int getMenuSelectedTextColor();
    }

    /**
     * Owns the selected index; onDraw reads it and handleClick reports taps to it.
     */
    public interface MenuSelection {
        int getSelectIndex();

        void onSelected(int index);
    }

    private final String[] titles;

    private final MenuSize size;
    private final MenuSelection selection;
    private final MenuSkin skin;

    public TitleMenuDrawer(String[] titles, MenuSelection selection, MenuSize size, MenuSkin skin) {
        this.selection = selection;
        this.titles = titles;
        this.size = size;
        this.skin = skin;
    }

    @Override
    public boolean handleClick(View view, int x, int y) {
        if (area.contains(x, y) && titles.length > 0) {
            // Column width divides by the number of titles, and the last title
            // takes every x up to area.right.
            int w = (area.width() - size.getMenuLeftPadding() - size.getMenuRightPadding()) / titles.length;

            for (int i = 0; i < titles.length; ++i) {
                // Example: two titles in a 230-wide area with paddings of 15 give w = 100; x = 90
                // selects title 0 (right 115), and any x from 115 up selects title 1.
                int right = i == titles.length - 1 ? area.right : (size.getMenuLeftPadding() + (i + 1) * w);

                if (right > x) {
                    selection.onSelected(i);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        if (area.isEmpty() || titles.length == 0) {
            return;
        }

        int w = area.width();
        int textSelectedSize = size.getMenuSelectedTextSize();
        int textNormalSize = size.getMenuNormalTextSize();
        paint.setTextSize(textSelectedSize);

        // The loop shrinks the text until the measured width fits or a size reaches 1. Paint is
        // updated after the decrement, so each check uses the current size.
        while (textSelectedSize > 1 && textNormalSize > 1 && size.getMenuLeftPadding() + size.getMenuRightPadding() + size.getMenuTextSpace() * titles.length + CanvasTextUtil.measureTotalWidth(paint, titles) > w) {
            --textSelectedSize;
            --textNormalSize;
            paint.setTextSize(textSelectedSize);
        }

        // Column width used for centring; e.g. width 230 with paddings 15 and two titles gives
        // 100, centring the titles at x = 65 and x = 165.
        w = (w - size.getMenuLeftPadding() - size.getMenuRightPadding()) / titles.length;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(skin.getMenuBackgroundColor());
        // The background covers the whole area before the titles are drawn over it.
        canvas.drawRect(area, paint);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(0);
        paint.setTextAlign(Paint.Align.CENTER);
        int selected = selection.getSelectIndex();

        for (int i = 0; i < titles.length; ++i) {
            String str = titles[i];
            // Only the selected title gets the selected size and colour; an index outside the
            // range leaves every title normal.
            if (i == selected) {
                paint.setColor(skin.getMenuSelectedTextColor());
                paint.setTextSize(textSelectedSize);
            } else {
                paint.setColor(skin.getMenuNormalTextColor());
                paint.setTextSize(textNormalSize);
            }
            Rect bound = CanvasTextUtil.measureTextBounds(paint, str);
            // The baseline is offset by -bound.top so the text's bounds sit centred vertically in
            // the area.
            canvas.drawText(str, size.getMenuLeftPadding() + (i + 0.5f) * w, area.top + (area.height() - bound.height()) / 2.0f - bound.top, paint);
        }
    }

}
