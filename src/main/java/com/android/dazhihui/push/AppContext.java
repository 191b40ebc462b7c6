package com.android.dazhihui.push;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.core.AppStateListener;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.PageTheme;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用运行时的状态：当前界面、页面主题、首页自定义功能，以及消息中心（推送消息与预警的保存、未读计数与监听）。
 * 消息保存在 {@link DzhDatabase}。
 */
public class AppContext {

    /** 推送消息：投资管家、交易助手、新品提示、系统消息与各类预警的原始记录。 */
    public static class PushMessage {
        public int id;
        public int type;
        public int subType;
        public String res;
        public String createTime;
        /** 推送时间，毫秒。 */
        public long time;
        public String content;
        /** 扩展数据（JSON）。 */
        public String expandData;
        public String title;
        /** 1 为未读，0 为已读。 */
        public int unread;
        /** 所属账号（手机号）。 */
        public String phone;
        public String key;
        public String name;
    }

    /** 公告（资讯）推送。 */
    public static class NewsWarn {
        public int id;
        public String name;
        public String code;
        public int type;
        public String url;
        public String content;
        public long time;
        public String phone;
        public int priority;
    }

    /** 订阅消息：消息提醒、自选股、策略、新股等，type 为类别。 */
    public static class MessageWarn {
        public int id;
        public String redirect;
        public int type;
        public String url;
        public String code;
        public String content;
        public int messageType;
        public long time;
        public String phone;
        public String rt;
        public int ty;
        public String name;
        public String nexturl;
        public int priority;
        public String title;
    }

    /** 股价预警。 */
    public static class PriceWarn {
        public int id;
        public String stockName;
        public String stockCode;
        public String content;
        public long time;
        public String phone;
    }

    /** 推送扩展数据中的跳转信息：{"GroupSubType":n,"number":"...","title":"...","linkText":"...","redirect":[...]}。 */
    public static class MessageInfo {
        private int subType;
        private String number;
        private Object redirectData;
        private String title;
        private String linkText;

        public static MessageInfo parse(String json) {
            MessageInfo info = new MessageInfo();
            if (TextUtils.isEmpty(json)) {
                return info;
            }
            try {
                JSONObject obj = new JSONObject(json);
                info.subType = obj.optInt("GroupSubType");
                info.number = obj.optString("number", "");
                info.title = obj.optString("title", "");
                info.linkText = obj.optString("linkText", "");
                JSONArray redirect = obj.optJSONArray("redirect");
                if (redirect != null) {
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0; i < redirect.length(); i++) {
                        list.add(String.valueOf(redirect.opt(i)));
                    }
                    info.redirectData = list;
                } else if (obj.has("redirect")) {
                    info.redirectData = obj.optString("redirect");
                }
            } catch (Exception e) {
                // 不是 JSON：没有跳转信息
            }
            return info;
        }

        public int getSubType() {
            return subType;
        }

        public String getNumber() {
            return number;
        }

        public Object getRedirectData() {
            return redirectData;
        }

        /** 消息上方的提示标题。 */
        public String getTitle() {
            return title;
        }

