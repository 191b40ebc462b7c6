/*
 * A single process-wide object holds the app's runtime settings: look and font size, list view
 * modes, the trade and quote server addresses, K-line indicator parameters, chart and push
 * switches, and the client identity values put into protocol packets. Many getters return fixed
 * values and have no setter. The state that persists lives in two stores. SharedPreferences
 * "dzh_settings" holds the push and display switches and the indicator parameters, and DzhDatabase
 * holds look and font size. setActivity must run first, because it supplies the Context that the
 * loading, saving, version and device-id methods need; until then they return early or return
 * empty values.
 */
package com.android.dazhihui;

import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenSize;
import com.android.dazhihui.ui.screen.ViewMode;

/**
 * 运行时的全局设置（实例形式，与静态的 util.AppConfig 并存）。
 */
public class AppConfig {
    /**
     * Created eagerly when the class loads, so getInstance never returns null; IndicatorType.set
     * and reset also reach this instance to persist their values.
     */
    private static final AppConfig INSTANCE = new AppConfig();

    /**
     * Defaults that stay in force until loadConfig reads DzhDatabase; the setters ignore null and
     * loadConfig only assigns a real constant, so lookFace and typeFace are never null.
     */
    private LookFace lookFace = LookFace.BLACK;
    private ScreenSize typeFace = ScreenSize.NORMAL;
    private ViewMode viewMode = ViewMode.ORIGINAL;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /** 当前界面风格，默认黑色；设置后由各页面在 changeLookFace 中读取。 */
    public LookFace getLookFace() {
        return lookFace;
    }

    /**
     * A null argument is ignored and the previous style is kept.
     */
    public void setLookFace(LookFace lookFace) {
        if (lookFace != null) {
            this.lookFace = lookFace;
        }
    }

    // 行情连接重建后页面刷新的时刻（毫秒）
    private long refreshTime;

    public void notifyRefresh() {
        refreshTime = System.currentTimeMillis();
    }

    // 交易服务器地址（1000/10001 应答的第二组地址，TradeManager 写入，AppSession 读取）
    private String tradeServerHost;
    /**
     * Port stays 0 until set; AppSession.requestServerList only builds "host:port" from these when
     * the host is non-empty and the port is above 0, otherwise it falls back to the bundled server
     * list.
     */
    private int tradeServerPort;
    private String tradeFlag;

    public String getTradeServerHost() {
        return tradeServerHost;
    }

    public void setTradeServerHost(String host) {
        this.tradeServerHost = host;
    }

    public int getTradeServerPort() {
        return tradeServerPort;
    }

    public void setTradeServerPort(int port) {
        this.tradeServerPort = port;
    }

    public String getTradeFlag() {
        return tradeFlag;
    }

    public void setTradeFlag(String flag) {
        this.tradeFlag = flag;
    }

    /** 当前登录的手机账号（交易握手时记下，用来判断交易会话是否仍属于该账号）。 */
    public String getAccountId() {
        // Null when userInfo is missing or empty; element 0 is returned as it is, so it can also
        // be null.
        String[] info = com.android.dazhihui.database.UserSession.userInfo;
        return info != null && info.length > 0 ? info[0] : null;
    }

    /** 当前登录的交易账号；未登录时为 null。 */
    public String getAccountInfo() {
        return com.android.dazhihui.trade.protocol.TradeUtils.getAccount();
    }

    /** 交易登录状态（TradeUtils.loginState，0 为未登录）。 */
    public int getAccountState() {
        return com.android.dazhihui.trade.protocol.TradeUtils.loginState;
    }

    /** 交易类型：0 普通，1 融资融券，2 期权。 */
    public int getAccountType() {
        return com.android.dazhihui.trade.protocol.TradeUtils.tradeType;
    }

    // 行情请求的组包设置（BatchRequest、BaseRequest、ConnectionHandler 读取）
    /** 调试版本：为真时监听回调中的异常不被捕获。 */
    public boolean isDebug() {
        // No setter exists for this or for the other fixed packet options below, so they cannot
        // change while the app runs.
        return false;
    }

