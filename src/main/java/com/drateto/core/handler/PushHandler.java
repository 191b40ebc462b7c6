/*
 * Resets cached market data and pushes empty or freshly rebuilt payloads when a clear command
 * reaches this handler in the chain. handle refreshes quoteCache and then runs every clear method
 * in turn. Each method checks the key suffix it owns ("_ti", "_t", "_bs", "$…_bs", "_e", "_te", or
 * plain quote keys). It either sweeps every cached key containing one market string or acts on the
 * single symbol given. The push methods drop the matching cache entry, build an empty data object
 * for the code and post it to NetworkManager's pushHandler under a distinct message code. Quote
 * keys are instead rebuilt through QuoteFactory or reloaded by chart and K-line requests.
 */
package com.drateto.core.handler;

import com.drateto.core.OrderQuantityItem;
import com.drateto.core.QuoteItem;
import com.drateto.core.TradeQuoteItem;
import com.drateto.core.TickDetailCache;
import com.drateto.core.TickDetailCacheManager;
import com.drateto.core.TickEntrustCache;
import com.drateto.core.TickEntrustCacheManager;
import com.drateto.core.TickPushCacheManager;
import com.drateto.core.TickRestoreCacheManager;
import com.drateto.core.bean.QuoteGroup;
import com.drateto.core.bean.StockQuote;
import com.drateto.core.bean.ThousandsQueue;
import com.drateto.core.bean.TickData;
import com.drateto.core.bean.TickDetailData;
import com.drateto.core.bean.TickEntrustData;
import com.drateto.core.bean.TickRestoreData;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.bean.status.StatusTuple;
import com.drateto.core.log.NetLog;
import com.drateto.core.network.NetworkManager;
import com.drateto.core.network.QuotePusher;
import com.drateto.core.request.ChartRequest;
import com.drateto.core.request.KLineRequest;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.FQListResponse;
import com.drateto.core.response.KlineResponse;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.response.ResponseCallback2;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 处理 clear=true 指令：重置缓存并推送空数据
 */
public class PushHandler extends BaseTaskHandler{

    /**
     * QuoteDispatcher builds this handler with 7, the code its typeIdOf returns for the symbol
     * "clear=true", so handle can also match on type alone.
     */
    public PushHandler(int type) {
        super(type);
    }

    /**
     * 推送所有的报价数据
     */
    private void clearQuote(String symbol, String cmd) {
        // A symbol of exactly "clear=true" means a market-wide clear, with the market read from
        // cmd. Otherwise a cmd equal to "clear=true" means only the given symbol is cleared.
        if ("clear=true".equals(symbol)) {
            // Takes everything after the first "=", e.g. cmd "market=SH" gives "SH". With no "=",
            // indexOf is -1 and the whole cmd is used. Matching below is a plain substring test on
            // each cache key.
            String market = cmd.substring(cmd.indexOf("=") + 1);
            for (Map.Entry<String, StockQuote> entry : quoteCache.entrySet()) {
                // Tick ("_ti") and tick-detail ("_t") keys are left to clearTick and
                // clearTickDetail. Every other key containing the market, whatever its suffix, is
                // handed to pushQuoteItem.
                final boolean isMatch = entry.getKey().contains(market) &&
                        !entry.getKey().endsWith("_ti")
                        && !entry.getKey().endsWith("_t");
                if (isMatch) {
                    pushQuoteItem(entry.getKey());
                }
            }
        } else if ("clear=true".equals(cmd)) {
            // Only a bare code without "_" fans out. The base quote and its "_trade", "_line",
            // "_line5d" and "_kLine" keys are each re-pushed, and pushQuoteItem skips any that are
            // not cached. A suffixed symbol does nothing in this method.
            if(!symbol.contains("_")) {
                pushQuoteItem(symbol);
                pushQuoteItem(symbol + "_trade");
                pushQuoteItem(symbol + "_line");
                pushQuoteItem(symbol + "_line5d");
                pushQuoteItem(symbol + "_kLine");
            }
        }
    }

