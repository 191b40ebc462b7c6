/*
 * Draws a one-line strip, forced to 35 dp tall: a time string at the left, then a rounded "报价"
 * badge, then one name/value column per label of a DetailDisplayData. onDraw first shrinks the
 * paint's text size until the whole row fits the view width. It then draws the time, the badge and
 * the columns from left to right, each centred vertically in the padded area. getDisplayData1
 * builds the data lazily from LABEL. Any change of stock, mode or interaction type drops it, so
 * nothing draws until it is rebuilt and valid. changeLookFace must set a color style before
 * anything draws or the data is built.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.android.dazhihui.ui.model.stock.DetailDisplayData;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;

/**
 * 叫价量移动数字
 */

public class BondBiddingMoveDetailView<C extends ViewGroup & IBondContainer<C>> extends BaseBondView<C> {

    /**
     * Badge text; its bounds are measured so it can be centred inside the badge rectangle.
     */
    private static final String BIDDING = "报价";
    /**
     * Sample text whose width at the fitted text size sets the time column's width, and so where
     * the badge starts, whatever the actual time string is.
     */
    private static final String TIME_MEASURE = "00:00";
    /**
     * Column labels handed to DetailDisplayData; their count sets how many columns drawDetail
     * splits the remaining width into.
     */
    private static final String[] LABEL = {"净价", "成交量"};
    /**
     * Drawn as-is at the left; when it is empty, onDraw draws nothing at all.
     */
    public String time = "10:14";
    private DetailDisplayData displayData;

    /**
     * Pixel sizes converted once from dp (sp for textSize) using the display metrics; the int cast
     * truncates, so 5 dp at density 2.75 gives 13 px.
     */
    static class BondQiddingMoveDetailViewSize {
        public final int radius;
        public final int rectLeft;
        public final int textGap;
        public final int rectRight;
        public final int textSize;
        public final int textSpace;
        public final int rectWidth;
        public final int rectHeight;

