/*
 * Popup window that, on API 24 and above, sizes drop-downs to reach the bottom of the screen and
 * replaces both update overloads with versions that read and write PopupWindow's private state by
 * reflection. The field helpers and hidden-method invokers feed each update. An update reads the
 * content and decor views and rebuilds the decor's WindowManager.LayoutParams in place. It then
 * pushes them through the window's own WindowManager only when something changed. Below API 24
 * each override defers to the framework, and each reflective step prints its exception and yields
 * null instead of throwing.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FixedPopupWindow extends PopupWindow {
    public FixedPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FixedPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Writes a field declared on PopupWindow itself on this instance. Inherited fields are not
     * found by getDeclaredField. An empty name is ignored, and a missing field or a value of the
     * wrong type only prints a stack trace.
     */
    private void setPopupWindowField(String field, Object v) {
        if (TextUtils.isEmpty(field)) {
            return;
        }
        try {
            Field last = PopupWindow.class.getDeclaredField(field);
            last.setAccessible(true);
            last.set(this, v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a PopupWindow-declared field from this instance and returns null for an empty name or
     * any reflection failure, so callers null-check or instanceof-check the result.
     */
    private Object getPopupWindowField(String field) {
        if (TextUtils.isEmpty(field)) {
            return null;
        }
        try {
            Field last = PopupWindow.class.getDeclaredField(field);
            last.setAccessible(true);
            return last.get(this);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override // android.widget.PopupWindow
    public void showAsDropDown(View anchor) {
        // On API 24+ the height is set before showing: screen height minus the anchor's visible
        // bottom edge. For example, a 1920 px display with the anchor ending at 400 px gives 1520
        // px.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }

    public FixedPopupWindow() {
    }

    @Override // android.widget.PopupWindow
    public void update() {
        if (Build.VERSION.SDK_INT < 24) {
            super.update();
            return;
        }
        Object last = getPopupWindowField("mContentView");
        View mContentView = last instanceof View ? (View) last : null;
        // Nothing is updated until the popup is showing and has content.
        if (!isShowing() || mContentView == null) {
            return;
        }
        Object last2 = getPopupWindowField("mDecorView");
        View mDecorView = last2 instanceof View ? (View) last2 : null;
        // These params are changed in place and are only handed back to the window manager at the
        // end if some value differed.
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) mDecorView.getLayoutParams();
        Object animationResult = invokePopupMethod("computeAnimationResource");
        // A failed reflective call counts as animation resource 0.
        int animationRes = animationResult == null ? 0 : ((Integer) animationResult).intValue();
        boolean needsUpdate = animationRes != p.windowAnimations;
        if (needsUpdate) {
            p.windowAnimations = animationRes;
        }
        // computeFlags takes the current flags as its single int argument; a null result leaves
        // the flags as they are.
        Object flagsResult = invokePopupMethod("computeFlags", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(p.flags)});
        int accessFlags = flagsResult == null ? p.flags : ((Integer) flagsResult).intValue();
        if (accessFlags != p.flags) {
            p.flags = accessFlags;
            needsUpdate = true;
        }
        if (needsUpdate) {
            // Layout direction is refreshed before the params are applied. If mWindowManager
            // cannot be read, the changes stay in the params object and no relayout is requested.
            invokePopupMethod("setLayoutDirectionFromAnchor");
            WindowManager windowManager = null;
            Object last3 = getPopupWindowField("mWindowManager");
            if (last3 instanceof WindowManager) {
                windowManager = (WindowManager) last3;
            }
            if (windowManager != null) {
                windowManager.updateViewLayout(mDecorView, p);
            }
        }
    }

    /**
     * Invokes a PopupWindow method with the given parameter types on this instance. An empty name,
     * a failed lookup or an exception thrown by the call all yield null after printing the trace.
     * A null from findMethod fails at setAccessible and is caught the same way.
     */
    private Object invokePopupMethod(String method, Class[] type, Object[] args) {
        if (TextUtils.isEmpty(method)) {
            return null;
        }
        try {
            Method last = findMethod(PopupWindow.class, method, type);
            last.setAccessible(true);
            return last.invoke(this, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * No-argument form of the invoker, with the same null-on-failure behaviour.
     */
    private Object invokePopupMethod(String method) {
        if (TextUtils.isEmpty(method)) {
            return null;
        }
        try {
            Method last = findMethod(PopupWindow.class, method);
            last.setAccessible(true);
            return last.invoke(this, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Searches cls's declared methods of any visibility first, then its public ones including
     * inherited, then recurses into the superclass; returns null once the class chain ends.
     */
    private Method findMethod(Class<?> cls, String method, Class[] type) throws Exception {
        try {
            return cls.getDeclaredMethod(method, type);
        } catch (NoSuchMethodException e) {
            try {
                return cls.getMethod(method, type);
            } catch (NoSuchMethodException e2) {
                if (cls.getSuperclass() == null) {
                    return null;
                }
                return findMethod(cls.getSuperclass(), method, type);
            }
        }
    }

    /**
     * Same three-step search for a method that takes no parameters.
     */
    private Method findMethod(Class<?> cls, String method) throws Exception {
        try {
            return cls.getDeclaredMethod(method, new Class[0]);
        } catch (NoSuchMethodException e) {
            try {
                return cls.getMethod(method, new Class[0]);
            } catch (NoSuchMethodException e2) {
                if (cls.getSuperclass() == null) {
                    return null;
                }
                return findMethod(cls.getSuperclass(), method);
            }
        }
    }

    @Override // android.widget.PopupWindow
    public void update(int x, int y, int width, int height, boolean force) {
        // Below API 24 the framework version runs, and any exception it throws is printed and
        // swallowed.
        if (Build.VERSION.SDK_INT < 24) {
            try {
                super.update(x, y, width, height, force);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        // force makes the final relayout happen even when no value below differs.
        boolean needsUpdate = force;
        // Only non-negative sizes are recorded as the last size and applied through the public
        // setters; negative values leave both untouched.
        if (width >= 0) {
            setPopupWindowField("mLastWidth", Integer.valueOf(width));
            setWidth(width);
        }
        if (height >= 0) {
            setPopupWindowField("mLastHeight", Integer.valueOf(height));
            setHeight(height);
        }
        Object last = getPopupWindowField("mContentView");
        View mContentView = last instanceof View ? (View) last : null;
        // Sizes are stored even while the popup is hidden; only the live window update is skipped.
        if (!isShowing() || mContentView == null) {
            return;
        }
        WindowManager windowManager = null;
        Object last2 = getPopupWindowField("mDecorView");
        View mDecorView = last2 instanceof View ? (View) last2 : null;
        WindowManager.LayoutParams decorParams = (WindowManager.LayoutParams) mDecorView.getLayoutParams();
        int newWidth = 0;
        // Width mode comes from mWidthMode, or 0 if it cannot be read.
        Object last3 = getPopupWindowField("mWidthMode");
        if (last3 != null) {
            newWidth = ((Integer) last3).intValue();
        }
        int lastWidth = 0;
        Object last4 = getPopupWindowField("mLastWidth");
        if (last4 != null) {
            lastWidth = ((Integer) last4).intValue();
        }
        // A negative width mode is used as is, otherwise the last width applies
        if (newWidth >= 0) {
            newWidth = lastWidth;
        }
        // Exactly -1 skips the width comparison. For example, update(10, 20, 300, -1, false) with
        // width mode 0 stores 300, so newWidth is 300 and a decor width of 250 becomes 300 and
        // marks an update, while the height is left alone.
        if (width != -1 && decorParams.width != newWidth) {
            decorParams.width = newWidth;
            setPopupWindowField("mLastWidth", Integer.valueOf(newWidth));
            needsUpdate = true;
        }
        int newHeight = 0;
        Object last5 = getPopupWindowField("mHeightMode");
        if (last5 != null) {
            newHeight = ((Integer) last5).intValue();
        }
        int lastHeight = 0;
        Object last6 = getPopupWindowField("mLastHeight");
        if (last6 != null) {
            lastHeight = ((Integer) last6).intValue();
        }
        // Height follows the width rule: a negative mode is kept, otherwise mLastHeight is used.
        if (newHeight >= 0) {
            newHeight = lastHeight;
        }
        if (height != -1 && decorParams.height != newHeight) {
            decorParams.height = newHeight;
            setPopupWindowField("mLastHeight", Integer.valueOf(newHeight));
            needsUpdate = true;
        }
        // Position has no skip value: any x or y that differs from the params is written.
        if (decorParams.x != x) {
            decorParams.x = x;
            needsUpdate = true;
        }
        if (decorParams.y != y) {
            decorParams.y = y;
            needsUpdate = true;
        }
        // Animation and flags are recomputed the same way as in the no-argument update.
        Object animationResult = invokePopupMethod("computeAnimationResource");
        int animationRes = animationResult == null ? 0 : ((Integer) animationResult).intValue();
        if (animationRes != decorParams.windowAnimations) {
            decorParams.windowAnimations = animationRes;
            needsUpdate = true;
        }
        Object flagsResult = invokePopupMethod("computeFlags", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(decorParams.flags)});
        int accessFlags = flagsResult == null ? decorParams.flags : ((Integer) flagsResult).intValue();
        if (accessFlags != decorParams.flags) {
            decorParams.flags = accessFlags;
            needsUpdate = true;
        }
        if (needsUpdate) {
            // One updateViewLayout call applies all collected changes, and only when one occurred
            // or force was set.
            invokePopupMethod("setLayoutDirectionFromAnchor");
            Object last7 = getPopupWindowField("mWindowManager");
            if (last7 instanceof WindowManager) {
                windowManager = (WindowManager) last7;
            }
            if (windowManager != null) {
                windowManager.updateViewLayout(mDecorView, decorParams);
            }
        }
    }
}
