/*
 * Builds the account drop-down from TradeUtils.accounts, labelling each entry with its market name
 * and account number, and returns the raw account rows in the same order, so a position picked in
 * the drop-down indexes the returned list directly.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.widget.DropDownEditTextView;

import java.util.ArrayList;

public class OfferRepurchaseDropDownHelper {
    public static ArrayList<String[]> fillDropDown(DropDownEditTextView dropDown) {
        ArrayList<String> spinnerList = new ArrayList<>();
        ArrayList<String[]> infoList = new ArrayList<>();
        int defaultItem = 0;
        if (TradeUtils.accounts != null) {
            for (int i = 0; i < TradeUtils.accounts.length; i++) {
                infoList.add(TradeUtils.accounts[i]);
                spinnerList.add(TradeUtils.getMarketName(TradeUtils.accounts[i][0]) + " " + TradeUtils.accounts[i][1]);
                // the first entry flagged "1" becomes the default selection
                if ("1".equals(TradeUtils.accounts[i][2]) && defaultItem == 0) {
                    defaultItem = spinnerList.size() - 1;
                }
            }
        }
        // With no accounts the drop-down is left as it was and an empty list is returned.
        if (spinnerList.size() > 0) {
            dropDown.setDataList(spinnerList, defaultItem, true);
        }
        return infoList;
    }
}
