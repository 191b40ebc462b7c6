/*
 * Holds process-wide app and device identity in public static fields, which initDeviceInfo fills
 * from the context held by ServerIpManager, from package info and from Build properties. When the
 * stored app version or SDK version differs from the current one, the token and codes timestamps
 * in SettingsStore are cleared before the new versions are saved. The device key joins the Android
 * ID with either a UUID kept in a private file or a hardware identifier. Two option levels are
 * cached in memory in front of SettingsStore, and isDisabled reports whether one of them is
 * anything other than "1".
 */
package com.drateto.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.drateto.core.log.NetLog;
import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.model.SettingsStore;
import com.drateto.core.network.ServerIpManager;
import com.drateto.core.util.Md5Util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class DeviceInfo {

    public static String channel = "";
    public static String appName = "";
    public static String uniqueTag = "";
    public static Bundle extras = new Bundle();
    public static String platform = "AndroidPhone";
    public static boolean enabled = false;
    // device info
    public static String packageName = "";
    public static String versionName = "";
    public static String versionCode = "";
    public static String brand = "";
    public static String model = "";
    public static String osVersion = "";
    public static String deviceKey = "";
    /**
     * In-memory copies of the "szopt" and "shopt" option levels. Null means the level has not been
     * read from SettingsStore yet. putSetting updates both the copy and the store.
     */
    private static String szoptValue;
    private static String shoptValue;
    public static int retryCount = 0;
    @Deprecated
    public static boolean legacyFlag = false;
    public static int connectTimeout = 10000;
    public static int readTimeout = 10000;
    public static int retryInterval = 2000;
    public static String deviceId = "";
    public static String sdkVersion = "3.8.5";
    /**
     * Volatile, so a getFlag call on any thread sees the most recent value.
     */
    private static volatile String flag = "1";

    public static String getFlag() {
        return flag;
    }

    /**
     * Assigned by loadOrCreateUuid only on the initDeviceInfo paths that fall back to a UUID; on
     * other paths it stays empty.
     */
    public static String uuid = "";

    /**
     * Reads the "uuid" file from app-private storage and trims it. If readFile returns null,
     * because the file is missing or the read failed, a random UUID is generated and written back
     * so later runs reuse it. The new value is returned even if writeFile reports false. Any
     * exception is logged, and the result may then be empty.
     */
    private static String loadOrCreateUuid() {
        String retUuid = "";
        try {
            byte[] buf = readFile(ServerIpManager.context, "uuid");
            if (buf != null) {
                retUuid = new String(buf, 0, buf.length, "UTF-8").trim();
            } else {
                // File does not exist and create a new one
                retUuid = UUID.randomUUID().toString();
                writeFile(ServerIpManager.context, "uuid", retUuid.getBytes());
            }
        } catch (Exception e) {
            NetLog.logException(e);
        }
        return retUuid;
    }

    /**
     * Only "shopt" and "szopt" are recognised; any other key returns null, which isDisabled treats
     * as disabled. A null from SettingsStore leaves the field null, so the store is queried again
     * on the next call.
     */
    private static String getSetting(String key) {
        switch (key) {
            case "shopt": {
                if (shoptValue == null)
                    shoptValue = SettingsStore.getInstance().getOptionLevel(key);
                return shoptValue;
            }
            case "szopt": {
                if (szoptValue == null)
                    szoptValue = SettingsStore.getInstance().getOptionLevel(key);
                return szoptValue;
            }
        }
        return null;
    }

    /**
     * Note the argument order: value first, then key. The in-memory copy is updated only for the
     * two known keys, but every key is written through to SettingsStore.
     */
    public static void putSetting(String value, String key) {
        switch (key) {
            case "shopt":
                shoptValue = value;
                break;
            case "szopt":
                szoptValue = value;
                break;
            default:
                break;
        }
        SettingsStore.getInstance().setOptionLevel(value, key);
    }


    /**
     * MODE_PRIVATE replaces any existing content of the file. Returns true on success.
     * File-not-found, I/O and null-context errors are logged and reported as false.
     */
    public static boolean writeFile(Context context, String filename, byte[] buf) {
        try {
            FileOutputStream out = context.openFileOutput(filename,
                    android.content.Context.MODE_PRIVATE);
            out.write(buf);
            out.flush();
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            NetLog.logException(e);
        } catch (IOException e) {
            NetLog.logException(e);
        } catch (NullPointerException e) {
            NetLog.logException(e);
        }
        return false;
    }

    /**
     * Returns null when the file is missing, the read fails or the context is null;
     * loadOrCreateUuid takes null as its signal to create a new UUID. The buffer is sized from
     * available() and filled by a single read.
     */
    private static byte[] readFile(Context context, String filename) {
        byte[] buf = null;
        try {
            FileInputStream in = context.openFileInput(filename);
            buf = new byte[in.available()];
            in.read(buf);
            in.close();
        } catch (IOException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }

        return buf;
    }

    /**
     * Called from initDeviceInfo when the app version or SDK version has changed.
     */
    private static void resetCache() {
        SettingsStore.getInstance().clearTokenTime();
        SettingsStore.getInstance().clearCodesTime();
    }

    /**
     * True unless the cached level for the key is exactly "1", so unknown keys and unset levels
     * count as disabled. For example, a "shopt" level stored as "0" gives true.
     */
    public static boolean isDisabled(String token) {
        return !"1".equals(getSetting(token));
    }

    /**
     * ServerIpManager.context must be set first. Without it, the package step throws and is
     * logged, and the package and version fields stay empty.
     */
    public static void initDeviceInfo() {
        try {
            PackageInfo pinfo = ServerIpManager.context.getPackageManager()
                    .getPackageInfo(ServerIpManager.context.getPackageName(), 0);
            packageName = pinfo.packageName;
            versionName = pinfo.versionName;
            versionCode = Integer.toString(pinfo.versionCode);

            String storedVersion = SettingsStore.getInstance().getAppVersion();
            String storedSdkVersion = SettingsStore.getInstance().getSdkVersion();
            // Resets when there is no stored version, the version name differs, or the stored SDK
            // version is not sdkVersion. For example, a stored "2.0" with a current "2.1" clears
            // the timestamps. The new values are then saved, so the next start does not reset
            // again.
            if (TextUtils.isEmpty(storedVersion) || !storedVersion.equals(versionName) || !sdkVersion.equals(storedSdkVersion)) {
                resetCache();
            }
            SettingsStore.getInstance().setAppVersion(versionName);
            SettingsStore.getInstance().setSdkVersion(sdkVersion);
        } catch (Exception e) {
            NetLog.logException(e);
        }
        brand = Build.BRAND;
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        String androidId;
        try {
            if (ServerIpManager.context == null) {
                androidId = null;
            } else {
                androidId = android.provider.Settings.Secure.getString(
                        ServerIpManager.context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }

        } catch (Exception e) {
            NetLog.logException(e);
            androidId = "";
        }
        // Normalising to empty keeps the concatenations below from inserting the text "null".
        if (androidId == null) androidId = "";
        // Above Android P the key is the Android ID plus the persisted UUID. On P and below, the
        // telephony device ID is tried first, then the Wi-Fi MAC, before the code falls back to
        // the UUID.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            uuid = loadOrCreateUuid();

            deviceKey = androidId + uuid;
        } else {
            try {
                TelephonyManager tm = ServerIpManager.context == null ? null
                        : (TelephonyManager) ServerIpManager.context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm != null ? tm.getDeviceId() : null;
            } catch (Exception e) {
                deviceId = "";
            }
            // The Wi-Fi MAC is read only when the telephony ID is null or empty.
            if (deviceId == null || deviceId.length() == 0) {
                try {
                    WifiManager mWifiManager = (WifiManager) ServerIpManager.context.getSystemService(Context.WIFI_SERVICE);
                    deviceId = mWifiManager.getConnectionInfo().getMacAddress();
                } catch (Exception e) {
                    deviceId = "";
                }
                if (deviceId == null) deviceId = "";
            }

            if (deviceId == null || deviceId.length() == 0) {
                uuid = loadOrCreateUuid();

                // the uuid based key gets no "and@" prefix here
                deviceKey = androidId + uuid;
                return;
            } else {
                // The hardware identifier enters the key only as its MD5 string, placed after the
                // Android ID and Build.SERIAL.
                deviceKey = androidId + Build.SERIAL + Md5Util.md5String(deviceId);
            }
        }
        // Reached from the above-P branch and from the hardware-ID branch, and both prefix the key
        // here.
        deviceKey = "and@" + deviceKey;
    }

    /**
     * Delegates to MarketLevelManager's current level on every call; nothing is cached here.
     */
    public static String getToken() {
        return MarketLevelManager.getInstance().getLevel();
    }

    /**
     * 取得設定的 IP、location、carrier、gps 資訊，皆為空時回傳 null。
     *
     * @return "ip=...&location=...&carrier=...&gps=..."
     */
    public static String getLocationInfo() {
        // Otherwise the four fields are written in fixed order as name=value pairs joined by "&",
        // even when only one of them is set.
        if (TextUtils.isEmpty(ip) && TextUtils.isEmpty(location) && TextUtils.isEmpty(carrier) && TextUtils.isEmpty(gps)) {
            return null;
        } else {
            return "ip=" + ip + "&location=" + location + "&carrier=" + carrier + "&gps=" + gps;
        }
    }

    /**
     * Public and not assigned anywhere in this class; getLocationInfo reads them.
     */
    public static String ip;
    public static String location;
    public static String carrier;
    public static String gps;
}
