/*
 * Carries one bond filter choice across Android Parcel boundaries: a bond type, a selected id and
 * a title. The fields are written in a fixed order and read back in that same order by the parcel
 * constructor, which CREATOR calls. The public constructor is for building new instances in code.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class BondFilterEntity implements Parcelable {
    private int bondType;
    private int selId;
    private String title;

    /**
     * The read order must match writeToParcel: int, int, then string. Reordering either side swaps
     * or corrupts the fields.
     */
    protected BondFilterEntity(Parcel in) {
        bondType = in.readInt();
        selId = in.readInt();
        title = in.readString();
    }

    /**
     * The Parcelable mechanism uses this static CREATOR to rebuild single instances and arrays.
     */
    public static final Creator<BondFilterEntity> CREATOR = new Creator<BondFilterEntity>() {
        @Override
        public BondFilterEntity createFromParcel(Parcel in) {
            return new BondFilterEntity(in);
        }

        @Override
        public BondFilterEntity[] newArray(int size) {
            return new BondFilterEntity[size];
        }
    };

    public int getBondType() {
        return bondType;
    }

    public int getSelId() {
        return selId;
    }

    public String getTitle() {
        return title;
    }

    public void setBondType(int bondType) {
        this.bondType = bondType;
    }

    public void setSelId(int selId) {
        this.selId = selId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bondType);
        dest.writeInt(selId);
        dest.writeString(title);
    }

    public BondFilterEntity(int bondType, int selId, String title) {
        super();
        this.bondType = bondType;
        this.selId = selId;
        this.title = title;
    }

}
