/*
 * Routes market-data HTTP requests and in-app push messages, and tracks per-market permission
 * levels. requestWithAuth and requestSiteGet pick a server address from ServerIpManager, attach
 * success and failure callbacks, and run the task through ServerIpModeHolder. On failure the task
 * is either rerouted to another address or reported to its handler. requestWithAuth also records
 * its task in pendingTasks, and may park it (marked running) while a registration is sent;
 * EventBus event 7 re-sends parked tasks and event 8 fails them. Push messages posted to
 * pushHandler are delivered on the main thread to the one listener stored for each push kind, and
 * levelStatusMap holds the level string per market for LevelListener.
 */
package com.drateto.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.OrderQuantityItem;
import com.drateto.core.QuoteItem;
import com.drateto.core.TradeQuoteItem;
import com.drateto.core.auth.EchoController;
import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.bean.QuoteGroup;
import com.drateto.core.bean.TickData;
import com.drateto.core.bean.TickDetailData;
import com.drateto.core.bean.TickEntrustData;
import com.drateto.core.bean.TickRestoreData;
import com.drateto.core.bean.ThousandsQueue;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.callback.BeanCallbackBase;
import com.drateto.core.callback.Callback;
import com.drateto.core.callback.DetailCallback;
import com.drateto.core.callback.ErrorCallback;
import com.drateto.core.callback.ItemCallback;
import com.drateto.core.callback.KeyedCallback;
import com.drateto.core.callback.ListCallback;
import com.drateto.core.callback.ProgressCallback;
import com.drateto.core.callback.QuoteCallback;
import com.drateto.core.callback.ResponseCallback;
import com.drateto.core.callback.ResultCallback;
import com.drateto.core.config.RuntimeFlags;
import com.drateto.core.eventbus.EventBus;
import com.drateto.core.eventbus.EventMessage;
import com.drateto.core.eventbus.HttpMessage;
import com.drateto.core.eventbus.Subscribe;
import com.drateto.core.log.NetLog;
import com.drateto.core.model.SettingsStore;
import com.drateto.core.request.RegisterRequest;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.serverip.ServerIpModeHolder;
import com.drateto.core.util.MarketCodeUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 网络请求统一管理类，负责请求分发、推送分发和错误回调
 */
