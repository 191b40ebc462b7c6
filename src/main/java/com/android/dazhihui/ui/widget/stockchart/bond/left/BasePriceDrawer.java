/*
 * Base for the drawers of the bond chart's left price area: it draws three rows of price and rate
 * text and maps touch x positions to data indexes and screen coordinates. The constructor reads
 * the text size, picks a line width from the screen width and the look face, and keeps the mode,
 * deal type, time view and colors. setBondDealData supplies the data; until it is set, getX and
 * getY return positions outside the area and updateMoveDetail returns null. Every x-to-index
 * conversion splits the area width minus one into getTotalCount slots and clamps the index to the
 * loaded item count.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.left;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Typeface;

import com.android.dazhihui.R;
import com.android.dazhihui.TypefaceManager;
import com.android.dazhihui.AppConfig;
import com.android.dazhihui.ui.model.stock.DetailDisplayData;
import com.android.dazhihui.ui.model.stock.bond.BaseLeftData;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.bond.BaseBondDrawer;
import com.android.dazhihui.ui.widget.stockchart.bond.BondTimeView;
import com.android.dazhihui.ui.widget.stockchart.bond.PriceColor;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;

/**
 * 左侧区域价格图基类
 *
 */
//CHECKSTYLE:OFF
public abstract class BasePriceDrawer extends BaseBondDrawer {
    /** 数据项目 */
    private static final int ITEM_COUNT = 3;
    /**
     * Screen width thresholds, in pixels, used to pick the stroke width.
     */
    private static final int SCREEN_WIDTH_XHDPI = 720;
    private static final int SCREEN_WIDTH_XXHDPI = 1080;
    /** 左侧数据 */
    protected BaseLeftData leftData;
    /** 绘制字体大小 */
    protected final int mTextSize;
    /** 划线宽度 */
    protected float mLineWidth;
    public final QueryScope mode;
    public final InteractionType dealType;
    public final BondTimeView bondTimeView;
    protected final PriceColor skin;
    /**
     * Starts true only in the white look face; setNeedDrawShadow can override it later.
     */
    protected boolean needDrawShadow;
    public BasePriceDrawer(
               Context context,
              QueryScope mode,
              InteractionType menuType,
              BondTimeView bondTimeView,
              PriceColor skin) {
        super();
        mTextSize = context.getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
        this.mode = mode;
        this.dealType = menuType;
        this.bondTimeView = bondTimeView;
        this.skin = skin;
        // The look face is read once, at construction, for both the line width and the shadow
        // flag.
        getStrokeLineWidth(context);
        needDrawShadow = AppConfig.getInstance().getLookFace() == LookFace.WHITE;
    }

    /**
     * 获取划线宽度
     */
    private void getStrokeLineWidth(Context context) {
        int w = context.getResources().getDisplayMetrics().widthPixels;
        // Widths of 1080 or more give 3.2; widths from 720 to 1079 give 2.3 in white or 2.2
        // otherwise; widths below 720 give 1.7 in white or 1.55 otherwise. A width of 0 leaves
        // mLineWidth at its default of 0.
        if (w >= SCREEN_WIDTH_XXHDPI) {
            // 大于等于1080分辨率
            mLineWidth = 3.2f;
            if (AppConfig.getInstance().getLookFace() != LookFace.WHITE) {
                mLineWidth = 3.2f;
            }
        } else if (w >= SCREEN_WIDTH_XHDPI) {
            // 720分辨率
            mLineWidth = 2.3f;
            if (AppConfig.getInstance().getLookFace() != LookFace.WHITE) {
                mLineWidth = 2.2f;
            }
        } else if (w == 0) {
            // 未获取分辨率
        } else {
            // 分辨率小于720
            mLineWidth = 1.7f;
            if (AppConfig.getInstance().getLookFace() != LookFace.WHITE) {
                mLineWidth = 1.55f;
            }
        }
    }

