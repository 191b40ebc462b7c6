package com.android.dazhihui.trade.module;

import android.os.Bundle;

/**
 * Data of the trade login screen kept between screens: the branch the server fixes (13008
 * fields 32002/32003), the bundle and callback of the screen that asked for the login, and the
 * callback told when the trade server list is ready.
 */
public class TradeDataManager {
    private static TradeDataManager instance;

    /** The account last chosen on the trade tab. */
    public static String currentAccount;

    private String defaultDepart;
    private String departLock;
    private Bundle loginBundle;
    private LoginCallback loginCallback;
    private ServerCallback serverCallback;

    /** Told when a login that a screen asked for has succeeded; the key says from where. */
    public interface LoginCallback {
        void onLogin(String key);
    }

    /** Told when the trade server list is ready, or could not be had. */
    public interface ServerCallback {
        void onServerReady();

        void onServerFailed();
    }

    public static synchronized TradeDataManager getInstance() {
        if (instance == null) {
            instance = new TradeDataManager();
        }
        return instance;
    }

    public String getDefaultDepart() {
        return defaultDepart;
    }

    public void setDefaultDepart(String defaultDepart) {
        this.defaultDepart = defaultDepart;
    }

    public String getDepartLock() {
        return departLock;
    }

    public void setDepartLock(String departLock) {
        this.departLock = departLock;
    }

    public Bundle getLoginBundle() {
        return loginBundle;
    }

    public void setLoginBundle(Bundle loginBundle) {
        this.loginBundle = loginBundle;
    }

    public LoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public ServerCallback getServerCallback() {
        return serverCallback;
    }

    public void setServerCallback(ServerCallback serverCallback) {
        this.serverCallback = serverCallback;
    }

    public void reset() {
        defaultDepart = null;
        departLock = null;
        loginBundle = null;
        loginCallback = null;
    }
}
