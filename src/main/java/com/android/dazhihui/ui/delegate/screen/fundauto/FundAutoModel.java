/*
 * Holds one automatic-investment plan record as 36 string fields and carries it between screens as
 * a Parcelable. Every value is kept as text exactly as set; nothing is parsed, checked or
 * converted. The Parcel constructor and writeToParcel move the fields in one fixed order, and
 * CREATOR is how Android rebuilds the object from that stream, so the two lists must stay in step.
 * A record is filled through the no-arg constructor plus setters and read back through the
 * getters.
 */
package com.android.dazhihui.ui.delegate.screen.fundauto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一条基金定投计划：基金、金额、周期、起止日期、期满条件及已投情况（都按应答里的文字保存）。
 * 在列表、详情和修改页之间以 Parcelable 传递。
 */
public class FundAutoModel implements Parcelable {
    /**
     * All fields start as null after the no-arg constructor and stay null until a setter runs. A
     * null written with writeString comes back as null from readString, so an unset field survives
     * a round trip unchanged.
     */
    private String alreadyInvestValue;
    private String amount;
    private String companyCode;
    private String cycle;
    private String cycleDay;
    private String day;
    private String endCondition;
    private String endConditionName;
    private String endDate;
    private String entrustDate;
    private String entrustNo;
    private String entrustNumber;
    /**
     * These fields are named only by a number and kept as raw text. This class gives them no
     * meaning and applies no check, so whatever reads them must know what the sender put there.
     */
    private String field1038;
    private String field1042;
    private String field1093;
    private String field1115;
    private String field1208;
    private String field1397;
    private String field1398;
    private String field6317;
    private String field6318;
    private String field6319;
    private String fundCode;
    private String fundCompanyId;
    private String fundName;
    private String investAmount;
    private String investMode;
    private String investedCount;
    private String investmentValue;
    private String maxAmount;
    private String maxTimes;
    private String moneyLimit;
    private String period;
    private String planId;
    private String startDate;
    private String successLimit;

    /**
     * Leaves every field null; callers fill the record through the setters before showing or
     * passing it.
     */
    public FundAutoModel() {
    }

    /**
     * Reads the fields in the same order as their declarations, which is also the order
     * writeToParcel writes them. A Parcel carries no field names, so position alone decides which
     * value lands where. For example, if a new field were written right after amount but not read
     * there, companyCode would get the new value. Each later field would then be shifted by one,
     * down to successLimit receiving the value written for startDate.
     */
    protected FundAutoModel(Parcel in) {
        alreadyInvestValue = in.readString();
        amount = in.readString();
        companyCode = in.readString();
        cycle = in.readString();
        cycleDay = in.readString();
        day = in.readString();
        endCondition = in.readString();
        endConditionName = in.readString();
        endDate = in.readString();
        entrustDate = in.readString();
        entrustNo = in.readString();
        entrustNumber = in.readString();
        field1038 = in.readString();
        field1042 = in.readString();
        field1093 = in.readString();
        field1115 = in.readString();
        field1208 = in.readString();
        field1397 = in.readString();
        field1398 = in.readString();
        field6317 = in.readString();
        field6318 = in.readString();
        field6319 = in.readString();
        fundCode = in.readString();
        fundCompanyId = in.readString();
        fundName = in.readString();
        investAmount = in.readString();
        investMode = in.readString();
        investedCount = in.readString();
        investmentValue = in.readString();
        maxAmount = in.readString();
        maxTimes = in.readString();
        moneyLimit = in.readString();
        period = in.readString();
        planId = in.readString();
        startDate = in.readString();
        // The last read must pair with the last write. After it the parcel position sits just past
        // this record, which matters when other values follow it in the same parcel.
        successLimit = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the 36 fields in declaration order, matching the Parcel constructor one for one.
        // flags is not used, since every value is a plain string.
        dest.writeString(alreadyInvestValue);
        dest.writeString(amount);
        dest.writeString(companyCode);
        dest.writeString(cycle);
        dest.writeString(cycleDay);
        dest.writeString(day);
        dest.writeString(endCondition);
        dest.writeString(endConditionName);
        dest.writeString(endDate);
        dest.writeString(entrustDate);
        dest.writeString(entrustNo);
        dest.writeString(entrustNumber);
        dest.writeString(field1038);
        dest.writeString(field1042);
        dest.writeString(field1093);
        dest.writeString(field1115);
        dest.writeString(field1208);
        dest.writeString(field1397);
        dest.writeString(field1398);
        dest.writeString(field6317);
        dest.writeString(field6318);
        dest.writeString(field6319);
        dest.writeString(fundCode);
        dest.writeString(fundCompanyId);
        dest.writeString(fundName);
        dest.writeString(investAmount);
        dest.writeString(investMode);
        dest.writeString(investedCount);
        dest.writeString(investmentValue);
        dest.writeString(maxAmount);
        dest.writeString(maxTimes);
        dest.writeString(moneyLimit);
        dest.writeString(period);
        dest.writeString(planId);
        dest.writeString(startDate);
        dest.writeString(successLimit);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the record holds only strings and no file descriptors, which is what
        // this value reports.
        return 0;
    }

