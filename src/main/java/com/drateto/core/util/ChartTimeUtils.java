/*
 * Turns trading-session configuration and chart responses into minute counts and per-day session
 * lists for intraday charts. Session times come from TradeTimeConfig, looked up by type plus sub
 * key first and then by type alone. fillDates adds the current day to the response's trade dates,
 * then fillChartSessions rebuilds infoLevelMap with two sessions per date. buildChartDates sums
 * every session's minutes into totalMinutes before adjustDate rewrites close times.
 * refreshPriceStats picks a reference price and stores the band from OhlcMerger on the response.
 */
package com.drateto.core.util;

import android.text.TextUtils;

import com.drateto.core.QuoteItem;
import com.drateto.core.TradeInfo;
import com.drateto.core.TradeTimeConfig;
import com.drateto.core.bean.hours.TradingHours;
import com.drateto.core.log.NetLog;
import com.drateto.core.response.KlineResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartTimeUtils {
    /**
     * Uses the first eight characters as the date and the next four as HHmm; a date-only string
     * counts as 0000, and strings shorter than eight characters throw. For 202401150930 to
     * 202401151130 the result is (11 - 9) * 60 + 30 - 30 = 120. When the dates differ, the end
     * time is first combined with 2400 through NumberUtil.add2.
     */
    static int minutesBetween(String startTime, String endTime) {
        String datePart1 = startTime.substring(0, 8);
        String datePart2 = endTime.substring(0, 8);
        String timePart1 = startTime.length() <= 8 ? "0000" : startTime.substring(8, startTime.length());
        int i = endTime.length();
        String timePart2 = i <= 8 ? "0000" : endTime.substring(8, endTime.length());
        if (!datePart1.equals(datePart2)) {
            timePart2 = NumberUtil.add2(timePart2, "2400");
        }
        String minutes1 = timePart1.substring(0, 2);
        String minutes2 = timePart2.substring(0, 2);
        String minutes3 = timePart1.substring(2, 4);
        String minutes4 = timePart2.substring(2, 4);
        // intMinutes1 and intMinutes2 hold the end and start hours; intMinutes3 and intMinutes4
        // hold the end and start minutes.
        int intMinutes1 = Integer.parseInt(minutes2);
        int intMinutes2 = Integer.parseInt(minutes1);
        int intMinutes3 = Integer.parseInt(minutes4);
        int intMinutes4 = Integer.parseInt(minutes3);
        int diffMinutes = (intMinutes1 - intMinutes2) * 60 + intMinutes3 - intMinutes4;
        return diffMinutes;
    }

    /**
     * Adds the minutes of the first two configured sessions plus one, and multiplies by five for
     * the five-day chart; any other period gives 0. With sessions 0930-1130 and 1300-1500 the
     * result is 120 + 120 + 1 = 241, or 1205 for five days. A parse failure is logged and leaves
     * the result at 0.
     */
    public static int tradingMinutes(String type, String key, String period){
        TradeInfo tradeInfo =null;
        if(!TextUtils.isEmpty(key)){
            tradeInfo = TradeTimeConfig.getStockInfo(type +key);
        }
        if(tradeInfo == null || tradeInfo.timezone==null){
            tradeInfo = TradeTimeConfig.getStockInfo(type );
        }
        // If no trade info is found, timezone is null and 0 is returned.
        String[][] timezone = tradeInfo!=null ? tradeInfo.timezone : null;
        if (timezone == null) {
            return 0;
        }
        // The configuration must hold at least two sessions of two HHmm strings. This indexing
        // sits outside the try, so a shorter array throws to the caller.
        String timeStart = timezone[0][0];
        String timeEnd = timezone[0][1];
        String timeStart2 = timezone[1][0];
        String timeEnd2 = timezone[1][1];
        timeStart = ChartTimeUtils.insertAt(timeStart, ":", 2);
        timeEnd = ChartTimeUtils.insertAt(timeEnd, ":", 2);
        timeStart2 = ChartTimeUtils.insertAt(timeStart2, ":", 2);
        timeEnd2 = ChartTimeUtils.insertAt(timeEnd2, ":", 2);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        Date d1=null; //定义时间类型
        Date d2=null;
        Date d3=null;
        Date d4=null;
        int minutes = 0;
        try {
            d1=timeFormat.parse(timeStart); //开盘时间点1
            d2=timeFormat.parse(timeEnd); //结盘时间点1
            d3=timeFormat.parse(timeStart2); //开盘时间点2
            d4=timeFormat.parse(timeEnd2); //结盘时间点2
            minutes = (int) (d2.getTime()-d1.getTime())/1000/60 +
                    (int)(d4.getTime()-d3.getTime())/1000/60+1;
            if("ChartTypeFiveDay".equals(period)){
                 minutes = minutes *5;
            }else if("ChartTypeOneDay".equals(period)){
                 minutes = minutes;
            }else {
                minutes =0;
            }

        }catch (Exception ex){
            NetLog.logException(ex);
        }

        return minutes;
    }

    /**
     * Inserts ins before the character at position, so insertAt("0930", ":", 2) gives 09:30. A
     * null origin becomes seven spaces, and position must not exceed the string's length.
     */
    public static String insertAt(String origin, String ins, int position) {
        String secondPart;
        String firstPart;
        if (origin == null) {
            origin = "       ";
        }
        firstPart = origin.substring(0, position);
        secondPart = origin.substring(position, origin.length());
        return firstPart + ins + secondPart;
    }

    /**
     * Takes the day from the quote's datetime, or else from the response's, and stores it if
     * tradeDates lacks it. The slot used is the count of non-empty entries, so filled entries must
     * come first. With five slots and two filled, the date lands in slot 2; with all slots filled,
     * it is not added.
     */
    public static void fillDates(QuoteItem quoteItem, KlineResponse response) {
        try {
            String date = "";
            if (quoteItem != null && quoteItem.datetime != null && quoteItem.datetime.length() >= 8) {
                date = quoteItem.datetime.substring(0, 8);
            } else if (response.datetime != null && response.datetime.length() >= 8) {
                date = response.datetime.substring(0, 8);
            }
            if (!response.tradeDates.contains(date)) {
                int count = 0;
                int size = response.tradeDates.size();
                for (int i = 0; i < size; i++) {
                    String item = response.tradeDates.get(i);
                    if (!TextUtils.isEmpty(item)) {
                        count++;
                    }
                }
                if (count < size) {
                    response.tradeDates.set(count, date);
                }
            }
            // A null quoteItem throws here after the date is stored; the catch only logs it, so
            // infoLevelMap stays as it was.
            fillChartSessions(quoteItem.type, quoteItem.subtype, response, response.tradeDates);
        } catch (Exception e) {
            NetLog.logException(e);
        }
    }

    /**
     * Only a session whose open and close dates match is changed. A close hour of 24 or more loses
     * 24 and the date advances through NumberUtil.nextDay, so a close of 202401152530 gets
     * closeHhMm 0130 on the next day. Afterwards the close time keeps only the date part.
     */
    static void adjustDate(TradingHours item) {
        String startTimeStr = item.getOpenTime();
        String endTimeStr = item.getCloseTime();
        String startDatePart = startTimeStr.substring(0, 8);
        String endDatePart = endTimeStr.substring(0, 8);
        // The HHmm part is read from the close string.
        String startTimePart = endTimeStr.length() <= 8 ? "0000" : endTimeStr.substring(8, endTimeStr.length());
        String endTimeHour = startTimePart.substring(0, 2);
        String endTimeMinute = startTimePart.substring(2, 4);
        if (startDatePart.equals(endDatePart)) {
            int eh = NumberUtil.toInt(endTimeHour);
            if (NumberUtil.toInt(endTimeHour) >= 24) {
                eh = eh - 24;
                endTimeHour = "" + eh;
                if (endTimeHour.length() == 1) {
                    endTimeHour = "0" + endTimeHour;
                } else if (TextUtils.isEmpty(endTimeHour)) {
                    endTimeHour = "00";
                }
                endDatePart = NumberUtil.nextDay(endDatePart);
            }
            item.setCloseHhMm(endTimeHour + endTimeMinute);
            item.setCloseTime(endDatePart);
        }
    }

    /**
     * Adds each day's session minutes plus one to response.totalMinutes. adjustDate runs only
     * afterwards because minutesBetween needs the raw close times: a same-day session from 2100 to
     * 2530 counts (25 - 21) * 60 + 30 = 270. The array has one slot for the one-day chart,
     * otherwise five. HashMap iteration gives the days in no set order.
     */
    public static void buildChartDates(KlineResponse response, String period) {
        if (response.infoLevelMap != null) {
            int[] minutes = new int[5];
            if ("ChartTypeFiveDay".equals(period)) {
                minutes = new int[5];
            } else if ("ChartTypeOneDay".equals(period)) {
                minutes = new int[1];
            }
            int index = 0;
            for (Map.Entry<String, List<TradingHours>> entry : response.infoLevelMap.entrySet()) {
                List<TradingHours> hourList = entry.getValue();
                int sum = 0;
                if (hourList != null && !hourList.isEmpty()) {
                    for (TradingHours item : hourList) {
                        sum += minutesBetween(item.getOpenTime(), item.getCloseTime());
                    }
                }
                minutes[index] = 0 + sum + 1;
                response.totalMinutes += minutes[index];
                index++;
                try {
                    NetLog.notifyIfAllowed("ExchangeParser", "parserChart= " + sum + " " + response.infoLevelMap.size() + " " + response.quotes.size());
                } catch (Exception e) {
                    NetLog.logException(e);
                }
            }
            if (index > 0) {
                for (int i = index; i < minutes.length; i++) {
                    minutes[i] = minutes[index - 1];
                    response.totalMinutes += minutes[index];
                }
            }
            for (Map.Entry<String, List<TradingHours>> value : response.infoLevelMap.entrySet()) {
                List<TradingHours> list = value.getValue();
                if (list != null && !list.isEmpty()) {
                    for (TradingHours item : list) {
                        ChartTimeUtils.adjustDate(item);
                    }
                }
            }
        }
    }

    /**
     * Replaces response.infoLevelMap with a new map from each non-empty date to two sessions built
     * from the first two configured rows. Open and close times carry only the date, and the HHmm
     * fields carry the session bounds. Without configuration the old map is kept, a repeated date
     * overwrites its entry, and an exception leaves the map partly built.
     */
    public static void fillChartSessions(String type, String key, KlineResponse response, ArrayList<String> tradingDates) {
        TradeInfo tradeInfo =null;
        tradeInfo = TradeTimeConfig.getStockInfo(type +( TextUtils.isEmpty(key)?"":key));

        if(tradeInfo == null || tradeInfo.timezone==null){
            tradeInfo = TradeTimeConfig.getStockInfo(type );
        }

        if(tradeInfo==null || tradeInfo.timezone==null){
            return;
        }
        String[][] timezone = tradeInfo.timezone;
        try {
            response.infoLevelMap = new HashMap<>();
            for (String startDatePart : tradingDates) {
                if (!TextUtils.isEmpty(startDatePart)) {
                    List<TradingHours> tradingHoursList = new ArrayList<>();

                    TradingHours tradingHour1 = new TradingHours();
                    tradingHour1.setOpenHhMm(timezone[0][0]);
                    tradingHour1.setCloseHhMm(timezone[0][1]);
                    tradingHour1.setOpenTime(startDatePart);
                    tradingHour1.setCloseTime(startDatePart);
                    tradingHoursList.add(tradingHour1);

                    TradingHours tradingHour2 = new TradingHours();
                    tradingHour2.setOpenHhMm(timezone[1][0]);
                    tradingHour2.setCloseHhMm(timezone[1][1]);
                    tradingHour2.setOpenTime(startDatePart);
                    tradingHour2.setCloseTime(startDatePart);
                    tradingHoursList.add(tradingHour2);

                    response.infoLevelMap.put(startDatePart, tradingHoursList);
                }
            }
        } catch (Exception e) {
            NetLog.logException(e);
        }

    }

    /**
     * The reference is the quote's previous close, or else the last bar's referencePrice; a
     * missing or non-numeric value becomes 0. The response's open gets the band's upper bound,
     * high the lower bound, low the reference and close the largest volume.
     */
    public static float refreshPriceStats(QuoteItem quoteItem , KlineResponse klineResponse){
        String str =null;
        if(quoteItem ==null){
            if(klineResponse==null || klineResponse.quotes==null || klineResponse.quotes.isEmpty()){
                str=null;
            }else {
                try {
                    str = klineResponse.quotes.get(klineResponse.quotes.size()-1).referencePrice;
                }catch (Exception e){
                    NetLog.logException(e);
                    str =null;
                }
            }
        }else {
            str = quoteItem.preClosePrice;
        }

        float lastItemF = 0;
        if(NumberUtil.isFloat(str)){
            lastItemF = NumberUtil.toFloat(str);
        }

       float[] ohlc = OhlcMerger.computeRange(klineResponse.quotes, lastItemF);
        klineResponse.open = ohlc[0];
        klineResponse.high = ohlc[1];
        klineResponse.low = lastItemF;
        klineResponse.close = ohlc[3];
        return lastItemF;
    }
}
