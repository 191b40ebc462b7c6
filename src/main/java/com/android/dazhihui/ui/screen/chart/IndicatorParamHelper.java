/*
 * Static helpers for indicator parameters: default sets come from the AppConfig.IndicatorType
 * enum, the sets in use are picked by KParam from an IndicatorData, and those sets are formatted
 * as a parenthesized list for labels.
 */
package com.android.dazhihui.ui.screen.chart;

import com.android.dazhihui.AppConfig.IndicatorType;
import com.android.dazhihui.ui.widget.kline.KParam;

public final class IndicatorParamHelper {
    /**
     * Returns the enum's own defaults array rather than a copy, so writing into the result changes
     * the defaults every later caller sees; the same holds for each defaults getter below.
     */
    public static int[] getMaDefaults(IndicatorData data) {
        return IndicatorType.MA.defaults;
    }

    public static int[] getVolDefaults(IndicatorData data) {
        return IndicatorType.VOL.defaults;
    }

    public static int[] getBiasDefaults(IndicatorData data) {
        return IndicatorType.BIAS.defaults;
    }

    public static int[] getCjeDefaults(IndicatorData data) {
        return IndicatorType.CJE.defaults;
    }

    public static int[] getKdjDefaults(IndicatorData data) {
        return IndicatorType.KDJ.defaults;
    }

    public static int[] getRsiDefaults(IndicatorData data) {
        return IndicatorType.RSI.defaults;
    }

    public static int[] getDmaDefaults(IndicatorData data) {
        return IndicatorType.DMA.defaults;
    }

    public static int[] getCciDefaults(IndicatorData data) {
        return IndicatorType.CCI.defaults;
    }

    public static int[] getWrDefaults(IndicatorData data) {
        return IndicatorType.WR.defaults;
    }

    public static int[] getMacdDefaults(IndicatorData data) {
        return IndicatorType.MACD.defaults;
    }

    /**
     * 获得已用的指标参数
     */
    public static int[] getParamsFor(IndicatorData data, KParam type) {
        // A null type yields null before the switch, because switching on a null enum throws
        // NullPointerException.
        if (type == null) {
            return null;
        }
        switch (type) {
            case VOL:
                return data.getVolParams();
            case MACD:
                return data.getMacdParams();
            case KDJ:
                return data.getKdjParams();
            case RSI:
                return data.getRsiParams();
            case CCI:
                return data.getCciParams();
            case DMA:
                return data.getDmaParams();
            case WR:
                return data.getWrParams();
            case BIAS:
                return data.getBiasParams();
            case CJE:
                return data.getCjeParams();
            case MA:
                return data.getMaParams();
        }
        // Reached for any KParam constant not listed in the switch, so such types also report no
        // parameters.
        return null;
    }

    public static String formatParamsFor(IndicatorData data, KParam type) {
        // Goes through the interface method, so the result depends on how the IndicatorData
        // implementation answers, not directly on the static switch above.
        int[] params = data.getParamsFor(type);
        StringBuilder sb = new StringBuilder();
        // Null params give an empty string, and an empty array gives "()".
        if (params != null) {
            sb.append("(");
            for (int param : params) {
                // Right after the opening "(" the length is exactly 1, so only the first value
                // skips the comma: {5,10,20} gives "(5,10,20)".
                if (sb.length() != 1) {
                    sb.append(",");
                }
                sb.append(param);
            }
            sb.append(")");
        }
        return sb.toString();
    }
}
