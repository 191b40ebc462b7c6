/*
 * Builds server replies by hand and checks the parsers that read them. KLineParser2 reads K-line
 * columns, AdjustParser reads adjustment factors and share counts, and KLineParser fills minute
 * gaps. ChartDataParser fills trading sessions and SearchResultParser reads search rows. Numbers
 * are encoded by b93 and joined into rows by row, using the SDK's own separators. Tests that
 * change the static TradeTimeConfig save its JSON first and restore it in finally.
 */
package com.drateto.core.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.drateto.core.OHLCItem;
import com.drateto.core.QuoteItem;
import com.drateto.core.TradeTimeConfig;
import com.drateto.core.bean.hours.TradingHours;
import com.drateto.core.request.kline.KLineRequest;
import com.drateto.core.response.FQListResponse;
import com.drateto.core.response.GBListResponse;
import com.drateto.core.response.KlineResponse;
import com.drateto.core.response.SearchResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The K-line reply columns and the adjustment-factor rows as the SDK reads them. */
@RunWith(RobolectricTestRunner.class)
public class QuoteParsersTest {
    private static final String F = Separators.fieldSeparator;
    private static final String R = Separators.recordSeparator;

    /** Base93 as the server writes numbers: digits '!'..'}', most significant first. */
    private static String b93(long v) {
        StringBuilder sb = new StringBuilder();
        // The do-while makes zero still yield one digit, '!'. For example, 1050 = 11 * 93 + 27
        // becomes ',' followed by '<', so the digits run from '!' (0) to '}' (92).
        do {
            sb.insert(0, (char) ('!' + v % 93));
            v /= 93;
        } while (v > 0);
        return sb.toString();
    }

    /**
     * Each value becomes one base-93 field, with the field separator placed between fields only.
     */
    private static String row(long... values) {
        StringBuilder sb = new StringBuilder();
        for (long v : values) {
            if (sb.length() > 0) sb.append(F);
            sb.append(b93(v));
        }
        return sb.toString();
    }

    @Test
    public void dayBarsAreScaledAndThePreviousCloseIsTheReference() {
        // datetime, time, open, high, low, close, volume, reference, amount, fp volume, fp amount, prev close
        String reply = row(20240102, 0, 1050, 1100, 1000, 1080, 123400, 990, 5000, 0, 0, 1000) + R
                + row(20240103, 0, 1080, 1090, 1070, 1075, 5000, 1080, 700, 0, 0, 1080, 0, 777);
        // Prices arrive as integers in hundredths, so open 1050 reads as 10.5. Volume 123400 keeps
        // its raw string in originalVolume while tradeVolume becomes 1234. The second row carries
        // two columns beyond the twelve named above.
        FQListResponse rsp = KLineParser2.parseKLine("dayk", reply, "2", "2");

        assertEquals(2, rsp.quotes.size());
        OHLCItem first = rsp.quotes.get(0);
        assertEquals("20240102", first.datetime);
        assertEquals(10.5, Double.parseDouble(first.openPrice), 1e-9);
        assertEquals(11.0, Double.parseDouble(first.highPrice), 1e-9);
        assertEquals(10.0, Double.parseDouble(first.lowPrice), 1e-9);
        assertEquals(10.8, Double.parseDouble(first.closePrice), 1e-9);
        assertEquals("123400", first.originalVolume);
        assertEquals(1234.0, Double.parseDouble(first.tradeVolume), 1e-9);
        // prev_close_price comes after reference_price and wins
        assertEquals(10.0, Double.parseDouble(first.referencePrice), 1e-9);
        assertEquals("5000", first.amount);
        // a column past the layout is ignored
        assertEquals(2, rsp.quotes.size());
    }

    @Test
    public void minuteBarsPadTheTimeAndUnknownPeriodsGiveNoBars() {
        // For m1 the time 93100 is zero-padded to six digits, 093100, and the volume stays
        // unscaled, unlike the day bars above.
        FQListResponse m1 = KLineParser2.parseKLine("m1", row(20240102, 93100, 1000, 1000, 1000, 1000, 100), "2", "0");
        assertEquals("093100", m1.quotes.get(0).time);
        assertEquals("100", m1.quotes.get(0).tradeVolume);

        // m3 is not a known period, so quotes is null, whereas an empty dayk reply gives an empty
        // list.
        assertNull(KLineParser2.parseKLine("m3", row(20240102, 93100), "2", "0").quotes);
        assertEquals(0, KLineParser2.parseKLine("dayk", "", "2", "2").quotes.size());
    }

