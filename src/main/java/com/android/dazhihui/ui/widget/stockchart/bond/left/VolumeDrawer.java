/*
 * Draws volume bars for a bond's intraday deal data, each coloured by whether the price rose or
 * fell. Above them it draws a label row: the scale maximum, a title, the latest volume and a
 * current-volume figure. onDraw draws the bars, then the labels. drawVolume and drawXianShou each
 * start at the x they are given and leave their last measured text bounds in the shared mRect,
 * which onDraw uses to place the next label. Data comes in through setBondVo and is read on each
 * draw.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.left;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.android.dazhihui.R;
import com.android.dazhihui.TypefaceManager;
import com.android.dazhihui.ui.model.stock.bond.BaseLeftData;
import com.android.dazhihui.ui.model.stock.bond.BondVo;
import com.android.dazhihui.ui.widget.stockchart.bond.BaseBondDrawer;
import com.android.dazhihui.ui.widget.stockchart.bond.VolumeColor;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.CanvasTextUtil;

public class VolumeDrawer extends BaseBondDrawer {
    /**
     * Scratch bounds for text measurement, overwritten by each getTextBounds call.
     */
    protected final Rect mRect = new Rect();
    protected final int mTextSize;
    protected final VolumeColor skin;
    protected Typeface tmpFontFace;
    protected BondVo bondVo;

    public VolumeDrawer(Context ctx, VolumeColor skin) {
        super();
        this.skin = skin;
        this.mTextSize = ctx.getResources().getDimensionPixelSize(R.dimen.font11);
    }

    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        if (null == this.bondVo)
            return;
        BaseLeftData vData = this.bondVo.getDealData();
        // A zero total count is rejected here because it is the divisor for bar x.
        if (vData == null || vData.getItemCount() == 0 || vData.getTotalCount() == 0)
            return;

        // Type 2 selects the volume scale; this maximum bounds the bar heights and is printed as
        // the scale label.
        long vTotalH = vData.getMax(2);

        int width = area.width();
        int height = area.height();
        int startX = area.left == 0 ? 1 : area.left;

        int textSize = this.mTextSize;

        int totalcount = vData.getTotalCount();
        int itemCount = vData.getItemCount();
        int pre_close = bondVo.stockVo.getCp();

        float x, y;
        for (int i = 0; i < itemCount; i++) {
            // Pure int arithmetic, so x is truncated to a whole pixel before it becomes a float;
            // otherwise it matches PriceDrawer's point spacing.
            x = startX + (width - startX) * (i + 1) / totalcount;
            y = (int) CanvasTextUtil.interpolate(vData.getVolume(i), vTotalH, 0, textSize, area.bottom);

            int color = 0;
            // The first bar compares against the previous close, later bars against the previous
            // item, and no change counts as up. E.g. close 100 and prices 100, 101, 99 give up,
            // up, down.
            if (i == 0) {
                color = vData.getPrice(0, 0) - pre_close >= 0 ? skin.getUpColor() : skin.getLowColor();
            } else {
                color = vData.getPrice(i, 0) - vData.getPrice(i - 1, 0) >= 0 ? skin.getUpColor() : skin.getLowColor();
            }

            // Bars are drawn 3 px wide, and the caller's stroke width is restored after each bar.
            float mStrokeWidth = paint.getStrokeWidth();
            paint.setColor(color);
            paint.setStrokeWidth(3);
            // Bars run down to height - 1 rather than area.bottom.
            canvas.drawLine(x, y, x, height - 1, paint);
            paint.setStrokeWidth(mStrokeWidth);
        }

        paint.setTextSize(this.mTextSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(skin.getTextColor());
        paint.setTextAlign(Paint.Align.LEFT);
        x = startX + 2;
        String str = String.valueOf(vTotalH);


        // Bold is applied only to the number, and the saved typeface is restored so later labels
        // use the regular face.
        tmpFontFace = paint.getTypeface();
        TypefaceManager.getInstance().applyBoldTypeface(paint);
        // The maximum sits on a second text row, textSize + 2 px lower; the title and other labels
        // share the first row at 2 px.
        canvas.drawText(str, x, textSize + 2 - paint.getFontMetrics().ascent, paint);
        paint.setTypeface(tmpFontFace);


        str = "成交量";
        canvas.drawText(str, x, 2 - paint.getFontMetrics().ascent, paint);

        paint.getTextBounds(str, 0, str.length(), mRect);
        // 15 px gap after the title.
        x += mRect.width() + 15;
        x = drawVolume(canvas, paint, (int) x);

        // drawVolume returns the x where its value starts and leaves that value's bounds in mRect,
        // so adding the width plus 15 puts the next label after the value.
        x += mRect.width() + 15;
        drawXianShou(canvas, paint, (int) x);
    }

    private void drawXianShou(Canvas canvas, Paint paint, int startX) {
        int vol = bondVo.stockVo.getmXsVol();
        // A negative current volume suppresses this label.
        if (vol < 0)
            return;
        String str = "现量:";
        str = Functions.formatLabel(str, bondVo.stockVo);
        float x = startX, y = 2 - paint.getFontMetrics().ascent;
        canvas.drawText(str, x, y, paint);
        paint.getTextBounds(str, 0, str.length(), mRect);
        x += mRect.width() + 15;

        str = String.valueOf(vol);
        tmpFontFace = paint.getTypeface();
        TypefaceManager.getInstance().applyBoldTypeface(paint);
        canvas.drawText(str, x, 2 - paint.getFontMetrics().ascent, paint);
        paint.setTypeface(tmpFontFace);
    }

    private int drawVolume(Canvas canvas, Paint paint, int startX) {
        // 绘制成交量
        String str = "量:";
        str = Functions.formatLabel(str, bondVo.stockVo);
        float x = startX, y = 2 - paint.getFontMetrics().ascent;
        canvas.drawText(str, x, y, paint);
        paint.getTextBounds(str, 0, str.length(), mRect);
        x += mRect.width() + 15;

        str = String.valueOf(bondVo.stockVo.getLastVol());
        tmpFontFace = paint.getTypeface();
        TypefaceManager.getInstance().applyBoldTypeface(paint);
        canvas.drawText(str, x, 2 - paint.getFontMetrics().ascent, paint);
        paint.setTypeface(tmpFontFace);
        paint.getTextBounds(str, 0, str.length(), mRect);

        // Returns the value's start x, not its end; the caller adds the width left in mRect.
        return (int) x;
    }

    public void setBondVo(BondVo bondVo) {
        this.bondVo = bondVo;
    }
}
