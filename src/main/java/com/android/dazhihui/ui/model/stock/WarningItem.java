/*
 * Holds one stock's alert settings as plain fields, with getters and setters that store values
 * unchanged and check no ranges. The only logic is isWarningValid, which decides whether an item
 * has a code and at least one threshold that counts. Callers fill the item through the setters
 * first and then ask whether it is worth keeping.
 */
package com.android.dazhihui.ui.model.stock;

/**
 * 一只股票的预警条件：价格上破/下破、日涨幅、日跌幅、换手率、五分钟涨跌速（0 表示未设）。
 */
public class WarningItem {
    private String mWarningCode;
    private String mWarningName;
    /**
     * The upper and lower price bounds are set independently, and nothing checks that the over
     * price lies above the below price.
     */
    private float mOverPrice;
    private float mBelowPrice;
    private float mDayIncrease;
    private int mDayIncreaseNum;
    private float mDayFall;
    private int mDayFallNum;
    private float mDayHandOver;
    private int mDayHandOverNum;
    private int mDayLandMine;
    private int mDecimalNum;
    private float mfiveMinIncrease;
    private float mfiveMinFall;
    private int VA;

    public String getmWarningCode() {
        return mWarningCode;
    }

    public void setmWarningCode(String mWarningCode) {
        this.mWarningCode = mWarningCode;
    }

    public String getmWarningName() {
        return mWarningName;
    }

    public void setmWarningName(String mWarningName) {
        this.mWarningName = mWarningName;
    }

    public float getmOverPrice() {
        return mOverPrice;
    }

    /**
     * Any float is accepted here. A zero or negative threshold is later treated by isWarningValid
     * as not set.
     */
    public void setmOverPrice(float mOverPrice) {
        this.mOverPrice = mOverPrice;
    }

    public float getmBelowPrice() {
        return mBelowPrice;
    }

    public void setmBelowPrice(float mBelowPrice) {
        this.mBelowPrice = mBelowPrice;
    }

    public float getmDayIncrease() {
        return mDayIncrease;
    }

    public void setmDayIncrease(float mDayIncrease) {
        this.mDayIncrease = mDayIncrease;
    }

    public int getmDayIncreaseNum() {
        return mDayIncreaseNum;
    }

    public void setmDayIncreaseNum(int mDayIncreaseNum) {
        this.mDayIncreaseNum = mDayIncreaseNum;
    }

    public float getmDayFall() {
        return mDayFall;
    }

    public void setmDayFall(float mDayFall) {
        this.mDayFall = mDayFall;
    }

    public int getmDayFallNum() {
        return mDayFallNum;
    }

    public void setmDayFallNum(int mDayFallNum) {
        this.mDayFallNum = mDayFallNum;
    }

    public float getmDayHandOver() {
        return mDayHandOver;
    }

    public void setmDayHandOver(float mDayHandOver) {
        this.mDayHandOver = mDayHandOver;
    }

    public int getmDayHandOverNum() {
        return mDayHandOverNum;
    }

    public void setmDayHandOverNum(int mDayHandOverNum) {
        this.mDayHandOverNum = mDayHandOverNum;
    }

    public int getmDayLandMine() {
        return mDayLandMine;
    }

    public void setmDayLandMine(int mDayLandMine) {
        this.mDayLandMine = mDayLandMine;
    }

    public int getmDecimalNum() {
        return mDecimalNum;
    }

    public void setmDecimalNum(int mDecimalNum) {
        this.mDecimalNum = mDecimalNum;
    }

    public float getMfiveMinIncrease() {
        return mfiveMinIncrease;
    }

    public void setMfiveMinIncrease(float mfiveMinIncrease) {
        this.mfiveMinIncrease = mfiveMinIncrease;
    }

    public float getMfiveMinFall() {
        return mfiveMinFall;
    }

    public void setMfiveMinFall(float mfiveMinFall) {
        this.mfiveMinFall = mfiveMinFall;
    }

    public int getVA() {
        return VA;
    }

    public void setVA(int VA) {
        this.VA = VA;
    }

    /** 有代码且至少设了一个条件 */
    public boolean isWarningValid() {
        // A null or empty code makes the item invalid before any threshold is looked at, even when
        // thresholds are filled in.
        if (mWarningCode == null || mWarningCode.length() == 0) {
            return false;
        }
        // Only the seven float thresholds count, and only when strictly above zero; the count
        // fields, mDayLandMine, mDecimalNum and VA are not consulted. Example: code set, mDayFall
        // 3.5 and all others 0 gives true; every threshold 0 or negative gives false.
        return mOverPrice > 0 || mBelowPrice > 0 || mDayIncrease > 0 || mDayFall > 0 || mDayHandOver > 0
                || mfiveMinIncrease > 0 || mfiveMinFall > 0;
    }
}
