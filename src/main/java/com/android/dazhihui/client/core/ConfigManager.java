/*
 * Process-wide holder of client settings and of reply-derived state that later requests read back.
 * This covers the client info string, refresh periods in seconds, fixed list sizes, the server
 * date and time, sequence numbers for incremental requests, cached menus, the warning list and
 * stock lists for paging. Most getters return a plain field or a constant, and several differently
 * named refresh getters all return listRefresh. Fields are plain rather than synchronized.
 * sendHeartPackage is where this class calls out, asking NetworkManager to reconnect.
 */
package com.android.dazhihui.client.core;

import android.os.Build;

/**
 * 客户端配置：行情请求附带的客户端信息（2946）、会话密钥和预警参数。
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private String sessionKey = "";
    private String warnParam = "";

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /** 平台、系统版本和机型，以分号分隔。 */
    public String getClientInfo() {
        return "android;" + Build.VERSION.RELEASE + ";" + Build.MODEL;
    }

    /** 心跳：行情服务器连不上（连接断了）而本机网络可用时，按当前地址重连。 */
    public void sendHeartPackage() {
        com.android.dazhihui.network.NetworkManager network = com.android.dazhihui.network.NetworkManager.getInstance();
        // A reconnect happens only when the network flag is set and the market channel is not
        // connected. With no network nothing is tried. A connected channel is left alone because
        // reconnect drops the requests already sent on it. isNetworkAvailable returns the flag
        // last stored by checkNetworkState or setNetworkAvailable, not a fresh query.
        if (network.isNetworkAvailable() && !network.isServerReachable()) {
            network.reconnect();
        }
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getWarnParam() {
        return warnParam;
    }

    // 刷新频率（秒），用户可在设置中改，随用户数据同步
    private int listRefresh = 5;
    private int klineRefresh = 5;
    private int mineRefresh = 5;

    public int getListRefresh() {
        return listRefresh;
    }

    public void setListRefresh(int seconds) {
        // Zero and negative values are ignored, so the period stays positive; the K-line and mine
        // setters follow the same rule.
        if (seconds > 0) {
            listRefresh = seconds;
        }
    }

    public int getKlineRefresh() {
        return klineRefresh;
    }

    public void setKlineRefresh(int seconds) {
        if (seconds > 0) {
            klineRefresh = seconds;
        }
    }

    public int getMineRefresh() {
        return mineRefresh;
    }

    public void setMineRefresh(int seconds) {
        if (seconds > 0) {
            mineRefresh = seconds;
        }
    }

    /** 行情列表的自动刷新周期（秒）。 */
    public int getRefreshInterval() {
        // This getter and the six after it are one value under different names; all of them read
        // listRefresh, so setListRefresh changes every one.
        return listRefresh;
    }

    public int getRefreshSeconds() {
        return listRefresh;
    }

    public int getAutoRequestSeconds() {
        return listRefresh;
    }

    public int getAutoRefreshSeconds() {
        return listRefresh;
    }

    public int getRefreshPeriod() {
        return listRefresh;
    }

    public int getRefreshCycle() {
        return listRefresh;
    }

    public int getRefreshSpeed() {
        return listRefresh;
    }

    /** 自动刷新周期（毫秒）。 */
    public long getAutoRequestPeriod() {
        // The 1000L literal makes the product a long. The default of 5 seconds gives 5000 ms.
        return listRefresh * 1000L;
    }

    /** K 线的自动刷新周期（秒）。 */
    public int getKLineRefreshInterval() {
        return klineRefresh;
    }

    // 列表请求的条数
    public int getPageSize() {
        // Fixed at 20. getRequestCount, getListRequestSize and getRequestLength return the same
        // 20, so changing the list size means changing all four.
        return 20;
    }

    public int getRequestCount() {
        return 20;
    }

    public int getListRequestSize() {
        return 20;
    }

    public int getRequestLength() {
        return 20;
    }

    /** 债券列表请求的市场（0 为沪深全部）。 */
    public int getMarketCode() {
        return 0;
    }

    /** 上次预警列表回包给出的总页数，下次请求带上。 */
    public int getWarnPageTotal() {
        // Reads the field declared further down beside the warning list. It is 0 until
        // setWarnPageTotal stores a reply's total.
        return warnPageTotal;
    }

    /** 价格小数位。 */
    public int getDecimalPrecision() {
        return 3;
    }

    // 服务器时间：推送列表回包中的日期（yyyyMMdd）与时间
    private int serverDate;
    private long serverTime;

    public void setServerDate(int date) {
        serverDate = date;
    }

    public void setServerTime(long time) {
        serverTime = time;
    }

    /** 服务器日期的年（未收到时取本机日期）。 */
    public int getYear() {
        // serverDate packs year, month and day as yyyyMMdd, so the year is everything above the
        // last four digits. A value of 0 or less, which is the default before any push list reply
        // arrives, falls back to the device calendar.
        return serverDate > 0 ? serverDate / 10000 : java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    public int getMonth() {
        // Takes the middle two digits of yyyyMMdd. The fallback adds 1 because Calendar months
        // count from 0.
        return serverDate > 0 ? serverDate / 100 % 100 : java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    public int getDay() {
        // Takes the last two digits. Each of the three date getters checks serverDate on its own,
        // so they agree only while serverDate is not changed between the calls.
        return serverDate > 0 ? serverDate % 100 : java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
    }

    // 增量请求的序号：回包带回最新序号，下次请求附上
    private int sequenceId;
    private int infoChangeSeqId;
    private int version;

    public int getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(int id) {
        sequenceId = id;
    }

    public void setInfoChangeSeqId(int id) {
        infoChangeSeqId = id;
    }

    /** 板块信息变化的序号。 */
    public int getRequestFlag() {
        return infoChangeSeqId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /** 推送资讯列表的版本。 */
    public int getRequestExtras() {
        return version;
    }

    /** 消息中心列表请求附带的时间。 */
    public int getPacketExtra() {
        // The cast keeps only the low 32 bits of serverTime; a value that fits in an int passes
        // through unchanged.
        return (int) serverTime;
    }

    /** 预警列表请求附带的日期。 */
    public int getPacketExtras() {
        return serverDate;
    }

    // 用户行为统计（Functions.statisticsUserAction 记入，登录后上报）
    private final java.util.List<com.android.dazhihui.util.RangeLabel> userActions = new java.util.ArrayList<>();

    /**
     * Returns the live list, not a copy, so a change made through one holder is seen by all of
     * them.
     */
    public java.util.List<com.android.dazhihui.util.RangeLabel> getUserActions() {
        return userActions;
    }

    // 行情页签菜单（MarketStockFragment 取到或从缓存读出的）
    private com.android.dazhihui.ui.model.stock.MarketMenuVo marketMenu;

    public com.android.dazhihui.ui.model.stock.MarketMenuVo getMarketMenu() {
        return marketMenu;
    }

    public void setMarketMenu(com.android.dazhihui.ui.model.stock.MarketMenuVo marketMenu) {
        this.marketMenu = marketMenu;
    }

    // 基金页签菜单（MarketFundFragment 取到或从缓存读出的）
    private com.android.dazhihui.ui.model.stock.MarketMenuVo marketFundMenu;

    public com.android.dazhihui.ui.model.stock.MarketMenuVo getMarketFundMenu() {
        return marketFundMenu;
    }

    public void setMarketFundMenu(com.android.dazhihui.ui.model.stock.MarketMenuVo marketFundMenu) {
        this.marketFundMenu = marketFundMenu;
    }

    // 预警列表与分页
    private java.util.List<com.android.dazhihui.ui.model.stock.WarningItem> warningList;
    private int warnPageTotal;

    public java.util.List<com.android.dazhihui.ui.model.stock.WarningItem> getWarningList() {
        return warningList;
    }

    public void setWarningList(java.util.List<com.android.dazhihui.ui.model.stock.WarningItem> list) {
        warningList = list;
    }

    /** 预警列表中正在编辑的一条。 */
    private com.android.dazhihui.ui.model.stock.WarningItem selectedWarning;

    public void setSelectedWarning(com.android.dazhihui.ui.model.stock.WarningItem item) {
        selectedWarning = item;
    }

    public void clearWarnings() {
        // Empties the list in place rather than replacing it, so any screen still holding the same
        // list object sees it empty. Nothing happens when no list was set.
        if (warningList != null) {
            warningList.clear();
        }
    }

    public void setWarnPageTotal(int total) {
        warnPageTotal = total;
    }

    // 自选股页的“我的持仓”提示：0 未读取，1 已提示
    private int showMineStockPop;

    public int getShowMineStockPop() {
        return showMineStockPop;
    }

    public void setShowMineStockPop(int v) {
        showMineStockPop = v;
    }

    // 基金详情在列表中左右切换的位置
    private int currentIndex;

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /** 个股行情页左右切换的股票列表（列表页打开个股时写入，当前位置为 currentIndex）。 */
    private final java.util.List<com.android.dazhihui.ui.model.stock.StockVo> stockList = new java.util.ArrayList<>();

    /**
     * Returns the live list. addStock appends without checking for duplicates, and neither method
     * moves currentIndex.
     */
    public java.util.List<com.android.dazhihui.ui.model.stock.StockVo> getStockList() {
        return stockList;
    }

    public void addStock(com.android.dazhihui.ui.model.stock.StockVo stock) {
        stockList.add(stock);
    }

    // 网页开户的视频见证参数（第一次打开开户页时设为默认）
    private com.android.dazhihui.util.DataUtils.PhotoVerifyConfig photoVerifyConfig;

    public com.android.dazhihui.util.DataUtils.PhotoVerifyConfig getPhotoVerifyConfig() {
        return photoVerifyConfig;
    }

    public void setPhotoVerifyConfig(com.android.dazhihui.util.DataUtils.PhotoVerifyConfig config) {
        photoVerifyConfig = config;
    }

    /** 基金行情页左右切换的列表：每项为名称、四个行情值、代码。 */
    private final java.util.Vector<String[]> stockVector = new java.util.Vector<>();

    public java.util.Vector<String[]> getStockVector() {
        return stockVector;
    }

    /** 是否先打开新手指引页：本版没有新手指引，直接打开下一页。 */
    public boolean needShowLeadScreen() {
        return false;
    }

    /** 用户的备注名（登录时保存为 MARK_NAME）。 */
    public String getMarkName() {
        return "";
    }
}
