package com.android.dazhihui;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.module.TradeDataManager;
import com.android.dazhihui.util.TradeServerUtils;

/**
 * What the app keeps for the running session; here the trade server list.
 */
public class AppSession {
    /** DzhDatabase key of the trade server address typed on the developer screen. */
    public static final String TRADE_ADDRESS_KEY = "max911_wt_address";

    private static AppSession instance;

    private String[] serverList;
    private final boolean noticeEnabled = true;

    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    /** Notices (trade pushes) may be shown while the app is in the background. */
    public boolean isNoticeEnabled() {
        return noticeEnabled;
    }

    /** Trade server addresses ("host:port"), null until {@link #requestServerList} has run. */
    public String[] getServerList() {
        return serverList;
    }

    /**
     * Finds the trade server: the address typed on the developer screen (max911_wt_address)
     * first, then the one the quote server gave in its 1000/10001 reply, then
     * assets/tradeserver_list.txt. The trade connection is pointed at it and the waiting login
     * screen is told (TradeDataManager's ServerCallback).
     */
    public void requestServerList(String quoteHost, String type, String extra) {
        String address = DzhDatabase.getInstance().getStringValue(TRADE_ADDRESS_KEY);
        if (TextUtils.isEmpty(address)) {
            AppConfig config = AppConfig.getInstance();
            if (!TextUtils.isEmpty(config.getTradeServerHost()) && config.getTradeServerPort() > 0) {
                address = config.getTradeServerHost() + ":" + config.getTradeServerPort();
            }
        }
        if (TextUtils.isEmpty(address)) {
            address = TradeServerUtils.getTradeServerAddress();
        }
        final boolean ok = setTradeAddress(address);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TradeDataManager.ServerCallback callback = TradeDataManager.getInstance().getServerCallback();
                if (callback != null) {
                    if (ok) {
                        callback.onServerReady();
                    } else {
                        callback.onServerFailed();
                    }
                }
            }
        });
    }

    /** Accepts "host:port" or, for IPv6, "host/port". */
    private boolean setTradeAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        address = address.trim();
        int sep = address.indexOf('/') > 0 ? address.lastIndexOf('/') : address.lastIndexOf(':');
        if (sep <= 0) {
            return false;
        }
        try {
            int port = Integer.parseInt(address.substring(sep + 1).trim());
            TradeChannel.getInstance(DzhApplication.getInstance()).setServer(address.substring(0, sep), port);
        } catch (NumberFormatException e) {
            return false;
        }
        serverList = new String[]{address};
        return true;
    }
}
