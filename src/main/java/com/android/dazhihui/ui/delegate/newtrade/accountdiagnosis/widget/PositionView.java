/*
 * Draws a gauge for a position fraction: a 280-degree arc that is open at the bottom, ticks
 * labelled 0% to 100%, a caption and percent at the centre, and a needle. The geometry is computed
 * only on the first drawn frame, while viewWidth is still 0, and is then cached. drawPointer reads
 * that cached geometry and the paint state that drawGauge leaves behind, so drawGauge must run
 * first in onDraw. setMyPostion stores the fraction and invalidates the view to move the needle.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.util.DrawUtils;

import java.text.NumberFormat;

public class PositionView extends View {
    private Paint paint = new Paint();
    private Path pointerPath;
    private float myPosition;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private int viewWidth;
    private int viewHeight;
    private int centerX;
    private int centerY;
    private int arcRadius;
    private int arcStrokeWidth;
    private int pointerRadius;
    private int blueColor;
    private int redColor;
    private int grayTextColor;
    private int scaleColor;
    private int grayColor;
    private int labelGap;
    private int tickOffset;
    private int smallerFontSize;
    private int largeFontSize;
    private int smallFontSize;

    public PositionView(Context context) {
        super(context);
        init();
    }

    public PositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        pointerPath = new Path();

        arcStrokeWidth = getResources().getDimensionPixelOffset(R.dimen.dip15);
        pointerRadius = getResources().getDimensionPixelOffset(R.dimen.dip2);
        blueColor = getResources().getColor(R.color.position_diagosis_ring_blue);
        redColor = getResources().getColor(R.color.position_diagosis_ring_red);
        grayTextColor = getResources().getColor(R.color.captial_stock_gray);
        scaleColor = getResources().getColor(R.color.position_diagosis_scale_color);
        grayColor = getResources().getColor(R.color.captial_stock_gray);
        labelGap = getResources().getDimensionPixelOffset(R.dimen.dip8);
        tickOffset = getResources().getDimensionPixelOffset(R.dimen.dip2);

        smallFontSize = getResources().getDimensionPixelSize(R.dimen.font_smaller);
        largeFontSize = getResources().getDimensionPixelSize(R.dimen.font_28sp);
        smallerFontSize = getResources().getDimensionPixelSize(R.dimen.font_smaller);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGauge(canvas);
        drawPointer(canvas);
    }

    private void drawGauge(Canvas canvas) {
        if (getWidth() == 0) {
            return;
        }
        // Runs only while viewWidth is 0, so a later change in size keeps the first frame's centre
        // and radius.
        if (viewWidth == 0) {
            viewHeight = getHeight();
            viewWidth = getWidth();
            paddingLeft = getPaddingLeft();
            paddingRight = getPaddingRight();
            paddingTop = getPaddingTop();
            paddingBottom = getPaddingBottom();
            // Example: height 300 with no padding and a 15 px stroke gives arcRadius 270 / 1.8 =
            // 150 and centerY 300 - 150 = 150.
            arcRadius = (int) ((viewHeight - paddingTop - paddingBottom - arcStrokeWidth * 2) / 1.8);
            centerX = (viewWidth - paddingLeft - paddingRight) / 2;
            centerY = viewHeight - paddingTop - paddingBottom - arcRadius;
        }

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(arcStrokeWidth);

        RectF oval = new RectF(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY + arcRadius);
        // After the +50 rotation, the transparent arc covers 50 to 130 degrees, which is the gap
        // at the bottom. Blue then runs from 130 to 342 degrees and red from 340 to 50 degrees,
        // measured clockwise from three o'clock.
        canvas.rotate(50, centerX, centerY);
        paint.setAlpha(0);
        canvas.drawArc(oval, 0, 80, false, paint);
        // 设置绘制透明度为255
        paint.setAlpha(255);
        paint.setColor(blueColor);
        canvas.drawArc(oval, 80, 212, false, paint);
        paint.setColor(redColor);
        canvas.drawArc(oval, 290, 70, false, paint);

        canvas.rotate(-50, centerX, centerY);
        canvas.save();
        canvas.restore();

        // 绘制比例刻度文字
        paint.setStrokeWidth(getResources().getDimension(R.dimen.dip1));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(scaleColor);
        paint.setTextSize(smallFontSize);
        // Each rotation adds to the one before, so the labels land at -140 (0%), -70 (25%), 0 at
        // the top (50%), +70 (75%) and +140 (100%) degrees from twelve o'clock. The five turns
        // total -360, so the canvas ends up unrotated.
        canvas.rotate(-70, centerX, centerY);
        // Each tick starts tickOffset inside the arc's inner edge and reaches labelGap further
        // inward, and its label's baseline sits one tickOffset and one text height beyond the
        // tick.
        canvas.drawLine(centerX, centerY - arcRadius + arcStrokeWidth / 2 + tickOffset, centerX, centerY - arcRadius + arcStrokeWidth / 2 + tickOffset + labelGap, paint);
        paint.setColor(grayColor);

        int textHeight = DrawUtils.getTextHeight("25%", smallFontSize);

        canvas.drawText("25%", centerX, centerY - arcRadius + arcStrokeWidth / 2 + tickOffset * 2 + labelGap + textHeight, paint);

        canvas.rotate(-70, centerX, centerY);
        canvas.drawLine(centerX, centerY - arcRadius + arcStrokeWidth / 2 + tickOffset, centerX, centerY - arcRadius + arcStrokeWidth / 2 + tickOffset + labelGap, paint);
        paint.setColor(grayColor);
        canvas.drawText("0%", centerX, centerY - arcRadius + arcStrokeWidth / 2 + tickOffset * 2 + labelGap + textHeight, paint);

        paint.setColor(blueColor);
        // A dot with the stroke's radius, drawn at the 0% position, rounds off the start of the
        // blue arc; the red dot below does the same at the 100% end.
        canvas.drawCircle(centerX, centerY - arcRadius, arcStrokeWidth / 2, paint);

        paint.setColor(scaleColor);
        canvas.rotate(-80, centerX, centerY);
        canvas.drawLine(centerX, centerY - arcRadius + arcStrokeWidth / 2 + tickOffset, centerX, centerY - arcRadius + arcStrokeWidth / 2 + tickOffset + labelGap, paint);
        paint.setColor(grayColor);
        canvas.drawText("100%", centerX, centerY - arcRadius + arcStrokeWidth / 2 + tickOffset * 2 + labelGap + textHeight, paint);
        paint.setColor(redColor);
        canvas.drawCircle(centerX, centerY - arcRadius, arcStrokeWidth / 2, paint);
        paint.setColor(scaleColor);
        canvas.rotate(-70, centerX, centerY);
        canvas.drawLine(centerX, centerY - arcRadius + arcStrokeWidth / 2 + tickOffset, centerX, centerY - arcRadius + arcStrokeWidth / 2 + tickOffset + labelGap, paint);
        paint.setColor(grayColor);
        canvas.drawText("75%", centerX, centerY - arcRadius + arcStrokeWidth / 2 + tickOffset * 2 + labelGap + textHeight, paint);

        paint.setColor(scaleColor);
        canvas.rotate(-70, centerX, centerY);
        canvas.drawLine(centerX, centerY - arcRadius + arcStrokeWidth / 2 + tickOffset, centerX, centerY - arcRadius + arcStrokeWidth / 2 + tickOffset + labelGap, paint);
        paint.setColor(grayColor);
        canvas.drawText("50%", centerX, centerY - arcRadius + arcStrokeWidth / 2 + tickOffset * 2 + labelGap + textHeight, paint);


        canvas.save();
        canvas.restore();
    }

    /**
     * Expects a fraction, where 0.35 is drawn as "35%" with the needle on the matching part of the
     * scale.
     */
    public void setMyPostion(float myPosition) {
        this.myPosition = myPosition;
        invalidate();
    }

    private void drawPointer(Canvas canvas) {
        // Skips drawing until drawGauge has filled the geometry, because the needle and text need
        // centerX, centerY and arcRadius.
        if (getWidth() == 0 || viewWidth == 0) {
            return;
        }
        int textHeight = DrawUtils.getTextHeight("25%", smallFontSize);

        paint.setTextSize(smallerFontSize);
        paint.setColor(grayTextColor);
        int myPositionHeight = DrawUtils.getTextHeight("我的仓位", smallerFontSize);
        // 绘制文字
        canvas.drawText("我的仓位", centerX, centerY + myPositionHeight + tickOffset, paint);

        paint.setTextSize(largeFontSize);
        // 百分比
        NumberFormat nf = NumberFormat.getPercentInstance();
        // No decimals, so 0.356 is shown as "36%".
        nf.setMaximumFractionDigits(0);

        int myPositionPercentHeight = DrawUtils.getTextHeight(nf.format(myPosition), largeFontSize);
        canvas.drawText(nf.format(myPosition), centerX, centerY - tickOffset, paint);

        paint.setColor(redColor);
        // The fraction is mapped onto the 280-degree scale and shifted so that 0.5 points straight
        // up. Example: 0.25 gives 70 - 140 = -70, the 25% tick; 0.333 truncates to 93, giving -47.
        int rotatePercentOffset = (int) (myPosition * 280);
        int position = rotatePercentOffset - 140;

        canvas.rotate(position, centerX, centerY);
        paint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.dip3));
        canvas.drawCircle(centerX, centerY, pointerRadius, paint);
        // Traces a triangle whose base spans the centre, pointerRadius to each side, and whose tip
        // reaches the tick start just inside the arc; the canvas rotation above swings it to the
        // value.
        pointerPath.moveTo(centerX - pointerRadius, centerY);
        pointerPath.lineTo(centerX, centerY - arcRadius + arcStrokeWidth / 2 + tickOffset);
        pointerPath.lineTo(centerX + pointerRadius, centerY);
        pointerPath.lineTo(centerX - pointerRadius, centerY);
        canvas.drawPath(pointerPath, paint);

        // Undoes the needle rotation so that later drawing on this canvas is not turned.
        canvas.rotate(-position, centerX, centerY);

    }
}
