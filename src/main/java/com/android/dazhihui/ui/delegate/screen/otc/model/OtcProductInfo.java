/*
 * Parcelable holder for one OTC product row, keyed by response field numbers. The setters store
 * raw field values, and the getters give screen-facing names to those fields. Several getters read
 * the same field, so one setter can change more than one displayed value. The Parcel constructor
 * and writeToParcel move all 17 fields in one fixed order. CREATOR lets Android rebuild the object
 * from an Intent extra.
 */
package com.android.dazhihui.ui.delegate.screen.otc.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 场外产品：柜台应答一行的字段（按字段号存放，OtcProductParser 填入），经 Intent 的 "product_detail"
 * 在菜单、产品列表、详情、认购与赎回页之间传递。
 */
public class OtcProductInfo implements Parcelable {
    /**
     * The Parcel order below follows this declaration order; a new field must be added at the same
     * position in both the Parcel constructor and writeToParcel.
     */
    private String field2363;
    private String field6002;
    private String field6003;
    private String field1336;
    private String field1043;
    private String field2367;
    private String field2368;
    private String field2369;
    private String field2370;
    private String field2373;
    private String field2352;
    private String field1250;
    private String field1094;
    private String field2348;
    /**
     * Separate from field2352: only getBuyStartPoint reads it and it has its own setter, so it can
     * differ from the minimum amounts.
     */
    private String field2352Copy;
    private String field2353;
    private String field1110;

    public OtcProductInfo() {
    }

    /**
     * Reads must follow writeToParcel's order exactly; a swapped pair would quietly put, for
     * example, the code into the name.
     */
    protected OtcProductInfo(Parcel in) {
        field2363 = in.readString();
        field6002 = in.readString();
        field6003 = in.readString();
        field1336 = in.readString();
        field1043 = in.readString();
        field2367 = in.readString();
        field2368 = in.readString();
        field2369 = in.readString();
        field2370 = in.readString();
        field2373 = in.readString();
        field2352 = in.readString();
        field1250 = in.readString();
        field1094 = in.readString();
        field2348 = in.readString();
        field2352Copy = in.readString();
        field2353 = in.readString();
        field1110 = in.readString();
    }

    /**
     * Required by Parcelable: Android calls createFromParcel when unpacking the product from
     * Intent extras, and newArray when it needs an array.
     */
    public static final Creator<OtcProductInfo> CREATOR = new Creator<OtcProductInfo>() {
        @Override
        public OtcProductInfo createFromParcel(Parcel in) {
            return new OtcProductInfo(in);
        }

        @Override
        public OtcProductInfo[] newArray(int size) {
            return new OtcProductInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so fields that were never set come back as null after the
        // round trip.
        dest.writeString(field2363);
        dest.writeString(field6002);
        dest.writeString(field6003);
        dest.writeString(field1336);
        dest.writeString(field1043);
        dest.writeString(field2367);
        dest.writeString(field2368);
        dest.writeString(field2369);
        dest.writeString(field2370);
        dest.writeString(field2373);
        dest.writeString(field2352);
        dest.writeString(field1250);
        dest.writeString(field1094);
        dest.writeString(field2348);
        dest.writeString(field2352Copy);
        dest.writeString(field2353);
        dest.writeString(field1110);
    }

    /** 产品代码 */
    public String getProductCode() {
        return field6002;
    }

    /** 产品名称 */
    public String getProductName() {
        return field2363;
    }

    /** 产品净值 */
    public String getNetValue() {
        return field1094;
    }

    /** 产品净值（赎回页显示） */
    public String getProductWorth() {
        // Reads field 1094, the same one getNetValue returns, so the two always agree.
        return field1094;
    }

    /** 预计年化收益率 */
    public String getExpectedAnnualYield() {
        return field1043;
    }

    /** 预计年化收益率（百分数，如 4.20%） */
    public String getRate() {
        // Same field 1043 as getExpectedAnnualYield; no formatting is applied here.
        return field1043;
    }

    /** 产品的 TA 代码（开户用） */
    public String getAccountCode() {
        return field6003;
    }

    /** 产品类型 */
    public String getProductTypeName() {
        return field1336;
    }

    /** 所处阶段：认购期 / 申购期 / 开放期 */
    public String getTypeCode() {
        return field2348;
    }

    /** 所处阶段（列表与详情显示） */
    public String getStatus() {
        // Same field 2348 as getTypeCode.
        return field2348;
    }

    /** 风险等级 */
    public String getRiskLevel() {
        return field1250;
    }

    /** 期限（天） */
    public String getTerm() {
        return field2373;
    }

    /** 认购开始日 */
    public String getFirstDate() {
        return field2367;
    }

    /** 认购结束日 */
    public String getSecondDate() {
        return field2368;
    }

    /** 成立日 */
    public String getThirdDate() {
        return field2369;
    }

    /** 到期日 */
    public String getFourthDate() {
        return field2370;
    }

    /** 列表所示日期：认购结束日 */
    public String getDate() {
        // Same field 2368 as getSecondDate.
        return field2368;
    }

    /** 列表所示起购金额 */
    public String getAmount() {
        // Field 2352 also backs getMinBuyAmount and getMinAmount; setting it changes all three.
        return field2352;
    }

    /** 起购点 */
    public String getBuyStartPoint() {
        return field2352Copy;
    }

    /** 首次最低金额 */
    public String getMinBuyAmount() {
        return field2352;
    }

    /** 最低购买金额 */
    public String getMinAmount() {
        return field2352;
    }

    /** 递增金额 */
    public String getIncrementAmount() {
        return field2353;
    }

    /** 追加最低金额 */
    public String getMinAppendAmount() {
        // Same field 2353 as getIncrementAmount.
        return field2353;
    }

    /**
     * Setters store the given string unchanged; null is allowed and passes through the parcel as
     * null.
     */
    public void setField2363(String value) {
        this.field2363 = value;
    }

    public void setField6002(String value) {
        this.field6002 = value;
    }

    public void setField6003(String value) {
        this.field6003 = value;
    }

    public void setField1336(String value) {
        this.field1336 = value;
    }

    public void setField1043(String value) {
        this.field1043 = value;
    }

    public void setField2367(String value) {
        this.field2367 = value;
    }

    public void setField2368(String value) {
        this.field2368 = value;
    }

    public void setField2369(String value) {
        this.field2369 = value;
    }

    public void setField2370(String value) {
        this.field2370 = value;
    }

    public void setField2373(String value) {
        this.field2373 = value;
    }

    public void setField2352(String value) {
        this.field2352 = value;
    }

    public void setField1250(String value) {
        this.field1250 = value;
    }

    public void setField1094(String value) {
        this.field1094 = value;
    }

    public void setField2348(String value) {
        this.field2348 = value;
    }

    public void setField2352Copy(String value) {
        this.field2352Copy = value;
    }

    public void setField2353(String value) {
        this.field2353 = value;
    }

    public void setField1110(String value) {
        this.field1110 = value;
    }
}
