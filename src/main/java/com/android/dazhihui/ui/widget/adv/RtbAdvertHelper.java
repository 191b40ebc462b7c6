/*
 * Provides two static helpers: requestAdvert, which only logs and hands a null result to the
 * callback on the calling thread, and fetchInBackground, which issues one GET to a tracking URL on
 * a new thread and ignores the outcome.
 */
package com.android.dazhihui.ui.widget.adv;

import android.content.Context;

import com.android.dazhihui.ui.model.stock.RTBAdvertResultVo;
import com.android.dazhihui.util.Functions;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 程序化（RTB）广告位的请求与点击上报。RTB 广告交易服务不在本机重建（README：stand-ins），
 * 所以请求没有竞价结果：回调收到 null，广告位按无广告处理。上报地址照常在后台访问一次。
 */
public class RtbAdvertHelper {

    public interface RtbAdvertCallback {
        void onResult(RTBAdvertResultVo result);
    }

    /**
     * The callback runs synchronously before this returns; a null callback is allowed.
     */
    public static void requestAdvert(Context context, int advertCode, RtbAdvertCallback callback) {
        Functions.log("RtbAdvert", "no RTB service for advert " + advertCode);
        if (callback != null) {
            callback.onResult(null);
        }
    }

    /** 在后台 GET 一次上报地址（点击、展示监测），不关心结果。 */
    public static void fetchInBackground(final String url) {
        // Null or empty URLs start no thread.
        if (url == null || url.isEmpty()) {
            return;
        }
        // One new thread per call keeps the network wait off the caller's thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Seven seconds each for connecting and reading bound how long a stuck server
                    // holds the thread.
                    conn.setConnectTimeout(7000);
                    conn.setReadTimeout(7000);
                    // Reading the status code sends the request and waits for the reply; the body
                    // is never read.
                    conn.getResponseCode();
                    conn.disconnect();
                } catch (Exception e) {
                    Functions.log("RtbAdvert", "track failed: " + e.getMessage());
                }
            }
        }.start();
    }
}
