/*
 * Draws its own text and slides it leftward across the view in place of TextView's normal text
 * rendering. A Handler that reposts itself calls scrollStep every 10 ms. Each step moves scrollX 3
 * px left; once the text has fully left on the left side, it restarts at the right edge and
 * re-reads the text. onSizeChanged must run first: it marks the scroll as initialized, sets the
 * baseline and starts the ticks, and until then scrollStep and onDraw do nothing. Visibility
 * changes and window attach or detach start or stop the ticks.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MarqueeView extends TextView {
    private float baselineY;
    /**
     * Pixel width of text as measured by paint; scrollStep compares scrollX against its negative
     * to tell when the text is fully off the left side.
     */
    private float textWidth = 0.0F;
    /**
     * Offset of the text's left edge from the view's left edge; it starts at the view width, just
     * past the right side, and decreases.
     */
    private float scrollX = 0.0F;

    private boolean initialized = false;  // 标记是否完成初始化

    /**
     * When true, each wrap re-reads the text and its width, so text set in the meantime is picked
     * up; setupPaint turns it on.
     */
    private boolean looping = false;

    private Paint paint = null;

    private String text = "";

    /**
     * Each message does one step and posts the next, so a single message keeps the loop running.
     * Every starter removes pending messages first, so two chains never run together and double
     * the speed.
     */
    private final Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            scrollStep();
            sendEmptyMessageDelayed(0, 10);
        }
    };

    public MarqueeView(Context context) {
        super(context);
        setupPaint();
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPaint();
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupPaint();
    }

    /**
     * Only the first call moves the text to the right edge; later size changes keep the current
     * position.
     */
    private void initScroll() {
        if (!initialized) {
            initialized = true;
            scrollX = getWidth();
        }
    }

    private void prepareScroll() {
        initScroll();
    }

    /**
     * 前进一步
     */
    private void scrollStep() {
        if (!initialized) {
            return;
        }

        scrollX -= 3.0F;

        // Restart once the text's right end has passed the left side; for example with textWidth
        // 200, this happens at scrollX -200.
        if ((scrollX <= -textWidth)) {
            scrollX = getWidth();

            if (looping) {
                refreshText();
            }
        }

        // Keeps the text from starting beyond the right edge after the view shrinks; for example,
        // width 300 with scrollX 450 gives 300.
        if (scrollX > getWidth()) {
            scrollX = getWidth();
        }

        postInvalidate();
    }


    /**
     * 更新文本
     */
    private void refreshText() {
        text = getText().toString();
        textWidth = paint.measureText(text);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // super.onDraw is not called, so only this text at the scrolled offset is painted.
        if (initialized) {
            // 画文字
            canvas.save();
            canvas.translate(scrollX, 0);
            canvas.drawText(text, 0, baselineY, paint);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Measure the width
        if (widthMode != MeasureSpec.EXACTLY) {
            // Not forced to a particular width, so calculate needed width
            int desiredWidth = Math.max(0, getSuggestedMinimumWidth());

            if (widthMode == MeasureSpec.AT_MOST) {
                // Use max width if "wrap_content"
                desiredWidth = Math.min(width, desiredWidth);
            }
            width = desiredWidth;
        }

        // Measure the height
        if (heightMode != MeasureSpec.EXACTLY) {
            // Not forced to a particular height, so calculate needed height
            int desiredHeight = Math.max(0, getSuggestedMinimumHeight());

            // For example, AT_MOST 100, suggested minimum 0, line height 40 and padding 10 and 10
            // give min(100, 40) + 20 = 60; UNSPECIFIED adds neither the line height nor the
            // padding.
            if (heightMode == MeasureSpec.AT_MOST) {
                // Use max height if "wrap_content", plus vertical padding
                desiredHeight = Math.min(height, Math.max(desiredHeight, this.getLineHeight()))
                        + (getPaddingTop() + getPaddingBottom());
            }

            height = desiredHeight;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Marks the scroll as initialized on the first layout. The baseline below centres a
        // text-size box in the height and then subtracts the negative ascent; for example, height
        // 60, text size 30 and ascent -28 give 15 + 28 = 43.
        prepareScroll();

        // Need to adjust the text baseline so that it is centered vertically
        baselineY = ((float) getHeight() - this.getTextSize()) / 2F - paint.getFontMetrics().ascent;

        // Start the scrolling
        scrollHandler.removeMessages(0);
        scrollHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            scrollX = getWidth();

            scrollHandler.removeMessages(0);
            scrollHandler.sendEmptyMessage(0);
        } else {
            scrollHandler.removeMessages(0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == View.VISIBLE) {
            scrollHandler.removeMessages(0);
            scrollHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        scrollHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // The width is not re-measured here; refreshText picks it up at the next wrap.
        this.text = text.toString();
    }

    @Override
    public void setTextColor(int color) {
        // paint is TextView's own paint from getPaint, so both the drawn marquee text and
        // TextView's colour state are updated.
        paint.setColor(color);
        super.setTextColor(color);
    }

    /**
     * 初始化Paint相关信息
     */
    public void setupPaint() {
        looping = true;

        paint = getPaint();

        paint.setAntiAlias(true);
        paint.setColor(getTextColors().getDefaultColor());

        text = getText().toString();
        textWidth = paint.measureText(text);
    }
}
