/*
 * Holds fourteen text values for one subscription page, each with a getter and setter and no logic
 * between them. Numbers, dates and the trade-day indicator are all kept as Strings, so any
 * arithmetic or comparison needs parsing first.
 */
package com.android.dazhihui.ui.delegate.domain;

/**
 * 新股申购页面返回的数据
 */
public class NewStockData {

    /**发行股票代码**/
    private String stockCode;
    /**发行股票名称**/
    private String stockName;
    /**发行价**/
    private String buyPrice;
    /**可申购数量**/
    private String buyNum;
    /**申购时间**/
    private String phTime;
    /**申购数量**/
    private String phNum;
    /**申购起点**/
    private String phBegin;
    /**中签日期**/
    private String zqDate;
    /**中签数量**/
    private String zqNum;
    /**冻结资金**/
    private String needPay;
    /**当前账户的可用资金**/
    private String canUseMoney;
    /**是否是交易日**/
    private String isTradeDay;
    /**说明**/
    private String newStockTip;
    /**截止时间**/
    private String buyTime;

    /**
     * The accessors are ordered alphabetically by field name rather than in field order, and each
     * getter returns its field as stored.
     */
    public String getBuyNum() {
        return buyNum;
    }

    /**
     * Setters keep whatever reference they get, including null or empty text, with no range or
     * format check.
     */
    public void setBuyNum(String buyNum) {
        this.buyNum = buyNum;
    }

    public String getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(String buyPrice) {
        this.buyPrice = buyPrice;
    }

    public String getBuyTime() {
        return buyTime;
    }

    public void setBuyTime(String buyTime) {
        this.buyTime = buyTime;
    }

    public String getCanUseMoney() {
        return canUseMoney;
    }

    public void setCanUseMoney(String canUseMoney) {
        this.canUseMoney = canUseMoney;
    }

    /**
     * isTradeDay is text, not a boolean, so callers test its content; it is null until
     * setIsTradeDay is called.
     */
    public String getIsTradeDay() {
        return isTradeDay;
    }

    public void setIsTradeDay(String isTradeDay) {
        this.isTradeDay = isTradeDay;
    }

    /**
     * needPay and canUseMoney are stored separately; nothing here compares them or derives one
     * from the other.
     */
    public String getNeedPay() {
        return needPay;
    }

    public void setNeedPay(String needPay) {
        this.needPay = needPay;
    }

    public String getNewStockTip() {
        return newStockTip;
    }

    public void setNewStockTip(String newStockTip) {
        this.newStockTip = newStockTip;
    }

    public String getPhBegin() {
        return phBegin;
    }

    public void setPhBegin(String phBegin) {
        this.phBegin = phBegin;
    }

    public String getPhNum() {
        return phNum;
    }

    public void setPhNum(String phNum) {
        this.phNum = phNum;
    }

    public String getPhTime() {
        return phTime;
    }

    public void setPhTime(String phTime) {
        this.phTime = phTime;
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

    public String getZqDate() {
        return zqDate;
    }

    public void setZqDate(String zqDate) {
        this.zqDate = zqDate;
    }

    public String getZqNum() {
        return zqNum;
    }

    public void setZqNum(String zqNum) {
        this.zqNum = zqNum;
    }
}
