package com.drateto.core.network;

import android.text.TextUtils;

import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.log.NetLog;
import com.drateto.core.util.CounterUtil;
import com.drateto.core.util.MarketCodeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks codes the caller wants (wantedCodes) separately from codes already subscribed on the MQTT
 * connection.
 */
public class QuoteSubscription extends MqttConnection {
    private CounterUtil handler = null;
    public String market;

    public QuoteSubscription(String host, String account) {
        super(host, account);
    }

    /**
     * 设定监听该队列的listener
     *
     * @param handler a CounterUtil handler for queue Listener
     */
    public void setListener(CounterUtil handler) {
        this.handler = handler;
    }

    /**
     * 移除相关资源代码表
     *
     * @param codes a list of codes needed to be removed
     */
    public void removeSymbols(List<String> codes) {
        wantedCodes.removeAll(codes);
    }

    //判断该资源是否正在被订阅

    /**
     * 即时检测该资源是否正在处于被订阅的状态
     *
     * @param code an string code for the market quotes resource
     * @return a boolean value to decide to know if that code is in watched
     */
    public boolean isSubscribed(String code) {
        return wantedCodes.contains(code);
    }

    /**
     * 设置host
     *
     * @param host the host value
     */
    public void setKey(String host) {
        this.host = host;
    }

    /**
     * 将尚未加入的代码加入wantedCodes
     *
     * @param codes the codes to subscribe
     */
    public void doSubscribe(String[] codes) {
        // Skips duplicates; a null array throws.
        for (String code : codes) {
            if (!wantedCodes.contains(code)) {
                wantedCodes.add(code);
            }
        }
    }

    /**
     * 断开现有的连接，并清空队列:<b>wantedCodes</b>和:<b>subscribedCodes</b>
     */
    public void initConnection() {
        // Disconnects before clearing both lists, so no subscription survives a reconnect.
        disconnect(true);
        subscribedCodes.clear();
        wantedCodes.clear();
    }

    /**
     * 将<member>wantedCodes</member>转成array
     *
     * @return a string array of code table
     */
    public String[] clearSubscribed() {
        String[] result = new String[wantedCodes.size()];
        wantedCodes.toArray(result);
        return result;
    }

    /**
     * 根据wantedCodes生成市场key映射：港股代码经别名映射后归一化，上海期权和指数分别加OPTION、INDEX后缀
     *
     * @return 市场key映射
     */
    public Map<String, String> isPending() {
        Map<String, String> pendingMap = new HashMap<>();
        pendingMap.put(account, account);
        for (String code : wantedCodes) {
            // Uses the part before the first "_" as the key, e.g. "600000.sh_t" gives "600000.sh".
            String key = code.split("_")[0];
            if (key.contains("hk")) {
                String market = "hk";
                try {
                    // Without an alias map the HK code maps to the plain "hk" market. Any failure
                    // during lookup logs the error and adds nothing for that code.
                    if (QuotePusher.resubscribeAll().getAliasMap() != null) {
                        String originCode = QuotePusher.resubscribeAll().getAliasMap().get(code);
                        market = MarketLevelManager.getInstance().normalizeCode(originCode);
                    }
                    pendingMap.put(market, market);
                } catch (Exception e) {
                    NetLog.logException(e);
                }
            } else {
                // Takes the text after the first "."; with no dot, indexOf returns -1 and the
                // whole key is used.
                String shortKey = key.substring(key.indexOf(".") + 1, key.length());
                if (!TextUtils.isEmpty(shortKey) && shortKey.contains("sh")) {
                    if (MarketCodeUtils.isShOption(key) || MarketCodeUtils.isSzOption(key)) {
                        pendingMap.put(shortKey + "OPTION", shortKey + "OPTION");
                        // Option codes get only the OPTION key, never also the INDEX or plain key.
                        continue;
                    }
                    if (MarketCodeUtils.isCachedShCode(key)) {
                        pendingMap.put(shortKey + "INDEX", shortKey + "INDEX");
                        continue;
                    }
                }
                pendingMap.put(shortKey, shortKey);
            }
        }
        return pendingMap;
    }

    /**
     * 返回listener handler，为空时先创建
     *
     * @return 返回一个以CounterUtil形式简单的listener
     */
    public CounterUtil clearPending() {
        // Created lazily with CounterUtil(1) when no listener was set.
        if (handler == null) {
            handler = new CounterUtil(1);
        }
        return handler;
    }

    /**
     * 取出并清空wantedCodes
     *
     * @return the list of pending wantedCodes col.
     */
    public List<String> markPending() {
        // Copies before clearing so the caller owns the returned list.
        List<String> result = new ArrayList<>();
        result.addAll(wantedCodes);
        wantedCodes.clear();
        return result;
    }

}
