/*
 * Produces two animators that scale a view on both axes from a start factor up to full size.
 */
package com.android.dazhihui.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class ScaleAnimatorFactory implements AnimatorFactory {
    /**
     * Start scale for both axes; the no-argument constructor uses 0.5, so the view grows from half
     * size to 1.0.
     */
    private final float scaleStart;

    public ScaleAnimatorFactory() {
        this(0.5F);
    }

    public ScaleAnimatorFactory(float scaleStart) {
        this.scaleStart = scaleStart;
    }

    @Override
    public Animator[] getAnimators(View view) {
        // Fresh animators are made on each call and none is started here; duration and playback
        // are left to the caller.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{this.scaleStart, 1.0F});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{this.scaleStart, 1.0F});
        return new ObjectAnimator[]{scaleX, scaleY};
    }
}
