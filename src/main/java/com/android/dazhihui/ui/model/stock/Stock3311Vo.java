/*
 * Stock3301Vo tagged "ChuangYe", so calc() keeps raw volume differences with no unit scaling.
 */
package com.android.dazhihui.ui.model.stock;

public class Stock3311Vo extends Stock3301Vo {
    Stock3311Vo(StockVo stockVo) {
        super(stockVo);
        this.tag = "ChuangYe";
    }
}
