/*
 * Holds five text values for one listed entry, exposed both as public fields and through matching
 * accessors. Implementing Serializable lets an instance pass through Java serialization as a
 * whole.
 */
package com.android.dazhihui.ui.delegate.domain;

import java.io.Serializable;

/**
 * 国债逆回购的一些数据
 */
public class NationalDebtStock implements Serializable {
    /**国债名称**/
    public String stockName;
    /**国债代码**/
    public String stockCode;
    /**年化**/
    public String annualRate;
    /**十万收益**/
    public String income10;
    /**国债自定义显示**/
    public String showName;

    /**
     * The fields are public, so direct writes and the setters change the same state. The accessors
     * add no checks, copies or formatting.
     */
    public String getAnnualRate() {
        return annualRate;
    }

    public void setAnnualRate(String annualRate) {
        this.annualRate = annualRate;
    }

    public String getIncome10() {
        return income10;
    }

    public void setIncome10(String income10) {
        this.income10 = income10;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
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
}
