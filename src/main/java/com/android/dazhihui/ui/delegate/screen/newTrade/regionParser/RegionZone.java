/*
 * Models one zone from the region file: its code, its display name, the item codes it covers, and
 * the RegionItem entries RegionParser attaches to it. containsCode is the match test
 * Regions.findZone uses to place items. The parcel order is name, code, codes, items, and
 * writeToParcel and the parcel constructor must keep that order identical.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade.regionParser;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

/**
 * 地区
 */
public class RegionZone implements Parcelable {
    // 名称
    private String name;
    // 代码
    private String code;
    // 编码
    private String[] codes;
    // 城市列表
    private List<RegionItem> items;

    public RegionZone() {
    }

    /**
     * Exact, case-sensitive comparison against each listed code; an empty code or a zone without a
     * code list never matches.
     */
    public boolean containsCode(String code) {
        if (TextUtils.isEmpty(code) || codes == null) {
            return false;
        }

        for (String id : codes) {
            if (code.equals(id)) {
                return true;
            }
        }
        return false;
    }

    public List<RegionItem> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.code);
        dest.writeStringArray(this.codes);
        // Items are written with RegionItem's own parcel code and rebuilt through
        // RegionItem.CREATOR in the constructor.
        dest.writeTypedList(this.items);
    }

    protected RegionZone(Parcel in) {
        this.name = in.readString();
        this.code = in.readString();
        this.codes = in.createStringArray();
        this.items = in.createTypedArrayList(RegionItem.CREATOR);
    }

    public static final Parcelable.Creator<RegionZone> CREATOR = new Parcelable.Creator<RegionZone>() {
        @Override
        public RegionZone createFromParcel(Parcel source) {
            return new RegionZone(source);
        }

        @Override
        public RegionZone[] newArray(int size) {
            return new RegionZone[size];
        }
    };

    public void setCode(String code) {
        this.code = code;
    }

    public void setItems(List<RegionItem> items) {
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public void setCodes(String[] codes) {
        this.codes = codes;
    }
}
