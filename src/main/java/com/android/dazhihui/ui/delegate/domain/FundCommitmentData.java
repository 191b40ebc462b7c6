/*
 * Holds eleven text values, each behind a plain getter and setter pair. Nothing is parsed, checked
 * or derived: a setter stores the reference it gets and the matching getter returns it, so every
 * field reads null until something sets it.
 */
package com.android.dazhihui.ui.delegate.domain;

import java.io.Serializable;

/**
 * Implementing Serializable lets a whole instance pass through Java serialization, and since every
 * field is a String, all of its state goes with it.
 */
public class FundCommitmentData implements Serializable {

    public String getAgreementNum() {
        return agreementNum;
    }

    public String getCallArg() {
        return callArg;
    }

    public String getFundCode() {
        return fundCode;
    }

    public String getFundName() {
        return fundName;
    }

    public String getGeneralInfo() {
        return generalInfo;
    }

    public String getQsCode() {
        return qsCode;
    }

    public String getQsName() {
        return qsName;
    }

    public String getQsType() {
        return qsType;
    }

    public String getRiskLevel() {
        return riskLevel;
    }

    public String getSignStatement() {
        return signStatement;
    }

    public String getTips() {
        return tips;
    }

    /**
     * Setters accept null and empty values alike and overwrite any earlier value without a check.
     */
    public void setAgreementNum(String agreementNum) {
        this.agreementNum = agreementNum;
    }

    public void setCallArg(String callArg) {
        this.callArg = callArg;
    }

    public void setFundCode(String fundCode) {
        this.fundCode = fundCode;
    }

    public void setFundName(String fundName) {
        this.fundName = fundName;
    }

    public void setGeneralInfo(String generalInfo) {
        this.generalInfo = generalInfo;
    }

    public void setQsCode(String qsCode) {
        this.qsCode = qsCode;
    }

    public void setQsName(String qsName) {
        this.qsName = qsName;
    }

    public void setQsType(String qsType) {
        this.qsType = qsType;
    }

    public void setRiskLevel(String riskLevel) {
        this.riskLevel = riskLevel;
    }

    public void setSignStatement(String signStatement) {
        this.signStatement = signStatement;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
    /**
     * These are the backing fields for the accessors above; none has an initializer, so each
     * starts as null.
     */
    private String agreementNum;
    private String callArg;
    private String fundCode;
    private String fundName;
    private String generalInfo;
    private String qsCode;
    private String qsName;
    private String qsType;
    private String riskLevel;
    private String signStatement;
    private String tips;
}
