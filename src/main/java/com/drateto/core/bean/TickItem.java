/*
 * Trade tick that extends BaseTickItem with a type, an index position, a status at trade time,
 * index range bounds, trade nature and open interest values, all strings.
 */
package com.drateto.core.bean;

public class TickItem extends BaseTickItem {
    @Deprecated
    private String buyingPrice; // 買價
    @Deprecated
    private String sellingPrice; // 賣價
    private String type;
    private String index; // 索引位置
    private String amsStatus; // 成交時狀態
    /**
     * Minimum and maximum of the unique index range, stored exactly as given with no check that
     * the minimum is not above the maximum.
     */
    private String minIndexValue; // 唯一索引號的最小值
    private String maxIndexValue; // 唯一索引號的最大值
    private String transactionNature; // 交易性質
    private String openInterestDiff; // 未平倉差量
    private String openInterest; // 未平倉
    private String closeInterest; // 持平倉

    /**
     * When TickData.load gets no range string, it uses the index of the first and last tick as its
     * left and right bounds.
     */
    public String getIndex() {
        return index;
    }

    public void setAmsStatus(String amsStatus) {
        this.amsStatus = amsStatus;
    }

    public void setCloseInterest(String closeInterest) {
        this.closeInterest = closeInterest;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setMaxIndexValue(String maxIndexValue) {
        this.maxIndexValue = maxIndexValue;
    }

    public void setMinIndexValue(String minIndexValue) {
        this.minIndexValue = minIndexValue;
    }

    public void setOpenInterest(String openInterest) {
        this.openInterest = openInterest;
    }

    public void setOpenInterestDiff(String openInterestDiff) {
        this.openInterestDiff = openInterestDiff;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Prints only the fields declared in this class. Unlike TickDetailItem, it leaves out
     * BaseTickItem fields such as price and volume.
     */
    @Override
    public String toString() {
        return "TickItem{" +
                "buyingPrice='" + buyingPrice + '\'' +
                ", sellingPrice='" + sellingPrice + '\'' +
                ", AMSStatus='" + amsStatus + '\'' +
                ", minValueOfIndexRange='" + minIndexValue + '\'' +
                ", maxValueOfIndexRange='" + maxIndexValue + '\'' +
                ", transactionNature='" + transactionNature + '\'' +
                ", openInterestDiff='" + openInterestDiff + '\'' +
                ", openInterest='" + openInterest + '\'' +
                ", closeInterest='" + closeInterest + '\'' +
                ", type='" + type + '\'' +
                ", index='" + index + '\'' +
                '}';
    }
}
