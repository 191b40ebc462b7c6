/*
 * Draws a string wrapped over as many lines as fit the view width, or over a fixed or capped line
 * count, and draws an optional suffix right-aligned on the last line. The setters measure the full
 * text and suffix widths and request a layout. onMeasure turns those widths into a width, splits
 * the text into the lines array for that width, and derives the height from the line count. onDraw
 * only paints what is in the lines array. The array is null until onMeasure has run, so measuring
 * must come before drawing.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;

public class AutoLineTextView extends View {
    private String text;

    private String suffix;

    private TextPaint paint;

    private TextPaint suffixPaint;

    /**
     * Width of the whole text on one line, measured with paint; setText and setTextSize refresh
     * it.
     */
    private float textWidth;

    private float suffixWidth;

    /**
     * Output of splitLines; slots left null when the text runs out early are skipped by onDraw.
     */
    private String[] lines;

    /**
     * When above 0, the text is always split into exactly this many slots, whatever the width.
     */
    public int maxLines;

    public int lineSpacing;

    /**
     * Caps the computed line count only when maxLines is 0; 0 means no cap.
     */
    public int maxLinesLimit;

    /**
     * Horizontal pixels reserved between the text and the suffix; setSuffix makes it 30, or 0 when
     * the suffix has no width.
     */
    private int suffixGap;

    /**
     * 是否绘制边框
     */
    private boolean strokeEnabled;

    private void init(Context context, AttributeSet attrs) {
        text = "";
        suffix = "";
        strokeEnabled = false;
        this.maxLines = 0;
        this.lineSpacing = 10;
        this.maxLinesLimit = 0;
        this.suffixGap = 0;
        paint = new TextPaint();
        paint.setAntiAlias(true);
        suffixPaint = new TextPaint();
        suffixPaint.setAntiAlias(true);
        // Replaces the 10 set above with the dip3 dimension, so the pixel spacing follows screen
        // density.
        lineSpacing = getResources().getDimensionPixelSize(R.dimen.dip3);
    }

    public AutoLineTextView(Context context) {
        super(context);
        init(context, null);
    }

    public AutoLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public AutoLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public static int getDefaultSize(int size, int measureSpec) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(size, specSize);
                // falls through: AT_MOST also ends up with the full spec size
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float lineHeight = fontMetrics.descent - fontMetrics.ascent;
        float x = getPaddingLeft();
        // Baselines are offset by -ascent so that the glyph tops of the first line sit at the top
        // padding.
        float y = -fontMetrics.ascent;
        for (int i = 0; i < lines.length; ++i) {
            if (i == 0) {
                y += getPaddingTop();
            }
            if (i != 0)
                y += lineSpacing;

            if (lines[i] != null) {
                if (strokeEnabled) {
                    Paint.FontMetrics tempFontMetrics = paint.getFontMetrics();
                    paint.setStyle(Paint.Style.STROKE);
                    // The box is textWidth wide, the width of the whole text, not of this line,
                    // and spans ascent to descent around the baseline.
                    canvas.drawRect(x, y + tempFontMetrics.ascent,
                            x + textWidth, y + tempFontMetrics.descent, paint);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawText(lines[i], x, y, paint);
                } else {
                    canvas.drawText(lines[i], x, y, paint);
                }
            }
            // The suffix shares the baseline of the last array slot and is right-aligned inside
            // the right padding, even if that slot is null.
            if (i == lines.length - 1) {
                suffixPaint.getFontMetrics();
                suffixPaint.setStyle(Paint.Style.FILL);

                canvas.drawText(suffix, getWidth() - getPaddingRight()
                        - suffixWidth, y, suffixPaint);

            }
            y += lineHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        // Preferred width fits text, gap and suffix on a single line plus padding, so wrapping
        // happens only when the parent offers less.
        int defaultWidth = (int) Math.max(
                textWidth + suffixWidth + suffixGap + getPaddingLeft()
                        + getPaddingRight(), getSuggestedMinimumWidth());
        width = getDefaultSize(defaultWidth, widthMeasureSpec);

        // Clamped to at least 1 so splitLines never divides by zero or a negative width.
        lines = splitLines(Math.max(1,
                width - getPaddingLeft() - getPaddingRight()));
        height = measureHeight(lines.length) + getPaddingTop()
                + getPaddingBottom();
        // Stroke adds 2 pixels so the drawn box is not clipped at the bottom.
        int mHeight = getDefaultSize(
                Math.max(strokeEnabled ? height + 2 : height,
                        getSuggestedMinimumHeight()), heightMeasureSpec);

        setMeasuredDimension(width, mHeight);
    }

    public void setText(String text) {
        this.text = text;
        textWidth = paint.measureText(text);
        this.requestLayout();
    }

    /**
     * No layout or redraw is requested here, so the change appears on the next measure and draw.
     */
    public void setStrokeEnabled(boolean enable) {
        this.strokeEnabled = enable;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        this.invalidate();
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
        textWidth = paint.measureText(text);
        this.requestLayout();
    }

    public void setSuffix(String suffix, float size, int color) {
        if (suffixPaint == null)
            suffixPaint = new TextPaint();
        suffixPaint.setColor(color);
        suffixPaint.setTextSize(size);
        this.suffix = suffix;

        suffixWidth = suffixPaint.measureText(suffix);

        if (suffixWidth == 0)
            suffixGap = 0;
        else
            suffixGap = 30;

        this.requestLayout();
    }

    /**
     * Height is n line heights plus n-1 spacings, rounded up. For example, 3 lines of 20.5 px with
     * 6 px spacing give 61.5 + 12 = 73.5, which becomes 74.
     */
    private int measureHeight(int lineCount) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float lineHeight = fontMetrics.descent - fontMetrics.ascent;
        float height = 0;
        for (int i = 0; i < lineCount; ++i) {
            if (i == 0)
                height += lineHeight;
            else
                height += lineSpacing + lineHeight;
        }
        return (int) Math.ceil(height);
    }

    /**
     * Grows a character window [pre, last) until its measured width exceeds the limit, then backs
     * off one character to end the line. For example, textWidth 250 with no suffix at width 100
     * gives ceil(2.5) = 3 lines.
     */
    private String[] splitLines(float widthSize) {
        int len;
        if (maxLines > 0)
            len = maxLines;
        else {
            len = (int) Math.ceil((textWidth + suffixWidth + suffixGap)
                    / widthSize);

            // Everything fits on one line, so the text is returned whole without scanning.
            if (len == 1)
                return new String[] {
                    text
                };

            if (maxLinesLimit > 0 && len > maxLinesLimit)
                len = maxLinesLimit;
        }

        int textLength = text.length();
        int pre = 0, last = 1, lineIndex = 0;
        String[] lines = new String[len];
        float maxWidth = widthSize;
        while (pre < textLength) {
            if (lineIndex == len)
                break;
            if (lineIndex == len - 1) // 最后一行
                maxWidth = widthSize - suffixWidth - suffixGap
                        - paint.measureText("...");
            if (paint.measureText(text, pre, last) > maxWidth) {
                --last;
                lines[lineIndex] = (String) text.subSequence(pre, last);
                if (lineIndex == len - 1)
                    lines[lineIndex] += "...";
                pre = last;
                ++lineIndex;
            }
            if (last == textLength) {
                lines[lineIndex] = (String) text.subSequence(pre, last);
                break;
            }
            ++last;
        }

        return lines;
    }
}
