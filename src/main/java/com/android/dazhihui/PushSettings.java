/*
 * Per-account push switches, read and written straight through to AppPreferences under keys made
 * from a MessageSettingScreen prefix plus the current phone account. The singleton holds no state,
 * so each call reads or writes the store. Because the key is built at call time, switching
 * accounts switches to that account's set, and a switch that was never written reads as on.
 */
package com.android.dazhihui;

import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.MessageSettingScreen;
import com.android.dazhihui.util.AppPreferences;

/**
 * 消息推送开关（每个手机账号一份），存在 AppPreferences 里，键为 MessageSettingScreen 的各前缀加手机账号；
 * 未设置过的开关为开。
 */
public class PushSettings {
    private static PushSettings instance;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized PushSettings getInstance() {
        if (instance == null) {
            instance = new PushSettings();
        }
        return instance;
    }

    private static String key(String prefix) {
        // A null or empty userInfo, or a null first element, gives an empty suffix, so every
        // signed-out state shares the bare prefix key; account "abc" uses prefix + "abc".
        String user = UserSession.userInfo != null && UserSession.userInfo.length > 0 && UserSession.userInfo[0] != null
                ? UserSession.userInfo[0] : "";
        return prefix + user;
    }

    private static boolean get(String prefix) {
        // Missing keys default to true, which is why every switch starts on.
        return AppPreferences.getInstance(DzhApplication.getInstance()).getBoolean(key(prefix), true);
    }

    private static void set(String prefix, boolean on) {
        // Written under the current account's key only; other accounts keep their own values.
        AppPreferences.getInstance(DzhApplication.getInstance()).setBoolean(key(prefix), on);
    }

    public boolean isSystemNewsPushOn() {
        return get(MessageSettingScreen.systemPrefix);
    }

    public void setSystemNewsPushOn(boolean on) {
        set(MessageSettingScreen.systemPrefix, on);
    }

    public boolean isInvestmentPushOn() {
        return get(MessageSettingScreen.investmentPrefix);
    }

    public void setInvestmentPushOn(boolean on) {
        set(MessageSettingScreen.investmentPrefix, on);
    }

    public boolean isTradingAssistantPushOn() {
        return get(MessageSettingScreen.tradingAssistantPrefix);
    }

    public void setTradingAssistantPushOn(boolean on) {
        set(MessageSettingScreen.tradingAssistantPrefix, on);
    }

    public boolean isNewTipsPushOn() {
        return get(MessageSettingScreen.newTipsPrefix);
    }

    public void setNewTipsPushOn(boolean on) {
        set(MessageSettingScreen.newTipsPrefix, on);
    }

    public boolean isStockWarnPushOn() {
        return get(MessageSettingScreen.stockWarnPrefix);
    }

    public void setStockWarnPushOn(boolean on) {
        set(MessageSettingScreen.stockWarnPrefix, on);
    }

    public boolean isSelfStockPushOn() {
        return get(MessageSettingScreen.selfStockPrefix);
    }

    public void setSelfStockPushOn(boolean on) {
        set(MessageSettingScreen.selfStockPrefix, on);
    }

    public boolean isNewStockPushOn() {
        return get(MessageSettingScreen.newStockPrefix);
    }

    public void setNewStockPushOn(boolean on) {
        set(MessageSettingScreen.newStockPrefix, on);
    }
}
