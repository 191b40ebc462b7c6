/*
 * Holds one counterparty entry parsed from a pipe-separated detail string. That string comes
 * either from field 9037 of a response table through loadResponse, or from a stored row through
 * parseWithFlag. parseDetails fills the code and name fields by position, and toQueryString
 * rebuilds a string of the same layout through BondRecordStore.buildQuery. getNotice and getPrompt
 * read the response table, so they depend on loadResponse having been called.
 */
package com.android.dazhihui.ui.delegate.screen.newbond;

import android.text.TextUtils;

import java.util.Hashtable;

public class BondRecord {
    /**
     * Set only by loadResponse; getNotice reads field 3904 from it and getPrompt reads field 9035.
     */
    private Hashtable<String, String> response;
    private String topmost;
    private String dealerName;
    private String dealerCode;
    private String mainName;
    private String traderName;
    private String mainCode;
    private String traderCode;
    private String mainType;
    /**
     * Set only by parseWithFlag, to true exactly when its flag is "0"; loadResponse leaves it
     * unchanged.
     */
    public boolean success = false;

    public void loadResponse(Hashtable<String, String> response) {
        this.response = response;
        parseDetails(response.get("9037"));
    }

    public String getMainType() {
        return this.mainType;
    }

    public String getDealerCode() {
        return this.dealerCode;
    }

    public String getDealerName() {
        return this.dealerName;
    }

    public String getMainCode() {
        return this.mainCode;
    }

    public String getMainName() {
        return this.mainName;
    }

    public String getTraderCode() {
        return this.traderCode;
    }

    public String getTraderName() {
        return this.traderName;
    }

    public String getNotice() {
        return this.response.get("3904");
    }

    public String getTopmost() {
        return this.topmost;
    }

    // Parses "key=value|key=value|..." with the fields in a fixed order
    private void parseDetails(String details) {
        // The string needs at least eight parts, or the index lookups throw. Part 0 is split on
        // "=", so "topmost=" with nothing after it throws. The other parts take the text after the
        // first "=", giving "" for an empty value. For example, "topmost=1|traderCode=T1|..."
        // gives topmost "1" and traderCode "T1".
        String[] parts = details.split("\\|");
        this.topmost = parts[0].split("=")[1];
        this.traderCode = parts[1].substring(parts[1].indexOf("=") + 1);
        this.dealerCode = parts[2].substring(parts[2].indexOf("=") + 1);
        this.mainCode = parts[3].substring(parts[3].indexOf("=") + 1);
        this.mainType = parts[4].substring(parts[4].indexOf("=") + 1);
        this.traderName = parts[5].substring(parts[5].indexOf("=") + 1);
        this.dealerName = parts[6].substring(parts[6].indexOf("=") + 1);
        this.mainName = parts[7].substring(parts[7].indexOf("=") + 1);
    }

    public void setMainType(String mainType) {
        this.mainType = mainType;
    }

    public void setDealerCode(String dealerCode) {
        this.dealerCode = dealerCode;
    }

    public void setMainCode(String mainCode) {
        this.mainCode = mainCode;
    }

    public void setMainName(String mainName) {
        this.mainName = mainName;
    }

    public void setTraderCode(String traderCode) {
        this.traderCode = traderCode;
    }

    public void setTraderName(String traderName) {
        this.traderName = traderName;
    }

    public void parseWithFlag(String details, String flag) {
        this.success = TextUtils.equals(flag, "0");
        parseDetails(details);
    }

    public String getPrompt() {
        return this.response.get("9035");
    }

    public String toQueryString(String topmost) {
        // The stored type goes through getCounterpartyTypeName, and buildQuery then looks the
        // result up in BondDictionary.businessTypes.
        return BondRecordStore.buildQuery(topmost, this.dealerCode, this.dealerName, this.traderCode, this.traderName, this.mainCode, this.mainName, BondUtils.getCounterpartyTypeName(this.mainType));
    }
}
