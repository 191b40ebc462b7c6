/*
 * Groups three strings with a list of ForecastRatingItem for Parcel transfer. writeToParcel emits
 * brokerName, rating, date and then the list. The Parcel constructor that CREATOR calls reads them
 * back in that order and resolves the list elements with ForecastRatingItem's class loader.
 */
package com.drateto.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ForecastRating implements Parcelable {

    public String brokerName;

    public String rating;

    public String date;

    public ArrayList<ForecastRatingItem> items;

    public ForecastRating() {

    }

    public ForecastRating(Parcel in) {
        this.brokerName = in.readString();
        this.rating = in.readString();
        this.date = in.readString();
        // readList fills an existing list, so the list is allocated first, and items is non-null
        // after unparcelling.
        this.items = new ArrayList<>();
        in.readList(items, ForecastRatingItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(brokerName);
        dest.writeString(rating);
        dest.writeString(date);
        dest.writeList(items);
    }

    public static final Creator<ForecastRating> CREATOR = new Creator<ForecastRating>() {
        @Override
        public ForecastRating createFromParcel(Parcel in) {
            return new ForecastRating(in);
        }

        @Override
        public ForecastRating[] newArray(int size) {
            return new ForecastRating[size];
        }
    };
}
