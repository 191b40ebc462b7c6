/*
 * Holds one row of new-share allotment data as text, filled through setters by whoever reads the
 * reply. No parsing or checking is done: numbers such as price, counts and amounts are kept
 * exactly as received, and each field stays null until its setter is called.
 */
package com.android.dazhihui.ui.delegate.bean;

/**
 * 当日中签的一只新股（18416/18418 的一行）：代码、名称、价格、申购与配号、中签与应缴金额。
 */
public class ZqStockItem {
    private String code;
    private String name;
    private String market;
    /**
     * Stored as text like every field here, so an empty or malformed price comes back unchanged
     * and any arithmetic needs the caller to parse it.
     */
    private String price;
    private String entrustNo;
    private String applyCount;
    private String startNo;
    private String numberCount;
    private String luckyNo;
    private String allotCount;
    /**
     * Kept as received; a caller that compares or sums amounts has to parse it first.
     */
    private String payAmount;
    private String fundAccount;
    private String holderAccount;
    private String holderCode;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setEntrustNo(String entrustNo) {
        this.entrustNo = entrustNo;
    }

    public String getApplyCount() {
        return applyCount;
    }

    public void setApplyCount(String applyCount) {
        this.applyCount = applyCount;
    }

    public String getStartNo() {
        return startNo;
    }

    public void setStartNo(String startNo) {
        this.startNo = startNo;
    }

    public String getNumberCount() {
        return numberCount;
    }

    public void setNumberCount(String numberCount) {
        this.numberCount = numberCount;
    }

    public String getLuckyNo() {
        return luckyNo;
    }

    public void setLuckyNo(String luckyNo) {
        this.luckyNo = luckyNo;
    }

    public String getAllotCount() {
        return allotCount;
    }

    public void setAllotCount(String allotCount) {
        this.allotCount = allotCount;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public void setFundAccount(String fundAccount) {
        this.fundAccount = fundAccount;
    }

    public void setHolderAccount(String holderAccount) {
        this.holderAccount = holderAccount;
    }

    public void setHolderCode(String holderCode) {
        this.holderCode = holderCode;
    }
}