    /** 行情包是否加密（包头标志 +64）。 */
    public boolean isEncryptEnabled() {
        return false;
    }

    /** SCREEN 请求是否附带 2602 额外行情包。 */
    public boolean hasExtraQuoteRequest() {
        return false;
    }

    /**
     * With hasExtraQuoteRequest fixed at false, this start and the count below are both 0.
     */
    public int getExtraQuoteStart() {
        return 0;
    }

    public int getExtraQuoteCount() {
        return 0;
    }

    /** SCREEN 请求是否附带 2948 资讯包。 */
    public boolean hasExtraInfoRequest() {
        return false;
    }

    public String getExtraInfoCode() {
        return "";
    }

    /** 当前连接方式：1 为 WIFI（本机只有这一种），0 为移动网络。 */
    public int getConnectionType() {
        return 1;
    }

    /** 字号（普通/大字）。 */
    public ScreenSize getTypeFace() {
        return typeFace;
    }

    public void setTypeFace(ScreenSize typeFace) {
        if (typeFace != null) {
            this.typeFace = typeFace;
        }
    }

    /** 交易列表的显示方式。 */
    public ViewMode getViewMode() {
        return viewMode;
    }

    private boolean autoLockEnabled;

    /** 交易列表是否自动锁定（默认否）。 */
    public boolean isAutoLockEnabled() {
        return autoLockEnabled;
    }

    /** 0 为 ORIGINAL，1 为 NEW；其他值不变。 */
    public void setViewMode(int value) {
        // Every constant is checked and the last one whose getValue matches is kept; for example 1
        // gives NEW, and 5 leaves viewMode unchanged.
        for (ViewMode mode : ViewMode.values()) {
            if (mode.getValue() == value) {
                viewMode = mode;
            }
        }
    }

    /** 设置为某一视图模式。 */
    public void setViewMode(ViewMode mode) {
        // Null is ignored, so viewMode is never null.
        if (mode != null) {
            viewMode = mode;
        }
    }

    // 启动、菜单与列表
    /** 本次运行的开始时间（设置对象第一次用到时记下）。 */
    private final long startTime = System.currentTimeMillis();
    /** 最近一次收到行情排名（2955 类别 107）的时间，0 为还没有收到。 */
    private long marketTime;

    /**
     * startTime is taken from System.currentTimeMillis when INSTANCE is built at class load, so
     * this is true unless the device clock reads at or before the epoch.
     */
    public boolean hasStartTime() {
        return startTime > 0;
    }

    /** 缓存的交易主菜单随版本号失效：菜单键就是当前版本号。 */
    public String getMenuKey() {
        // Returns "" before setActivity or when the package lookup fails, so in that state every
        // version shares the same menu key.
        return getVersionName();
    }

    /** 成交量单位：一手的股数。 */
    public int getVolumeUnit() {
        return 100;
    }

    /** 分页列表第一页的起始序号。 */
    public int getListStartIndex() {
        return 0;
    }