    /**
     * Android calls createFromParcel to rebuild a record on the receiving side and newArray when
     * it needs an array of records. The field must be public, static and named CREATOR for Parcel
     * to find it.
     */
    public static final Creator<FundAutoModel> CREATOR = new Creator<FundAutoModel>() {
        @Override
        public FundAutoModel createFromParcel(Parcel in) {
            // Each call reads the next 36 strings from the parcel's current position, so the
            // parcel must be positioned at the start of a record written by writeToParcel.
            return new FundAutoModel(in);
        }

        @Override
        public FundAutoModel[] newArray(int size) {
            // The new array starts filled with null.
            return new FundAutoModel[size];
        }
    };

    /**
     * The getters and setters below store and return values as given, with no trimming or
     * validation. Null, empty or non-numeric text passes through unchanged and reaches the Parcel
     * as is.
     */
    public String getAlreadyInvestValue() {
        return alreadyInvestValue;
    }

    public void setAlreadyInvestValue(String alreadyInvestValue) {
        this.alreadyInvestValue = alreadyInvestValue;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getCycleDay() {
        return cycleDay;
    }

    public void setCycleDay(String cycleDay) {
        this.cycleDay = cycleDay;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getEndCondition() {
        return endCondition;
    }

    public void setEndCondition(String endCondition) {
        this.endCondition = endCondition;
    }

    public String getEndConditionName() {
        return endConditionName;
    }

    public void setEndConditionName(String endConditionName) {
        this.endConditionName = endConditionName;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEntrustDate() {
        return entrustDate;
    }

    public void setEntrustDate(String entrustDate) {
        this.entrustDate = entrustDate;
    }

    public String getEntrustNo() {
        return entrustNo;
    }

    public void setEntrustNo(String entrustNo) {
        this.entrustNo = entrustNo;
    }

    public String getEntrustNumber() {
        return entrustNumber;
    }

    public void setEntrustNumber(String entrustNumber) {
        this.entrustNumber = entrustNumber;
    }

    public String getField1038() {
        return field1038;
    }

    public void setField1038(String field1038) {
        this.field1038 = field1038;
    }

    public String getField1042() {
        return field1042;
    }

    public void setField1042(String field1042) {
        this.field1042 = field1042;
    }

    public String getField1093() {
        return field1093;
    }

    public void setField1093(String field1093) {
        this.field1093 = field1093;
    }

    public String getField1115() {
        return field1115;
    }

    public void setField1115(String field1115) {
        this.field1115 = field1115;
    }

    public String getField1208() {
        return field1208;
    }

    public void setField1208(String field1208) {
        this.field1208 = field1208;
    }

    public String getField1397() {
        return field1397;
    }

    public void setField1397(String field1397) {
        this.field1397 = field1397;
    }

    public String getField1398() {
        return field1398;
    }

    public void setField1398(String field1398) {
        this.field1398 = field1398;
    }

    public String getField6317() {
        return field6317;
    }

    public void setField6317(String field6317) {
        this.field6317 = field6317;
    }

    public String getField6318() {
        return field6318;
    }

    public void setField6318(String field6318) {
        this.field6318 = field6318;
    }

    public String getField6319() {
        return field6319;
    }

    public void setField6319(String field6319) {
        this.field6319 = field6319;
    }

    public String getFundCode() {
        return fundCode;
    }

    public void setFundCode(String fundCode) {
        this.fundCode = fundCode;
    }

    public String getFundCompanyId() {
        return fundCompanyId;
    }

    public void setFundCompanyId(String fundCompanyId) {
        this.fundCompanyId = fundCompanyId;
    }

    public String getFundName() {
        return fundName;
    }

    public void setFundName(String fundName) {
        this.fundName = fundName;
    }

    public String getInvestAmount() {
        return investAmount;
    }

    public void setInvestAmount(String investAmount) {
        this.investAmount = investAmount;
    }

    public String getInvestMode() {
        return investMode;
    }

    public void setInvestMode(String investMode) {
        this.investMode = investMode;
    }

    public String getInvestedCount() {
        return investedCount;
    }

    public void setInvestedCount(String investedCount) {
        this.investedCount = investedCount;
    }

    public String getInvestmentValue() {
        return investmentValue;
    }

    public void setInvestmentValue(String investmentValue) {
        this.investmentValue = investmentValue;
    }

    public String getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }

    public String getMaxTimes() {
        return maxTimes;
    }

    public void setMaxTimes(String maxTimes) {
        this.maxTimes = maxTimes;
    }

    public String getMoneyLimit() {
        return moneyLimit;
    }

    public void setMoneyLimit(String moneyLimit) {
        this.moneyLimit = moneyLimit;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getSuccessLimit() {
        return successLimit;
    }

    public void setSuccessLimit(String successLimit) {
        this.successLimit = successLimit;
    }
}
