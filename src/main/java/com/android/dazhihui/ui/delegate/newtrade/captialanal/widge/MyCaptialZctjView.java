/*
 * Draws a fixed asset-statistics diagram of six rounded boxes in three rows (two, three, one),
 * joined by brackets and downward arrows, each box showing a label above a value. All sizes are
 * taken from dimension resources and the screen width at construction, not from the measured view
 * size. setData stores the six value strings and invalidates, and onDraw then repaints everything.
 * One shared Paint is reconfigured step by step: stroke for outlines and brackets, fill for stems
 * and arrowheads, then text settings inside drawLabeledValue. Value colours are red or blue
 * depending on the sign of net inflow, of account profit, and of ending minus initial assets.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.DrawUtils;

/**
 * 资产统计
 */
public class MyCaptialZctjView extends View{
    /**
     * Layout metrics fixed once: each box is a third of the space left after four gaps along each
     * axis, so every box has one size. Example: viewWidth 1050 and gapWidth 30 give boxWidth (1050
     * - 120) / 3 = 310, using integer division.
     */
    private int viewWidth, viewHeight, gapWidth, gapHeight, boxWidth, boxHeight, strokeWidth, dividerColor;
    private int textSize, textColor, redColor, blueColor;
    private int cornerRadiusX, cornerRadiusY;
    private int arrowWidth, arrowHeight;
    /**
     * One paint serves every draw step, so each step must set the style, colour and effect it
     * needs rather than rely on defaults.
     */
    private Paint paint = new Paint();
    private Path leftBracketPath, bottomBracketPath, leftArrowPath, rightArrowPath;

    /**
     * A null value is not drawn at all, and any colour test on it falls back to blue.
     */
    private String transferIn, transferOut, initialAssets, netInflow, accountProfit, endingAssets;

    public MyCaptialZctjView(Context context) {
        super(context);
        initResources();
    }

    private void initResources() {
        leftBracketPath = new Path();
        bottomBracketPath = new Path();
        leftArrowPath = new Path();
        rightArrowPath = new Path();

        viewHeight = getResources().getDimensionPixelOffset(R.dimen.dip180);
        // Width comes from the screen minus a 30dp margin rather than from onMeasure, so the
        // drawing assumes the view spans that width.
        viewWidth = AppConfig.getInstance().getScreenWidth() - getResources().getDimensionPixelOffset(R.dimen.dip30);
        gapWidth = getResources().getDimensionPixelOffset(R.dimen.dip10);
        gapHeight = getResources().getDimensionPixelOffset(R.dimen.dip20);
        boxWidth = (viewWidth - gapWidth * 4)/3;
        boxHeight = (viewHeight - gapHeight * 4)/3;
        strokeWidth = getResources().getDimensionPixelOffset(R.dimen.dip1);
        cornerRadiusX = getResources().getDimensionPixelOffset(R.dimen.dip5);
        cornerRadiusY = getResources().getDimensionPixelOffset(R.dimen.dip5);
        arrowWidth = getResources().getDimensionPixelOffset(R.dimen.dip5);
        arrowHeight = getResources().getDimensionPixelOffset(R.dimen.dip6);

        dividerColor = getResources().getColor(R.color.captial_analysis_divider);
        textSize = getResources().getDimensionPixelSize(R.dimen.font_smaller);
        textColor = getResources().getColor(R.color.captial_stock_my_captial_textcolor);
        redColor = getResources().getColor(R.color.captial_stock_red);
        blueColor = getResources().getColor(R.color.captial_stock_blue);

    }

