/*
 * Pings candidate server addresses and rewrites the per-market lists in
 * ServerIpManager.serverIpsByName: addresses that answer move to the front and failing ones are
 * removed. Two kinds of round share pingCounter. After initServerPing, pingAuthOrEcho answers
 * count down to finishPing, which posts a type-5 success to RegisterRequest or a type-0 message to
 * AuthController. After initPingCount, pingServerIp answers count down to connectTcp, which posts
 * pingfinish events, reorders the tcp lists by port and may post a type-6 event to QuotePusher.
 * The init call must come first, and list updates are synchronized on the instance.
 */
package com.drateto.core.auth;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.bean.SiteFilter;
import com.drateto.core.eventbus.EventBus;
import com.drateto.core.eventbus.EventMessage;
import com.drateto.core.eventbus.HttpMessage;
import com.drateto.core.log.NetLog;
import com.drateto.core.model.SettingsStore;
import com.drateto.core.network.QuotePusher;
import com.drateto.core.network.ServerIpManager;
import com.drateto.core.request.PingRequest;
import com.drateto.core.request.RegisterRequest;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.BooleanResponse;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.util.CounterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class PingController {
    private final String tag = PingController.class.getSimpleName();
    /**
     * connectTcp sets this to null, after which connectTcpAfterSendIp ignores late answers.
     */
    private CounterUtil pingCounter = new CounterUtil();
    /**
     * Holds the addresses that answered, per market, in the order they answered. addPingIp puts
     * them at the front of that market's list.
     */
    private ConcurrentHashMap<String, List<String>> ipsByMarket = new ConcurrentHashMap<>();//key:market ,value:ip list
    /**
     * Keys are the markets still waiting for a successful auth ping. finishPing sets it to null,
     * which limits finishPing to one run per round.
     */
    private ConcurrentHashMap pendingPings;
    PingCallback callback;
    /**
     * Chooses finishPing's event: a type-5 success when set, a type-0 message to AuthController
     * otherwise.
     */
    boolean isTcpEnabled;
    /**
     * Forces connectTcp's QuotePusher event even when no market switched.
     */
    boolean tcpRequested;

    public interface PingCallback {
        void onPingFinished();
    }


    /**
     * Connects only for the answer that brings the counter to zero. A null counter, or one already
     * at zero or below, returns without connecting. On an exception it still connects and clears
     * the counter.
     */
    private void connectTcpAfterSendIp() {
        try {
            NetLog.notifyIfAllowed(tag, "PingController:connettcpAfterSendIp: [------]=");
            if (pingCounter == null || pingCounter.getCount() <= 0 || !pingCounter.decrementToZero())
                return;
            NetLog.notifyIfAllowed(tag, "PingController:connettcpAfterSendIp: [*******]=");
            connectTcp();
            if (callback != null)
                callback.onPingFinished();
        } catch (Exception e) {
            NetLog.logException(e);
            connectTcp();
            pingCounter = null;
        }
    }

    /**
     * A success promotes the address in each listed market and removes that market from
     * pendingPings; emptying pendingPings runs finishPing. A failure removes the address from each
     * market. Every answer then counts down through checkPingDone.
     */
    private synchronized void updatePingIps(SiteFilter sites, boolean success) {
        NetLog.notifyIfAllowed(tag, "PingController:getAuthPingIP2: [SiteFilterBeanping]= " + success + " " + sites.getMarkets() + " " + sites.getIp() + " " + pingCounter.getCount());
        if (success) {
            for (String market : sites.getMarkets()) {
                addPingIp(market, ServerIpManager.getInstance().serverIpsByName.get(market), sites.getIp());
                if (pendingPings != null) {
                    pendingPings.remove(market);
                    if (pendingPings.size() == 0) {
                        finishPing();
                    }
                }
            }
        } else {
            for (String market : sites.getMarkets()) {
                removeIpIndex(sites.getIp(), market);
            }
        }
        checkPingDone();
    }

    /**
     * Example: the list is ["a","b","c"] and only "c" has answered, then "b" answers. The answered
     * list becomes ["c","b"], the rest is ["a"], and ["c","b","a"] is stored. An address not in
     * the list is still added at the front.
     */
    private void addPingIp(String key, String[] keys, String ip) {
        if (keys == null) {
            keys = new String[0];
        }
        List<String> ips = ipsByMarket.get(key);

        if (ips == null) {
            ips = new ArrayList<String>();
        }
        ips.add(ip);

        ipsByMarket.put(key, ips);

        List<String> list0 = new ArrayList<>(Arrays.asList(keys));

        for (int i = 0; i < ips.size(); i++) {
            list0.remove(ips.get(i));
        }

        list0.addAll(0, ips);
        keys = new String[list0.size()];
        list0.toArray(keys);

        NetLog.notifyIfAllowed(tag, "PingController:findIPIndex: [market, ip, randomIP]= " + key + " " + list0);
        ServerIpManager.getInstance().serverIpsByName.put(key, keys);
        ServerIpManager.getInstance().postPingEvent(key, "pingsuccess");
    }

    /**
     * True only for a non-empty address without the substring tcp; null and empty give false.
     */
    public static boolean isNonTcpAddress(String address) {
        return !TextUtils.isEmpty(address) && !address.contains("tcp");
    }

    /**
     * Returns the array written back. If the key has no list, Arrays.asList throws, the catch
     * leaves the map unchanged and null is returned.
     */
    private String[] removeIpIndex(String ip, String key) {
        String[] result = null;
        try {
            String[] keys = ServerIpManager.getInstance().serverIpsByName.get(key);
            List<String> list0 = new ArrayList<>((Arrays.asList(keys)));

            try {
                NetLog.notifyIfAllowed(tag, "PingController:removeIPIndex: []=" + key + " " + ip + " " + list0);
            } catch (Exception e) {
                NetLog.logException(e);
            }
            // An l2 list may empty out. Then the paired tcp key is cleared too and pingfail is
            // posted: ["b"] failing "b" stores an empty array under both keys.
            if (key.contains("l2")) {
                list0.remove(ip);

                result = new String[list0.size()];
                list0.toArray(result);
                if (list0.isEmpty()) {
                    ServerIpManager.getInstance().serverIpsByName.put("tcp" + key, new String[0]);
                    ServerIpManager.getInstance().postPingEvent(key, "pingfail");
                }

            } else if (list0.size() == 0) {
                String site = SettingsStore.getInstance().getAllServerIp();
                ServerIpManager.getInstance().restoreSiteByMarket(key, site);
                String[] array2 = ServerIpManager.getInstance().serverIpsByName.get(key);
                if (array2 != null && array2.length > 0) {
                    result = new String[1];
                    result[0] = array2[0];
                } else {
                    result = new String[0];
                    NetLog.notifyIfAllowed(tag, "PingController:removeIPIndex: [nnnnnn]=" + key + " " + ip);
                }
            } else if (list0.size() == 1 && list0.contains(ip)) {
                NetLog.notifyIfAllowed(tag, "PingController:removeIPIndex: [3333333]=" + key + " " + ip);
                ServerIpManager.getInstance().postPingEvent(key, "pingfail");
                result = new String[list0.size()];
                list0.toArray(result);
            } else {
                list0.remove(ip);
                result = new String[list0.size()];
                list0.toArray(result);
            }
            ServerIpManager.getInstance().serverIpsByName.put(key, result);
        } catch (Exception e) {
            NetLog.logException(e);
        }
        return result;
    }

    /**
     * Posts pingfinish for every key that has a ping result, then rebuilds the tcp lists.
     */
    private void refreshAllPings() {
        for (Map.Entry<String, String> entry : ServerIpManager.getInstance().pingResults.entrySet()) {
            ServerIpManager.getInstance().postPingEvent(entry.getKey(), "pingfinish");
        }
        shuffleIps();
    }

    /**
     * Updates lists the same way as updatePingIps but ignores pendingPings. The finally block
     * counts the answer even if the update throws.
     */
    private synchronized void updateServerPingIps(SiteFilter sites, boolean success) {
        try {
            if (success) {
                for (String market : sites.getMarkets()) {
                    addPingIp(market, ServerIpManager.getInstance().serverIpsByName.get(market), sites.getIp());
                }
            } else {
                for (String market : sites.getMarkets()) {
                    removeIpIndex(sites.getIp(), market);
                }
            }
        } catch (Exception e) {
            NetLog.logException(e);
            NetLog.notifyIfAllowed(tag, "PingController:getServerPingIP2: [m555555]=" + e);
        } finally {
            NetLog.notifyIfAllowed(tag, "PingController:getServerPingIP2: [999999");
            connectTcpAfterSendIp();
        }
    }

    /**
     * False for any key containing tcp and for auth and echo.
     */
    public static boolean isMarketKey(String key) {
        return !key.contains("tcp") && !key.equals("auth") && !key.equals("echo");
    }

    /**
     * Rebuilds each tcp list from the stored server list. Shuffled addresses that contain the port
     * of a domain in the matching market list come first, in domain order, followed by the rest.
     * Example: domains ["d1:8001","d2:8002"] and shuffled ["x:8002","y:8001","z:9000"] give
     * ["y:8001","x:8002","z:9000"].
     */
    private void shuffleIps() {
        String allServerIp = SettingsStore.getInstance().getAllServerIp();
        Map<String, List<String>> tmp = ServerIpManager.getInstance().parseTcpServerIps(allServerIp);
        for (Map.Entry<String, List<String>> entry : tmp.entrySet()) {
            String key = entry.getKey();
            List<String> ips = entry.getValue();
            if (ips.isEmpty()) {
                ServerIpManager.getInstance().serverIpsByName.put(key, new String[0]);
                continue;
            }
            Collections.shuffle(ips);
            List<String> tmpList = new ArrayList<>();
            String field = key.replace("tcp", "");
            //查找field对应的域名
            String[] array = ServerIpManager.getInstance().serverIpsByName.get(field);
            if (array == null || array.length <= 0) {
                ServerIpManager.getInstance().serverIpsByName.put(key, new String[0]);
                continue;
            }
            ///确定field对应的端口
            for (String s : array) {
                if (TextUtils.isEmpty(s))
                    continue;
                String[] split = s.split(":");
                // Domains without a colon add nothing. The port is the text between the first and
                // second colon.
                if (split.length <= 1)
                    continue;
                String port = split[1];
                //查找对应当前域名的端口的ip
                for (String tmpIp : ips) {
                    if (TextUtils.isEmpty(tmpIp))
                        continue;
                    // This is a substring match, so it also hits any address that merely contains
                    // those digits.
                    if (tmpIp.contains(port)) {
                        tmpList.add(tmpIp);
                    }
                }
            }
            // Every matched entry is removed from ips before the rest is appended.
            ips.removeAll(tmpList);
            tmpList.addAll(ips);
            String[] result = new String[tmpList.size()];
            tmpList.toArray(result);
            ServerIpManager.getInstance().serverIpsByName.put(key, result);
        }
    }

    private void pingAuthIps(final SiteFilter sites) {
        final PingRequest request = new PingRequest();
        request.requestPing(sites.getIp(), new ResponseCallback() {

            @Override
            public void onResponse(BaseResponse response) {
                updatePingIps(sites, true);
            }

            @Override
            public void onError(int error, String msg) {
                updatePingIps(sites, false);
            }
        });
    }

    private void connectTcp() {
        try {
            NetLog.notifyIfAllowed(tag, "PingController:connectTcp: []= " + ServerIpManager.getInstance().pingResults.size());
        } catch (Exception e) {
            NetLog.logException(e);
        }
        boolean switchType = false;
        // Iterates a copy of pingResults taken at this point.
        ConcurrentMap<String, String> finalPingResults = new ConcurrentHashMap<String, String>();
        finalPingResults.putAll(ServerIpManager.getInstance().pingResults);
        for (Map.Entry<String, String> entry : finalPingResults.entrySet()) {
            String type = entry.getKey();
            NetLog.notifyIfAllowed(tag, "PingController:connectTcp: [发生切换的市场]= " + type);
            if (type.contains("l2")) {

                // Only when DeviceInfo.getToken() is "2" does an l2 key with a non-empty market
                // list get its tcp list restored, which counts as a switch.
                if ("2".equals(DeviceInfo.getToken())) {
                    String field = type.replace("tcp", "");
                    String[] array = ServerIpManager.getInstance().serverIpsByName.get(field);
                    if (array != null && array.length > 0) {
                        String domains = SettingsStore.getInstance().getAllServerIp();
                        ServerIpManager.getInstance().restoreSiteByMarket("tcp" + field, domains);
                        switchType = true;
                    }
                }

            }
            ServerIpManager.getInstance().postPingEvent(type, "pingfinish");
            try {
                NetLog.notifyIfAllowed(tag, ": connetTcpAfterSendIp: [quoteffff1111]Ds2=" + entry.getValue() + "  " + entry.getKey() + "  " + DeviceInfo.getToken());
            } catch (Exception e) {
                NetLog.logException(e);
            }
        }
        // Runs after the restores, so every tcp list is then reordered from the stored server
        // list.
        PingController.this.shuffleIps();
        NetLog.notifyIfAllowed(tag, "PingController:connectTcp: [nnnnnn]= " + switchType + " " + tcpRequested);

        if (switchType || tcpRequested) {
            EventMessage event = new EventMessage(6, "");
            EventBus.getDefault().postWithType(event, QuotePusher.class);
        }
        // Ends the round: later answers stop in connectTcpAfterSendIp.
        PingController.this.pingCounter = null;
    }

    private void pingServerIps(final SiteFilter sites) {
        final PingRequest request = new PingRequest();

        request.requestPing(sites.getIp(), new ResponseCallback() {

            @Override
            public void onResponse(BaseResponse response) {
                updateServerPingIps(sites, true);
            }

            @Override
            public void onError(int error, String msg) {
                updateServerPingIps(sites, false);
            }
        });
    }

    private void finishPing() {

        // Cleared first, so no later answer in this round calls finishPing again.
        pendingPings = null;
        if (isTcpEnabled) {
            BooleanResponse booleanResponse = new BooleanResponse();
            booleanResponse.success = true;
            HttpMessage event = new HttpMessage(5, true, booleanResponse);
            EventBus.getDefault().postWithType(event, RegisterRequest.class);
            GetServerIpController.getInstance().startPolling();
        } else {
            EventBus.getDefault().postWithType(new HttpMessage(0, true), AuthController.class);
        }
        refreshAllPings();
    }

    private void checkPingDone() {
        // When done, finishPing runs if it has not yet run. Otherwise only the pingfinish events
        // and the tcp reordering are repeated.
        if (pingCounter.decrementToZero()) {
            if (pendingPings == null) {
                refreshAllPings();
            } else {
                finishPing();
            }
        }
    }

    public void initPingCount(int count, boolean tcpSiteRequested) {
        NetLog.notifyIfAllowed(tag, "PingController:initGetServerPingIp: [count]=" + count);
        // Each pingServerIp answer counts this down, so call this before pinging.
        pingCounter.reset(count);
        tcpRequested = tcpSiteRequested;
    }

    public void initServerPing(int count, boolean enableTcp, ConcurrentHashMap marketInfos) {
        // count is the number of pingAuthOrEcho calls to expect, and the keys of marketInfos are
        // the markets that must answer before finishPing.
        pingCounter.reset(count);
        pendingPings = marketInfos;
        isTcpEnabled = enableTcp;
    }

    public void pingAuthOrEcho(SiteFilter site) {
        NetLog.notifyIfAllowed(tag, "PingController:pingIpFromAuthOrEcho: [market]=" + site.getMarkets() + " " + site.getIp());
        // An empty address is counted as done and is not pinged.
        if (TextUtils.isEmpty(site.getIp())) {
            checkPingDone();
            return;
        }
        pingAuthIps(site);
    }

    public void setCallback(PingCallback callback) {
        this.callback = callback;
    }

    public void pingServerIp(SiteFilter site) {
        NetLog.notifyIfAllowed(tag, "PingController:pingGetServerIp: [market, ips]=" + site.getMarkets() + " " + site.getIp());
        if (TextUtils.isEmpty(site.getIp())) {
            // An empty address counts as a finished ping without sending one; if it is the last
            // one counted, the TCP connect runs.
            connectTcpAfterSendIp();
            return;
        }
        pingServerIps(site);
    }
}
