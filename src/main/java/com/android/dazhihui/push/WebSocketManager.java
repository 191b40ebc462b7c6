/*
 * Keeps one WebSocket push connection and routes indicator and large-order data from it to
 * registered DataRequest callbacks. Each request turns itself into a text command, such as
 * "/indicator/calc?...", sent over the socket. Each reply is a JSON envelope with Qid, Err and
 * Data. Replies are parsed on the socket thread and posted as messages to PushHandler, which calls
 * the matching request on the handler's looper. The class keeps up to five standing subscriptions,
 * one per RequestType, plus one-shot requests keyed by a numeric qid. It replays them after each
 * reconnect, re-issues them when the server reports error code 104, and uses a ping timer to
 * detect a dead link.
 */
package com.android.dazhihui.push;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.koushikdutta.async.http.WebSocket;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.TokenManager;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.UrlConstants;
import com.android.dazhihui.ui.model.stock.DataContent;
import com.android.dazhihui.ui.model.stock.ZhuBiDataVo;
import com.android.dazhihui.util.Functions;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding connection state and the stored requests. The socket is static so
 * DataRequest.cancel can send on it without a manager reference.
 */
public class WebSocketManager {

    private static final String TAG = "b";

    /**
     * Handler message codes. Data deliveries use the literal codes 105 to 110 inside
     * handlePushData and PushHandler, so new codes must avoid that range.
     */
    public static int MSG_RECONNECT = 101;
    public static int MSG_RECONNECT_401 = 103;
    public static int MSG_RESTART = 104;

    public static int MSG_PING = 100;

    private NetworkManager.NetworkListener loginListener;
    private TokenManager.TokenListener tokenListener;


    /**
     * Liveness flag: set on connect and on each incoming string message, cleared before each ping.
     * ping() reopens the socket when it is still false at the next check.
     */
    private boolean connected = false;
    /**
     * Gate for openWebSocket: while false (before start or after stop), no connection is opened
     * even if a timer or listener fires.
     */
    private boolean started = false;

    /**
     * The seven %s slots are filled in openWebSocket, in this order: token, user name, first
     * channel, platform, app version, device id, latest channel.
     */
    private String wsUrlFormat = "ws://" + UrlConstants.YUNDZH_HOST +
            "/ws?token=%s&username=%s&firstchannelid=%s" +
            "&platform=%s&appversion=%s&deviceid=%s&latestchannelid=%s";

    private String userName = "";
    private String localToken = "";

    private static WebSocketManager instance;

    /**
     * Only one live socket at a time; openWebSocket's callback closes the previous one before
     * storing the new one.
     */
    private static WebSocket webSocket;

    /**
     * Created with the manager, so it binds to the looper of the thread that first calls
     * getInstance; every onCallBack runs on that thread.
     */
    public PushHandler handler = new PushHandler(this);

    /**
     * Standing subscriptions, one per RequestType. Setting a new one cancels the one it replaces,
     * and each non-cancelled one is resent after every reconnect.
     */
    private DataRequest shuangTuRequest;
    private DataRequest aceRequest;// 大单流入流出
    private DataRequest jiuZhuanRequest;
    private DataRequest boDuanWangRequest;
    private DataRequest gcRequest;

    /**
     * One-shot requests for JiuZhuan, GC and BoDuanWang, keyed by the hash-based qid that the
     * server echoes back. Each entry is removed when its reply is delivered.
     */
    private SparseArray<DataRequest> requestMap = new SparseArray<>();

    private WebSocketManager() {
        new HashMap<>();
    }

    /**
     * Lazily creates the single shared instance on first use.
     */
    public static WebSocketManager getInstance() {
        if (instance == null) {
            synchronized (WebSocketManager.class) {
                if (instance == null) {
                    instance = new WebSocketManager();
                }
            }
        }

        return instance;
    }

