package com.android.dazhihui.request.task;

import com.android.dazhihui.mvp.model.bean.BaseResponse;
import com.android.dazhihui.util.concurrent.ThreadPools;

import android.text.TextUtils;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.request.base.Action;
import com.android.dazhihui.request.base.BaseRequest;
import com.android.dazhihui.request.base.DataCallback;
import com.android.dazhihui.request.base.ErrorCallback;
import com.android.dazhihui.request.base.LifecycleListener;
import com.android.dazhihui.request.base.ResultCallback;
import com.android.dazhihui.request.model.DataParser;
import com.android.dazhihui.net.NetworkResult;
import com.android.dazhihui.request.model.parser.ClassParser;
import com.android.dazhihui.mvp.view.BaseView;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataBuffer;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpRequestTask extends BaseRequest implements LifecycleListener, TradeManager.AccountCallback {
    private boolean showToast;
    private boolean useLegacyProtocol;
    private TradeRequest pendingRequest;
    private HashMap<String, String> params;
    private byte[] cachedBody;
    private Class dataClass;
    private StringBuffer bodyBuffer;
    private String key;
    private TradeRequest request = null;
    private DataParser parser = null;//解析缓存器

    private HttpRequestTask() {

    }

    protected void copyFrom(Builder<?> builder) {
        this.view = builder.view;
        this.showLoading = builder.showLoading;
        this.showErrorMsg = builder.showErrorMsg;
        this.showDialog = builder.showDialog;
        this.finishCallback = builder.finishCallback;
        this.tag = builder.tag;
        this.dataList = builder.dataList;
        this.funcId = builder.funcId;
        this.dataCallback = builder.dataCallback;
        this.resultCallback = builder.resultCallback;
        this.errorCallback = builder.errorCallback;
        this.params = builder.params;
        this.dataClass = builder.dataClass;
        this.showToast = builder.showToast;
        this.bodyBuffer = builder.body;
        this.useLegacyProtocol = builder.legacyProtocol;
        this.key = builder.key;
    }

    public static <R> Builder<R> newBuilder() {
        Builder<R> builder = new Builder<>();
        builder.setShowLoading(true);
        builder.setShowErrorMsg(true);
        builder.setShowDialog(true);
        return builder;
    }

    @Override
    public void onPause() {
        cancelled = true;

        view = null;
        finishCallback = null;
        resultCallback = null;
        errorCallback = null;
        dataCallback = null;
        tag = null;
        dataList = null;
        params = null;
        cachedBody = null;
        pendingRequest = null;
        dataClass = null;
        bodyBuffer = null;
        key = null;
        parser = null;
        request = null;

        if (TradeManager.getInstance().isCallbackRegistered(this)) {
            TradeManager.getInstance().setAccountCallback(null);
        }
    }

    @Override
    public void onResume() {
        if (TradeManager.getInstance().isCallbackRegistered(this)) {
            TradeManager.getInstance().setAccountCallback(null);
        }
    }

    protected void startRequest() {
        if (TradeUtils.isLoggedIn() && funcId > 0
                && ((dataList != null && !dataList.isEmpty()) || dataClass != null)) {

            TradePacket tradePacket;
            if (useLegacyProtocol) {
                tradePacket = new TradePacket(String.valueOf(funcId));
            } else {
                tradePacket = TradeUtils.createPacket(String.valueOf(funcId));
            }

            if (params != null && !params.isEmpty()) {
                Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> next = iterator.next();
                    tradePacket.addField(next.getKey(), Functions.formatParam(next.getValue()));
                }
            }

            if (!TextUtils.isEmpty(key))
                tradePacket.setKey(key);

            CryptoPacket[] cryptoPackets;
            if (TextUtils.isEmpty(bodyBuffer)) {
                cryptoPackets = new CryptoPacket[]{new CryptoPacket(tradePacket.getBytes())};
            } else {
                tradePacket.setBody(bodyBuffer);
                cryptoPackets = new CryptoPacket[]{new CryptoPacket(tradePacket.getBytes())};
            }

            request = new TradeRequest(cryptoPackets);
            request.setTag(tag);
            registRequestListener(request);
            dispatchRequest(request);
        } else {
            finishRequest();
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        if (view == null) return;

        if (response == null) {
            finishRequest();
            return;
        }

        CryptoPacket tradePack = ((TradeResponse2) response).getTradePack();
        if (CryptoPacket.checkConnected(tradePack, AppContext.getInstance().getContext())) {
            TradePacket tradePacket = TradePacket.parse(tradePack.getPayload());
            String decodeString = DataBuffer.decodeString(tradePack.getPayload());
            if (decodeString != null) {
                tradePacket.setContent(decodeString);
            }

            if (!tradePacket.isSuccess()) {
                if (view != null) {
                    if (showDialog) {
                        view.displayDialog(tradePacket.getMessage());
                    } else if (showToast) {
                        view.showMessage(tradePacket.getMessage());
                    }
                }

                if (resultCallback != null)
                    resultCallback.onResult(new NetworkResult(3, tradePacket, request.getTag()));

            } else if (tradePacket.getRecordCount() > 0) {
                if (dataList != null && !dataList.isEmpty()) {
                    parser = dataList.get(0);
                } else {
                    parser = new ClassParser<>(dataClass);
                }

                ThreadPools.getInstance().getBackgroundPool().execute(() -> {
                    BaseResponse model;
                    try {
                        model = (BaseResponse) parser.parse(tradePacket);
                    } catch (Exception e) {
                        if (resultCallback != null)
                            resultCallback.onResult(new NetworkResult(5, tradePacket, request.getTag()));
                        return;
                    }

                    if (model != null) {
                        model.setExtraData(request.getTag());
                        model.setDataHolder(tradePacket);

                        final DataCallback callback = dataCallback;
                        if (callback != null) {
                            ThreadPools.getInstance().getMainExecutor().execute(() -> {
                                if (!cancelled) callback.onData(model);
                            });
                        }
                    }
                });
            } else {
                if (resultCallback != null)
                    resultCallback.onResult(new NetworkResult(4, tradePacket, request.getTag()));
            }
        }

        finishRequest();
    }

    /** 交易重新登录成功：重发挂起的请求 */
    @Override
    public void onSuccess() {
        retry();
    }

    /** 交易重新登录失败：结束这次请求 */
    @Override
    public void onFailure() {
        finishRequest();
    }

    public void retry() {
        if (pendingRequest == null || cachedBody == null)
            return;

        CryptoPacket[] packet = {new CryptoPacket(cachedBody)};
        pendingRequest.setCryptoPackets(packet);
        registRequestListener(pendingRequest);
        sendRequest(pendingRequest);
    }

    private void dispatchRequest(NetRequest request) {
        if (request instanceof TradeRequest) {
            TradeRequest tradeRequest = (TradeRequest) request;

            String content = DataBuffer.decodeString(tradeRequest.getCryptoPackets()[0].getPayload());
            int key21004Pos = content.indexOf("21004=");
            String funcStr = content.substring(key21004Pos + 6, content.indexOf("\u0001", key21004Pos));

            if (TradeUtils.isLoggedIn() && request instanceof TradeRequest && TradeUtils.isSecureField(funcStr)) {
                TradeManager.getInstance().setAccountCallback(this);
                pendingRequest = tradeRequest;
                cachedBody = tradeRequest.getCryptoPackets()[0].getPayload();
            }

            if (TradeManager.getInstance().getStatus() != 5
                    && NetworkManager.getInstance().isConnected() && TradeUtils.isLoggedIn()) {
                removeRequest(request);
                TradeManager.getInstance().requireLogin();
                return;
            }
        }

        sendRequest(request);
        if (showLoading && view != null)
            view.showLoading();
    }

    public static class Builder<R> implements LifecycleListener {
        private HttpRequestTask task;
        private BaseView view;
        private boolean showLoading;
        private boolean showErrorMsg;
        private boolean showDialog;
        private boolean showToast;
        private Action finishCallback;
        private Object tag;
        private ArrayList<DataParser> dataList;
        private int funcId;
        private DataCallback<R> dataCallback;
        private HashMap<String, String> params;
        private ResultCallback resultCallback;
        private ErrorCallback errorCallback;
        private Class dataClass;
        private StringBuffer body;
        private String key;
        private boolean legacyProtocol = false;

        private void ensureParams() {
            if (params == null) {
                params = new HashMap<>();
            }
        }

        public Builder<R> addParam(String key, String value) {
            ensureParams();
            params.put(key, value);
            return this;
        }

        public Builder<R> addParams(HashMap<String, String> paramsData) {
            ensureParams();
            params.putAll(paramsData);
            return this;
        }

        public HashMap<String, String> getParams() {
            return params;
        }

        public Builder<R> setParams(HashMap<String, String> paramsData) {
            ensureParams();
            params.clear();
            params.putAll(paramsData);
            return this;
        }

        public Builder<R> addIntParam(String key, int value) {
            ensureParams();
            params.put(key, String.valueOf(value));
            return this;
        }

        public Builder<R> setShowErrorMsg(boolean showErrorMsg) {
            this.showErrorMsg = showErrorMsg;
            return this;
        }

        public Builder<R> setShowLoading(boolean showLoading) {
            this.showLoading = showLoading;
            return this;
        }

        public Builder<R> setShowToast(boolean showToast) {
            this.showToast = showToast;
            return this;
        }

        public Builder<R> setLegacyProtocol(boolean legacyProtocol) {
            this.legacyProtocol = legacyProtocol;
            return this;
        }

        private void assignDataCallback(DataCallback dataCallback) {
            this.dataCallback = dataCallback;
        }

        public Builder<R> setDataCallback(DataCallback<R> dataCallback) {
            assignDataCallback(dataCallback);
            return this;
        }

        public Builder<R> setDataAndResultCallbacks(DataCallback<R> dataCallback, ResultCallback resultCallback) {
            assignDataCallback(dataCallback);
            setResultCallback(resultCallback);
            return this;
        }

        public Builder<R> setAllCallbacks(DataCallback<R> dataCallback, ResultCallback resultCallback,
                                          ErrorCallback errorCallback, Action finishCallback) {
            assignDataCallback(dataCallback);
            setResultCallback(resultCallback);
            setErrorCallback(errorCallback);
            setFinishCallback(finishCallback);
            return this;
        }

        protected void setResultCallback(ResultCallback resultCallback) {
            this.resultCallback = resultCallback;
        }

        protected void setErrorCallback(ErrorCallback errorCallback) {
            this.errorCallback = errorCallback;
        }

        public Builder<R> setFuncId(int funcId) {
            this.funcId = funcId;
            return this;
        }

        public Builder<R> setView(BaseView view) {
            this.view = view;
            return this;
        }

        public Builder<R> setShowDialog(boolean showDialog) {
            this.showDialog = showDialog;
            return this;
        }

        public Builder<R> setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder<R> setDataClass(Class dataClass) {
            this.dataClass = dataClass;
            return this;
        }

        protected void setFinishCallback(Action finishCallback) {
            this.finishCallback = finishCallback;
        }

        public Builder<R> execute() {
            if (task != null) {
                task.onPause();
                task = null;
            }
            task = new HttpRequestTask();
            task.copyFrom(this);
            task.startRequest();

            return this;
        }

        @Override
        public void onPause() {
            if (task != null) {
                task.onPause();
                task = null;
            }

            view = null;
            finishCallback = null;
            resultCallback = null;
            errorCallback = null;
            dataCallback = null;
            tag = null;
            dataList = null;
            params = null;
            dataClass = null;
            body = null;
            key = null;
        }

        @Override
        public void onResume() {
            if (task != null) {
                task.onResume();
            }
        }

        public Builder<R> applyConsumer(BuilderConsumer consumer) {
            ensureParams();
            consumer.configure(this);
            return this;
        }
    }

}
