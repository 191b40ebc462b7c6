/*
 * Trade tick that adds an index position to the BaseTickItem fields. Its toString prints the base
 * fields followed by the index.
 */
package com.drateto.core.bean;

public class TickDetailItem extends BaseTickItem {
    private String index; // 索引位置

    public TickDetailItem() {
    }

    /**
     * TickDetailData and TickRestoreData read this to set their start and end indexes.
     */
    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setReservedH(String reservedH) {

    }

    public void setReservedJ(String reservedJ) {

    }

    public void setReservedK(String reservedK) {

    }

    public void setReservedG(String reservedG) {

    }


    @Override
    public String toString() {
        return super.toString() +
                "TickDetailItem{" +
                "index='" + index + '\'' +
                '}';
    }
}
