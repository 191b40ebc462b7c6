/*
 * Keeps a per-code list of TickDetailItem entries capped at maxSize, and asks the server for a
 * batch while a code holds fewer. addRestores appends pushed items, then either trims the oldest
 * or calls requestMissingRestores. That fetch runs only for watched markets; it sorts the result
 * by index and posts it to NetworkManager's pushHandler as message 11 without storing it.
 * getRestores returns a copy, and every cache method synchronizes on the singleton.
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
import com.drateto.core.bean.TickDetailItem;
import com.drateto.core.bean.TickRestoreData;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.log.NetLog;
import com.drateto.core.network.NetworkManager;
import com.drateto.core.network.QuotePusher;
import com.drateto.core.request.TickResRequest;
import com.drateto.core.response.ResponseCallback2;
import com.drateto.core.response.StockGroupResponse;
import com.drateto.core.util.NumberUtil;

public class TickRestoreCacheManager {

    public static TickRestoreCacheManager getInstance() {
        return TickRestoreCacheManager.InstanceHolder.instance;
    }

    private final Map<String, List<TickDetailItem>> restoresBySymbol =
            new HashMap<>();
    /**
     * Nothing in this class changes it, so both the cap and the fetch's size argument stay 30.
     */
    private int maxSize = 30;

    private TickRestoreCacheManager() {

    }


    private static class InstanceHolder {
        private static final TickRestoreCacheManager instance = new TickRestoreCacheManager();
    }

    /**
     * 查询缺失的数据
     *
     * @param symbol 商品代码
     */
    private void requestMissingRestores(final String symbol) {
        // The quote under the symbol plus "_te" provides the unit. Without it, no request is sent.
        StockQuote tickQuote = (StockQuote) QuotePusher.resubscribeAll().getQuoteCache().get(symbol + "_te");
        if (tickQuote == null) {
            return;
        }
        // This is the text after the first dot, e.g. "sh" from "600000.sh"; isCodeWatched on it
        // gates the fetch.
        String marketCode = symbol.substring(symbol.indexOf(".") + 1);
        if (MarketLevelManager.getInstance().isCodeWatched(marketCode)) {
            // Sends "0,30,-1" as the size argument while maxSize is 30.
            new TickResRequest().requestTickRes(symbol, "0," + maxSize + ",-1", tickQuote.unit, new ResponseCallback2<StockGroupResponse>() {

                @Override
                public void onSuccess(StockGroupResponse t) {
                    // 排序
                    sortByTime(t.items);
                    // 推送
                    Message pushMsg = NetworkManager.getInstance().pushHandler.
                            obtainMessage(11, TickRestoreData.create(symbol, t.items));
                    // Message 11 carries the sorted items; the cache here stays unchanged.
                    pushMsg.sendToTarget();
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    // Errors are only logged. The next add below the cap tries the fetch again.
                    NetLog.dispatchIfAllowed("TickRestorePush", "逐笔还原推送,HTTP请求失败[code=" + errorInfo.getErrCode() + ",msg=" + errorInfo.getMessage() + "]");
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
     * 存储逐笔还原数据
     *
     * @param code  股票代码
     * @param items 数据
     */
    public final synchronized void addRestores(String code, List<TickDetailItem> items) {
        List<TickDetailItem> restores = restoresBySymbol.get(code);
        if (restores == null) {
            restores = new ArrayList<>();
            restoresBySymbol.put(code, restores);
        }
        // 追加
        restores.addAll(items);
        // With maxSize 30: 0 held plus 10 pushed gives 10 and triggers a fetch. 30 held plus 2
        // gives 32, and the loop drops the two oldest.
        if (restores.size() < maxSize) {
            // 查询
            requestMissingRestores(code);
            return;
        }
        // 移除超出缓存大小的旧数据
        while (restores.size() > maxSize) {
            restores.remove(0);
        }
    }

    /**
     * 获取逐笔还原数据
     *
     * @param code 股票代码
     * @return 逐笔还原数据
     */
    public final synchronized TickRestoreData getRestores(String code) {
        List<TickDetailItem> restores = restoresBySymbol.get(code);
        if (restores == null) {
            return TickRestoreData.create(code, new ArrayList<>());
        }
        // The copy keeps callers isolated from later appends and trims. A missing code gives an
        // empty list, not null.
        return TickRestoreData.create(code, new ArrayList<>(restores));
    }

    /**
     * 删除逐笔还原数据
     *
     * @param codes 股票代码
     */
    public final synchronized void removeAll(String[] codes) {
        if (null == codes || codes.length == 0) {
            return;
        }
        for (String code : codes) {
            restoresBySymbol.remove(code);
        }
    }

    /**
     * 删除逐笔还原数据
     *
     * @param code 股票代码
     */
    public final synchronized void remove(String code) {
        restoresBySymbol.remove(code);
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
                // Sorts ascending by the numeric index from NumberUtil.toLong, changing the given
                // list in place.
                return (int) (NumberUtil.toLong(o1.getIndex()) - NumberUtil.toLong(o2.getIndex()));
            }
        });
    }
}
