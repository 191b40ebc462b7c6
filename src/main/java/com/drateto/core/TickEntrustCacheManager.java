/*
 * Keeps a per-code list of TickEntrustItem entries capped at maxSize, and refills it from the
 * server while a code is short. addEntrusts appends pushed items. Below the cap it calls
 * requestMissingEntrusts, which runs only for watched markets; the fetched items are sorted by sn
 * and posted to NetworkManager's pushHandler as message 10 instead of being stored. At or above
 * the cap, the oldest entries are trimmed from the front. getEntrusts hands out copies, and the
 * cache methods synchronize on the singleton.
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
import com.drateto.core.bean.TickEntrustData;
import com.drateto.core.bean.TickEntrustItem;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.log.NetLog;
import com.drateto.core.network.NetworkManager;
import com.drateto.core.network.QuotePusher;
import com.drateto.core.request.TickEtRequest;
import com.drateto.core.response.ResponseCallback2;
import com.drateto.core.response.SectorListResponse;
import com.drateto.core.util.NumberUtil;

public class TickEntrustCacheManager {

    public static TickEntrustCacheManager getInstance() {
        return TickEntrustCacheManager.InstanceHolder.instance;
    }

    private final Map<String, List<TickEntrustItem>> entrustsBySymbol =
            new HashMap<>();
    /**
     * Nothing in this class assigns it again, so the cap and the fetch's size argument stay 30.
     */
    private int maxSize = 30;

    private TickEntrustCacheManager() {

    }


    private static class InstanceHolder {
        private static final TickEntrustCacheManager instance = new TickEntrustCacheManager();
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
     * 查询缺失的数据
     *
     * @param symbol 商品代码
     */
    private void requestMissingEntrusts(final String symbol) {
        // The quote stored under the symbol plus "_e" supplies the unit. If it is absent, the
        // fetch is skipped.
        StockQuote tickQuote = (StockQuote) QuotePusher.resubscribeAll().getQuoteCache().get(symbol + "_e");
        if (null == tickQuote) {
            return;
        }
        String marketCode = symbol.substring(symbol.indexOf(".") + 1);
        // The fetch is gated on isCodeWatched for the text after the first dot, e.g. "sh" from
        // "600000.sh".
        if (MarketLevelManager.getInstance().isCodeWatched(marketCode)) {
            // The size argument is "0," + maxSize + ",-1", so it is "0,30,-1" here.
            new TickEtRequest().requestTickEt(symbol, "0," + maxSize + ",-1", tickQuote.unit, new ResponseCallback2<SectorListResponse>() {
                @Override
                public void onSuccess(SectorListResponse t) {
                    // 排序
                    sortByTime(t.items);
                    // 推送
                    Message pushMsg = NetworkManager.getInstance().pushHandler.
                            obtainMessage(10, TickEntrustData.create(symbol, t.items));
                    pushMsg.sendToTarget();
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    // Failures are only logged; the cache is left as it was, and no message is
                    // posted.
                    NetLog.dispatchIfAllowed("TickEntrustPush", "逐笔委托推送,HTTP请求失败[code=" + errorInfo.getErrCode() + ",msg=" + errorInfo.getMessage() + "]");
                }
            });
        }
    }

    /**
     * 存储逐笔委托数据
     *
     * @param code  股票代码
     * @param items 数据
     */
    public final synchronized void addEntrusts(String code, List<TickEntrustItem> items) {
        List<TickEntrustItem> entrusts = entrustsBySymbol.get(code);
        if (entrusts == null) {
            entrusts = new ArrayList<>();
            entrustsBySymbol.put(code, entrusts);
        }
        // 追加
        entrusts.addAll(items);
        // Below the cap nothing is trimmed and a fetch goes out; for example, 10 held plus 5
        // pushed is 15, which is under 30.
        if(entrusts.size() < maxSize) {
            // 查询
            requestMissingEntrusts(code);
            return;
        }
        // 移除超出缓存大小的旧数据
        while (entrusts.size() > maxSize) {
            entrusts.remove(0);
        }
    }

    /**
     * 获取逐笔委托数据
     *
     * @param code 股票代码
     * @return 逐笔委托数据
     */
    public final synchronized TickEntrustData getEntrusts(String code) {
        List<TickEntrustItem> entrusts = entrustsBySymbol.get(code);
        if (entrusts == null) {
            return TickEntrustData.create(code, new ArrayList<>());
        }
        // Returns a copy, so the caller's list is not touched by later pushes or trims. A missing
        // code gives an empty list.
        return TickEntrustData.create(code, new ArrayList<>(entrusts));
    }

    /**
     * 删除逐笔委托数据
     *
     * @param codes 股票代码
     */
    public final synchronized void removeAll(String[] codes) {
        if (null == codes || codes.length == 0) {
            return;
        }
        for (String code : codes) {
            entrustsBySymbol.remove(code);
        }
    }

    /**
     * 删除逐笔委托数据
     *
     * @param code 股票代码
     */
    public final synchronized void remove(String code) {
        entrustsBySymbol.remove(code);
    }

    /**
     * 排序 {@link TickEntrustItem#sn}
     *
     * @param list 数据
     */
    public void sortByTime(List<TickEntrustItem> list) {
        // 判断
        if (null == list || list.size() == 0) {
            return;
        }
        // 排序
        Collections.sort(list, new Comparator<TickEntrustItem>() {
            @Override
            public int compare(TickEntrustItem o1, TickEntrustItem o2) {
                // Orders by the numeric serial number. The int cast can overflow on large
                // differences.
                return (int) (NumberUtil.toLong(o1.sn) - NumberUtil.toLong(o2.sn));
            }
        });
    }
}
