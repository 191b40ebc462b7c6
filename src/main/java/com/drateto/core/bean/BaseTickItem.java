/*
 * Serializable value holder for one trade tick: stock code, buy/sell status, trade time,
 * single-trade volume, price and terminal time stamp, all kept as strings. TickItem and
 * TickDetailItem extend it with their own index fields. Only the status setter changes its input;
 * every other setter stores the value unchanged.
 */
package com.drateto.core.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class BaseTickItem implements Serializable {
    private String stockCode; // 股票代码
    private String transactionStatus; // 交易状态
    private String transactionTime; // 交易时间
    private String singleVolume; // 现量
    private String transactionPrice; // 交易价格
    private String timeStamp; //终端时间戳

    public String getSingleVolume() {
        return singleVolume;
    }

    public void setSingleVolume(String singleVolume) {
        this.singleVolume = singleVolume;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getTransactionPrice() {
        return transactionPrice;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionPrice(String transactionPrice) {
        this.transactionPrice = transactionPrice;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    /**
     * Normalizes the side code before storing it: "0" becomes "S" and "1" becomes "B". Any other
     * non-empty value, such as "S" itself, is stored as given. A null or empty argument is
     * ignored, so the previous status stays instead of being cleared.
     */
    public void setTransactionStatus(String transactionStatus) {
        if (!TextUtils.isEmpty(transactionStatus)) {
            if (transactionStatus.equals("0")) {
                transactionStatus = "S";
            } else if (transactionStatus.equals("1")) {
                transactionStatus = "B";
            }
            this.transactionStatus = transactionStatus;
        }
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }

    @Override
    public String toString() {
        return "BaseTickItem{" +
                "stockCode='" + stockCode + '\'' +
                ", transactionStatus='" + transactionStatus + '\'' +
                ", transactionTime='" + transactionTime + '\'' +
                ", singleVolume='" + singleVolume + '\'' +
                ", transactionPrice='" + transactionPrice + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                '}';
    }
}
