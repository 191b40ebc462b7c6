/*
 * Base for request classes: turns request parameters into a RequestConfig, hands it to the shared
 * NetworkManager, and routes errors and responses to callbacks. GET-style calls go through the
 * private sendRequest, which rejects an empty source, records the call with
 * RequestFrequencyMonitor and sends it with authentication. postRequest carries a byte payload and
 * uses another NetworkManager entry point. The dispatch helpers let subclasses report outcomes
 * uniformly to both callback kinds.
 */
package com.drateto.core.request;

import android.text.TextUtils;

import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.log.NetLog;
import com.drateto.core.network.MessageHandler;
import com.drateto.core.network.NetworkManager;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.RequestConfig;
import com.drateto.core.network.RequestFrequencyMonitor;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.response.ResponseCallback2;
import com.drateto.core.util.StockQueryBuilder;

/**
 * API 请求基类
 */
public class ApiRequest {
  private final String TAG = ApiRequest.class.getSimpleName();
  public String apiVersion = "v2";

  /**
   * Builds a config with no retries and response type 2, carrying the handler as its trace so the
   * network layer can report back to it. An empty source is reported as -2 before any config is
   * built, and only when a handler exists.
   */
  private void sendRequest(String stockCode, String baseApi, String baseQuery,
                           String[][] queries, String query, MessageHandler messageHandler, String apiVersion) {
    if (TextUtils.isEmpty(stockCode)) {
      if (messageHandler != null) {
        messageHandler.onError(-2, "站点类型为空");
      }
      return;
    }
    RequestConfig config = new RequestConfig();
    config.source = stockCode;
    config.headers = queries;
    config.path = baseApi;
    config.retryCount = 0;
    config.responseType = 2;
    config.trace = messageHandler;
    config.pathPrefix = apiVersion;
    config.extraA = baseQuery;
    config.extraB = query;
    // 记录请求接口
    RequestFrequencyMonitor.INSTANCE.recordRequest(baseApi, queries, getClass().getSimpleName());
    NetworkManager.getInstance().requestWithAuth(config);
    NetLog.notifyIfAllowed(TAG, "Request:get: [1111] type= " + stockCode + " api= " + baseApi + " version= " + apiVersion);
  }

  protected void sendRequest(StockQueryBuilder builder, MessageHandler messageHandler) {
    // Maps builder values onto the positional parameters: permission code as source, account as
    // path, market and symbol as the two extra fields, and version as the path prefix.
    sendRequest(builder.getPermisCode(), builder.getAccount(), builder.getMarket(),
        builder.toArray(), builder.getSymbol(), messageHandler, builder.getVersion());
  }

  protected void dispatchError(ResponseCallback callback, int errCode, String message) {
    dispatchError(callback, new ErrorInfo(errCode, message));
  }

  /**
   * ResponseCallback2 receives the whole ErrorInfo, while plain callbacks get only the code and
   * message. A null callback drops the error silently.
   */
  protected void dispatchError(ResponseCallback callback, ErrorInfo errorInfo) {
    if (callback == null) return;
    if (callback instanceof ResponseCallback2) {
      ((ResponseCallback2) callback).onError(errorInfo);
    } else {
      callback.onError(errorInfo.getErrCode(), errorInfo.getMessage());
    }
  }

  protected void dispatchError(
      ResponseCallback callback, PushMessage pushMessage) {
    // Result fields are copied from the push message first; the code and message are then
    // overwritten with -1003 and a fixed text, so those two never come from the message.
    final ErrorInfo errorInfo = new ErrorInfo();
    NetworkManager.getInstance().fillResultFields(pushMessage, errorInfo);
    errorInfo.setErrCode(-1003);
    errorInfo.setMessage("应答信息处理失败");
    dispatchError(callback, errorInfo);
  }


  protected void dispatchResponse(ResponseCallback callback, BaseResponse baseResponse) {
    if (callback == null) return;
    callback.onResponse(baseResponse);
  }

  public void request(String baseApi, String queryByName, String[][] queries, MessageHandler messageHandler) {
    // Defaults the path prefix to "v1".
    request(baseApi, queryByName, queries, messageHandler, "v1");
  }

  public void request(String baseApi, String queryByName, String[][] queries, MessageHandler messageHandler, String apiVersion) {
    if (TextUtils.isEmpty(baseApi)) {
      messageHandler.onError(-2, "站点类型为空");
      return;
    }
    // baseApi becomes the source and queryByName the path; neither extra field is set.
    sendRequest(baseApi, queryByName, null, queries, null, messageHandler, apiVersion);
    NetLog.notifyIfAllowed(TAG, "Request:get: [1111] type= " + baseApi + " api= " + queryByName + " version= " + apiVersion);
  }

  public void postRequest(String stockCode, String baseApi,
                          String[][] queries, byte[] payloadByte, MessageHandler messageHandler, String apiVersion) {
    // Unlike GET calls, a post allows one retry and carries payloadByte. It skips the empty-source
    // check and the frequency record, and it is sent through requestSiteGet.
    RequestConfig config = new RequestConfig();
    config.headers = queries;
    config.source = stockCode;
    config.path = baseApi;
    config.pathPrefix = apiVersion;
    config.retryCount = 1;
    config.responseType = 2;
    config.payload = payloadByte;
    config.trace = messageHandler;
    NetworkManager.getInstance().requestSiteGet(config);
  }
}
