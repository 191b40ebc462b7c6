/*
 * Root of the parsed region tree: the item count from the header, the zone count from the zone
 * block, and the zone list that RegionParser fills and findZone searches. The parcel order is
 * itemCount, zoneCount, zones, and the parcel constructor must read them back in that same order.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade.regionParser;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class Regions implements Parcelable {
    // 地区数量
    private int zoneCount;
    // 条目数量
    private int itemCount;
    /**
     * Null until RegionParser sets it; zones keep the order they have in the file.
     */
    private List<RegionZone> zones;

    public Regions() {
    }

    /**
     * Linear search that returns the first zone listing the code, so when code lists overlap the
     * earlier zone wins. Returns null when there are no zones, the code is empty, or nothing
     * matches.
     */
    public RegionZone findZone(String code) {
        if (zones == null || zones.isEmpty() || TextUtils.isEmpty(code)) {
            return null;
        }

        for (RegionZone zone : zones) {
            if (zone.containsCode(code)) {
                return zone;
            }
        }
        return null;
    }

    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.itemCount);
        dest.writeInt(this.zoneCount);
        dest.writeTypedList(this.zones);
    }

    protected Regions(Parcel in) {
        this.itemCount = in.readInt();
        this.zoneCount = in.readInt();
        this.zones = in.createTypedArrayList(RegionZone.CREATOR);
    }

    public static final Parcelable.Creator<Regions> CREATOR = new Parcelable.Creator<Regions>() {
        @Override
        public Regions createFromParcel(Parcel source) {
            return new Regions(source);
        }

        @Override
        public Regions[] newArray(int size) {
            return new Regions[size];
        }
    };

    public int getZoneCount() {
        return zoneCount;
    }

    public void setZoneCount(int zoneCount) {
        this.zoneCount = zoneCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public List<RegionZone> getZones() {
        return zones;
    }

    public void setZones(List<RegionZone> zones) {
        this.zones = zones;
    }
}
