/*
 * Application object that runs process-wide setup and teardown. onCreate records the singleton and
 * starts tracking activities. The background service, settings listener and crash handler are set
 * up only when a stored value under the checked key is non-empty, and only in the main process.
 * startServiceBinding restarts and binds the service, and the binder callbacks start or stop
 * service work through a CallbackNotifier. exitApp finishes every tracked activity, then
 * resetState unbinds the service and clears user, session and screen state.
 */
package com.android.dazhihui;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.service.CallbackNotifier;
import com.android.dazhihui.service.DzhService;
import com.android.dazhihui.service.DzhServiceCallback;
import com.android.dazhihui.cache.CacheManager;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.ui.model.CrashHandler;
import com.android.dazhihui.ui.model.stock.RightTopManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.stock.ScrectScreen;
import com.android.dazhihui.ui.screen.stock.market.AhParityListScreen;
import com.android.dazhihui.ui.widget.stockchart.StockChartPager;
import com.android.dazhihui.util.ApkUpdateManager;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.ForegroundMonitor;
import com.android.dazhihui.util.SettingsManager;
import com.android.dazhihui.web.JsBridge;
import com.blankj.utilcode.util.ProcessUtils;

import java.util.ArrayList;
import java.util.List;

public class DzhApplication extends MultiDexApplication implements SettingsManager.ConnectionListener, ForegroundMonitor.ForegroundListener {
    private static final String TAG = DzhApplication.class.getSimpleName();
    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    private static DzhApplication instance = null;

    public static DzhApplication getInstance() {
        return instance;
    }

    Toast toast;
    private boolean serviceBound = false;
    private Intent serviceIntent;
    private ServiceConnection serviceConnection;
    /**
     * Wraps the bound service's callback interface. It is null until the first connection, and the
     * start and stop notifications are skipped while it is null.
     */
    private CallbackNotifier serviceController;
    private boolean background = false;
    /**
     * Starts true; foreground events and markForeground update it, and isForeground reads it.
     */
    private boolean foreground = true;
    private Handler mainHandler = null;

    private int resumedActivityCount;
    /**
     * Holds activities between their create and destroy callbacks, in creation order; exitApp
     * finishes them all.
     */
    private final List<Activity> activities = new ArrayList<>();
    public JsBridge router;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance is non-null for the rest of the setup.
        instance = this;
        this.initActivityTracking();

