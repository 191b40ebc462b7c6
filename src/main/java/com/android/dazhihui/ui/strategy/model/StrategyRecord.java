/*
 * Holds one record as nine String fields with no logic of its own. Values stay null until set, and
 * nothing checks or converts them, so numbers and times remain text exactly as received.
 */
package com.android.dazhihui.ui.strategy.model;

/**
 * 新股申购机器人的一条执行记录（/v1/newstock/appointment/exerecords 的一行）。
 */
public class StrategyRecord {
    /**
     * Stored as received text; no date parsing happens here.
     */
    private String applyTime;
    private String applyTimeFrame;
    /**
     * Kept as text, so callers must parse it before doing arithmetic.
     */
    private String price;
    /**
     * Kept as text, like price, so any parsing is left to the reader.
     */
    private String quantity;
    private String stockCode;
    private String stockName;
    private String title;
    /**
     * A free string rather than an enum, so any status value is stored unchanged.
     */
    private String triggerStatus;
    private String userAcct;

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getApplyTimeFrame() {
        return applyTimeFrame;
    }

    public void setApplyTimeFrame(String applyTimeFrame) {
        this.applyTimeFrame = applyTimeFrame;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTriggerStatus() {
        return triggerStatus;
    }

    public void setTriggerStatus(String triggerStatus) {
        this.triggerStatus = triggerStatus;
    }

    public void setUserAcct(String userAcct) {
        this.userAcct = userAcct;
    }
}