        public BondQiddingMoveDetailViewSize(final Context context) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
            rectLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
            textGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
            rectRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
            textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, dm);
            textSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm);
            rectWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, dm);
            rectHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, dm);
        }
    }


    /**
     * Created on the first draw that gets past the early returns, together with the four shape
     * objects below, and reused by every later frame.
     */
    private BondQiddingMoveDetailViewSize size;
    private BondMoveDetailColor colorStyle;
    private Rect textMeasureRect;
    private RectF backgroundRect;
    private Path path;
    private RectF roundRectF;

    public BondBiddingMoveDetailView(Context context) {
        super(context);
    }

    public BondBiddingMoveDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BondBiddingMoveDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void changeLookFace(LookFace lookFace) {
        // Passes the new style's detail color to the existing data and requests a redraw;
        // postInvalidate may be called off the UI thread.
        colorStyle = BondMoveDetailColor.getInstance(lookFace);
        if (displayData != null) {
            displayData.clear(colorStyle.getDetailColor());
        }
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly 35 dp whatever the parent offers, while the width spec
        // passes through unchanged.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics()), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * On first call, builds the data with the current style's detail color, so changeLookFace must
     * have run first. Returns the same instance until a stock, mode or type change drops it.
     */
    public DetailDisplayData getDisplayData1() {

        if (displayData == null) {
            displayData = new DetailDisplayData(LABEL, colorStyle.getDetailColor());
        }
        return displayData;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (colorStyle == null) {
            return;
        }
        if (TextUtils.isEmpty(time)) {
            return;
        }
        // Local copy, so the checks and the drawing below use one instance for the whole frame.
        DetailDisplayData displayData = this.displayData;
        if (displayData == null || displayData.isInvalid()) {
            return;
        }
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        if (size == null) {
            textMeasureRect = new Rect();
            backgroundRect = new RectF();
            path = new Path();
            roundRectF = new RectF();
            size = new BondQiddingMoveDetailViewSize(getContext());
        }
        canvas.drawColor(colorStyle.getMoveBackgroundColor());
        // Leaves the paint at the largest size, starting from 13 sp, at which the whole row fits;
        // every later measurement in this frame uses that size.
        autoFitTextSize(size.textSize, paint);
        drawTime(canvas, paint);
        // spaceX is the sample time width at the fitted size; drawLabel and drawDetail both use it
        // to place the badge and the columns.
        paint.getTextBounds(TIME_MEASURE, 0, TIME_MEASURE.length(), textMeasureRect);
        int spaceX = textMeasureRect.width();

        drawLabel(canvas, spaceX, paint);
        drawDetail(canvas, spaceX, paint);
    }

    private void drawLabel(Canvas canvas, int spaceX, Paint paint) {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colorStyle.getBuyBackgroundColor());
        // The badge starts after the time column plus a 5 dp gap and is centred vertically. For
        // example, a padded height of 96 and a badge height of 49 give top = paddingTop + 23.5.
        int rectLeft = getPaddingLeft() + spaceX + size.rectLeft;
        backgroundRect.top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size.rectHeight) / 2f;
        backgroundRect.bottom = backgroundRect.top + size.rectHeight;
        backgroundRect.left = rectLeft;
        backgroundRect.right = rectLeft + size.rectWidth;
        drawRoundRect(canvas, paint, backgroundRect, size.radius);
        paint.setColor(colorStyle.getBuyTextColor());
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(0);
        paint.getTextBounds(BIDDING, 0, BIDDING.length(), textMeasureRect);
        // Baseline = box top + (box height − text height) / 2 − bounds.top. bounds.top is
        // negative, so subtracting it lowers the baseline by the text's ascent and centres the
        // glyphs.
        canvas.drawText(BIDDING, backgroundRect.centerX(), backgroundRect.top + (size.rectHeight - textMeasureRect.height()) / 2f - textMeasureRect.top, paint);
    }

    /**
     * 绘制圆角矩形
     *
     * @param canvas 画布
     * @param paint  画笔
     * @param rectF  圆角矩形
     * @param radius 半径
     */
    private void drawRoundRect(Canvas canvas, Paint paint, RectF rectF, float radius) {
        // Arcs are drawn only at the top-left, top-right and bottom-right corners, each in a
        // 2·radius square held in roundRectF. The path returns straight to the bottom-left point,
        // so that corner stays square.
        path.reset();
        paint.setStyle(Paint.Style.FILL);
        path.moveTo(rectF.left, rectF.bottom);
        path.lineTo(rectF.left, rectF.top + radius);
        roundRectF.set(rectF.left, rectF.top, rectF.left + 2 * radius, rectF.top + 2 * radius);
        path.arcTo(roundRectF, 180, 90);
        path.lineTo(rectF.right - radius, rectF.top);

        roundRectF.set(rectF.right - 2 * radius, rectF.top, rectF.right, rectF.top + 2 * radius);
        path.arcTo(roundRectF, 270, 90);
        path.lineTo(rectF.right, rectF.bottom - radius);

        roundRectF.set(rectF.right - 2 * radius, rectF.bottom - 2 * radius, rectF.right, rectF.bottom);
        path.arcTo(roundRectF, 0, 90);
        path.lineTo(rectF.left, rectF.bottom);
        path.close();
        canvas.drawPath(path, paint);

    }

    private void drawTime(Canvas canvas, Paint paint) {
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(0);
        paint.setColor(colorStyle.getDetailColor());
        paint.getTextBounds(time, 0, time.length(), textMeasureRect);
        // The time is centred the same way. For example, a padded height of 96 and bounds top −28,
        // bottom 2 (height 30) give a baseline of paddingTop + 33 + 28 = paddingTop + 61.
        canvas.drawText(time, getPaddingLeft(), getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - textMeasureRect.height()) / 2f - textMeasureRect.top, paint);
    }


    private void drawDetail(Canvas canvas, int spaceX, Paint paint) {
        paint.setTextAlign(Paint.Align.LEFT);
        int nameLength = displayData.names.length;
        // Columns begin after the time width, a 5 dp gap, the 36 dp badge and another 5 dp gap.
        int startX = getPaddingLeft() + spaceX + size.rectLeft + size.rectWidth + size.rectRight;
        // The width left for the detail columns, split evenly among the labels.
        int detailWidth = getWidth() - startX - getPaddingRight();
        // Integer division: 600 px left over with two labels gives 300-px columns, each starting
        // at startX + i·300.
        int width = detailWidth / nameLength;
        float textSize = paint.getTextSize();
        for (int i = 0; i < nameLength; i++) {
            paint.setColor(displayData.nameColor);
            String name = displayData.names[i];
            String detail = displayData.details[i];

            // Restores the fitted size, because the shrink loop below may have lowered it for the
            // previous column.
            paint.setTextSize(textSize);
            //获取name的宽和高
            paint.getTextBounds(name, 0, name.length(), textMeasureRect);
            int nameX = i * width + startX;
            canvas.drawText(name, nameX, getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - textMeasureRect.height()) / 2f - textMeasureRect.top, paint);

            float nameWidth = paint.measureText(name);//获取name的宽度
            float detailX = nameX + (nameWidth + size.textGap);
            paint.setColor(displayData.detailColors[i]);
            //如果数据无法放置在width内。对其字号进行调整
            for (float tempTextSize = textSize; paint.measureText(detail) + (nameWidth + size.textGap) + size.textGap > width; ) {
                // Shrinks the value text by 1 px at a time while name, gap, value and a trailing
                // gap overflow the column. It never goes down to half the fitted size: from 40 px
                // the smallest size tried is 21, after which the loop stops and the value is drawn
                // even if it still overflows.
                if (--tempTextSize > (textSize / 2f)) {
                    paint.setTextSize(tempTextSize);
                } else {
                    break;
                }
            }
            //获取detail的宽和高
            paint.getTextBounds(detail, 0, detail.length(), textMeasureRect);
            canvas.drawText(detail, detailX, getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - textMeasureRect.height()) / 2f - textMeasureRect.top, paint);
        }
    }

    /**
     * Estimates the full row width at a font size. It adds the padding, the time sample, the badge
     * with both gaps, every name, gap and value, and 20 dp between columns. It also sets the
     * paint's size, which autoFitTextSize relies on.
     */
    private int getSpendWidth(int fontSize, Paint paint) {
        paint.setTextSize(fontSize);
        int spendWidth = getPaddingLeft();
        paint.getTextBounds(TIME_MEASURE, 0, TIME_MEASURE.length(), textMeasureRect);
        spendWidth += (textMeasureRect.width() + size.rectLeft + size.rectWidth + size.rectRight);
        int length = displayData.names.length;
        for (int i = 0; i < length; i++) {
            spendWidth += (paint.measureText(displayData.names[i]) + size.textGap + paint.measureText(displayData.details[i]));
        }
        spendWidth += (size.textSpace * (length - 1) + getPaddingRight());
        return spendWidth;
    }

    /**
     * Steps the size down 1 px while the row is wider than the view. The paint keeps the last size
     * tried, so if nothing fits it ends at 1 px.
     */
    private void autoFitTextSize(int textSize, Paint paint) {
        while (getSpendWidth(textSize, paint) > getWidth() && --textSize > 0) ;
    }

    @Override
    public void onChangeStock(StockVo stockVo) {
        // Drops the data, so nothing draws for the new stock until getDisplayData1 builds fresh
        // data; the two overrides below behave the same way.
        displayData = null;
        super.onChangeStock(stockVo);
    }

    @Override
    public void onChangeMode(QueryScope queryScope) {
        displayData = null;
        super.onChangeMode(queryScope);
    }

    @Override
    public void onChangeType(InteractionType interactionType) {
        displayData = null;
        super.onChangeType(interactionType);
    }
}
