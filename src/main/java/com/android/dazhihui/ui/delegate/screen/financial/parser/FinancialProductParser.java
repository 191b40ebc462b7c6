/*
 * Converts the rows of a TradePacket response into FinancialProductInfo objects, one per row, with
 * each field stored as trimmed text. It also offers static helpers that format numeric strings as
 * percentages or fixed decimals, and that turn a stage name into button text or a numeric code.
 * Every method is static and no state is shared, so the methods can be called in any order.
 */
package com.android.dazhihui.ui.delegate.screen.financial.parser;

import android.text.TextUtils;

import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.screen.financial.model.FinancialProductInfo;
import com.android.dazhihui.util.Functions;
import com.blankj.utilcode.util.NumberUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 理财产品数据解析器
 */
public class FinancialProductParser {

    /**
     * Builds one product for each row index from 0 to getRowCount() - 1, keeping row order; a
     * packet with zero rows yields an empty list, never null.
     */
    public static List<FinancialProductInfo> parseProducts(TradePacket response) {
        List<FinancialProductInfo> products = new ArrayList<>();
        int nGroupNum = response.getRowCount();
        for (int j = 0; j < nGroupNum; ++j) {
            FinancialProductInfo product = new FinancialProductInfo();

            // Each value is looked up by its numeric column key for row j, passed through
            // Functions.safeString, then trimmed before it is stored.
            product.setField2363(Functions.safeString(response.getString(j, "2363")).trim());
            product.setField6002(Functions.safeString(response.getString(j, "6002")).trim());
            product.setField6003(Functions.safeString(response.getString(j, "6003")).trim());
            product.setField1336(Functions.safeString(response.getString(j, "1336")).trim());
            product.setField1043(Functions.safeString(response.getString(j, "1043")).trim());
            product.setField2367(Functions.safeString(response.getString(j, "2367")).trim());
            product.setField2368(Functions.safeString(response.getString(j, "2368")).trim());
            product.setField2369(Functions.safeString(response.getString(j, "2369")).trim());
            product.setField2370(Functions.safeString(response.getString(j, "2370")).trim());
            product.setField2373(Functions.safeString(response.getString(j, "2373")).trim());
            product.setField2352(Functions.safeString(response.getString(j, "2352")).trim());

            String riskLevel = Functions.safeString(response.getString(j, "1250")).trim();
            product.setField1250(riskLevel);
            product.setField1094(Functions.safeString(response.getString(j, "1094")).trim());
            String riskIndex = Functions.safeString(response.getString(j, "2348")).trim();
            product.setField2348(riskIndex);

            // 字段 2352 同时写入第二个属性
            product.setSecondField2352(Functions.safeString(response.getString(j, "2352")).trim());
            // Column 2352 has already been read twice above, into two separate properties; the
            // remaining columns are each read once.
            product.setField2353(Functions.safeString(response.getString(j, "2353")).trim());

            product.setField1110(Functions.safeString(response.getString(j, "1110")).trim());

            product.setField1045(Functions.safeString(response.getString(j, "1045")).trim());

            products.add(product);
        }
        return products;
    }

    /**
     * 将小数值乘以100转换为百分比显示
     */
    public static String formatPercent(String decimal) {
        if (TextUtils.isEmpty(decimal)) {
            return "";
        }
        // new BigDecimal throws NumberFormatException for non-numeric text, and unlike
        // formatDecimal this method does not catch it.
        BigDecimal value = new BigDecimal(decimal);
        // Example: "0.034567" times 100 gives 3.4567, which HALF_UP at scale 2 rounds to 3.46
        // before formatting and appending "%".
        BigDecimal percent = value.multiply(new BigDecimal(100))
                .setScale(2, RoundingMode.HALF_UP);
        return NumberUtils.format(percent.doubleValue(), 2) + "%";
    }

    /**
     * 根据阶段名称映射按钮文案
     */
    public static String mapStageName(String stageName) {
        // Switching on a null String throws NullPointerException, so callers must pass a non-null
        // name; any unmatched name falls through to 购买.
        switch (stageName) {
            case "认购期":
                return "认购";
            case "申购期":
            case "开放期":
                return "申购";
            default:
                return "购买";
        }
    }

    /**
     * 阶段名称转码：1=申购期/开放期；其他（含认购期）为2
     */
    public static int getStageCode(String stageName) {
        // Any name other than 开放期 or 申购期, unknown ones included, maps to 2; a null name throws
        // NullPointerException, as in mapStageName.
        switch (stageName) {
            case "开放期":
            case "申购期":
                return 1;
            case "认购期":
                return 2;
            default:
                return 2;
        }
    }

    /**
     * 格式化数值字符串，解析失败时原样返回
     */
    public static String formatDecimal(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            // Parses the text as a double and formats it to 4 decimal places, so "1.5" is
            // formatted with four fractional digits.
            return NumberUtils.format(Double.parseDouble(value), 4);
        } catch (Exception e) {
            // On any parse failure the input text is returned unchanged instead of throwing.
            return value;
        }
    }
}
