/*
 * Keeps a list of registered requests, sets itself as their listener, and forwards network
 * callbacks to the abstract handlers only while the request is still in the list. A main-looper
 * Handler reposts autoTask so one auto request is resent each period. setAutoRequest arms the auto
 * request, and setAutoRequestPeriod or startAutoRequestPeriod starts it. stop halts resending but
 * keeps the request; destory also drops every registration and the auto request.
 */
package com.android.dazhihui.ui.model;

import android.os.Handler;
import android.os.Looper;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 页面的请求管理：登记的请求由它接收回调并转给 handleResponseEx 等；一个自动请求按周期重发；
 * 页面暂停时 stop，销毁时 destory。未登记（或已清除）的请求的回调不再转发。
 */
public abstract class RequestAdapter implements ResponseListener {
    /**
     * A copy-on-write list lets the loop in clearRequest and the contains checks run while other
     * calls add or remove entries.
     */
    private final List<NetRequest> requests = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NetRequest autoRequest;
    private long autoRequestPeriod;
    private boolean autoSend;

    private final Runnable autoTask = new Runnable() {
        @Override
        public void run() {
            // autoTask stops rescheduling itself as soon as any of these conditions fails, so
            // clearing autoSend or the request ends the cycle at the next run.
            if (!autoSend || autoRequest == null || autoRequestPeriod <= 0) {
                return;
            }
            sendRequest(autoRequest);
            handler.postDelayed(this, autoRequestPeriod);
        }
    };

    public abstract void handleResponseEx(NetRequest request, NetResponse response);

    public abstract void handleTimeoutEx(NetRequest request);

    public abstract void netExceptionEx(NetRequest request, Exception exception);

    /** 登记请求：它的回调交给本适配器。 */
    public void registRequestListener(NetRequest request) {
        if (request == null) {
            return;
        }
        request.setListener(this);
        if (!requests.contains(request)) {
            requests.add(request);
        }
    }

    public void sendRequest(NetRequest request) {
        if (request == null) {
            return;
        }
        // Sending does not register the request; its callbacks reach the handlers only if
        // registRequestListener was called for it.
        NetworkManager.getInstance().sendRequest(request);
    }

    public void removeRequest(NetRequest request) {
        if (request == null) {
            return;
        }
        requests.remove(request);
        if (request == autoRequest) {
            setAutoRequest(null);
        }
        NetworkManager.getInstance().removeRequest(request);
    }

    /** 设置周期重发的请求（组包后保留其包，每次整包重发）；null 取消自动请求。 */
    public void setAutoRequest(NetRequest request) {
        autoRequest = request;
        // Setting a non-null request does not start the timer; a period must be set, or
        // startAutoRequestPeriod called, afterwards.
        if (request instanceof BatchRequest) {
            ((BatchRequest) request).setKeepOpen(true);
        }
        if (request == null) {
            stop();
        }
    }

    /** 设置周期并从现在起重新计时；0 或负数停止。 */
    public void setAutoRequestPeriod(long period) {
        autoRequestPeriod = period;
        startAutoRequestPeriod();
    }

    /** 按已设的周期重新开始自动请求（第一次在一个周期之后）。 */
    public void startAutoRequestPeriod() {
        // Removing any pending run first keeps a single cycle going. With a period of 5000, the
        // first send comes 5 seconds after this call and then every 5 seconds.
        handler.removeCallbacks(autoTask);
        autoSend = autoRequest != null && autoRequestPeriod > 0;
        if (autoSend) {
            handler.postDelayed(autoTask, autoRequestPeriod);
        }
    }

    public boolean isAutoSend() {
        return autoSend;
    }

    /** 停止自动请求，已登记的请求保留。 */
    public void stop() {
        autoSend = false;
        handler.removeCallbacks(autoTask);
    }

    /** 清除登记的请求：其后到达的回调不再转发。 */
    public void clearRequest() {
        for (NetRequest request : requests) {
            NetworkManager.getInstance().removeRequest(request);
        }
        requests.clear();
    }

    public void destory() {
        stop();
        clearRequest();
        autoRequest = null;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        if (requests.contains(request)) {
            handleResponseEx(request, response);
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        if (requests.contains(request)) {
            handleTimeoutEx(request);
        }
    }

    @Override
    public void netException(NetRequest request, Exception exception) {
        if (requests.contains(request)) {
            netExceptionEx(request, exception);
        }
    }
}
