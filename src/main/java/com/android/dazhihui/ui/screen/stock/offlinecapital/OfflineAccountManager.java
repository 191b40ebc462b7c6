/*
 * Holds process-wide state for offline position bookkeeping behind a lazily created singleton: the
 * syncEnabled flag and the capital array. During a sync, saveCapital stores the capital array,
 * saveFundDetails may overwrite its market value, and clearCapitals drops it. Because of this,
 * saveFundDetails has no effect unless saveCapital ran first. The other methods are stateless
 * helpers that read the logged-in user, the clock, the database or a trade packet.
 */
package com.android.dazhihui.ui.screen.stock.offlinecapital;

import android.text.TextUtils;

import com.android.dazhihui.UserManager;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.trade.protocol.TradePacket;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 离线记账（持仓记账）的账户助手：当前用户、同步时间，以及一次持仓同步从交易查询得到的资金数字
 * （总资产、资金余额、市值），同步结束后清掉。
 */
public class OfflineAccountManager {
    private static OfflineAccountManager instance;

    /** 委托详情页打开后为 true：可以同步持仓。 */
    public boolean syncEnabled;

    /** 正在同步的账户资金：{总资产, 资金余额, 市值}；没有同步时为 null。 */
    private String[] capital;

    /**
     * Synchronized, so two threads calling it for the first time at once cannot create two
     * instances.
     */
    public static synchronized OfflineAccountManager getInstance() {
        if (instance == null) {
            instance = new OfflineAccountManager();
        }
        return instance;
    }

    /** 当前登录的用户名（委托记录里记的用户）；未登录时为空串。 */
    public String getUserKey() {
        String name = UserManager.getInstance().getUserName();
        return name == null ? "" : name;
    }

    /** 同步时间，如 2026-12-14 13:05。 */
    public String getCurrentDate() {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared; that
        // class is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /** 同步账户当日盈亏的修正值：存于 "drykdev" + 委托名；没有存过时沿用 current。 */
    public Double getTodayProfitDeviation(String entrustName, List<OfflineCapital> stocks, Double current) {
        DzhDatabase database = DzhDatabase.getInstance();
        String value = database.getStringValue("drykdev" + entrustName);
        // Resources are released right after the single read, before the value is parsed.
        database.releaseResources();
        // Empty text and non-numeric text both fall back to current. For example, "1.5" gives 1.5,
        // while "" or "abc" gives current.
        if (TextUtils.isEmpty(value)) {
            return current;
        }
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            return current;
        }
    }

    /** 记下资金查询（11104）的总资产、资金余额和市值。 */
    public void saveCapital(String totalAssets, String balance, String marketValue) {
        capital = new String[]{totalAssets, balance, marketValue};
    }

    /** 同步结束：忘掉记下的资金数字。 */
    public void clearCapitals() {
        capital = null;
    }

    /** 持仓的盈亏偏差：取持仓查询给出的浮动盈亏，没有时为 0。 */
    public String calculateProfit(String profitOrLoss, String price, String dealTime, String quantity) {
        // A null or empty value gives "0"; any other text is returned unchanged, whether or not it
        // is numeric.
        return TextUtils.isEmpty(profitOrLoss) ? "0" : profitOrLoss;
    }

    /** 持仓查询各行的可用资金（1079）之和。 */
    public Double calculateAvailableFunds(TradePacket packet) {
        double sum = 0;
        // Each row's 1079 field is parsed and added. Rows with 100.5, empty and 20 sum to 120.5,
        // and a packet with no rows gives 0.0.
        for (int i = 0; i < packet.getRowCount(); i++) {
            String value = packet.getField(i, "1079");
            if (!TextUtils.isEmpty(value)) {
                try {
                    sum += Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    // 不是数字的行不计
                }
            }
        }
        return sum;
    }

    /** 以持仓查询的结果更新记下的市值。 */
    public void saveFundDetails(String marketValue, TradePacket packet) {
        if (capital != null) {
            // Index 2 is the market value slot of the array built by saveCapital.
            capital[2] = marketValue;
        }
    }
}
