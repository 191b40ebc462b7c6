/*
 * Draws a progress ring that shows an arc proportional to setProgress while idle. After
 * startLoading it draws a fixed 270-degree arc, turning it ten degrees per frame by invalidating
 * itself from onDraw, until stopLoading resets the angle.
 */
package com.android.dazhihui.ui.widget.dzhrefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下拉刷新头部的进度圈：下拉时按 setProgress(0~100) 画出相应长度的圆弧，
 * startLoading 后整圈旋转，直到 stopLoading。
 */
public class DzhLoading extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private boolean loading;
    private float angle;

    public DzhLoading(Context context) {
        this(context, null);
    }

    public DzhLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke of 3dp, converted to pixels by screen density.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xff3a7ee6);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 150 draws a full circle and -5 draws nothing.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void startLoading() {
        loading = true;
        invalidate();
    }

    public void stopLoading() {
        loading = false;
        angle = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers 24dp square, while resolveSize still respects the parent's limits.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = paint.getStrokeWidth();
        // Insetting by the full stroke width keeps the ring, which is drawn centred on the path,
        // inside the view.
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        if (loading) {
            canvas.drawArc(oval, angle, 270, false, paint);
            // Each frame advances 10 degrees and wraps at 360, and the redraw request keeps frames
            // coming while loading.
            angle = (angle + 10) % 360;
            postInvalidateOnAnimation();
        } else {
            // Starts at 12 o'clock; progress 50 sweeps 180 degrees.
            canvas.drawArc(oval, -90, progress * 360 / 100f, false, paint);
        }
    }
}
