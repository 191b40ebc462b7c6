package com.drateto.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of FundShareHolderInfo (its holders), parcelled inside its list. The code reads none of its values, so it
 * carries none.
 */
public class FundShareHolderInfoItem implements Parcelable {

    public FundShareHolderInfoItem() {
    }

    public FundShareHolderInfoItem(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<FundShareHolderInfoItem> CREATOR = new Creator<FundShareHolderInfoItem>() {
        @Override
        public FundShareHolderInfoItem createFromParcel(Parcel in) {
            return new FundShareHolderInfoItem(in);
        }

        @Override
        public FundShareHolderInfoItem[] newArray(int size) {
            return new FundShareHolderInfoItem[size];
        }
    };
}
