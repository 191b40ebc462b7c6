/*
 * Gives parser subclasses protected helpers that forward a value straight to NumberUtil, either
 * with a fixed scale of 0, 1 or 2 or with the exchange rule and data offset strings. No state is
 * kept, so each result is exactly what NumberUtil returns.
 */
package com.drateto.core.parser;

import com.drateto.core.util.NumberUtil;

/**
 * 解析器共用的數值轉換，委派 {@link NumberUtil}。
 */
class BaseParser2 {

    /** roundToScale(value, 0)。 */
    protected String decodeType0(String value) {
        return NumberUtil.roundToScale(value, 0);
    }

    /** formatByField(value, exchangeRulePlace, dataOffset)。 */
    protected String decodeScaled(String value, String exchangeRulePlace, String dataOffset) {
        return NumberUtil.formatByField(value, exchangeRulePlace, dataOffset);
    }

    /** roundToScale(value, 1)。 */
    protected String decodeType1(String value) {
        return NumberUtil.roundToScale(value, 1);
    }

    /** nullIfZero(value, exchangeRulePlace, dataOffset)。 */
    protected String decodeScaledAlt(String value, String exchangeRulePlace, String dataOffset) {
        return NumberUtil.nullIfZero(value, exchangeRulePlace, dataOffset);
    }

    /** roundToScale(value, 2)。 */
    protected String decodeType2(String value) {
        return NumberUtil.roundToScale(value, 2);
    }
}