    /**
     * Opens a new connection built from the current login and app settings. On success it replays
     * stored subscriptions and starts the ping cycle. On failure it schedules a retry in 60
     * seconds, but only while logged in.
     */
    private void openWebSocket() {
        if (!started) {
            return;
        }
        // Closing first also cancels queued ping and reconnect messages, so an older timer can't
        // fire against the new socket.
        closeConnection();

        if (UserManager.getInstance().isLogin()) {
            userName = UserManager.getInstance().getUserName();
        } else {
            userName = "";
        }

        String deviceId = AppConfig.getInstance().getDeviceId();
        String firstChannelId = AppConfig.getInstance().getChannel();
        String appVersion = AppConfig.getInstance().getVersionName();
        String latestChannel = "" + AppConfig.getInstance().getChannel();

        String platform = AppConfig.getInstance().getPlatform();

        String token = TokenManager.getInstance().getToken();
        this.localToken = token;
        // A logged-out user gets an empty username; the token is read fresh here and stored in
        // localToken.
        String wsUrl = String.format(wsUrlFormat,
                token, userName, firstChannelId, platform, appVersion, deviceId, latestChannel);
        com.koushikdutta.async.http.AsyncHttpClient.getDefaultInstance().websocket(wsUrl, (String) null, new com.koushikdutta.async.http.AsyncHttpClient.WebSocketConnectCallback() {
            @Override
            public void onCompleted(Exception ex, WebSocket webSocket) {
                // The library's connect callback hands no HTTP status, so a refused handshake
                // (401 included) takes the plain reconnect path.
                int responseCode = 0;
                // Connect callbacks can arrive after a later call has already stored a socket, so
                // the previous one is closed before it is replaced.
                if (WebSocketManager.webSocket != null) {
                    WebSocketManager.webSocket.close();
                }
                WebSocketManager.webSocket = webSocket;
                if (ex == null && WebSocketManager.webSocket != null) {
                    if (WebSocketManager.webSocket == null) {
                        return;
                    }
                    // Resends each stored subscription that isn't cancelled, so the new connection
                    // asks for the same data again. One-shot requests in requestMap are not
                    // resent.
                    if (shuangTuRequest != null && !shuangTuRequest.isCancel()) {
                        WebSocketManager.webSocket.send(shuangTuRequest.getRequestUrl());
                    }
                    if (aceRequest != null && !aceRequest.isCancel()) {
                        WebSocketManager.webSocket.send(aceRequest.getRequestUrl());
                    }
                    if (jiuZhuanRequest != null && !jiuZhuanRequest.isCancel()) {
                        WebSocketManager.webSocket.send(jiuZhuanRequest.getRequestUrl());
                    }
                    if (boDuanWangRequest != null && !boDuanWangRequest.isCancel()) {
                        WebSocketManager.webSocket.send(boDuanWangRequest.getRequestUrl());
                    }
                    if (gcRequest != null && !gcRequest.isCancel()) {
                        WebSocketManager.webSocket.send(gcRequest.getRequestUrl());
                    }

                    // Any text frame counts as proof of life for the ping check; the text itself
                    // is not parsed here.
                    WebSocketManager.webSocket.setStringCallback(new WebSocket.StringCallback() {
                        // webSocket push data
                        @Override
                        public void onStringAvailable(String s) {
                            connected = true;
                        }
                    });

                    // A closed socket marks the link dead, so the next ping() call reopens it
                    // instead of pinging.
                    WebSocketManager.webSocket.setClosedCallback(new com.koushikdutta.async.callback.CompletedCallback() {
                        @Override
                        public void onCompleted(Exception ex) {
                            connected = false;
                        }
                    });

                    // Decodes the frame as UTF-8 JSON. Err 0 goes to handlePushData with the Qid.
                    // A nonzero Err with Data.code 104 triggers MSG_RESTART, and other error codes
                    // are only logged. Malformed JSON is dropped silently.
                    WebSocketManager.webSocket.setDataCallback(new com.koushikdutta.async.callback.DataCallback() {
                        @Override
                        public void onDataAvailable(com.koushikdutta.async.DataEmitter emitter, com.koushikdutta.async.ByteBufferList bb) {
                            try {
                                String data = new String(bb.getAllByteArray(), "UTF-8");
                                Functions.log(TAG, "requestPushData --------->data" + data);
                                JSONObject reply = new JSONObject(data);
                                String qid = reply.getString("Qid");
                                int error = reply.getInt("Err");
                                // Data is read as a string and parsed again, because here the
                                // payload is a nested JSON object.
                                if (error != 0) {
                                    Functions.log(TAG, "requestPushData ---------> error --->" + qid);
                                    String dataObj = reply.getString("Data");
                                    JSONObject obj = new JSONObject(dataObj);
                                    int code = obj.getInt("code");
                                    if (code == 104) {
                                        handler.sendEmptyMessage(MSG_RESTART);
                                    }
                                } else {
                                    handlePushData(data, qid);
                                }
                            } catch (UnsupportedEncodingException | JSONException e) {
                            }
                        }
                    });
                    // Marks the link live before the first ping, so the first ping() sends a ping
                    // instead of reconnecting.
                    connected = true;
                    handler.sendMessage(handler.obtainMessage(MSG_PING));
                } else {
                    // Reached on an exception or when no socket was returned. responseCode stays 0
                    // here, so the retry is sent as MSG_RECONNECT.
                    int what = MSG_RECONNECT;
                    if (ex != null) {
                        ex.printStackTrace();
                    } else {
                        Functions.log(TAG, "Exception --------->mWebSocket == null"
                                + "resposeCode:" + responseCode);
                    }
                    if (responseCode == 401) {
                        what = MSG_RECONNECT_401;
                    }
                    // Clears pending ping and reconnect messages first, so only one retry is
                    // queued, and that retry fires 60000 ms later.
                    handler.cancelAll();
                    if (UserManager.getInstance().isLogin()) {
                        // 单位 MS
                        handler.sendEmptyMessageDelayed(what, 60000);
                    }
                }
            }
        });
    }


