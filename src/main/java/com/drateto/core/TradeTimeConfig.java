/*
 * Holds one trading-hours JSON keyed by market or by market plus code, and derives per-key
 * TradeInfo, open and close times, and trading-minute counts from it. parseConfig must run first;
 * until then every lookup returns null and the time helpers fall back to fixed defaults.
 * getStockInfo parses an entry on first request and caches it. The other helpers try market +
 * code, then market alone, and read the first afterTrading pair. Times are compared as HHmm
 * integers cut from yyyyMMddHHmmss strings.
 */
package com.drateto.core;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.drateto.core.log.NetLog;
import com.drateto.core.util.MarketCodeUtils;
import com.drateto.core.util.NumberUtil;

/**
 * <p>商品交易時間配置：保存配置JSON，並按代碼解析、快取商品交易信息</p>
 */
public class TradeTimeConfig {

    /**
     * Replaced as a whole by parseConfig; it is null until then.
     */
    private static JSONObject configJson = null;
    /**
     * Parsed TradeInfo per lookup key. parseConfig does not clear it, so keys already resolved
     * keep their earlier values.
     */
    private static java.util.Hashtable<String,TradeInfo> infoCache = new java.util.Hashtable<>();
    public static TradeInfo getStockInfo(String code) {
        try {
            // Only non-null results are cached, so a missing key is looked up in configJson again
            // on every call.
            if (infoCache.get(code) != null) {
                return infoCache.get(code);
            }

            if (configJson == null || !configJson.has(code)) {
                return null;
            }

            JSONObject jsonObject = configJson.optJSONObject(code);
            if (jsonObject == null) {
                return null;
            }

            TradeInfo tradeInfo = new TradeInfo();
            // Throws for keys shorter than two characters; the outer catch logs the exception and
            // returns null.
            String market = code.substring(0,2);
            String category = code.substring(2,code.length());
            tradeInfo.power = NumberUtil.toInt(jsonObject.optString("power", "0"));
            tradeInfo.floatDigits = NumberUtil.toInt(jsonObject.optString("float", "0"));
            tradeInfo.unit = NumberUtil.toInt(jsonObject.optString("unit", "0"));


            if (jsonObject.has("callAuction")) {
                // optJSONArray returns null for a value that is not an array. The
                // NullPointerException from length() then reaches the outer catch, so the whole
                // lookup returns null.
                JSONArray callAuctionJson = jsonObject.optJSONArray("callAuction");
                tradeInfo.callAuction = new String[callAuctionJson.length()][2];
                // An element that is not an object stops the loop. Earlier rows stay filled, later
                // rows keep null strings, and the TradeInfo is still cached.
                try {
                    for (int i = 0; i < callAuctionJson.length(); i++) {
                        JSONObject sub = callAuctionJson.getJSONObject(i);
                        tradeInfo.callAuction[i][0] = sub.optString("open");
                        tradeInfo.callAuction[i][1] = sub.optString("close");
                    }
                }catch (Exception e){
                    NetLog.logException(e);
                }
            }

            if (jsonObject.has("timezone")) {
                JSONArray timeZoneJson = jsonObject.optJSONArray("timezone");
                tradeInfo.timezone = new String[timeZoneJson.length()][2];
                try {
                    for (int i = 0; i < timeZoneJson.length(); i++) {
                        JSONObject sub = timeZoneJson.getJSONObject(i);
                        tradeInfo.timezone[i][0] = sub.optString("open");
                        tradeInfo.timezone[i][1] = sub.optString("close");
                    }
                }catch (Exception e){
                    NetLog.logException(e);
                }
            }

            if (jsonObject.has("afterTrading")) {
                JSONArray afterTradingJson = jsonObject.optJSONArray("afterTrading");
                tradeInfo.afterTrading = new String[afterTradingJson.length()][2];
                try {
                    for (int i = 0; i < afterTradingJson.length(); i++) {
                        JSONObject sub = afterTradingJson.getJSONObject(i);
                        tradeInfo.afterTrading[i][0] = sub.optString("open");
                        tradeInfo.afterTrading[i][1] = sub.optString("close");
                    }
                }catch (Exception e){
                    NetLog.logException(e);
                }
            }

            // Cached under the exact key given, only after all three sections are read.
            infoCache.put(code,tradeInfo);

            return tradeInfo;
        } catch (Exception e) {
            NetLog.logException(e);
        }
        return null;
    }

    public static String getJsonString() {
        return configJson == null ? "" : configJson.toString();
    }

