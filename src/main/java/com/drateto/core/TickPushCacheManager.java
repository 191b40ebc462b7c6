/*
 * Caches TickItem trades per code up to maxSize and, while a code has fewer, fetches a batch from
 * the server. addOrders appends pushed items and then either trims the oldest or calls
 * requestMissingOrders. That method picks a plain tick request or an index tick request from the
 * market's level settings. Either response is sorted by transaction time, wrapped in TickData with
 * its nextKey and posted to NetworkManager's pushHandler as message 2; it is not stored here.
 * getOrders returns a copy wrapped in TickData with a null nextKey, and the cache methods
 * synchronize on the singleton.
 */
package com.drateto.core;

import android.os.Message;

import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.bean.BaseTickItem;
import com.drateto.core.bean.StockQuote;
import com.drateto.core.bean.TickData;
import com.drateto.core.bean.TickItem;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.log.NetLog;
import com.drateto.core.network.NetworkManager;
import com.drateto.core.network.QuotePusher;
import com.drateto.core.request.QuoteRequest;
import com.drateto.core.request.TickIndexRequest;
import com.drateto.core.response.IndexListResponse;
import com.drateto.core.response.MarketListResponse;
import com.drateto.core.response.ResponseCallback2;
import com.drateto.core.util.NumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TickPushCacheManager {

    public static TickPushCacheManager getInstance() {
        return TickPushCacheManager.InstanceHolder.instance;
    }

    private final Map<String, List<TickItem>> ordersBySymbol =
            new HashMap<>();
    /**
     * Cap per code and the value used in each fetch's size argument; setMaxSize can change it.
     */
    private int maxSize = 30;

    private TickPushCacheManager() {

    }


    private static class InstanceHolder {
        private static final TickPushCacheManager instance = new TickPushCacheManager();
    }

    /**
     * 查询缺失的数据
     *
     * @param symbol 商品代码
     */
    private void requestMissingOrders(final String symbol) {
        // The unit comes from the quote cached under the symbol plus "_ti". With no such quote,
        // nothing is requested.
        StockQuote stockQuote = (StockQuote) QuotePusher.resubscribeAll().getQuoteCache().get(symbol + "_ti");
        if (null == stockQuote) {
            return;
        }
        String marketCode = symbol.substring(symbol.indexOf(".") + 1);
        // The level is looked up by the same market code, the text after the first dot.
        String level = NetworkManager.getInstance().getLevel(symbol.substring(symbol.indexOf(".") + 1));
        String size = "0," + maxSize + ",-1";
        // 等级已开通或档位等级不是"level2"时请求普通分笔
        if (MarketLevelManager.getInstance().isLevelEnabled(marketCode) || !"level2".equals(level)) {
            new QuoteRequest().requestTick(symbol, size, stockQuote.unit, new ResponseCallback2<MarketListResponse>() {
                @Override
                public void onSuccess(MarketListResponse response) {
                    // 排序
                    sortByTime(response.items);
                    TickData tickData = new TickData();
                    // The response's nextKey is passed unchanged into the pushed TickData.
                    tickData.load(symbol, response.items, response.nextKey);
                    // 推送
                    Message pushMsg = Message.obtain();
                    // Both branches post what = 2 with the TickData as obj through pushHandler.
                    pushMsg.what = 2;
                    pushMsg.obj = tickData;
                    NetworkManager.getInstance().pushHandler.sendMessage(pushMsg);
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    // Errors are only logged. A later addOrders call below the cap sends the
                    // request again.
                    NetLog.dispatchIfAllowed("TickPushCacheManager", "分笔推送处理清盘消息，HTTP请求失败[code="
                            + errorInfo.getErrCode() + ",msg=" + errorInfo.getMessage() + "]");
                }
            });

        } else if (MarketLevelManager.getInstance().isCodeEnabled(marketCode)) {// 档位等级为"level2"时请求逐笔分笔
            // Reached only when the market level is not enabled and the level equals "level2". If
            // isCodeEnabled is also false, no request is sent at all.
            new TickIndexRequest().requestTickIndex(symbol, size, stockQuote.unit, new ResponseCallback2<IndexListResponse>() {
                @Override
                public void onSuccess(IndexListResponse response) {
                    // 排序
                    sortByTime(response.items);
                    TickData tickData = new TickData();
                    tickData.load(symbol, response.items, response.nextKey);
                    // 推送
                    Message pushMsg = Message.obtain();
                    pushMsg.what = 2;
                    pushMsg.obj = tickData;
                    NetworkManager.getInstance().pushHandler.sendMessage(pushMsg);
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    NetLog.dispatchIfAllowed("TickPushCacheManager", "分笔推送处理清盘消息，HTTP请求失败[code="
                            + errorInfo.getErrCode() + ",msg=" + errorInfo.getMessage() + "]");
                }
            });
        }
    }

    /**
     * 获取缓存大小
     *
     * @return 缓存大小
     */
    public int getMaxSize() {
        return maxSize;
    }

    /**
     * 设置缓存大小
     *
     * @param maxSize 缓存大小
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * 存储逐笔成交数据
     *
     * @param code  股票代码
     * @param items 数据
     */
    public final synchronized void addOrders(String code, List<TickItem> items) {
        List<TickItem> orders = ordersBySymbol.get(code);
        if (orders == null) {
            orders = new ArrayList<>();
            ordersBySymbol.put(code, orders);
        }
        // 追加
        orders.addAll(items);
        // With maxSize 30: 20 held plus 4 pushed is 24, so a fetch is issued and the method
        // returns untrimmed. 29 plus 3 is 32, so the two oldest are removed.
        if (orders.size() < maxSize) {
            // 查询
            requestMissingOrders(code);
            return;
        }
        // 移除超出缓存大小的旧数据
        while (orders.size() > maxSize) {
            orders.remove(0);
        }
    }

    /**
     * 获取逐笔成交数据
     *
     * @param code 股票代码
     * @return 逐笔成交数据
     */
    public final synchronized TickData getOrders(String code) {
        List<TickItem> orders = ordersBySymbol.get(code);
        if (orders == null) {
            // A missing code yields an empty TickData rather than null.
            orders = new ArrayList<>();
        }

        TickData data = new TickData();
        // Loads a copy with a null nextKey, so readers never hold the live cached list.
        data.load(code, new ArrayList<>(orders),null);
        return data;
    }

    /**
     * 删除逐笔成交数据
     *
     * @param codes 股票代码
     */
    public final synchronized void removeAll(String[] codes) {
        if (null == codes || codes.length == 0) {
            return;
        }
        for (String code : codes) {
            ordersBySymbol.remove(code);
        }
    }

    /**
     * 删除逐笔成交数据
     *
     * @param code 股票代码
     */
    public final synchronized void remove(String code) {
        ordersBySymbol.remove(code);
    }

    /**
     * 排序 {@link BaseTickItem#getTransactionTime()}
     *
     * @param list 数据
     */
    public <T extends BaseTickItem> void sortByTime(List<T> list) {
        // 判断
        if (null == list || list.size() == 0) {
            return;
        }
        // 排序
        Collections.sort(list, new Comparator<T>() {

            @Override
            public int compare(T o1, T o2) {
                // Generic over BaseTickItem so both response item lists can share it. It sorts
                // ascending, in place, by transaction time parsed with NumberUtil.toLong.
                return (int) (NumberUtil.toLong(o1.getTransactionTime()) - NumberUtil.toLong(o2.getTransactionTime()));
            }
        });
    }
}
