/*
 * Checks the Functions helpers that add, strip and recognise market prefixes on security codes,
 * using fixed code and market-type inputs.
 */
package com.android.dazhihui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 证券代码与市场：交易市场类别（1021）到行情前缀、前缀的去除与识别。 */
public class MarketCodeTest {

    @Test
    public void tradeMarketTypeGivesTheQuotePrefix() {
        // Market types 1, 2 and 6 give the prefixes SH, SZ and SO.
        assertEquals("SH600000", Functions.buildMarketCode("600000", "1"));
        assertEquals("SZ000001", Functions.buildMarketCode("000001", "2"));
        assertEquals("SO830001", Functions.buildMarketCode("830001", "6"));
        // 市场未知时按号段推断
        assertEquals("SH510050", Functions.buildMarketCode("510050", ""));
        assertEquals("BJ430047", Functions.buildMarketCode("430047", null));
        // A code that already carries a prefix comes back unchanged, and a null code gives an
        // empty string.
        assertEquals("SZ300750", Functions.buildMarketCode("SZ300750", "2"));
        assertEquals("", Functions.buildMarketCode(null, "1"));
    }

    @Test
    public void prefixesAreStrippedAndRecognised() {
        assertEquals("600000", Functions.stripMarketPrefix("SH600000"));
        // HK is stripped too, while ABC123 has no known prefix and stays as it is.
        assertEquals("00700", Functions.stripMarketPrefix("HK00700"));
        assertEquals("ABC123", Functions.stripMarketPrefix("ABC123"));
        assertEquals(1, Functions.getMarketType("SZ000001"));
        // A code with no prefix has market type -1.
        assertEquals(-1, Functions.getMarketType("600000"));
        assertEquals("600000.sh", Functions.toDratetoCode("SH600000"));
        assertTrue(Functions.isIndexCode("SZ399001"));
        assertFalse(Functions.isIndexCode("SZ000001"));
        // An unprefixed code matches the same digits with a prefix, but the same digits in two
        // different markets are different stocks.
        assertTrue(Functions.isSameStock("SH600000", "600000"));
        assertFalse(Functions.isSameStock("SH600000", "SZ600000"));
    }
}
