/*
 * Plain holder for a stock with two string values, lp and sp, plus a toString that prints all
 * three.
 */
package com.android.dazhihui.ui.model.stock;

public class JsonKanHaoKanKongItem {
    private String stock = "";
    /**
     * The defaults of "0" and "" mean an unset item reads as zero or empty rather than null.
     */
    private String lp = "0";
    private String sp = "0";

    public String getLp() {
        return lp;
    }

    public String getSp() {
        return sp;
    }

    public String getStock() {
        return stock;
    }

    public void setLp(String lp) {
        this.lp = lp;
    }

    public void setSp(String sp) {
        this.sp = sp;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    @Override
    public String toString() {
        return "JsonKanHaoKanKongItem{" +
                "stock='" + stock + '\'' +
                ", lp='" + lp + '\'' +
                ", sp='" + sp + '\'' +
                '}';
    }
}
