package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.util.Functions;

/**
 * 按证券类别决定行情页面的取数与显示方式。
 */
public class StockFilter {

    private StockFilter() {
    }

    /** 沪深 A 股在 level2 行情开通时，买卖盘合计与均价取 level2 的数据。 */
    public static boolean hasLevel2Limit(StockVo stockVo) {
        if (stockVo == null || !NetworkManager.getInstance().isLevel2Enabled()) {
            return false;
        }
        int market = stockVo.getMarketType();
        return stockVo.getType() == Functions.TYPE_STOCK
                && (market == Functions.MARKET_SH || market == Functions.MARKET_SZ);
    }
}
