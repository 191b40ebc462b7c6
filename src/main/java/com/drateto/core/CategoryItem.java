package com.drateto.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of CategoryList (its items), parcelled inside its list. The code reads none of its values, so it
 * carries none.
 */
public class CategoryItem implements Parcelable {

    public CategoryItem() {
    }

    public CategoryItem(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<CategoryItem> CREATOR = new Creator<CategoryItem>() {
        @Override
        public CategoryItem createFromParcel(Parcel in) {
            return new CategoryItem(in);
        }

        @Override
        public CategoryItem[] newArray(int size) {
            return new CategoryItem[size];
        }
    };
}
