/*
 * Turns one pushed batch of tick-by-tick trade records for a topic into TickDetailItem objects
 * sorted by index and stores them in the shared TickRestoreCacheManager. handle is the entry point
 * of the handler chain: it forwards other types and "clear=true" data to the next handler,
 * refreshes quoteCache and drops topics with no cached QuoteItem. handleData then splits the data
 * into records, fillQuote decodes each record's fields into an item, and sortItems orders the
 * batch. The batch is added to the cache under the stock code taken from the topic. fillQuote
 * relies on the QuoteItem that handle has already checked for.
 */
package com.drateto.core.handler;

import com.drateto.core.QuoteItem;
import com.drateto.core.TickRestoreCacheManager;
import com.drateto.core.bean.TickDetailItem;
import com.drateto.core.bean.TickRestoreData;
import com.drateto.core.util.NumberUtil;
import com.drateto.util.Base93;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QuoteDispatcher2 extends BaseTaskHandler {

    /**
     * handle compares getType() with each call's type to decide whether this handler takes the
     * data or passes it on.
     */
    public QuoteDispatcher2(int type) {
        super(type);
    }


    /**
     * 逐笔成交{@code TickDetailItem}中不存在从后台获取到的字段，需要从{@code QuoteItem}中获取
     * 填充从{@code topic}中截取的的{@code Code}属性值;
     * 将{@code topic}的参数，即{@code params}的k-v值进行解析封装到{@code item}对象的相应属性
     *
     * @param topic  订阅主题
     * @param params 主题包含的参数
     * @param item   {@code TickDetailItem}的对象
     */
    private void fillQuote(final String topic, final HashMap<String, String> params, final TickDetailItem item) {

        // The stock code is everything before the first "_te" in the topic, so the topic must
        // contain that marker; it is set even when the record carries no fields.
        item.setStockCode(topic.substring(0, topic.indexOf("_te")));

        if (params.isEmpty()) {
            return;
        }

        // Only the volume and price keys read quote; its market and subtype decide how the decoded
        // number is scaled or formatted.
        QuoteItem quote = (QuoteItem) quoteCache.get(topic);

        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Unknown keys fall through the switch and are ignored; every listed key except f is
            // Base93-decoded before use.
            switch (key) {
                case "t": {
                    String decodeStr = Base93.getDecodeNumber(value);
                    long timeLong = Long.parseLong(decodeStr);
                    // Zero-padded to eight digits, e.g. a decoded 93015 becomes "00093015".
                    item.setTransactionTime(String.format(Locale.CHINA, "%08d", timeLong));
                    break;
                }
                case "f":
                    item.setTransactionStatus(value);
                    break;
                case "q":
                    String decodeNumber = Base93.getDecodeNumber(value);
                    String scale = NumberUtil.scaleWithField(
                            decodeNumber, quote.market, quote.subtype);
                    item.setSingleVolume(scale);
                    break;
                case "p":
                    decodeNumber = Base93.getDecodeNumber(value);
                    String format = NumberUtil.formatWithExchangeRules(decodeNumber,
                            quote.market, quote.subtype);
                    item.setTransactionPrice(format);
                    break;
                case "i":
                    decodeNumber = Base93.getDecodeNumber(value);
                    item.setIndex(decodeNumber);
                    break;
                case "bn":
                    decodeNumber = Base93.getDecodeNumber(value);
                    item.setReservedG(decodeNumber);
                    break;
                case "on":
                    decodeNumber = Base93.getDecodeNumber(value);
                    item.setReservedH(decodeNumber);
                    break;
                case "bq":
                    decodeNumber = Base93.getDecodeNumber(value);
                    item.setReservedJ(NumberUtil.scaleWithField(decodeNumber, quote.market, quote.subtype));
                    break;
                case "oq":
                    decodeNumber = Base93.getDecodeNumber(value);
                    item.setReservedK(NumberUtil.scaleWithField(decodeNumber, quote.market, quote.subtype));
                    break;
            }
        }
    }


    /**
     * 逐笔成交集合，按该成交的成交序号从小到大排序
     *
     * @param results 逐笔成交集合
     */
    private void sortItems(List<TickDetailItem> results) {

        // A null or empty list is left as is.
        if (results == null || results.size() == 0) {
            return;
        }

        Collections.sort(results, new Comparator<TickDetailItem>() {
            @Override
            public int compare(TickDetailItem o1, TickDetailItem o2) {
                // Orders items by ascending index read as a long, e.g. indexes 7 and 3 put the
                // item with 3 first.
                return (int) (NumberUtil.toLong(o1.getIndex()) - NumberUtil.toLong(o2.getIndex()));
            }
        });
    }


    public void handleData(String topic, String data) {

        // Each comma-separated record becomes one key/value map and then one item, so an empty
        // record still yields an item holding only the stock code.
        String[] allParams = data.split(",");
        ArrayList<HashMap<String, String>> result = new ArrayList<>(allParams.length);

        for (String attributes : allParams) {
            HashMap<String, String> params = parseParams(attributes);
            result.add(params);
        }

        ArrayList<TickDetailItem> results = new ArrayList<>(result.size());

        for (HashMap<String, String> params : result) {
            TickDetailItem item = new TickDetailItem();
            fillQuote(topic, params, item);
            results.add(item);
        }

        // 对逐笔成交根据序号进行排序
        sortItems(results);

        String tempStr = topic.substring(0, topic.indexOf("_te"));

        // The batch is stored under the stock code, not the full topic, and the cache's current
        // state is read back right after.
        TickRestoreCacheManager.getInstance().addRestores(tempStr, results);

        TickRestoreData restoreData = TickRestoreCacheManager.getInstance().getRestores(tempStr);

        // Message 11 is sent only when the cached item count equals the manager's max size
        // exactly; any other count sends nothing.
        if (restoreData.tickDetailItems.size() == TickRestoreCacheManager.getInstance().getMaxSize()) {
            sendMessage(11, restoreData);
        }
    }

    @Override
    public void handle(String topic, String data, int type) {

        // Type mismatches and "clear=true" data pass down the chain unchanged; with no next
        // handler they are dropped.
        if (getType() != type || "clear=true".equals(data)) {
            if (getNext() != null) {
                getNext().handle(topic, data, type);
            }
            return;
        }

        // Refreshed on every call because fillQuote reads quotes from this field.
        quoteCache = getQuoteCache();

        // Topics without a cached quote are skipped, which keeps quote non-null inside fillQuote.
        if (quoteCache.get(topic) == null) {
            return;
        }

        handleData(topic, data);
    }
}
