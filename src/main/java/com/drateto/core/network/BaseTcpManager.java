/*
 * Tracks live quote push subscriptions and groups them by market over per-market QuoteSubscription
 * connections. A subscribe call caches a StockQuote under "symbol+type suffix" in quoteCache.
 * subscribeCodes then picks a market key for each symbol, adds it to codeLists and passes the
 * market's list to createTcpConnect, which reuses, repoints or creates the market's connection.
 * The shared single-thread executor serializes subscribe, unsubscribe, failure and country-change
 * work, while connect, close and subscribe calls run on one single-thread executor per market. The
 * reconnect, failure and country-change paths all rebuild connections from codeLists or
 * quoteCache.
 */
package com.drateto.core.network;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.QuoteItem;
import com.drateto.core.TickDetailCache;
import com.drateto.core.TickDetailCacheManager;
import com.drateto.core.TickEntrustCache;
import com.drateto.core.TickEntrustCacheManager;
import com.drateto.core.TickPushCacheManager;
import com.drateto.core.TickRestoreCacheManager;
import com.drateto.core.TradeQuoteItem;
import com.drateto.core.bean.StockQuote;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.bean.status.StatusTuple;
import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.eventbus.EventMessage;
import com.drateto.core.eventbus.Subscribe;
import com.drateto.core.handler.QuoteDispatcher;
import com.drateto.core.handler.TaskScheduler;
import com.drateto.core.log.NetLog;
import com.drateto.core.request.ChartRequest;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.FQListResponse;
import com.drateto.core.response.KlineResponse;
import com.drateto.core.response.ResponseCallback2;
import com.drateto.core.util.CounterUtil;
import com.drateto.core.util.MarketCodeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract class BaseTcpManager {

    /**
     * Besides tagging log lines, this string is the monitor that cacheQuote synchronizes on.
     */
    private final String tag = BaseTcpManager.class.getSimpleName();

    /**
     * 每次订阅StockQuote都保存在该map中，key为代码加数据类型
     */
    private ConcurrentHashMap<String, StockQuote> quoteCache = new ConcurrentHashMap<>();

    /**
     * 每次订阅的stockId按市场分类，主要用于重连，重订阅，取消订阅
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<String>> codeLists = new ConcurrentHashMap<>();

    /**
     * key为市场，value为{@link QuoteSubscription} 对象。
     */
    private ConcurrentMap<String, QuoteSubscription> connections = new ConcurrentHashMap<>();

    /**
     * 端口的订阅线程
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 每个市场的订阅线程
     */
    private ConcurrentHashMap<String, ExecutorService> marketExecutors = new ConcurrentHashMap<>();

    /**
     * Keyed by StatusTuple(idx, additionalInfo, code). The "_kLine" branch of unsubscribe removes
     * entries with those same three values.
     */
    protected ConcurrentHashMap<StatusTuple, FQListResponse> responseMap = new ConcurrentHashMap<>();

    /**
     * Created lazily by the first code ending in "hk" that subscribeCodes routes. Until then it is
     * null, so getAliasMap can return null.
     */
    private ConcurrentHashMap<String, String> aliasMap;

    /**
     * 重连所有的链接
     */
    protected void reconnectAll() {
        // Each connection is marked pending and queued for unsubscribe and close on its own market
        // thread. resubscribeAll then runs right away on the calling thread. Its createTcpConnect
        // calls queue resubscribe tasks on the same per-market executors, so for each market the
        // close runs before the reconnect.
        Iterator<Map.Entry<String, QuoteSubscription>> itr = connections.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, QuoteSubscription> entry = itr.next();
            final QuoteSubscription quoteSubscription = entry.getValue();
            // The codes returned by markPending are captured now, before the task runs, so the
            // queued unsubscribe uses this snapshot.
            final List<String> codes = quoteSubscription.markPending();
            ExecutorService marketThread = marketExecutors.get(quoteSubscription.market);
            if (marketThread != null) {
                marketThread.submit(new Runnable() {
                    @Override
                    public void run() {
                        quoteSubscription.unSubscribe(codes.toArray(new String[codes.size()]));
                        quoteSubscription.close();
                    }
                });
            } else {
                // With no executor for the market, nothing is queued for this connection; it is
                // left as it is and resubscribeAll still runs.
                NetLog.notifyIfAllowed(tag, "TCPManager:reConnectTcp: [mMarketThread]=111111");
            }

        }

        // Replays every non-empty market list in codeLists through dispatchByMarket.
        resubscribeAll();
    }

    /**
     * 按类型清除代码对应的推送缓存
     */
    public void unsubscribeByType(CopyOnWriteArrayList<String> codeList) {

        // A null or empty list does nothing. cleanupConnection relies on this, because
        // codeLists.get can return null for a market it never saw.
        if (codeList != null && !codeList.isEmpty()) {
            // 分时
            List<String> pushCodes = new ArrayList<>();
            // 明细
            List<String> detailCodes = new ArrayList<>();
            // 委比
            List<String> bsCodes = new ArrayList<>();
            // 逐笔实时委托
            List<String> entrustCodes = new ArrayList<>();
            // 盘后数据
            List<String> restoreCodes = new ArrayList<>();
            // 客户端逐笔实时委托
            List<String> customCodes = new ArrayList<>();

            // Each entry lands in at most one list, chosen by the first suffix test that matches;
            // the suffix is then removed with replace. For example "X_ti" becomes "X" in the push
            // list, and "X_bs" becomes "X" in the bid-ask list.
            for (String cl : codeList) {
                // 分时
                if (cl.endsWith("_ti")) {
                    String symbol = cl.replace("_ti", "");
                    pushCodes.add(symbol);
                } else if (cl.endsWith("_t")) {
                    String symbol = cl.replace("_t", "");
                    detailCodes.add(symbol);
                } else if (cl.endsWith("_bs")) {
                    String symbol = cl.replace("_bs", "");
                    bsCodes.add(symbol);
                } else if (cl.endsWith("_e")) {
                    String symbol = cl.replace("_e", "");
                    entrustCodes.add(symbol);
                } else if (cl.endsWith("_te")) {
                    String symbol = cl.replace("_te", "");
                    restoreCodes.add(symbol);
                } else {
                    if (cl.contains("$") && cl.endsWith("_bs")) {
                        customCodes.add(cl);
                    }
                }
            }

            // Empty arrays are still passed on to each cache's remove call.
            String[] pushs = pushCodes.toArray(new String[0]);
            String[] details = detailCodes.toArray(new String[0]);
            String[] bss = bsCodes.toArray(new String[0]);
            String[] entrusts = entrustCodes.toArray(new String[0]);
            String[] restores = restoreCodes.toArray(new String[0]);
            String[] customCodeArray = customCodes.toArray(new String[0]);

            // 分时
            TickPushCacheManager.getInstance().removeAll(pushs);
            // 明细
            TickDetailCacheManager.getInstance().removeAll(details);
            // 委比
            TickDetailCache.getInstance().removeCaches(bss);
            // 逐笔实时委托
            TickEntrustCacheManager.getInstance().removeAll(entrusts);
            // 盘后数据
            TickRestoreCacheManager.getInstance().removeAll(restores);
            // 客户端逐笔实时委托
            TickEntrustCache.getInstance().removeCaches(customCodeArray);

        }
    }

    /**
     * Runs on the shared executor. The tick cache matching dataType is cleared first, then each
     * code+suffix entry leaves quoteCache. Only after that does unsubscribeCodes decide which
     * server-side symbols to drop, so the entry just removed no longer counts as a use in
     * shouldUnsubscribe. Any exception is logged and the rest of the task is skipped.
     */
    protected void unsubscribe(final String[] codes, final int idx,
                               final String additionalInfo, final String dataType) {
        executor.submit(new Runnable() {
            @Override
            public void run() {

                NetLog.dispatchIfAllowed(tag, "TCPManager:unsubscribe: [begin]");
                try {


                    String[] quoteCodes = new String[codes.length];
                    String suffix = "";

                    // "_" keeps suffix empty and clears no tick cache. "_kLine" also keeps suffix
                    // empty, but removes the kline response and cache entries. Every other type
                    // uses dataType itself as the suffix.
                    if (!"_".equals(dataType)) {
                        if (!"_kLine".equals(dataType)) {
                            suffix = dataType;
                            if ("_ti".equals(dataType)) {
                                // 分时
                                TickPushCacheManager pushCacheManager = TickPushCacheManager.getInstance();
                                pushCacheManager.removeAll(codes);
                            } else if ("_t".equals(dataType)) {
                                // 明细
                                TickDetailCacheManager detailCacheManager = TickDetailCacheManager.getInstance();
                                detailCacheManager.removeAll(codes);
                            } else if ("_bs".equals(suffix)) {
                                // 委比
                                TickDetailCache detailCache = TickDetailCache.getInstance();
                                detailCache.removeCaches(codes);
                            } else if ("_e".equals(dataType)) {
                                // 逐笔实时委托
                                TickEntrustCacheManager entrustCacheManager = TickEntrustCacheManager.getInstance();
                                entrustCacheManager.removeAll(codes);
                            } else if ("_te".equals(dataType)) {
                                // 盘后数据
                                TickRestoreCacheManager entrustCacheManager = TickRestoreCacheManager
                                        .getInstance();
                                entrustCacheManager.removeAll(codes);
                            } else {
                                // Custom types such as "$..._bs" reach this branch because suffix
                                // holds the whole type. Only codes[0]+dataType is removed from the
                                // custom cache.
                                if (dataType.startsWith("$") && dataType.endsWith("_bs")) {
                                    // 客户端逐笔实时委托
                                    TickEntrustCache detailCache = TickEntrustCache.getInstance();
                                    detailCache.removeCache(codes[0] + dataType);
                                }
                            }
                        } else {
                            // For each code, removes the StatusTuple built from idx and
                            // additionalInfo, plus the "code_kLine" cache entry. Example:
                            // connectCodes passes idx -1 and null, so the key is StatusTuple(-1,
                            // null, code).
                            for (int i = 0; i < codes.length; i++) {
                                StatusTuple key = new StatusTuple(idx, additionalInfo, codes[i]);
                                responseMap.remove(key);
                                quoteCache.remove(codes[i] + "_kLine");
                                suffix = "";
                            }
                        }
                    }

                    // For "_line" the cached quote is read before removal. If its unit is a
                    // special index, the scheduled task tagged for that code is cancelled.
                    for (int i = 0; i < codes.length; i++) {
                        if ("_line".equals(dataType)) {
                            StockQuote quote = quoteCache.get(codes[i] + suffix);
                            if (MarketCodeUtils.isSpecialIndex(quote.unit)) {
                                TaskScheduler.INSTANCE.removeTask(TaskScheduler.INSTANCE.taskTag(codes[i]));
                            }
                        }
                        // quoteCodes holds the names the connection uses for tick types, e.g. "X"
                        // with "_ti" gives "X_ti". For "_" and "_kLine" they equal the bare codes.
                        quoteCodes[i] = codes[i] + suffix;
                        quoteCache.remove(codes[i] + suffix);
                    }

                    unsubscribeCodes(codes, quoteCodes, dataType);

                } catch (Exception e) {
                    NetLog.logException(e);
                }
            }
        });
    }

    /**
     * 订阅数据
     */
    protected void subscribe(final String[] codes, final String type) {
        try {
            String msg = "TCPManager:subscribe: [codes******]=" + Arrays.asList(codes);
        } catch (Exception e) {
            NetLog.logException(e);
        }
        // A null or empty array returns before anything is cached or queued.
        if (codes == null || codes.length <= 0) {
            return;
        }
        // Caching happens on the executor just before subscribeCodes, so the quoteCache entry
        // always exists by the time routing and unsubscribe checks run.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < codes.length; i++) {
                    // Each code gets a fresh QuoteItem with only its symbol set. Because
                    // cacheQuote uses putIfAbsent, an existing entry for that key is kept.
                    StockQuote stockQuote = new QuoteItem();
                    stockQuote.symbol = codes[i];
                    cacheQuote(stockQuote, type);
                }
                subscribeCodes(codes, type);
            }
        });
    }

    /**
     * True for types ending in "_bs", "_e" or "_te" (custom "$..._bs" types included), and for the
     * "sz_plus" and "sh_plus" types that dispatchByMarket uses. These types route sh/sz symbols to
     * the plus markets and to resolveTcpKey's special host lookup.
     */
    protected boolean isSpecialType(String type) {

        if (TextUtils.isEmpty(type)) {
            return false;
        }

        //委比
        return type.endsWith("_bs")
                //逐笔实时数据
                || type.endsWith("_e")
                //盘后数据
                || type.endsWith("_te") || "sz_plus".equals(type)
                || "sh_plus".equals(type);
    }

    /**
     * Matches the "_t" suffix and the "tick_detail" type that dispatchByMarket passes, which makes
     * resolveTcpKey choose the L2 tick host. "_ti" and "tickAndDetailSubscribe" do not match.
     */
    protected boolean isTickDetailType(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        //分笔明细
        return type.endsWith("_t") || "tick_detail".equals(type);
    }

    /**
     * Runs resubscribeAll on the shared executor, behind any subscribe or unsubscribe work already
     * queued.
     */
    protected void scheduleResubscribe() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                resubscribeAll();
            }
        });
    }

    /**
     * 订阅K线走势图或分时,一次只订阅一条
     */
    protected void subscribeQuote(final StockQuote quote, final String type) {
        // A null quote or an empty symbol is ignored. Otherwise the caller's own quote object is
        // cached, unless that key already has an entry.
        if (quote == null || TextUtils.isEmpty(quote.symbol)) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                cacheQuote(quote, type);
                subscribeCodes(new String[]{quote.symbol}, type);
            }
        });
    }

    /**
     * 订阅数据
     */
    protected void subscribeCodes(String[] codes, String type) {

        //存放最终要按类型返回给推送tcp订阅的数据，用于创建重新连接的线程和订阅
        ConcurrentHashMap<String, CopyOnWriteArrayList<String>> callTcpMap = new ConcurrentHashMap<>();

        // callTcpMap collects only this call's codes per market, while codeLists accumulates every
        // code ever added. createTcpConnect gets the full market list for doSubscribe and this
        // call's list as mCurrentSymbol.
        for (int i = 0; i < codes.length; i++) {

            NetLog.dispatchIfAllowed(tag, "TCPManager：subscribe [begin]: StockID: " + codes[i]);

            // Empty entries are skipped, and spaces are stripped so the cache, list and server
            // names all match.
            if (!TextUtils.isEmpty(codes[i])) {
                String code = codes[i].replace(" ", "");
                CopyOnWriteArrayList<String> mCopyOnWriteArrayList = null;
                String mMarketCode = null;
                String tcpKey = null;

                // An "sh" symbol becomes "shopt" if it is an option, "shindex" if MarketCodeUtils
                // has it cached, and otherwise "shplus" or "sh" depending on isSpecialType.
                // Example: a plain sh stock with type "_bs" goes to "shplus".
                if (code.endsWith("sh")) {
                    if (MarketCodeUtils.isShOption(code)) {
                        //期权
                        tcpKey = "shopt";
                    } else if (MarketCodeUtils.isCachedShCode(code)) {
                        //上证 指数
                        tcpKey = "shindex";
                    } else {
                        //上证
                        if (isSpecialType(type)) {
                            tcpKey = "shplus";
                        } else {
                            tcpKey = "sh";
                        }
                    }
                } else if (code.endsWith("sz")) {
                    //深证
                    if (MarketCodeUtils.isSzOption(code)) {
                        tcpKey = "szopt";
                    } else {
                        if (isSpecialType(type)) {
                            tcpKey = "szplus";
                        } else {
                            tcpKey = "sz";
                        }
                    }
                } else if (code.endsWith("csi")) {
                    tcpKey = "csi";
                } else if (code.endsWith("hk")) {
                    // For HK codes the market key comes from normalizing the default local code.
                    // An empty key skips the code entirely, before any alias is stored.
                    String local = MarketLevelManager.getInstance().getMarketCodeDefault(code);
                    tcpKey = MarketLevelManager.getInstance().normalizeCode(local);
                    if (TextUtils.isEmpty(tcpKey)) {
                        continue;
                    }
                    if (aliasMap == null) {
                        aliasMap = new ConcurrentHashMap<>();
                    }
                    // The alias key follows addCodes' naming for "_ti" and "_t". All other types
                    // store it under the bare code.
                    if ("_ti".equals(type)) {
                        aliasMap.put(code + "_ti", local);
                    } else if ("_t".equals(type)) {
                        aliasMap.put(code + "_t", local);
                    } else {
                        aliasMap.put(code, local);
                    }
                }

                if (tcpKey != null) {

                    //----------------------
                    //以市场为单位，把订阅的股票加入队列中
                    //----------------------
                    mMarketCode = tcpKey;
                    // The market list is created on first use and deduplicated by addIfAbsent,
                    // then put back so a newly created list is registered.
                    mCopyOnWriteArrayList = codeLists.get(mMarketCode);
                    mCopyOnWriteArrayList = addCodes(code, mCopyOnWriteArrayList, type);
                    codeLists.put(mMarketCode, mCopyOnWriteArrayList);

                    //----------------------
                    //该集合用于真正创建TCP连接和订阅的map
                    //----------------------
                    CopyOnWriteArrayList<String> callTcpList = callTcpMap.get(mMarketCode);
                    callTcpMap.put(mMarketCode, addCodes(code, callTcpList, type));
                }
            }
        }

        //----------------------
        //重新创建tcp或重新订阅
        //----------------------
        Set<Map.Entry<String, CopyOnWriteArrayList<String>>> entry = callTcpMap.entrySet();
        // The list fetched here is never null, because the loop above put one for every market key
        // in callTcpMap.
        for (Map.Entry<String, CopyOnWriteArrayList<String>> mapEntry : entry) {
            CopyOnWriteArrayList<String> stocks = codeLists.get(mapEntry.getKey());
            createTcpConnect(stocks.toArray(new String[stocks.size()]), mapEntry.getKey(), type, mapEntry.getValue());
        }
    }

    /**
     * Markets whose lists have been emptied by unsubscribes get no connection call.
     */
    private void resubscribeAll() {
        for (Map.Entry<String, CopyOnWriteArrayList<String>> entry : codeLists.entrySet()) {
            String market = entry.getKey();
            CopyOnWriteArrayList<String> codes = entry.getValue();
            if (codes.size() > 0) {
                dispatchByMarket(market, codes);
            }
        }
    }

    /**
     * 取消订阅
     */
    protected void connectCodes(String[] stockIds, String type) {
        // Forwards non-empty arrays to unsubscribe with idx -1 and no additionalInfo. Those values
        // form the StatusTuple that the "_kLine" branch removes.
        if (stockIds != null && stockIds.length != 0) {
            unsubscribe(stockIds, -1, null, type);
        }
    }

    /**
     * && binds tighter than ||, so tick and special types always return true. Other types return
     * true only when none of the bare, "_line", "_line5d", "_trade" or "_kLine" entries remain for
     * the stock. Example: dropping "X_line" while "X_kLine" is still cached returns false, so the
     * shared bare symbol stays subscribed.
     */
    private boolean shouldUnsubscribe(String stockId, String type) {

        //分笔明细，委比，逐笔委托，盘后数据, 特殊类型
        return "_ti".equals(type) || "_t".equals(type) || isSpecialType(type)
                //查询 分时 五日分时 历史 K 线 中有无包含该条code，如果没有就判断是新订阅的码表，如果有 忽略。
                || quoteCache.get(stockId) == null &&
                quoteCache.get(stockId + "_line") == null &&
                quoteCache.get(stockId + "_line5d") == null &&
                quoteCache.get(stockId + "_trade") == null &&
                quoteCache.get(stockId + "_kLine") == null;
    }

    /**
     * Replays a stored market list with a type that leads resolveTcpKey to the right host. The
     * plus markets use the "sz_plus" and "sh_plus" special types. For sh and sz, "_t" entries go
     * as "tick_detail" to the L2 tick host and everything else goes with a null type. Both calls
     * happen even if one array is empty.
     */
    private void dispatchByMarket(String market, CopyOnWriteArrayList<String> codes) {
        if ("szplus".equals(market)) {
            createTcpConnect(codes.toArray(new String[codes.size()]), market, "sz_plus", null);
        } else if ("shplus".equals(market)) {
            createTcpConnect(codes.toArray(new String[codes.size()]), market, "sh_plus", null);
        } else if ("sh".equals(market) || "sz".equals(market)) {
            CopyOnWriteArrayList<String> tickDetails = new CopyOnWriteArrayList<>();
            CopyOnWriteArrayList<String> stocks = new CopyOnWriteArrayList<>();

            for (String symbol : codes) {
                if (symbol.endsWith("_t")) {
                    tickDetails.add(symbol);
                } else {
                    stocks.add(symbol);
                }
            }

            createTcpConnect(tickDetails.toArray(new String[tickDetails.size()]), market, "tick_detail", null);
            createTcpConnect(stocks.toArray(new String[stocks.size()]), market, null, null);
        } else {
            createTcpConnect(codes.toArray(new String[codes.size()]), market, null, null);
        }
    }

    /***
     * 创建连接,创建对应市场id的唯一Runnable和线程
     */
    private void createTcpConnect(final String[] codes, final String market, final String type,
                                  final CopyOnWriteArrayList<String> mCurrentSymbol) {
        NetLog.notifyIfAllowed(tag, "TCPManager:createTcpConnect: [createTcpConnect111]= " + market);

        // The value is a server address from ServerIpManager, compared below with each
        // connection's getHost().
        final String tcpKey = resolveTcpKey(market, type);

        try {
            NetLog.notifyIfAllowed(tag, "TCPManager:createtcpConnect: [codess, market]=" + " " + market + " " + Arrays.asList(codes) + " " + tcpKey);
        } catch (Exception e) {
            NetLog.logException(e);
        }

        if (TextUtils.isEmpty(tcpKey)) {
            return;
        }

        // 是否已经存在该Tcp连接
        boolean isContainsTcp = false;

        Iterator<Map.Entry<String, QuoteSubscription>> it = connections.entrySet().iterator();
        while (it.hasNext()) {

            Map.Entry<String, QuoteSubscription> entry = it.next();

            QuoteSubscription quoteSubscription = entry.getValue();

            // Matching is by host, not by market. Markets that resolve to the same server key
            // share one QuoteSubscription; for example "shopt" and a non-L2 "sh" both use "tcpsh".
            if (!TextUtils.isEmpty(tcpKey) && tcpKey.equals(quoteSubscription.getHost())) {

                // Each clearSubscribed() result is removed from one of the six tick caches before
                // the full code list is passed to doSubscribe.
                isContainsTcp = true;

                //清除已订阅代码的缓存
                TickPushCacheManager.getInstance().removeAll(quoteSubscription.clearSubscribed());

                TickDetailCacheManager.getInstance().removeAll(quoteSubscription.clearSubscribed());

                TickDetailCache.getInstance().removeCaches(quoteSubscription.clearSubscribed());

                TickEntrustCacheManager.getInstance().removeAll(quoteSubscription.clearSubscribed());

                TickRestoreCacheManager.getInstance().removeAll(quoteSubscription.clearSubscribed());

                TickEntrustCache.getInstance().removeCaches(quoteSubscription.clearSubscribed());

                //重新订阅股票
                quoteSubscription.doSubscribe(codes);

                //更新连线地址
                quoteSubscription.setKey(tcpKey);

                try {
                    String msg = "mMarketCodes:==" + quoteSubscription.market + "连线已存在更新code" + quoteSubscription.host + " " + quoteSubscription.account;
                } catch (Exception e) {
                    NetLog.logException(e);
                }

                // Stored back under its existing key, which may differ from the market passed in.
                connections.put(entry.getKey(), quoteSubscription);

                ExecutorService marketThread = marketExecutors.get(quoteSubscription.market);
                // Covers a connection whose executor entry is missing, so the reconnect and
                // resubscribe task always has a thread to run on.
                if (marketThread == null) {
                    // 不存在则新建线程
                    marketThread = Executors.newSingleThreadExecutor();
                    marketExecutors.put(quoteSubscription.market, marketThread);
                }

                final QuoteSubscription sub = quoteSubscription;
                marketThread.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Only a disconnected connection is torn down and reconnected. A live one
                        // goes straight to resubscribeConnection.
                        if (!sub.isConnected()) {
                            sub.unSubscribe(sub.clearSubscribed());
                            sub.close();
                            try {
                                String msg = "mMarketCodes:66666666==" + sub.market + "连线已存在更新code" + sub.host + " " + sub.account;
                            } catch (Exception e) {
                                NetLog.logException(e);
                            }
                            sub.reconnect();
                        }
                        resubscribeConnection(sub, type, mCurrentSymbol);
                    }
                });
                // Only the first connection with this host is updated.
                break;
            }
        }

        // 不存在该Tcp连接
        if (!isContainsTcp) {
            final String startMsg = "mMarketCodes:==" + market + "==" + "连线不存在创建连线对象tcp=  " + tcpKey;

            for (Iterator<Map.Entry<String, QuoteSubscription>> entryIt = connections.entrySet().iterator(); entryIt.hasNext(); ) {
                Map.Entry<String, QuoteSubscription> entry = entryIt.next();
                QuoteSubscription quoteSubscription = entry.getValue();

                //该市场已有连线对象
                if (market.equals(quoteSubscription.market)) {
                    //清除已订阅代码的缓存
                    TickPushCacheManager.getInstance().removeAll(quoteSubscription.clearSubscribed());

                    TickDetailCacheManager.getInstance().removeAll(quoteSubscription.clearSubscribed());

                    TickDetailCache.getInstance().removeCaches(quoteSubscription.clearSubscribed());

                    TickEntrustCacheManager.getInstance().removeAll(quoteSubscription.clearSubscribed());

                    TickRestoreCacheManager.getInstance().removeAll(quoteSubscription.clearSubscribed());

                    TickEntrustCache.getInstance().removeCaches(quoteSubscription.clearSubscribed());

                    //更新连线地址
                    quoteSubscription.setKey(tcpKey);

                    //重新订阅股票
                    quoteSubscription.doSubscribe(codes);

                    // Re-keyed under market, so the next lookup by market or host finds this
                    // object.
                    connections.put(market, quoteSubscription);
                    QuoteSubscription sub = quoteSubscription;

                    ExecutorService marketThread = marketExecutors.get(sub.market);
                    if (marketThread == null) {
                        //不存在则新建线程
                        marketThread = Executors.newSingleThreadExecutor();
                        marketExecutors.put(sub.market, marketThread);
                    }

                    marketThread.submit(new Runnable() {
                        @Override
                        public void run() {
                            sub.unSubscribe(sub.clearSubscribed());
                            sub.close();
                            try {
                                String msg = "mMarketCodes:0000==" + sub.market + "连线已存在更新code" + sub.host + " " + sub.account;
                            } catch (Exception e) {
                                NetLog.logException(e);
                            }
                            sub.reconnect();
                            resubscribeConnection(sub, type, mCurrentSymbol);
                        }
                    });

                    // Returning here means no second connection is created for the market.
                    return;
                }
            }

            // A brand-new connection gets callbacks only here; reused objects keep the listener
            // they already have. Until its connect finishes, resubscribeConnection only calls
            // connect2, and onConnected then sends subscribe2.
            QuoteSubscription quoteSubscription = new QuoteSubscription(tcpKey, DeviceInfo.appName);
            quoteSubscription.market = market;
            quoteSubscription.doSubscribe(codes);
            registerCallbacks(quoteSubscription);
            connections.put(market, quoteSubscription);
            // The new executor replaces whatever executor entry the market had before.
            ExecutorService marketThread = Executors.newSingleThreadExecutor();
            marketExecutors.put(market, marketThread);
            final QuoteSubscription sub = quoteSubscription;
            marketThread.submit(new Runnable() {
                @Override
                public void run() {
                    resubscribeConnection(sub, type, mCurrentSymbol);
                }
            });
        }
    }

    /**
     * Runs on the market thread. If connected, it calls subscribe2 right away. Otherwise it calls
     * connect2 when a host is set, and the onConnected callback subscribes later. For plain "_"
     * subscriptions, symbols from this call that already have a one-day or five-day chart quote
     * are pushed to the dispatcher first, so the view gets data before the first push arrives.
     */
    private void resubscribeConnection(final QuoteSubscription sub, final String type, CopyOnWriteArrayList<String> set) {
        if (sub.isConnected()) {
            try {

                if ("_".equals(type)
                        && set != null && !set.isEmpty()) {

                    if (sub.subscribedCodes != null) {
                        for (int i = 0; i < sub.subscribedCodes.size(); i++) {

                            if (quoteCache != null) {
                                String key = sub.subscribedCodes.get(i);
                                // Requires both a cached chart quote and membership in this call's
                                // set. Codes subscribed earlier are not re-sent.
                                if (findChartQuote(key) != null && set.contains(key)) {
                                    // Overwrites the bare-symbol cache entry with the chart quote,
                                    // and the dispatcher sends that object with its order buy and
                                    // sell quantities.
                                    quoteCache.put(key, findChartQuote(key));
                                    QuoteItem item = (QuoteItem) quoteCache.get(key);
                                    QuoteDispatcher.getInstance().getChain().sendQuote(item, item.orderBuyQuantities, item.orderSellQuantities);
                                }
                            }
                        }
                    }


                }

                NetLog.dispatchIfAllowed(tag, "Ds2Runablesubscribe:连线存在,重新订阅----" + sub.market + sub.account + " ccc=  " + sub.host);
                sub.subscribe2();
            } catch (Exception e) {
                NetLog.logException(e);
            }
        } else {
            // An empty host skips connect2. Only the log line below runs.
            if (!TextUtils.isEmpty(sub.host)) {
                try {
                    sub.connect2();
                } catch (Exception e) {
                    NetLog.logException(e);
                }
            }

            try {
                NetLog.notifyIfAllowed(tag, "Ds2Runable:subscribe run: [ttttt00]=" + sub.market + sub.account + " ccc=  " + sub.host);
            } catch (Exception e) {
                NetLog.logException(e);
            }
        }
    }

    /***
     * 根据市场和数据类型,获得对应tcpHost
     */
    private String resolveTcpKey(String market, String type) {

        String url = null;

        if (isSpecialType(type)) {
            //去除为plus
            String marketCopy = market.replace("plus", "");
            boolean isQuo = MarketLevelManager.getInstance().isCodeWatched(marketCopy);
            if (isQuo) {
                //L2特殊地址
                url = ServerIpManager.getInstance().getServerIp("tcp" + market.toLowerCase());
            }
        } else if (isTickDetailType(type)) {

            boolean isQuo = MarketLevelManager.getInstance().isCodeEnabled(market);
            if (isQuo) {
                //L2逐笔特殊地址
                url = ServerIpManager.getInstance().getServerIp("tcp" + market.toLowerCase() + "l2");
            }
        } else {

            // sh and sz try the L2 key before the level key. Options use the non-L2 "tcpsh" or
            // "tcpsz" keys, and shindex uses the L2 "tcpshl2" key. Any other market, e.g. "csi",
            // gets "tcp"+market with no permission check.
            switch (market) {
                case "sh":
                case "sz":
                    if (MarketLevelManager.getInstance().isCodeEnabled(market)) {
                        url = ServerIpManager.getInstance().getServerIp("tcp" + market + "l2");
                    } else if (MarketLevelManager.getInstance().isLevelEnabled(market)) {
                        url = ServerIpManager.getInstance().getServerIp("tcp" + market);
                    }
                    break;
                case "shopt":
                    //非L2上海期权地址
                    if (MarketLevelManager.getInstance().isLevelEnabled(market) || MarketLevelManager.getInstance().isCodeEnabled(market)) {
                        url = ServerIpManager.getInstance().getServerIp("tcpsh");
                    }
                    break;
                case "shindex":
                    //上海指数地址
                    if (MarketLevelManager.getInstance().isLevelEnabled(market) || MarketLevelManager.getInstance().isCodeEnabled(market)) {
                        url = ServerIpManager.getInstance().getServerIp("tcpshl2");
                    }
                    break;
                case "szopt":
                    //非L2深圳期权地址
                    if (MarketLevelManager.getInstance().isLevelEnabled(market) || MarketLevelManager.getInstance().isCodeEnabled(market)) {
                        url = ServerIpManager.getInstance().getServerIp("tcpsz");
                    }
                    break;
                default:
                    url = ServerIpManager.getInstance().getServerIp("tcp" + market);
                    break;
            }
        }
        return url;
    }

    /**
     * 取消订阅
     */
    private void unsubscribeCodes(String[] codes, String[] quoteCodes, String type) {
        // Runs inside unsubscribe's task on the shared executor. Each connection is checked on its
        // own, and only symbols that connection reports as subscribed are removed from it.
        int len = codes.length;

        Iterator<Map.Entry<String, QuoteSubscription>> it = connections.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, QuoteSubscription> entry = it.next();
            QuoteSubscription quoteSubscription = entry.getValue();

            List<String> symbols = new ArrayList<>();
            for (int i = 0; i < len; i++) {

                if (!shouldUnsubscribe(codes[i], type)) {
                    continue;
                }

                String symbol;
                try {
                    // Tick and special types are subscribed under suffixed names, e.g. "X_t".
                    // Plain and chart types use the bare code, e.g. "X" for "_line".
                    if ("_ti".equals(type) || "_t".equals(type) || isSpecialType(type)) {
                        symbol = quoteCodes[i];
                    } else {
                        symbol = codes[i];
                    }
                    symbol = symbol.replace(" ", "");
                } catch (Exception e) {
                    NetLog.logException(e);
                    continue;
                }
                if (!TextUtils.isEmpty(symbol) && quoteSubscription.isSubscribed(symbol)) {
                    symbols.add(symbol);
                }
                // The alias is removed even when this connection does not hold the symbol. The
                // lookup uses the same name that addCodes and the aliasMap put used.
                if (aliasMap != null) {
                    aliasMap.remove(symbol);
                }
            }

            // Local bookkeeping is updated here on the shared executor. The server unsubscribe is
            // queued afterwards on the market thread.
            quoteSubscription.removeSymbols(symbols);

            for (int i = 0; i < symbols.size(); i++) {
                NetLog.dispatchIfAllowed(tag, "TCPManager：unsubscribe Market: " + entry.getKey() + " StockID: " + symbols.get(i));

                // The market key is not tracked here, so every market list is searched and the
                // symbol is removed wherever it appears.
                Set<Map.Entry<String, CopyOnWriteArrayList<String>>> entrys = codeLists.entrySet();

                for (Map.Entry<String, CopyOnWriteArrayList<String>> subEntry : entrys) {
                    CopyOnWriteArrayList<String> list = subEntry.getValue();
                    if (list.contains(symbols.get(i))) {
                        list.remove(symbols.get(i));
                    }
                }
            }

            final QuoteSubscription sub = quoteSubscription;
            final List<String> SUBS = symbols;

            // Nothing is sent when no symbol matched. It is also skipped when the market has no
            // executor.
            if (sub != null && !symbols.isEmpty()) {
                ExecutorService marketThread = marketExecutors.get(sub.market);

                if (marketThread != null) {
                    marketThread.submit(new Runnable() {
                        @Override
                        public void run() {
                            sub.unSubscribe(SUBS.toArray(new String[SUBS.size()]));
                        }
                    });
                }
            }
        }
    }

    /***
     * 注册连线状态监听
     */
    private void registerCallbacks(final QuoteSubscription sub) {
        // onConnectionLost starts the retry and cleanup path, and onConnected sends the stored
        // subscriptions once a connect2 finishes. onDisconnected only logs.
        sub.setListener(new MqttConnection.ConnectionListener() {

            @Override
            public void onDisconnected() {
                NetLog.dispatchIfAllowed("TCPLog", "----TCPDs2--------onDisconnect------------");

            }

            @Override
            public void onConnectionLost(String tag) {
                NetLog.notifyIfAllowed("TCPLog", "===>>><< TCPDs2 onFailure : " + tag);
                handleFailure(sub, tag);

            }

            @Override
            public void onConnected(String tag) {
                NetLog.notifyIfAllowed("TCPLog", "===>>><< TCPDs2 onConnectSuccess : " + tag);
                sub.subscribe2();
            }

        });
    }

    /***
     * 连线失败后按计数重试或上报失败地址，再清理该连线
     */
    private void handleFailure(final QuoteSubscription sub, final String failure) {
        // Runs on the shared executor. When the network is up, the counter from clearPending is
        // incremented until its limit. After that, each key of the isPending map is reported to
        // ServerIpManager as a failed server key, e.g. an L2-enabled "sh" becomes "tcpshl2".
        // Offline, the thread sleeps 2000 ms, which delays other queued work, before the
        // connection is always cleaned up.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (NetworkManager.isNetworkAvailable(ServerIpManager.context)) {
                    CounterUtil counter = sub.clearPending();
                    if (!counter.isLimitReached()) {
                        counter.increment();
                    } else {
                        try {
                            if (counter.isExpired()) {
                                // Once the counter has expired, a null counter is set on the
                                // connection.
                                sub.setListener((CounterUtil) null);
                            }
                            for (Map.Entry<String, String> entry : sub.isPending().entrySet()) {
                                String key;
                                if (entry.getKey().contains("hk")) {
                                    key = "tcp" + entry.getKey();
                                } else if (MarketLevelManager.getInstance().isCodeEnabled(entry.getKey())) {
                                    key = "tcp" + entry.getKey() + "l2";
                                } else {
                                    key = "tcp" + entry.getKey();
                                }
                                ServerIpManager.getInstance().reportNetworkError(key, failure);
                            }
                        } catch (Exception e) {
                            NetLog.logException(e);
                        }
                    }
                }
                if (!NetworkManager.isNetworkAvailable(ServerIpManager.context)) {
                    try {
                        Thread.sleep(2000L);
                    } catch (Exception e) {
                        NetLog.logException(e);
                    }
                }
                // Runs in every case, so a failed connection is always released and rebuilt.
                cleanupConnection(sub);
            }
        });
    }

    /**
     * The pending map is read before markPending and release change the connection's state. The
     * connection is then removed from connections, so the dispatchByMarket calls below usually
     * find no match and create a fresh QuoteSubscription, unless another connection shares the
     * host.
     */
    private void cleanupConnection(QuoteSubscription sub) {

        // 记录待订阅的股票
        Map<String, String> pendingSymbols = sub.isPending();

        // 断线以后所有的code加入待取消队列,不再接收
        sub.markPending();

        // 断线以后移除掉该市场以及命名对应的连线对象
        String market = sub.market;
        sub.release();
        connections.remove(market);

        for (Map.Entry<String, String> entry : pendingSymbols.entrySet()) {

            // Keys are lowercased to match codeLists. The list's tick caches are cleared before it
            // is replayed under this connection's market.
            CopyOnWriteArrayList<String> codes = this.codeLists.get(entry.getKey().toLowerCase());
            unsubscribeByType(codes);
            dispatchByMarket(market, codes);
        }

    }

    /***
     * 添加订阅股票stockId的集合
     */
    private CopyOnWriteArrayList<String> addCodes(String code, CopyOnWriteArrayList<String> mCopyOnWriteArrayList, String type) {

        NetLog.notifyIfAllowed(tag, "BaseTcpManager:addCodes: []= " + code + " " + type);

        // A null list is replaced by a new one, which the caller must store back because it is the
        // return value.
        if (mCopyOnWriteArrayList == null) {
            //不存在则新建
            mCopyOnWriteArrayList = new CopyOnWriteArrayList<>();
        }

        //_kLine表示历史K线，_line表示分时，_line5d表示五日线图，_bs表示委比，_e 表示逐笔实时，_t 表示分笔明细...
        switch (type) {
            // Plain and chart types store the bare code, so one stock subscribed for several
            // charts appears once in a market list.
            case "_":
            case "_line":
            case "_line5d":
            case "_trade":
            case "_kLine":
                mCopyOnWriteArrayList.addIfAbsent(code);
                break;

            case "_ti":
                code += type;
                mCopyOnWriteArrayList.addIfAbsent(code);
                break;
            case "_t":
                code += type;
                mCopyOnWriteArrayList.addIfAbsent(code);
                break;
            // Adds both "X_ti" and "X_t", which matches the two cache keys cacheQuote writes for
            // this type.
            case "tickAndDetailSubscribe":
                mCopyOnWriteArrayList.addIfAbsent(code + "_ti");
                code += "_t";
                mCopyOnWriteArrayList.addIfAbsent(code);
                break;
            case "_bs":
                code += type;
                mCopyOnWriteArrayList.addIfAbsent(code);
                break;
            case "_e":
                code += type;
                mCopyOnWriteArrayList.addIfAbsent(code);
                break;
            case "_te":
                code += type;
                mCopyOnWriteArrayList.addIfAbsent(code);
                break;

            // Types matching no case add nothing, but the list is still returned and kept by the
            // caller. Custom "$..._bs" types store code+type.
            default:
                if (type.startsWith("$") && type.endsWith("_bs")) {
                    //自定义委比
                    code += type;

                    mCopyOnWriteArrayList.addIfAbsent(code);
                }
                break;
        }

        try {
            NetLog.notifyIfAllowed(tag, "BaseTcpManager:addCodes: []=" + mCopyOnWriteArrayList);
        } catch (Exception e) {
            NetLog.logException(e);
        }

        return mCopyOnWriteArrayList;
    }

    /**
     * Prefers the one-day quote and falls back to the five-day one. It returns null when neither
     * is cached.
     */
    private QuoteItem findChartQuote(String key) {
        QuoteItem quoteItem = (QuoteItem) quoteCache.get(key + "_line");
        QuoteItem quoteItem5d = (QuoteItem) quoteCache.get(key + "_line5d");

        return quoteItem == null ? quoteItem5d : quoteItem;
    }

    /**
     * Starts a one-day or five-day bar request only for "_line" and "_line5d". It does so only
     * when the bare, "_line", "_line5d" or "_trade" entry already exists. cacheQuote calls this
     * before storing the new entry, so the current call's own entry does not count. Example: the
     * first "_line" subscription for X, with nothing cached, sends no request.
     */
    private void requestChart(final StockQuote quote, final String type) {

        if (quoteCache == null) return;

        QuoteItem kLine = (QuoteItem) quoteCache.get(quote.symbol);
        QuoteItem h = (QuoteItem) quoteCache.get(quote.symbol + "_line");
        QuoteItem w = (QuoteItem) quoteCache.get(quote.symbol + "_line5d");
        TradeQuoteItem trade = (TradeQuoteItem) quoteCache.get(quote.symbol + "_trade");

        if (kLine == null && h == null && w == null && trade == null) {
            return;
        }


        String chartType;

        if ("_line".equals(type)) {
            chartType = "ChartTypeOneDay";
        } else if ("_line5d".equals(type)) {
            chartType = "ChartTypeFiveDay";
        } else {
            return;
        }

        final String typeName = chartType;

        // Casts the quote to QuoteItem. On success the bars go to the dispatcher chain with the
        // chart type name, and errors are dropped.
        new ChartRequest().loadQuoteBars((QuoteItem) quote, chartType, new ResponseCallback2() {
            public void onSuccess(KlineResponse response) {
                QuoteDispatcher.getInstance().getChain().sendResponse(response, quote.symbol, typeName);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {

            }

            @Override
            public void onResponse(BaseResponse response) {
                onSuccess((KlineResponse) response);
            }

        }, true);
    }

    /***
     * 缓存
     */
    protected void cacheQuote(StockQuote stockQuote, String type) {

        // Runs outside the lock and before the new entry is stored.
        requestChart(stockQuote, type);

        synchronized (tag) {

            //_kLine表示历史K线，_line表示分时，_line5d表示五日线图，_bs表示委比，_e 表示逐笔实时，_t 表示分笔明细...
            switch (type) {
                case "_":
                    quoteCache.putIfAbsent(stockQuote.symbol, stockQuote);
                    break;
                case "_ti":
                    quoteCache.putIfAbsent(stockQuote.symbol + "_ti", stockQuote);
                    break;
                case "_t":
                    quoteCache.putIfAbsent(stockQuote.symbol + "_t", stockQuote);
                    break;
                case "tickAndDetailSubscribe":
                    quoteCache.putIfAbsent(stockQuote.symbol + "_t", stockQuote);
                    quoteCache.putIfAbsent(stockQuote.symbol + "_ti", stockQuote);
                    break;
                case "_trade":
                    quoteCache.putIfAbsent(stockQuote.symbol + "_trade", stockQuote);
                    break;
                case "_line":
                    quoteCache.putIfAbsent(stockQuote.symbol + "_line", stockQuote);
                    break;
                case "_line5d":
                    quoteCache.putIfAbsent(stockQuote.symbol + "_line5d", stockQuote);
                    break;
                case "_bs":
                    quoteCache.putIfAbsent(stockQuote.symbol + "_bs", stockQuote);
                    break;
                case "_e":
                    quoteCache.putIfAbsent(stockQuote.symbol + "_e", stockQuote);
                    break;
                case "_te":
                    quoteCache.putIfAbsent(stockQuote.symbol + "_te", stockQuote);
                    break;
                default:
                    if (type.startsWith("$") && type.endsWith("_bs")) {
                        //自定义委比
                        quoteCache.putIfAbsent(stockQuote.symbol + type, stockQuote);
                    }
                    break;
            }
        }
    }

    /**
     * These return the live maps, not copies. getAliasMap is null until the first HK code is
     * routed.
     */
    public ConcurrentHashMap<StatusTuple, FQListResponse> getResponseMap() {
        return responseMap;
    }

    public ConcurrentHashMap<String, String> getAliasMap() {
        return aliasMap;
    }

    public ConcurrentHashMap<String, StockQuote> getQuoteCache() {
        return quoteCache;
    }

    /**
     * 切国回调
     */
    @Subscribe
    void onDratetoCountryChanged(String country) {
        // Logged on the event thread; the rebuild itself runs on the shared executor.
        NetLog.dispatchIfAllowed("BaseTcpManager", "onDratetoCountryChanged= " + country);

        executor.submit(new Runnable() {
            @Override
            public void run() {
                // initConnection is called on each connection before the map is cleared, then
                // aliases and market lists are dropped. quoteCache is left alone and becomes the
                // source for the rebuild.
                for (Iterator<Map.Entry<String, QuoteSubscription>> iterator = connections
                        .entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry<String, QuoteSubscription> entry = iterator
                            .next();
                    QuoteSubscription quoteSubscription = entry.getValue();
                    quoteSubscription.initConnection();
                }
                connections.clear();
                if (aliasMap != null) {
                    aliasMap.clear();
                }
                // 清空已订阅的市场代码
                codeLists.clear();
                // 重新订阅已缓存的股票代码
                Set<Map.Entry<String, StockQuote>> entrys = quoteCache.entrySet();
                Map<String, ArrayList<String>> codeMap = new HashMap<String, ArrayList<String>>();
                for (Iterator<Map.Entry<String, StockQuote>> it = entrys.iterator(); it.hasNext();) {
                    Map.Entry<String, StockQuote> entry = it.next();
                    String key = entry.getKey();
                    // The key is split on "_": "X" gives type "_" and "X_line5d" gives type
                    // "_line5d". Keys with more than one underscore match neither branch and are
                    // not resubscribed.
                    String[] code = key.split("_");
                    if (code == null || code.length == 0) {
                        continue;
                    }
                    if (code.length == 1) {
                        // 代码
                        String symbol = code[0];
                        String subKey = "_";
                        ArrayList<String> symbols = codeMap.get(subKey);
                        if (symbols == null) {
                            symbols = new ArrayList<String>();
                        }
                        symbols.add(symbol);
                        codeMap.put(subKey, symbols);
                    } else if (code.length == 2) {
                        // 代码
                        String symbol = code[0];
                        // 类型
                        String subKey = "_" + code[1];
                        ArrayList<String> symbols = codeMap.get(subKey);
                        if (symbols == null) {
                            symbols = new ArrayList<String>();
                        }
                        symbols.add(symbol);
                        codeMap.put(subKey, symbols);
                    }
                }
                Set<Map.Entry<String, ArrayList<String>>> entryset = codeMap
                        .entrySet();
                for (Map.Entry<String, ArrayList<String>> entry : entryset) {
                    String key = entry.getKey();
                    ArrayList<String> codelist = entry.getValue();
                    String[] codes = codelist.toArray(new String[0]);
                    // Called directly because this task already runs on the shared executor. New
                    // connections replace the old per-market executor entries.
                    subscribeCodes(codes, key);
                }
            }
        });

    }

    @Subscribe
    protected void onDratetoEvent(EventMessage messageEvent) {
        // Only event 6 triggers the reconnect; all other events are ignored.
        if (messageEvent.event == 6) {
            NetLog.notifyIfAllowed(tag, "TCPManager:onDratetoEvent: [messageREConnectTcp+++++]=");
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    reconnectAll();
                }
            });
        }
    }

}
