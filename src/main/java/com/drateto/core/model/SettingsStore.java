/*
 * Persists app settings through PrefsStore, opening a fresh store on ServerIpManager.context at
 * every call rather than keeping handles. Each value is located by the store name and key used in
 * that call. Most settings live in a store named after their own key; the "Version" store holds
 * two keys, and "codesTime" and "optionLevel" use caller-chosen keys. A few setters have side
 * effects: setTokenStatus(true) resets the HK version and price info, and setIsc writes only on
 * change and then posts events to NetworkManager and QuotePusher. clearAll empties a fixed list of
 * stores and leaves the others alone.
 */
package com.drateto.core.model;

import android.text.TextUtils;

import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.eventbus.EventBus;
import com.drateto.core.log.NetLog;
import com.drateto.core.network.NetworkManager;
import com.drateto.core.network.QuotePusher;
import com.drateto.core.network.ServerIpManager;
import com.drateto.core.util.PrefsStore;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 集中管理設定項目的存取
 */
public class SettingsStore {
    /**
     * Single shared instance. The private constructor leaves getInstance as the only way to obtain
     * it.
     */
    private static SettingsStore instance;

    /**
     * Log tag, the simple class name, used by setAllServerIp and getCodesTimeString.
     */
    private final String tag = SettingsStore.class.getSimpleName();

    private SettingsStore() {
    }

    /**
     * Created on the first call. The second null check inside the class lock keeps concurrent
     * first calls from each building an instance.
     */
    public static SettingsStore getInstance() {
        if (instance == null) {
            synchronized (SettingsStore.class) {
                if (instance == null) {
                    instance = new SettingsStore();
                }
            }
        }
        return instance;
    }

    // === Token 相關 ===

    public String getToken() {
        return new PrefsStore(ServerIpManager.context, "Token")
                .getString("Token", "");
    }

    public void setToken(String token) {
        new PrefsStore(ServerIpManager.context, "Token")
                .putString("Token", token);
    }

    /**
     * Defaults to true, so a token status that was never written reads as valid.
     */
    public boolean getTokenStatus() {
        return new PrefsStore(ServerIpManager.context, "TokenStatus")
                .getBoolean("TokenStatus", true);
    }

    public void setTokenStatus(boolean isValid) {
        new PrefsStore(ServerIpManager.context, "TokenStatus")
                .putBoolean("TokenStatus", isValid);
        // A valid status resets the stored HK codes version and HK price info to empty strings.
        // setHktCodesVersion rejects only null and accepts "", so getHktCodesVersion then returns
        // "".
        if (isValid) {
            setHktCodesVersion("");
            setHkPriceInfo("");
        }
    }

    public String getTokenTime() {
        return new PrefsStore(ServerIpManager.context, "tokentime")
                .getString("tokentime", "");
    }

    public void setTokenTime(String time) {
        new PrefsStore(ServerIpManager.context, "tokentime")
                .putString("tokentime", time);
    }

    public void clearTokenTime() {
        new PrefsStore(ServerIpManager.context, "tokentime").clear();
    }

    // === Auth 相關 ===

    public String getAuth() {
        return new PrefsStore(ServerIpManager.context, "auth")
                .getString("auth", "");
    }

    public void setAuth(String auth) {
        new PrefsStore(ServerIpManager.context, "auth")
                .putString("auth", auth);
    }

    // === 版本資訊 ===

    public String getSdkVersion() {
        return new PrefsStore(ServerIpManager.context, "Version")
                .getString("SdkVersion", "");
    }

    public void setSdkVersion(String version) {
        new PrefsStore(ServerIpManager.context, "Version")
                .putString("SdkVersion", version);
    }

    public String getAppVersion() {
        return new PrefsStore(ServerIpManager.context, "Version")
                .getString("AppVersion", "");
    }

    public void setAppVersion(String version) {
        // Null or empty versions are ignored, keeping the previous value rather than blanking it.
        // setAppServerVersion follows the same rule.
        if (TextUtils.isEmpty(version)) {
            return;
        }
        new PrefsStore(ServerIpManager.context, "Version")
                .putString("AppVersion", version);
    }

