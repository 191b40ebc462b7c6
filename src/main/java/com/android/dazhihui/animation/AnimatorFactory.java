/*
 * Contract for producing the animators to run on a given view.
 */
package com.android.dazhihui.animation;

import android.animation.Animator;
import android.view.View;

public interface AnimatorFactory {
    Animator[] getAnimators(View view);
}
