/*
 * Draws a bond list's title bar. On the left it shows an optional indicator drawable and a bold
 * label. When the title data has right-side details, it also draws a '>' arrow at the right edge,
 * with name/value pairs laid out leftwards from it. drawTitle reads those details from the title
 * data, so setTitleData must be called before the first draw.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.android.dazhihui.ui.model.stock.DetailDisplayData;
import com.android.dazhihui.ui.widget.stockchart.bond.BondListView.BondListViewColor;
import com.android.dazhihui.ui.widget.stockchart.bond.BondListView.BondListViewSize;
import com.android.dazhihui.util.CanvasTextUtil;

public class BondListViewTitleDrawer extends BaseBondDrawer {
    //标题皮肤数据
    protected final Drawable leftDrawable;
    protected final String leftLabel;
    protected final BondListViewSize size;
    protected final BondListViewColor skin;
    private BondTitleData titleData;

    public BondListViewTitleDrawer(Drawable leftDrawable, String leftLabel, BondListViewSize size, BondListViewColor skin) {
        this.leftDrawable = leftDrawable;
        this.leftLabel = leftLabel;
        this.size = size;
        this.skin = skin;
    }

    /**
     * Takes the top edge as a parameter instead of reading area.top, so the bar can be drawn at
     * any vertical offset.
     */
    protected void drawTitle(Canvas canvas, Paint paint, int top) {
        if (leftDrawable != null) {
            int left = area.left;
            // Centers the indicator vertically: with titleHeight 40 and indicatorHeight 16 it
            // spans top + 12 to top + 28.
            leftDrawable.setBounds(left + size.indicatorLeft, top + (size.titleHeight - size.indicatorHeight) / 2,
                    left + size.indicatorLeft + size.indicatorWidth, top + (size.titleHeight - size.indicatorHeight) / 2 + size.indicatorHeight);
            leftDrawable.draw(canvas);
        }

        paint.setColor(skin.labelText);
        paint.setTextSize(size.titleTextSize);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(0);
        paint.setTextAlign(Paint.Align.LEFT);

        paint.setFakeBoldText(true);
        String code = leftLabel;
        Rect textRect = CanvasTextUtil.measureTextBounds(paint, code);
        // textRect.top is negative for glyphs above the baseline, so subtracting it turns the
        // centered box into a baseline; with titleHeight 40, box height 20 and top -16, the
        // baseline is top + 26.
        canvas.drawText(code, area.left + size.indicatorLeft + size.indicatorWidth + size.indicatorRight, (size.titleHeight - textRect.height()) / 2f + top - textRect.top, paint);
        paint.setFakeBoldText(false);
        DetailDisplayData rightDetailData = titleData.getRightDetailData();

        if (rightDetailData == null) {
            return;
        }

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(size.titleRightTextSize);

        // 绘制>符号
        int arrowRight = (int) (area.right - size.arrowRight);
        paint.setStrokeWidth(size.arrowStroke);
        paint.setColor(skin.titleText);
        // Both strokes start at arrowRight on the midline and run left by arrowWidth, one up and
        // one down by half of arrowHeight, forming '>'.
        canvas.drawLine(arrowRight, top + size.titleHeight / 2f, arrowRight - size.arrowWidth, top + size.titleHeight / 2f - size.arrowHeight / 2f, paint);
        canvas.drawLine(arrowRight, top + size.titleHeight / 2f, arrowRight - size.arrowWidth, top + size.titleHeight / 2f + size.arrowHeight / 2f, paint);

        // An invalid detail set still gets the arrow, but no texts.
        if (rightDetailData.isInvalid()) {
            return;
        }
        titleData.updateRightDetailData(skin.menuNormalTextColor, skin.sellColor, skin.buyColor);

        // 绘制多消息字符串
        paint.setStrokeWidth(0);
        int right = (int) (arrowRight - (size.arrowWidth + size.arrowLeft));
        // Pairs are placed right to left starting from the last one: each value ends at right, and
        // its name ends at the value's left edge. With right 300, value width 50, name width 40
        // and gap 10, the next pair ends at 200.
        for (int i = rightDetailData.names.length - 1; i >= 0; i--) {
            String rd = rightDetailData.details[i];
            paint.setColor(rightDetailData.detailColors[i]);
            textRect = CanvasTextUtil.measureTextBounds(paint, rd);
            canvas.drawText(rd, right, top + (size.titleHeight - textRect.height()) / 2f - textRect.top, paint);
            right -= textRect.width();

            paint.setColor(rightDetailData.nameColor);
            String sn = rightDetailData.names[i];
            textRect = CanvasTextUtil.measureTextBounds(paint, sn);
            canvas.drawText(sn, right, top + (size.titleHeight - textRect.height()) / 2f - textRect.top, paint);
            right -= textRect.width() + size.titleRightTextGap;
        }
    }

    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        drawTitle(canvas, paint, area.top);
    }

    public void setTitleData(BondTitleData titleData) {
        this.titleData = titleData;
    }

    public interface BondTitleData {
        default DetailDisplayData getRightDetailData() {
            return BondTitleDataDefaultsKt.$default$getRightDetailData(this);
        }

        default void updateRightDetailData(int nameColor, int downColor, int upColor) {
            BondTitleDataDefaultsKt.$default$updateRightDetailData(this, nameColor, downColor, upColor);
        }
    }
}
