/*
 * Parcelable record of per-stock trade figures held as strings, so one instance can be passed
 * between Android components. writeToParcel and the Parcel constructor handle the same fifteen
 * fields in the same order, and CREATOR uses that constructor to rebuild instances. A field added
 * to one must be added to the other in the same position, or every later value shifts by one.
 */
package com.android.dazhihui.ui.delegate.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class EmptyAccountData implements Parcelable {
    private String stockCode;//证券代码
    private String stockName;//证券名称
    private String beginBuyDate;//开始买入日期
    private String emptyPosDate;//空仓日期
    private String holdPosDays;//持仓时间
    private String profitAndLoss;//本次盈亏
    private String profitAndLossScale;//盈亏比例
    private String tradeCost;//交易费用

    private String cumInput;//累计投入
    private String cumIncome;//累计收益


    private String tradeDate;//交易日期
    private String tradePrice;//交易价格
    private String tradeNum;//交易数量
    private String tradeVolume;//交易量
    private String getProAndLoss;

    /**
     * Leaves every field null. writeString accepts null and readString returns it, so nulls
     * survive a round trip.
     */
    public EmptyAccountData() {
    }

    public String getBeginBuyDate() {
        return beginBuyDate;
    }

    public String getCumIncome() {
        return cumIncome;
    }

    public String getCumInput() {
        return cumInput;
    }

    public String getEmptyPosDate() {
        return emptyPosDate;
    }

    public String getHoldPosDays() {
        return holdPosDays;
    }

    public String getProfitAndLoss() {
        return profitAndLoss;
    }

    public String getProfitAndLossScale() {
        return profitAndLossScale;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public String getTradeCost() {
        return tradeCost;
    }

    public void setBeginBuyDate(String beginBuyDate) {
        this.beginBuyDate = beginBuyDate;
    }

    public void setCumIncome(String cumIncome) {
        this.cumIncome = cumIncome;
    }

    public void setCumInput(String cumInput) {
        this.cumInput = cumInput;
    }

    public void setEmptyPosDate(String emptyPosDate) {
        this.emptyPosDate = emptyPosDate;
    }

    public void setHoldPosDays(String holdPosDays) {
        this.holdPosDays = holdPosDays;
    }

    public void setProfitAndLoss(String profitAndLoss) {
        this.profitAndLoss = profitAndLoss;
    }

    public void setProfitAndLossScale(String profitAndLossScale) {
        this.profitAndLossScale = profitAndLossScale;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public void setTradeCost(String tradeCost) {
        this.tradeCost = tradeCost;
    }

    @Override
    public int describeContents() {
        // 0 means the content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in EmptyAccountData(Parcel) exactly, because a
        // Parcel stores values by position with no field names.
        dest.writeString(this.stockCode);
        dest.writeString(this.stockName);
        dest.writeString(this.beginBuyDate);
        dest.writeString(this.emptyPosDate);
        dest.writeString(this.holdPosDays);
        dest.writeString(this.profitAndLoss);
        dest.writeString(this.profitAndLossScale);
        dest.writeString(this.tradeCost);
        dest.writeString(this.cumInput);
        dest.writeString(this.cumIncome);
        dest.writeString(this.tradeDate);
        dest.writeString(this.tradePrice);
        dest.writeString(this.tradeNum);
        dest.writeString(this.tradeVolume);
        dest.writeString(this.getProAndLoss);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. It is protected, so outside code
     * rebuilds instances through CREATOR.
     */
    protected EmptyAccountData(Parcel in) {
        this.stockCode = in.readString();
        this.stockName = in.readString();
        this.beginBuyDate = in.readString();
        this.emptyPosDate = in.readString();
        this.holdPosDays = in.readString();
        this.profitAndLoss = in.readString();
        this.profitAndLossScale = in.readString();
        this.tradeCost = in.readString();
        this.cumInput = in.readString();
        this.cumIncome = in.readString();
        this.tradeDate = in.readString();
        this.tradePrice = in.readString();
        this.tradeNum = in.readString();
        this.tradeVolume = in.readString();
        this.getProAndLoss = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR when unparceling, so renaming it
     * breaks reading instances back.
     */
    public static final Parcelable.Creator<EmptyAccountData> CREATOR = new Parcelable.Creator<EmptyAccountData>() {
        @Override
        public EmptyAccountData createFromParcel(Parcel source) {
            return new EmptyAccountData(source);
        }

        @Override
        public EmptyAccountData[] newArray(int size) {
            // Returns an array of nulls sized for the caller to fill.
            return new EmptyAccountData[size];
        }
    };
}
