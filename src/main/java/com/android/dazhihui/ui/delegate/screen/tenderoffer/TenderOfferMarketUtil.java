/*
 * Sorts security category codes by exchange: "3" and "5" count as Shanghai, "2" and "4" as
 * Shenzhen, and any other value, including null, as neither.
 */
package com.android.dazhihui.ui.delegate.screen.tenderoffer;

public class TenderOfferMarketUtil {
    /**是否是上海交易所**/
    public static boolean isShanghaiMarket(String categoryCode){
        if ("3".equals(categoryCode) || "5"
                .equals(categoryCode)) {
            return true;
        }
        return false;
    }
    /**是否是深圳交易所**/
    public static boolean isShenzhenMarket(String categoryCode){
        if ("2".equals(categoryCode) || "4"
                .equals(categoryCode)) {
            return true;
        }
        return false;
    }

}