    /** 绘制采用的文字 */
    protected void drawText(Canvas canvas, Paint paint, BaseLeftData data) {
        int width = area.width();
        int height = area.height();
        final int startY = 0;
        int templateY = 2;
        int drawY = 0;
        paint.setFakeBoldText(false);
        paint.setTypeface(Typeface.DEFAULT);// 默认字体
        paint.setStrokeWidth(0);
        paint.setStyle(Style.FILL);
        paint.setTextSize(mTextSize);
        // The typeface is saved before the bold one is applied, so it can be restored after
        // drawing.
        Typeface typeface = paint.getTypeface();
        TypefaceManager.getInstance().applyBoldTypeface(paint);
        String[] priceTexts = data.getPriceTexts();
        String[] rateTexts = data.getRateTexts();
        // Both arrays need at least three entries; otherwise nothing is drawn.
        if (priceTexts == null || priceTexts.length < ITEM_COUNT) {
            return;
        }
        if (rateTexts == null || rateTexts.length < ITEM_COUNT) {
            return;
        }
        int absorbHeight = 5;
        for (int i = 0; i < ITEM_COUNT; i++) {
            // The row top is (height - textSize - 5) * i / 2 + 2 in integer math. For example,
            // with height 100 and text size 20, rows 0, 1 and 2 start at 2, 39 and 77.
            drawY = startY + (height - mTextSize
                    - absorbHeight)
                * i / 2 + templateY;
            String priceText = priceTexts[i];
            String rateText = rateTexts[i];
            // Row 0 uses the up color, row 1 the close color and row 2 the down color.
            int textColor = i < 1 ? skin.getUpPriceColor() : (i == 1 ? skin.getClosePriceColor() : skin
                .getDownPriceColor());
            paint.setColor(textColor);
            paint.setTextAlign(Align.LEFT);
            // The ascent is negative, so subtracting it turns drawY from the text's top into its
            // baseline.
            float y = drawY - paint.getFontMetrics().ascent;
            canvas.drawText(priceText, 2, y, paint);
            // 收盘价不绘制涨跌幅
            if (i != 1) {
                paint.setTextAlign(Align.RIGHT);
                canvas.drawText(rateText, width - 2, y, paint);
            }
        }
        paint.setTypeface(typeface);// 字体设定回去
    }

    public int getX(float x) {
        if (leftData == null || leftData.getItemCount() == 0) {
            // With no data, a negative width puts the returned x outside the area.
            return -area.width();
        }
        // Example: width 241 and total 240 give a slot width of 1, so x 10.5 maps to index 10 and
        // returns 12, the slot's right edge plus one. An x past the loaded items clamps to the
        // last item.
        float itemWidth = (float) (area.width() - 1) / leftData.getTotalCount();
        int index = (int) (x / itemWidth);
        if (index < 0) {
            index = 0;
        }
        if (index >= leftData.getItemCount()) {
            index = leftData.getItemCount() - 1;
        }
        return (int) (itemWidth * (index + 1) + 1);
    }

    public int getY(float x, float y) {
        if (leftData == null || leftData.getItemCount() == 0) {
            return -area.height();
        }
        int index = (int) (x / ((float) (area.width() - 1) / leftData.getTotalCount()));
        if (index < 0) {
            index = 0;
        }
        if (index >= leftData.getItemCount()) {
            index = leftData.getItemCount() - 1;
        }
        // The price at index (column 0) is measured from the minimum and scaled against the
        // min-to-max range; values below the minimum clamp to 0.
        long range = leftData.getMax(1) - leftData.getMin(1);
        long value = leftData.getPrice(index, 0) - leftData.getMin(1);
        return (int) getTopPaddingByRatio(value, range);
    }

    /** 获取折算后的上边距 */
    private float getTopPaddingByRatio(long value, long total) {
        int height = area.height();
        if (value < 0) {
            value = 0;
        }
        // Example: height 102, range 100 and value 50 give 102 - 50 - 2 = 50. A value equal to the
        // range gives 0, the top, and a value of 0 gives height - 2; negative results clamp to 0.
        float topPadding = height
            - (((float) value) * (height - 2) / total) - 2;
        return topPadding > 0 ? topPadding : 0;
    }

    /**
     * 设定左侧数据的方法
     * */
    public void setBondDealData(BaseLeftData leftData) {
        this.leftData = leftData;
    }

    public void setNeedDrawShadow(boolean need) {
        this.needDrawShadow = need;
    }

    public String updateMoveDetail(float x, DetailDisplayData data, int index) {
        if (leftData == null) {
            return null;
        }
        // Uses the same slot mapping as getX, then lets the data fill in the detail for the
        // clamped point.
        int pointIndex = (int) (x / ((float) (area.width() - 1) / leftData.getTotalCount()));
        if (pointIndex < 0) {
            pointIndex = 0;
        }
        if (pointIndex >= leftData.getItemCount()) {
            pointIndex = leftData.getItemCount() - 1;
        }
        return leftData.updateMoveDetail(pointIndex, data, index);
    }
}
//CHECKSTYLE:ON
