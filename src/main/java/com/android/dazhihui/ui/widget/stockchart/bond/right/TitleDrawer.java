/*
 * Draws a row of menu titles in equal-width columns, highlighting the one whose index
 * MenuSelection reports, and turns a tap into a column index passed to MenuSelection.onSelected.
 * Sizes and colours come from BondDetailSwitchViewSize and BondSwitchDetailColor, and the text is
 * shrunk on each draw until all titles fit the area width.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.right;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.android.dazhihui.ui.widget.stockchart.bond.BaseBondDrawer;
import com.android.dazhihui.util.CanvasTextUtil;

class TitleDrawer extends BaseBondDrawer {
    public interface MenuSelection {
        int getSelectIndex();
        void onSelected(int index);
    }

    private final String[] titles;

    private final BondDetailSwitchViewSize size;
    private final MenuSelection selection;
    private final BondSwitchDetailColor skin;

    public TitleDrawer(String[] titles, MenuSelection selection, BondDetailSwitchViewSize size, BondSwitchDetailColor skin) {
        this.selection = selection;
        this.titles = titles;
        this.size = size;
        this.skin = skin;
    }

    @Override
    public boolean handleClick(View view, int x, int y) {
        // Taps outside the area, or with no titles, are not consumed.
        if (!area.contains(x, y) || titles.length <= 0) {
            return false;
        }
        int w = (area.width() - size.menuLeftPadding - size.menuRightPadding) / 3;
        for (int i = 0; i < titles.length; ++i) {
            // The last title takes every x up to area.right. Example with three titles, width 330
            // and paddings of 15: w is 100, so x = 120 passes i = 0 (right 115) and selects i = 1
            // (right 215).
            int right = i == titles.length - 1 ? area.right : (size.menuLeftPadding + (i + 1) * w);
            if (right > x) {
                selection.onSelected(i);
                return true;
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
        int textSelectedSize = size.menuSelectedTextSize;
        int textNormalSize = size.menuNormalTextSize;
        paint.setTextSize(textSelectedSize);

        // Both sizes drop by one together, keeping their gap, until the paddings plus per-title
        // spacing plus the titles' total measured width fit in w, or either size reaches 1; the
        // width is measured at the selected-text size.
        while (textSelectedSize > 1 && textNormalSize > 1
                && size.menuLeftPadding + size.menuRightPadding + size.menuTextSpace * titles.length + CanvasTextUtil.measureTotalWidth(paint, titles) > w) {
            paint.setTextSize(textSelectedSize);
            --textSelectedSize;
            --textNormalSize;
        }

        // From here w is the width of one column.
        w = (w - size.menuLeftPadding - size.menuRightPadding) / titles.length;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(skin.backgroundColor);
        canvas.drawRect(area, paint);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(0);
        paint.setTextAlign(Paint.Align.CENTER);
        int selected = selection.getSelectIndex();

        for (int i = 0; i < titles.length; ++i) {
            String str = titles[i];
            if (i == selected) {
                paint.setColor(skin.selectedTextColor);
                paint.setTextSize(textSelectedSize);
            } else {
                paint.setColor(skin.normalTextColor);
                paint.setTextSize(textNormalSize);
            }
            Rect bound = CanvasTextUtil.measureTextBounds(paint, str);
            // Each title is centred in its column at menuLeftPadding + (i + 0.5) * w and
            // vertically by its glyph bounds; e.g. w = 100 and padding 15 put title 1 at x = 165.
            canvas.drawText(str, size.menuLeftPadding + (i + 0.5f) * w, area.top + (area.height() - bound.height()) / 2.0f - bound.top, paint);
        }
    }
}