    /**
     * Re-issues every active subscription on the current socket. For each one it sends
     * "/cancel?qid=..." and then the request again, and clears the cancel flag afterwards so the
     * request stays eligible for later replays. Requests already cancelled are skipped.
     */
    private Runnable cancelRunnable = new Runnable() {
        @Override
        public void run() {
            if (shuangTuRequest != null && !shuangTuRequest.isCancel()) {
                // cancel() sets the flag and sends the cancel command; setNotCancel must follow
                // the resend, or the next reconnect would skip this request.
                shuangTuRequest.cancel();
                if (webSocket != null && shuangTuRequest != null) {
                    webSocket.send(shuangTuRequest.getRequestUrl());
                }
                shuangTuRequest.setNotCancel();
            }
            if (aceRequest != null && !aceRequest.isCancel()) {
                aceRequest.cancel();
                if (webSocket != null && aceRequest != null) {
                    webSocket.send(aceRequest.getRequestUrl());
                }
                aceRequest.setNotCancel();
            }
            if (jiuZhuanRequest != null && !jiuZhuanRequest.isCancel()) {
                jiuZhuanRequest.cancel();
                if (webSocket != null && jiuZhuanRequest != null) {
                    webSocket.send(jiuZhuanRequest.getRequestUrl());
                }
                jiuZhuanRequest.setNotCancel();
            }
            if (boDuanWangRequest != null && !boDuanWangRequest.isCancel()) {
                boDuanWangRequest.cancel();
                if (webSocket != null && boDuanWangRequest != null) {
                    webSocket.send(boDuanWangRequest.getRequestUrl());
                }
                boDuanWangRequest.setNotCancel();
            }
            if (gcRequest != null && !gcRequest.isCancel()) {
                gcRequest.cancel();
                if (webSocket != null && gcRequest != null) {
                    webSocket.send(gcRequest.getRequestUrl());
                }
                gcRequest.setNotCancel();
            }
        }
    };


    /**
     * Debounces MSG_RESTART: several 104 errors within a second cause a single re-issue. For
     * example, errors at t=0 ms and t=400 ms give one run at t=1400 ms.
     */
    private void scheduleCancel() {
        handler.removeCallbacks(cancelRunnable);
        handler.postDelayed(cancelRunnable, 1000);
    }


    /**
     * openWebSocket closes and clears the socket again, and does nothing at all if start() hasn't
     * been called.
     */
    public void reconnect() {
        if (webSocket != null) {
            webSocket.close();
        }
        connect();
    }

    /**
     * Drops the socket and clears pending ping, reconnect and restart messages; stored requests
     * are kept for the next connection.
     */
    public void closeConnection() {
        if (webSocket != null) {
            webSocket.close();
            webSocket = null;
        }
        connected = false;
        handler.cancelAll();
    }

    /**
     * Enables connecting and registers for login and token changes; the socket itself opens when
     * one of those listeners fires.
     */
    public void start() {
        started = true;

        localToken = TokenManager.getInstance().getToken();
        Functions.log(TAG, "LocalToken --------->" + (TextUtils.isEmpty(localToken) ? "empty" : "present"));

        // Listeners are created once and reused, so stop() can unregister the same objects later.
        if (loginListener == null) {
            loginListener = new NetworkManager.NetworkListener() {
                @Override
                public void onLoginStateChanged(boolean isLogin) {
                    if (isLogin) {
                        openWebSocket();
                    } else {
                        closeConnection();
                    }
                }
            };
        }
        NetworkManager.getInstance().addListener(loginListener);

        if (tokenListener == null) {
            tokenListener = new TokenManager.TokenListener() {

                @Override
                public void onTokenChanged(String newToken) {
                    if (UserManager.getInstance().isLogin()) {
                        connect();
                    }
                }
            };
        }
        TokenManager.getInstance().addTokenListener(tokenListener);
    }

    /**
     * Clears started first, so timers or listeners that fire afterwards can't reopen the socket.
     */
    public void stop() {
        started = false;
        closeConnection();
        NetworkManager.getInstance().removeListener(loginListener);
        TokenManager.getInstance().removeTokenListener(tokenListener);
        handler.cancelAll();
    }

