/*
 * Stock3303Vo tagged "ChuangYe"; the parent never reads tag, so decoding and alignment behave
 * exactly the same.
 */
package com.android.dazhihui.ui.model.stock;

public class Stock3313Vo extends Stock3303Vo {
    Stock3313Vo(StockVo stockVo) {
        super(stockVo);
        this.tag = "ChuangYe";
    }
}
