/*
 * Shows a drawable fitted and centred in the view, then lets a pinch zoom it between 1x and 4x
 * around the fingers and a one-finger drag pan it while zoomed. One matrix holds the whole
 * transform: fitCenter rebuilds it from scratch, onScale multiplies into it, and onTouchEvent
 * translates it. The field scale tracks zoom relative to the fitted size, and fitCenter resets it
 * to 1 whenever the drawable, the view size or a pinch back to 1x changes things.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 可缩放的图片控件：图片先按比例居中放入控件，双指捏合在 1 到 4 倍之间缩放（以双指中点为中心），
 * 放大后单指拖动平移。点击、长按仍交给控件自己的监听。
 */
public class TouchImageView extends androidx.appcompat.widget.AppCompatImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Zoom relative to the fitted image; 1 means fitted and centred, and panning is allowed only
     * above 1.
     */
    private float scale = 1f;
    /**
     * Position of the tracked pointer at the previous event, used to compute drag deltas.
     */
    private float lastX, lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so scale * factor stays within [1, 4]. For example, at scale 3 a
                // raw factor of 1.5 is cut to 4/3, giving 4; at scale 1.2 a raw 0.5 is raised to
                // 1/1.2, giving 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Back at 1x the matrix is rebuilt, so any pan offset is dropped and the image is
                // centred again.
                if (scale <= 1f) {
                    fitCenter();
                }
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor can call this before field initialisers run, while matrix is still
        // null, so fitting is skipped then.
        if (matrix != null) {
            fitCenter();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size re-fits the image and discards the current zoom and pan.
        fitCenter();
    }

    /** 图片按比例缩放到控件内居中，缩放倍数回到 1。 */
    private void fitCenter() {
        Drawable d = getDrawable();
        scale = 1f;
        matrix.reset();
        // Before layout, or for drawables without an intrinsic size, the matrix stays identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            // Picks the smaller ratio so the whole image fits. A 2000x1000 image in a 1080x1920
            // view gives 0.54, a 1080x540 result, shifted down by (1920-540)/2 = 690.
            float fit = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
            matrix.postScale(fit, fit);
            matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * fit) / 2, (getHeight() - d.getIntrinsicHeight() * fit) / 2);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so a pinch updates the matrix before the pan
        // check.
        scaleDetector.onTouchEvent(event);
        if (scale > 1f && event.getPointerCount() == 1 && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        // If the first finger lifts, index 1 is the finger that stays down, so the next move
        // continues from it without a jump.
        int idx = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(idx);
        lastY = event.getY(idx);
        // Claiming DOWN keeps the event stream coming, and staying true while zoomed keeps drags
        // here; otherwise the view's own click and long-click handling decides.
        return super.onTouchEvent(event) || scale > 1f || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}
