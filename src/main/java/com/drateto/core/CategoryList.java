/*
 * Bundles a name with a list of CategoryItem objects for Parcel transfer. The list is written with
 * writeList and rebuilt element by element through CategoryItem's class loader when CREATOR reads
 * it back.
 */
package com.drateto.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CategoryList implements Parcelable {

    public String categoryName;

    public ArrayList<CategoryItem> items;

    public CategoryList() {

    }

    public CategoryList(Parcel in) {
        this.categoryName = in.readString();
        // The list is created before readList because readList appends into a list it is given. A
        // written list with no elements therefore comes back as an empty, non-null list.
        this.items = new ArrayList<>();
        in.readList(items, CategoryItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(categoryName);
        dest.writeList(items);
    }

    public static final Creator<CategoryList> CREATOR = new Creator<CategoryList>() {
        @Override
        public CategoryList createFromParcel(Parcel in) {
            return new CategoryList(in);
        }

        @Override
        public CategoryList[] newArray(int size) {
            return new CategoryList[size];
        }
    };
}
