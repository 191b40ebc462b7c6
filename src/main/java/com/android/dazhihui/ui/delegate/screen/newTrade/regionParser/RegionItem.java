/*
 * Holds one parsed city entry, its code and its name, which RegionParser fills through the setters
 * and which travels between Android components as a Parcelable. The parcel constructor reads the
 * two strings in the same order writeToParcel writes them, code first and then name, so the two
 * methods must always change together.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade.regionParser;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Item
 */
public class RegionItem implements Parcelable {
    // 代码
    private String code;
    // 名称
    private String name;

    public RegionItem() {
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.name);
    }

    protected RegionItem(Parcel in) {
        this.code = in.readString();
        this.name = in.readString();
    }

    /**
     * Rebuilds items through the protected parcel constructor; RegionZone uses it to restore its
     * item list from a parcel.
     */
    public static final Parcelable.Creator<RegionItem> CREATOR = new Parcelable.Creator<RegionItem>() {
        @Override
        public RegionItem createFromParcel(Parcel source) {
            return new RegionItem(source);
        }

        @Override
        public RegionItem[] newArray(int size) {
            return new RegionItem[size];
        }
    };

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
