/*
 * Holds a per-code list of TickDetailItem entries that rolls at maxSize, and asks the server for
 * data while a code holds fewer. addTicks appends pushed items. Below the cap it calls
 * requestMissingTicks; otherwise it drops the oldest entries from the front. The fetched list is
 * sorted by index and posted to NetworkManager's pushHandler as message 4 rather than stored here.
 * Reads return copies, and the cache methods synchronize on the singleton.
 */
package com.drateto.core;

import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.bean.StockQuote;
import com.drateto.core.bean.TickDetailData;
import com.drateto.core.bean.TickDetailItem;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.log.NetLog;
import com.drateto.core.network.NetworkManager;
import com.drateto.core.network.QuotePusher;
import com.drateto.core.request.TickL2Request;
import com.drateto.core.response.ResponseCallback2;
import com.drateto.core.response.StockListResponse;
import com.drateto.core.util.NumberUtil;

public class TickDetailCacheManager {
    /**
     * Cap per code and also the value put into the fetch's size argument; only setMaxSize changes
     * it.
     */
    private int maxSize = 30;

    public static TickDetailCacheManager getInstance() {
        return TickDetailCacheManager.InstanceHolder.instance;
    }

    private final Map<String, List<TickDetailItem>> ticksBySymbol =
            new HashMap<>();

    private TickDetailCacheManager() {

    }


    /**
     * Holder idiom: the JVM creates the single instance on the first getInstance call and makes
     * that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final TickDetailCacheManager instance = new TickDetailCacheManager();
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
     * 存储逐笔数据
     *
     * @param code  股票代码
     * @param items 数据
     */
    public final synchronized void addTicks(String code, List<TickDetailItem> items) {
        List<TickDetailItem> ticks = ticksBySymbol.get(code);
        if (ticks == null) {
            ticks = new ArrayList<>();
            ticksBySymbol.put(code, ticks);
        }
        // 追加
        ticks.addAll(items);
        // With maxSize 30: 12 held plus 8 pushed gives 20, so a fetch is sent and nothing is
        // trimmed. 25 plus 10 gives 35, so the loop below removes the five oldest.
        if(ticks.size() < maxSize) {
            // 查询
            requestMissingTicks(code);
            return;
        }
        // 移除超出缓存大小的旧数据
        while (ticks.size() > maxSize) {
            // Index 0 is the oldest entry because new items are appended at the end.
            ticks.remove(0);
        }
    }

    /**
     * 获取逐笔数据
     *
     * @param code 股票代码
     * @return 逐笔数据
     */
    public final synchronized TickDetailData getTicks(String code) {
        List<TickDetailItem> ticks = ticksBySymbol.get(code);
        if (ticks == null) {
            return TickDetailData.create(code, new ArrayList<>());
        }
        // The copy lets callers iterate or change the result while pushes keep changing the cached
        // list.
        return TickDetailData.create(code, new ArrayList<>(ticks));
    }

    /**
     * 删除逐笔数据
     *
     * @param codes 股票代码
     */
    public final synchronized void removeAll(String[] codes) {
        if (null == codes || codes.length == 0) {
            return;
        }
        for (String code : codes) {
            ticksBySymbol.remove(code);
        }
    }

    /**
     * 删除逐笔数据
     *
     * @param code 股票代码
     */
    public final synchronized void remove(String code) {
        ticksBySymbol.remove(code);
    }

    /**
     * 排序 {@link TickDetailItem#getIndex()}
     *
     * @param list 数据
     */
    public void sortByTime(List<TickDetailItem> list) {
        // 判断
        if (null == list || list.size() == 0) {
            return;
        }
        // 排序
        Collections.sort(list, new Comparator<TickDetailItem>() {
            @Override
            public int compare(TickDetailItem o1, TickDetailItem o2) {
                // Sorts ascending by the index parsed with NumberUtil.toLong, so string indexes
                // order numerically. It sorts the given list in place.
                return (int) (NumberUtil.toLong(o1.getIndex()) - NumberUtil.toLong(o2.getIndex()));
            }
        });
    }

    /**
     * 查询缺失的数据
     *
     * @param symbol 商品代码
     */
    private void requestMissingTicks(final String symbol) {
        // The quote cached under the symbol plus "_t" supplies the unit. Without it, no request is
        // made.
        StockQuote stockQuote = (StockQuote) QuotePusher.resubscribeAll().getQuoteCache().get(symbol + "_t");
        if (stockQuote == null) {
            return;
        }
        // The market code is the text after the first dot, e.g. "sh" from "600000.sh". With no
        // dot, indexOf returns -1 and the whole symbol is used.
        String marketCode = symbol.substring(symbol.indexOf(".") + 1);
        // With maxSize 30 this is "0,30,-1".
        String size = "0," + maxSize + ",-1";
        if (MarketLevelManager.getInstance().isCodeEnabled(marketCode)) {
            new TickL2Request().requestTickL2(symbol, size, stockQuote.unit, new ResponseCallback2<StockListResponse>() {
                @Override
                public void onSuccess(StockListResponse t) {
                    // 排序
                    sortByTime(t.items);
                    // 推送
                    Message pushMsg = NetworkManager.getInstance().pushHandler
                            .obtainMessage(4, TickDetailData.create(symbol, t.items));
                    pushMsg.sendToTarget();
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    NetLog.dispatchIfAllowed("TickDetailPush", "逐笔推送,HTTP请求失败[code=" + errorInfo.getErrCode() + ",msg=" + errorInfo.getMessage() + "]");
                }
            });
        }
    }
}
