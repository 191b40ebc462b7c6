/*
 * Holds one stock holding as strings: code, name, current price, date, quantity and cost price.
 * They are set only by the six-argument constructor and read through getters, with no setters. The
 * empty constructor leaves every field null.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.model;

public class PositionRecord {
    private String stockName;
    private String stockCode;

    private String currentPrice;
    private String date;

    private String quantity;
    private String costPrice;


    public PositionRecord() {
    }

    public String getCostPrice() {
        return costPrice;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public String getDate() {
        return date;
    }

    public String getQuantity() {
        return quantity;
    }

    /**
     * Takes the code before the name, although the fields are declared name first.
     */
    public PositionRecord(String stockCode, String stockName, String currentPrice, String date, String quantity, String costPrice) {
        this.stockName = stockName;
        this.stockCode = stockCode;
        this.currentPrice = currentPrice;
        this.date = date;
        this.quantity = quantity;
        this.costPrice = costPrice;
    }
}
