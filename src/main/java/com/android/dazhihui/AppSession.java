package com.android.dazhihui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.network.TradeChannel;
import com.android.dazhihui.trade.module.TradeDataManager;
import com.android.dazhihui.util.TradeServerUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    // ---- 期权 T 型报价的列（OptionListView 按 getFieldNames 的次序画，OptionSetting 调显示与隐藏）----

    /**
     * OptionListView shows the first two with four values (each side's price and volume: 买价, 卖价) and colours the
     * 3rd, 5th and 6th by the 6th's sign (最新价, 涨跌幅%, 涨跌): the order is inferred from its binding.
     */
    private static final String[] OPTION_FIELDS = {"买价", "卖价", "最新价", "成交量", "涨跌幅%", "涨跌", "持仓量", "隐波率",
            "买量", "卖量", "现量", "Delta", "Gamma", "Vega", "理论价"};
    /** 可按它排序的列（OptionListNewActivity 的表头点击处理这几列）。 */
    private static final String[] OPTION_SORTABLE = {"最新价", "涨跌幅%", "隐波率", "持仓量", "成交量"};
    private List<String> shownOptions;
    private List<String> hiddenOptions;

    private static SharedPreferences optionPrefs() {
        return DzhApplication.getInstance().getSharedPreferences("option_columns", Context.MODE_PRIVATE);
    }

    /** 每列的名称，也是 Stock3202Vo.getData 取值的字段名。 */
    public String[] getFieldNames() {
        return OPTION_FIELDS.clone();
    }

    public String[] getAllOptions() {
        return OPTION_FIELDS.clone();
    }

    public String[] getOptionHeaders() {
        return OPTION_FIELDS.clone();
    }

    public Boolean[] getOptionHeaderSortable() {
        Boolean[] sortable = new Boolean[OPTION_FIELDS.length];
        for (int i = 0; i < OPTION_FIELDS.length; i++) {
            sortable[i] = Arrays.asList(OPTION_SORTABLE).contains(OPTION_FIELDS[i]);
        }
        return sortable;
    }

    /** 显示的列，按设置的次序；初次为全部列。设置页直接改这张表。 */
    public synchronized List<String> getShownOptions() {
        if (shownOptions == null) {
            loadOptions();
        }
        return shownOptions;
    }

    public synchronized List<String> getHiddenOptions() {
        if (hiddenOptions == null) {
            loadOptions();
        }
        return hiddenOptions;
    }

    public List<String> getSelectedOptionHeaders() {
        return getShownOptions();
    }

    public List<String> getColumnList() {
        return getShownOptions();
    }

    /** 保存显示与隐藏的列（"|" 分隔），重启后仍在。 */
    public synchronized void saveOptions(List<String> shown, List<String> hidden) {
        shownOptions = new ArrayList<>(shown);
        hiddenOptions = new ArrayList<>(hidden);
        optionPrefs().edit().putString("shown", TextUtils.join("|", shownOptions))
                .putString("hidden", TextUtils.join("|", hiddenOptions)).apply();
    }

    /** 回到全部列显示。 */
    public synchronized void resetOptions() {
        saveOptions(Arrays.asList(OPTION_FIELDS), new ArrayList<String>());
    }

    private void loadOptions() {
        String shown = optionPrefs().getString("shown", null);
        if (shown == null) {
            shownOptions = new ArrayList<>(Arrays.asList(OPTION_FIELDS));
            hiddenOptions = new ArrayList<>();
            return;
        }
        shownOptions = new ArrayList<>();
        for (String name : shown.split("\\|")) {
            if (!name.isEmpty()) {
                shownOptions.add(name);
            }
        }
        hiddenOptions = new ArrayList<>();
        for (String name : optionPrefs().getString("hidden", "").split("\\|")) {
            if (!name.isEmpty()) {
                hiddenOptions.add(name);
            }
        }
    }
}
