/*
 * Serves only as a namespace for GdzjcItem, a record of public text fields that include quantity,
 * price and ratio.
 */
package com.android.dazhihui.ui.model.stock;

/**
 * K 线上的股东增减持标记。
 */
public class KLineGdzjcVo {

    /** 一次增减持：股东名称与类型、变动方向、数量、价格（均价）、占总股本比例。 */
    public static class GdzjcItem {
        public String gdmc;
        public String gdlx;
        public String bdfx;
        public String bdsl;
        public String bdjz;
        public String zzgb;
    }
}
