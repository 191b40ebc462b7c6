/*
 * Fills a TickData from its values map, whose keys are field positions written as decimal strings.
 * fillTick reads positions 0 to 38 and Base93-decodes those marked in decodeFlags. It then copies
 * selected positions into the named fields and derives the percent change from the last and
 * previous prices. parse only forwards to fillTick and returns the same object.
 */
package com.drateto.core.parser;

import com.drateto.core.log.NetLog;
import com.drateto.core.util.NumberUtil;
import com.drateto.util.Base93;

import java.util.HashMap;

/**
 * L1 tick 解析器：把 {@link TickData#values} 內依 index 存放的欄位解碼後填入 TickData。
 */
public class L1TickParser {

    /**
     * 各 index 的值是否需以 {@link Base93#getDecodeNumber(String)} 解碼。
     */
    public static boolean[] decodeFlags = {
            false, false, false, true, false, false, false, true,
            true, true, true, true, true, true, true, false,
            true, true, true, true, true, false, true, true,
            true, true, true, true, false, true, true, true,
            true, true, true, true, true, false, false, true
    };

    /**
     * 填入 code 與解碼後的欄位。
     *
     * @param code symbol
     * @param tickData TickData 容器（已填 {@link TickData#values}）
     * @return 同一個 tickData
     */
    public static TickData parse(String code, TickData tickData) {
        fillTick(code, tickData);
        return tickData;
    }

    /**
     * 取 values 內 index 0..38 的值（依 {@link #decodeFlags} 解碼），寫入 name、type、
     * lastPrice、prevPrice、changePercent、status、sign。
     *
     * @return 同一個 tickData
     */
    private static TickData fillTick(String code, TickData tickData) {
        tickData.code = code;

        // With null or empty values, only code is set.
        if (tickData.values == null || tickData.values.size() <= 0) {
            return tickData;
        }

        try {
            // Position i of tmp mirrors key "i". A missing key stays null and is neither decoded
            // nor copied, so the field keeps its earlier value.
            String[] tmp = new String[39];

            for (int i = 0; i < tmp.length; i++) {
                tmp[i] = tickData.values.get("" + i);
                if (tmp[i] != null && decodeFlags[i]) {
                    tmp[i] = Base93.getDecodeNumber(tmp[i]);
                }
            }

            if (tmp[2] != null) {
                tickData.name = tmp[2];
            }

            if (tmp[3] != null) {
                tickData.type = tmp[3];
            }

            // Both prices must be present; neither is copied alone.
            if (tmp[7] != null && tmp[11] != null) {
                tickData.lastPrice = tmp[7];
                tickData.prevPrice = tmp[11];

                float lastPrice = NumberUtil.toFloat(tickData.lastPrice);
                float prevPrice = NumberUtil.toFloat(tickData.prevPrice);

                // A zero previous price leaves changePercent as it was. Example: last 10.5 and
                // previous 10 give (0.5 / 10) × 100 = 5.0.
                if (prevPrice != 0) {
                    // 相對 prevPrice 的漲跌百分比
                    tickData.changePercent = ((lastPrice - prevPrice) / prevPrice) * 100;
                }
            }

            if (tmp[13] != null) {
                tickData.status = tmp[13];
            }

            if (tmp[14] != null) {
                tickData.sign = tmp[14];
            }

        } catch (NumberFormatException e) {
            // A failure stops the copying, and fields set before it stay. The error is logged
            // under the TCPLog tag rather than thrown.
            NetLog.dispatchIfAllowed("TCPLog", "Could not parse " + e);
        } catch (Exception e) {
            NetLog.dispatchIfAllowed("TCPLog", "Could not l1TickParser " + e);
        }

        return tickData;
    }

    /**
     * L1 tick 資料容器。
     */
    public static class TickData {
        public String  code;
        private String name;
        private String type;
        private String lastPrice;
        private String prevPrice;
        private float  changePercent;
        private String status;
        private String sign;

        /**
         * 欄位 index 字串 → 原始值。
         */
        public HashMap<String, String> values;

        public TickData() { }
    }
}
