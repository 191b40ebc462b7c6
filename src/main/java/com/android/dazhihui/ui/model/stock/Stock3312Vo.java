/*
 * Stock3302Vo tagged "ChuangYe", so after-hours quote volumes are not scaled by the unit. Cancel
 * amounts are formatted raw through FormatHelper.formatCode, without multiplying by the unit.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.util.FormatHelper;

public class Stock3312Vo extends Stock3302Vo {
    Stock3312Vo(StockVo stockVo) {
        super(stockVo);
        this.tag = "ChuangYe";
    }

    @Override
    public String getBuyCancelAmount() {
        return this.buyCancelAmount == 0 ? "--" : FormatHelper.formatCode(String.valueOf(this.buyCancelAmount), true);
    }

    @Override
    public String getSellCancelAmount() {
        return this.sellCancelAmount == 0 ? "--" : FormatHelper.formatCode(String.valueOf(this.sellCancelAmount), true);
    }
}
