/*
 * Draws a ring whose coloured arc shows a fraction, starting at twelve o'clock and going
 * clockwise, with the rest of the circle in a default colour. Centred text shows the fraction as a
 * whole percent or, when showPercent is false, the value rounded to an integer with a day suffix.
 * setData stores the value and invalidates to trigger a redraw.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.DrawUtils;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class RingView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A fraction of the full circle: 0.25 draws a 90° arc and is labelled "25%".
     */
    private float percent = 0;
    private int ringStrokeWidth, ringDiameter, ringColor, defaultColor;
    private boolean showPercent = true;

    public RingView(Context context) {
        super(context);
        init(context, null);
    }

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        defaultColor = getResources().getColor(R.color.captial_stock_ring_default);
        ringColor = getResources().getColor(R.color.captial_stock_blue);
        ringDiameter = getResources().getDimensionPixelOffset(R.dimen.dip60);
        ringStrokeWidth = getResources().getDimensionPixelOffset(R.dimen.dip8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing until layout has given the view a width.
        if (getWidth() == 0)
            return;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringStrokeWidth);
        paint.setColor(ringColor);

        float startAngle = 0;
        float sweepAngle = 0;
        if (percent == 0) {
            sweepAngle = 0;
        } else {
            // Multiplies the float's string form by 360, for example "0.25" × 360 = 90.
            sweepAngle = Functions.multiply(percent + "", "360").floatValue();
        }
        // Despite its name this is the remaining sweep used by the second arc: a sweep of 90
        // leaves 270, drawn from 90 onward.
        startAngle = 360 - sweepAngle;
        // Fixed 60dp circle centred in the view whatever its size; the centring offset uses
        // integer division.
        RectF oval = new RectF((getWidth() - ringDiameter) / 2, (getHeight() - ringDiameter) / 2,
                (getWidth() - ringDiameter) / 2 + ringDiameter, (getHeight() - ringDiameter) / 2 + ringDiameter);

        // Rotating by -90° about the centre puts angle 0 at the top; rotating back afterwards
        // keeps the text upright.
        canvas.rotate(-90f, getWidth() / 2, getHeight() / 2);
        canvas.drawArc(oval, 0, sweepAngle, false, paint);

        // The remainder is only drawn when the ring is not full; a fraction of 1 or more skips it.
        if (sweepAngle < 360) {
            paint.setColor(defaultColor);
            canvas.drawArc(oval, sweepAngle, startAngle, false, paint);
        }
        canvas.rotate(90f, getWidth() / 2, getHeight() / 2);

        canvas.save();

        canvas.restore();

        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_medium));
        paint.setStrokeWidth(getResources().getDimension(R.dimen.dip1));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ringColor);
        paint.setTextAlign(Paint.Align.CENTER);
        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMaximumFractionDigits(0);
        String percentStr = "";
        // The percent formatter scales by 100 and rounds to a whole number; day mode rounds the
        // raw value half up, so 3.5 prints as 4 followed by the day suffix.
        if (showPercent) {
            percentStr = nf.format(percent);
        } else {
            percentStr = new BigDecimal(percent).setScale(0, BigDecimal.ROUND_HALF_UP).toString() + "天";
        }
        int strHeight = DrawUtils.getTextHeightAtSize(percentStr,
                getResources().getDimensionPixelSize(R.dimen.font_medium));
        canvas.drawText(percentStr, (getWidth()) / 2, getHeight() / 2 + strHeight / 2, paint);

    }

    public void setData(float percent) {
        this.percent = percent;
        invalidate();
    }

}
