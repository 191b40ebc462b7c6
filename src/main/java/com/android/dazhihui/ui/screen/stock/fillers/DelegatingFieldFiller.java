/*
 * Supplies the InfoFiller contract by handing each call, together with this instance, to
 * FillerUtil, so theme lookup, decimal insertion and field filling all follow FillerUtil's shared
 * behavior.
 */
package com.android.dazhihui.ui.screen.stock.fillers;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;

public class DelegatingFieldFiller implements InfoFiller {

    @Override
    public LookFace getTheme() {
        return FillerUtil.currentTheme(this);
    }

    @Override
    public String insertDecimalPoint(String str) {
        return FillerUtil.insertDecimalPoint(this, str);
    }

    @Override
    public void fill(StockVo stockVo, String[] labels, String[] values, int[] colors) {
        FillerUtil.fill(this, stockVo, labels, values, colors);
    }
}