    /** 登录用户的数字编号；没有登录或编号不是数字时为 0。 */
    public long getUserId() {
        // Long.parseLong throws NumberFormatException on null as well as on non-digits, so both
        // give 0; for example "10086" gives 10086 and "guest" gives 0.
        try {
            return Long.parseLong(UserManager.getInstance().getUserId());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Stamps wall-clock milliseconds into marketTime, so marketTime is no longer 0 after the first
     * ranking arrives.
     */
    public void updateMarketTime() {
        marketTime = System.currentTimeMillis();
    }

    // 屏幕
    private static android.util.DisplayMetrics metrics() {
        // Uses the system-level Resources, so the screen getters work without a Context, even
        // before setActivity.
        return android.content.res.Resources.getSystem().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** 屏幕密度（dp 到 px 的倍数）。 */
    public float getScale() {
        // For example, a density of 3.0 turns 10 dp into 30 px.
        return metrics().density;
    }

    /**
     * 字号（侧滑菜单的大字体）在界面代码里的另一个名字：交易菜单的 TradeMenuAdapter 先取它，字号切换后
     * 再由 setScreen 换成 getTypeFace 的值；委托页、K 线横屏与盘口按它放大文字。屏幕宽度另由 getScreenWidth 比较。
     */
    public ScreenSize getScreenSize() {
        // Reads the same field as getTypeFace, so both names always agree after setTypeFace or
        // loadConfig.
        return typeFace;
    }

    // K 线指标参数
    /** W&R 的第二个周期。 */
    public static final int defaultWr = 6;

    /** 各指标的参数；defaults 是当前生效的参数，设置与恢复都写入它。 */
    public enum IndicatorType {
        /**
         * Each constant keeps two arrays built from its arguments: initial for reset and defaults
         * for the live values. WR takes defaultWr (6) as its second period.
         */
        MA(5, 10, 20, 30, 60, 120),
        VOL(5, 10),
        BIAS(6, 12, 24),
        CJE(5, 10),
        KDJ(9, 3, 3),
        RSI(6, 12, 24),
        DMA(10, 50, 10),
        CCI(14),
        WR(10, defaultWr),
        MACD(12, 26, 9),
        BOLL(20, 2);

        public final int[] defaults;
        private final int[] initial;

        IndicatorType(int... values) {
            // The constructor clones the argument array twice, so later writes to defaults never
            // change initial and reset can always restore the first values.
            this.initial = values.clone();
            this.defaults = values.clone();
        }

        /**
         * Copies only min(values.length, defaults.length) entries. For example, MA set to {7, 14}
         * becomes {7, 14, 20, 30, 60, 120}, and extra entries are dropped. A null array changes
         * and saves nothing.
         */
        void set(int[] values) {
            if (values != null) {
                System.arraycopy(values, 0, defaults, 0, Math.min(values.length, defaults.length));
                INSTANCE.saveParams(this);
            }
        }

        /**
         * Restores the constructor values and saves them, so a reset also outlasts a restart.
         */
        void reset() {
            System.arraycopy(initial, 0, defaults, 0, initial.length);
            INSTANCE.saveParams(this);
        }
    }

    /** 指标参数保存在 dzh_settings 的 "indicator_名称" 下（逗号分隔），loadConfig 读回。 */
    private void saveParams(IndicatorType type) {
        // Before setActivity there is no Context, so changed parameters stay only in memory until
        // the next set or reset after a Context exists.
        if (appContext == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < type.defaults.length; i++) {
            // Writes no leading comma; for example BOLL {20, 2} is stored as "20,2" under
            // "indicator_BOLL".
            sb.append(i == 0 ? "" : ",").append(type.defaults[i]);
        }
        appContext.getSharedPreferences(PREFS, 0).edit().putString("indicator_" + type.name(), sb.toString()).apply();
    }

    /**
     * These getters return the live defaults array itself, so a caller's writes into it change the
     * parameters at once but are not saved; only set and reset persist.
     */
    public int[] getMaParams() { return IndicatorType.MA.defaults; }
    public void setMaParams(int[] v) { IndicatorType.MA.set(v); }
    public void resetMaParams() { IndicatorType.MA.reset(); }
    /** 均线的周期。 */
    public int[] getAvgPeriods() { return IndicatorType.MA.defaults; }

    public int[] getVolParams() { return IndicatorType.VOL.defaults; }
    public void setVolParams(int[] v) { IndicatorType.VOL.set(v); }
    public void resetVolParams() { IndicatorType.VOL.reset(); }

    public int[] getBiasParams() { return IndicatorType.BIAS.defaults; }
    public void setBiasParams(int[] v) { IndicatorType.BIAS.set(v); }
    public void resetBiasParams() { IndicatorType.BIAS.reset(); }

    /** 成交额均线的周期。 */
    public int[] getCjeParams() { return IndicatorType.CJE.defaults; }

    public int[] getKdjParams() { return IndicatorType.KDJ.defaults; }
    public void setKdjParams(int[] v) { IndicatorType.KDJ.set(v); }
    public void resetKdjParams() { IndicatorType.KDJ.reset(); }

    public int[] getRsiParams() { return IndicatorType.RSI.defaults; }
    public void setRsiParams(int[] v) { IndicatorType.RSI.set(v); }
    public void resetRsiParams() { IndicatorType.RSI.reset(); }

    public int[] getDmaParams() { return IndicatorType.DMA.defaults; }
    public void setDmaParams(int[] v) { IndicatorType.DMA.set(v); }
    public void resetDmaParams() { IndicatorType.DMA.reset(); }

    public int[] getCciParams() { return IndicatorType.CCI.defaults; }
    public void setCciParams(int[] v) { IndicatorType.CCI.set(v); }
    public void resetCciParams() { IndicatorType.CCI.reset(); }

    public int[] getWrParams() { return IndicatorType.WR.defaults; }
    public void setWrParams(int[] v) { IndicatorType.WR.set(v); }
    public void resetWrParams() { IndicatorType.WR.reset(); }

    public int[] getMacdParams() { return IndicatorType.MACD.defaults; }
    public void setMacdParams(int[] v) { IndicatorType.MACD.set(v); }
    public void resetMacdParams() { IndicatorType.MACD.reset(); }

    public int[] getBollParams() { return IndicatorType.BOLL.defaults; }
    public void setBollParams(int[] v) { IndicatorType.BOLL.set(v); }
    public void resetBollParams() { IndicatorType.BOLL.reset(); }

    /**
     * These two arrays are read by index together; the setters store the given arrays as they are,
     * without copying or checking their lengths, and neither array is persisted.
     */
    private String[] indicatorNames = {"VOL", "MACD", "KDJ", "RSI", "BIAS", "CCI", "W&R", "DMA", "BOLL"};
    private byte[] indicatorShown = {1, 1, 1, 1, 1, 1, 1, 1, 1};

    /** 副图指标的排列顺序。 */
    public String[] getIndicatorNames() { return indicatorNames; }
    public void setIndicatorNames(String[] names) { if (names != null) indicatorNames = names; }
    /** 各副图指标是否显示（1 显示），与名称同序。 */
    public byte[] getIndicatorShown() { return indicatorShown; }
    public void setIndicatorShown(byte[] shown) { if (shown != null) indicatorShown = shown; }

    // 图表开关
    private boolean maShown = true;
    /**
     * The chart switches are held only in memory; saveSettings and loadConfig do not touch them,
     * so they return to these defaults on every start.
     */
    private boolean sectionEnabled;
    private boolean kechuangPoint = true;
    private boolean stockCostEnabled;
    private boolean chartGapEnabled;
    private boolean shuangtuEnabled;
    private boolean dsignalEnabled;
    private boolean nrEnabled;
    private boolean bdwEnabled;
    private boolean yttdEnabled;

    public boolean isMaShown() { return maShown; }
    public void setMaShown(boolean v) { maShown = v; }
    /** 区间统计。 */
    public boolean isSection() { return sectionEnabled; }
    public void setSectionEnabled(boolean v) { sectionEnabled = v; }
    /** 科创板盘后固定价格的走势点。 */
    public boolean isKechuang() { return kechuangPoint; }
    public boolean isKeChuangPointEnabled() { return kechuangPoint; }
    /** 主力成本（筹码）。 */
    public boolean isStockCostEnabled() { return stockCostEnabled; }
    /**
     * isStockCostEnabled, isChengbenShown and hasCostPermission all read the one field that
     * setChengbenEnabled writes.
     */
    public boolean isChengbenShown() { return stockCostEnabled; }
    public boolean hasCostPermission() { return stockCostEnabled; }
    public void setChengbenEnabled(boolean v) { stockCostEnabled = v; }
    /** 是否可用主力成本（筹码）功能。 */
    public boolean checkCostPermission(boolean v) { return stockCostEnabled; }
    /** K 线缺口。 */
    public boolean isChartGapEnabled() { return chartGapEnabled; }
    public void setBreachEnabled(boolean v) { chartGapEnabled = v; }
    /** 会员图表功能：双图、多空信号、资金流向、波段王、一图通道（由用户数据同步写入）。 */
    public void setShuangtuEnabled(boolean v) { shuangtuEnabled = v; }
    public void setDsignalEnabled(boolean v) { dsignalEnabled = v; }
    public void setNrEnabled(boolean v) { nrEnabled = v; }
    public void setBdwEnabled(boolean v) { bdwEnabled = v; }
    public void setYttdEnabled(boolean v) { yttdEnabled = v; }

    // 行情图的显示选项（没有设置界面，取默认）
    public boolean isExpandedMode() { return false; }
    public boolean isTurningPointEnabled() { return false; }
    public boolean isZjlxEnabled() { return true; }
    public boolean needsExtraSpacing() { return false; }
    public boolean isAfterHoursDataShown() { return true; }

    // 客户端信息（行情登录包 1000、用户中心、推送通道上报）
    /** 客户端类型，与交易的 1205 相同。 */
    public int getClientType() {
        // 13 is sent unchanged as the client type.
        return 13;
    }

    public String getPlatform() {
        return "android";
    }

    public String getPlatformName() {
        return "android";
    }

    /** 发布渠道。 */
    public String getChannel() {
        return "0";
    }

    /** 手机号的国家代码后缀（基金网页的 mobilecode）：账号只有大陆手机号，不附加。 */
    public String getCountryCode() {
        return "";
    }

    // 用户中心登录的自动登录：登录回包给出是否允许、是否仍有效
    private boolean autoLogin = true;
    /**
     * autoLogin starts true and autoLoginValid starts false.
     */
    private boolean autoLoginValid;

    public void setAutoLogin(boolean v) {
        autoLogin = v;
    }

    public void setAutoLoginValid(boolean v) {
        autoLoginValid = v;
    }

    /** 是否自动登录：“1”为是（允许且仍有效）。 */
    public String getAutoLogin() {
        // Both flags must be true for "1", so until setAutoLoginValid(true) is called the result
        // is "0" even with autoLogin at its default.
        return autoLogin && autoLoginValid ? "1" : "0";
    }

    /** 平台类型（行情登录包）：安卓为 1。 */
    public int getPlatformType() {
        return 1;
    }

    // 深圳行情服务器的地址（调度给出）
    private String marketSzAddr;
    private int marketSzPort;

    /**
     * Set from the dispatch reply; until then getMarketAddress returns null and getMarketPort
     * returns 0.
     */
    public void setMarketSzAddr(String host) {
        marketSzAddr = host;
    }

    public void setMarketSzPort(int port) {
        marketSzPort = port;
    }

    /** 当前行情服务器地址（开发者配置页显示）。 */
    public String getMarketAddress() {
        return marketSzAddr;
    }

    public int getMarketPort() {
        return marketSzPort;
    }

    // 静态首页模式下的升级信息（没有调度时）：没有新版本
    public String getUpdateContent() {
        return "";
    }

    public String getUpdateVersion() {
        return "";
    }

    // 公告正文（TestBulletScreen 显示，关闭后清空）；没有单独的公告时显示升级说明
    private String bulletContent;

    public void setBulletInfo(String content) {
        bulletContent = content;
    }

    public String getBulletContent() {
        // Any null content falls back to the update text, which is fixed at "", so after
        // setBulletInfo(null) the result is "".
        return bulletContent != null ? bulletContent : getUpdateContent();
    }

    // 页面停留时间统计：按页面累计进入次数与停留秒数，记入 ConfigManager 的用户行为列表，随 3000 包上报
    public enum StatPage {
        /**
         * Each constant's name() becomes the label of its entry in the user action list.
         */
        SCREEN_STOCKCHART, SCREEN_NEWS_CONTENT
    }

    private static final Statistics STATISTICS = new Statistics();

    public static Statistics getStatistics() {
        return STATISTICS;
    }

    /**
     * Holds no state of its own; all counting lives in the list that ConfigManager returns.
     */
    public static class Statistics {
        public void recordPageTime(StatPage page, long durationMillis) {
            java.util.List<com.android.dazhihui.util.RangeLabel> actions =
                    com.android.dazhihui.client.core.ConfigManager.getInstance().getUserActions();
            // Locks on the list itself, so two recordings cannot both miss an entry and add a
            // duplicate, or interleave their increments.
            synchronized (actions) {
                com.android.dazhihui.util.RangeLabel label = null;
                // The loop does not stop at the first match, so if the list already has several
                // entries with this label, the last one is updated.
                for (com.android.dazhihui.util.RangeLabel r : actions) {
                    if (page.name().equals(r.label)) {
                        label = r;
                    }
                }
                if (label == null) {
                    label = new com.android.dazhihui.util.RangeLabel();
                    label.label = page.name();
                    actions.add(label);
                }
                // Milliseconds are cut down to whole seconds. A 1999 ms visit adds 1 s and a 600
                // ms visit adds 0 s, though the count still grows. An entry at 32760 s plus 10 s
                // stops at 32767.
                label.count++;
                // 上报字段为 short：停留秒数累计到上限为止
                label.end = (int) Math.min(Short.MAX_VALUE, label.end + durationMillis / 1000);
            }
        }
    }

    /** 调度地址的协议族 */
    public enum AddressFamily {
        IPV4, IPV6
    }

    // 应用 Context：每个界面登记时交给这里（见 AppContext.setCurrentActivity）
    private android.content.Context appContext;

    /**
     * Keeps the application Context rather than the Activity, so this singleton does not hold a
     * screen. settingsLoaded becomes true only when loadConfig finishes, so a failed load is tried
     * again on the next call. A null activity changes nothing.
     */
    public void setActivity(android.app.Activity activity) {
        if (activity != null) {
            appContext = activity.getApplicationContext();
            if (!settingsLoaded) {
                loadConfig();
            }
        }
    }

    /** 客户端版本号（versionName）。 */
    public String getVersionName() {
        // Empty before setActivity or when the package lookup throws; if the package has no
        // versionName, the result is null.
        if (appContext == null) {
            return "";
        }
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** 设备标识：ANDROID_ID。 */
    public String getDeviceId() {
        // Empty before setActivity and when ANDROID_ID comes back null, so callers always get a
        // non-null string.
        String id = appContext == null ? null
                : android.provider.Settings.Secure.getString(appContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    // 推送与显示的用户设置：saveSettings 写入 SharedPreferences（dzh_settings），loadConfig 读回
    private static final String PREFS = "dzh_settings";
    /**
     * Set only at the end of a complete loadConfig run.
     */
    private boolean settingsLoaded;
    private boolean zixuanWarnPush = true;
    private boolean stockWarnPush = true;
    private boolean publicMessagePush = true;
    private boolean newStockPush = true;
    private boolean selfStockPush = true;
    private boolean lotteryPush = true;
    private boolean cloudStrategyPush = true;
    private boolean flash = true;
    private boolean selfStockHigh = true;
    /**
     * 0 until loaded or set; only 1 means always on.
     */
    private int screenLight;

    /** 从保存的设置读回（没有保存过时保持默认）。 */
    public void loadConfig() {
        // Each read passes the current field as its default, so keys that were never saved keep
        // the values already in memory. It can be called again at any time, and each call
        // overwrites the look and font size with the database values.
        if (appContext == null) {
            return;
        }
        android.content.SharedPreferences sp = appContext.getSharedPreferences(PREFS, 0);
        zixuanWarnPush = sp.getBoolean("zixuan_warn_push", zixuanWarnPush);
        stockWarnPush = sp.getBoolean("stock_warn_push", stockWarnPush);
        publicMessagePush = sp.getBoolean("public_message_push", publicMessagePush);
        newStockPush = sp.getBoolean("new_stock_push", newStockPush);
        selfStockPush = sp.getBoolean("self_stock_push", selfStockPush);
        lotteryPush = sp.getBoolean("lottery_push", lotteryPush);
        cloudStrategyPush = sp.getBoolean("cloud_strategy_push", cloudStrategyPush);
        flash = sp.getBoolean("flash", flash);
        selfStockHigh = sp.getBoolean("self_stock_high", selfStockHigh);
        screenLight = sp.getInt("screen_light", screenLight);
        // A saved string with fewer parts fills only the first entries; a part that is not an
        // integer makes parseInt throw, which skips the look and font loading and leaves
        // settingsLoaded false.
        for (IndicatorType type : IndicatorType.values()) {
            String saved = sp.getString("indicator_" + type.name(), null);
            if (saved != null) {
                String[] parts = saved.split(",");
                for (int i = 0; i < parts.length && i < type.defaults.length; i++) {
                    type.defaults[i] = Integer.parseInt(parts[i]);
                }
            }
        }
        // 界面风格保存在 DzhDatabase（设置页、用户数据同步写入）：1 白色，其余黑色
        com.android.dazhihui.database.DzhDatabase db = com.android.dazhihui.database.DzhDatabase.getInstance();
        // Looks that were set with setLookFace or setTypeFace before this point are replaced by
        // the stored values.
        lookFace = db.getIntValue("dzh_look_face") == LookFace.WHITE.getValue() ? LookFace.WHITE : LookFace.BLACK;
        // 字号同样存在 DzhDatabase（侧滑菜单、设置页写入）：1 大字，其余标准
        typeFace = db.getIntValue("dzh_type_face") == 1 ? ScreenSize.LARGE : ScreenSize.NORMAL;
        // Called after both reads, so the database handle is not held by this object between
        // loads.
        db.releaseResources();
        settingsLoaded = true;
    }

    /** 保存设置（界面离开时调用）。 */
    public void saveSettings() {
        // Saves only the push switches and screenLight; indicator parameters are saved when they
        // change, and the chart switches, look and font size are not written here. apply() writes
        // in the background.
        if (appContext == null) {
            return;
        }
        appContext.getSharedPreferences(PREFS, 0).edit()
                .putBoolean("zixuan_warn_push", zixuanWarnPush)
                .putBoolean("stock_warn_push", stockWarnPush)
                .putBoolean("public_message_push", publicMessagePush)
                .putBoolean("new_stock_push", newStockPush)
                .putBoolean("self_stock_push", selfStockPush)
                .putBoolean("lottery_push", lotteryPush)
                .putBoolean("cloud_strategy_push", cloudStrategyPush)
                .putBoolean("flash", flash)
                .putBoolean("self_stock_high", selfStockHigh)
                .putInt("screen_light", screenLight)
                .apply();
    }

    /** 自选股异动预警推送（自选预警）。 */
    public boolean isZixuanWarnPushEnabled() { return zixuanWarnPush; }
    /**
     * The set...Flag methods treat exactly 1 as on and any other value as off; for example
     * setSelfTransactionPushFlag(2) turns the switch off. All of these names write the same field.
     */
    public void setZixuanWarnPushEnabled(boolean v) { zixuanWarnPush = v; }
    public void setSelfTransactionPushEnabled(boolean v) { zixuanWarnPush = v; }
    public void setSelfTransactionPushFlag(int v) { zixuanWarnPush = v == 1; }

    /** 股价预警推送。 */
    public boolean isStockWarnPushEnabled() { return stockWarnPush; }
    public void setStockWarnPushEnabled(boolean v) { stockWarnPush = v; }
    public boolean isPriceAlert() { return stockWarnPush; }
    public void setPriceAlert(boolean v) { stockWarnPush = v; }
    /**
     * Flips the price-alert switch in memory; saveSettings must run for the change to survive a
     * restart.
     */
    public void toggleStockWarn() { stockWarnPush = !stockWarnPush; }

    /** 公共消息（资讯）推送。 */
    public boolean isPublicMessagePushEnabled() { return publicMessagePush; }
    public void setPublicMessagePushEnabled(boolean v) { publicMessagePush = v; }
    public boolean isShowPublicMessage() { return publicMessagePush; }
    /**
     * isShowPublicMessage, isCommonMsg and getNewsPushFlag all return the same field.
     */
    public boolean isCommonMsg() { return publicMessagePush; }
    public void setCommonMsg(boolean v) { publicMessagePush = v; }
    public boolean getNewsPushFlag() { return publicMessagePush; }
    public void setNewsPushFlag(int v) { publicMessagePush = v == 1; }

    /** 新股提醒推送。 */
    public boolean isNewStockPushEnabled() { return newStockPush; }
    public void setNewStockPushEnabled(boolean v) { newStockPush = v; }
    public void setNewStockPushFlag(int v) { newStockPush = v == 1; }

    /** 自选股消息推送。 */
    public boolean isSelfStockPushEnabled() { return selfStockPush; }
    public void setSelfStockPushEnabled(boolean v) { selfStockPush = v; }
    /**
     * All of these names read or write the one selfStockPush field.
     */
    public boolean isSelfStockPush() { return selfStockPush; }
    public void setSelfStockPush(boolean v) { selfStockPush = v; }
    public boolean getSelfStockFlag() { return selfStockPush; }
    public void setSelfStockFlag(int v) { selfStockPush = v == 1; }

    /** 中签提醒推送。 */
    public boolean isLotteryPushEnabled() { return lotteryPush; }
    public void setLotteryPushEnabled(boolean v) { lotteryPush = v; }

    /** 策略（优选大师）推送。 */
    public boolean isCloudStrategyPushEnabled() { return cloudStrategyPush; }
    public void setCloudStrategyPushEnabled(boolean v) { cloudStrategyPush = v; }
    public boolean isStrategy() { return cloudStrategyPush; }
    public void setStrategy(boolean v) { cloudStrategyPush = v; }

    /** 行情变动闪烁。 */
    public boolean isFlash() { return flash; }
    public void setFlash(boolean v) { flash = v; }

    /** 自选股高亮。 */
    public boolean isSelfStockHigh() { return selfStockHigh; }
    public void setSelfStockHigh(boolean v) { selfStockHigh = v; }

    /** 屏幕常亮：1 为常亮。 */
    public int getScreenLight() { return screenLight; }
    public void setScreenLight(int v) { screenLight = v; }

    /** 使用应用自带字体：没有打包专用字体，用系统字体。 */
    public boolean isCustomFontEnabled() {
        return false;
    }

    public boolean useDzhFont() {
        return false;
    }

    /** 基金交易入口可用。 */
    public boolean isTradeEnabled() {
        return true;
    }

    /** 价格成交页使用扩展标题栏。 */
    public boolean isExtendedHeader() {
        return false;
    }

    // 合约展期列表的显示方式（0 列表，1 卡片）
    private ViewMode listMode = ViewMode.ORIGINAL;

    /**
     * Kept apart from viewMode, so the roll-over list and the trade list can show different modes;
     * it is not persisted.
     */
    public ViewMode getListMode() {
        return listMode;
    }

    /** 0 为 ORIGINAL，1 为 NEW；其他值不变。 */
    public void setListMode(int mode) {
        // Uses the same matching as setViewMode(int): an unknown value leaves listMode unchanged.
        for (ViewMode m : ViewMode.values()) {
            if (m.getValue() == mode) {
                listMode = m;
            }
        }
    }
}
