/*
 * Value object carried between pages as a Parcelable. The constructor sets the name, the menu and
 * child flags and the id. currentChild starts at 0 and is the only field that changes afterwards.
 * writeToParcel and the Parcel constructor must use the same field order.
 */
package com.android.dazhihui.ui.model.stock;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 行情市场（或板块、菜单项）：名称、是否为带子项的菜单、市场编号，以及当前选中的子项。
 * 通过 Bundle 的 "market_vo" 在页面间传递。
 */
public class MarketVo implements Parcelable {
    private String name;
    private boolean menu;
    private boolean child;
    private int id;
    /**
     * Zero by default, so a menu opens its first child unless this is set.
     */
    private int currentChild;

    public MarketVo(String name, boolean menu, boolean child, int id) {
        this.name = name;
        this.menu = menu;
        this.child = child;
        this.id = id;
    }

    /**
     * Reads in exactly the order writeToParcel writes: string, two flag bytes, id, currentChild.
     * Reordering either side mixes up the values.
     */
    protected MarketVo(Parcel in) {
        name = in.readString();
        menu = in.readByte() != 0;
        child = in.readByte() != 0;
        id = in.readInt();
        currentChild = in.readInt();
    }

    public String getName() {
        return name;
    }

    public boolean isMenu() {
        return menu;
    }

    public int getId() {
        return id;
    }

    public int getCurrentChild() {
        return currentChild;
    }

    public void setCurrentChild(int currentChild) {
        this.currentChild = currentChild;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // Booleans are written as one byte each, 1 for true, and the reader treats any non-zero
        // byte as true.
        dest.writeByte((byte) (menu ? 1 : 0));
        dest.writeByte((byte) (child ? 1 : 0));
        dest.writeInt(id);
        dest.writeInt(currentChild);
    }

    public static final Creator<MarketVo> CREATOR = new Creator<MarketVo>() {
        @Override
        public MarketVo createFromParcel(Parcel in) {
            return new MarketVo(in);
        }

        @Override
        public MarketVo[] newArray(int size) {
            return new MarketVo[size];
        }
    };
}
