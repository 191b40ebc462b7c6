/*
 * Keeps the app's opening advertisements. One shared instance caches decoded ad entries in memory
 * and fills them at init from a per-day file cache or a bundled default asset. It refreshes them
 * over the network, acting as the listener for its own requests and telling responses apart by
 * comparing each incoming request with the request fields, so only the latest request of each kind
 * is handled. Ad list responses are decoded, written to the file cache under today's date and
 * passed on to the caller's handler. Config responses are merged with the stored config and may
 * start a download of the best-fitting picture, whose bytes go into the database.
 */
package com.android.dazhihui;

import android.content.Context;
import android.text.TextUtils;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ParamRequest;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.RequestHandler;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.ui.model.stock.JpNewsVo;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.FileCache;
import com.android.dazhihui.util.Functions;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenAdManager implements ResponseListener {
    private static OpenAdManager instance;
    /**
     * Set by init and used for file cache reads and writes, so init must run before an ad response
     * arrives.
     */
    Context context;
    private ParamRequest adRequest;
    private ParamRequest configRequest;
    /**
     * Decoded ad entries by key; getNewsVo and loadCachedAds look only at key "201", and decodeAds
     * also reads "202".
     */
    private Map<String, JpNewsVo> newsCache = new LinkedHashMap();
    private ParamRequest pictureRequest;

    private OpenAdManager() {
    }

    /**
     * Formats the current time in the device's default time zone as year-month-day. This string is
     * the only key of the file cache, so entries written on an earlier day no longer match.
     */
    private String getTodayDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    private void loadCachedAds() {
        // Skips the load when an entry under "201" is already in memory, so repeated init calls do
        // not decode again.
        if (this.newsCache.get("201") == null) {
            Map<String, String> cacheMap = (LinkedHashMap) FileCache.readObject(this.context, "/advertisingAddress.txt");
            if (cacheMap != null) {
                // Only today's entry is used. A file from an earlier day leaves the cache empty
                // and does not fall back to the default asset, because that fallback runs only
                // when no cache file could be read.
                if (cacheMap.get(getTodayDate()) != null) {
                    decodeAds(cacheMap.get(getTodayDate()));
                }
            } else if (AppConfig.getFlag() == 8671 || AppConfig.getFlag() == 8602 || AppConfig.getFlag() == 8605 || AppConfig.getFlag() == 8636 || AppConfig.getFlag() == 8618 || AppConfig.getFlag() == 8706 || AppConfig.isStaticHomePage()) {
                // Reached only when no cache file could be read and the build flag or static home
                // page setting matches; an empty or missing asset leaves the cache empty.
                String adsDefaultXml = DataUtils.readAssetFile("home_advimg_default.txt");
                if (!TextUtils.isEmpty(adsDefaultXml)) {
                    decodeAds(adsDefaultXml);
                }
            }
        }
    }

    /**
     * Replaces any entry already stored under the same key.
     */
    public void putNews(String key, JpNewsVo newsVo) {
        this.newsCache.put(key, newsVo);
    }

    /**
     * Lazily creates the single instance without locking, so it is meant to be called from one
     * thread; after reset the next call builds a new, empty instance.
     */
    public static OpenAdManager getInstance() {
        if (instance == null) {
            instance = new OpenAdManager();
        }
        return instance;
    }

    public void init(Context c) {
        this.context = c;
        loadCachedAds();
    }

    /**
     * Returns the picture bytes saved by the picture response branch, or whatever the database
     * gives when nothing was saved yet; the database is released after each read.
     */
    public byte[] getCachedPicture() {
        DzhDatabase database = DzhDatabase.getInstance();
        byte[] data = database.getBytesValue("OPEN_ADS_PICTURE");
        database.releaseResources();
        return data;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // Identity comparison: a response for a request that was since replaced, or cleared by
        // reset, matches no field and is ignored.
        if (request == this.adRequest) {
            RawResponse result = (RawResponse) response;
            if (result == null) {
                return;
            }
            try {
                byte[] resultData = result.getData();
                String decodeXml = new String(resultData, "UTF-8");
                // Drops everything before the first '['. If there is none, indexOf gives -1 and
                // substring throws; the catch below logs it, so nothing is decoded, cached or
                // passed on.
                decodeXml = decodeXml.substring(decodeXml.indexOf("["));
                decodeAds(decodeXml);
                // A fresh map holds only today's entry, so writing it replaces whatever days the
                // file held before.
                LinkedHashMap<String, String> cacheMap = new LinkedHashMap();
                cacheMap.put(getTodayDate(), decodeXml);
                FileCache.writeObject(this.context, "/advertisingAddress.txt", cacheMap);
                // The caller's handler is notified only after a successful decode and write; once
                // cleared it is null and skipped.
                if (request.getNextHandler() != null) {
                    request.getNextHandler().invokeNextHandle(null);
                }
            } catch (Exception e) {
                Functions.logException(e);
            }
        }
        if (request == this.configRequest) {
            RawResponse result = (RawResponse) response;
            if (result == null) {
                return;
            }
            try {
                byte[] data = result.getData();
                String json = new String(data, "UTF-8");
                DzhDatabase database = DzhDatabase.getInstance();
                try {
                    // A parse error, including the case where no entry is usable, is logged here
                    // and leaves the stored config unchanged; the finally releases the database
                    // either way.
                    String config = mergeAdConfig(json, database);
                    if (config != null) {
                        database.saveStringValue("OPEN_ADS_PICTURE_CONFIG", config);
                    }
                } catch (Exception e) {
                    Functions.logException(e);
                } finally {
                    database.releaseResources();
                }
            } catch (Exception e2) {
                Functions.logException(e2);
            }
        }
        if (request == this.pictureRequest) {
            RawResponse result = (RawResponse) response;
            if (result == null) {
                return;
            }
            // Null picture data leaves the previously saved picture in place.
            byte[] imgData = result.getData();
            if (imgData != null) {
                DzhDatabase database = DzhDatabase.getInstance();
                database.saveBytesValue("OPEN_ADS_PICTURE", imgData);
                database.releaseResources();
            }
        }
    }

    /**
     * Reads the entry array at [0].data[0] under the app's soft alias and picks the entry nearest
     * the screen shape. It then replaces each entry that matches a stored one on two fields with
     * the stored copy. A picture download starts when the nearest entry had no stored match or no
     * picture is saved yet. With no stored config, the base is parsed from the same json, so every
     * entry matches and only a missing picture triggers a download. Returns the merged array as
     * text for the caller to save.
     */
    private String mergeAdConfig(String json, DzhDatabase database) throws JSONException, IOException {
        JSONArray config = new JSONArray(json).getJSONObject(0).getJSONArray("data").getJSONObject(0).getJSONArray(AppConfig.getSoftAlias());
        String str = database.getStringValue("OPEN_ADS_PICTURE_CONFIG");
        JSONArray baseJsonArray;
        if (str == null) {
            baseJsonArray = new JSONArray(json).getJSONObject(0).getJSONArray("data").getJSONObject(0).getJSONArray(AppConfig.getSoftAlias());
        } else {
            baseJsonArray = new JSONArray(str);
        }
        // Pick the supported entry whose size ratio is closest to the screen's ratio
        float ratio = ((float) com.android.dazhihui.AppConfig.getInstance().getScreenWidth()) / ((float) com.android.dazhihui.AppConfig.getInstance().getScreenHeight());
        // nearestRatio holds the smallest ratio difference found so far and nearest holds its
        // index, which stays -1 until a candidate is found.
        float nearestRatio = 0.0f;
        int nearest = -1;
        for (int i = 0; i < config.length(); i++) {
            JSONObject item = config.getJSONObject(i);
            JSONArray plat = item.getJSONArray("plat");
            boolean supportedPlatform = false;
            for (int j = 0; j < plat.length(); j++) {
                // Only entries whose plat array contains 1 are candidates.
                if (plat.getInt(j) == 1) {
                    supportedPlatform = true;
                    break;
                }
            }
            if (supportedPlatform) {
                // The size string is split on '*' into width and height. For a 1080 by 1920 screen
                // the ratio is 0.5625, so an entry of 720*1280 gives a difference of 0, while
                // 640*960 gives about 0.104.
                String[] wh = item.getString("").split("\\*");
                float f = Float.parseFloat(wh[0]) / Float.parseFloat(wh[1]);
                float delta;
                if (nearest != -1) {
                    delta = Math.abs(f - ratio);
                    // A later entry wins only with a strictly smaller difference, so among ties
                    // the earliest stays; an exact match stops the loop at once.
                    if (delta >= nearestRatio) {
                        continue;
                    } else if (delta == 0.0f) {
                        nearest = i;
                        break;
                    } else {
                        nearest = i;
                        nearestRatio = delta;
                    }
                } else {
                    nearest = i;
                    nearestRatio = Math.abs(f - ratio);
                }
            }
        }
        // If no entry lists platform 1, nearest is still -1 and this call throws JSONException,
        // which the caller logs.
        JSONObject nearestItem = config.getJSONObject(nearest);
        boolean changed = false;
        for (int i = 0; i < config.length(); i++) {
            JSONObject item = config.getJSONObject(i);
            boolean found = false;
            for (int j = 0; j < baseJsonArray.length(); j++) {
                JSONObject baseItem = baseJsonArray.getJSONObject(j);
                if (item.getString("").equals(baseItem.getString("")) && item.getInt("") == baseItem.getInt("")) {
                    // Stored entries replace the new ones in place; item still refers to the new
                    // object, so the comparison below against nearestItem still works.
                    config.put(i, baseItem);
                    found = true;
                }
            }
            // changed becomes true only when the nearest entry found no stored match, meaning its
            // picture has not been seen before.
            if (!(found || item != nearestItem)) {
                changed = true;
            }
        }
        if (changed || database.getBytesValue("OPEN_ADS_PICTURE") == null) {
            // The URL comes from the newly received nearest entry, not from a stored copy.
            sendPictureRequest(nearestItem.getString("url"));
        }
        return config.toString();
    }

    /**
     * Replacing the field means a response for an earlier picture request no longer matches and is
     * dropped.
     */
    private void sendPictureRequest(String urlString) {
        this.pictureRequest = new ParamRequest();
        this.pictureRequest.setUrl(urlString);
        this.pictureRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(this.pictureRequest);
    }

    public JpNewsVo getNewsVo() {
        return (JpNewsVo) this.newsCache.get("201");
    }

    /**
     * Reuses and clears the existing pair only when both entries are present; otherwise two new
     * objects are made. The decoder on the first object fills both objects' data lists from one
     * string.
     */
    private void decodeAds(String decodeXml) {
        JpNewsVo curNews = (JpNewsVo) this.newsCache.get("201");
        JpNewsVo nextNews = (JpNewsVo) this.newsCache.get("202");
        if (!(curNews == null || nextNews == null)) {
            curNews.clear();
            nextNews.clear();
        } else {
            curNews = new JpNewsVo();
            nextNews = new JpNewsVo();
        }
        curNews.decodeAdvertising(decodeXml, curNews.getDataList(), nextNews.getDataList());
        putNews("", curNews);
        putNews("", nextNews);
    }

    /**
     * Each call replaces adRequest, so responses, timeouts and errors of an earlier ad request are
     * ignored and only the latest handler is notified.
     */
    public void requestAds(RequestHandler requestHandler) {
        this.adRequest = new ParamRequest();
        this.adRequest.setUrl(AppConfig.getAdImagesUrl());
        this.adRequest.setListener(this);
        this.adRequest.setNextHandler(requestHandler);
        NetworkManager.getInstance().sendRequest(this.adRequest);
    }

    @Override
    public void handleTimeout(NetRequest request) {
        // Timeouts of picture or config requests are not forwarded; an ad timeout reaches the
        // handler's own listener only when both handler and listener are set.
        if (request != this.adRequest) {
            return;
        }
        if (!(request.getNextHandler() == null || request.getNextHandler().getRequestListener() == null)) {
            this.adRequest.getNextHandler().getRequestListener().handleTimeout(request);
        }
    }

    @Override
    public void netException(NetRequest request, Exception exception) {
        // Same forwarding rule as for timeouts.
        if (request != this.adRequest) {
            return;
        }
        if (!(request.getNextHandler() == null || request.getNextHandler().getRequestListener() == null)) {
            this.adRequest.getNextHandler().getRequestListener().netException(request, exception);
        }
    }

    /** 不再把广告结果交给先前的请求者（它的页面已销毁）。 */
    public void clearCallbacks() {
        if (this.adRequest != null) {
            this.adRequest.setNextHandler(null);
        }
    }

    /**
     * Drops the static instance so getInstance builds a new one with an empty cache; nulling the
     * request fields makes any late response to this object match nothing.
     */
    public void reset() {
        instance = null;
        this.adRequest = null;
        this.pictureRequest = null;
        this.configRequest = null;
    }
}
