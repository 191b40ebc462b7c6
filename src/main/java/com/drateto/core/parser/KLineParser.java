/*
 * Turns minute chart data into a KLineRequest of minute OHLCItem objects, either from a pushed
 * message with grouped records or from a plain record string. Both entry points decode each record
 * into volume and datetime, stamp every item with the session's shared close and previous settle
 * prices, then call setItemsInfo. That step joins the items with the per-code cache in
 * ChartDataManager, records max volume and first close, and saves the list back to the cache. Only
 * then does it pad missing minutes, so the cache never holds padding items. Session bounds and
 * trade minutes come from TradeTimeConfig through getRangeInfo.
 */
package com.drateto.core.parser;

import android.text.TextUtils;

import com.drateto.core.OHLCItem;
import com.drateto.core.TradeInfo;
import com.drateto.core.TradeTimeConfig;
import com.drateto.core.log.NetLog;
import com.drateto.core.model.ChartDataManager;
import com.drateto.core.network.PushMessage;
import com.drateto.core.request.kline.KLineRequest;
import com.drateto.core.util.NumberUtil;
import com.drateto.util.Base93;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class KLineParser {

    /**
     * Record layout by position: index 0 is the volume and index 1 the datetime; any further
     * fields in a record are ignored.
     */
    private static String[] itemFieldNames = {"tradeVolume", "datetime"};

    /**
     * The "it" property gives dataTime. The message code splits into groups: group 0 holds the
     * minute records, and the first record of group 1 holds the shared close and previous settle
     * prices, decoded and scaled. With no session range the result carries only dataTime. With an
     * empty code it also gets tradeMinutes but no items, and the cache is not consulted.
     */
    public static KLineRequest parseCompressedKLine(PushMessage pushMessage, String code, String exchangeRulePlace, String dataOffset) {
        KLineRequest info = new KLineRequest();
        info.dataTime = Base93.getDecodeNumber(pushMessage.properties.get("it"));
        String alt = "0";
        int[] range = getRangeInfo(exchangeRulePlace, dataOffset);
        if (range == null) {
            return info;
        }//if
        // Index 2 of the range is the trade minute count.
        info.tradeMinutes = String.valueOf(range[2]);
        if (TextUtils.isEmpty(pushMessage.code)) {
            return info;
        }//if
        String[] groups = pushMessage.code.split(Separators.groupSeparator);
        CopyOnWriteArrayList<OHLCItem> items = null;
        String closePrice = "0", prevSettlePrice = "0";
        if (groups.length != 0) {
            items = new CopyOnWriteArrayList();
            // Without a second group, or with nothing in its first record, both shared prices stay
            // "0".
            String[] sharedRecords = groups.length > 1 ? groups[1].split(Separators.recordSeparator) : null;
            if (sharedRecords != null && sharedRecords.length > 0) {
                String[] sharedFields = sharedRecords[0].split(Separators.fieldSeparator);
                if (sharedFields != null) {
                    if (sharedFields.length > 0) {
                        closePrice = Base93.getDecodeNumber(sharedFields[0]);
                        closePrice = NumberUtil.formatWithExchangeRules(closePrice, exchangeRulePlace, dataOffset);
                    } else {
                        closePrice = "0";
                    }//else
                    if (sharedFields.length > 1) {
                        prevSettlePrice = Base93.getDecodeNumber(sharedFields[1]);
                        prevSettlePrice = NumberUtil.formatWithExchangeRules(prevSettlePrice, exchangeRulePlace, dataOffset);
                    } else {
                        prevSettlePrice = alt;
                    }//else
                } else {
                    closePrice = "0";
                }//else
            } else {
                closePrice = "0";
            }//else
            // Empty records between consecutive separators are skipped.
            for (String part : groups[0].split(Separators.recordSeparator)) {
                if (!TextUtils.isEmpty(part)) {
                    String[] fields = part.split(Separators.fieldSeparator);
                    OHLCItem item = new OHLCItem();
                    int size;
                    // A record with a single field gets only its volume; its datetime stays unset.
                    if (fields.length >= itemFieldNames.length) {
                        size = itemFieldNames.length;
                    } else {
                        size = fields.length;
                    }//else
                    for (int i = 0; i < size; i++) {
                        // Shared prices are set inside the loop, so they apply only when the
                        // record has at least one field, which any non-empty record has.
                        item.isMinute = true;
                        item.closePrice = closePrice;
                        item.prevSettlePrice = prevSettlePrice;
                        setItemField(itemFieldNames[i], fields[i], item, exchangeRulePlace, dataOffset);
                    }//for
                    items.add(item);
                }//if
            }//for
        }//if
        // closePrice is passed in the opening-price slot that fillGaps uses for the leading
        // placeholder.
        setItemsInfo(info, items, exchangeRulePlace, dataOffset, code, closePrice, prevSettlePrice);
        return info;
    }

    /**
     * Decodes records the same way as parseCompressedKLine, but dataTime is taken as given:
     * openPrice becomes every item's closePrice and lastClose its prevSettlePrice. An empty string
     * still reaches setItemsInfo with null items, so cached items and padding can fill the result.
     */
    public static KLineRequest parseRawKLine(String compressedData, String openPrice, String lastClose, String dataTime, String code, String exchangeRulePlace, String dataOffset) {
        KLineRequest info = new KLineRequest();
        info.dataTime = dataTime;
        int[] range = getRangeInfo(exchangeRulePlace, dataOffset);
        if (range == null) {
            return info;
        }//if
        info.tradeMinutes = String.valueOf(range[2]);
        CopyOnWriteArrayList<OHLCItem> items = null;
        if (!TextUtils.isEmpty(compressedData)) {
            items = new CopyOnWriteArrayList();
            for (String part : compressedData.split(Separators.recordSeparator)) {
                if (!TextUtils.isEmpty(part)) {
                    String[] fields = part.split(Separators.fieldSeparator);
                    OHLCItem item = new OHLCItem();
                    int size;
                    if (fields.length >= itemFieldNames.length) {
                        size = itemFieldNames.length;
                    } else {
                        size = fields.length;
                    }//else
                    for (int i = 0; i < size; i++) {
                        item.isMinute = true;
                        item.closePrice = openPrice;
                        item.prevSettlePrice = lastClose;
                        setItemField(itemFieldNames[i], fields[i], item, exchangeRulePlace, dataOffset);
                    }//for
                    items.add(item);
                }//if
            }//for
        }//if
        setItemsInfo(info, items, exchangeRulePlace, dataOffset, code, openPrice, lastClose);
        return info;
    }

    /**
     * Needs a non-empty local list, which setItemsInfo ensures. Each network item is compared with
     * local's last datetime as captured before the loop: a newer item is appended, an equal one
     * replaces the current last item, and an older one is dropped. Example: local ends at 935 and
     * the network holds 934, 935, 936. 934 is dropped, 935 replaces the last item, and 936 is
     * appended. local itself is changed, and a copy of it is returned.
     */
    private static CopyOnWriteArrayList<OHLCItem> mergeItems(CopyOnWriteArrayList<OHLCItem> local, CopyOnWriteArrayList<OHLCItem> network) {
        OHLCItem finalItem = null;
        if (local.size() > 0) {
            finalItem = local.get(local.size() - 1);
        }//if
        String finalItemDatetime = "-1";
        if (local.size() > 0) {
            if (finalItem != null) {
                finalItemDatetime = finalItem.datetime;
            }//if
        }//if
        //network data analyze
        //1.compare last local item datetime. 2.solve duplicate data
        OHLCItem item;
        long itemDate, finalDate = NumberUtil.toLong(finalItemDatetime);
        for (int i = 0; i < network.size(); i++) {
            item = network.get(i);
            itemDate = (NumberUtil.toLong(item.datetime));
            if (itemDate > finalDate) {
                //add last item
                local.add(item);
            } else if (itemDate == finalDate) {
                local.set(local.size() - 1, item);
            }//else
        }//for
        return new CopyOnWriteArrayList<>(local);
    }

    // fills the minutes missing between the session range and the items
    private static void fillGaps(KLineRequest info, int rangeBegin, int rangeEnd, String openPrice, String lastClose) {
        if (rangeBegin == 0 || rangeEnd == 0) {
            return;
        }//if

        int itemTime, currentTime = NumberUtil.toInt(info.dataTime.substring(8, 12));

        // Digits after the hhmm that are above zero mean the current minute has begun, so the end
        // moves one minute on. For example, 959 becomes 960, and the added 40 turns it into 1000.
        if (info.dataTime.length() >= 12
                && NumberUtil.toInt(info.dataTime.substring(12, info.dataTime.length())) > 0) {
            if (String.valueOf(++currentTime).endsWith("60")) {
                currentTime += 40;
            }//if
        }//if

        // Padding stops at the current minute. With a 930–1130 session and a data time at 936,
        // rangeEnd becomes 936.
        if (currentTime <= rangeEnd) {
            rangeEnd = currentTime;
        }//if
        // A data time before the session start leaves items untouched.
        if (rangeEnd < rangeBegin) {
            return;
        }//if

        CopyOnWriteArrayList<OHLCItem> filled = new CopyOnWriteArrayList<>();
        String key = info.dataTime.substring(0, 8);

        if (info.items == null) {
            info.items = new CopyOnWriteArrayList<>();
        }//if

        // With no items, only the endpoint placeholders are made, and only one if begin equals
        // end. The loop below pads between them: 930 and 936 become 930, fills 931–935, then 936.
        if (info.items.isEmpty()) {
            OHLCItem emptyItem = new OHLCItem();
            emptyItem.isMinute = true;
            emptyItem.datetime = key + toHourMinute(rangeBegin);
            ChartDataParser.clearVolume(emptyItem);
            emptyItem.closePrice = openPrice;
            emptyItem.prevSettlePrice = lastClose;
            info.items.add(emptyItem);
            if (rangeEnd > rangeBegin) {
                emptyItem = new OHLCItem();
                emptyItem.isMinute = true;
                emptyItem.datetime = key + toHourMinute(rangeEnd);
                ChartDataParser.clearVolume(emptyItem);
                emptyItem.closePrice = openPrice;
                emptyItem.prevSettlePrice = lastClose;
                info.items.add(emptyItem);
            }//if
        } else {//else if

            // A start placeholder with the given opening and last close prices goes first unless
            // the first item is already at that minute.
            if (!info.items.get(0).datetime.substring(8, 12).equals(toHourMinute(rangeBegin))) {
                OHLCItem emptyItem = new OHLCItem();
                emptyItem.isMinute = true;
                emptyItem.datetime = key + toHourMinute(rangeBegin);
                ChartDataParser.clearVolume(emptyItem);
                emptyItem.closePrice = openPrice;
                emptyItem.prevSettlePrice = lastClose;
                info.items.add(0, emptyItem);
            }//if

            // The end placeholder copies its prices from the current last item.
            if (!info.items.get(info.items.size() - 1).datetime.substring(8, 12).equals(toHourMinute(rangeEnd))) {
                OHLCItem emptyItem = new OHLCItem();
                emptyItem.isMinute = true;
                emptyItem.datetime = key + toHourMinute(rangeEnd);
                ChartDataParser.clearVolume(emptyItem);
                emptyItem.closePrice = info.items.get(info.items.size() - 1).closePrice;
                emptyItem.prevSettlePrice = info.items.get(info.items.size() - 1).prevSettlePrice;
                info.items.add(emptyItem);
            }//if
        }//else if

        for (int i = 0; i < info.items.size(); i++) {

            itemTime = NumberUtil.toInt(info.items.get(i).datetime.substring(8, 12));

            // Minutes since midnight of this item minus those of the previous kept time; 1 or less
            // means no gap. Items earlier than the previous time give a negative value and are
            // kept without fills.
            int periodSize = (itemTime / 100 * 60 + itemTime % 100) - (rangeBegin / 100 * 60 + rangeBegin % 100);

            if (periodSize > 1) {
                // Counted in minutes, so across an hour boundary the span xx60..xx99 is not
                // counted. Example: 1158 to 1201 gives 3-1 = 2 fills, 1159 and 1200.
                --periodSize;
                while (periodSize > 0) {
                    OHLCItem emptyItem = new OHLCItem();
                    ++rangeBegin;
                    // minute 60 continues at the next hour
                    if (rangeBegin % 100 == 60) {
                        rangeBegin += 40;
                    }//if
                    emptyItem.isMinute = true;
                    emptyItem.datetime = key + toHourMinute(rangeBegin);
                    ChartDataParser.clearVolume(emptyItem);
                    // Fill items take their prices from the item just after the gap.
                    emptyItem.closePrice = info.items.get(i).closePrice;
                    emptyItem.prevSettlePrice = info.items.get(i).prevSettlePrice;
                    filled.add(emptyItem);
                    --periodSize;
                }//while
            }//if

            filled.add(info.items.get(i));
            rangeBegin = itemTime;
        }//for
        // Only info gets the padded list; the cache saved earlier keeps the unpadded one.
        info.items = filled;
    }

    /**
     * Zero-pads hhmm to four digits (930 → "0930") so it matches substring(8, 12) of a datetime.
     * Locale.US keeps the digits ASCII.
     */
    private static String toHourMinute(int time) {
        return String.format(Locale.US, "%04d", time);
    }

    /**
     * Called only with a non-empty list. maxVolume starts from 0, and firstClosePrice is the first
     * item's closePrice.
     */
    private static void computeStats(final KLineRequest info, final CopyOnWriteArrayList<OHLCItem> items) {
        float next, max = 0.0F;
        for (int i = 0; i < items.size(); i++) {
            next = NumberUtil.toFloat(items.get(i).tradeVolume);
            max = Math.max(max, next);
        }//for
        info.maxVolume = max;
        info.firstClosePrice = NumberUtil.toFloat(items.get(0).closePrice);
    }

    /**
     * Order matters: the day check, merge, stats and cache save all see unpadded items, and
     * fillGaps runs last on info alone.
     */
    private static void setItemsInfo(KLineRequest info, CopyOnWriteArrayList<OHLCItem> items, String exchangeRulePlace, String dataOffset, String code, String openPrice, String lastClose) {
        CopyOnWriteArrayList<OHLCItem> localItems = ChartDataManager.getInstance().getChartData(code);
        if (localItems != null && !localItems.isEmpty()) {
            OHLCItem lastCached = localItems.get(localItems.size() - 1);
            // cached items of another day are dropped
            String lastCachedDay = lastCached.datetime.substring(0, 8);
            // Days are compared on the first eight characters of dataTime and of the cached last
            // item's datetime; a mismatch also clears the stored items for code.
            if (!info.dataTime.substring(0, 8).equals(lastCachedDay)) {
                localItems = null;
                ChartDataManager.getInstance().clearItems(code);
            }//if
        }//if
        // Cache plus new items are merged, cache alone is copied, and with no cache the new items,
        // possibly null, are used as they are.
        if (localItems != null && localItems.size() > 0) {
            if (items != null && items.size() != 0) {
                //check and merge
                items = mergeItems(localItems, items);
            } else {
                items = new CopyOnWriteArrayList<OHLCItem>(localItems);
            }//else
        }//if
        info.items = items;
        if (info.items != null && !info.items.isEmpty()) {
            computeStats(info, info.items);
        }//if
        int[] range = getRangeInfo(exchangeRulePlace, dataOffset);
        if (info.items != null) {
            // A copy is saved so the padding below never reaches the cache.
            ChartDataManager.getInstance().saveItems(code, new CopyOnWriteArrayList<OHLCItem>(info.items));
        }//if
        if (range != null) {
            //fill gaps
            try {
                // A failure while padding is logged, not thrown, and info keeps whatever items it
                // held at that point.
                fillGaps(info, range[0], range[1], openPrice, lastClose);
            } catch (Exception e) {
                NetLog.logException(e);
            }//catch
        }//if
    }

    /**
     * Every value is Base93-decoded first. datetime is stored as decoded, while tradeVolume is
     * also scaled by the exchange rule and data offset. Other keys are ignored.
     */
    private static void setItemField(String key, String value, OHLCItem item, String exchangeRulePlace, String dataOffset) {
        value = Base93.getDecodeNumber(value);
        switch (key) {
            case "datetime":
                item.datetime = value;
                break;
            case "tradeVolume":
                item.tradeVolume = NumberUtil.scaleWithField(value, exchangeRulePlace, dataOffset);
                break;
        }//switch
    }

    /**
     * Looks up trading hours by exchange rule plus data offset, then by exchange rule alone, and
     * uses only the first timezone pair. A missing config or a zero bound returns null. Otherwise
     * the result is {begin hhmm, end hhmm, trade minutes}.
     */
    private static int[] getRangeInfo(String exchangeRulePlace, String dataOffset) {

        TradeInfo tradeInfo = TradeTimeConfig.getStockInfo(exchangeRulePlace + dataOffset);
        if (tradeInfo == null) {
            tradeInfo = TradeTimeConfig.getStockInfo(exchangeRulePlace);
        }//if

        int rangeBegin = 0, rangeEnd = 0;
        if (tradeInfo != null) {
            if (tradeInfo.timezone != null) {
                rangeBegin = NumberUtil.toInt(tradeInfo.timezone[0][0]);
                rangeEnd = NumberUtil.toInt(tradeInfo.timezone[0][1]);
            }//if
        }//if

        if (rangeBegin == 0 || rangeEnd == 0) {
            return null;
        }//if

        return new int[]{rangeBegin, rangeEnd, TradeTimeConfig.getTradeMinutes(exchangeRulePlace, dataOffset)};
    }

}
