/*
 * Draws a ring chart of AnalysisNote shares with a colour legend inside the ring. setData stores
 * the list and invalidates; onDraw then draws the background ring, the slices and the legend, in
 * that order. Each note's content is a fraction: it is multiplied by 360 to get the slice's sweep,
 * and it is formatted as a percent for the legend. The ring geometry is recomputed from size and
 * padding on every draw, and drawLegend reads the centre fields that drawRing writes, so drawRing
 * must run first.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model.AnalysisNote;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.DrawUtils;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;

public class PlateMapView extends View {
    private Paint paint = new Paint();
    private ArrayList<AnalysisNote> plateData;

    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private int viewWidth;
    private int viewHeight;


    private int ringRadius;
    private int ringInset;        // 圆环区域内边距
    private int ringStrokeWidth;

    private int centerX;
    private int centerY;

    private int colorNo1;
    private int colorNo2;
    private int colorNo3;
    private int colorNo4;
    private int colorNo5;
    private int colorNo6;

    private int ringBackgroundColor;
    private int grayColor;

    private int legendDotRadius;
    private int legendGap;

    /**
     * Uses the locale's percent style with at most one decimal place, e.g. 0.2 gives "20%" and
     * 0.1234 gives "12.3%".
     */
    private NumberFormat percentFormat;

    private int smallFontSize;


    public PlateMapView(Context context) {
        super(context);
        init();
    }

    public PlateMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(1);
        colorNo1 = getResources().getColor(R.color.plate_no1_color);
        colorNo2 = getResources().getColor(R.color.plate_no2_color);
        colorNo3 = getResources().getColor(R.color.plate_no3_color);
        colorNo4 = getResources().getColor(R.color.plate_no4_color);
        colorNo5 = getResources().getColor(R.color.plate_no5_color);
        colorNo6 = getResources().getColor(R.color.plate_no6_color);
        ringBackgroundColor = getResources().getColor(R.color.plate_ring_bg_color);
        grayColor = getResources().getColor(R.color.captial_stock_gray);
        ringInset = getResources().getDimensionPixelOffset(R.dimen.dip30);
        ringStrokeWidth = getResources().getDimensionPixelOffset(R.dimen.dip15);
        legendDotRadius = getResources().getDimensionPixelOffset(R.dimen.dip3);
        legendGap = getResources().getDimensionPixelOffset(R.dimen.dip5);
        smallFontSize = getResources().getDimensionPixelSize(R.dimen.font_smallest);
    }

    /**
     * Indexes 0 to 4 each get their own colour, and every index from 5 up shares colorNo6, so the
     * sixth and any later slices and legend dots look alike.
     */
    private int getSliceColor(int i) {
        int colorResult;
        switch (i) {
            case 0:
                colorResult = colorNo1;
                break;
            case 1:
                colorResult = colorNo2;
                break;
            case 2:
                colorResult = colorNo3;
                break;
            case 3:
                colorResult = colorNo4;
                break;
            case 4:
                colorResult = colorNo5;
                break;
            default:
                colorResult = colorNo6;
                break;
        }
        return colorResult;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRing(canvas);
        drawLegend(canvas);
    }

    private void drawRing(Canvas canvas) {
        if (getWidth() == 0) {
            return;
        }
        if (getWidth() != 0) {
            viewHeight = getHeight();
            viewWidth = getWidth();
            paddingLeft = getPaddingLeft();
            paddingRight = getPaddingRight();
            paddingTop = getPaddingTop();
            paddingBottom = getPaddingBottom();
            // Example: height 300 with no padding and ringInset 30 gives ringRadius (300 - 60) / 2
            // = 120 and centerY 300 - 30 - 120 = 150.
            ringRadius = (viewHeight - paddingTop - paddingBottom - ringInset * 2) / 2;
            centerX = (viewWidth - paddingLeft - paddingRight) / 2;
            centerY = viewHeight - paddingTop - paddingBottom - ringInset - ringRadius;
        }


        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // The background ring is stroked ringInset wide, while the slices below use the thinner
        // ringStrokeWidth.
        paint.setStrokeWidth(ringInset);
        paint.setColor(ringBackgroundColor);


        RectF oval = new RectF(centerX - ringRadius, centerY - ringRadius, centerX + ringRadius, centerY + ringRadius);

        // The full background circle is drawn before the data check, so an empty or null list
        // still shows a plain ring.
        canvas.drawArc(oval, 0, 360, false, paint);


        if (plateData == null || plateData.size() == 0) {
            return;
        }

        paint.setStrokeWidth(ringStrokeWidth);
        // drawArc measures 0 degrees from three o'clock, so this rotation makes the slices start
        // at twelve o'clock and run clockwise; the rotation back after the loop keeps the legend
        // upright.
        canvas.rotate(-90, centerX, centerY);
        float startAngle = 0;
        float sweepAngle = 0;
        for (int i = 0; i < plateData.size(); i++) {
            // A content of 0.25 gives a sweep of 90 degrees.
            sweepAngle = Functions.multiply(plateData.get(i).getContent(), "360").floatValue();
            paint.setColor(getSliceColor(i));
            // each slice is drawn one degree longer than its share
            canvas.drawArc(oval, startAngle, sweepAngle + 1, false, paint);
            // startAngle advances by the true sweep only, so the next slice is drawn over the
            // extra degree.
            startAngle += sweepAngle;
        }

        canvas.rotate(90, centerX, centerY);


        canvas.save();
        canvas.restore();
    }


    private void drawLegend(Canvas canvas) {

        // Returns early with no data or zero width; otherwise it relies on the centerX and centerY
        // that drawRing just computed.
        if (getWidth() == 0 || plateData == null || plateData.size() == 0) {
            return;
        }
        paint.setStrokeWidth(getResources().getDimension(R.dimen.dip1));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(smallFontSize);
        // Every row uses the height of the first subtitle's text.
        int legendRowSingleHeight = DrawUtils.getTextHeight(plateData.get(0).getSubtitle(), smallFontSize);
        // The width of a fixed sample label sets how far left the legend block begins: each row
        // starts at centerX minus one dot diameter, one gap and a third of this width.
        int packageChar = DrawUtils.getTextWidthAtSize("工程建筑:20.0%", smallFontSize);
        // Centres the rows on centerY. Example: 3 rows 20 high with a gap of 5 give a block 70
        // high, so the first dot sits at centerY - 35 + 10 = centerY - 25, and the later dots
        // follow at centerY and centerY + 25.
        int plateNameStartY = centerY - (plateData.size() * legendRowSingleHeight + (plateData.size() - 1) * legendGap) / 2 + (legendRowSingleHeight / 2);

        for (int i = 0; i < plateData.size(); i++) {
            int startX = centerX - legendDotRadius * 2 - legendGap - packageChar / 3;

            paint.setColor(getSliceColor(i));
            canvas.drawCircle(startX + legendDotRadius, plateNameStartY, legendDotRadius, paint);
            paint.setColor(grayColor);
            // The label reads subtitle, colon, percent, and its baseline sits half a row below the
            // dot's centre.
            canvas.drawText(plateData.get(i).getSubtitle() + ":" + percentFormat.format(new BigDecimal(plateData.get(i).getContent()).floatValue()), startX + legendDotRadius * 2 + legendGap, plateNameStartY + (legendRowSingleHeight / 2), paint);
            plateNameStartY += legendRowSingleHeight + legendGap;
        }

    }

    /**
     * Keeps the list that was passed in, so later changes to that list appear on the next redraw.
     */
    public void setData(ArrayList<AnalysisNote> plateData) {
        this.plateData = plateData;
        invalidate();
    }

}