    /**
     * 推送所有的tick数据
     */
    private void clearTick(String symbol, String cmd) {
        // Same two modes as clearQuote, restricted to keys ending in "_ti".
        if ("clear=true".equals(symbol)) {
            String market = cmd.substring(cmd.indexOf("=") + 1);
            for (Map.Entry<String, StockQuote> entry : quoteCache.entrySet()) {
                if (entry.getKey().contains(market) &&
                        entry.getKey().endsWith("_ti")) {
                    pushTick(entry.getKey());
                }
            }
        } else if ("clear=true".equals(cmd) &&
                symbol.endsWith("_ti")) {
            // A single symbol is cleared here only when it carries the tick suffix; other suffixes
            // are left to the other clear methods.
            pushTick(symbol);
        }
    }

    private void pushTick(String symbol) {
        // Cuts at the first "_ti", e.g. "600000_ti" becomes "600000". That bare code is both the
        // key removed from TickPushCacheManager and the code loaded into the empty TickData.
        symbol = symbol.substring(0, symbol.indexOf("_ti"));
        TickPushCacheManager.getInstance().remove(symbol);

        TickData td = new TickData();
        td.load(symbol, new ArrayList<>(), null);
        // This push uses message code 2, while the other push methods use 4, 8, 9, 10 and 11. Each
        // payload type therefore reaches the receiving handler under its own code.
        NetworkManager.getInstance().pushHandler.obtainMessage(2, td).sendToTarget();
    }

    /**
     * 推送所有的逐笔成交列表数据
     */
    private void clearTickDetail(String symbol, String cmd) {
        if ("clear=true".equals(symbol)) {
            final String market = cmd.substring(cmd.indexOf("=") + 1);
            for (Map.Entry<String, StockQuote> entry : quoteCache.entrySet()) {
                final boolean isMatch = entry.getKey().contains(market) &&
                        entry.getKey().endsWith("_t");
                if (isMatch) {
                    pushTickDetail(entry.getKey());
                }
            }
        } else if ("clear=true".equals(cmd) &&
                symbol.endsWith("_t")) {
            pushTickDetail(symbol);
        }
    }

    private void pushTickDetail(String symbol) {
        // Cuts at the first "_t", e.g. "600000_t" becomes "600000". The cached detail list for
        // that code is removed before an empty TickDetailData is posted with code 4.
        symbol = symbol.substring(0, symbol.indexOf("_t"));
        TickDetailCacheManager.getInstance().remove(symbol);

        TickDetailData tdd = TickDetailData.create(symbol, new ArrayList<>());
        NetworkManager.getInstance().pushHandler.obtainMessage(4, tdd)
                .sendToTarget();
    }

    /**
     * 推送所有的明细数据
     */
    private void clearThousands(String symbol, String cmd) {
        // Queue keys containing "$" also end in "_bs", so such a key is cleared here as well as in
        // clearThousandsQueue.
        if ("clear=true".equals(symbol)) {
            final String market = cmd.substring(cmd.indexOf("=") + 1);
            for (Map.Entry<String, StockQuote> entry : quoteCache.entrySet()) {
                final boolean isMatch = entry.getKey().contains(market) &&
                        entry.getKey().endsWith("_bs");
                if (isMatch) {
                    pushThousands(entry.getKey());
                }
            }
        } else if ("clear=true".equals(cmd) &&
                symbol.endsWith("_bs")) {
            pushThousands(symbol);
        }
    }

    private void pushTickRestore(String symbol) {
        // Cuts at the first "_te", e.g. "600000_te" becomes "600000". That code's restore cache is
        // removed, then an empty TickRestoreData is posted with code 11.
        symbol = symbol.substring(0, symbol.indexOf("_te"));
        TickRestoreCacheManager.getInstance().remove(symbol);

        TickRestoreData trd = TickRestoreData.create(symbol, new ArrayList<>());
        NetworkManager.getInstance().pushHandler.obtainMessage(11,
                trd).sendToTarget();
    }

    /**
     * 推送所有的缺价回补tick数据
     */
    private void clearTickRestore(String symbol, String cmd) {
        if ("clear=true".equals(symbol)) {
            final String market = cmd.substring(cmd.indexOf("=") + 1);
            for (Map.Entry<String, StockQuote> entry : quoteCache.entrySet()) {
                final boolean isMatch = entry.getKey().contains(market) &&
                        entry.getKey().endsWith("_te");
                if (isMatch) {
                    pushTickRestore(entry.getKey());
                }
            }
        } else if ("clear=true".equals(cmd) &&
                symbol.endsWith("_te")) {
            pushTickRestore(symbol);
        }
    }

