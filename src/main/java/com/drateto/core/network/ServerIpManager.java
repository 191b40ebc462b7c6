/*
 * Keeps the process-wide table of server addresses, keyed by market name, and picks the address a
 * request should use. Each market can also have a "tcp"-prefixed key for its tcp addresses and an
 * "l2" suffix for a second-level set. Address lists are loaded from, or written back to, a text
 * form of "key;addr,addr,@" entries, usually the string kept by SettingsStore. Ping events posted
 * through postPingEvent run one at a time on a single worker thread: outcomes are first recorded
 * in pingResults, and a later "pingfinish" or failure event reads that record to reload, empty or
 * keep address lists and to tell NetworkManager which level a market should use. getServerAddress
 * returns the first address of the chosen list, so the order comes from the shuffles done when
 * lists are loaded.
 */
package com.drateto.core.network;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.config.RuntimeFlags;
import com.drateto.core.log.NetLog;
import com.drateto.core.model.SettingsStore;
import com.drateto.core.serverip.ServerIpModeHolder;
import com.drateto.core.util.CodePairSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServerIpManager {
    private static ServerIpManager instance;
    private final String logTag = ServerIpManager.class.getSimpleName();
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Values are arrays in the order callers will use them; handlePingFinish stores empty arrays
     * to take a list out of use, and serialization skips such entries.
     */
    public ConcurrentHashMap<String, String[]> serverIpsByName = new ConcurrentHashMap<String, String[]>();
    /**
     * Maps a market key to the last status recorded for it, or to the market name itself after
     * getServerAddress reloads its list; any non-empty value marks the market as tracked for
     * recordPingResult.
     */
    public ConcurrentHashMap<String, String> pingResults = new ConcurrentHashMap();
    /**
     * Written by init with the application context, so it does not hold on to whatever component
     * called init.
     */
    public static Context context;
    public static volatile int netLevel = -1;
    /**
     * Replaces the whole auth list in refreshAuthServerIps when DeviceInfo.legacyFlag is set.
     */
    public static String overrideAuthIps = "";
    public static String extraServerIps = "";
    /**
     * Selects which of the two address sets getDefaultServerIps returns.
     */
    public static boolean preferPrimaryServers = true;

    private ServerIpManager() {
    }

    /**
     * Creates the single instance lazily, checking again inside the class lock so two threads
     * racing on the first call do not build two instances.
     */
    public static ServerIpManager getInstance() {
        if (instance == null) {
            synchronized (ServerIpManager.class) {
                if (instance == null) {
                    instance = new ServerIpManager();
                }
            }
        }

        return instance;
    }

    /**
     * Routes by status text: anything containing "pingfail" or "pingsuccess" is only recorded,
     * exactly "pingfinish" acts on the recorded result, and every other status is handled as a
     * failure of the market. Exceptions are logged and not rethrown.
     */
    private void dispatchPingEvent(final String market, final String status) {
        NetLog.notifyIfAllowed(logTag, "Network:changeMarketType: [SetInfoLevelListener]= " + market + " " + status);
        try {
            if (status.contains("pingfail") || status.contains("pingsuccess")) {
                recordPingResult(market, status);
            } else if ("pingfinish".equals(status)) {
                handlePingFinish(market, status);
            } else {
                handlePingFail(market, status);
            }
        } catch (Exception e) {
            NetLog.logException(e);
        }
    }

    /**
     * Marks the market failed and decides the level it falls to. For a second-level name, the base
     * market returns to "level1", but only when the device token is "2". For a base market the
     * level becomes "none", unless the code is enabled in MarketLevelManager and second-level
     * addresses exist; in that case the level is left unchanged so the second-level set can keep
     * serving.
     */
    private void handlePingFail(String market, String status) {
        try {
            // Only "tcp" is removed here, so "tcpquotel2" becomes "quotel2" and the "l2" test
            // below still sees it.
            final String marketName = market.replace("tcp", "");
            pingResults.put(marketName, "pingfail");
            NetLog.notifyIfAllowed(logTag, "Network:httpFailChangeLevel: []= " + marketName + " " + status);

            if (!TextUtils.isEmpty(marketName)) {
                if (marketName.contains("l2")) {
                    NetLog.notifyIfAllowed(logTag, "Network:httpFailChangeLevel: [llll2222]= " + marketName + " " + status);
                    if ("2".equals(DeviceInfo.getToken())) {
                        final NetworkManager networkManager = NetworkManager.getInstance();
                        // Strips "l2" to get the base market, for example "quotel2" becomes
                        // "quote".
                        networkManager.setLevelStatus(marketName.replace("l2", ""), "level1");
                    }
                } else {
                    final String[] srcs = serverIpsByName.get(marketName + "l2");
                    if (MarketLevelManager.getInstance().isCodeEnabled(marketName)) {
                        NetLog.notifyIfAllowed(logTag, "Network:httpFailChangeLevel: [lll222lllll]=" + market + " " + status);
                        if (srcs != null && srcs.length != 0) {
                            return;
                        }

                        // A tcp failure reloads that tcp key's addresses from the stored data
                        // before the level drops, so the list is fresh and reshuffled when it is
                        // used again.
                        if (market.contains("tcp")) {
                            final String ipData = SettingsStore.getInstance().getAllServerIp();
                            restoreSiteByMarket(market, ipData);
                        }

                        NetLog.notifyIfAllowed(logTag, "Network:httpFailChangeLevel: [lll222nnnnnnn]=" + marketName + " " + status);
                        final NetworkManager networkManager2 = NetworkManager.getInstance();
                        networkManager2.setLevelStatus(marketName, "none");
                    } else {
                        NetLog.notifyIfAllowed(logTag, "Network:httpFailChangeLevel: [lll111nooooo]=" + market + " " + status);
                        if (market.contains("tcp")) {
                            final String ipData = SettingsStore.getInstance().getAllServerIp();
                            restoreSiteByMarket(market, ipData);
                        }
                        final NetworkManager networkManager3 = NetworkManager.getInstance();
                        networkManager3.setLevelStatus(marketName, "none");
                    }
                }
            }
        } catch (Exception e) {
            NetLog.logException(e);
        }
    }

    /**
     * Acts on the result that recordPingResult stored once a round of pings ends, then removes or
     * keeps that record and may change the market level.
     */
    private void handlePingFinish(String market, String status) {
        NetLog.notifyIfAllowed(logTag, "Network:pingFinish: [00000]= " + market + " " + status);
        // marketName has both "l2" and "tcp" removed and is what NetworkManager levels use, while
        // marketName2 keeps "l2" and is the key for ping records and address lists; for
        // "tcpquotel2" they are "quote" and "quotel2".
        final String marketName = market.replace("l2", "").replace("tcp", "");
        final String marketName2 = market.replace("tcp", "");
        final String ipdata = pingResults.get(marketName2);
        // No recorded result means no ping outcome arrived for this market, so there is nothing to
        // act on.
        if (TextUtils.isEmpty(ipdata)) {
            pingResults.remove(marketName2);
            return;
        }

        NetLog.notifyIfAllowed(logTag, "Network:pingFinish: [market, ipdata]=" + ipdata + " " + market + " " + status);
        if (market.contains("l2")) {
            NetLog.notifyIfAllowed(logTag, "Network:pingFinish: [1111111]=" + ipdata + " " + market + " " + status);

            // Only with token "2" does a second-level outcome change the market level; other
            // tokens just refresh or empty the second-level lists.
            final boolean equals = "2".equals(DeviceInfo.getToken());
            if (!equals) {
                // Success clears both ping records and reloads the tcp second-level list from the
                // stored data, so it starts again in a fresh order.
                if ("pingsuccess".equals(ipdata)) {
                    removeMarketType(marketName2);
                    final String marketName3 = "tcp" + marketName2;
                    removeMarketType(marketName3);
                    final String ipData2 = SettingsStore.getInstance().getAllServerIp();
                    restoreSiteByMarket(marketName3, ipData2);
                } else if ("pingfail".equals(ipdata)) {
                    final String s = "tcp" + marketName2;
                    // Failure puts empty arrays under both second-level keys; getServerAddress
                    // then skips them and falls back to the base market's list.
                    serverIpsByName.put(s, new String[0]);
                    serverIpsByName.put(marketName2, new String[0]);
                }
                return;
            } else {
                if ("pingsuccess".equals(ipdata)) {
                    removeMarketType(marketName2);
                    final String s2 = "tcp" + marketName2;
                    removeMarketType(s2);
                    final String ipData3 = SettingsStore.getInstance().getAllServerIp();
                    restoreSiteByMarket(s2, ipData3);
                    NetLog.notifyIfAllowed(logTag, "Network:pingFinish: [2222222]=" + ipdata + " " + market + " " + status);
                    NetworkManager.getInstance().setLevelStatus(marketName, "level2");
                    return;
                } else {
                    if (!"pingfail".equals(ipdata)) {
                        return;
                    }

                    // When the market was at "level2", control falls through to the final step and
                    // drops it to "level1"; any other level is left as is.
                    final String level = NetworkManager.getInstance().getLevel(marketName);
                    NetLog.notifyIfAllowed(logTag, "Network:pingFinish: [333333]=" + ipdata + " " + market + " " + status + " " + level);
                    final String s3 = "tcp" + marketName2;
                    serverIpsByName.put(s3, new String[0]);
                    serverIpsByName.put(marketName2, new String[0]);
                    if (!"level2".equals(level)) {
                        return;
                    }

                    NetLog.notifyIfAllowed(logTag, "Network:pingFinish: [44444]=" + ipdata + " " + market + " " + status);
                }
            }
        } else {
            // The base market's second-level addresses decide whether a success can move it up to
            // "level2".
            final String[] market2 = serverIpsByName.get(marketName + "l2");
            if ("pingsuccess".equals(ipdata)) {
                removeMarketType(marketName2);
                final String s4 = "tcp" + marketName2;
                removeMarketType(s4);
                final String ipData4 = SettingsStore.getInstance().getAllServerIp();
                restoreSiteByMarket(s4, ipData4);

                // Promotion needs a non-empty second-level list and the code enabled; otherwise a
                // success ends at the "level1" step below.
                if (market2 != null && market2.length > 0 && MarketLevelManager.getInstance().isCodeEnabled(marketName)) {
                    final String s5 = marketName2 + "l2";
                    removeMarketType(s5);
                    final String s6 = "tcp" + marketName2 + "l2";
                    removeMarketType(s6);
                    restoreSiteByMarket(s6, ipData4);
                    NetworkManager.getInstance().setLevelStatus(marketName, "level2");
                    return;
                }
            } else {
                // A failure drops the market to "none" when the token is "1" or no second-level
                // list exists; with a second-level list and another token the level is kept, as it
                // is for any other recorded value.
                if ("pingfail".equals(ipdata) && ("1".equals(DeviceInfo.getToken()) || market2 == null || market2.length == 0)) {
                    NetworkManager.getInstance().setLevelStatus(marketName, "none");
                }
                return;
            }
        }
        // Reached by a base-market success without promotion, and by a token-"2" second-level
        // failure while the market is at "level2".
        NetworkManager.getInstance().setLevelStatus(marketName, "level1");
    }

    /**
     * Both the plain key and its "tcp"-prefixed key are updated when each is already tracked; a
     * success for a market with neither key tracked is dropped.
     */
    private void recordPingResult(String market, String status) {
        boolean needNotify = false;
        // Known entries are updated; only a market with no entry at all gets a failure recorded below
        final boolean missing = TextUtils.isEmpty(pingResults.get(market));
        if (!missing) {
            pingResults.put(market, status);
        }
        // A tracked tcp key is updated even when the plain key is not; needNotify then stays
        // false, so the plain key is not created.
        if (!TextUtils.isEmpty(pingResults.get("tcp" + market))) {
            pingResults.put("tcp" + market, status);
        } else {
            needNotify = missing;
        }
        if (needNotify && status.contains("pingfail")) {
            NetLog.notifyIfAllowed(logTag, "Network:changeMarketType: [11111]= " + market + " " + status);
            pingResults.put(market, status);
        }
    }

    public CodePairSet restoreServerIpsWithResult(String ip_data, boolean countChange) {
        CodePairSet ret = null;
        if (countChange) {
            ret = new CodePairSet();
        }
        NetLog.notifyIfAllowed(logTag, "Network: restoreAllServerIP: [ppppp]=" + ip_data);
        try {
            if (!TextUtils.isEmpty(ip_data)) {
                final String[] ips = ip_data.split("@");
                int length = ips.length;

                // The clear happens before parsing, so markets missing from the new data lose
                // their addresses; if an exception escapes the loop, the table keeps only the
                // entries parsed so far.
                serverIpsByName.clear();
                for (int i = 0; i < length; ++i) {
                    final String ip = ips[i];
                    final String[] keyAndIp = ip.split(";");
                    String[] http_ip = null;

                    final List<String> tcpList = new ArrayList<String>();
                    final List<String> httpList = new ArrayList<String>();
                    try {
                        // An entry without ";" has no address part; the index error is caught
                        // here, so that key gets no lists and parsing moves on. Trailing empty
                        // parts after the final "," are dropped by split.
                        final String[] tcpAndHttp = keyAndIp[1].split(",");
                        for (final String aTcpAndHttp : tcpAndHttp) {
                            if (aTcpAndHttp.contains("tcp")) {
                                tcpList.add(aTcpAndHttp);
                            } else {
                                httpList.add(aTcpAndHttp);
                            }
                        }
                    } catch (Exception ex) {
                        NetLog.logException(ex);
                    }

                    if (tcpList.size() > 0) {
                        // A key that already carries "tcp" is used as is; otherwise the tcp
                        // addresses go under "tcp" plus the key, so "quote" feeds "tcpquote".
                        if (keyAndIp[0].contains("tcp")) {
                            serverIpsByName.put(keyAndIp[0],
                                    shuffleInPlace(tcpList.toArray(new String[tcpList.size()])));
                        } else {
                            serverIpsByName.put("tcp" + keyAndIp[0],
                                    shuffleInPlace(tcpList.toArray(new String[tcpList.size()])));
                        }
                    }

                    final int count = httpList.size();
                    http_ip = new String[count];
                    httpList.toArray(http_ip);

                    if (countChange && isDataServerType(keyAndIp[0])) {
                        ret.addCodePairs(keyAndIp[0], http_ip);
                    }

                    // A key with no http addresses gets no plain entry, since the table was
                    // cleared.
                    if (http_ip.length > 0) {
                        serverIpsByName.put(keyAndIp[0], http_ip);
                    }
                }
            }
        } catch (Exception ex2) {
            NetLog.logException(ex2);
        }
        return ret;
    }

    /**
     * Returns the built-in fallback addresses as one comma-separated string of five entries,
     * chosen by preferPrimaryServers. Callers split it on ","; refreshAuthServerIps removes
     * repeats through a set, while applyAuthServerIps appends the parts as they are.
     */
    public String getDefaultServerIps() {
        String firstIp = "http://203.0.113.1:22016";
        String secondIp;
        String thirdIp;
        String fourthIp;
        String fifthIp;
        if (preferPrimaryServers) {
            secondIp = "http://203.0.113.2:22016";
            fourthIp = "http://203.0.113.3:22016";
            fifthIp = "http://203.0.113.4:22016";
            thirdIp = "http://203.0.113.5:22016";
            firstIp = "http://203.0.113.6:22016";
        } else {
            fifthIp = "http://203.0.113.7:22016";
            secondIp = "http://203.0.113.1:22016";
            thirdIp = "http://203.0.113.1:22016";
            fourthIp = "http://203.0.113.1:22016";
        }
        return firstIp + "," + secondIp + "," + thirdIp + "," + fourthIp + "," + fifthIp;
    }

    /**
     * Writes the given table in the same "key;addr,addr,@" form that the parse methods read,
     * skipping keys whose arrays are empty. Every address is followed by "," and every entry by
     * "@", which split discards later. Entry order follows the Hashtable's enumeration, which is
     * not sorted.
     */
    public String serializeServerIps(Hashtable<String, String[]> serverIpsByMarket) {
        final StringBuffer sb = new StringBuffer();
        try {
            final Enumeration<String> serverIpKeys = serverIpsByMarket.keys();
            while (serverIpKeys.hasMoreElements()) {
                final String k = serverIpKeys.nextElement();
                if (serverIpsByMarket.get(k).length != 0) {
                    sb.append(k);
                    sb.append(";");
                    final String[] values = serverIpsByMarket.get(k);
                    for (int i = 0; i < values.length; ++i) {
                        sb.append(values[i]);
                        sb.append(",");
                    }
                    sb.append("@");
                }
            }
            NetLog.notifyIfAllowed(logTag, "Network: getAllServerIP: [ppppp]=" + sb.toString());
        } catch (Exception e) {
            NetLog.logException(e);
        }
        return sb.toString();
    }

    /**
     * Replaces the live table with the parsed entries, storing each key's addresses without
     * separating tcp from http, and returns a HashMap holding the same arrays. Keys containing
     * "tcp" get their arrays shuffled first; other keys keep the order of the data. Entries
     * without ";" are stored with an empty array, and empty input leaves the table untouched.
     */
    public HashMap parseServerIpMap(String ip_data) {
        NetLog.notifyIfAllowed(logTag, "Network: restoreAllServerIP: [ppppp]=" + ip_data);
        final HashMap<String, String[]> ips = new HashMap<String, String[]>();
        try {
            if (!TextUtils.isEmpty(ip_data)) {
                String[] http_ip = null;
                serverIpsByName.clear();
                final String[] src = ip_data.split("@");
                for (final String keyAndIp2 : src) {
                    final String[] keyAndIp = keyAndIp2.split(";");
                    if (keyAndIp[0] != null) {
                        final List<String> httpList2 = new ArrayList<String>();

                        try {
                            final String[] tcp_http = keyAndIp[1].split(",");
                            for (final String unit : tcp_http) {
                                httpList2.add(unit);
                            }
                        } catch (Exception ex) {
                            NetLog.logException(ex);
                        }

                        NetLog.notifyIfAllowed(logTag, "Network:restoreAllServerIP: [src]= " + keyAndIp[0] + " tcp=  http= " + httpList2);

                        http_ip = new String[httpList2.size()];
                        httpList2.toArray(http_ip);
                        if (keyAndIp[0].contains("tcp")) {
                            http_ip = shuffleInPlace(http_ip);
                        }
                        ips.put(keyAndIp[0], http_ip);
                        serverIpsByName.put(keyAndIp[0], http_ip);
                    }
                }
            }
        } catch (Exception ex2) {
            NetLog.logException(ex2);
        }

        return ips;
    }

    /**
     * this.context writes the static field, so one call applies to every user of the class.
     */
    public void init(final Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Queues the event on the single worker thread, so ping events are handled one at a time, in
     * the order posted, and never on the caller's thread.
     */
    public void postPingEvent(final String market, final String status) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                dispatchPingEvent(market, status);
            }
        });
    }

    /**
     * Does nothing unless RuntimeFlags.enabled is set; otherwise hands both values to
     * ServerIpModeHolder.
     */
    public void reportNetworkLog(final String ip, final String ips, final PushMessage callback) {
        if (!RuntimeFlags.enabled) {
            return;
        }
        ServerIpModeHolder.getInstance().changeServerIp(ip, ips);
    }

    /**
     * Splits the given addresses by whether they contain "tcp". Tcp ones go, in a fresh random
     * order, under "tcp" plus serverName; the others go under serverName in the given order. A
     * side with no addresses leaves its existing entry as it is, and a null array is treated as
     * empty.
     */
    public void addServerIps(final String serverName, final String[] serverIps) {
        NetLog.notifyIfAllowed(logTag, "Network:addServerIP: [name, ips]=" + serverName + " ");
        String[] ips = serverIps;
        if (ips == null) {
            ips = new String[0];
        }
        List<String> tcpList = null;
        final List<String> httpList = new ArrayList<String>();
        String[] array;
        for (int length = (array = ips).length, i = 0; i < length; ++i) {
            final String ip = array[i];
            NetLog.notifyIfAllowed(logTag, "Network:addServerIP: [name, ips]=  " + serverName + " " + ip);
            try {
                // A null element throws here; the catch logs it and moves on to the next address.
                if (ip.contains("tcp")) {
                    if (tcpList == null) {
                        tcpList = new ArrayList<String>();
                    }
                    tcpList.add(ip);
                } else {
                    httpList.add(ip);
                }
            } catch (Exception ex) {
                NetLog.logException(ex);
            }
        }
        if (tcpList != null) {
            NetLog.notifyIfAllowed(logTag, "Network:addServerIP: [name,tcccc]=" + serverName + " " + tcpList);
            // The array passed in is a new one from toArray, so shuffledCopy overwriting its input
            // does not touch tcpList.
            final String[] tcpArray = shuffledCopy(tcpList.toArray(new String[tcpList.size()]));
            serverIpsByName.put("tcp" + serverName, tcpArray);
        }
        final String[] httpArray = httpList.toArray(new String[httpList.size()]);
        NetLog.notifyIfAllowed(logTag, "Network:addServerIP: [name, httttt]= " + serverName + " " + httpList);
        if (httpArray.length > 0) {
            serverIpsByName.put(serverName, httpArray);
        }
    }

    public void applyAuthServerIps(String[] ips) {
        if (ips == null || ips.length == 0) {
            return;
        }
        final List<String> authList = new ArrayList<String>();
        final StringBuilder sb = new StringBuilder();

        final String[] defaults = getInstance().getDefaultServerIps().split(",");

        if (ips != null && ips.length > 0) {
            for (final String ipData : ips) {
                boolean isDefault = false;
                for (final String defaultIp : defaults) {
                    if (defaultIp.equals(ipData)) {
                        isDefault = true;
                        break;
                    }
                }
                if (isDefault) {
                    continue;
                }

                authList.add(ipData);
                sb.append(ipData);
                sb.append(",");
            }
        }
        authList.addAll(Arrays.asList(defaults));

        String res = sb.toString();
        // Drops the trailing comma; when every given address was a default, res stays empty and an
        // empty string is saved.
        if (!TextUtils.isEmpty(res) && res.length() > 1) {
            res = res.substring(0, res.length() - 1);
        }

        final String[] ping_ips = new String[authList.size()];
        authList.toArray(ping_ips);

        // Both keys get the same array instance, so changing an element through one key changes
        // the other.
        serverIpsByName.put("auth", ping_ips);
        serverIpsByName.put("echo", ping_ips);

        SettingsStore.getInstance().setAuth(res);
    }

    /**
     * Serializes the live table in the same form as serializeServerIps, so the result can be
     * stored and later passed to restoreServerIpsWithResult or restoreSiteByMarket. Keys with
     * empty arrays, such as lists emptied after a failed ping, are left out.
     */
    public String getAllServerIps() {
        final StringBuffer sb = new StringBuffer();
        final Enumeration<String> serverIpKeys = serverIpsByName.keys();
        while (serverIpKeys.hasMoreElements()) {
            final String k = serverIpKeys.nextElement();
            if (serverIpsByName.get(k).length != 0) {
                sb.append(k);
                sb.append(";");
                final String[] values = serverIpsByName.get(k);
                for (int i = 0; i < values.length; ++i) {
                    sb.append(values[i]);
                    sb.append(",");
                }
                sb.append("@");
            }
        }
        NetLog.notifyIfAllowed(logTag, "Network: getAllServerIP: [ppppp]=" + sb.toString());
        return sb.toString();
    }

    /**
     * Reads only the entries whose key contains "tcp" and returns their addresses in data order,
     * without touching the live table. Entries without ";" map to an empty list.
     */
    public HashMap<String, List<String>> parseTcpServerIps(String ip_data) {
        NetLog.notifyIfAllowed(logTag, "Network: restoreAllServerIP: [ppppp]=" + ip_data);
        final HashMap<String, List<String>> ips = new HashMap<String, List<String>>();
        try {
            if (!TextUtils.isEmpty(ip_data)) {
                final String[] src = ip_data.split("@");
                for (final String keyAndIp2 : src) {
                    final String[] keyAndIp = keyAndIp2.split(";");
                    if (keyAndIp[0] == null ||
                            !keyAndIp[0].contains("tcp")) {
                        continue;
                    }

                    final List<String> tcpList = new ArrayList<String>();
                    try {
                        final String[] tcp_http = keyAndIp[1].split(",");
                        for (final String unit : tcp_http) {
                            tcpList.add(unit);
                        }
                    } catch (Exception ex) {
                        NetLog.logException(ex);
                    }

                    NetLog.notifyIfAllowed(logTag, "Network:restoreAllServerIP: [src]= " + keyAndIp[0] + " tcp=  http= " + tcpList);
                    ips.put(keyAndIp[0], tcpList);
                }
            }
        } catch (Exception ex2) {
            NetLog.logException(ex2);
        }

        return ips;
    }

    /**
     * Does nothing unless RuntimeFlags.enabled is set; otherwise asks ServerIpModeHolder to switch
     * the tcp address for the market.
     */
    public void reportNetworkError(final String marketName, final String sip) {
        if (!RuntimeFlags.enabled) {
            return;
        }
        ServerIpModeHolder.getInstance().changeTcpServerIp(marketName, sip);
    }

    /**
     * When src contains the first address as a substring, returns the addresses not contained in
     * src, keeping at least one; otherwise it returns ips unchanged, even if src contains later
     * entries. With src "a,b" and ips [a,b,c] the result is [c]; with ips [a,b] it is [b], since
     * the last removal would empty the list. An empty ips array throws at ips[0], which is caught,
     * and the array is returned as is.
     */
    public String[] filterServerIps(String src, final String[] ips) {
        try {
            if (src.contains(ips[0])) {
                // The copy-on-write list's iterator walks a snapshot, so removing elements during
                // the loop raises no concurrent-modification error.
                final CopyOnWriteArrayList<String> list = new CopyOnWriteArrayList<String>(Arrays.asList(ips));
                final Iterator<String> it = list.iterator();
                while (it.hasNext()) {
                    final String ip = it.next();
                    try {
                        if (src.contains(ip) && list.size() > 1) {
                            list.remove(ip);
                        }
                    } catch (Exception ex) {
                        NetLog.logException(ex);
                    }
                }
                final String[] correct_ips = new String[list.size()];
                list.toArray(correct_ips);
                return correct_ips;
            }
        } catch (Exception ex2) {
            NetLog.logException(ex2);
        }

        return ips;
    }

    /**
     * Builds a random permutation by repeatedly drawing from the unused front of the input and
     * filling the drawn slot with the last unused element. For [a,b,c] with draws 1, 0, 0, the
     * output is [b,a,c] and the input is left as [c,c,c]. The input is overwritten, and it must be
     * non-empty, since nextInt(0) throws.
     */
    public String[] shuffledCopy(final String[] array) {
        final String[] shuffledArray = new String[array.length];
        int i = 0;
        int indexResult = 0;
        while (true) {
            final Random rnd = new Random();
            final int randomIndex = rnd.nextInt(array.length - i);
            shuffledArray[indexResult++] = array[randomIndex];
            array[randomIndex] = array[array.length - 1 - i];
            if (++i >= array.length) {
                break;
            }
        }
        return shuffledArray;
    }

    /**
     * Same as getServerAddress with version "v1".
     */
    public String getServerIp(String serverName) {
        return getServerAddress(serverName, "v1");
    }

    /**
     * Rebuilds the "auth" and "echo" lists from the saved auth addresses plus the defaults, or
     * only from overrideAuthIps when DeviceInfo.legacyFlag is set. Repeats and empty parts are
     * removed through a HashSet, then the rest is shuffled and handed to addServerIps, which also
     * moves tcp addresses to "tcpauth" and "tcpecho". Both keys get their http addresses in the
     * same order.
     */
    public void refreshAuthServerIps() {
        String ips = SettingsStore.getInstance().getAuth();
        NetLog.notifyIfAllowed(logTag, "Network:getAuthServerIP: [aaaaa]= " + ips);
        if (TextUtils.isEmpty(ips)) {
            ips = getInstance().getDefaultServerIps();
        } else {
            ips = ips + "," + getInstance().getDefaultServerIps();
        }

        if (DeviceInfo.legacyFlag) {
            ips = overrideAuthIps;
        }

        // An empty override string leaves the current lists untouched.
        if (ips != null && ips.length() != 0) {
            final String[] arrayIps = ips.split(",");
            final Set<String> set = new HashSet<String>();
            String[] okIps = null;
            for (final String ipResult : arrayIps) {
                if (!TextUtils.isEmpty(ipResult)) {
                    set.add(ipResult);
                }
            }
            okIps = new String[set.size()];
            final Object[] iparr = set.toArray();
            for (int i = 0; i < iparr.length; ++i) {
                okIps[i] = (String) iparr[i];
            }
            final String[] randomList = shuffledCopy(okIps);
            addServerIps("auth", randomList);
            addServerIps("echo", randomList);
        }
    }

    /**
     * Returns the addresses of the first entry whose key equals type, in data order, without
     * changing the live table. It keeps only tcp addresses when type contains "tcp", and only the
     * others otherwise. It returns null for empty arguments or when nothing matches. The address
     * part is read before the key is compared, so an entry without ";" before the match ends the
     * search with null.
     */
    public String[] getServerIpsByType(String type, String ip_data) {
        try {
            if (!TextUtils.isEmpty(ip_data) && !TextUtils.isEmpty(type)) {
                String[] tcp_http = null;
                final String[] ips = ip_data.split("@");
                int length = ips.length;
                for (int k = 0; k < length; ++k) {
                    final String ip = ips[k];
                    final String[] keyAndIp = ip.split(";");
                    tcp_http = keyAndIp[1].split(",");
                    if (type.equals(keyAndIp[0])) {
                        final List<String> tcpList = new ArrayList<String>();
                        if (!type.contains("tcp")) {
                            for (final String ip2 : tcp_http) {
                                if (!ip2.contains("tcp")) {
                                    tcpList.add(ip2);
                                }
                            }
                        } else {
                            for (final String ip2 : tcp_http) {
                                if (ip2.contains("tcp")) {
                                    tcpList.add(ip2);
                                }
                            }
                        }
                        return tcpList.toArray(new String[tcpList.size()]);
                    }
                }
            }
        } catch (Exception ex) {
            NetLog.logException(ex);
        }
        return null;
    }

    /**
     * Shuffles in place and returns the same array, swapping each position i with a random
     * position from 0 to i. For [a,b,c] with draws 0, 0, 1 the steps give [a,b,c], [b,a,c],
     * [b,c,a]. An empty array is returned unchanged.
     */
    public String[] shuffleInPlace(final String[] array) {
        final Random rnd = new Random();
        for (int i = 0, alen = array.length; i < alen; ++i) {
            final int j = rnd.nextInt(i + 1);
            final String tmp = array[i];
            array[i] = array[j];
            array[j] = tmp;
        }
        return array;
    }

    /**
     * Returns 0 both for an unknown name and for a list emptied after a failed ping.
     */
    public int getServerIpCount(final String serverName) {
        try {
            if (serverIpsByName != null && serverIpsByName.containsKey(serverName)) {
                return serverIpsByName.get(serverName).length;
            }
        } catch (Exception ex) {
            NetLog.logException(ex);
        }
        return 0;
    }

    public String getServerAddress(String serverName, String version) {
        if (serverIpsByName == null) {
            return null;
        }
        if (TextUtils.isEmpty(version)) {
            version = "v1";
        }
        String[] array = serverIpsByName.get(serverName);
        if (serverName.contains("l2") && array != null && array.length > 0) {
            return serverName.contains("tcp") ? array[0] : (array[0] + "/" + version);
        }
        final String marketName = serverName.replace("l2", "");
        array = serverIpsByName.get(marketName);
        if (array == null || array.length == 0) {
            final String ipData = SettingsStore.getInstance().getAllServerIp();
            NetLog.notifyIfAllowed(logTag, "Network:getServerIP: =*************");
            restoreSiteByMarket(marketName, ipData);
            array = serverIpsByName.get(marketName);
            // Storing the market name marks it as tracked, so recordPingResult will record later
            // ping outcomes for it.
            pingResults.put(marketName, marketName);
            if (array == null || array.length == 0) {
                return null;
            }
        }
        return marketName.contains("tcp") ? array[0] : (array[0] + "/" + version);
    }

    /**
     * Reloads one key from the serialized data. Every entry whose key equals marketName is
     * filtered, to tcp addresses for a tcp key or to the others for a plain key, and stored under
     * marketName even when empty; tcp lists are shuffled. Returns the first matching address
     * before shuffling, or "" when none was found.
     */
    public String restoreSiteByMarket(final String marketName, final String ipData) {
        NetLog.notifyIfAllowed(logTag, "Network: restoreSiteByMarketquoteDs2: [type, src]=" + marketName + " " + ipData);
        String defaultIpsResult = "";
        try {
            String[] http_ip = null;
            if (!TextUtils.isEmpty(ipData)) {
                final String[] ips = ipData.split("@");
                for (final String unit : ips) {
                    final String[] keyAndIp = unit.split(";");
                    // The address part is read for every entry before the key test, so an entry
                    // without ";" throws to the outer catch and stops the scan.
                    final String[] tcp_http = keyAndIp[1].split(",");
                    if (marketName.equals(keyAndIp[0])) {
                        if (serverIpsByName == null) {
                            continue;
                        }

                        final List<String> tcpList = new ArrayList<String>();
                        if (!marketName.contains("tcp")) {
                            for (final String ip : tcp_http) {
                                if (!ip.contains("tcp")) {
                                    tcpList.add(ip);
                                }
                            }
                        } else {
                            for (final String ip : tcp_http) {
                                if (ip.contains("tcp")) {
                                    tcpList.add(ip);
                                }
                            }
                        }

                        http_ip = new String[tcpList.size()];
                        tcpList.toArray(http_ip);
                        if (http_ip.length > 0) {
                            defaultIpsResult = http_ip[0];
                        }

                        // An empty tcp list makes shuffledCopy throw; the outer catch logs it, and
                        // the key keeps its previous array.
                        if (marketName.contains("tcp")) {
                            http_ip = shuffledCopy(http_ip);
                        }
                        serverIpsByName.put(marketName, http_ip);
                        try {
                            NetLog.notifyIfAllowed(logTag, "Network: restoreSiteByMarket: [type]=quoteDs2 " + marketName + " ipData= " + defaultIpsResult + "  " + tcpList.toString());
                        } catch (Exception ex) {
                            NetLog.logException(ex);
                        }

                    }
                }
            }
        } catch (Exception ex2) {
            NetLog.logException(ex2);
        }

        return defaultIpsResult;
    }

    /**
     * Only "auth" and "echo" count as non-data; every other key, including tcp and second-level
     * keys, is data.
     */
    public boolean isDataServerType(final String type) {
        return !type.equals("auth") && !type.equals("echo");
    }

    /**
     * Forgets the ping record only; the key's addresses stay in the table.
     */
    public void removeMarketType(final String marketType) {
        NetLog.notifyIfAllowed(logTag, "Network:restoreMarketType: [type-----]=" + marketType);
        pingResults.remove(marketType);
    }
}
