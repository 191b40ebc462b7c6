package com.android.dazhihui.ui.screen.chart;

import com.android.dazhihui.UserManager;
import com.android.dazhihui.ui.model.stock.StockVo;

/**
 * Whether the logged-in user holds the limit right for the stock's market.
 */
public final class StockRightChecker {
    // Markets 1 and 6 are granted by bit 7 of the limit right, market 0 by bit 8.
    public static boolean hasMarketRight(StockVo stock) {
        // False for a null stock, a user not logged in, or any market other than 0, 1 or 6.
        return (stock != null)
                && (UserManager.getInstance().isLogin())
                && (((stock.getMarketType() == 1 || stock.getMarketType() == 6)
                && (1 == (1L & UserManager.getInstance().getLimitRight() >>> 7)))
                || ((stock.getMarketType() == 0)
                && (1 == (1L & UserManager.getInstance().getLimitRight() >>> 8))));
    }
}
