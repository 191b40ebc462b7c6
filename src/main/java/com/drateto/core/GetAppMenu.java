/*
 * Holds a menu id and a menu name as strings for Parcel transfer, and CREATOR rebuilds instances
 * through the Parcel constructor.
 */
package com.drateto.core;

import android.os.Parcel;
import android.os.Parcelable;

public class GetAppMenu implements Parcelable {
    public String menuId;

    public String menuName;

    public GetAppMenu() {

    }

    /**
     * menuId must be read before menuName, the order writeToParcel writes them. Both are strings,
     * so reading them the other way round would not fail but would exchange the values.
     */
    public GetAppMenu(Parcel in) {
        this.menuId = in.readString();
        this.menuName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(menuId);
        dest.writeString(menuName);
    }

    public static final Creator<GetAppMenu> CREATOR = new Creator<GetAppMenu>() {
        @Override
        public GetAppMenu createFromParcel(Parcel in) {
            return new GetAppMenu(in);
        }

        @Override
        public GetAppMenu[] newArray(int size) {
            return new GetAppMenu[size];
        }
    };
}