    /**
     * A subscribing request replaces the current JiuZhuan subscription, cancelling the old one
     * first. A non-subscribing one goes into requestMap under getIntQid. Either way it is sent now
     * if a socket is open and its type is JiuZhuan; otherwise a subscription waits for the next
     * connect.
     */
    public void setJiuZhuanCallBack(DataRequest callBack) {
        if (callBack != null) {
            if (callBack.isSubscribe()) {
                // The old subscription shares qid "TS" with the new one, so its cancel is sent
                // before the new request.
                if (jiuZhuanRequest != null && !jiuZhuanRequest.isCancel()) {
                    jiuZhuanRequest.cancel();
                }
                jiuZhuanRequest = callBack;
            } else {
                // Keyed by the same number that getQid puts in the URL, so the reply's Qid, parsed
                // as an int in handlePushData, finds this entry.
                requestMap.put(callBack.getIntQid(), callBack);
            }

            String requestUrl = callBack.getRequestUrl();
            if (webSocket != null && callBack.getType() == RequestType.JiuZhuan && requestUrl != null) {
                Functions.log(TAG, "setJiuZhuanDataCallBack send" + "\t" + requestUrl);
                webSocket.send(requestUrl);
            }

            // Clears the flag so the request counts as active for replays and cancelRunnable.
            callBack.cancel = false;
        }
    }

    public DataRequest getGcRequest() {
        return gcRequest;
    }

    public DataRequest getJiuZhuanRequest() {
        return jiuZhuanRequest;
    }

    /**
     * Alias for openWebSocket; it does nothing unless start() has run.
     */
    public void connect() {
        openWebSocket();
    }

    /**
     * Liveness check driven by MSG_PING and pingRunnable. If the link was marked live, it clears
     * the flag, pings, and checks again in 60 s. If no text frame has set the flag back by then,
     * the next call reopens the socket.
     */
    public void ping() {
        handler.removeCallbacks(pingRunnable);
        if (connected) {
            Functions.logInfo("pushService", "ping --------->" + hashCode());
            // Must be cleared before pinging; only an incoming string message or a new connection
            // sets it true again.
            connected = false;
            if (webSocket != null) {
                webSocket.ping("");
                //60秒后没有返回,则重连
                handler.postDelayed(pingRunnable, 60000);
            }
        } else {
            // Also reached when the socket is null while the flag is false, so a dropped link is
            // restored on the next tick.
            openWebSocket();
        }
    }