    @Test
    public void factorRowsOfOneDateMergeIntoOneItem() {
        String reply = "{\"fq\":["
                + "[\"2024-06-03\",\"1.5\",\"0.9\",\"04\"],"
                + "[\"2024-06-03\",\"2.5\",\"0.8\",\"03\"],"
                + "[\"2024-06-03\",\"12.30\",\"\",\"05\"],"
                + "[\"2023-06-01\",\"\",\"0.7\",\"01\"],"
                + "[\"2023-06-01\",\"\",\"0.6\",\"02\"]],"
                + "\"gb\":[[\"2022-01-01\",\"100\"],[\"2024-01-01\",\"300\"]]}";
        // Rows sharing a date fold into one FQItem, and each row's last column picks the fields it
        // fills. 04 fills the reference ratio and factor, 03 the close ratio and factor and 05 the
        // reference price. For 2023, 01 fills the today close factor and 02 the today reference
        // factor. Dates lose their dashes.
        GBListResponse rsp = AdjustParser.parseAdjustInfo(reply);

        assertEquals(2, rsp.fqItems.size());
        FQItem june = rsp.fqItems.get(0);
        assertEquals("20240603", june.date);
        assertEquals("1.5", june.referenceRatio);
        assertEquals("0.9", june.referenceFactor);
        assertEquals("2.5", june.closeRatio);
        assertEquals("0.8", june.closeFactor);
        assertEquals("12.30", june.referencePrice);
        FQItem older = rsp.fqItems.get(1);
        assertEquals("0.7", older.todayCloseFactor);
        assertEquals("0.6", older.todayReferenceFactor);
        // share counts newest first
        assertEquals("20240101", rsp.gbItems.get(0).date);
        assertEquals("300", rsp.gbItems.get(0).value);
    }

    @Test
    public void minuteGapsAreFilledWithPaddedTimesAcrossTheHour() throws Exception {
        String saved = TradeTimeConfig.getJsonString();
        // Market qa trades 09:30 to 11:30 and 13:00 to 15:00, and these are the sessions the gap
        // filling walks.
        TradeTimeConfig.parseConfig("{\"qa\":{\"timezone\":[{\"open\":\"0930\",\"close\":\"1130\"},"
                + "{\"open\":\"1300\",\"close\":\"1500\"}]}}");
        try {
            // volume, datetime: bars at 09:30 and 10:01, the clock at 10:05
            KLineRequest info = KLineParser.parseRawKLine(row(100, 202401020930L) + R + row(200, 202401021001L),
                    "10.00", "9.90", "202401021005", "gapfill.qa", "qa", "1");
            // 09:30, 09:31..09:59, 10:00, 10:01, 10:02..10:04, 10:05
            assertEquals(36, info.items.size());
            // Bars at 09:30 and 10:01, with the clock at 10:05, give 36 minutes: the two real bars
            // and 34 fill-ins. Index 29 is 09:59 and index 30 is 10:00, so the minute after 59
            // rolls into the next hour.
            assertEquals("202401020930", info.items.get(0).datetime);
            assertEquals("202401020959", info.items.get(29).datetime);
            assertEquals("202401021000", info.items.get(30).datetime);
            assertEquals("202401021005", info.items.get(35).datetime);
        } finally {
            if (!saved.isEmpty()) TradeTimeConfig.parseConfig(saved);
        }
    }

    @Test
    public void chartSessionsCarryTheTableTimes() throws Exception {
        String saved = TradeTimeConfig.getJsonString();
        TradeTimeConfig.parseConfig("{\"qb\":{\"timezone\":[{\"open\":\"0930\",\"close\":\"1130\"},"
                + "{\"open\":\"1300\",\"close\":\"1500\"}]}}");
        try {
            QuoteItem quote = new QuoteItem();
            quote.market = "qb";
            KlineResponse rsp = new KlineResponse();
            rsp.code = "202401021005";
            rsp.fields = new ArrayList<>(Arrays.asList(""));
            // The code field carries the current datetime, and fillChartData keys infoLevelMap by
            // its date, 20240102, with the two qb sessions from the table.
            ChartDataParser.fillChartData(quote, rsp);
            List<TradingHours> hours = rsp.infoLevelMap.get("20240102");
            assertEquals("0930", hours.get(0).getOpenTime());
            assertEquals("1500", hours.get(1).getCloseTime());
        } finally {
            if (!saved.isEmpty()) TradeTimeConfig.parseConfig(saved);
        }
    }

    @Test
    public void aSearchRowWithoutMarketKeepsTheOtherResults() {
        SearchResponse rsp = SearchResultParser.parseSearchResults(
                "HSI" + F + "恒生指数" + F + "HSZS" + F + "1" + R + "600000.sh" + F + "浦发银行" + F + "PFYH" + F + "1", null);
        // The HSI row has no market suffix, yet both rows are kept; 600000.sh gets market sh from
        // the text after the dot.
        assertEquals(2, rsp.results.size());
        assertEquals("sh", rsp.results.get(1).market);
    }
}
