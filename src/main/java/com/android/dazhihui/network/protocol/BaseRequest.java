/*
 * Holds the shared state of one network request and turns posted outcome messages into listener
 * callbacks on the main thread. Network code posts a Message through send or sendDelayed, and the
 * main-looper handler reports it to the weakly held ResponseListener. A timeout or exception sets
 * finished and removes the request from NetworkManager, so later messages are ignored. A response
 * leaves finished unset, so several responses can be delivered. Subclasses supply prepare, which
 * send runs before posting, and may override isServerError to reject a reply; the optional
 * ResponseCallback sees every message code.
 */
package com.android.dazhihui.network.protocol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.network.NetworkManager;

import java.lang.ref.WeakReference;

public abstract class BaseRequest implements NetRequest {
    /**
     * Fallback returned by getTimeout while timeout is still 0.
     */
    private static long DEFAULT_TIMEOUT = 7000;
    protected long startTime;
    protected boolean suspended;
    protected long timeout;
    protected RequestType type;
    private boolean finished;
    /**
     * Held weakly so a pending request does not keep its listener alive; once the listener is
     * collected, the handler skips delivery.
     */
    protected WeakReference<ResponseListener> listener;
    private Object result;
    private Object tag;
    private ResponseCallback callback;
    /**
     * When true, a timeout also asks NetworkManager to handle the timed-out request before it is
     * removed.
     */
    protected boolean cancelOnTimeout = false;
    private RequestHandler nextHandler = null;
    protected Handler mainHandler = null;

    public interface ResponseCallback {
        void onMessage(int i);
    }

    public BaseRequest() {
        this.startTime = 0L;
        this.timeout = 0L;
        this.type = RequestType.MARKET;
        Looper looper = Looper.getMainLooper();
        // Bound to the main looper, so listener callbacks run on the main thread whichever thread
        // posts the message.
        this.mainHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                WeakReference<ResponseListener> weakReference;
                ResponseListener l;
                super.handleMessage(msg);
                // Delivery needs an unfinished request and a live listener; otherwise the message
                // reaches only the callback below.
                if (!BaseRequest.this.finished && (weakReference = BaseRequest.this.listener) != null && (l = weakReference.get()) != null) {
                    // what: 0 = timeout, 1 = network exception, 2 = response
                    switch (msg.what) {
                        case 0:
                            // A timeout removes queued exception and response messages so that
                            // only this outcome is reported.
                            removeMessages(1);
                            removeMessages(2);
                            // Called for its side effects only; the result is ignored for timeouts
                            // and exceptions.
                            BaseRequest.this.isServerError(msg.what, msg.obj);
                            l.handleTimeout(BaseRequest.this);
                            BaseRequest.this.finished = true;
                            if (BaseRequest.this.cancelOnTimeout) {
                                NetworkManager.getInstance().handleRequestTimeout(BaseRequest.this);
                            }
                            NetworkManager.getInstance().removeRequest(BaseRequest.this);
                            break;
                        case 1:
                            removeMessages(0);
                            removeMessages(2);
                            BaseRequest.this.isServerError(msg.what, msg.obj);
                            l.netException(BaseRequest.this, (Exception) msg.obj);
                            BaseRequest.this.finished = true;
                            NetworkManager.getInstance().removeRequest(BaseRequest.this);
                            break;
                        case 2:
                            removeMessages(1);
                            removeMessages(0);
                            // A reply the subclass flags as a server error is reported as a
                            // generic exception instead of a response, and finished stays unset.
                            if (BaseRequest.this.isServerError(msg.what, msg.obj)) {
                                l.netException(BaseRequest.this, new Exception("Server Exception"));
                                break;
                            } else if (!AppConfig.getInstance().isDebug()) {
                                try {
                                    l.handleResponse(BaseRequest.this, (NetResponse) msg.obj);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            } else {
                                l.handleResponse(BaseRequest.this, (NetResponse) msg.obj);
                                break;
                            }
                    }
                }
                // Runs for every message, including ones skipped above because the request
                // finished or its listener was collected.
                if (BaseRequest.this.callback != null) {
                    BaseRequest.this.callback.onMessage(msg.what);
                }
            }
        };
    }

    public static void init() {
    }

    public void setCancelOnTimeout(boolean cot) {
        this.cancelOnTimeout = cot;
    }

    @Override
    public Object getResult() {
        return this.result;
    }

    public RequestType getType() {
        return this.type;
    }

    @Override
    public void setListener(ResponseListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public void setType(RequestType type) {
        this.type = type;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getTimeout() {
        // 0 means unset, so a fresh request reports DEFAULT_TIMEOUT, 7000.
        if (this.timeout == 0) {
            return DEFAULT_TIMEOUT;
        }
        return this.timeout;
    }

    /**
     * Only removes the request from NetworkManager; queued handler messages stay and finished is
     * not set.
     */
    public void cancel() {
        NetworkManager.getInstance().removeRequest(this);
    }

    @Override
    public Object getTag() {
        return this.tag;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Passing true runs the onResumed hook, which BatchRequest uses to cancel the request when
     * auto-resume is off.
     */
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
        if (suspended) {
            onResumed();
        }
    }

    @Override
    public RequestHandler getNextHandler() {
        return this.nextHandler;
    }

    @Override
    public boolean isSuspended() {
        return this.suspended;
    }

    @Override
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    protected void onResumed() {
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public void passToNext(Object response) {
        if (this.nextHandler != null) {
            this.nextHandler.invokeNextHandle(response);
        }
    }

    /**
     * Records the send time and replaces any queued message with the same code, so rescheduling a
     * timeout restarts its delay instead of queuing a second one.
     */
    public boolean sendDelayed(Message msg, long delay) {
        this.startTime = System.currentTimeMillis();
        this.mainHandler.removeMessages(msg.what);
        return this.mainHandler.sendMessageDelayed(msg, delay);
    }

    public void send(Message msg) {
        // prepare runs before posting so subclasses can update per-message bookkeeping;
        // BatchRequest decrements its pending count here.
        prepare();
        this.mainHandler.sendMessage(msg);
    }

    public void removeMessage(int what) {
        this.mainHandler.removeMessages(what);
    }

    public void setNextHandler(RequestHandler nextHandler) {
        this.nextHandler = nextHandler;
    }

    /**
     * By default every message counts as a success; subclasses return true to turn a reply into an
     * exception.
     */
    protected boolean isServerError(int code, Object o) {
        return false;
    }

    public abstract void prepare();

    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    public enum RequestType {
        MARKET,
        SZMARKET,
        DELEGATE,
        NEWTRADE
    }
}