    /**
     * Posts MSG_PING, which calls ping() again, closing the 60-second loop.
     */
    public Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            msg.what = MSG_PING;
            handler.sendMessage(msg);
        }
    };

    /**
     * Always cancels the previous ShuangTu request and stores the new one. Passing null just
     * clears it. If no socket is open, the request is sent by the next connect's replay.
     */
    public void setShuangTuCallBack(DataRequest callBack) {
        if (shuangTuRequest != null) {
            shuangTuRequest.cancel();
        }
        if (callBack != null && webSocket != null && callBack.getType() == RequestType.ShuangTu) {
            String requestUrl = callBack.getRequestUrl();
            if (requestUrl != null) {
                Functions.log(TAG, "send" + "\t" + requestUrl);
                webSocket.send(requestUrl);
            }
            callBack.cancel = false;
        }

        // Stored even when nothing was sent, so openWebSocket can replay it.
        shuangTuRequest = callBack;
    }

    /**
     * Cancels and forgets all five subscriptions. One-shot entries in requestMap are left in
     * place.
     */
    public void clearRequests() {
        if (shuangTuRequest != null && !shuangTuRequest.isCancel()) {
            shuangTuRequest.cancel();
        }
        shuangTuRequest = null;

        if (aceRequest != null && !aceRequest.isCancel()) {
            aceRequest.cancel();
        }
        aceRequest = null;

        if (jiuZhuanRequest != null && !jiuZhuanRequest.isCancel()) {
            jiuZhuanRequest.cancel();
        }
        jiuZhuanRequest = null;
        if (boDuanWangRequest != null && !boDuanWangRequest.isCancel()) {
            boDuanWangRequest.cancel();
        }
        boDuanWangRequest = null;
        if (gcRequest != null && !gcRequest.isCancel()) {
            gcRequest.cancel();
        }
        gcRequest = null;
    }

    /**
     * Same flow as setJiuZhuanCallBack for GC: a subscription replaces gcRequest, while a one-shot
     * request is keyed by getGCIntQid.
     */
    public void setGcCallBack(DataRequest callBack) {
        if (callBack != null) {
            if (callBack.isSubscribe()) {
                if (gcRequest != null && !gcRequest.isCancel()) {
                    gcRequest.cancel();
                }
                gcRequest = callBack;
            } else {
                requestMap.put(callBack.getGCIntQid(), callBack);
            }

            String requestUrl = callBack.getRequestUrl();
            if (webSocket != null && callBack.getType() == RequestType.GC && requestUrl != null) {
                Functions.log(TAG, "setGCDataCallBack send" + "\t" + requestUrl);
                webSocket.send(requestUrl);
            }

            callBack.cancel = false;
        }
    }

    /**
     * Same flow as setJiuZhuanCallBack for BoDuanWang: a subscription replaces boDuanWangRequest,
     * while a one-shot request is keyed by getBoDuanWangIntQid.
     */
    public void setBoDuanWangCallBack(DataRequest callBack) {
        if (callBack != null) {
            if (callBack.isSubscribe()) {
                if (boDuanWangRequest != null && !boDuanWangRequest.isCancel()) {
                    boDuanWangRequest.cancel();
                }
                boDuanWangRequest = callBack;
            } else {
                requestMap.put(callBack.getBoDuanWangIntQid(), callBack);
            }

            String requestUrl = callBack.getRequestUrl();
            if (webSocket != null && callBack.getType() == RequestType.BoDuanWang && requestUrl != null) {
                Functions.log(TAG, "setBoDuanWangDataCallBack send" + "\t" + requestUrl);
                webSocket.send(requestUrl);
            }

            callBack.cancel = false;
        }
    }

    public DataRequest getBoDuanWangRequest() {
        return boDuanWangRequest;
    }

    /**
     * Turns a successful reply into a handler message. "ACE" goes to a matrix of large-order rows
     * (code 109). Any other qid goes to a list of DataContent, with the code chosen from the qid.
     * Empty input, empty results and parse failures post nothing.
     */
    private void handlePushData(String data, String qid) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(qid)) {
            return;
        }
        JSONObject reply = null;
        try {
            reply = new JSONObject(data);
            JSONObject dataObject = reply.getJSONObject("Data");
            if (dataObject != null) {
                // Expected shape: Data.JsonTbl.data[0][0].data[0] = [code, {data: rows}].
                if (qid.equals("ACE")) {
                    JSONObject jsonTbl = dataObject.optJSONObject("JsonTbl");
                    if (jsonTbl != null) {
                        JSONArray tblArray = jsonTbl.optJSONArray("data");
                        if (tblArray != null && tblArray.length() > 0) {
                            JSONObject zhuBiObject = tblArray.optJSONArray(0).optJSONObject(0);
                            JSONArray zhuBiDataArray = zhuBiObject.optJSONArray("data");
                            if (zhuBiDataArray != null && zhuBiDataArray.length() > 0) {
                                JSONArray zhuBiLocObject = zhuBiDataArray.optJSONArray(0);
                                String code = zhuBiLocObject.optString(0);
                                JSONArray rows = zhuBiLocObject
                                        .optJSONObject(1)
                                        .optJSONArray("data");
                                ZhuBiDataVo vo = new ZhuBiDataVo();
                                vo.mCode = code;
                                if (rows != null && rows.length() > 0) {
                                    // Each row fills four doubles. For example, [930, 1.5, 2.0]
                                    // becomes {930.0, 1.5, 2.0, 0.0}: the fourth column stays 0.0
                                    // unless the row has more than three entries.
                                    double[][] doubles = new double[rows.length()][4];
                                    for (int i = 0; i < rows.length(); i++) {
                                        JSONArray row = rows.optJSONArray(i);
                                        doubles[i][0] = row.getInt(0);
                                        doubles[i][1] = row.getDouble(1);
                                        doubles[i][2] = row.getDouble(2);
                                        if (row.length() > 3) {
                                            doubles[i][3] = row.getDouble(3);
                                        }
                                    }
                                    vo.mData = doubles;
                                    ArrayList<ZhuBiDataVo> zhuBiDataVos = new ArrayList<>();
                                    zhuBiDataVos.add(vo);
                                    Message msg = handler.obtainMessage();
                                    msg.what = 109;
                                    msg.obj = zhuBiDataVos;
                                    handler.sendMessage(msg);
                                }
                            }
                        }

                    }
                } else {
                    // Indicator replies carry their rows in RepDataZhiBiaoShuChu, deserialised
                    // with Gson into DataContent objects.
                    JSONArray dataArray = dataObject.getJSONArray("RepDataZhiBiaoShuChu");
                    ArrayList<DataContent> content = null;
                    if (dataArray != null && dataArray.length() > 0) {
                        content = new Gson().fromJson(dataArray.toString(), new com.google.gson.reflect.TypeToken<ArrayList<DataContent>>() {
                        }.getType());
                    }
                    if (content != null && content.size() > 0) {
                        Message msg = handler.obtainMessage();
                        // Fixed qids name the standing subscriptions: TT→105, TS→106, LDS→108,
                        // GC→110.
                        if (qid.equals("TT")) {
                            msg.what = 105;
                        } else if (qid.equals("TS")) {
                            msg.what = 106;
                        } else if (qid.equals("LDS")) {
                            msg.what = 108;
                        } else if (qid.equals("GC")) {
                            msg.what = 110;
                        } else {
                            // Any other qid is treated as a one-shot key; a value that isn't
                            // numeric throws here and the reply is dropped by the catch.
                            msg.what = 107;
                            msg.arg1 = Integer.parseInt(qid);
                        }
                        msg.obj = content;
                        handler.sendMessage(msg);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing nested element, ends here and the reply is dropped.
            e.printStackTrace();
        }


    }

    /**
     * Same pattern as setShuangTuCallBack, for the ACE large-order stream.
     */
    public void setAceCallBack(DataRequest callBack) {
        if (aceRequest != null) {
            aceRequest.cancel();
        }
        if (callBack != null && webSocket != null && callBack.getType() == RequestType.ACE) {
            String requestUrl = callBack.getRequestUrl();
            if (requestUrl != null) {
                Functions.log(TAG, "send" + "\t" + requestUrl);
                webSocket.send(requestUrl);
            }
            callBack.cancel = false;
        }

        aceRequest = callBack;
    }

    /**
     * Receives an ArrayList of ZhuBiDataVo for ACE replies and an ArrayList of DataContent for
     * indicator replies.
     */
    public interface DataCallBack {
        void onCallBack(Object object);
    }

    /**
     * Each label is sent as the period parameter of indicator requests.
     */
    public enum Period {
        MIN_1("1min"),
        MIN_5("5min"),
        MIN_15("15min"),
        MIN_30("30min"),
        MIN_60("60min"),
        DAY("1day"),
        WEEK("week"),
        MONTH("month"),
        SEASON("season"),
        HALF_YEAR("halfyear"),
        YEAR("year");

        private String label;

        Period(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * The value is sent as the split parameter.
     */
    public enum SplitType {
        NONE(0),
        BEFORE(1),
        AFTER(2);

        private int value;

        SplitType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Chooses the URL template and qid scheme in DataRequest.
     */
    public enum RequestType {
        JiuZhuan,
        ShuangTu,
        BoDuanWang,
        ACE,
        GC
    }

    /**
     * Runs timers and delivers data on its looper. It holds the manager weakly, so messages are
     * ignored once the manager is gone.
     */
    static class PushHandler extends Handler {

        WeakReference<WebSocketManager> wr;

        PushHandler(WebSocketManager webSocketManager) {
            this.wr = new WeakReference<>(webSocketManager);

        }

        /**
         * Removes pingRunnable and queued MSG_PING, MSG_RECONNECT and MSG_RESTART messages. Queued
         * data messages, MSG_RECONNECT_401 and cancelRunnable are not removed.
         */
        public void cancelAll() {
            WebSocketManager webSocketManager = wr.get();
            if (webSocketManager != null) {
                removeCallbacks(webSocketManager.pingRunnable);
            }
            removeMessages(MSG_PING);
            removeMessages(MSG_RECONNECT);
            removeMessages(MSG_RESTART);
        }

        /**
         * Dispatch: 100 pings, 101 and 103 reopen the socket, 104 schedules a re-issue, and 105 to
         * 110 hand msg.obj to the request currently stored for that type, which may differ from
         * the one that asked.
         */
        @Override
        public void handleMessage(Message msg) {
            WebSocketManager webSocketManager = wr.get();
            if (webSocketManager == null) {
                return;
            }
            if (msg.what == MSG_PING) {
                webSocketManager.ping();
            } else if (msg.what == MSG_RECONNECT) {
                webSocketManager.openWebSocket();
            } else if (msg.what == MSG_RECONNECT_401) {
                webSocketManager.openWebSocket();
            } else if (msg.what == MSG_RESTART) {
                webSocketManager.scheduleCancel();
            } else if (msg.what == 105) {
                if (webSocketManager.shuangTuRequest != null) {
                    webSocketManager.shuangTuRequest.onCallBack(msg.obj);
                }
            } else if (msg.what == 109) {
                if (webSocketManager.aceRequest != null) {
                    webSocketManager.aceRequest.onCallBack(msg.obj);
                }
            } else if (msg.what == 106) {
                if (webSocketManager.jiuZhuanRequest != null) {
                    webSocketManager.jiuZhuanRequest.onCallBack(msg.obj);
                }
            } else if (msg.what == 108) {
                if (webSocketManager.boDuanWangRequest != null) {
                    webSocketManager.boDuanWangRequest.onCallBack(msg.obj);
                }
            } else if (msg.what == 110) {
                if (webSocketManager.gcRequest != null) {
                    webSocketManager.gcRequest.onCallBack(msg.obj);
                }
            } else if (msg.what == 107) {
                // One-shot delivery: the entry is removed even when it is missing, so each qid is
                // answered at most once.
                DataRequest callBack = webSocketManager.requestMap.get(msg.arg1);
                if (callBack != null) {
                    callBack.onCallBack(msg.obj);
                }
                webSocketManager.requestMap.remove(msg.arg1);
            }
        }
    }

    /**
     * One data request that can build its own command URL and qid; subclasses supply onCallBack.
     */
    public static abstract class DataRequest implements DataCallBack {
        /**
         * The _sub variants add sub=1, the only difference between one-shot and subscribing
         * commands.
         */
        private static final String url_st = "/indicator/calc?obj=%s&name=TT" +
                "&period=min&start=%d&submod=2&qid=%s";

        private static final String url_st_sub = "/indicator/calc?obj=%s&name=TT" +
                "&period=min&start=%d&submod=2&sub=1&qid=%s";

        private static final String url_jz = "/indicator/calc?obj=%s&name=TS&period=%s&start=%d&count=%d&split=%d&qid=%s";
        private static final String url_jz_sub = "/indicator/calc?obj=%s&name=TS&period=%s&start=%d&count=%d&split=%d&sub=1&qid=%s";

        private static final String url_bdw = "/indicator/calc?obj=%s&name=LDS&period=%s&start=%d&count=%d&split=%d&qid=%s";
        private static final String url_bdw_sub = "/indicator/calc?obj=%s&name=LDS&period=%s&start=%d&count=%d&split=%d&sub=1&qid=%s";

        private static final String url_gc = "/indicator/calc?obj=%s&name=GC&period=%s&start=%d&count=%d&split=%d&qid=%s";
        private static final String url_gc_sub = "/indicator/calc?obj=%s&name=GC&period=%s&start=%d&count=%d&split=%d&sub=1&qid=%s";

        private static final String url_ace = "/zhubi/min?obj=%s&field=%s&bigorder=20&start=%d&qid=%s";
        private static final String url_ace_sub = "/zhubi/min?obj=%s&field=%s&bigorder=20&sub=1&start=%d&qid=%s";

        private String stockCode;
        private int start;
        private boolean subscribe;
        private Period period;
        private RequestType type;
        private SplitType split;

        /**
         * Marks a request withdrawn; replays and cancelRunnable skip requests with this flag set.
         */
        private boolean cancel = false;

        private int count;

        /**
         * Short form used for ShuangTu and ACE, which take no period, split or count.
         */
        public DataRequest(String stockCode, int start, boolean subscribe, RequestType type) {
            this(stockCode, start, subscribe, null, type, null, 0);
        }

        /**
         * Null period, type and split fall back to DAY, JiuZhuan and NONE. A count of 0 is later
         * sent as 150.
         */
        public DataRequest(String stockCode, int start, boolean subscribe, Period period, RequestType type, SplitType split, int count) {
            this.stockCode = stockCode;
            this.start = start;
            this.subscribe = subscribe;
            this.period = period;
            this.type = type;
            this.split = split;

            if (period == null) {
                this.period = Period.DAY;
            }
            if (type == null) {
                this.type = RequestType.JiuZhuan;
            }
            if (split == null) {
                this.split = SplitType.NONE;
            }
            this.count = count;
        }

        /**
         * Sets the flag even with no socket; the cancel command is sent only when one is open.
         * Subscriptions cancel by their fixed qid, such as "TS".
         */
        public void cancel() {
            cancel = true;
            if (webSocket != null) {
                String url = "/cancel?qid=" + getQid();
                Functions.log(TAG, "cancel:" + "\t" + url + "\t" + toString());
                webSocket.send(url);
            }
        }

        /**
         * Compares code, start, subscribe, period, type and split; count and the cancel flag are
         * ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DataRequest that = (DataRequest) o;

            if (start != that.start) return false;
            if (subscribe != that.subscribe) return false;
            if (stockCode != null ? !stockCode.equals(that.stockCode) : that.stockCode != null)
                return false;
            if (period != that.period) return false;
            if (type != that.type) return false;
            return split == that.split;
        }

        /**
         * The key uses a fixed count of 150, so one-shot requests that differ only in count share
         * a key, and the later one replaces the earlier in requestMap.
         */
        int getBoDuanWangIntQid() {
            return String.format(Locale.getDefault(), "/indicator/calc?obj=%s&name=LDS&period=%s&start=%d&count=%d&split=%d", stockCode, period.getLabel(), start, 150, split.getValue()).hashCode();
        }

        public int getCount() {
            return count;
        }

        int getGCIntQid() {
            return String.format(Locale.getDefault(), "/indicator/calc?obj=%s&name=GC&period=%s&start=%d&count=%d&split=%d", stockCode, period.getLabel(), start, 150, split.getValue()).hashCode();
        }

        int getIntQid() {
            return String.format(Locale.getDefault(), "/indicator/calc?obj=%s&name=TS&period=%s&start=%d&count=%d&split=%d", stockCode, period.getLabel(), start, 150, split.getValue()).hashCode();
        }

        public Period getPeriod() {
            return period;
        }

        /**
         * Subscriptions and all ShuangTu and ACE requests use fixed names that handlePushData maps
         * to message codes. One-shot requests use the decimal string of the hash key, for example
         * "-123456", which comes back as Qid and is parsed into arg1.
         */
        String getQid() {
            if (type == RequestType.JiuZhuan) {
                if (subscribe) {
                    return "TS";
                }
                return String.valueOf(getIntQid());
            } else if (type == RequestType.BoDuanWang) {
                if (subscribe) {
                    return "LDS";
                }
                return String.valueOf(getBoDuanWangIntQid());
            } else if (type == RequestType.GC) {
                if (subscribe) {
                    return "GC";
                }
                return String.valueOf(getGCIntQid());
            } else if (type == RequestType.ShuangTu) {
                return "TT";
            } else if (type == RequestType.ACE) {
                return "ACE";
            }
            return null;
        }

        /**
         * Returns null for an empty stock code or an unknown type; the setters check for null
         * before sending.
         */
        String getRequestUrl(String stockCode, int start, boolean subscribe) {
            if (TextUtils.isEmpty(stockCode)) {
                return null;
            }
            if (type == RequestType.JiuZhuan) {
                // Example: code "AB", DAY, start 0, count 0, NONE, subscribing gives
                // "/indicator/calc?obj=AB&name=TS&period=1day&start=0&count=150&split=0&sub=1&qid=TS".
                return String.format(Locale.getDefault(),
                        subscribe ? url_jz_sub : url_jz, stockCode, period.getLabel(),
                        start, this.count != 0 ? this.count : 150, split.getValue(),
                        this.getQid());
            } else if (type == RequestType.ShuangTu) {
                return String.format(Locale.getDefault(),
                        subscribe ? url_st_sub : url_st,
                        stockCode, start, this.getQid());
            } else if (type == RequestType.BoDuanWang) {
                return String.format(Locale.getDefault(),
                        subscribe ? url_bdw_sub : url_bdw, stockCode, period.getLabel(),
                        start, this.count != 0 ? this.count : 150, split.getValue(),
                        this.getQid());
            } else if (type == RequestType.GC) {
                return String.format(Locale.getDefault(),
                        subscribe ? url_gc_sub : url_gc, stockCode, period.getLabel(),
                        start, this.count != 0 ? this.count : 150, split.getValue(),
                        this.getQid());
            } else if (type == RequestType.ACE) {
                // Index codes request three fields instead of two, which is why ACE rows may carry
                // a fourth column.
                String fields = "DaDanMaiRuE,DaDanMaiChuE";
                if (Functions.isIndex(stockCode)) {
                    fields = "WeiTuoMaiRuDaDanBiLi,WeiTuoMaiChuDaDanBiLi,ZongChengJiaoE";
                }
                return String.format(Locale.getDefault(),
                        subscribe ? url_ace_sub : url_ace, stockCode,
                        fields, start, this.getQid());
            }
            return null;
        }

        public SplitType getSplit() {
            return split;
        }

        public int getStart() {
            return start;
        }

        RequestType getType() {
            return type;
        }

        /**
         * Uses the same fields as equals, so equal requests hash alike.
         */
        @Override
        public int hashCode() {
            int result = stockCode != null ? stockCode.hashCode() : 0;
            result = 31 * result + start;
            result = 31 * result + (subscribe ? 1 : 0);
            result = 31 * result + (period != null ? period.hashCode() : 0);
            result = 31 * result + (type != null ? type.hashCode() : 0);
            result = 31 * result + (split != null ? split.hashCode() : 0);
            return result;
        }

        public boolean isCancel() {
            return cancel;
        }

        public boolean isSubscribe() {
            return subscribe;
        }

        /**
         * Used by cancelRunnable after the cancel-and-resend, so the request stays active.
         */
        public void setNotCancel() {
            this.cancel = false;
        }

        /**
         * Builds the command from this request's own code, start and subscribe flag.
         */
        String getRequestUrl() {
            return getRequestUrl(this.stockCode, this.start, this.subscribe);
        }

        @Override
        public String toString() {
            return "DataCallBack{" +
                    "stockCode='" + stockCode + '\'' +
                    ", start=" + start +
                    ", subscribe=" + subscribe +
                    ", period=" + period +
                    ", type=" + type +
                    ", split=" + split +
                    ", cancel=" + cancel +
                    '}';
        }

    }

}