    /**
     * 獲取商品的收盤時間
     *
     * @param market 市場代碼
     * @param code   商品代碼
     */
    public static String getCloseTime(String market, String code) {
        //先尝试 market + code 找 若找不到则用 market 作为key
        TradeInfo info = getStockInfo(market + code);
        if (info == null) {
            info = getStockInfo(market);
        }
        if (info != null && info.afterTrading != null) {
            // The close time is the second field of the first afterTrading pair, passed through
            // MarketCodeUtils.toColonFormat.
            return  MarketCodeUtils.toColonFormat(info.afterTrading[0][1]);
        }
        // This default is used when neither key resolves or the entry has no afterTrading.
        return "15:30";
    }

    /**
     * 判斷時間是否已超過收盤時間一分鐘以上
     * @param time   時間(yyyyMMddHHmmss)，為空時使用目前時間
     * @param market 市場代碼
     * @param code   商品代碼
     */
    public static boolean isClosed(String time, String market, String code){
        String closeTime = getCloseTime( market, code).replace(":", "");
        int close = Integer.parseInt(closeTime);
        // A null, empty, or under-12-character time falls back to the current device time in the
        // default locale.
        String timecode = TextUtils.isEmpty(time)|| time.length()<12 ? new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) : time;
        int hour = Integer.parseInt(timecode.substring(8, 12));
        // Characters 8 to 11 are HHmm. With close at 1530, 1530 is not closed but 1531 is.
        return hour >= close+1;
    }

    /**
     * 獲取商品的開盤時間
     *
     * @param market 市場代碼
     * @param code   商品代碼
     */
    public static String getOpenTime(String market, String code) {
        //先尝试 market + code 找 若找不到则用 market 作为key
        TradeInfo info = getStockInfo(market + code);
        if (info == null) {
            info = getStockInfo(market);
        }
        if (info != null && info.afterTrading != null) {
            // The open time is the first field of the same first afterTrading pair that
            // getCloseTime reads.
            return MarketCodeUtils.toColonFormat(info.afterTrading[0][0]);
        }
        return "15:05";
    }

    /**
     * 設定商品交易配置
     *
     * @param jsonStr 以(市場別與商品代碼)為key的交易信息集合，json格式字串
     * @throws JSONException json格式錯誤時
     */
    public static boolean parseConfig(String jsonStr) throws JSONException {
        // Throws JSONException on malformed input and leaves the previous configJson in place. It
        // never returns false.
        configJson = new JSONObject(jsonStr);

        return true;
    }

    /**
     * 判斷時間是否在開盤前一分鐘與收盤後一分鐘之間
     *
     * @param time   時間(yyyyMMddHHmmss)，為空時使用目前時間
     * @param market 市場代碼
     * @param code   商品代碼
     */
    public static boolean isTradingTime(String time, String market, String code) {
        String open = getOpenTime(market, code).replace(":", "");
        String close = getCloseTime(market, code).replace(":", "");
        int openTime = Integer.parseInt(open);
        int closeTime = Integer.parseInt(close);

        String timecode = TextUtils.isEmpty(time)|| time.length()<12 ? new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) : time;
        int hour = Integer.parseInt(timecode.substring(8, 12));
        // The window is inclusive and widened by one on each side: with the defaults 1505 and
        // 1530, times from 1504 to 1531 count.
        return hour >= openTime-1 && hour <= closeTime+1;
    }

    /**
     * 獲取交易分鐘
     *
     * @param market 市場代碼
     * @param code   商品代碼
     */
    public static int getTradeMinutes(String market, String code) {
        int startMillis = 0;
        int endMillis = 0;
        TradeInfo stockInfo = TradeTimeConfig.getStockInfo(market + code);
        if (stockInfo == null) {
            stockInfo = TradeTimeConfig.getStockInfo(market);
        }
        if (stockInfo != null && stockInfo.afterTrading != null) {
            startMillis = NumberUtil.toInt(stockInfo.afterTrading[0][0]);
            endMillis = NumberUtil.toInt(stockInfo.afterTrading[0][1]);
        }
        // HHmm values are subtracted, then 40 is taken off per hour boundary to turn 100-per-hour
        // steps into minutes, plus one to count both ends. For example, 930 to 1130 gives 200 - 80
        // + 1 = 121, and 1505 to 1530 gives 26, the same as the fallback.
        return (startMillis == 0 || endMillis == 0) ? 26 : (endMillis - startMillis) - (endMillis / 100 - startMillis / 100) * 40 + 1;
    }

    /**
     * 給入市場代碼跟交易商品代碼給入股票信息
     *
     * @param market 市場代碼
     * @param code   商品代碼
     */
    public static TradeInfo findStockInfo(String market, String code) {
        // Uses the same market + code then market lookup order as the time helpers, but returns
        // the TradeInfo itself, or null.
        TradeInfo tradeInfo = TradeTimeConfig.getStockInfo(market + code);
        if (tradeInfo == null) {
            tradeInfo = TradeTimeConfig.getStockInfo(market);//找不到尝试用市场找
        }
        return tradeInfo;
    }
}
