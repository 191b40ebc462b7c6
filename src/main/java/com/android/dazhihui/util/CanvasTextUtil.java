package com.android.dazhihui.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Shares one Rect and one RectF across all calls, so these helpers are meant for the UI thread
 * only, and a returned Rect or RectF is overwritten by the next call.
 */
public class CanvasTextUtil {
    private static final Rect textBounds = new Rect();
    private static final RectF tempRect = new RectF();

    public static Rect measureTextBounds(Paint paint, String text) {
        // Null text is measured as the empty string rather than passed to getTextBounds.
        String content = text != null ? text : "";
        paint.getTextBounds(content, 0, content.length(), textBounds);
        return textBounds;
    }

    /**
     * Lowers the paint's text size by 1 each pass until the text fits width f. This changes the
     * caller's Paint for good. Null or empty text, or a width of 0 or less, leaves the paint
     * unchanged.
     */
    public static void shrinkTextToWidth(Paint paint, String text, float f) {
        if (text == null || text.length() == 0 || f <= 0.0f) {
            return;
        }
        paint.getTextBounds(text, 0, text.length(), textBounds);
        while (((float) textBounds.width()) > f) {
            paint.setTextSize(paint.getTextSize() - 1.0f);
            paint.getTextBounds(text, 0, text.length(), textBounds);
        }
    }

    public static int measureTotalWidth(Paint paint, String[] strings) {
        int i = 0;
        for (String str : strings) {
            paint.getTextBounds(str, 0, str.length(), textBounds);
            i += textBounds.width();
        }
        return i;
    }

    /**
     * Gives f3 when f >= j. Gives f4 when f <= j2 or when j == j2. Between the two it is linear:
     * j=10, j2=0, f3=0, f4=100, f=5 gives 100 - 5*100/10 = 50.
     */
    public static float interpolate(float f, long j, long j2, float f3, float f4) {
        float f5;
        long j3 = j - j2;
        if (Math.abs(j3) == 0) {
            f5 = f4;
        } else if (f < j) {
            if (f > j2) {
                f5 = f4 - ((1.0f * ((f - ((float) j2)) * (f4 - f3))) / ((float) j3));
            } else {
                f5 = f4;
            }
        } else {
            f5 = f3;
        }
        return f5;
    }

    /**
     * Fills a rect f wide and f2 tall at x = f4, centred vertically in a band of height f6
     * starting at f5. For example, f5=0, f6=40 and f2=20 give top 10 and bottom 30.
     */
    public static RectF drawRoundRect(Canvas canvas, Paint paint, int i, float f, float f2, float f3, float f4, float f5, float f6) {
        paint.setColor(i);
        paint.setStyle(Paint.Style.FILL);
        tempRect.left = f4;
        tempRect.right = f4 + f;
        tempRect.top = (((f6 - f2) / 2.0f) + f5) + 0.0f;
        tempRect.bottom = f2 + ((((f6 - f2) / 2.0f) + f5) + 0.0f);
        canvas.drawRoundRect(tempRect, f3, f3, paint);
        return tempRect;
    }

    // Centers the text within the rect last filled by drawRoundRect; rectF only limits the text width.
    public static void drawCenteredText(Canvas canvas, Paint paint, RectF rectF, String str, int i, float f) {
        paint.setTextSize(f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(0.0f);
        shrinkTextToWidth(paint, str, rectF.width());
        Rect bounds = measureTextBounds(paint, str);
        paint.setColor(i);
        canvas.drawText(str, tempRect.centerX(), (tempRect.top + ((tempRect.height() - ((float) bounds.height())) / 2.0f)) - ((float) bounds.top), paint);
    }

    public static float computeOffset(int i, float f, float f2, float f3) {
        // Worked example: i=2, f=10, f3=5, f2=3 gives 10 + 2*5 - 3 = 17.
        return (f + (((float) i) * f3)) - f2;
    }
}