        // Services start here only when a value is stored under this key; otherwise only activity
        // tracking is set up.
        String version = DzhDatabase.getInstance().getStringValue("YSXY_VERSION");
        if(!TextUtils.isEmpty(version)){
            this.initAppServices();
        }
    }

    /**
     * Initialises the foreground monitor before registering for its events, and records every
     * created activity so exitApp can finish it.
     */
    private void initActivityTracking() {
        ForegroundMonitor.init(this);
        resumedActivityCount = 0;
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                String str = "";
                str = "onCreate:" + activity.toString();
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                String str = "onDestroy" + activity.toString();
                activities.remove(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                String str = "onPaused" + activity.toString();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                String str = "onResume" + activity.toString();
                resumedActivityCount++;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle arg1) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                String str = "onStart" + activity.toString();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                String str = "onStop" + activity.toString();
            }

        });

        // The foreground listener is registered only above API level 14.
        if (Build.VERSION.SDK_INT > 14) {
            ForegroundMonitor.getInstance().addListener(this);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Runs onSettingsApplied only when the new state allows running; a false state is ignored.
     */
    @Override
    public void onStateChanged(boolean canRun) {
        if (canRun) {
            this.onSettingsApplied();
        }
    }

    @Override
    public void onDisconnected() {
    }

    /**
     * foreground becomes true only when the activity coming forward extends BaseActivity; any
     * other activity sets it false.
     */
    @Override
    public void onBecameForeground(Activity activity) {
        if (activity instanceof BaseActivity) {
            foreground = true;
        } else {
            foreground = false;
        }
    }

    /**
     * Reuses one Toast and only changes its text, rather than creating a new one on each switch.
     */
    @Override
    public void onBecameBackground(Activity activity) {
        String msg = activity.getResources().getString(R.string.app_name) + "已切换至后台运行";
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    public void onAppReady() {

    }

    public CacheManager getConfigManager() {
        return CacheManager.getInstance(this);
    }

    /**
     * Synchronized lazy creation, so concurrent first callers share one Handler bound to the main
     * looper.
     */
    public synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(this.getMainLooper());
        }
        return mainHandler;
    }

    public boolean isForeground() {
        return this.foreground;
    }

    public void markForeground() {
        this.foreground = true;
    }

    public void initAppServices() {
        if (ProcessUtils.isMainProcess()) {
            // Settings listener, service binding and crash handler are all skipped outside the
            // main process.
            SettingsManager.getInstance().addListener(this);
            this.startServiceBinding();
            // Becomes the handler for every thread that has no handler of its own.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
    }

    /**
     * Closes every open screen, stops the service and clears the session state.
     */
    public void exitApp() {
        // Iterates over a copy because the destroy callback removes entries from the tracked list.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // State is reset before the service is stopped, so the connection is unbound first.
        this.resetState();
        DzhService.stop(this);
    }

    /**
     * Builds a fresh intent and connection each time; unbindServiceSafely later passes this
     * connection object to unbindService.
     */
    public void createServiceConnection() {
        serviceIntent = new Intent(this, DzhService.class);
        serviceIntent.setAction("com.android.dazhihui.service.DzhService.start");
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                String tag = TAG;
                // Converts the binder into the callback interface, then at once asks the service
                // side to update its data.
                serviceController = new CallbackNotifier(DzhServiceCallback.ServiceCallbackStub.asInterface(service));
                startServiceTasks();
                serviceBound = false;
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                String tag = TAG;
                // On a disconnect, the service side is told to stop before the bound flag is
                // cleared.
                stopServiceTasks();
                serviceBound = false;
            }
        };
    }

    public void startServiceTasks() {
        if (this.serviceController != null) {
            this.serviceController.notifyDataUpdate();
        }
    }

    /**
     * Does nothing while serviceBound is true. Otherwise it drops any earlier binding, restarts
     * the service with a stop followed by a start, then creates a new connection and binds with
     * BIND_AUTO_CREATE. Any exception is printed and swallowed.
     */
    public void startServiceBinding() {
        try {
            if (!this.serviceBound) {
                this.serviceBound = true;
                // The old connection must be released before createServiceConnection replaces the
                // field that holds it.
                this.unbindServiceSafely();
                DzhService.stop(this);
                DzhService.start(this);

                this.createServiceConnection();
                this.bindServiceNow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindServiceNow() {
        this.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindServiceSafely() {
        // unbindService throws IllegalArgumentException when the connection is not registered,
        // e.g. when it was already unbound. That case is ignored, and the flag is cleared either
        // way.
        try {
            this.unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
        }
        this.serviceBound = false;
    }

    public void stopServiceTasks() {
        if (this.serviceController != null) {
            this.serviceController.notifyServiceStop();
        }
    }

    /**
     * Tears down the binding and resets shared singletons and static screen flags to their
     * logged-out values. It does not finish activities or stop the service; exitApp does that
     * separately.
     */
    public void resetState() {
        this.unbindServiceSafely();
        StockChartPager.reset();
        AppContext.getInstance().clear();
        AppContext.getInstance().setValue("");
        UserManager.getInstance().setLogin(UserManager.NOT_LOGIN);
        RightTopManager.getInstance().clearData();

        NetworkManager.getInstance().active = false;
        AhParityListScreen.infoBarVisible = true;

        ScrectScreen.currentDiaoduAddr = null;
        UserManager.getInstance().setUserName(null);
        UserManager.getInstance().setToken(null);
        UserManager.getInstance().setUserId(null);
        AppConfig.setFlagOverride(false);

        ApkUpdateManager.getInstance().release();
    }

    /**
     * Each router method forwards only when a JsBridge has been assigned; while router is null the
     * call does nothing.
     */
    public void notifyRouterStatus(int id) {
        if (router != null) {
            router.notifyEvent(id);
            return;
        }
    }

    public void notifyRouterValue(int value) {
        if (router != null) {
            router.notifyStatus(value);
            return;
        }
    }

    public void notifyRouterPair(int major, int minor) {
        if (router != null) {
            router.notifyEventPair(major, minor);
            return;
        }
    }

    public void handleWebUrl(Activity activity, String url, WebView view) {
        if (router != null) {
            router.attachWebView(activity, url, view);
            return;
        }
    }

    public void onEvent(String eventName, int in) {

    }

    public void onTag(String tagName) {
    }

    /**
     * Returns null for every argument.
     */
    public String resolveString(String ticket) {
        return null;
    }

    public void onSettingsApplied() {

    }

}
