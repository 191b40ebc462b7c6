/*
 * Reports when the app as a whole moves between foreground and background by watching activity
 * pause and resume. A resume marks the app foreground and notifies listeners if it had been
 * background. A pause queues a check 500 ms later that reports background only if no activity
 * resumed in the meantime. The paused and resumed flags and the pending check are shared by these
 * callbacks and by the Handler, which is bound to the thread that creates the monitor. An instance
 * created after activities are already showing reports background until the next resume.
 */
package com.android.dazhihui.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.android.dazhihui.DzhApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {
    private static ForegroundMonitor instance;
    private Handler handler = new Handler();
    /**
     * Copy-on-write list, so dispatch loops keep working if a listener adds another during a
     * callback.
     */
    private List<ForegroundListener> listeners = new CopyOnWriteArrayList();
    private Runnable pendingRunnable;
    /**
     * paused starts true and resumed starts false, so the state counts as background until the
     * first resume.
     */
    private boolean paused = true;
    private boolean resumed = false;

    public interface ForegroundListener {
        void onBecameBackground(Activity activity);

        void onBecameForeground(Activity activity);
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    /**
     * A destroy within the delay after a pause leaves that pending background check in place.
     */
    public void onActivityDestroyed(Activity activity) {
        if (this.pendingRunnable != null && !this.paused) {
            this.handler.removeCallbacks(this.pendingRunnable);
        }
    }

    public void onActivityPaused(final Activity activity) {
        this.paused = true;
        // Only one check is kept pending; a new pause replaces the earlier one.
        if (this.pendingRunnable != null) {
            this.handler.removeCallbacks(this.pendingRunnable);
        }
        Handler handler = this.handler;
        // The app counts as backgrounded only if no activity resumes within the delay
        Runnable backgroundCheck = new Runnable() {
            public void run() {
                // resumed guards against a second background report, and paused guards against a
                // resume that came in before the check ran.
                if (ForegroundMonitor.this.resumed && ForegroundMonitor.this.paused) {
                    // Cleared before notifying, so isBackground() already returns true inside the
                    // listeners.
                    ForegroundMonitor.this.resumed = false;
                    for (ForegroundListener l : ForegroundMonitor.this.listeners) {
                        // Each listener is wrapped, so one that throws does not stop the rest from
                        // getting the event.
                        try {
                            l.onBecameBackground(activity);
                        } catch (Exception e) {
                            String str = "Listener threw exception!:" + e.toString();
                        }
                    }
                }
            }
        };
        this.pendingRunnable = backgroundCheck;
        // Example: activity A pauses and B resumes 200 ms later, so the check is removed and no
        // listener hears anything; if nothing resumes, the listeners hear of background after 500
        // ms.
        handler.postDelayed(backgroundCheck, 500);
    }

    public void onActivityResumed(Activity activity) {
        this.paused = false;
        // Read before resumed is set, so only the first resume after a background period notifies;
        // switching between activities does not.
        boolean wasBackground = !this.resumed;
        this.resumed = true;
        if (this.pendingRunnable != null) {
            this.handler.removeCallbacks(this.pendingRunnable);
        }
        if (wasBackground) {
            String str = "went foreground activity=" + activity.getLocalClassName() + activity.getComponentName();
            for (ForegroundListener l : this.listeners) {
                try {
                    l.onBecameForeground(activity);
                } catch (Exception e) {
                    str = "Listener threw exception!:" + e.toString();
                }
            }
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    /**
     * The application object is cast to Application, so DzhApplication.getInstance() must return
     * one.
     */
    public static ForegroundMonitor getInstance() {
        if (instance == null) {
            synchronized (ForegroundMonitor.class) {
                if (instance == null) {
                    instance = init((Application) DzhApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Registers the callbacks only the first time; later calls return the existing monitor and
     * ignore app.
     */
    public static ForegroundMonitor init(Application app) {
        if (instance == null) {
            instance = new ForegroundMonitor();
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public boolean isBackground() {
        return !this.resumed;
    }

    public void addListener(ForegroundListener listener) {
        // Adding the same listener twice has no effect.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }
}
