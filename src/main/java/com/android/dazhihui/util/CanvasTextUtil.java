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
     * Lowers the paint's text size by 1 each pass until the text fits maxWidth. This changes the
     * caller's Paint for good. Null or empty text, or a width of 0 or less, leaves the paint
     * unchanged.
     */
    public static void shrinkTextToWidth(Paint paint, String text, float maxWidth) {
        if (text == null || text.length() == 0 || maxWidth <= 0.0f) {
            return;
        }
        paint.getTextBounds(text, 0, text.length(), textBounds);
        while (((float) textBounds.width()) > maxWidth) {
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
     * Gives top when value >= max. Gives bottom when value <= min or when max == min. Between the
     * two it is linear: max=10, min=0, top=0, bottom=100, value=5 gives 100 - 5*100/10 = 50.
     */
    public static float interpolate(float value, long max, long min, float top, float bottom) {
        float y;
        long range = max - min;
        if (Math.abs(range) == 0) {
            y = bottom;
        } else if (value < max) {
            if (value > min) {
                y = bottom - ((1.0f * ((value - ((float) min)) * (bottom - top))) / ((float) range));
            } else {
                y = bottom;
            }
        } else {
            y = top;
        }
        return y;
    }

    /**
     * Fills a rect width wide and height tall at x = left, centred vertically in a band of height
     * bandHeight starting at bandTop. For example, bandTop=0, bandHeight=40 and height=20 give top
     * 10 and bottom 30.
     */
    public static RectF drawRoundRect(Canvas canvas, Paint paint, int color, float width, float height, float radius, float left, float bandTop, float bandHeight) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        tempRect.left = left;
        tempRect.right = left + width;
        tempRect.top = (((bandHeight - height) / 2.0f) + bandTop) + 0.0f;
        tempRect.bottom = height + ((((bandHeight - height) / 2.0f) + bandTop) + 0.0f);
        canvas.drawRoundRect(tempRect, radius, radius, paint);
        return tempRect;
    }

    // Centers the text within the rect last filled by drawRoundRect; rectF only limits the text width.
    public static void drawCenteredText(Canvas canvas, Paint paint, RectF rectF, String str, int color, float textSize) {
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(0.0f);
        shrinkTextToWidth(paint, str, rectF.width());
        Rect bounds = measureTextBounds(paint, str);
        paint.setColor(color);
        canvas.drawText(str, tempRect.centerX(), (tempRect.top + ((tempRect.height() - ((float) bounds.height())) / 2.0f)) - ((float) bounds.top), paint);
    }

    public static float computeOffset(int index, float start, float scrollX, float itemDistance) {
        // Worked example: index=2, start=10, itemDistance=5, scrollX=3 gives 10 + 2*5 - 3 = 17.
        return (start + (((float) index) * itemDistance)) - scrollX;
    }
}
