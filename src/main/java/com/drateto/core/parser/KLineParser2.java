/*
 * Decodes K-line text into a list of OHLCItem bars. parseKLine picks a field layout by request
 * code and passes it to parseRecords, which splits the text into records and each record into
 * fields. fillField then decodes each field with Base93 and writes it into the bar's matching
 * property, scaling prices and volumes by the price and volume rules. Position within a record is
 * the only thing that tells fields apart, so a layout array must follow the column order of the
 * incoming text.
 */
package com.drateto.core.parser;

import android.text.TextUtils;

import com.drateto.core.OHLCItem;
import com.drateto.core.response.FQListResponse;
import com.drateto.core.util.NumberUtil;
import com.drateto.util.Base93;

import java.util.concurrent.CopyOnWriteArrayList;

public class KLineParser2 {

    /**
     * Position i names the meaning of field i in a record. All ten layouts hold the same thirteen
     * names in the same order, so every supported period is decoded the same way. Position 1,
     * "none", carries the time of day rather than an unused column.
     */
    private final static String[] dayKFields = new String[]{"datetime", "none", "openPrice", "highPrice", "lowPrice",
            "closePrice", "tradeVolume", "reference_price", "transaction_price", "fp_volume", "fp_amount",
            "prev_close_price",  "iopv"};

    private final static String[] weekKFields = new String[]{"datetime", "none", "openPrice", "highPrice", "lowPrice",
            "closePrice", "tradeVolume", "reference_price", "transaction_price", "fp_volume", "fp_amount",
            "prev_close_price",  "iopv"};

    private final static String[] monthKFields = new String[]{"datetime", "none", "openPrice", "highPrice", "lowPrice",
            "closePrice", "tradeVolume", "reference_price", "transaction_price", "fp_volume", "fp_amount",
            "prev_close_price",  "iopv"};

    private final static String[] yearKFields = new String[]{"datetime", "none", "openPrice", "highPrice", "lowPrice",
            "closePrice", "tradeVolume", "reference_price", "transaction_price", "fp_volume", "fp_amount",
            "prev_close_price",  "iopv"};

    private final static String[] m1Fields = new String[]{"datetime", "none", "openPrice", "highPrice", "lowPrice",
            "closePrice", "tradeVolume", "reference_price", "transaction_price", "fp_volume", "fp_amount",
            "prev_close_price",  "iopv"};

    private final static String[] m5Fields = new String[]{"datetime", "none", "openPrice", "highPrice", "lowPrice",
            "closePrice", "tradeVolume", "reference_price", "transaction_price", "fp_volume", "fp_amount",
            "prev_close_price",  "iopv"};

    private final static String[] m15Fields = new String[]{"datetime", "none", "openPrice", "highPrice", "lowPrice",
            "closePrice", "tradeVolume", "reference_price", "transaction_price", "fp_volume", "fp_amount",
            "prev_close_price",  "iopv"};

    private final static String[] m30Fields = new String[]{"datetime", "none", "openPrice", "highPrice", "lowPrice",
            "closePrice", "tradeVolume", "reference_price", "transaction_price", "fp_volume", "fp_amount",
            "prev_close_price",  "iopv"};

    private final static String[] m60Fields = new String[]{"datetime", "none", "openPrice", "highPrice", "lowPrice",
            "closePrice", "tradeVolume", "reference_price", "transaction_price", "fp_volume", "fp_amount",
            "prev_close_price",  "iopv"};

    private final static String[] m120Fields = new String[]{"datetime", "none", "openPrice", "highPrice", "lowPrice",
            "closePrice", "tradeVolume", "reference_price", "transaction_price", "fp_volume", "fp_amount",
            "prev_close_price",  "iopv"};

    /**
     * Dispatches on the exact, case-sensitive request code, so requestCode must not be null. An
     * unknown code returns a fresh FQListResponse without calling parseRecords, so its quotes list
     * is not set here.
     */
    public static FQListResponse parseKLine(String requestCode, String responseString, String priceRule, String volRule) {
        if (requestCode.equals("dayk")) {
            return parseRecords(requestCode, dayKFields, responseString, priceRule, volRule);
        } else if (requestCode.equals("weekk")) {
            return parseRecords(requestCode, weekKFields, responseString, priceRule, volRule);
        } else if (requestCode.equals("monthk")) {
            return parseRecords(requestCode, monthKFields, responseString, priceRule, volRule);
        } else if (requestCode.equals("yeark")) {
            return parseRecords(requestCode, yearKFields, responseString, priceRule, volRule);
        } else if (requestCode.equals("m1")) {
            return parseRecords(requestCode, m1Fields, responseString, priceRule, volRule);
        } else if (requestCode.equals("m5")) {
            return parseRecords(requestCode, m5Fields, responseString, priceRule, volRule);
        } else if (requestCode.equals("m15")) {
            return parseRecords(requestCode, m15Fields, responseString, priceRule, volRule);
        } else if (requestCode.equals("m30")) {
            return parseRecords(requestCode, m30Fields, responseString, priceRule, volRule);
        } else if (requestCode.equals("m60")) {
            return parseRecords(requestCode, m60Fields, responseString, priceRule, volRule);
        } else if (requestCode.equals("m120")) {
            return parseRecords(requestCode, m120Fields, responseString, priceRule, volRule);
        } else {
            return new FQListResponse();
        }
    }

