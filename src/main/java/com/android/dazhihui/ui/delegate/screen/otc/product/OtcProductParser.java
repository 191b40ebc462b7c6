/*
 * Turns trade response packets into OtcProductInfo objects, and maps product tab names to numeric
 * type codes and then to request values. parseProduct reads one set of fields without a row index.
 * parseProductList fills the same seventeen setters once per row, and parseProductInfo takes the
 * first entry of that list. getTypeCode and getTypeName chain together: a tab name becomes a code,
 * and the code becomes a string value. valueAndLabel picks which figure and caption to show for a
 * parsed product.
 */
package com.android.dazhihui.ui.delegate.screen.otc.product;

import android.text.TextUtils;

import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.screen.otc.model.OtcProductInfo;
import com.android.dazhihui.util.Functions;
import com.blankj.utilcode.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class OtcProductParser {

    // Prefers the net value (4 decimals); falls back to the expected annualized yield.
    public static String[] valueAndLabel(OtcProductInfo item) {
        // Both slots stay null when neither net value nor yield is set, so callers must be ready
        // for a null value and a null label.
        String[] valueAndLabel = new String[2];
        if (!TextUtils.isEmpty(item.getNetValue())) {
            // Double.parseDouble throws NumberFormatException when the net value is not numeric; a
            // numeric value such as "1.5" is shown with four decimal places.
            valueAndLabel[0] = NumberUtils.format(Double.parseDouble(item.getNetValue()), 4);
            valueAndLabel[1] = "净值";
            return valueAndLabel;
        }
        if (!TextUtils.isEmpty(item.getExpectedAnnualYield())) {
            // The yield string is passed on as it is, without the numeric formatting applied to
            // the net value.
            valueAndLabel[0] = item.getExpectedAnnualYield();
            valueAndLabel[1] = "预计年化收益率";
        }
        return valueAndLabel;
    }

    public static OtcProductInfo parseProduct(TradePacket packet) {
        OtcProductInfo item = new OtcProductInfo();
        // Uses the packet's un-indexed getValue, and each value passes through Functions.nonNull
        // before it is trimmed.
        item.setField2363(Functions.nonNull(packet.getValue("2363")).trim());
        item.setField6002(Functions.nonNull(packet.getValue("6002")).trim());
        item.setField6003(Functions.nonNull(packet.getValue("6003")).trim());
        item.setField1336(Functions.nonNull(packet.getValue("1336")).trim());
        item.setField1043(Functions.nonNull(packet.getValue("1043")).trim());
        item.setField2367(Functions.nonNull(packet.getValue("2367")).trim());
        item.setField2368(Functions.nonNull(packet.getValue("2368")).trim());
        item.setField2369(Functions.nonNull(packet.getValue("2369")).trim());
        item.setField2370(Functions.nonNull(packet.getValue("2370")).trim());
        item.setField2373(Functions.nonNull(packet.getValue("2373")).trim());
        item.setField2352(Functions.nonNull(packet.getValue("2352")).trim());
        item.setField1250(Functions.nonNull(packet.getValue("1250")).trim());
        item.setField1094(Functions.nonNull(packet.getValue("1094")).trim());
        item.setField2348(Functions.nonNull(packet.getValue("2348")).trim());
        // Key 2352 is read a second time into the copy field, so both fields hold the same trimmed
        // value.
        item.setField2352Copy(Functions.nonNull(packet.getValue("2352")).trim());
        item.setField2353(Functions.nonNull(packet.getValue("2353")).trim());
        item.setField1110(Functions.nonNull(packet.getValue("1110")).trim());
        return item;
    }

    /** The product in the packet's first row (a row handed on from a list); an empty one when it has none. */
    public static OtcProductInfo parseProductInfo(TradePacket packet) {
        List<OtcProductInfo> products = parseProductList(packet);
        // Every row is parsed to build the list, and only the first is kept.
        return products.isEmpty() ? new OtcProductInfo() : products.get(0);
    }

    public static List<OtcProductInfo> parseProductList(TradePacket packet) {
        List<OtcProductInfo> productList = new ArrayList<>();
        // A packet with no rows yields an empty list, which parseProductInfo turns into a blank
        // product.
        int count = packet.getRowCount();
        for (int i = 0; i < count; i++) {
            OtcProductInfo item = new OtcProductInfo();
            // Uses the same keys in the same order as parseProduct, but reads them from row i.
            item.setField2363(Functions.nonNull(packet.getValue(i, "2363")).trim());
            item.setField6002(Functions.nonNull(packet.getValue(i, "6002")).trim());
            item.setField6003(Functions.nonNull(packet.getValue(i, "6003")).trim());
            item.setField1336(Functions.nonNull(packet.getValue(i, "1336")).trim());
            item.setField1043(Functions.nonNull(packet.getValue(i, "1043")).trim());
            item.setField2367(Functions.nonNull(packet.getValue(i, "2367")).trim());
            item.setField2368(Functions.nonNull(packet.getValue(i, "2368")).trim());
            item.setField2369(Functions.nonNull(packet.getValue(i, "2369")).trim());
            item.setField2370(Functions.nonNull(packet.getValue(i, "2370")).trim());
            item.setField2373(Functions.nonNull(packet.getValue(i, "2373")).trim());
            item.setField2352(Functions.nonNull(packet.getValue(i, "2352")).trim());
            item.setField1250(Functions.nonNull(packet.getValue(i, "1250")).trim());
            item.setField1094(Functions.nonNull(packet.getValue(i, "1094")).trim());
            item.setField2348(Functions.nonNull(packet.getValue(i, "2348")).trim());
            item.setField2352Copy(Functions.nonNull(packet.getValue(i, "2352")).trim());
            item.setField2353(Functions.nonNull(packet.getValue(i, "2353")).trim());
            item.setField1110(Functions.nonNull(packet.getValue(i, "1110")).trim());
            productList.add(item);
        }
        return productList;
    }

    // Open and subscription periods map to 16386; the offering period and anything else to 16385.
    public static int getTypeCode(String tabName) {
        // 65535 marks "no match" and leads to the default branch of the second switch.
        char c = 65535;
        // The hashCode switch narrows the candidate and equals confirms it, so a different string
        // with the same hash does not match; a null tabName throws NullPointerException here.
        switch (tabName.hashCode()) {
            case 24201377:
                if (tabName.equals("开放期")) {
                    c = 1;
                    break;
                }
                break;
            case 29979653:
                if (tabName.equals("申购期")) {
                    c = 2;
                    break;
                }
                break;
            case 35500598:
                if (tabName.equals("认购期")) {
                    c = 0;
                    break;
                }
                break;
        }
        // Example: "申购期" sets c to 2, which gives 16386, and getTypeName turns that into "101"; an
        // unmatched name gives 16385 and then "100".
        switch (c) {
            case 0:
                return 16385;
            case 1:
                return 16386;
            case 2:
                return 16386;
            default:
                return 16385;
        }
    }

    // Maps a type code to its request value; unknown codes give "100".
    public static String getTypeName(int type) {
        switch (type) {
            case 16386:
                return "101";
            // getTypeCode never returns 16387, so this branch is not reached through that method.
            case 16387:
                return "102";
            default:
                return "100";
        }
    }
}