    private void pushThousands(String symbol) {
        // Unlike the tick pushes, the cache entry is removed under the full suffixed symbol. The
        // posted QuoteGroup carries only the part before the first "_" ("600000_bs" gives
        // "600000"), with two empty lists.
        TickDetailCache.getInstance().removeCache(symbol);

        String code = symbol.substring(0, symbol.indexOf("_"));
        QuoteGroup qd = QuoteGroup.create(code, new ArrayList<>(),
                new ArrayList<>());
        NetworkManager.getInstance().pushHandler.obtainMessage(8, qd)
                .sendToTarget();
    }

    /**
     * 推送所有的明细队列数据
     */
    private void clearThousandsQueue(String symbol, String cmd) {
        if ("clear=true".equals(symbol)) {
            final String market = cmd.substring(cmd.indexOf("=") + 1);
            for (Map.Entry<String, StockQuote> entry : quoteCache.entrySet()) {
                final boolean isMatch = entry.getKey().contains(market) &&
                        entry.getKey().contains("$") &&
                        entry.getKey().endsWith("_bs");
                if (isMatch) {
                    pushThousandsQueue(entry.getKey());
                }
            }
        } else if ("clear=true".equals(cmd) &&
                symbol.contains("$") &&
                symbol.endsWith("_bs")) {
            pushThousandsQueue(symbol);
        }
    }

    private void pushEntrust(String symbol) {
        // The entrust cache is keyed by the full symbol including "_e". Only the posted
        // TickEntrustData, sent with code 10, is built from the part before the first "_".
        TickEntrustCacheManager.getInstance().remove(symbol);

        String code = symbol.substring(0, symbol.indexOf("_"));
        TickEntrustData ted = TickEntrustData.create(code, new ArrayList<>());
        NetworkManager.getInstance().pushHandler.obtainMessage(10, ted)
                .sendToTarget();
    }

    /**
     * 推送所有的分时委托明细数据
     */
    private void clearEntrust(String symbol, String cmd) {
        if ("clear=true".equals(symbol)) {
            final String market = cmd.substring(cmd.indexOf("=") + 1);
            for (Map.Entry<String, StockQuote> entry : quoteCache.entrySet()) {
                final boolean isMatch = entry.getKey().contains(market) &&
                        entry.getKey().endsWith("_e");
                if (isMatch) {
                    pushEntrust(entry.getKey());
                }
            }
        } else if ("clear=true".equals(cmd) &&
                symbol.endsWith("_e")) {
            pushEntrust(symbol);
        }
    }

    private void pushThousandsQueue(String symbol) {
        // The queue cache is removed under the full symbol before the code and queue number are
        // derived from it.
        TickEntrustCache.getInstance().removeCache(symbol);

        String code = symbol.substring(0, symbol.indexOf("_"));
        // For "600000$2_bs", code (up to the first "_") is "600000$2" and queueNum (between "$"
        // and "_bs") is "2". Callers only pass symbols containing both "$" and "_bs", so both
        // indexOf calls find a match.
        String queueNum = symbol.substring(symbol.indexOf("$")+1, symbol.indexOf("_bs"));
        ThousandsQueue tq = ThousandsQueue.create(code, queueNum, new ArrayList<>());

        NetworkManager.getInstance().pushHandler.obtainMessage(9, tq)
                .sendToTarget();
    }

    @Override
    public void handle(String symbol, String valueString, int type) {
        // Runs when dispatched with type 7, or when valueString is "clear=true" whatever the type.
        // Otherwise the call is forwarded, and with no next handler it is dropped.
        if (type == getType() || "clear=true".equals(valueString)) {
            // The field is reloaded before any clear method reads or writes it, so every step of
            // this call works on the map obtained here.
            quoteCache = getQuoteCache();
            // All seven clear methods run on every call and each acts only on the symbols its
            // suffix test accepts. A "$…_bs" symbol is therefore handled by both clearThousands
            // and clearThousandsQueue.
            clearQuote(symbol, valueString);
            clearTick(symbol, valueString);
            clearTickDetail(symbol, valueString);
            clearThousands(symbol, valueString);
            clearEntrust(symbol, valueString);
            clearThousandsQueue(symbol, valueString);
            clearTickRestore(symbol, valueString);
        } else if(getNext() != null) {
            getNext().handle(symbol, valueString, type);
        }
    }

