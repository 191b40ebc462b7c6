package com.android.dazhihui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.dazhihui.DispatchManager;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.NetworkManager;

/**
 * The app's background service. DzhApplication.initAppServices stops and starts it, then binds to
 * it; the binder it hands back is the DzhServiceCallback that CallbackNotifier calls. Once bound
 * (onDataUpdate) it starts the quote network: the dispatch, then the 1000 to the dispatch servers.
 */
public class DzhService extends Service {
    public static final String ACTION_START = "com.android.dazhihui.service.DzhService.start";

    private final DzhServiceCallback.ServiceCallbackStub binder = new DzhServiceCallback.ServiceCallbackStub() {
        @Override
        public void onDataUpdate() {
            // 应用绑定后开始行情：取调度（HTTP），再向调度地址要行情服务器（1000），随后连上
            NetworkManager.getInstance().setContext(getApplicationContext());
            DispatchManager.getInstance().setContext(getApplicationContext());
            DispatchManager.getInstance().requestDispatch();
            UserManager.getInstance().init();
        }

        @Override
        public void onServiceStop() {
            stopSelf();
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, DzhService.class);
        intent.setAction(ACTION_START);
        context.startService(intent);
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, DzhService.class));
    }

    public static void startService(Context context) {
        start(context);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
