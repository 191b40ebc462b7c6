/*
 * Per-key trading settings filled by TradeTimeConfig.getStockInfo from the config JSON.
 */
package com.drateto.core;

public class TradeInfo {
    public int unit;
    public String[][] timezone;
    public String[][] callAuction;
    public String[][] afterTrading;

    public int power;
    /** 小数位 **/
    public int floatDigits;
}
