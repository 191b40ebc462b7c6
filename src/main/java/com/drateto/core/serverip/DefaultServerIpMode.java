/*
 * Runs the default way of choosing server addresses. It parses site lists from a JSON reply,
 * stores them in ServerIpManager and pings them with PingController. It retires a failed address
 * by filtering it out of its type's list, or, when only one address is left, by posting a ping
 * event for the type. Rounds started by requestServerIps and initLevelServers report back through
 * the shared callback. Two flags link the rounds: ipsRequested stops a second round from starting
 * while one runs, and connecting asks the running round to start one more, over all stored sites,
 * when it ends. The two change methods edit the address lists while holding the ServerIpManager
 * class lock.
 */
package com.drateto.core.serverip;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.auth.PingController;
import com.drateto.core.bean.SiteFilter;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.eventbus.EventBus;
import com.drateto.core.eventbus.HttpMessage;
import com.drateto.core.log.NetLog;
import com.drateto.core.model.SettingsStore;
import com.drateto.core.network.ExecutorPool;
import com.drateto.core.network.ServerIpManager;
import com.drateto.core.request.RegisterRequest;
import com.drateto.core.response.BooleanResponse;
import com.drateto.core.util.CodePairSet;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultServerIpMode implements ServerIpMode {

    private String logTag = DefaultServerIpMode.class.getSimpleName();
    // 连接中
    private boolean connecting;

    /**
     * True from the start of a round until the callback ends a round with no pending connect;
     * unlike connecting, it is read and written without locking.
     */
    private boolean ipsRequested;

    @Override
    public String getVersion() {
        return "v2";
    }

    @Override
    public void execute(Runnable runnable) {
        ExecutorPool.execute(runnable);
    }

    @Override
    public void connectByType(String type) {
        CodePairSet dialIps = ServerIpManager.getInstance().restoreServerIpsWithResult(type, true);
        // No stored site for the type, so instead of pinging, error -1006 goes on the event bus to
        // listeners of RegisterRequest.
        if (dialIps.isEmpty()) {
            BooleanResponse response = new BooleanResponse();
            response.success = false;
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setErrCode(-1006);
            errorInfo.setMessage("未获取到站点信息");

            // The failed response is the message payload and the ErrorInfo rides in data, so
            // listeners can read either one.
            HttpMessage msg = new HttpMessage(5, false, response);
            msg.data = errorInfo;
            EventBus.getDefault().postWithType(msg, RegisterRequest.class);
        } else {
            // The controller is given the site count and codes before the first ping is sent; each
            // site then goes through pingAuthOrEcho.
            PingController pingController = new PingController();
            pingController.initServerPing(dialIps.size(), true, dialIps.getCodes());
            for (SiteFilter site : dialIps) {
                pingController.pingAuthOrEcho(site);
            }
        }
    }

    @Override
    public void onServerIpSuccess(String type, String ip) {
        NetLog.notifyIfAllowed("DefaultMode", "sendServerIpSuccess= " + type + " " + ip + " " + ipsRequested);
        // A success during a running round only marks connecting, so the callback starts one extra
        // round over all stored sites when this round ends. Otherwise this success starts a round
        // itself and passes the type as the sites argument.
        if (ipsRequested) {
            markConnecting();
        } else {
            markIpsRequested();
            requestServerIps(type);
        }
    }

    @Override
    public void onServerIpError(String type, String ip) {

    }

    @Override
    public void parseServerIps(JSONObject jsonObj) throws JSONException {
        // 服务器ip数据
        JSONObject jo = null;
        // In legacy mode the argument is ignored and the sites come from the JSON string in
        // ServerIpManager.extraServerIps. Otherwise the reply must hold a quote object, or
        // getJSONObject throws JSONException.
        if (DeviceInfo.legacyFlag) {
            jo = new JSONObject(ServerIpManager.extraServerIps);
        } else {
            jo = jsonObj.getJSONObject("quote");
        }

        // 要对ip进行ping检测
        CodePairSet codePairSet = new CodePairSet();
        Iterator<String> keys = jo.keys();
        // Each key names a site type whose value is an array of objects. Their ip strings are
        // collected in order, and an object without ip adds an empty string. A value that is not
        // an array, or an element that is not an object, throws JSONException out of this method.
        while (keys.hasNext()) {
            String key = keys.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            JSONArray ja = jo.getJSONArray(key);
            String[] ips = new String[ja.length()];
            for (int i = 0; i < ja.length(); i++) {
                JSONObject ops = ja.getJSONObject(i);
                String ip = ops.optString("ip", "");
                ips[i] = ip;
            }

            // auth站点只保存，不参与ping
            if (key.equals("auth")) {
                ServerIpManager.getInstance().applyAuthServerIps(ips);
                continue;
            }
            // Example: {"auth":[{"ip":"h1"}],"X":[{"ip":"h2"},{"ip":"h3"}]} stores h1 as the auth
            // list, and adds X with h2 and h3 both to the manager and to the ping set.
            ServerIpManager.getInstance().addServerIps(key, ips);
            codePairSet.addCodePairs(key, ips);
        }

        // The combined site list is saved after the loop, so onPingFinished and initLevelServers,
        // which read it back from SettingsStore, see this reply's sites.
        String allServerIp = ServerIpManager.getInstance().getAllServerIps();
        SettingsStore.getInstance().setAllServerIp(allServerIp);

        // Empty when the reply had no non-empty key other than auth; a failure message then goes
        // to RegisterRequest listeners instead of a ping round.
        if (codePairSet.isEmpty()) {
            HttpMessage msg = new HttpMessage(5, false, "auth返回站点为空");
            EventBus.getDefault().postWithType(msg, RegisterRequest.class);
        } else {
            PingController pingController = new PingController();
            pingController.initServerPing(codePairSet.size(), false, codePairSet.getCodes());
            for (SiteFilter site : codePairSet) {
                pingController.pingAuthOrEcho(site);
            }
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void cancel(Runnable runnable) {
        ExecutorPool.cancel(runnable);
    }

    @Override
    public void changeServerIp(String atype, String httpData) {
        // The class lock keeps this read, filter and write of serverIpsByName from interleaving
        // with changeTcpServerIp or other code that locks the same class.
        synchronized (ServerIpManager.class) {
            try {
                String type = atype;
                String ipdata = httpData;
                // INDEX types map to their l2 entry and OPTION types to the base entry, so XINDEX
                // becomes Xl2 and XOPTION becomes X. A type holding both markers follows only the
                // INDEX rule.
                if (type.contains("INDEX")) {
                    type = type.replace("INDEX", "");
                    type = type + "l2";
                } else if (type.contains("OPTION")) {
                    type = type.replace("OPTION", "");
                }
                String[] ttttt = ServerIpManager.getInstance().serverIpsByName.get(type);
                // A missing entry makes Arrays.asList throw on the null array; the inner catch
                // logs it so the method goes on.
                try {
                    NetLog.notifyIfAllowed(logTag, "Network:changeServerIP: [ttttt]=" + String.valueOf(Arrays.asList(ttttt)));
                } catch (Exception e) {
                    NetLog.logException(e);
                }
                if (type.contains("l2") && ttttt != null && ttttt.length > 0) {
                    // With more than one l2 address, the entry is replaced by whatever
                    // filterServerIps returns for the failed ipdata.
                    if (ttttt.length != 1) {
                        // 过滤用过的IP
                        String[] ret = ServerIpManager.getInstance().filterServerIps(ipdata, ttttt);
                        ServerIpManager.getInstance().serverIpsByName.put(type, ret);
                    } else {
                        // The last address is retired only if ipdata contains it as a substring,
                        // for example a failing URL built on that host. A failure for any other
                        // address returns with nothing changed.
                        if (!ipdata.contains(ttttt[0])) {
                            try {
                                NetLog.notifyIfAllowed(logTag, "Network:changeServerIP: [type, ipdata, httpData]=" + type + " " + ipdata + " 00= " + ttttt[0]);
                            } catch (Exception e) {
                                NetLog.logException(e);
                            }
                            return;
                        } else {
                            // 默认的ip需要清除掉
                            ServerIpManager.getInstance().serverIpsByName.put(type, new String[0]);
                            // The tcp-prefixed entry of the same type is emptied too, so neither
                            // entry keeps the address before postPingEvent reports the failure for
                            // the type.
                            ServerIpManager.getInstance().serverIpsByName.put("tcp" + type, new String[0]);
                            // 通知去切换ip
                            ServerIpManager.getInstance().postPingEvent(type, "httpfail");
                        }
                    }
                } else {
                    // No usable l2 list, so fall back to the base type: Xl2 is handled with the X
                    // entry.
                    if (type.contains("l2")) {
                        type = type.replace("l2", "");
                        ttttt = ServerIpManager.getInstance().serverIpsByName.get(type);
                    }
                    if (ttttt != null && ttttt.length > 0) {
                        if (ttttt.length != 1) {
                            // 过滤用过的IP
                            String[] ret = ServerIpManager.getInstance().filterServerIps(ipdata, ttttt);
                            ServerIpManager.getInstance().serverIpsByName.put(type, ret);
                        } else {
                            // Unlike the l2 branch, the single base address stays in its entry;
                            // only the ping event is posted.
                            if (!ipdata.contains(ttttt[0])) {
                                NetLog.notifyIfAllowed(logTag, "Network:changeServerIP: [type, ipdata, httpData]=" + type + " " + ipdata + " 00= " + ttttt[0]);
                                return;
                            } else {
                                NetLog.notifyIfAllowed(logTag, "Network:changeServerIP: [defaultttt6666]=" + type);
                                // 通知去切换ip
                                ServerIpManager.getInstance().postPingEvent(type, "httpfail");
                            }
                        }
                    } else {
                        // The type has no addresses at all, so the ping event is posted straight
                        // away.
                        ServerIpManager.getInstance().postPingEvent(type, "httpfail");
                    }
                }
                NetLog.notifyIfAllowed(logTag, "Network:changeServerIP: [type, ipdata, httpData]=" + type + " " + ipdata);
            } catch (Exception e) {
                NetLog.logException(e);
            }
        }
    }

    @Override
    public String getLegacyVersion() {
        return "v1";
    }

    @Override
    public void changeTcpServerIp(String atype, String httpData) {
        // Follows the same plan as changeServerIp for TCP entries, under the same class lock; the
        // differences are noted below.
        synchronized (ServerIpManager.class) {
            try {
                NetLog.dispatchIfAllowed(logTag, "Network:changeTCPServerIP: [type, changedIp]= " + atype + " " + httpData);
                String type = atype;
                String ipdata = httpData;
                // Any l2 in the type is removed before one is appended, so both tcpXl2INDEX and
                // tcpXINDEX become tcpXl2.
                if (type.contains("INDEX")) {
                    type = type.replace("INDEX", "");
                    type = type.replace("l2", "");
                    type = type + "l2";
                } else if (type.contains("OPTION")) {
                    type = type.replace("OPTION", "");
                }
                String[] ipData = ServerIpManager.getInstance().serverIpsByName.get(type);
                if (type.contains("l2") && ipData != null && ipData.length > 0) {
                    NetLog.notifyIfAllowed(logTag, "Network: changeTCPServerIP: [quotetcpIps111]= " + type + " " + httpData);
                    if (ipData.length != 1) {
                        String[] ret = ServerIpManager.getInstance().filterServerIps(ipdata, ipData);
                        ServerIpManager.getInstance().serverIpsByName.put(type, ret);
                    } else {
                        // Here the single l2 address must equal ipdata exactly, not just be
                        // contained in it.
                        if (!ipData[0].equals(ipdata)) {
                            return;
                        }
                        ServerIpManager.getInstance().serverIpsByName.put(type, new String[0]);
                        // The matching entry without tcp is emptied too, so tcpXl2 clears both
                        // tcpXl2 and Xl2.
                        String tmptype = type.replace("tcp", "");
                        ServerIpManager.getInstance().serverIpsByName.put(tmptype, new String[0]);
                        ServerIpManager.getInstance().postPingEvent(type, "httpfail");
                    }
                } else {
                    if (type.contains("l2")) {
                        type = type.replace("l2", "");
                    }

                    // Looks the entry up again after stripping l2; a type without l2 just reads
                    // the same key a second time.
                    ipData = ServerIpManager.getInstance().serverIpsByName.get(type);
                    // The type has no address left, so the ping event is posted straight away.
                    if (ipData == null || ipData.length == 0) {
                        ServerIpManager.getInstance().postPingEvent(type, "httpfail");
                    } else {
                        if (ipData.length != 1) {
                            // 过滤用过的IP
                            String[] ret = ServerIpManager.getInstance().filterServerIps(ipdata, ipData);
                            ServerIpManager.getInstance().serverIpsByName.put(type, ret);
                        } else {
                            // The last address stays in its entry and is reported only when ipdata
                            // contains it.
                            if (!ipdata.contains(ipData[0])) {
                                NetLog.notifyIfAllowed(logTag, "Network:changeTCPServerIP: [ttttttt]=" + type + " " + ipdata + " 00= " + ipData[0]);
                                return;
                            }
                            ServerIpManager.getInstance().postPingEvent(type, "httpfail");
                        }
                    }
                }
            } catch (Exception e) {
                NetLog.logException(e);
            }
        }
    }

    @Override
    public String getAppServerPath() {
        return "/service/getAppServerIP";
    }

    /**
     * Ping结束之后会回调
     */
    private PingController.PingCallback callback = new PingController.PingCallback() {
        @Override
        public void onPingFinished() {
            // Order matters here. connecting is cleared before the new round because
            // requestServerIps can call back here at once when nothing is restored, and that
            // nested call must take the else branch instead of looping.
            if (isConnecting()) {
                clearConnecting();
                String sites = SettingsStore.getInstance().getAllServerIp();
                requestServerIps(sites);
            } else {
                // No connect arrived during the round, so the next success or requestIpsOnce may
                // start a new one.
                ipsRequested = false;
            }
        }
    };

    /**
     * 请求服务器IP
     */
    private void requestServerIps(String sites) {
        HashSet<SiteFilter> siteFilters = ServerIpManager.getInstance().restoreServerIpsWithResult(sites, true);
        // An empty restore ends the round through the callback at once, so the flags end up as
        // they would after a real round.
        if (siteFilters.isEmpty()) {
            callback.onPingFinished();
        } else {
            // All sites share one controller sized to the set, and the shared callback is attached
            // before the first ping is sent.
            PingController pingController = new PingController();
            pingController.setCallback(callback);
            pingController.initPingCount(siteFilters.size(), true);
            for (SiteFilter site : siteFilters) {
                pingController.pingServerIp(site);
            }
        }
    }

    /**
     * 添加服务器ip
     */
    private void fillServerIps(String sites, CodePairSet ips, ConcurrentHashMap<String, String> map) {
        if (map == null || map.isEmpty()) {
            return;
        }

        // Only entries with a non-empty value count. Removing tcp from the key means tcpX and X
        // both look up addresses for X in the given sites, and any non-empty result is added under
        // X.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() != null && !entry.getValue().equals("")) {
                String infoType = entry.getKey();
                // 去掉类型中的tcp
                if (infoType.contains("tcp")) {
                    infoType = infoType.replace("tcp", "");
                }

                String[] serverIps = ServerIpManager.getInstance()
                        .getServerIpsByType(infoType, sites);
                if (serverIps != null && serverIps.length > 0) {
                    ips.addCodePairs(infoType, serverIps);
                }
                // A failure while building the log line is caught, so the remaining entries are
                // still processed.
                try {
                    NetLog.notifyIfAllowed(logTag,
                            "GetServerIpController:initLevel: [ips, map, size, infoLevelStatusMap]=" +
                                    map.size() + " " + entry.getValue() + "  " + entry.getKey() + "  " +
                                    DeviceInfo.getToken());
                } catch (Exception e) {
                    NetLog.logException(e);
                }
            }
        }
    }

    private void markIpsRequested() {
        ipsRequested = true;
    }

    /**
     * 根据ping结果请求服务器IP
     */
    private void initLevelServers() {
        // The ping results serve as the list of types to query. With none, or when no type yields
        // an address, the round ends at once through the callback.
        ConcurrentHashMap<String, String> map = ServerIpManager.getInstance().pingResults;
        if (map.isEmpty()) {
            callback.onPingFinished();
            return;
        }

        String sites = SettingsStore.getInstance().getAllServerIp();
        CodePairSet ips = new CodePairSet();
        fillServerIps(sites, ips, map);
        if (ips.isEmpty()) {
            callback.onPingFinished();
        } else {
            PingController pingController = new PingController();
            pingController.setCallback(callback);
            pingController.initPingCount(ips.size(), false);
            for (SiteFilter site : ips) {
                pingController.pingServerIp(site);
            }
        }
    }

    @Override
    public boolean requestIpsOnce() {
        // Returns true only for the call that found no round running and started one; calls made
        // before the callback resets ipsRequested return false. initLevelServers may finish at
        // once and reset the flag, but the result was fixed beforehand, so this call still returns
        // true.
        boolean first = !ipsRequested;
        if (!ipsRequested) {
            markIpsRequested();
            initLevelServers();
        }

        return first;
    }

    /**
     * Always returns false; these synchronized helpers lock connecting on this instance, a lock
     * ipsRequested does not have.
     */
    private synchronized boolean clearConnecting() {
        connecting = false;
        return connecting;
    }

    private synchronized boolean isConnecting() {
        return connecting;
    }

    /**
     * Always returns true.
     */
    private synchronized boolean markConnecting() {
        connecting = true;
        return connecting;
    }
}