    public String getAppServerVersion() {
        return new PrefsStore(ServerIpManager.context, "AppServerVersion")
                .getString("AppServerVersion", "");
    }

    public void setAppServerVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            return;
        }
        new PrefsStore(ServerIpManager.context, "AppServerVersion")
                .putString("AppServerVersion", version);
    }

    // === INDEX ===

    public String getIndex() {
        return new PrefsStore(ServerIpManager.context, "INDEX")
                .getString("INDEX", "");
    }

    public void setIndex(String value) {
        new PrefsStore(ServerIpManager.context, "INDEX")
                .putString("INDEX", value);
    }

    // === All 參數 ===

    public String getAllHkParticipant() {
        return new PrefsStore(ServerIpManager.context, "All_HK_Participant")
                .getString("All_HK_Participant", "");
    }

    public void setAllHkParticipant(String value) {
        new PrefsStore(ServerIpManager.context, "All_HK_Participant")
                .putString("All_HK_Participant", value);
    }

    public String getAllServerIp() {
        return new PrefsStore(ServerIpManager.context, "All_ServerIP")
                .getString("All_ServerIP", "");
    }

    public void setAllServerIp(String ips) {
        // Logs the full IP list before storing it.
        NetLog.dispatchIfAllowed(tag, "putAllServerIp: [context, ipsquote===]=" + ips);
        new PrefsStore(ServerIpManager.context, "All_ServerIP")
                .putString("All_ServerIP", ips);
    }

    public String getAllMarketInfo() {
        return new PrefsStore(ServerIpManager.context, "All_MarketInfo")
                .getString("All_MarketInfo", "");
    }

    public void setAllMarketInfo(String value) {
        new PrefsStore(ServerIpManager.context, "All_MarketInfo")
                .putString("All_MarketInfo", value);
    }

    /**
     * Reads one market's entry from the "codesTime" store that saveCodesTime fills.
     */
    public String getCodesTime(String marketCode) {
        return new PrefsStore(ServerIpManager.context, "codesTime")
                .getString(marketCode, "");
    }

    public void setSdkRelease(boolean release) {
        new PrefsStore(ServerIpManager.context, "SDKRelease")
                .putBoolean("SDKRelease", release);
    }

    /**
     * The argument is only the default, returned when SDKRelease has never been stored.
     */
    public boolean isSdkRelease(boolean value) {
        return new PrefsStore(ServerIpManager.context, "SDKRelease")
                .getBoolean("SDKRelease", value);
    }

    // === 港股相關 ===

    public String getHktCodesVersion() {
        return new PrefsStore(ServerIpManager.context, "HktCodesVersion")
                .getString("HktCodesVersion", "");
    }

    public void setHktCodesVersion(String version) {
        // Only null is rejected here. An empty string is stored, which is how setTokenStatus
        // blanks the version.
        if (version == null) {
            return;
        }
        new PrefsStore(ServerIpManager.context, "HktCodesVersion")
                .putString("HktCodesVersion", version);
    }

    public void setHkPriceInfo(String value) {
        new PrefsStore(ServerIpManager.context, "HkPriceInfo")
                .putString("HkPriceInfo", value);
    }

    // === ISC ===

    public String getIsc() {
        // Defaults to "y" when the value was never stored or after clearAll empties the "isc"
        // store.
        return new PrefsStore(ServerIpManager.context, "isc")
                .getString("isc", "y");
    }

    public void setIsc(String value) {
        // Null or empty input is treated as "y", matching getIsc's default.
        if (TextUtils.isEmpty(value)) {
            value = "y";
        }
        // Previous value, used both to skip unchanged writes and as the payload sent to
        // QuotePusher.
        String tempValue = getIsc();
        // Example: with "y" stored, calling setIsc("n") writes "n", refreshes the watched set,
        // posts "other" to NetworkManager and posts "y" to QuotePusher. Calling setIsc("y") with
        // "y" already stored does nothing at all.
        if (!tempValue.equals(value)) {
            new PrefsStore(ServerIpManager.context, "isc")
                    .putString("isc", value);
            // Runs after the new value is written, so any getIsc call made during the refresh
            // already returns the new value.
            MarketLevelManager.getInstance().refreshWatchedSet();

            // "y" maps to the "china" event and every other value to "other".
            if ("y".equals(value)) {
                EventBus.getDefault().postWithType("china", NetworkManager.class);
            } else {
                EventBus.getDefault().postWithType("other", NetworkManager.class);
            }
            // 以先前的 isc 值通知 QuotePusher
            EventBus.getDefault().postWithType(tempValue, QuotePusher.class);
        }
    }

    // === L2+ ===

    public void saveShSzL2Plus(boolean isShL2plus, boolean isSzL2plus) {
        // Each flag is stored as its own name when true and as "" when false, so a false
        // overwrites an earlier true.
        PrefsStore prefsStore = new PrefsStore(ServerIpManager.context, "ShSzL2Plus");
        if (isShL2plus) {
            prefsStore.putString("shl2plus", "shl2plus");
        } else {
            prefsStore.putString("shl2plus", "");
        }

        if (isSzL2plus) {
            prefsStore.putString("szl2plus", "szl2plus");
        } else {
            prefsStore.putString("szl2plus", "");
        }
    }

    /**
     * Adds a name only when its stored value equals that name, leaving out unset or blank entries.
     * The result has zero to two elements.
     */
    public Set<String> getShSzL2PlusSet() {
        PrefsStore prefsStore = new PrefsStore(ServerIpManager.context, "ShSzL2Plus");
        String shl2plus = prefsStore.getString("shl2plus", "");
        String szl2plus = prefsStore.getString("szl2plus", "");
        Set<String> shSzL2PlusList = new HashSet<>();
        if ("shl2plus".equals(shl2plus)) {
            shSzL2PlusList.add(shl2plus);
        }
        if ("szl2plus".equals(szl2plus)) {
            shSzL2PlusList.add(szl2plus);
        }

        return shSzL2PlusList;
    }

    // === 海外權限 ===

    public void saveOverseaPermissions(boolean olshl1, boolean olshl2, boolean olszl2) {
        PrefsStore prefsStore = new PrefsStore(ServerIpManager.context, "ServerShSzOverseaPermissions");
        // The single olshl1 flag controls both the olshl1 and olszl1 entries; there is no separate
        // olszl1 parameter.
        if (olshl1) {
            prefsStore.putString("olshl1", "olshl1");
            prefsStore.putString("olszl1", "olszl1");
        } else {
            prefsStore.putString("olshl1", "");
            prefsStore.putString("olszl1", "");
        }

        if (olshl2) {
            prefsStore.putString("olshl2", "olshl2");
        } else {
            prefsStore.putString("olshl2", "");
        }

        if (olszl2) {
            prefsStore.putString("olszl2", "olszl2");
        } else {
            prefsStore.putString("olszl2", "");
        }
    }

    /**
     * Uses the same encoding as getShSzL2PlusSet. It returns up to four names, each included only
     * when stored as itself.
     */
    public Set<String> getOverseaPermissions() {
        PrefsStore prefsStore = new PrefsStore(ServerIpManager.context, "ServerShSzOverseaPermissions");
        String olshl1 = prefsStore.getString("olshl1", "");
        String olszl1 = prefsStore.getString("olszl1", "");
        String olshl2 = prefsStore.getString("olshl2", "");
        String olszl2 = prefsStore.getString("olszl2", "");
        Set<String> shSzOverseaList = new HashSet<>();
        if ("olshl1".equals(olshl1)) {
            shSzOverseaList.add(olshl1);
        }
        if ("olszl1".equals(olszl1)) {
            shSzOverseaList.add(olszl1);
        }
        if ("olshl2".equals(olshl2)) {
            shSzOverseaList.add(olshl2);
        }
        if ("olszl2".equals(olszl2)) {
            shSzOverseaList.add(olszl2);
        }
        return shSzOverseaList;
    }

    // === optionLevel ===

    public String getOptionLevel(String tag) {
        // Here tag is the caller's key and shadows the log tag field. An absent key yields null
        // rather than "".
        return new PrefsStore(ServerIpManager.context, "optionLevel")
                .getString(tag, null);
    }

    // 第二個參數為 key，第一個參數為值
    public void setOptionLevel(String value, String tag) {
        // Stores value under tag in the "optionLevel" store, which clearAll does not empty.
        new PrefsStore(ServerIpManager.context, "optionLevel")
                .putString(tag, value);
    }

    // === CodesTime ===

    public void saveCodesTime(ConcurrentHashMap<String, String> map) {
        // A null map, or a missing or empty "t" entry, leaves the stored times untouched.
        if (map == null) {
            return;
        }
        String temp = map.get("t");
        if (TextUtils.isEmpty(temp)) {
            return;
        }
        PrefsStore codestime = new PrefsStore(ServerIpManager.context, "codesTime");
        // "t" holds comma-separated market_time pairs; for example, "sh_101,hk_202" stores sh=101
        // and hk=202. The store is not cleared first, so keys absent from the input keep their
        // older values.
        String[] mSeries = temp.split(",");
        for (String str : mSeries) {
            String[] tempStr = str.split("_");
            // Segments without an underscore are skipped. For "a_b_c", only a=b is stored.
            if (tempStr.length > 1) {
                codestime.putString(tempStr[0], tempStr[1]);
            }
        }
    }

    public String getCodesTimeString() {
        // Rebuilds, from everything in the "codesTime" store, the comma-separated market_time form
        // that saveCodesTime parses.
        Map<String, String> map = new PrefsStore(ServerIpManager.context, "codesTime").getAll();
        StringBuffer stringBuffer = new StringBuffer();
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Entries with an empty key or value are skipped, so each output pair has both
                // halves.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    stringBuffer.append(key).append("_").append(value).append(",");
                }
            }
        }

        String tmp = stringBuffer.toString();
        // Drops the trailing separator. With no usable entries the result is "".
        if (tmp.endsWith(",")) {
            tmp = tmp.substring(0, tmp.length() - 1);
        }
        NetLog.notifyIfAllowed(tag, "XmlModel:loadDownloadAllMarketTime: []=" + tmp);
        return tmp;
    }

    public void clearCodesTime() {
        new PrefsStore(ServerIpManager.context, "codesTime").clear();
    }

    // === 清除全部 ===

    public void clearAll() {
        // Clears fourteen stores. "Version", "All_MarketInfo", "SDKRelease", "ShSzL2Plus",
        // "ServerShSzOverseaPermissions" and "optionLevel" are not in the list and keep their
        // values. Afterwards getTokenStatus reads true and getIsc reads "y" from their defaults.
        PrefsStore hkPriceInfo = new PrefsStore(ServerIpManager.context, "HkPriceInfo");
        PrefsStore version = new PrefsStore(ServerIpManager.context, "trade_date_version");
        PrefsStore time = new PrefsStore(ServerIpManager.context, "trade_date");
        PrefsStore hk = new PrefsStore(ServerIpManager.context, "HktCodesVersion");
        PrefsStore index = new PrefsStore(ServerIpManager.context, "INDEX");
        PrefsStore isc = new PrefsStore(ServerIpManager.context, "isc");
        PrefsStore codestime = new PrefsStore(ServerIpManager.context, "codesTime");
        PrefsStore auth = new PrefsStore(ServerIpManager.context, "auth");
        PrefsStore allHkParticipant = new PrefsStore(ServerIpManager.context, "All_HK_Participant");
        PrefsStore allServerIpPrefs = new PrefsStore(ServerIpManager.context, "All_ServerIP");
        PrefsStore appServerVersion = new PrefsStore(ServerIpManager.context, "AppServerVersion");
        PrefsStore tokentime = new PrefsStore(ServerIpManager.context, "tokentime");
        PrefsStore token = new PrefsStore(ServerIpManager.context, "Token");
        PrefsStore tokenStatus = new PrefsStore(ServerIpManager.context, "TokenStatus");

        hkPriceInfo.clear();
        version.clear();
        time.clear();
        hk.clear();
        index.clear();
        isc.clear();
        codestime.clear();
        auth.clear();
        allHkParticipant.clear();
        allServerIpPrefs.clear();
        appServerVersion.clear();
        tokentime.clear();
        token.clear();
        tokenStatus.clear();
    }
}
