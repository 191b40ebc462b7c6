/*
 * Supplies table column definitions from a JSON dictionary: the field keys and display headers for
 * a named table. A single lazily created instance holds the dictionary text, filled from saved
 * preferences or the bundled asset. A downloaded answer replaces that text and is saved for later
 * runs. getTableFields reads whatever text is current, so it works before, during or without a
 * download.
 */
package com.android.dazhihui.trade.config;

import android.text.TextUtils;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ParamRequest;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.Functions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonDictionary implements ResponseListener {
    private ParamRequest downloader = null;
    /**
     * Null until downloadDictionary or a response fills it; while it stays null, every
     * getTableFields call rereads storage.
     */
    private String jsonCache;

    public static JsonDictionary getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Saved preference text wins; the bundled asset is read only when that text is empty, and a
     * failed read leaves null.
     */
    private String loadCachedJson() {
        String content = AppPreferences.getInstance(DzhApplication.getInstance()).getString("JSON_DICTIONARY");
        if (TextUtils.isEmpty(content)) {
            try {
                content = Functions.readStream(DzhApplication.getInstance().getAssets().open("jsonAWalkingDictionary.json"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    public void downloadDictionary() {
        // Once a cached text has been loaded into jsonCache, later calls send no request; if
        // nothing was found, the next call loads and requests again.
        if (jsonCache == null) {
            jsonCache = loadCachedJson();
            StringBuilder builder = new StringBuilder();
            // The remote file name is the AppConfig flag followed by _jyzd.json.
            builder.append("http://dictionary.example:8411/api/downloadJsonByName/").append(AppConfig.getFlag()).append("_jyzd.json");
            String url = builder.toString();
            downloader = new ParamRequest();
            downloader.setUrl(url);
            downloader.setListener(this);
            NetworkManager.getInstance().sendRequest(downloader);
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        if (response == null) return;
        RawResponse dlResponse = (RawResponse) response;
        byte[] content = dlResponse.getData();
        // The bytes are decoded with the platform default charset.
        StringBuilder builder = new StringBuilder(new String(content));
        String cacheContent = builder.toString();
        // An empty body is ignored and the earlier text kept. A non-empty body is saved to
        // preferences and then replaces the in-memory copy, with no JSON check first.
        if (!TextUtils.isEmpty(cacheContent)) {
            AppPreferences.getInstance(DzhApplication.getInstance()).putString("JSON_DICTIONARY", cacheContent);
            jsonCache = cacheContent;
        }
    }

    private static class InstanceHolder {
        private static final JsonDictionary instance = new JsonDictionary();
    }

    private JsonDictionary() {
    }

    public List<String[]> getTableFields(String tableName) {
        // 未下载时用缓存或随包的字典
        String jsonStr = jsonCache != null ? jsonCache : loadCachedJson();//得到json文件的数据类型的字符串
        if (jsonStr == null) return null;
        try {
            // A dictionary wrapped as an array is unwrapped by cutting off the outer brackets so
            // that it parses as an object.
            if (jsonStr.startsWith("[") && jsonStr.endsWith("]")) {
                jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
            }
            JSONObject obj = new JSONObject(jsonStr);
            JSONArray NewsDataList = obj.getJSONObject("data").getJSONArray(tableName);
            String fields = "";//表头字段
            String names = "";//表头名称
            // If several entries share a flag_id, the last one wins; entries with other flags are
            // ignored.
            for (int i = 0; i < NewsDataList.length(); i++) {
                JSONObject newsData = NewsDataList.getJSONObject(i);
                if ("header".equals(newsData.getString("flag_id"))) {
                    names = newsData.getString("info");
                } else if ("field".equals(newsData.getString("flag_id"))) {
                    fields = newsData.getString("info");
                }
            }
            // Element 0 holds the field keys and element 1 the header names, each split on commas:
            // infos "a,b" and "A,B" give {"a","b"} and {"A","B"}. A missing entry gives an array
            // holding one empty string.
            List<String[]> result = new ArrayList<>();
            result.add(fields.split(","));
            result.add(names.split(","));
            return result;
        } catch (Exception e) {
        }
        // Any parse error, missing data object or missing table ends here with null.
        return null;
    }

    /**
     * Timeouts and network errors are ignored, leaving the cached text in use.
     */
    @Override
    public void handleTimeout(NetRequest request) {

    }

    @Override
    public void netException(NetRequest request, Exception ex) {

    }
}