        /** 附在正文后的跳转链接文字；为空时没有链接。 */
        public String getLinkText() {
            return linkText;
        }
    }

    /** 消息中心的监听：type 与 PushMessage.type 相同。 */
    public interface PushListener {
        void onPushAdded(byte type);

        void onPushCleared(byte type);
    }

    private static final byte TYPE_PRICE = 0;
    private static final byte TYPE_MESSAGE = 1;
    private static final byte TYPE_NEWS = 2;
    private static final byte TYPE_ALERT = 3;
    private static final byte TYPE_STRATEGY = 6;
    private static final byte TYPE_STOCK = 10;

    private static final AppContext INSTANCE = new AppContext();

    private BaseActivity currentActivity;
    private Context appContext;
    private PageTheme pageTheme = PageTheme.BLACK;
    private final Map<String, Object> userFunctions = new LinkedHashMap<>();
    private final List<PushListener> pushListeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, Integer> unreadCounts = new HashMap<>();
    private BatchRequest register2978Request;
    private String value = "";
    private final List<AppStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private boolean agreementShowing;

    public static AppContext getInstance() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------- 当前界面

    /** 每个界面在创建与回到前台时登记自己。 */
    public void setCurrentActivity(BaseActivity activity) {
        this.currentActivity = activity;
        com.android.dazhihui.AppConfig.getInstance().setActivity(activity);
        if (activity != null) {
            appContext = activity.getApplicationContext();
        }
    }

    public void attachActivity(BaseActivity activity) {
        setCurrentActivity(activity);
    }

    public void checkLogin(BaseActivity activity) {
        setCurrentActivity(activity);
    }

    public BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    public BaseActivity getCurrentScreen() {
        return currentActivity;
    }

    public BaseActivity getTopActivity() {
        return currentActivity;
    }

    /** 应用的 Context：取自登记过的界面，还没有界面时为应用本身。 */
    public Context getContext() {
        return appContext != null ? appContext : DzhApplication.getInstance();
    }

    /** 当前可用的网络，没有时为 null。 */
    public NetworkInfo getConnection() {
        Context context = getContext();
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    // ---------------------------------------------------------------- 页面主题

    public PageTheme getCurrentTheme() {
        return pageTheme;
    }

    public PageTheme getPageTheme() {
        return pageTheme;
    }

    public void setTheme(PageTheme theme) {
        if (theme != null) {
            this.pageTheme = theme;
        }
    }

    // ---------------------------------------------------------------- 首页自定义功能

    /** 用户在首页选用的功能，键为功能号加名称，按加入顺序。 */
    public Map<String, Object> getUserFunctions() {
        return userFunctions;
    }

    public void putUserFunction(String key, Object item) {
        userFunctions.put(key, item);
    }

    public void removeUserFunction(String key) {
        userFunctions.remove(key);
    }

    // ---------------------------------------------------------------- 行情主推注册

    /** 2978 主推注册请求：重新注册前由 clearRegister2978Request 清除。 */
    public void setRegister2978Request(BatchRequest request) {
        this.register2978Request = request;
    }

    public void clearRegister2978Request() {
        this.register2978Request = null;
    }

    // ---------------------------------------------------------------- 消息中心

    public void addPushListener(PushListener listener) {
        if (listener != null && !pushListeners.contains(listener)) {
            pushListeners.add(listener);
        }
    }

    public void removePushListener(PushListener listener) {
        pushListeners.remove(listener);
    }

    /** 新推送到达：notify 为真时计入未读并通知监听者。 */
    private void added(int type, boolean notify) {
        if (!notify) {
            return;
        }
        synchronized (unreadCounts) {
            Integer n = unreadCounts.get(type);
            unreadCounts.put(type, n == null ? 1 : n + 1);
        }
        for (PushListener l : pushListeners) {
            l.onPushAdded((byte) type);
        }
    }

    private int unread(int type) {
        synchronized (unreadCounts) {
            Integer n = unreadCounts.get(type);
            return n == null ? 0 : n;
        }
    }

    public void addPushMessage(PushMessage message, boolean notify) {
        DzhDatabase db = DzhDatabase.getInstance();
        db.insertAllPush(message);
        db.releaseResources();
        added(message.type, notify);
    }

    /** 投资管家、交易助手、新品提示与系统消息（类别 11 至 14）。 */
    public void addTypedPushMessage(PushMessage message, boolean notify) {
        DzhDatabase db = DzhDatabase.getInstance();
        db.insertTypedPush(message);
        db.releaseResources();
        added(message.type, notify);
    }

    public void addPriceWarn(PriceWarn warn, boolean notify) {
        DzhDatabase db = DzhDatabase.getInstance();
        db.insertWarnPush(warn);
        db.releaseResources();
        added(TYPE_PRICE, notify);
    }

    public void addNewsWarn(NewsWarn warn, boolean notify) {
        DzhDatabase db = DzhDatabase.getInstance();
        db.insertPublicPush(warn);
        db.releaseResources();
        added(TYPE_NEWS, notify);
    }

    /** 订阅消息按类别保存（类别存入 messageType，查询时按它取）。 */
    private void addTemplate(MessageWarn warn, int type, boolean notify) {
        warn.type = type;
        warn.messageType = type;
        DzhDatabase db = DzhDatabase.getInstance();
        db.insertTemplatePush(warn);
        db.releaseResources();
        added(type, notify);
    }

    public void addMessageWarn(MessageWarn warn, boolean notify) {
        addTemplate(warn, TYPE_MESSAGE - 1, notify);
    }

    public void addAlertWarn(MessageWarn warn, boolean notify) {
        addTemplate(warn, TYPE_ALERT, notify);
    }

    public void addType3Message(MessageWarn warn, boolean notify) {
        addTemplate(warn, TYPE_ALERT, notify);
    }

    public void addStrategyWarn(MessageWarn warn, boolean notify) {
        addTemplate(warn, TYPE_STRATEGY, notify);
    }

    public void addStrategyMessage(MessageWarn warn, boolean notify) {
        addTemplate(warn, TYPE_STRATEGY, notify);
    }

    public void addStockWarn(MessageWarn warn, boolean notify) {
        addTemplate(warn, TYPE_STOCK, notify);
    }

    public void addSelfStockMessage(MessageWarn warn, boolean notify) {
        addTemplate(warn, TYPE_STOCK, notify);
    }

    /** 新股消息：保存在自身的类别下。 */
    public void addNewStockMessage(MessageWarn warn, boolean notify) {
        addTemplate(warn, warn.type, notify);
    }

    /** 已有的策略消息更新时间。 */
    public void updateStrategyMessage(MessageWarn warn) {
        DzhDatabase db = DzhDatabase.getInstance();
        db.updateTemplateTime(warn);
        db.releaseResources();
    }

    /** 打开某类消息后清除该类的未读计数。 */
    public void clearPushByType(byte type) {
        synchronized (unreadCounts) {
            unreadCounts.remove((int) type);
        }
        for (PushListener l : pushListeners) {
            l.onPushCleared(type);
        }
    }

    public int getUnreadWarnCount() {
        return unread(TYPE_PRICE) + unread(TYPE_ALERT);
    }

    public int getUnreadSelfStockCount() {
        return unread(TYPE_STOCK);
    }

    public int getUnreadStrategyCount() {
        return unread(TYPE_STRATEGY);
    }

    /** 请求刷新某类消息：已保存的消息由监听界面重新读取。 */
    private void refresh(byte type) {
        for (PushListener l : pushListeners) {
            l.onPushAdded(type);
        }
    }

    public void requestPriceWarns() {
        refresh(TYPE_PRICE);
    }

    public void requestMessageWarns() {
        refresh(TYPE_MESSAGE);
    }

    public void requestNewsWarns() {
        refresh(TYPE_NEWS);
    }

    public void requestAlertWarns() {
        refresh(TYPE_ALERT);
    }

    public void requestStrategyWarns() {
        refresh(TYPE_STRATEGY);
    }

    public void requestPushMessages() {
        refresh((byte) 5);
    }

    // ---------------------------------------------------------------- 应用状态

    public void addListener(AppStateListener listener) {
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeListener(AppStateListener listener) {
        stateListeners.remove(listener);
    }

    /** 隐私协议页正在显示。 */
    public void setAgreementShowing(boolean showing) {
        this.agreementShowing = showing;
    }

    // ---------------------------------------------------------------- 重置

    /** 推送客户端的标识。 */
    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    /** 退出或重启时清除运行状态。 */
    public void clear() {
        currentActivity = null;
        userFunctions.clear();
        synchronized (unreadCounts) {
            unreadCounts.clear();
        }
        register2978Request = null;
    }
}
