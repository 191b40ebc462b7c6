/*
 * Supplies a WisdomHostVo to a callback, preferring a copy held in memory or on disk and otherwise
 * fetching from the network. getConfig checks the static cache, then the stored object under key
 * "WisdomHostVo", rejects any copy lacking data, hot messages or header, and answers at once only
 * when the copy is within six hours. Otherwise sendJsonRequest fetches JSON, parses it with Gson,
 * stamps the local time, saves it and updates the cache. Each request outcome, including timeout,
 * network error and parse failure, calls a non-null callback with whatever the cache then holds,
 * which may be stale or null.
 */
package com.android.dazhihui.ui.model.stock;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.UrlConstants;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ParamRequest;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.ResponseListener;

/**
 * 获取并缓存 WisdomHostVo 配置
 */
public class WisdomHostManager {

    /**
     * Process-wide cache written by both getConfig and the response handler; callbacks receive
     * this field rather than the freshly parsed object, so a failed fetch hands back the last
     * cached value.
     */
    public static WisdomHostVo nnMenuConfigVo;

    public static void getConfig(final WisdomCallBack callBack) {

        WisdomHostVo menuConfigVo = nnMenuConfigVo;
        // Reached only when the memory cache is empty, so a cached copy, even a stale one, skips
        // the disk read; the anonymous TypeToken subclass carries the target type to readObject.
        if (menuConfigVo == null) {
            // 如果内存没有找文件
            menuConfigVo = DzhApplication
                    .getInstance()
                    .getConfigManager()
                    .readObject("WisdomHostVo",
                            new TypeToken<WisdomHostVo>() {
                            });
        }

        // A copy missing data or header, or with a null or empty hot message list, counts as
        // absent, so it is neither returned nor kept in the cache.
        if (menuConfigVo == null || menuConfigVo.data == null ||
                menuConfigVo.data.getHotMsgs() == null ||
                menuConfigVo.data.getHotMsgs().size() == 0 ||
                menuConfigVo.header == null) {
            // 文件没有 或者 数据为空
            menuConfigVo = null;
        }

        // Stale copies still go into the cache before the request, so a failed fetch returns the
        // stale copy, or null if none passed the checks; for example a copy stamped seven hours
        // ago is cached and a request is sent.
        if (menuConfigVo == null || !menuConfigVo.isWithinSixHours()) {
            nnMenuConfigVo = menuConfigVo;
            // 发送请求
            sendJsonRequest(callBack);
        } else {
            // A valid copy inside the six-hour window is returned synchronously, with no network
            // request.
            nnMenuConfigVo = menuConfigVo;
            if (callBack != null) {
                callBack.callBack(menuConfigVo);
            }
        }
    }

    /**
     * 请求json格式的配置数据
     */
    private static void sendJsonRequest(final WisdomCallBack callBack) {
        ParamRequest request = new ParamRequest();
        // 创建请求
        request.setUrl(UrlConstants.HOT_LIST_URL);
        request.setListener(new ResponseListener() {
            @Override
            public void handleResponse(NetRequest req, NetResponse response) {
                // The cast and parsing can throw, for example ClassCastException when the response
                // is not a RawResponse or a Gson syntax exception on malformed text; the catch
                // still invokes the callback with the current cache.
                try {
                    // 获取的json格式字符串
                    String jsonString = new String(((RawResponse) response)
                            .getData());
                    // 创建json解析工具类
                    Gson gson = new Gson();
                    // 将json字符串转化为模型
                    final WisdomHostVo menuModel = gson.fromJson(jsonString,
                            WisdomHostVo.class);
                    // Gson returns null for empty input; then nothing is saved and the cache keeps
                    // its earlier value.
                    if (menuModel != null) {
                        // The fetch time is stamped locally so isWithinSixHours can measure age against
                        // this device's clock.
                        menuModel.time = System.currentTimeMillis();
                        DzhApplication
                                .getInstance()
                                .getConfigManager()
                                .saveObject("WisdomHostVo",
                                        menuModel);
                        nnMenuConfigVo = menuModel;
                    }
                    // On success the cache equals the new model; when parsing gave null it still
                    // holds the earlier value.
                    if (callBack != null) {
                        callBack.callBack(nnMenuConfigVo);
                    }
                } catch (Exception e) {
                    WisdomCallBack back = callBack;
                    if (back != null) {
                        back.callBack(nnMenuConfigVo);
                    }
                }
            }

            @Override
            public void handleTimeout(NetRequest request) {
                // Timeout and network errors both fall back to the cached value, so a non-null
                // callback is still answered, possibly with null.
                WisdomCallBack back = callBack;
                if (back != null) {
                    back.callBack(nnMenuConfigVo);
                }
            }

            @Override
            public void netException(NetRequest request, Exception e) {
                WisdomCallBack back = callBack;
                if (back != null) {
                    back.callBack(nnMenuConfigVo);
                }
            }
        });
        // 发送请求
        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * Receives the config, or null when no valid copy came from memory, disk or the network.
     */
    public interface WisdomCallBack {
        void callBack(WisdomHostVo menuConfigVo);
    }
}