    /**
     * 按后缀重置报价、分时、五日分时或K线数据并重新推送
     */
    protected void pushQuoteItem(String symbol) {
        // Only the exact key is looked up, and its id, name, market and subtype seed the rebuilt
        // item. A key that is not cached returns without pushing anything.
        QuoteItem quote = (QuoteItem) quoteCache.get(symbol);
        if (quote == null) {
            return;
        }
        // The suffix branches are exclusive: "_trade", "_line", "_line5d" and "_kLine" each take
        // their own path, and every other key is rebuilt as a plain quote.
        if (symbol.endsWith("_trade")) {
            TradeQuoteItem tradeQuoteItem = QuoteFactory.createTradeQuote(quote.id,
                    quote.name,
                    quote.market,
                    quote.subtype);
            // The fresh trade item replaces the cached one under its id plus "_trade". Only a
            // clone is sent, so the receiver gets a separate object from the cached instance.
            quoteCache.put(tradeQuoteItem.id + "_trade", tradeQuoteItem);
            sendTrade((TradeQuoteItem) tradeQuoteItem.clone());
        } else {
            if (symbol.endsWith("_line")) {
                // Chart keys are not reset in quoteCache. A one-day chart is reloaded and the
                // response sent under "ChartTypeOneDay", and failures are only logged.
                new ChartRequest().loadChartByType(quote.id,
                            "ChartTypeOneDay",
                            1,
                            quote.subtype,
                            new ResponseCallback() {
                                @Override
                                public void onSuccess(BaseResponse response) {
                                    KlineResponse kLineResponse = (KlineResponse) response;
                                    sendResponse(kLineResponse, quote.id, "ChartTypeOneDay");
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    NetLog.dispatchIfAllowed("LinePush", "[" + quote.id + ";errorCode = " + errorCode + ", errorMsg = " + errorMessage + "]");
                                }


                            });
            } else if (symbol.endsWith("_line5d")) {
                // Same as the one-day path, but with "ChartTypeFiveDay" and its own log tag.
                new ChartRequest().loadChartByType(quote.id,
                        "ChartTypeFiveDay",
                        1,
                        quote.subtype,
                        new ResponseCallback() {
                            @Override
                            public void onSuccess(BaseResponse response) {
                                KlineResponse kLineResponse = (KlineResponse) response;
                                sendResponse(kLineResponse, quote.id, "ChartTypeFiveDay");
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                NetLog.dispatchIfAllowed("Line5dPush", "[" + quote.id + ";errorCode = " + errorCode + ", errorMsg = " + errorMessage + "]");
                            }
                        });
            } else if (symbol.endsWith("_kLine")) {
                // Every subscription whose tuple detail equals this symbol gets its K-line
                // reloaded. The map comes from QuotePusher.resubscribeAll().
                final ConcurrentHashMap<StatusTuple, FQListResponse> map = QuotePusher.resubscribeAll().getResponseMap();
                for (Map.Entry<StatusTuple, FQListResponse> entry : map.entrySet()) {
                    StatusTuple tuple = entry.getKey();
                    if (tuple.getDetail().equals(symbol)) {
                        new KLineRequest().getKLine(tuple,new ResponseCallback2() {
                            @Override
                            public void onSuccess(BaseResponse response) {
                                FQListResponse fqListResponse = (FQListResponse) response;
                                // The new response replaces the tuple's entry in that
                                // ConcurrentHashMap. It is then passed to sendError with the
                                // tuple's detail, code and label.
                                map.put(tuple, fqListResponse);
                                PushHandler.this.sendError(fqListResponse, tuple.getDetail(), tuple.getCode(), tuple.getLabel());
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                                NetLog.dispatchIfAllowed("KLinePush", "[" + quote.id + ";errorCode = " + errorInfo.getErrCode() + ", errorMsg = " + errorInfo.getMessage() + "]");
                            }
                        });

                    }
                }
            } else {
                // Any other key, including the bare code, is rebuilt from the cached fields and
                // stored under the new item's id.
                QuoteItem result = QuoteFactory.createQuote(quote.id,
                        quote.name,
                        quote.market,
                        quote.subtype);
                quoteCache.put(result.id, result);
                // A clone is sent with two empty OrderQuantityItem lists, keeping the cached
                // instance separate from what is pushed.
                sendQuote((QuoteItem) result.clone(), new ArrayList<OrderQuantityItem>(), new ArrayList<OrderQuantityItem>());
            }
        }
    }
}
