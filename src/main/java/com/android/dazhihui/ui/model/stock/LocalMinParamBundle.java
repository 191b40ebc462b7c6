/*
 * Keeps one StockVo and lazily builds four minute-chart parameter objects (MinParamCcl,
 * MinParamKdj, MacdData, MinParamRsi) on first getter call, all sharing that StockVo and exposed
 * only as LocalMinParam<int[][]>. onMinDataChange forwards only to objects already built, so one
 * that was never requested is neither created nor recomputed.
 */
package com.android.dazhihui.ui.model.stock;

public class LocalMinParamBundle {

    private StockVo stockVo;

    private MinParamCcl cclData;

    private MinParamKdj kdjData;

    private MacdData macdData;

    private MinParamRsi rsiData;

    LocalMinParamBundle(StockVo stockVo) {
        this.stockVo = stockVo;
    }

    public LocalMinParam<int[][]> getCclData() {
        // Built once, then reused, so every later call returns the same instance.
        if (null == this.cclData) {
            this.cclData = new MinParamCcl(this.stockVo);
        }

        return this.cclData;
    }

    public LocalMinParam<int[][]> getKdjData() {
        if (null == this.kdjData) {
            this.kdjData = new MinParamKdj(this.stockVo);
        }

        return this.kdjData;
    }

    public LocalMinParam<int[][]> getMacdData() {
        if (null == this.macdData) {
            this.macdData = new MacdData(this.stockVo);
        }

        return this.macdData;
    }

    public LocalMinParam<int[][]> getRsiData() {
        if (null == this.rsiData) {
            this.rsiData = new MinParamRsi(this.stockVo);
        }

        return this.rsiData;
    }

    /**
     * Call after the StockVo's minute data changes; null fields are skipped, so this never creates
     * an object.
     */
    public void onMinDataChange() {
        if (null != this.macdData) {
            this.macdData.onMinDataChange();
        }

        if (null != this.kdjData) {
            this.kdjData.onMinDataChange();
        }

        if (null != this.rsiData) {
            this.rsiData.onMinDataChange();
        }

        if (null != this.cclData) {
            this.cclData.onMinDataChange();
        }
    }
}
