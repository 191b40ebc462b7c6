/*
 * Watches device tilt and, when the phone settles into a different quarter-turn while system
 * auto-rotate is on and the listener is not locked, asks the activity to drop any fixed
 * orientation so the system picks one. The activity is held weakly, and the last snapped angle is
 * the only state kept between sensor callbacks.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;

public class AutoRotateListener extends OrientationEventListener {
	private WeakReference<Activity> activityRef;
	private boolean locked;

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    private int lastOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

	public AutoRotateListener(Activity activity  ) {
        super(activity);
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Sensor callbacks can outlive the activity, so a cleared or finishing activity turns the
        // whole event into a no-op.
        if (this.activityRef == null || this.activityRef.get() == null || this.activityRef.get().isFinishing()) {
            return;
        }

        int lastOrientation = this.lastOrientation;
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            //手机平放时，检测不到有效的角度
            this.lastOrientation = ORIENTATION_UNKNOWN;
            return;
        }

        // Snaps only within 10 degrees of a quarter-turn: 355 becomes 0 and 95 becomes 90, while
        // 45 matches no window and keeps the previous value.
        if (orientation > 350
                || orientation < 10) {
            this.lastOrientation = 0;
        } else if (orientation > 80
                && orientation < 100) {
            this.lastOrientation = 90;
        } else if (orientation > 170
                && orientation < 190) {
            this.lastOrientation = 180;
        } else if (orientation > 260
                && orientation < 280) {
            this.lastOrientation = 270;
        }

        try {
            //判断是否开启了自动翻转
            int accelerometerRotation = Settings.System.getInt(this.activityRef.get().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            if (accelerometerRotation == 0) {
                //没有开启自动翻转，无需加载翻转界面
                return;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        if (locked) {
            return;
        }

        // Compares with the value saved before snapping, so only a move into another window
        // triggers the request; a missing auto-rotate setting is logged and treated as on.
        if (lastOrientation != this.lastOrientation) {
            this.activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
