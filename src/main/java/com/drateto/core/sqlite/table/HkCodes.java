/*
 * Parcelable pair of type and code strings, so the pair can travel in an Android Parcel. CREATOR
 * rebuilds instances through the protected Parcel constructor and builds typed arrays for the
 * platform.
 */
package com.drateto.core.sqlite.table;

import android.os.Parcel;
import android.os.Parcelable;

public class HkCodes implements Parcelable {

    public static final Creator<HkCodes> CREATOR = new Creator<HkCodes>() {
        public HkCodes createFromParcel(Parcel source) {

            return new HkCodes(source);
        }

        public HkCodes[] newArray(int size) {

            return new HkCodes[size];
        }
    };
    private String type;
    private String code;

    public HkCodes() {}

    /**
     * Reads type and then code, the order writeToParcel writes them; changing one order without
     * the other swaps the two fields.
     */
    protected HkCodes(Parcel in) {
        this.type = in.readString();
        this.code = in.readString();
    }

    /**
     * Takes code first and type second, the reverse of the field and parcel order.
     */
    public HkCodes(String code, String type) {
        this.code = code;
        this.type = type;
    }

    public String getCode(){
        return code;
    }

    public void setCode(String code){
        this.code = code;
    }

    public String getType(){
        return type;
    }

    public void setType(String type){
        this.type = type;
    }

    @Override
    public int describeContents() {

        // Zero means the contents hold no special objects such as file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        return "HkCodes{" +
                "type='" + type + '\'' +
                ", code='" + code + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.code);
    }
}