    /**
     * Draws in a fixed order: outlines, brackets, filled stems and arrowheads, then text; each
     * step resets the paint state left by the step before.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);
        paint.setColor(dividerColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        //画6个矩形
        canvas.drawRoundRect(new RectF(viewWidth / 2 - gapWidth / 2 - boxWidth, gapHeight, viewWidth / 2 - gapWidth / 2,
                boxHeight + gapHeight), cornerRadiusX, cornerRadiusY, paint);
        // Top row: two boxes a half gap either side of the centre line, spanning gapHeight to
        // gapHeight + boxHeight vertically.
        canvas.drawRoundRect(new RectF(viewWidth / 2 + gapWidth / 2, gapHeight, viewWidth / 2 + gapWidth / 2 + boxWidth,
                boxHeight + gapHeight), cornerRadiusX, cornerRadiusY, paint);

        // Middle row: three boxes around viewWidth / 2, the outer ones shifted by one gap plus one
        // box width; boxWidth / 2 * 3 truncates before multiplying, so an odd boxWidth moves these
        // edges by a pixel.
        canvas.drawRoundRect(new RectF(viewWidth / 2 - gapWidth - boxWidth / 2 * 3, gapHeight * 2 + boxHeight, viewWidth
                        / 2 - gapWidth - boxWidth / 2, gapHeight * 2 + boxHeight * 2), cornerRadiusX, cornerRadiusY,
                paint);
        canvas.drawRoundRect(new RectF(viewWidth / 2 - boxWidth / 2, gapHeight * 2 + boxHeight,
                viewWidth / 2 + boxWidth / 2, gapHeight * 2 + boxHeight * 2),
                cornerRadiusX, cornerRadiusY, paint);
        canvas.drawRoundRect(new RectF(viewWidth / 2 + gapWidth + boxWidth / 2, gapHeight * 2 + boxHeight, viewWidth
                        / 2 + gapWidth + boxWidth / 2 * 3, gapHeight * 2 + boxHeight * 2), cornerRadiusX,
                cornerRadiusY, paint);

        // The single bottom box lines up under the middle box of the middle row.
        canvas.drawRoundRect(new RectF(viewWidth / 2 - boxWidth / 2, gapHeight * 3 + boxHeight * 2,
                viewWidth / 2 + boxWidth / 2, gapHeight * 3 + boxHeight * 3), cornerRadiusX,
                cornerRadiusY, paint);

        //画连接的括号以及两个朝下的箭头
        paint.setPathEffect(new CornerPathEffect(25));
        // Joins the bottom-centre points of the two top boxes, dipping half a gap below them; the
        // CornerPathEffect set just above rounds its corners.
        leftBracketPath.reset();
        leftBracketPath.moveTo(viewWidth / 2 - gapWidth / 2 - boxWidth / 2, boxHeight + gapHeight);
        leftBracketPath.lineTo(viewWidth / 2 - gapWidth / 2 - boxWidth / 2, boxHeight + gapHeight / 2 * 3);
        leftBracketPath.lineTo(viewWidth / 2 + gapWidth / 2 + boxWidth / 2, boxHeight + gapHeight / 2 * 3);
        leftBracketPath.lineTo(viewWidth / 2 + gapWidth / 2 + boxWidth / 2, boxHeight + gapHeight);
        canvas.drawPath(leftBracketPath, paint);

        // Spans from the centre of the left middle box to the centre of the right one, half a gap
        // below the middle row.
        bottomBracketPath.reset();
        bottomBracketPath.moveTo(viewWidth / 2 - gapWidth - boxWidth, boxHeight * 2 + gapHeight * 2);
        bottomBracketPath.lineTo(viewWidth / 2 - gapWidth - boxWidth, boxHeight * 2 + gapHeight / 2 * 5);
        bottomBracketPath.lineTo(viewWidth / 2 + gapWidth + boxWidth, boxHeight * 2 + gapHeight / 2 * 5);
        bottomBracketPath.lineTo(viewWidth / 2 + gapWidth + boxWidth, boxHeight * 2 + gapHeight * 2);
        canvas.drawPath(bottomBracketPath, paint);


        // Fill with no path effect, so the arrowheads become solid triangles with sharp tips.
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        // Each stem runs from a bracket's midpoint down to the top edge of the next row.
        canvas.drawLine(viewWidth / 2, boxHeight + gapHeight / 2 * 3, viewWidth/2, boxHeight + gapHeight * 2, paint);
        canvas.drawLine(viewWidth / 2, boxHeight * 2 + gapHeight / 2 * 5, viewWidth/2, boxHeight * 2 + gapHeight * 3, paint);
        // Triangle arrowWidth wide whose apex sits on the next row's top edge and whose base is
        // arrowHeight above it.
        leftArrowPath.reset();
        leftArrowPath.moveTo(viewWidth / 2 - arrowWidth / 2, boxHeight + gapHeight * 2 - arrowHeight);
        leftArrowPath.lineTo(viewWidth / 2 + arrowWidth / 2, boxHeight + gapHeight * 2 - arrowHeight);
        leftArrowPath.lineTo(viewWidth / 2, boxHeight + gapHeight * 2);
        canvas.drawPath(leftArrowPath, paint);

        rightArrowPath.reset();
        rightArrowPath.moveTo(viewWidth / 2 - arrowWidth / 2, boxHeight * 2 + gapHeight * 3 - arrowHeight);
        rightArrowPath.lineTo(viewWidth / 2 + arrowWidth / 2, boxHeight * 2 + gapHeight * 3 - arrowHeight);
        rightArrowPath.lineTo(viewWidth / 2, boxHeight * 2 + gapHeight * 3);
        canvas.drawPath(rightArrowPath, paint);

        //写字
        drawLabeledValue("银证转入", transferIn, textColor, redColor, viewWidth / 2 - gapWidth / 2 - boxWidth / 2,
                boxHeight / 2 + gapHeight, canvas);
        drawLabeledValue("银证转出", transferOut, textColor, blueColor, viewWidth / 2 + gapWidth / 2 + boxWidth / 2,
                boxHeight / 2 + gapHeight, canvas);
        // Text positions are box centres: the left middle box centres at x = viewWidth / 2 -
        // gapWidth - boxWidth and y = gapHeight * 2 + boxHeight * 3 / 2.
        drawLabeledValue("期初资产", initialAssets, textColor, redColor, viewWidth / 2 - gapWidth - boxWidth,
                boxHeight / 2 * 3 + gapHeight * 2, canvas);
        // Red for zero or positive, blue for negative or null.
        drawLabeledValue("净流入", netInflow, textColor, netInflow != null && Functions.parseFloat(netInflow) >= 0 ? redColor
                : blueColor, viewWidth / 2, boxHeight / 2 * 3 + gapHeight * 2, canvas);
        drawLabeledValue("账户盈亏", accountProfit, textColor, accountProfit != null && Functions.parseFloat(accountProfit) >= 0
                ? redColor : blueColor, viewWidth / 2 + gapWidth + boxWidth, boxHeight / 2 * 3 + gapHeight * 2, canvas);
        // The difference is reduced with intValue before the sign test, so a loss smaller than one
        // unit still gives 0 and is drawn red.
        drawLabeledValue("期末资产", endingAssets, textColor, (endingAssets != null && initialAssets != null) && Functions
                .subtract(endingAssets, initialAssets).intValue() >= 0 ? redColor : blueColor, viewWidth / 2, boxHeight / 2
                * 5 + gapHeight * 3, canvas);
    }

    public MyCaptialZctjView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    /**
     * Nothing is parsed here; the strings are read through Functions only during onDraw.
     */
    public void setData(String transferIn, String transferOut, String initialAssets, String netInflow,
                        String accountProfit, String endingAssets) {
        this.transferIn = transferIn;
        this.transferOut = transferOut;
        this.initialAssets = initialAssets;
        this.netInflow = netInflow;
        this.accountProfit = accountProfit;
        this.endingAssets = endingAssets;
        invalidate();
    }

    /**
     * (x, y) is the box centre: the label is drawn a quarter box height above it and the value a
     * quarter below, both horizontally centred.
     */
    private void drawLabeledValue(String label, String value, int labelcolor, int valueColor, int x, int y, Canvas canvas) {
        paint.setTextAlign(Paint.Align.CENTER);
        // Reset on every call because the shrinking loop below leaves a smaller size on the shared
        // paint.
        paint.setTextSize(textSize);
        paint.setColor(labelcolor);
        int measureTextHeight = DrawUtils.getTextHeight(label, textSize);
        canvas.drawText(label, x, y - boxHeight / 4 + measureTextHeight / 2, paint);

        if(value != null) {
            paint.setColor(valueColor);
            int textHeightSize = textSize;
            // Lowers the value's size one pixel at a time while DrawUtils reports a measured
            // height of at least boxWidth.
            while (DrawUtils.getTextHeight(value, textHeightSize) >= boxWidth) {
                textHeightSize--;
            }
            paint.setTextSize(textHeightSize);

            measureTextHeight = DrawUtils.getTextHeight(value, textHeightSize);
            canvas.drawText(value, x, y + boxHeight / 4 + measureTextHeight / 2, paint);
        }
    }


}
