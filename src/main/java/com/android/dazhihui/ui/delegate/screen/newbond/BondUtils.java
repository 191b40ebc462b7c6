/*
 * Helpers for the new-bond trade screens: they build trade packets that carry the current deal
 * parameters, and they turn business-type, counterparty-type and direction codes into display
 * labels. buildRequest creates a packet and passes it to addDealParams, which adds fields only
 * when the default mode is active and BondRecordStore has a pending record. The name lookups
 * search BondDictionary by value, and the broker checks build on them.
 */
package com.android.dazhihui.ui.delegate.screen.newbond;

import android.text.TextUtils;

import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;

import java.util.Map;

public class BondUtils {

    public static TradePacket buildRequest(String functionId) {
        TradePacket packet = TradeUtils.createPacket(functionId);
        addDealParams(packet);
        return packet;
    }

    /**
     * Linear scan of the map by value, so a code maps back to its label, e.g. "3" gives "机构经纪"; a
     * null or unknown code matches nothing and yields an empty string.
     */
    public static String getBusinessTypeName(String val) {
        for (Map.Entry<String, String> entry : BondDictionary.businessTypes.entrySet()) {
            if (TextUtils.equals(val, entry.getValue())) {
                return entry.getKey();
            }
        }
        return "";
    }

    /**
     * Same reverse scan for counterparty codes, e.g. "101" gives "交易所"; a null or unknown code
     * gives an empty string.
     */
    public static String getCounterpartyTypeName(String val) {
        for (Map.Entry<String, String> entry : BondDictionary.counterpartyTypes.entrySet()) {
            if (TextUtils.equals(val, entry.getValue())) {
                return entry.getKey();
            }
        }
        return "";
    }

    /**
     * True for exactly the two broker labels; any other text, including an empty string, is false.
     */
    public static boolean isBrokerType(String businessType) {
        return TextUtils.equals("机构经纪", businessType)
                || TextUtils.equals("个人经纪", businessType);
    }

    /**
     * Code to label, then label check: "3" and "4" are broker codes, while "1", "2" and any
     * unknown code (empty label) are not.
     */
    public static boolean isBrokerCode(String businessTypeCode) {
        return isBrokerType(getBusinessTypeName(businessTypeCode));
    }

    public static void addDealParams(TradePacket packet) {
        // Without the default mode or a pending record, the packet is left unchanged.
        if (isDefaultMode()) {
            BondRecord record = BondRecordStore.findFirstPending();
            if (record != null) {
                // All three fields come from the first pending record in BondRecordStore.
                packet.put("6750", record.getTraderCode());
                packet.put("6751", record.getMainCode());
                packet.put("6752", record.getMainType());
            }
        }
    }

    public static boolean isDefaultMode() {
        return TradeLogin.defaultShSzType == 0;
    }

    /**
     * Any value other than 0 maps to 0: 0 gives 1, while 1 and 5 both give 0.
     */
    public static int invertFlag(int flag) {
        return flag == 0 ? 1 : 0;
    }

    /**
     * 0 gives the buy label; every other value, not only 1, gives the sell label.
     */
    public static String getDirectionName(int val) {
        return val == 0 ? "买入" : "卖出";
    }
}