public class NetworkManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance, with
     * its pendingTasks already set, to other threads.
     */
    private static volatile NetworkManager instance;
    /**
     * Requests started by requestWithAuth, keyed by HttpGetTask.describe(). Every value is cast to
     * HttpGetTask when iterated. The field is assigned in getInstance after the constructor has
     * registered with EventBus, so the size checks in handleTimeouts and refreshPendingTasks also
     * cover a null map.
     */
    public ConcurrentHashMap<String, Runnable> pendingTasks;
    /**
     * Static and shared by all callers; setLevelListener replaces it, so only the last listener
     * set is notified.
     */
    private static LevelListener levelListener;
    private final String tag = NetworkManager.class.getSimpleName();
    /**
     * Created on first getInstance. In this class it only gates isBlockedSymbol, which returns
     * false while it is null.
     */
    public static ConcurrentMap<String, String> siteMap;
    /**
     * Maps a market ("sh", "sz" or a name passed to setLevelStatus) to "level2", "level1" or
     * "none". The same map also stores the last IP type under the key "iptype".
     */
    private static ConcurrentMap<String, String> levelStatusMap = new ConcurrentHashMap<>();
    /**
     * Holds one listener per push kind, keyed by getPushKey. Adding a second listener of the same
     * kind replaces the first, and each dispatch method delivers only to the entry with its own
     * key.
     */
    private final ConcurrentHashMap<String, Callback> pushListeners = new ConcurrentHashMap<>();

    /**
     * Bound to the main looper, so every dispatch method and listener callback below runs on the
     * UI thread. msg.what selects the push kind, and msg.obj must hold the matching bean type or
     * the cast in the dispatcher throws.
     */
    public Handler pushHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // With no listeners registered the message is dropped after logging, so pushes sent
            // before any addPushListener are lost.
            if (pushListeners.isEmpty()) {
                NetLog.dispatchIfAllowed("TCPLog", "mIPushList is empty!!!");
                return;
            }
            switch (msg.what) {
                case 1:
                    dispatchIPush(msg);
                    break;
                case 2:
                    dispatchTickPush(msg);
                    break;
                case 4:
                    dispatchTickDetailPush(msg);
                    break;
                case 5:
                    dispatchTradeQuotePush(msg);
                    break;
                case 6:
                    dispatchLinePush(msg);
                    break;
                case 7:
                    dispatchKLinePush(msg);
                    break;
                case 8:
                    dispatchThousandsPush(msg);
                    break;
                case 9:
                    dispatchThousandsQueuePush(msg);
                    break;
                case 10:
                    dispatchTickEntrustPush(msg);
                    break;
                case 11:
                    dispatchTickRestorePush(msg);
                default:
            }
        }
    };

    /**
     * Listener for order-book pushes (what 1): it receives the quote together with the buy and
     * sell order lists that QuoteOrderInfo carries.
     */
    public interface IPushListener extends Callback {
        void onIPush(QuoteItem item, ArrayList<OrderQuantityItem> buyOrders, ArrayList<OrderQuantityItem> sellOrders);
    }

    /**
     * 监听权限等级发生变化时的回调
     */
    public interface LevelListener {
        /**
         * @param market 去掉 tcp 前缀后的市场
         * @param level  权限等级
         */
        void onLevelChanged(String market, String level);
    }

    /**
     * Removal is by kind key, not by identity: it drops whichever listener currently holds this
     * kind, even if that is a different instance from the one passed in.
     */
    public void removePushListener(Callback listener) {
        pushListeners.remove(getPushKey(listener));
    }

    /**
     * A listener that matches none of the types in getPushKey is stored under the empty key and
     * never receives a push.
     */
    public void addPushListener(Callback listener) {
        pushListeners.put(getPushKey(listener), listener);
    }

    /**
     * Registering with EventBus is what routes events to onDratetoMethod and onDratetoIpChanged.
     * The initial levels come from the MarketLevelManager state at the time of the first
     * getInstance.
     */
    private NetworkManager() {
        EventBus.getDefault().register(this);
        initLevelStatus();
    }

    /**
     * 分发 IPush 推送
     */
    private void dispatchIPush(Message msg) {
        // The quote is only inspected for logging here. A null quote still reaches the listener,
        // with the logged depth shown as 0.
        QuotePusher.QuoteOrderInfo quoteOrderInfo = (QuotePusher.QuoteOrderInfo) msg.obj;
        if (quoteOrderInfo.quote != null && quoteOrderInfo.quote.symbol != null && quoteOrderInfo.quote.priceListText != null && quoteOrderInfo.quote.priceListText.size() > 0) {
            NetLog.notifyIfAllowed("TCPLog",
                    "PUSH!!!!!!:" + quoteOrderInfo.quote.symbol + ":买十档长度" + quoteOrderInfo.quote.priceListText.size());
        } else {
            NetLog.notifyIfAllowed("TCPLog",
                    "PUSH!!!!!!:" + (quoteOrderInfo.quote != null ? quoteOrderInfo.quote.symbol : null) + ":买十档长度" + 0);
        }

        // Keys are unique, so at most one listener receives the push.
        for (Map.Entry<String, Callback> v : pushListeners.entrySet()) {
            if (v.getKey().equals("IPush")) {
                ((IPushListener) v.getValue()).onIPush(quoteOrderInfo.quote, quoteOrderInfo.buyOrders, quoteOrderInfo.sellOrders);
            }
        }
    }

    /**
     * Runs on event 8. It fails every parked task (isRunning true) with the same ErrorInfo,
     * removes it from pendingTasks and cancels it. Tasks that are not parked are left alone.
     * Removing entries while iterating is allowed by ConcurrentHashMap's weakly consistent
     * iterator.
     */
    private void handleTimeouts(ErrorInfo info) {
        ConcurrentHashMap<String, Runnable> tasks = pendingTasks;
        if (tasks == null || tasks.size() <= 0) {
            return;
        }

        for (Map.Entry<String, Runnable> stringRunnableEntry : pendingTasks.entrySet()) {
            Runnable centerTaskItem = stringRunnableEntry.getValue();
            HttpGetTask getTask = (HttpGetTask) centerTaskItem;

            if (getTask.isRunning()) {
                getTask.setRunning(false);
                RequestConfig request = getTask.getRequest();
                invokeCallback(request.trace, info);
                pendingTasks.remove(getTask.describe());
                ServerIpModeHolder.getInstance().cancel(getTask);
            }
        }

    }

    /**
     * Synchronized so concurrent 401 responses do not interleave while they reset the token state.
     * When netLevel is 1 nothing is done. Otherwise netLevel is set to -1, the saved token time is
     * cleared and a new registration is sent.
     */
    private synchronized void resetAuthState(PushMessage message, RequestConfig request) {
        if (ServerIpManager.netLevel == 1) {
            return;
        }
        ServerIpManager.netLevel = -1;
        SettingsStore.getInstance().clearTokenTime();
        sendRegister();
    }

    /**
     * Chooses between rerouting, parking and reporting a failed request. Echo-path, 404 and 444
     * failures drop the task at once. A 401 on a pending task parks it and re-registers, with no
     * callback. Other failures of a pending non-ping request try another server address. Every
     * other route reaches the handler's error callback exactly once.
     */
    private void handleHttpError(PushMessage message, RequestConfig request, ErrorInfo errorInfo) {
        Runnable task = pendingTasks.get(message.source);

        if (!isRetryableError(message, request)) {
            if (task == null) {
                // Without a pending task there is nothing to park or reroute, so a 401 only
                // reports the error.
                if (message.type == 401) {
                    invokeCallback(message.handler, errorInfo);
                    return;
                }
                pendingTasks.remove(message.source);
                if (!isNetworkAvailable(ServerIpManager.context)) {
                    invokeCallback(message.handler, errorInfo);
                    return;
                }
                // Ping failures skip the network-log report and are reported by the final callback
                // below.
                if (!request.path.equals("/v1/service/ping")) {
                    ServerIpManager.getInstance().reportNetworkLog(request.source, request.baseUrl, message);
                    invokeCallback(message.handler, errorInfo);
                    return;
                }
            }
            else {
                HttpGetTask getTask = (HttpGetTask) task;
                RequestConfig curRequest = getTask.getRequest();
                NetLog.notifyIfAllowed(tag, "NetworkManagerhttpException: [555555]= " + message.type + " " + curRequest.path);

                // The task is parked rather than failed. It resumes when event 7 triggers
                // refreshPendingTasks, or fails with event 8's error in handleTimeouts.
                if (message.type == 401) {
                    getTask.setRunning(true);
                    resetAuthState(message, curRequest);
                    return;
                }

                if (!isNetworkAvailable(ServerIpManager.context)) {
                    pendingTasks.remove(message.source);
                    ServerIpModeHolder.getInstance().cancel(getTask);
                    invokeCallback(message.handler, errorInfo);
                    return;
                }

                String temp = curRequest.baseUrl;
                String prefix = temp.substring(temp.indexOf("/v") + 1);

                if (!curRequest.path.contains("/v1/service/ping")) {
                    ServerIpManager.getInstance().reportNetworkLog(curRequest.source, curRequest.baseUrl, message);
                    // The address is looked up after reportNetworkLog, so the report can influence
                    // which address comes back.
                    String newUrl = ServerIpManager.getInstance().getServerAddress(curRequest.source, prefix);

                    // A different non-null address reruns the same task with retryLimit raised by
                    // one and returns without a callback. A null address fails the request. The
                    // same address falls through to drop the task and report below.
                    if (!curRequest.baseUrl.equals(newUrl)) {
                        if (newUrl != null) {
                            curRequest.baseUrl = newUrl;
                            curRequest.retryLimit++;
                            ServerIpModeHolder.getInstance().execute(task);
                            return;
                        } else {
                            pendingTasks.remove(message.source);
                            ServerIpModeHolder.getInstance().cancel(getTask);
                            invokeCallback(message.handler, errorInfo);
                            return;
                        }
                    }
                    pendingTasks.remove(message.source);
                    ServerIpModeHolder.getInstance().cancel(getTask);
                }
            }
        } else {
            // For these errors the task is removed and cancelled without trying another address.
            pendingTasks.remove(message.source);
            if (task != null) {
                ServerIpModeHolder.getInstance().cancel(task);
            }
            String[] urls = ServerIpManager.getInstance().serverIpsByName.get(request.source);
            // The source is recorded in pingResults only when it has at most one known server IP
            // and the path is a substring of the echo path.
            if ((urls == null || urls.length == 1) && !"/v1/service/echo".contains(request.path)) {
                ServerIpManager.getInstance().pingResults.put(request.source, request.source);
            }
        }
        invokeCallback(message.handler, errorInfo);
    }

    /**
     * ResultHandler implementations receive the whole ErrorInfo; any other handler gets only the
     * code and message. Exceptions thrown by the handler, including one from a null handler, are
     * logged and not rethrown, so error handling is not cut short by a faulty listener.
     */
    private void invokeCallback(MessageHandler handler, ErrorInfo errorInfo) {
        try {
            if (handler instanceof ResultHandler) {
                ((ResultHandler) handler).handleResult(errorInfo);
            } else {
                handler.onError(errorInfo.getErrCode(), errorInfo.getMessage());
            }
        } catch (Exception e) {
            NetLog.logException(e);
        }
    }

    /**
     * Builds the error from the request itself (source, path, base URL), for failures detected
     * before any response exists.
     */
    private void callbackError(RequestConfig conf, int errorCode, String message) {
        ErrorInfo info = new ErrorInfo();
        info.setMarket(conf.source);
        info.setErrCode(errorCode);
        info.setQuery(conf.path);
        info.setMessage(message);
        info.setIp(conf.baseUrl);
        invokeCallback(conf.trace, info);
    }

    /**
     * Returns true only when an active network exists and is both available and connected. A null
     * context, no active network or any exception gives false. "connectivity" is the value of
     * Context.CONNECTIVITY_SERVICE.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = null;
            cm = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network != null) {
                return true == network.isAvailable() && true == network.isConnected();
            }
        } catch (Exception e) {
            NetLog.logException(e);
        }
        return false;
    }

    private void dispatchTickPush(Message msg) {
        for (Map.Entry<String, Callback> v : pushListeners.entrySet()) {
            if (v.getKey().equals("TickPush")) {
                NetLog.notifyIfAllowed("TCPLog", "PUSH!!!!!! " + "AbstractTickPush");
                ((BeanCallbackBase) v.getValue()).onBean(((TickData) msg.obj).code, ((TickData) msg.obj));
            }
        }
    }

    /**
     * True when the path contains the echo path, or when the status is 404 or 444. handleHttpError
     * sends these cases to the branch that drops the task without rerouting.
     */
    private boolean isRetryableError(PushMessage message, RequestConfig request) {
        if (!TextUtils.isEmpty(request.path) && request.path.contains("/v1/service/echo")) {
            return true;
        } else if (message.type == 404 || message.type == 444) {
            return true;
        }

        return false;
    }

    private String getPushKey(Callback listener) {
        // 依次判断，后匹配的类型覆盖先匹配的
        String code = "";
        // For example, a listener that is both an IPushListener and a QuoteCallback ends up keyed
        // "TradeQuoteItemPush" and never receives IPush messages.
        if (listener instanceof IPushListener) {
            code = "IPush";
        }
        if (listener instanceof QuoteCallback) {
            code = "TradeQuoteItemPush";
        }
        if (listener instanceof ResponseCallback) {
            code = "LinePush";
        }
        if (listener instanceof BeanCallbackBase) {
            code = "TickPush";
        }
        if (listener instanceof ItemCallback) {
            code = "TickDetailPush";
        }
        if (listener instanceof ErrorCallback) {
            code = "KLinePush";
        }
        if (listener instanceof DetailCallback) {
            code = "ThousandsPush";
        }
        if (listener instanceof ResultCallback) {
            code = "ThousandsQueuePush";
        }
        if (listener instanceof KeyedCallback) {
            code = "TickEntrustPush";
        }
        if (listener instanceof ListCallback) {
            code = "TickRestorePush";
        }
        return code;
    }

    /**
     * Both response callbacks are empty, so this method neither sees the registration result nor
     * re-sends parked tasks itself; those tasks wait for event 7 or 8.
     */
    private void sendRegister() {
        RegisterRequest request = new RegisterRequest();
        request.register(DeviceInfo.channel, DeviceInfo.getToken(), ServerIpManager.context, new com.drateto.core.response.ResponseCallback() {
            @Override
            public void onResponse(BaseResponse baseResponse) {

            }

            @Override
            public void onError(int errCode, String message) {

            }
        });
    }

    private void dispatchTickDetailPush(Message msg) {
        for (Map.Entry<String, Callback> v : pushListeners.entrySet()) {
            if (v.getKey().equals("TickDetailPush")) {
                NetLog.notifyIfAllowed("TCPLog", "PUSH!!!!!! " + "TickDetailPush");
                ((ItemCallback) v.getValue()).onItem(((TickDetailData) msg.obj).code, ((TickDetailData) msg.obj));
            }
        }
    }

    /**
     * The task leaves pendingTasks before the handler runs, so a late timeout from event 8 cannot
     * report it a second time.
     */
    private void handleResponse(PushMessage message, RequestConfig request) {
        Runnable task = pendingTasks.get(message.source);
        if (task != null) {
            pendingTasks.remove(message.source);
        }
        if (request.trace != null) {
            try {
                request.trace.onMessage(message);
            } catch (Exception e) {
                NetLog.logException(e);
                // A handler that throws while processing a response gets a -1003 error, so the
                // caller still hears about the failure.
                request.trace.onError(-1003, "应答信息处理失败");
            }

        }
    }

    /**
     * Sends a registration unless netLevel is 1. Unlike resetAuthState, it leaves netLevel and the
     * token time as they are.
     */
    private synchronized void onAuthFailure(RequestConfig request) {
        if (ServerIpManager.netLevel == 1) {
            return;
        }
        sendRegister();
    }

    /**
     * Runs on event 7 and resumes each parked task. It looks up a fresh server address, rewrites
     * the Token header, and executes the task again. Tasks that are not running are skipped; a
     * task with no address is failed with -1006 and removed.
     */
    private void refreshPendingTasks() {
        ConcurrentHashMap<String, Runnable> tasks = pendingTasks;
        if (tasks == null || tasks.size() <= 0) {
            return;
        }

        for (Map.Entry<String, Runnable> stringRunnableEntry : pendingTasks.entrySet()) {
            Runnable centerTaskItem = stringRunnableEntry.getValue();
            HttpGetTask getTask = (HttpGetTask) centerTaskItem;

            if (!getTask.isRunning())
                continue;

            // The running flag is cleared first, so a task that fails again can be parked again by
            // handleHttpError.
            getTask.setRunning(false);
            RequestConfig conf = getTask.getRequest();
            conf.baseUrl = ServerIpManager.getInstance().getServerAddress(conf.source, conf.pathPrefix);
            if (TextUtils.isEmpty(conf.baseUrl)) {
                // The null check is needed because callbackError would hand a null handler to
                // invokeCallback.
                if (conf.trace != null) {
                    callbackError(conf, -1006, "未获取到站点信息");
                }
                pendingTasks.remove(stringRunnableEntry.getKey());
                ServerIpModeHolder.getInstance().cancel(centerTaskItem);
                continue;
            }

            // Assumes each resumed request carries a non-null headers array. Only the first header
            // named Token (matched without regard to case) gets DeviceInfo.appName as its value.
            String[][] headers = conf.headers;
            for (int j = 0; j < headers.length; j++) {
                if (headers[j][0].equalsIgnoreCase("Token")) {
                    headers[j][1] = DeviceInfo.appName;
                    break;
                }
            }
            ServerIpModeHolder.getInstance().execute(centerTaskItem);
        }
    }

    private void dispatchTradeQuotePush(Message msg) {
        for (Map.Entry<String, Callback> v : pushListeners.entrySet()) {
            if (v.getKey().equals("TradeQuoteItemPush")) {
                NetLog.notifyIfAllowed("TCPLog", "PUSH!!!!!! " + "TradeQuote");
                ((QuoteCallback) v.getValue()).onBody((TradeQuoteItem) msg.obj);
            }
        }
    }

    /**
     * Any exception while filling or handling the error is only logged, so in that case the caller
     * receives no error callback.
     */
    private void handleFailure(PushMessage message, RequestConfig request) {
        try {
            ErrorInfo errorInfo = fillResultFields(message, new ErrorInfo());
            handleHttpError(message, request, errorInfo);
        } catch (Exception e) {
            NetLog.logException(e);
        }
    }

    /**
     * Reads the first code of the "Symbol" header (matched by exact case) and asks MarketCodeUtils
     * whether it is a cached sh code. For example, "600000,600001" checks "600000". The result is
     * false when there are no headers, siteMap is null, the header is missing or an exception
     * occurs.
     */
    private boolean isBlockedSymbol(RequestConfig request) {
        boolean blocked = false;

        try {
            if (request.headers == null || siteMap == null) {
                return blocked;
            }

            String[] codes = null;
            for (int i = 0; i < request.headers.length; i++) {
                if (request.headers[i][0].equals("Symbol")) {
                    codes = request.headers[i][1].split(",");
                    break;
                }
            }

            if (codes != null && codes.length > 0) {
                blocked = MarketCodeUtils.isCachedShCode(codes[0]);
            }

        } catch (Exception e) {
            NetLog.logException(e);
        }

        return blocked;
    }

    public static NetworkManager getInstance() {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    // siteMap and pendingTasks are assigned before the volatile write to instance,
                    // so any thread that sees the instance also sees both maps.
                    NetworkManager created = new NetworkManager();
                    siteMap = new ConcurrentHashMap<>();
                    created.pendingTasks = new ConcurrentHashMap<>();
                    instance = created;
                }
            }
        }
        return instance;
    }

    /**
     * 处理分时推送
     */
    private void dispatchLinePush(Message msg) {
        // Time-line pushes (what 6) carry the response together with extra and key, passed to
        // ResponseCallback.onResponse in that order.
        QuotePusher.ResponseInfo responseInfo = (QuotePusher.ResponseInfo) msg.obj;
        for (Map.Entry<String, Callback> v : pushListeners.entrySet()) {
            if (v.getKey().equals("LinePush")) {
                NetLog.notifyIfAllowed("TCPLog", "PUSH!!!!!! " + "line:" + responseInfo.extra + "  code: " + responseInfo.key);
                ((ResponseCallback) v.getValue()).onResponse(responseInfo.response, responseInfo.extra, responseInfo.key);
            }
        }
    }

    /**
     * 处理K线推送
     */
    private void dispatchKLinePush(Message msg) {
        // K-line pushes (what 7) are delivered through ErrorCallback.onError as response, key,
        // type and market.
        QuotePusher.RequestInfo requestInfo = (QuotePusher.RequestInfo) msg.obj;
        for (Map.Entry<String, Callback> v : pushListeners.entrySet()) {
            if (v.getKey().equals("KLinePush")) {
                NetLog.notifyIfAllowed("TCPLog", "PUSH!!!!!! " + "Kline:" + requestInfo.market + "  code: "
                        + requestInfo.key + "  sub: " + requestInfo.type);
                ((ErrorCallback) v.getValue()).onError(requestInfo.response, requestInfo.key, requestInfo.type, requestInfo.market);
            }
        }
    }

    /**
     * The QuoteGroup label is passed as the first argument, beside the group itself.
     */
    private void dispatchThousandsPush(Message msg) {
        for (Map.Entry<String, Callback> v : pushListeners.entrySet()) {
            if (v.getKey().equals("ThousandsPush")) {
                NetLog.dispatchIfAllowed("TCPLog", "PUSH!!!!!! " + "ThousandsPush");
                ((DetailCallback) v.getValue()).onDetail(((QuoteGroup) msg.obj).label, ((QuoteGroup) msg.obj));
            }
        }
    }

    /**
     * Both code and name are taken from the same ThousandsQueue bean.
     */
    private void dispatchThousandsQueuePush(Message msg) {
        for (Map.Entry<String, Callback> v : pushListeners.entrySet()) {
            if (v.getKey().equals("ThousandsQueuePush")) {
                NetLog.dispatchIfAllowed("TCPLog", "PUSH!!!!!! " + "ThousandsQueuePush");
                ((ResultCallback) v.getValue()).onResult(((ThousandsQueue) msg.obj).code, ((ThousandsQueue) msg.obj).name, ((ThousandsQueue) msg.obj));
            }
        }
    }

    /**
     * Entrust pushes (what 10) are keyed by the TickEntrustData code.
     */
    private void dispatchTickEntrustPush(Message msg) {
        for (Map.Entry<String, Callback> v : pushListeners.entrySet()) {
            if (v.getKey().equals("TickEntrustPush")) {
                NetLog.dispatchIfAllowed("TCPLog", "PUSH!!!!!! " + "TickEntrustPush");
                ((KeyedCallback) v.getValue()).onKeyed(((TickEntrustData) msg.obj).code, ((TickEntrustData) msg.obj));
            }
        }
    }

    /**
     * Restore pushes (what 11) are keyed by the TickRestoreData code.
     */
    private void dispatchTickRestorePush(Message msg) {
        for (Map.Entry<String, Callback> v : pushListeners.entrySet()) {
            if (v.getKey().equals("TickRestorePush")) {
                NetLog.dispatchIfAllowed("TCPLog", "PUSH!!!!!! " + "TickRestorePush");
                ((ListCallback) v.getValue()).onList(((TickRestoreData) msg.obj).code, ((TickRestoreData) msg.obj));
            }
        }
    }

    /**
     * 事件触发
     */
    @Subscribe
    void onDratetoMethod(EventMessage eventMessage) {
        // Event 7 re-sends parked requests and event 8 fails them. Any other event is ignored.
        switch (eventMessage.event) {
            case 7:
                refreshPendingTasks();
                break;

            case 8:
                // For event 8, data must be an HttpMessage whose own data is an ErrorInfo;
                // otherwise the casts throw.
                ErrorInfo ret = (ErrorInfo) ((HttpMessage) eventMessage.data).data;
                handleTimeouts(ret);
                break;
            default:
                break;
        }
    }

    /**
     * IP 类型变化时更新权限并通知监听
     */
    @Subscribe
    private void onDratetoIpChanged(String ipType) {
        // When DeviceInfo.enabled is set, "china" applies the "shsz" entry of the level map and
        // any other IP type applies "olshsz".
        if (DeviceInfo.enabled) {
            if ("china".equals(ipType)) {
                MarketLevelManager.getInstance().setLevelOnlyCountry(MarketLevelManager.getInstance().getLevelMap().get("shsz"));
            } else {
                MarketLevelManager.getInstance().setLevelOnlyCountry(MarketLevelManager.getInstance().getLevelMap().get("olshsz"));
            }
        }

        // The listener is notified only if it also implements ProgressCallback, and only when the
        // IP type differs from the one stored under "iptype". Repeating the same type is therefore
        // silent.
        if (levelListener != null && levelListener instanceof ProgressCallback) {
            String curLevel = levelStatusMap.get("iptype");
            if (TextUtils.isEmpty(curLevel) || !curLevel.equals(ipType)) {
                levelStatusMap.put("iptype", ipType);
                ((ProgressCallback) levelListener).onProgress(ipType);
            }
        }
    }

    /**
     * 请求失败信息填充
     */
    public <T extends ErrorInfo> T fillResultFields(PushMessage message, T errorInfo) {
        // Field mapping: content becomes market, type becomes error code, extra becomes query,
        // target becomes IP, timestamp becomes rtt as text, and topic becomes message. The same
        // instance is returned, so callers keep their ErrorInfo subtype.
        errorInfo.setMarket(message.content);
        errorInfo.setErrCode(message.type);
        errorInfo.setQuery(message.extra);
        errorInfo.setIp(message.target);
        errorInfo.setRtt(message.timestamp + "");
        errorInfo.setMessage(message.topic);
        return errorInfo;
    }

    /**
     * Returns the task key, or null when the request is not started. The task is entered in
     * pendingTasks before any decision, so the parking, refresh and timeout paths can find it.
     * Requests on the four service paths are exempt from auth. Other paths wait for auth when
     * needAuth holds and netLevel is not 1, or when netLevel is 2. For example, with netLevel 2 a
     * quote path is parked whatever needAuth returns.
     */
    public String requestWithAuth(RequestConfig config) {
        if (!RuntimeFlags.enabled) {
            return null;
        }

        ServerIpManager srvIpMgr = ServerIpManager.getInstance();
        HttpGetTask getTask = new HttpGetTask(config);
        // flags records how many server IPs the source has; retryLimit starts at 1 and grows with
        // each reroute in handleHttpError.
        config.flags = srvIpMgr.getServerIpCount(config.source);
        config.retryLimit = 1;
        //定义了一个成功和失败的回调接口
        config.callback = new MessageCallback() {
            @Override
            public void onMessageArrived(PushMessage msg) {
                NetLog.notifyIfAllowed(tag, "NetworkManager:" + "callback: []= " + msg.type + " " + config.baseUrl + " " + config.path);
                handleResponse(msg, config);
            }

            @Override
            public void onMessageSent(PushMessage message) {
                handleFailure(message, config);//分情况处置请求失败的情况
            }
        };
        //记录待处理任务
        pendingTasks.put(getTask.describe(), getTask);
        NetLog.notifyIfAllowed(tag, "NetworkManager:" + "authProtectedGet: [000000]= "  + ServerIpManager.netLevel + " " + config.path);
        if (!"/getAppServerIP".equals(config.path)
                && !config.path.equals("/v1/service/ping")
                && !config.path.equals("/v1/service/echo")
                && !config.path.equals("/service/marketinfo")
                && ((EchoController.needAuth() && ServerIpManager.netLevel != 1) || ServerIpManager.netLevel == 2)
        ) {
            NetLog.dispatchIfAllowed(tag, "NetworkManager:" + "authProtectedGet: [111111]= " + ServerIpManager.netLevel + " " + config.path + " ");
            if (!isNetworkAvailable(ServerIpManager.context)) {
                callbackError(config, -3, "网络不可用");
                // The two-argument remove deletes the entry only if the key still maps to this
                // task.
                pendingTasks.remove(getTask.describe(), getTask);
                return null;
            }
            // 需要鉴权的请求先标记为等待，并触发注册
            getTask.setRunning(true);
            // With netLevel 1 no registration is sent from here, and null is returned while the
            // task stays parked in pendingTasks.
            if (ServerIpManager.netLevel == 1) {
                return null;
            }

            onAuthFailure(config);
        } else {
            String url;
            // Ping and echo requests use the source string itself as the address instead of
            // looking one up.
            if (config.path.equals("/v1/service/ping") || config.path.equals("/v1/service/echo")) {
                url = config.source;
            } else {
                String source = config.source;
                // An sh request whose first symbol is a cached sh code is moved to shl2. Because
                // config.source is changed too, later reroutes and refreshes also resolve shl2
                // addresses.
                if ("sh".equals(source) && isBlockedSymbol(config)) {
                    source = "shl2";
                    config.source = source;
                }
                url = srvIpMgr.getServerAddress(source, config.pathPrefix);
            }
            if (url == null) {
                callbackError(config, -1006, "未获取到站点信息");
                return null;
            }
            config.baseUrl = url;//填充请求站点
            // With a nonzero netLevel a non-exempt request is only parked, and waits for event 7
            // to run it. It runs at once only when netLevel is 0 or the path is exempt.
            if (ServerIpManager.netLevel != 0 && !"/v1/service/ping".equals(config.path)
                    && !config.path.contains("/v1/service/echo")
                    && !"/service/marketinfo".equals(config.path)
                    && !"/getAppServerIP".equals(config.path)
            ) {
                NetLog.dispatchIfAllowed(tag, "NetworkManager:" + "authProtectedGet: [4444444]= " + ServerIpManager.netLevel + " " + config.path);
                getTask.setRunning(true);
            } else {
                ServerIpModeHolder.getInstance().execute(getTask);
                NetLog.notifyIfAllowed(tag, "NetworkManager:" + "authProtectedGet: [333333]= "  + ServerIpManager.netLevel + " " + config.path);
            }
        }
        return getTask.describe();
    }

    /**
     * 获取当前的权限状态
     */
    public String getLevel(String market) {
        // Returns null for a market that was never stored. The key "iptype" returns the IP type
        // instead of a level.
        return levelStatusMap.get(market);
    }

    /**
     * Unlike initLevelStatus, when netLevel is 0 the level2 status is given only if the L2 source
     * (shl2 or szl2) has at least one server IP. Without one, sh keeps its previous value and the
     * method returns early, leaving sz unchanged. The level listener is not notified here.
     */
    public void refreshLevels() {
        //获取是否有权限的状态
        if (MarketLevelManager.getInstance().isCodeEnabled("sh")) {
            if (ServerIpManager.netLevel == 0) {
                String[] xx = ServerIpManager.getInstance().serverIpsByName.get("shl2");
                if (xx != null && xx.length > 0) {
                    levelStatusMap.put("sh", "level2");
                }
            } else {
                levelStatusMap.put("sh", "level2");

            }
        } else if (MarketLevelManager.getInstance().isLevelEnabled("sh")) {
            levelStatusMap.put("sh", "level1");
        } else {
            levelStatusMap.put("sh", "none");
        }

        if (MarketLevelManager.getInstance().isCodeEnabled("sz")) {
            if (ServerIpManager.netLevel == 0) {
                String[] xx = ServerIpManager.getInstance().serverIpsByName.get("szl2");
                if (xx == null || xx.length <= 0) {
                    return;
                }
            }
            levelStatusMap.put("sz", "level2");
        } else if (MarketLevelManager.getInstance().isLevelEnabled("sz")) {
            levelStatusMap.put("sz", "level1");
        } else {
            levelStatusMap.put("sz", "none");
        }
    }

    public void setLevelListener(LevelListener listener) {
        NetworkManager.levelListener = listener;
    }

    /**
     * 设置权限等级
     */
    public boolean setLevelStatus(String market, String statusKey) {
        // Every "tcp" substring is removed, so "tcpsh" is stored as "sh".
        String newMarket = market.replace("tcp","");
        // Locking on the interned name serializes updates for the same market while letting
        // different markets proceed in parallel.
        synchronized (newMarket.intern()) {
            if (!MarketLevelManager.getInstance().isCodeEnabled(newMarket)) {
                // 无 level2 权限时降为 level1
                statusKey = statusKey.replace("level2", "level1");
            }
            // The map and the listener are updated only when no value is stored yet or the value
            // changes. In that case the method returns true; a repeated status returns false.
            if (levelStatusMap != null &&
                    (TextUtils.isEmpty(levelStatusMap.get(newMarket)) || !statusKey.equals(levelStatusMap.get(newMarket)))) {
                levelStatusMap.put(newMarket, statusKey);
                if (levelListener != null) {
                    try {
                        NetLog.dispatchIfAllowed(tag, "NetworkManager:SetInfoLevelStatusMap: [0000000]= " + newMarket + " " + getLevel(newMarket));
                        levelListener.onLevelChanged(newMarket, statusKey);
                    } catch (Exception e) {
                        // A listener failure is logged, and the status stays updated.
                        NetLog.logException(e);
                    }
                }
                return true;
            }
        }
        NetLog.notifyIfAllowed(tag, "NetworkManager:SetInfoLevelStatusMap: [httplevel-----]= " + newMarket + " " + getLevel(newMarket));
        return false;
    }

    /**
     * Posts a site request without auth handling or pendingTasks tracking, so events 7 and 8 never
     * touch it. If no address is known, the persisted server IP list is restored for the source
     * and the lookup is tried once more.
     */
    public String requestSiteGet(RequestConfig config) {
        ServerIpManager srvIpMgr = ServerIpManager.getInstance();

        String baseUrl = srvIpMgr.getServerAddress(config.source, config.pathPrefix);
        if (TextUtils.isEmpty(baseUrl)) {
            String serverIps = SettingsStore.getInstance().getAllServerIp();
            ServerIpManager.getInstance().restoreSiteByMarket(config.source, serverIps);
            baseUrl = srvIpMgr.getServerAddress(config.source, config.pathPrefix);

        }

        if (baseUrl == null) {
            callbackError(config, -1006, "未获取到站点信息");
            return null;
        }

        HttpPostTask getTask = new HttpPostTask(config);
        config.flags = srvIpMgr.getServerIpCount(config.source);
        config.retryLimit = 1;
        config.baseUrl = baseUrl;

        config.callback = new MessageCallback() {
            @Override
            public void onMessageArrived(PushMessage msg) {
                // On success the response goes straight to the message handler and the task is
                // then cancelled.
                msg.handler.onMessage(msg);
                ServerIpModeHolder.getInstance().cancel(getTask);
            }

            @Override
            public void onMessageSent(PushMessage message) {
                try {
                    ServerIpManager.getInstance().reportNetworkLog(config.source, config.baseUrl, null);
                } catch (Exception e) {
                    NetLog.logException(e);
                }
                String newBaseUrl = ServerIpManager.getInstance().getServerAddress(config.source, config.pathPrefix);

                try {
                    if (!TextUtils.isEmpty(newBaseUrl) && !newBaseUrl.equals(config.baseUrl)) {
                        config.baseUrl = newBaseUrl;
                        ServerIpModeHolder.getInstance().execute(getTask);
                    } else {
                        callbackError(config, message.type, message.topic);
                        ServerIpModeHolder.getInstance().cancel(getTask);
                    }
                } catch (Exception e) {
                    NetLog.logException(e);
                    callbackError(config, message.type, message.topic);
                    ServerIpModeHolder.getInstance().cancel(getTask);
                }

            }
        };
        ServerIpModeHolder.getInstance().execute(getTask);
        return getTask.describe();
    }

    /**
     * Sets sh and sz from MarketLevelManager alone: level2 when the code is enabled, level1 when
     * the level is enabled, otherwise "none". It does not notify the level listener.
     */
    public void initLevelStatus() {

        if (MarketLevelManager.getInstance().isCodeEnabled("sh")) {

            levelStatusMap.put("sh", "level2");

        } else if (MarketLevelManager.getInstance().isLevelEnabled("sh")) {

            levelStatusMap.put("sh", "level1");

        } else {
            levelStatusMap.put("sh", "none");
        }

        if (MarketLevelManager.getInstance().isCodeEnabled("sz")) {
            levelStatusMap.put("sz", "level2");

        } else if (MarketLevelManager.getInstance().isLevelEnabled("sz")) {

            levelStatusMap.put("sz", "level1");

        } else {
            levelStatusMap.put("sz", "none");
        }
    }

}
