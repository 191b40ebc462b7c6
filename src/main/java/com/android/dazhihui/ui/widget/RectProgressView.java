/*
 * Draws a progress bar inside a rectangle given by setRect, filling progress percent of its width
 * in one fixed colour. show resets progress to zero and makes the view visible, and setProgress
 * updates it and redraws. hideWithDelay jumps to full, then hides the view 300 ms later. All
 * bounds start at zero, so setRect must be called before anything visible is drawn.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.android.dazhihui.util.DrawUtils;

public class RectProgressView extends View {
    private int height;
    private int left;
    private int progress;
    private int top;
    private int width;

    class HideRunnable implements Runnable {
        HideRunnable() {
        }

        @Override
        public void run() {
            // GONE rather than INVISIBLE, so the view also stops taking layout space.
            RectProgressView.this.setVisibility(View.GONE);
        }
    }

    public RectProgressView(Context context) {
        super(context);
    }

    /**
     * show does not cancel the pending hide, so calling show within 300 ms is still followed by
     * GONE.
     */
    public void hideWithDelay() {
        this.progress = 100;
        postInvalidate();
        postDelayed(new HideRunnable(), 300);
    }

    public void show() {
        // Progress restarts from empty each time the bar is shown.
        setVisibility(View.VISIBLE);
        this.progress = 0;
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        DrawUtils.clipRect(this.left, this.top, this.width, this.height, canvas);
        DrawUtils.fillRect(this.left, this.top, this.width, this.height, 0, canvas);
        // The filled width is progress percent of width, since (progress*100)/100 leaves progress
        // unchanged: progress 40 on width 500 gives 200 px. Values are not clamped, so 150 gives
        // 750.
        DrawUtils.fillRect(this.left - 6, this.top, (((this.progress * 100) / 100) * this.width) / 100, this.height, -16097026, canvas);
        DrawUtils.drawRoundRect(this.left, this.top, (((this.progress * 100) / 100) * this.width) / 100, this.height, 6, 6, -16097026, canvas);
        canvas.restore();
    }

    /**
     * Expects 0 to 100; postInvalidate allows calls from threads other than the UI thread.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setRect(RectInfo rect) {
        this.width = rect.getWidth();
        this.height = rect.getHeight();
        this.left = rect.getLeft();
        this.top = rect.getTop();
    }
}