    private static FQListResponse parseRecords(String period, String[] fields, String values, String priceRule, String volRule) {
        FQListResponse rsp = new FQListResponse();
        rsp.quotes = new CopyOnWriteArrayList<>();

        // Null or empty text gives a response with an empty, non-null quotes list.
        if (values == null || values.length() == 0)
            return rsp;

        OHLCItem dataVO;
        String[] dataArray;
        // The separators are applied by String.split, which treats them as regular expressions and
        // drops trailing empty pieces.
        String[] result = values.split(Separators.recordSeparator);

        if (result.length > 0) {
            // 解析資料
            for (String data : result) {
                // Every record yields one bar, even if it has fewer fields than the layout;
                // missing fields stay at the OHLCItem defaults.
                dataVO = new OHLCItem();
                // 欄位值
                dataArray = data.split(Separators.fieldSeparator);
                for (int i = 0; i < dataArray.length; i++) {
                    // Fields past the end of the layout are ignored, so extra trailing columns do
                    // not throw.
                    if (i >= fields.length)
                        continue;
                    // Each call handles one field independently, so the layout order alone decides
                    // which assignment wins when two names write the same property.
                    fillField(period, fields[i], dataVO, dataArray[i], priceRule, volRule);
                }
                rsp.quotes.add(dataVO);
            }
        }

        return rsp;
    }

    private static void fillField(String period, String fieldName, OHLCItem vo, String data, String priceRule, String volRule) {
        // Every field, including date and time, goes through Base93.getDecodeNumber first; the
        // branches below only decide where the decoded value goes and how it is scaled.
        String value = Base93.getDecodeNumber(data);
        if (fieldName.equals("datetime")) { // 日期時間
            vo.datetime = value;
        } else if (fieldName.equals("openPrice")) { // 開盤價
            vo.openPrice = NumberUtil.formatWithExchangeRules(value, priceRule, volRule);
        } else if (fieldName.equals("highPrice")) { // 最高價
            vo.highPrice = NumberUtil.formatWithExchangeRules(value, priceRule, volRule);
        } else if (fieldName.equals("lowPrice")) { // 最低價
            vo.lowPrice = NumberUtil.formatWithExchangeRules(value, priceRule, volRule);
        } else if (fieldName.equals("closePrice")) { // 收盤價
            vo.closePrice = NumberUtil.formatWithExchangeRules(value, priceRule, volRule);
        } else if (fieldName.equals("tradeVolume")) {// 總量
            // originalVolume always keeps the unscaled decoded volume. tradeVolume is scaled only
            // when both rules are non-empty; otherwise it repeats the raw value.
            vo.originalVolume = value;
            // 成交量轉單位
            if (!TextUtils.isEmpty(priceRule) && !TextUtils.isEmpty(volRule)) {
                vo.tradeVolume = NumberUtil.scaleWithField(value, priceRule, volRule);
            } else {
                vo.tradeVolume = value;
            }
        } else if (fieldName.equals("reference_price")) {// 參考價
            vo.referencePrice = NumberUtil.formatWithExchangeRules(value, priceRule, volRule);
        } else if (fieldName.equals("transaction_price")) {
            // transaction_price and fp_amount are stored as decoded, without the exchange format
            // rules applied to prices.
            vo.amount = value;
        } else if (fieldName.equals("fp_volume")) { // 試搓單量
            //試搓單量轉單位
            if (!TextUtils.isEmpty(priceRule) && !TextUtils.isEmpty(volRule)) {
                // Uses the same both-rules-present check as tradeVolume, so an empty rule leaves
                // the decoded count as is.
                vo.fpVolume = NumberUtil.scaleWithField(value, priceRule, volRule);
            } else {
                vo.fpVolume = value;
            }
        } else if (fieldName.equals("fp_amount")) {// 試搓金額
            vo.fpAmount = value;
        } else if (fieldName.equals("prev_close_price")) {// 昨收
            // This writes the same referencePrice as reference_price. Because prev_close_price
            // comes later in the layout, its value replaces the earlier one whenever a record has
            // both.
            vo.referencePrice = NumberUtil.formatWithExchangeRules(value, priceRule, volRule);
        } else if (fieldName.equals("iopv")) { // IOPV
            vo.iopv = NumberUtil.formatWithExchangeRules(value, priceRule, volRule);
        } else if (fieldName.equals("none")) {        //時間欄位，五碼時前面補 0
            // A five-character time such as "93000" becomes "093000", so it lines up with
            // six-character times; other lengths and null pass through unchanged.
            if(value != null && value.length() == 5){
                value = "0" + value;
            }
            vo.time = value;
        }
    }


}
