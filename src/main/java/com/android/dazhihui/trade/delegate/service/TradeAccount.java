/*
 * Holds the fields of one trade login as plain mutable properties with no checks: each setter
 * stores what it is given, null included, and each getter hands it back unchanged. The first
 * thirteen fields have getter and setter pairs, while the five broker fields further down are only
 * set here. clone() gives a field-by-field copy, and because every field is a String or an int,
 * changing a field on the copy leaves the original as it was.
 */
package com.android.dazhihui.trade.delegate.service;

/**
 * What a trade login sends: the mobile user, the trade account with its password, branch and
 * login type, and the kind of trade (0 normal, 1 margin, 2 options).
 */
public class TradeAccount implements Cloneable {
    private String userId;
    private String userToken;
    private String account;
    private String password;
    private String departCode;
    private String departName;
    private String typeCode;
    private String typeName;
    /**
     * An int field starts at 0, so an account whose type is never set counts as the first kind
     * listed in the class comment.
     */
    private int accountType;
    private String clientSource;
    private String verifyType;
    private String verifyCode;
    /**
     * Also starts at 0 when never set; nothing in this class limits its range.
     */
    private int entrustMode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDepartCode() {
        return departCode;
    }

    public void setDepartCode(String departCode) {
        this.departCode = departCode;
    }

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getClientSource() {
        return clientSource;
    }

    public void setClientSource(String clientSource) {
        this.clientSource = clientSource;
    }

    public String getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public int getEntrustMode() {
        return entrustMode;
    }

    public void setEntrustMode(int entrustMode) {
        this.entrustMode = entrustMode;
    }

    /** A broker's login (TradeLoginJz) also notes its user account, broker name, trade token and extra fields. */
    private String userAccount;
    private String qsName;
    private String extraInfo;
    private String reserved;
    private String tradeToken;

    /**
     * These setters store the value like the ones above, and the value travels with the object and
     * with any clone made of it.
     */
    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setQsName(String qsName) {
        this.qsName = qsName;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    public void setTradeToken(String tradeToken) {
        this.tradeToken = tradeToken;
    }

    /**
     * Object.clone copies every field, the broker fields included; overriding it as public lets
     * callers outside the package copy an account, and since the class implements Cloneable the
     * declared exception is not thrown from here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
