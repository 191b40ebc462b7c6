package com.drateto.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of ForecastRating (its items), parcelled inside its list. The code reads none of its values, so it
 * carries none.
 */
public class ForecastRatingItem implements Parcelable {

    public ForecastRatingItem() {
    }

    public ForecastRatingItem(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ForecastRatingItem> CREATOR = new Creator<ForecastRatingItem>() {
        @Override
        public ForecastRatingItem createFromParcel(Parcel in) {
            return new ForecastRatingItem(in);
        }

        @Override
        public ForecastRatingItem[] newArray(int size) {
            return new ForecastRatingItem[size];
        }
    };
}
