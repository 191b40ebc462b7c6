/*
 * Turns the quote data held in a StockVo into display text, and in one path also a colour, for the
 * named detail labels of a stock chart. fillLabelsWithColors reuses one ChartLabel holder for
 * every name in a label array. For each name, fillLabel starts from "--" and a theme colour and
 * then runs one case of a large string switch. That case reads prices, volumes, share counts or
 * bond, extended and convertible-bond data from the stock and formats it, sometimes through one of
 * the fill or get helpers. fillValues goes through getTopValue instead, which has its own smaller
 * switch and returns text only. Both paths log a warning for an unknown label and whenever the
 * result is still "--". Shared helpers scale large numbers with 万, 亿 and 万亿 suffixes.
 */
package com.android.dazhihui.util;

import android.text.TextUtils;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.bond.Bond3360;
import com.android.dazhihui.ui.model.stock.bond.BondVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.StockFilter;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;

import java.util.List;

/**
 * Has only static methods and no static fields, so every result depends only on the StockVo and
 * arrays passed in and on the app configuration read during the call.
 */
public class StockChartDetails {

    /**
     * Mutable holder passed between fillLabel and the fill helpers: label is the input, value and
     * color are the outputs, and stock and theme are context read by the cases. One instance is
     * reused for a whole label array, so each helper must write value and color on it rather than
     * return them.
     */
    private static class ChartLabel {
        int color;
        String label;
        /**
         * Read once, when the holder is built, so one fillLabelsWithColors call uses the same
         * LookFace for every label even if the configured look changes during the loop.
         */
        LookFace theme = com.android.dazhihui.AppConfig.getInstance().getLookFace();
        StockVo stock;
        String value;

        public ChartLabel(StockVo stock) {
            this.stock = stock;
        }
    }

    /**
     * Fills values[i] and colors[i] for labels[i], so both output arrays must be at least as long
     * as labels or the loop throws ArrayIndexOutOfBoundsException. Entries past labels.length are
     * left untouched. With labels of length 3, indices 0 to 2 of each output array are written and
     * a null labels element gets "--" and the default theme colour. The stock must be non-null,
     * because most cases and the final warning call methods on it.
     */
    public static void fillLabelsWithColors(StockVo stock, String[] labels, String[] values, int[] colors) {
        int len = labels.length;
        // A single holder serves every label. This is only sound because fillLabel resets value
        // and color before each switch, so a label that sets nothing cannot inherit the previous
        // label's result.
        ChartLabel chartLabel = new ChartLabel(stock);
        for (int i = 0; i < len; i++) {
            // Only the label changes between iterations; stock and theme stay as set when the
            // holder was built.
            chartLabel.label = labels[i];
            fillLabel(chartLabel);
            values[i] = chartLabel.value;
            colors[i] = chartLabel.color;
        }
    }

    /**
     * Text-only counterpart of fillLabelsWithColors: each label goes through getTopValue, which
     * strips colons and knows a different, smaller set of names, so the same label can format
     * differently, or fall to "--", compared with fillLabel. values must be at least as long as
     * labels.
     */
    public static void fillValues(StockVo stock, String[] labels, String[] values) {
        int len = labels.length;
        for (int i = 0; i < len; i++) {
            values[i] = getTopValue(stock, labels[i]);
        }
    }

    /**
     * Resolves chartLabel.label against the switch and writes chartLabel.value and
     * chartLabel.color. Cases that do not assign a colour keep the theme default set here, and
     * cases whose guard fails keep "--". A null label skips the switch entirely but still reaches
     * the warning below, which reads the stock code.
     */
    private static void fillLabel(ChartLabel chartLabel) {
        // Reset both outputs first: the holder is shared across labels, and most cases only
        // overwrite value or color conditionally.
        chartLabel.value = "--";
        // Default colour chosen by theme, one constant for LookFace.WHITE and another for any
        // other look. Many cases later repeat the same pair, and those that never touch color end
        // with this value.
        chartLabel.color = chartLabel.theme == LookFace.WHITE ? -14540254 : -2628628;
        String str = chartLabel.label;
        if (str != null) {
            StockVo stock = chartLabel.stock;
            switch (str) {
                case "\u6700\u65b0":
                    // Raw prices such as getZxj() and getCp() are passed with getmDecimalLen(),
                    // and the formatter places the decimal point. The colour compares the value
                    // against getCp() through diffColorRaw.
                    chartLabel.value = QuoteFormatter.formatPlainNumber(stock.getZxj(), stock.getmDecimalLen());
                    chartLabel.color = QuoteFormatter.diffColorRaw(stock.getZxj(), stock.getCp());
                    break;
                case "\u6da8\u8dcc":
                    // A zero getZxj() leaves "--" rather than showing the negative of getCp(). The
                    // colour is still computed from the same pair below.
                    if (stock.getZxj() != 0) {
                        chartLabel.value = QuoteFormatter.formatPlainNumber(stock.getZxj() - stock.getCp(), stock.getmDecimalLen());
                    }
                    chartLabel.color = QuoteFormatter.diffColorRaw(stock.getZxj(), stock.getCp());
                    break;
                case "\u4eca\u5f00":
                case "\u5f00\u76d8":
                    // Bond-detail stocks take their text from BondVo.getDetail with the label
                    // itself as key. The colour comes from the Bond3360 item when one exists. Any
                    // other stock formats getmOp() against getCp().
                    if (Functions.isBondDetail(stock)) {
                        BondVo bondVo = stock.getBondVo();
                        chartLabel.value = bondVo.getDetail(chartLabel.label);
                        Bond3360 bond3360 = bondVo.getBond3360();
                        if (bond3360 != null && bond3360.item != null) {
                            // The bond price and getCp() carry different decimal counts
                            // (bond3360.priceDecimal versus getmDecimalLen()), so each side is
                            // multiplied by the other side's power of ten before the long compare.
                            // For example, an open price of 10050 at 2 decimals and a getCp() of
                            // 100400 at 3 decimals become 10,050,000 and 10,040,000, and that pair
                            // goes to diffVolumeColorLong.
                            chartLabel.color = QuoteFormatter.diffVolumeColorLong((long) (bond3360.item.openPrice * Math.pow(10.0d, stock.getmDecimalLen())), (long) (stock.getCp() * Math.pow(10.0d, bond3360.priceDecimal)));
                        } else {
                            // Without a Bond3360 item there is no bond price to compare, so the
                            // colour comes from comparing 0 with getCp().
                            chartLabel.color = QuoteFormatter.diffColorRaw(0, stock.getCp());
                        }
                    } else {
                        chartLabel.value = QuoteFormatter.formatPlainNumber(stock.getmOp(), stock.getmDecimalLen());
                        chartLabel.color = QuoteFormatter.diffColorRaw(stock.getmOp(), stock.getCp());
                    }
                    break;
                case "\u5747\u4ef7":
                    if (Functions.isBondDetail(stock)) {
                        BondVo bondVo = stock.getBondVo();
                        chartLabel.value = bondVo.getDetail(chartLabel.label);
                        Bond3360 bond3360 = bondVo.getBond3360();
                        if (bond3360 != null && bond3360.item != null) {
                            // Same cross-scaling as the open-price case, here applied to
                            // item.averagePrice.
                            chartLabel.color = QuoteFormatter.diffVolumeColorLong((long) (bond3360.item.averagePrice * Math.pow(10.0d, stock.getmDecimalLen())), (long) (stock.getCp() * Math.pow(10.0d, bond3360.priceDecimal)));
                        } else {
                            chartLabel.color = QuoteFormatter.diffColorRaw(0, stock.getCp());
                        }
                    } else {
                        // The non-bond average price gets text only, so it keeps the theme default
                        // colour from the reset.
                        chartLabel.value = NumberFormatter.formatPriceDecimal(chartLabel.stock.getmJj(), chartLabel.stock.getmDecimalLen());
                    }
                    break;
                case "\u603b\u624b":
                case "\u9762\u989d":
                case "\u9762\u989d(\u767e)":
                    // These three labels share one formatter. getVolumeText itself sends
                    // star-board and HK stocks to getVolumeLabelText, so the three labels can
                    // print very differently across markets.
                    chartLabel.value = getVolumeText(chartLabel.stock);
                    break;
                case "\u603b\u91cf(\u80a1)":
                case "\u603b\u91cf(\u4efd)":
                    // Only HK and star-board stocks produce a number here; every other stock gets
                    // "--" from getVolumeLabelText and so also triggers the empty-value warning.
                    chartLabel.value = getVolumeLabelText(chartLabel.stock);
                    break;
                case "\u6da8\u5e45":
                    // Percent change of getZxj() against getCp(), coloured by the same comparison
                    // as the latest-price case.
                    chartLabel.value = QuoteFormatter.formatPercentChange(stock.getZxj(), stock.getCp());
                    chartLabel.color = QuoteFormatter.diffColorRaw(stock.getZxj(), stock.getCp());
                    break;
                case "\u632f\u5e45":
                    // Range is the high (getmUp) minus the low (getmDp), passed to
                    // formatChangeRate with getCp() as the base. For example, a high of 1050, a
                    // low of 990 and a getCp() of 1000 pass 60 against 1000. The colour stays
                    // neutral for the theme instead of showing a rise or fall.
                    chartLabel.value = NumberFormatter.formatChangeRate(stock.getmUp() - stock.getmDp(), stock.getCp());
                    if (chartLabel.theme == LookFace.WHITE) {
                        chartLabel.color = -14540254;
                    } else {
                        chartLabel.color = -2628628;
                    }
                    break;
                case "\u6700\u9ad8":
                    if (Functions.isBondDetail(stock)) {
                        BondVo bondVo = stock.getBondVo();
                        chartLabel.value = bondVo.getDetail(chartLabel.label);
                        Bond3360 bond3360 = bondVo.getBond3360();
                        if (bond3360 != null && bond3360.item != null) {
                            // Cross-scaled exactly as in the open-price case, using item.maxPrice.
                            // The non-bond branch below uses getmUp() and getCp() directly because
                            // both share getmDecimalLen().
                            chartLabel.color = QuoteFormatter.diffVolumeColorLong((long) (bond3360.item.maxPrice * Math.pow(10.0d, stock.getmDecimalLen())), (long) (stock.getCp() * Math.pow(10.0d, bond3360.priceDecimal)));
                        } else {
                            chartLabel.color = QuoteFormatter.diffColorRaw(0, stock.getCp());
                        }
                    } else {
                        chartLabel.value = NumberFormatter.formatPriceDecimal(stock.getmUp(), stock.getmDecimalLen());
                        chartLabel.color = QuoteFormatter.diffColorRaw(stock.getmUp(), stock.getCp());
                    }
                    break;
                case "\u6700\u4f4e":
                    if (Functions.isBondDetail(stock)) {
                        BondVo bondVo = stock.getBondVo();
                        chartLabel.value = bondVo.getDetail(chartLabel.label);
                        Bond3360 bond3360 = bondVo.getBond3360();
                        if (bond3360 != null && bond3360.item != null) {
                            // Cross-scaled as above, using item.minPrice. The non-bond branch uses
                            // getmDp().
                            chartLabel.color = QuoteFormatter.diffVolumeColorLong((long) (bond3360.item.minPrice * Math.pow(10.0d, stock.getmDecimalLen())), (long) (stock.getCp() * Math.pow(10.0d, bond3360.priceDecimal)));
                        } else {
                            chartLabel.color = QuoteFormatter.diffColorRaw(0, stock.getCp());
                        }
                    } else {
                        chartLabel.value = NumberFormatter.formatPriceDecimal(stock.getmDp(), stock.getmDecimalLen());
                        chartLabel.color = QuoteFormatter.diffColorRaw(stock.getmDp(), stock.getCp());
                    }
                    break;
                case "\u6210\u4ea4\u989d":
                case "\u91d1\u989d":
                case "\u603b\u989d":
                    // Bond-detail stocks show BondVo text with the default colour. Others go
                    // through fillAmountLabel, which also chooses a colour by theme and stock
                    // type.
                    if (Functions.isBondDetail(stock)) {
                        chartLabel.value = stock.getBondVo().getDetail(chartLabel.label);
                    } else {
                        fillAmountLabel(chartLabel);
                    }
                    break;
                case "\u6da8\u505c":
                    if (Functions.isBondDetail(stock)) {
                        BondVo bondVo = stock.getBondVo();
                        chartLabel.value = bondVo.getDetail(chartLabel.label);
                        Bond3360 bond3360 = bondVo.getBond3360();
                        if (bond3360 != null && bond3360.item != null) {
                            // Cross-scaled as above, using item.limitUp. Non-bond stocks read the
                            // upper limit from getmData2939() in fillUpLimitValue.
                            chartLabel.color = QuoteFormatter.diffVolumeColorLong((long) (bond3360.item.limitUp * Math.pow(10.0d, stock.getmDecimalLen())), (long) (stock.getCp() * Math.pow(10.0d, bond3360.priceDecimal)));
                        } else {
                            chartLabel.color = QuoteFormatter.diffColorRaw(0, stock.getCp());
                        }
                    } else {
                        fillUpLimitValue(chartLabel);
                    }
                    break;
                case "\u8dcc\u505c":
                    if (Functions.isBondDetail(stock)) {
                        BondVo bondVo = stock.getBondVo();
                        chartLabel.value = bondVo.getDetail(chartLabel.label);
                        Bond3360 bond3360 = bondVo.getBond3360();
                        if (bond3360 != null && bond3360.item != null) {
                            // Cross-scaled as above, using item.limitDown. Non-bond stocks use
                            // fillDownLimitValue, which reads index 5 of getmData2939().
                            chartLabel.color = QuoteFormatter.diffVolumeColorLong((long) (bond3360.item.limitDown * Math.pow(10.0d, stock.getmDecimalLen())), (long) (stock.getCp() * Math.pow(10.0d, bond3360.priceDecimal)));
                        } else {
                            chartLabel.color = QuoteFormatter.diffColorRaw(0, stock.getCp());
                        }
                    } else {
                        fillDownLimitValue(chartLabel);
                    }
                    break;
                case "\u5916\u76d8":
                    // Outer and inner volume each set both value and a fixed colour of their own,
                    // which ignores the theme.
                    fillOuterVolume(chartLabel);
                    break;
                case "\u5185\u76d8":
                    fillInnerVolume(chartLabel);
                    break;
                case "\u7ed3\u7b97":
                    // The price from getmJs() is formatted at the stock's decimal length and
                    // coloured by NumberFormatter.colorOf against getCp(), not by QuoteFormatter
                    // like most price cases.
                    chartLabel.value = NumberFormatter.formatPriceDecimal(stock.getmJs(), stock.getmDecimalLen());
                    chartLabel.color = NumberFormatter.colorOf(stock.getmJs(), stock.getCp());
                    break;
                case "\u65e5\u589e\u4ed3":
                case "\u65e5\u589e":
                    // Both labels share getDailyIncreaseText, which needs getmData2939() with at
                    // least seven entries. The colour computed next is replaced by the theme
                    // colour just after it.
                    chartLabel.value = getDailyIncreaseText(stock);
                    chartLabel.color = NumberFormatter.colorOf(stock.getmJs(), stock.getCp());
                    if (chartLabel.theme == LookFace.WHITE) {
                        chartLabel.color = -14540254;
                    } else {
                        chartLabel.color = -2628628;
                    }
                    break;
                case "\u91cf\u6bd4":
                    // Fixed at two decimals, whatever getmDecimalLen() is. A star-board stock,
                    // checked through the type and market-type overload, gets its own constant
                    // colour in every theme.
                    chartLabel.value = NumberFormatter.formatPriceDecimal(stock.getmLb(), 2);
                    if (Functions.isStarBoard(stock.getType(), stock.getMarketType())) {
                        chartLabel.color = -2699741;
                    } else if (chartLabel.theme == LookFace.WHITE) {
                        chartLabel.color = -14540254;
                    } else {
                        chartLabel.color = -2628628;
                    }
                    break;
                case "\u59d4\u6bd4":
                    // fillEntrustRatio leaves "--" and the default colour when
                    // getApi2955_4416Data() is null.
                    fillEntrustRatio(chartLabel);
                    break;
                case "\u6628\u7ed3":
                    // Despite the different labels, this case and the next use different helpers:
                    // getPrevClosePriceText prefers getReallyCp() when it is non-zero.
                    chartLabel.value = getPrevCloseText(stock);
                    break;
                case "\u6628\u6536":
                    chartLabel.value = getPrevClosePriceText(stock);
                    break;
                case "\u6301\u4ed3\u91cf":
                    fillHoldingVolume(chartLabel);
                    break;
                case "\u6362\u624b":
                    fillTurnover(chartLabel);
                    break;
                case "\u603b\u5e02\u503c":
                case "CDR\u5e02\u503c":
                    // Market value text comes from getTotalMarketValueText. Only the WHITE look
                    // uses the usual neutral colour; every other look gets the alternative
                    // constant also used for share counts.
                    chartLabel.value = getTotalMarketValueText(stock);
                    if (chartLabel.theme == LookFace.WHITE) {
                        chartLabel.color = -14540254;
                    } else {
                        chartLabel.color = -2699741;
                    }
                    break;
                case "\u5e02\u76c8\u7387":
                case "\u5e02\u76c8\u7387(\u52a8)":
                case "\u5e02\u76c8(\u52a8)":
                case "\u5e02\u76c8\u2461":
                    // Four label spellings all resolve to getPeRatioText, which prints the syl
                    // field to two decimals.
                    chartLabel.value = getPeRatioText(stock);
                    break;
                case "\u6d41\u901a\u80a1":
                case "\u6d41\u901a\u80a1\u672c":
                case "\u6d41\u901a\u4efd\u989d":
                    // Share counts come from indexes 6 and 2 of getmData2939(), which
                    // fillCirculationValue multiplies. The colour is set even when that array is
                    // null.
                    fillCirculationValue(chartLabel);
                    break;
                case "\u603b\u80a1\u672c":
                case "\u603b\u4efd\u989d":
                    fillTotalShares(chartLabel);
                    break;
                case "\u6d41\u901a\u503c":
                case "\u6d41\u901a\u5e02\u503c":
                case "CDR\u6d41\u901a\u503c":
                    // Same structure as the total market value case, but reads sumCirculationValue
                    // and getCirculationValue().
                    chartLabel.value = getCirculationValueText(stock);
                    if (chartLabel.theme == LookFace.WHITE) {
                        chartLabel.color = -14540254;
                    } else {
                        chartLabel.color = -2699741;
                    }
                    break;
                case "\u4ea4\u6613\u72b6\u6001":
                    // The order of the checks decides which source wins: bond first, then the
                    // extended status bit test, then HK. Anything else prints
                    // getTransactionStatus() through String.valueOf, so a numeric code is shown as
                    // digits.
                    if (Functions.isBondStock(stock)) {
                        chartLabel.value = stock.getBondVo().getDealState(InteractionType.ALL);
                    } else if (Functions.isExtended(stock.getStockExtendedStatus())) {
                        chartLabel.value = stock.getStock3302Vo().getState();
                    } else if (Functions.isHkStock(stock)) {
                        chartLabel.value = stock.getStock3312Vo().getState();
                    } else {
                        chartLabel.value = String.valueOf(stock.getTransactionStatus());
                    }
                    if (chartLabel.theme == LookFace.WHITE) {
                        chartLabel.color = -14540254;
                    } else {
                        chartLabel.color = -2628628;
                    }
                    break;
                case "\u8bc1\u5238\u7c7b\u522b":
                    // Bond stocks show the Bond3360 item's typeName only when it is non-empty;
                    // otherwise "--" stays. Extended-status and convertible-bond stocks get fixed
                    // text literals.
                    if (Functions.isBondStock(stock)) {
                        Bond3360 bond3360 = stock.getBondVo().getBond3360();
                        String typeName;
                        if (bond3360 != null && bond3360.item != null) {
                            typeName = bond3360.item.typeName;
                        } else {
                            typeName = null;
                        }
                        if (!TextUtils.isEmpty(typeName)) {
                            chartLabel.value = typeName;
                        }
                    } else if (Functions.isExtended(stock.getStockExtendedStatus())) {
                        chartLabel.value = "\u79d1\u521b\u677f";
                    } else if (Functions.isConvertibleBond(stock)) {
                        chartLabel.value = "\u53ef\u8f6c\u503a";
                    }
                    if (chartLabel.theme == LookFace.WHITE) {
                        chartLabel.color = -14540254;
                    } else {
                        chartLabel.color = -2628628;
                    }
                    break;
                case "\u8bc1\u5238\u7c7b\u578b":
                    // Unlike the similar case above, only bond stocks produce text here; every
                    // other stock stays at "--" with the default colour.
                    if (Functions.isBondStock(stock)) {
                        Bond3360 bond3360 = stock.getBondVo().getBond3360();
                        String typeName;
                        if (bond3360 != null && bond3360.item != null) {
                            typeName = bond3360.item.typeName;
                        } else {
                            typeName = null;
                        }
                        if (!TextUtils.isEmpty(typeName)) {
                            chartLabel.value = typeName;
                        }
                    }
                    break;
                case "\u76d8\u540e\u91cf":
                    if (Functions.isExtended(stock.getStockExtendedStatus())) {
                        long volume = stock.getStock3302Vo().getVolume();
                        // A zero volume shows "--". The two markets use different formatters:
                        // FormatModeManager.formatVolume for extended stocks and
                        // FormatHelper.formatCode for HK, each with the flag set to true.
                        chartLabel.value = volume == 0 ? "--" : FormatModeManager.formatVolume(String.valueOf(volume), true);
                    } else if (Functions.isHkStock(stock)) {
                        long volume = stock.getStock3312Vo().getVolume();
                        chartLabel.value = volume == 0 ? "--" : FormatHelper.formatCode(String.valueOf(volume), true);
                    }
                    if (chartLabel.theme == LookFace.WHITE) {
                        chartLabel.color = -14540254;
                    } else {
                        chartLabel.color = -2628628;
                    }
                    break;
                case "\u76d8\u540e\u989d":
                    if (Functions.isExtended(stock.getStockExtendedStatus())) {
                        long amount = stock.getStock3302Vo().getAmount();
                        // Zero amounts show "--"; otherwise both markets pass the amount's decimal
                        // string to Functions.formatLargeNumber.
                        chartLabel.value = amount == 0 ? "--" : Functions.formatLargeNumber(String.valueOf(amount));
                    } else if (Functions.isHkStock(stock)) {
                        long amount = stock.getStock3312Vo().getAmount();
                        chartLabel.value = amount == 0 ? "--" : Functions.formatLargeNumber(String.valueOf(amount));
                    }
                    if (chartLabel.theme == LookFace.WHITE) {
                        chartLabel.color = -14540254;
                    } else {
                        chartLabel.color = -2628628;
                    }
                    break;
                case "\u5e02\u76c8\u7387(\u9759)":
                case "\u5e02\u76c8(\u9759)":
                case "\u5e02\u76c8\u2460":
                    // getJtsyl() is used as the text exactly as returned, with no further
                    // formatting.
                    chartLabel.value = stock.getJtsyl();
                    break;
                case "\u6ce8\u518c\u8d44\u672c":
                    if (Functions.isExtended(stock.getStockExtendedStatus())) {
                        // Extended stocks read Stock3304Vo and HK stocks read Stock3314Vo. Other
                        // stocks keep "--" but still get the theme colour set below.
                        chartLabel.value = stock.getStock3304Vo().getZhuCeZiBenStr();
                    } else if (Functions.isHkStock(stock)) {
                        chartLabel.value = stock.getStock3314Vo().getZhuCeZiBenStr();
                    }
                    if (chartLabel.theme == LookFace.WHITE) {
                        chartLabel.color = -14540254;
                    } else {
                        chartLabel.color = -2628628;
                    }
                    break;
                case "\u6295\u7968\u6743\u5dee\u5f02":
                case "\u6295\u7968\u6743":
                    // With app flag 8646 and a stock accepted by StockFilter.matchesFilter, the
                    // text follows isVoteDifference(). Otherwise it follows bit 3 of
                    // getStockExtendedStatus(). For example, a status of 12 (binary 1100) gives
                    // (12 >>> 3) & 1 = 1 and selects the first literal.
                    if (AppConfig.getFlag() == 8646 && StockFilter.matchesFilter(stock)) {
                        chartLabel.value = stock.isVoteDifference() ? "\u6709\u5dee\u5f02" : "\u65e0\u5dee\u5f02";
                    } else {
                        // The unsigned shift keeps the test correct even if the status has its top
                        // bit set, since only the extracted bit is compared.
                        chartLabel.value = ((stock.getStockExtendedStatus() >>> 3) & 1L) == 1L ? "\u6709\u5dee\u5f02" : "\u65e0\u5dee\u5f02";
                    }
                    break;
                case "\u4ef7\u683c\u89e6\u53ca\u5929\u6570":
                    if (Functions.isExtended(stock.getStockExtendedStatus())) {
                        // This label and the next several only produce text for stocks whose
                        // extended status passes Functions.isExtended; others keep "--" and log
                        // the empty-value warning.
                        chartLabel.value = stock.getStock3304Vo().getJiaGeTianShuStr();
                    }
                    break;
                case "120\u65e5\u4ea4\u6613\u91cf":
                    if (Functions.isExtended(stock.getStockExtendedStatus())) {
                        chartLabel.value = stock.getStock3304Vo().getJiaoYiLiangStr();
                    }
                    break;
                case "\u5e02\u51c0\u7387":
                    chartLabel.value = QuoteFormatter.formatPlainNumber(stock.getApi2955_4416Data().sjl, 2);
                    break;
                case "\u5e02\u76c8\u7387(TTM)":
                case "\u5e02\u76c8\u7387TTM":
                    chartLabel.value = stock.getTtmsyl();
                    break;
                case "\u53d1\u884c\u80a1\u672c":
                    if (Functions.isExtended(stock.getStockExtendedStatus())) {
                        chartLabel.value = stock.getStock3304Vo().getFaXingZiBenStr();
                    } else if (Functions.isHkStock(stock)) {
                        chartLabel.value = stock.getStock3314Vo().getFaXingZiBenStr();
                    }
                    break;
                case "\u6709\u6548\u7533\u62a5\u8303\u56f4":
                    if (Functions.isExtended(stock.getStockExtendedStatus())) {
                        chartLabel.value = stock.getStock3304Vo().getShenBaoFanWeiStr();
                    }
                    break;
                case "\u5e02\u503c\u89e6\u53ca\u5929\u6570":
                    if (Functions.isExtended(stock.getStockExtendedStatus())) {
                        chartLabel.value = stock.getStock3304Vo().getShiZhiTianShuStr();
                    }
                    break;
                case "\u80a1\u4e1c\u4eba\u6570":
                    if (Functions.isExtended(stock.getStockExtendedStatus())) {
                        chartLabel.value = stock.getStock3304Vo().getGuDongRenShuStr();
                    }
                    break;
                case "\u6210\u4ea4\u7b14\u6570":
                    // Bond detail is checked before the extended and HK sources, so a stock that
                    // matches several takes its count from BondVo.
                    if (Functions.isBondDetail(stock)) {
                        chartLabel.value = stock.getBondVo().getDetail(chartLabel.label);
                    } else if (Functions.isExtended(stock.getStockExtendedStatus())) {
                        chartLabel.value = stock.getStock3302Vo().getChengJiao();
                    } else if (Functions.isHkStock(stock)) {
                        chartLabel.value = stock.getStock3312Vo().getChengJiao();
                    }
                    break;
                case "\u4e70\u64a4\u5355\u603b\u91cf":
                    if (Functions.isExtended(stock.getStockExtendedStatus())) {
                        chartLabel.value = stock.getStock3302Vo().getBuyCancelAmount();
                    }
                    break;
                case "\u4e70\u64a4\u5355\u7b14\u6570":
                    if (Functions.isExtended(stock.getStockExtendedStatus())) {
                        chartLabel.value = stock.getStock3302Vo().getBuyCancelVolume();
                    }
                    break;
                case "\u5356\u64a4\u5355\u7b14\u6570":
                    if (Functions.isExtended(stock.getStockExtendedStatus())) {
                        chartLabel.value = stock.getStock3302Vo().getSellCancelVolume();
                    }
                    break;
                case "\u5356\u64a4\u5355\u603b\u91cf":
                    if (Functions.isExtended(stock.getStockExtendedStatus())) {
                        chartLabel.value = stock.getStock3302Vo().getSellCancelAmount();
                    }
                    break;
                case "\u662f\u5426\u76c8\u5229":
                    // Same flag-and-filter switch as the voting case. Note the mapping in the
                    // fallback: a set bit 2 selects the same literal that the isProfit() branch
                    // gives when isProfit() is false. For example, a status of 4 gives (4 >>> 2) &
                    // 1 = 1.
                    if (AppConfig.getFlag() == 8646 && StockFilter.matchesFilter(stock)) {
                        chartLabel.value = stock.isProfit() ? "\u4e0a\u5e02\u5df2\u76c8\u5229" : "\u4e0a\u5e02\u672a\u76c8\u5229";
                    } else {
                        chartLabel.value = ((stock.getStockExtendedStatus() >>> 2) & 1L) == 1L ? "\u4e0a\u5e02\u672a\u76c8\u5229" : "\u4e0a\u5e02\u5df2\u76c8\u5229";
                    }
                    break;
                case "\u4e0a\u5e02\u521d\u671f":
                    // HK stocks always get one of two literals here; other stocks keep "--".
                    if (Functions.isHkStock(stock)) {
                        if (Functions.isEarlyListed(stock)) {
                            chartLabel.value = "\u662f";
                        } else {
                            chartLabel.value = "\u5426";
                        }
                    }
                    break;
                case "\u662f\u5426VIE\u67b6\u6784":
                    if (Functions.isHkStock(stock)) {
                        // Checks the VIE bit through Functions.isVieStructure on the extended
                        // status, for HK stocks only.
                        if (Functions.isVieStructure(stock.getStockExtendedStatus())) {
                            chartLabel.value = "\u5177\u6709";
                        } else {
                            chartLabel.value = "\u4e0d\u5177\u6709";
                        }
                    }
                    break;
                case "\u53d1\u884c\u65b9\u5f0f":
                    if (Functions.isHkStock(stock)) {
                        if (Functions.isRegistrationIssue(stock)) {
                            chartLabel.value = "\u6ce8\u518c\u5236";
                        } else {
                            chartLabel.value = "\u6838\u51c6\u5236";
                        }
                    }
                    break;
                case "+30%\u4e34\u505c\u4ef7":
                    // Star-board stocks read the price from Stock3304Vo and HK stocks from
                    // Stock3314Vo. Both format it at getmDecimalLen() and colour it against
                    // getCp(). The three similar cases below differ only in the getter used.
                    if (Functions.isStarBoard(stock)) {
                        int up30Price = stock.getStock3304Vo().getUp30Price();
                        int decimalLen = stock.getmDecimalLen();
                        int cp = stock.getCp();
                        chartLabel.value = QuoteFormatter.formatPlainNumber(up30Price, decimalLen);
                        chartLabel.color = QuoteFormatter.diffColorRaw(up30Price, cp);
                    } else if (Functions.isHkStock(stock)) {
                        int up30Price = stock.getStock3314Vo().getUp30Price();
                        int decimalLen = stock.getmDecimalLen();
                        int cp = stock.getCp();
                        chartLabel.value = QuoteFormatter.formatPlainNumber(up30Price, decimalLen);
                        chartLabel.color = QuoteFormatter.diffColorRaw(up30Price, cp);
                    }
                    break;
                case "+60%\u4e34\u505c\u4ef7":
                    if (Functions.isStarBoard(stock)) {
                        int up60Price = stock.getStock3304Vo().getUp60Price();
                        int decimalLen = stock.getmDecimalLen();
                        int cp = stock.getCp();
                        chartLabel.value = QuoteFormatter.formatPlainNumber(up60Price, decimalLen);
                        chartLabel.color = QuoteFormatter.diffColorRaw(up60Price, cp);
                    } else if (Functions.isHkStock(stock)) {
                        int up60Price = stock.getStock3314Vo().getUp60Price();
                        int decimalLen = stock.getmDecimalLen();
                        int cp = stock.getCp();
                        chartLabel.value = QuoteFormatter.formatPlainNumber(up60Price, decimalLen);
                        chartLabel.color = QuoteFormatter.diffColorRaw(up60Price, cp);
                    }
                    break;
                case "-30%\u4e34\u505c\u4ef7":
                    if (Functions.isStarBoard(stock)) {
                        int down30Price = stock.getStock3304Vo().getDown30Price();
                        int decimalLen = stock.getmDecimalLen();
                        int cp = stock.getCp();
                        chartLabel.value = QuoteFormatter.formatPlainNumber(down30Price, decimalLen);
                        chartLabel.color = QuoteFormatter.diffColorRaw(down30Price, cp);
                    } else if (Functions.isHkStock(stock)) {
                        int down30Price = stock.getStock3314Vo().getDown30Price();
                        int decimalLen = stock.getmDecimalLen();
                        int cp = stock.getCp();
                        chartLabel.value = QuoteFormatter.formatPlainNumber(down30Price, decimalLen);
                        chartLabel.color = QuoteFormatter.diffColorRaw(down30Price, cp);
                    }
                    break;
                case "-60%\u4e34\u505c\u4ef7":
                    if (Functions.isStarBoard(stock)) {
                        int down60Price = stock.getStock3304Vo().getDown60Price();
                        int decimalLen = stock.getmDecimalLen();
                        int cp = stock.getCp();
                        chartLabel.value = QuoteFormatter.formatPlainNumber(down60Price, decimalLen);
                        chartLabel.color = QuoteFormatter.diffColorRaw(down60Price, cp);
                    } else if (Functions.isHkStock(stock)) {
                        int down60Price = stock.getStock3314Vo().getDown60Price();
                        int decimalLen = stock.getmDecimalLen();
                        int cp = stock.getCp();
                        chartLabel.value = QuoteFormatter.formatPlainNumber(down60Price, decimalLen);
                        chartLabel.color = QuoteFormatter.diffColorRaw(down60Price, cp);
                    }
                    break;
                case "\u8f6c\u80a1\u4ef7\u503c":
                    if (Functions.isConvertibleBond(stock)) {
                        // Convertible-bond cases look values up by a string key in
                        // getApi3329Data(). For several labels the key passed to getData is a
                        // different literal from the label, so renaming a label does not change
                        // which key is read.
                        chartLabel.value = stock.getApi3329Data().getData("\u8f6c\u80a1\u4ef7\u503c");
                    }
                    break;
                case "\u8f6c\u80a1\u4ef7":
                    if (Functions.isConvertibleBond(stock)) {
                        chartLabel.value = stock.getApi3329Data().getData("\u6700\u65b0\u8f6c\u80a1\u4ef7");
                    }
                    break;
                case "\u5230\u671f\u7a0e\u524d\u6536\u76ca":
                case "\u7a0e\u524d\u6536\u76ca":
                    if (Functions.isConvertibleBond(stock)) {
                        chartLabel.value = stock.getApi3329Data().getData("\u5230\u671f\u6536\u76ca\u7387");
                    }
                    break;
                case "\u5230\u671f\u65f6\u95f4":
                    if (Functions.isConvertibleBond(stock)) {
                        chartLabel.value = stock.getApi3329Data().getData("\u5230\u671f\u65e5\u671f");
                    }
                    break;
                case "\u56de\u552e\u89e6\u53d1\u4ef7":
                    if (Functions.isConvertibleBond(stock)) {
                        chartLabel.value = stock.getApi3329Data().getData("\u56de\u552e\u89e6\u53d1\u4ef7");
                    }
                    break;
                case "\u5f3a\u8d4e\u89e6\u53d1\u4ef7":
                    if (Functions.isConvertibleBond(stock)) {
                        chartLabel.value = stock.getApi3329Data().getData("\u8d4e\u56de\u89e6\u53d1\u4ef7");
                    }
                    break;
                case "\u5411\u4e0b\u4fee\u6b63\u89e6\u53d1\u4ef7":
                    if (Functions.isConvertibleBond(stock)) {
                        chartLabel.value = stock.getApi3329Data().getData("\u8f6c\u80a1\u89e6\u53d1\u4ef7");
                    }
                    break;
                case "\u56de\u552e\u89e6\u53d1\u8fdb\u5ea6":
                    if (Functions.isConvertibleBond(stock)) {
                        chartLabel.value = stock.getApi3329Data().getData("\u56de\u552e\u89e6\u53d1\u8fdb\u5ea6");
                    }
                    break;
                case "\u5f3a\u8d4e\u89e6\u53d1\u8fdb\u5ea6":
                    if (Functions.isConvertibleBond(stock)) {
                        chartLabel.value = stock.getApi3329Data().getData("\u8d4e\u56de\u89e6\u53d1\u8fdb\u5ea6");
                    }
                    break;
                case "\u4fee\u6b63\u89e6\u53d1\u8fdb\u5ea6":
                    if (Functions.isConvertibleBond(stock)) {
                        chartLabel.value = stock.getApi3329Data().getData("\u8f6c\u80a1\u89e6\u53d1\u8fdb\u5ea6");
                    }
                    break;
                case "\u8f6c\u80a1\u8d77\u59cb\u65e5":
                    if (Functions.isConvertibleBond(stock)) {
                        chartLabel.value = stock.getApi3329Data().getData("\u8f6c\u80a1\u8d77\u59cb\u65e5");
                    }
                    break;
                case "\u7eaf\u503a\u4ef7\u503c":
                    if (Functions.isConvertibleBond(stock)) {
                        // Only this convertible-bond case sets the theme colour explicitly, and
                        // only inside the guard.
                        chartLabel.value = stock.getApi3329Data().getData("\u7eaf\u503a\u4ef7\u503c");
                        if (chartLabel.theme == LookFace.WHITE) {
                            chartLabel.color = -14540254;
                        } else {
                            chartLabel.color = -2628628;
                        }
                    }
                    break;
                case "\u503a\u5238\u8bc4\u7ea7":
                    if (Functions.isConvertibleBond(stock)) {
                        // The convertible-bond check runs first, so a stock that is both uses
                        // Api3329 data rather than BondVo.
                        chartLabel.value = stock.getApi3329Data().getData("\u503a\u9879\u8bc4\u7ea7");
                    } else if (Functions.isBondDetail(stock)) {
                        chartLabel.value = stock.getBondVo().getDetail(chartLabel.label);
                    }
                    break;
                case "\u4e3b\u4f53\u8bc4\u7ea7":
                    if (Functions.isConvertibleBond(stock)) {
                        chartLabel.value = stock.getApi3329Data().getData("\u4e3b\u4f53\u8bc4\u7ea7");
                    } else if (Functions.isBondDetail(stock)) {
                        chartLabel.value = stock.getBondVo().getDetail(chartLabel.label);
                    }
                    break;
                case "\u503a\u5238\u4f59\u989d":
                case "\u4f59\u989d":
                    if (Functions.isConvertibleBond(stock)) {
                        chartLabel.value = stock.getApi3329Data().getData("\u6d41\u901a\u4f59\u989d");
                    } else if (Functions.isBondDetail(stock)) {
                        chartLabel.value = stock.getBondVo().getDetail(chartLabel.label);
                    }
                    break;
                case "\u8f6c\u80a1\u6ea2\u4ef7\u7387":
                    if (Functions.isConvertibleBond(stock)) {
                        // Both text and colour come from the same Api3329 key, so the colour is
                        // decided by that data object rather than by a price comparison here.
                        chartLabel.value = stock.getApi3329Data().getData("\u8f6c\u80a1\u6ea2\u4ef7\u6bd4\u4f8b");
                        chartLabel.color = stock.getApi3329Data().getColor("\u8f6c\u80a1\u6ea2\u4ef7\u6bd4\u4f8b");
                    }
                    break;
                case "\u662f\u5426\u53ef\u8f6c\u80a1":
                    // Needs both Functions.isJsbEligible and a received JSBAttr; otherwise "--"
                    // stays. Bit 3 of JSBAttr decides the answer, so a JSBAttr of 8 (binary 1000)
                    // selects the first literal.
                    if (Functions.isJsbEligible(stock) && stock.getStockStatic().receivedJSBAttr) {
                        chartLabel.value = ((stock.getStockStatic().JSBAttr >> 3) & 1) == 1 ? "\u662f" : "\u5426";
                    }
                    break;
                case "\u662f\u5426\u53ef\u56de\u552e":
                    if (Functions.isJsbEligible(stock) && stock.getStockStatic().receivedJSBAttr) {
                        // Same guard as above; bit 2 is tested, so a JSBAttr of 4 selects the
                        // first literal.
                        chartLabel.value = ((stock.getStockStatic().JSBAttr >> 2) & 1) == 1 ? "\u662f" : "\u5426";
                    }
                    break;
                case "\u5747\u4e70":
                case "\u5747\u4e70\u4ef7":
                    // Average buy and sell prices from getBuySellPriceVolume() use the stock's
                    // decimal length and keep the default colour.
                    chartLabel.value = QuoteFormatter.formatPlainNumber(stock.getBuySellPriceVolume().getAverageBuyPrice(), stock.getmDecimalLen());
                    break;
                case "\u5747\u5356":
                case "\u5747\u5356\u4ef7":
                    chartLabel.value = QuoteFormatter.formatPlainNumber(stock.getBuySellPriceVolume().getAverageSellPrice(), stock.getmDecimalLen());
                    break;
                case "\u603b\u4e70":
                case "\u603b\u4e70\u91cf":
                    // Total buy and sell volumes go through formatByMarket, which picks the
                    // formatter by market.
                    chartLabel.value = formatByMarket(stock.getBuySellPriceVolume().getTotalBuyVolume(), stock);
                    break;
                case "\u603b\u5356":
                case "\u603b\u5356\u91cf":
                    chartLabel.value = formatByMarket(stock.getBuySellPriceVolume().getTotalSellVolume(), stock);
                    break;
                case "\u5339\u914d\u6700\u65b0\u4ef7":
                case "\u5339\u914d\u6210\u4ea4\u91cf":
                case "\u5339\u914d\u6210\u4ea4\u989d":
                case "\u8ba1\u4ef7\u65b9\u5f0f":
                case "\u5269\u4f59\u671f\u9650":
                case "\u603b\u91cf":
                case "\u6bcf\u767e\u5143\u5e94\u8ba1\u5229\u606f":
                case "\u7968\u9762\u5229\u7387":
                case "\u5230\u671f\u65e5\u671f":
                case "\u4e3b\u505a\u5e02\u5546":
                    // These labels have values only for bond-detail stocks; every other stock
                    // keeps "--". The detail text is assigned twice with the same key, so the
                    // result is the second read.
                    if (Functions.isBondDetail(stock)) {
                        chartLabel.value = stock.getBondVo().getDetail(chartLabel.label);
                        BondVo bondVo = stock.getBondVo();
                        chartLabel.value = bondVo.getDetail(chartLabel.label);
                        Bond3360 bond3360 = bondVo.getBond3360();
                        if (bond3360 != null && bond3360.item != null) {
                            // only these three labels get a colour from the bond detail
                            switch (chartLabel.label) {
                                case "\u5339\u914d\u6700\u65b0\u4ef7":
                                    // Cross-scaled as in the open-price case, using
                                    // item.matchPrice. Labels not matched by this inner switch
                                    // keep the default colour.
                                    chartLabel.color = QuoteFormatter.diffVolumeColorLong((long) (bond3360.item.matchPrice * Math.pow(10.0d, stock.getmDecimalLen())), (long) (stock.getCp() * Math.pow(10.0d, bond3360.priceDecimal)));
                                    break;
                                case "\u6bcf\u767e\u5143\u5e94\u8ba1\u5229\u606f":
                                    // Two different sign helpers are used: signColor for
                                    // interestPerHundred and signedColorLong for couponRate.
                                    chartLabel.color = QuoteFormatter.signColor(bond3360.item.interestPerHundred);
                                    break;
                                case "\u7968\u9762\u5229\u7387":
                                    chartLabel.color = QuoteFormatter.signedColorLong(bond3360.item.couponRate);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // Without a Bond3360 item, every label in this group, including those
                            // that never get a bond colour, is coloured by comparing 0 with
                            // getCp().
                            chartLabel.color = QuoteFormatter.diffColorRaw(0, stock.getCp());
                        }
                    }
                    break;
                case "\u9002\u5f53\u6027":
                    if (Functions.isBondDetail(stock)) {
                        // Masking with 0xe keeps bits 1 to 3 and drops bit 0. For example, a
                        // status of 3 gives 3 & 14 = 2 and selects the second literal, and a
                        // status of 6 gives 6, which falls to the empty string.
                        long mStockStatus = stock.getmStockStatus() & 0xeL;
                        if (mStockStatus == 0) {
                            chartLabel.value = "\u793e\u4f1a\u516c\u4f17";
                        } else if (mStockStatus == 2) {
                            chartLabel.value = "\u5408\u683c\u6295\u8d44\u8005";
                        } else if (mStockStatus == 4) {
                            chartLabel.value = "\u5408\u683c\u673a\u6784";
                        } else {
                            // The empty string is not "--", so unmatched statuses skip the
                            // empty-value warning below.
                            chartLabel.value = "";
                        }
                    }
                    break;
                default:
                    // Unknown labels keep "--" and the default colour, so they are logged twice:
                    // once here and once by the empty-value check.
                    Functions.logWarning("StockChartDetails", "unimplement case in fill label=" + chartLabel.label);
                    break;
            }
        }
        // Logs whenever the final text is exactly "--", including when a helper returned "--" on
        // purpose for missing data. The log carries the stock code and the label.
        if ("--".equals(chartLabel.value)) {
            StringBuilder sb = new StringBuilder();
            sb.append("empty value: code:");
            sb.append(chartLabel.stock.getCode());
            sb.append(",lable:");
            sb.append(chartLabel.label);
            Functions.logWarning("StockChartDetails", sb.toString());
        }
    }

    /**
     * HK stocks format getmVol() through FormatHelper.formatCode with false. Star-board stocks use
     * FormatModeManager.formatVolume, where app flag 8671 formats the raw getmVol() and any other
     * flag formats getmVol() times getUnit(). For example, a volume of 1200 with a unit of 100 is
     * formatted as 120000 unless the flag is 8671. Every other stock gets "--".
     */
    private static String getVolumeLabelText(StockVo stock) {
        return Functions.isHkStock(stock) ? FormatHelper.formatCode(NumberFormatter.formatNumber(stock.getmVol()), false) : Functions.isStarBoard(stock) ? FormatModeManager.formatVolume(AppConfig.getFlag() == 8671 ? NumberFormatter.formatNumber(stock.getmVol()) : NumberFormatter.formatNumber(stock.getmVol() * stock.getUnit()), false) : "--";
    }

    /**
     * Inner volume starts as getmNpVol() times getUnit() and is then reformatted by market, with
     * the first matching branch winning. HK uses the raw volume; star board uses the raw volume
     * only under flag 8671 and then formatVolume. Extended types and market type 8 go through
     * formatLargeNumber with no length check. The colour is a fixed constant that ignores the
     * theme.
     */
    private static void fillInnerVolume(ChartLabel chartLabel) {
        StockVo stock = chartLabel.stock;
        String formatLongOrDash = QuoteFormatter.formatLongOrDash(stock.getmNpVol() * stock.getUnit());
        if (Functions.isHkStock(stock)) {
            formatLongOrDash = FormatHelper.formatCode(QuoteFormatter.formatLongOrDash(stock.getmNpVol()), true);
        } else if (Functions.isStarBoard(stock)) {
            if (AppConfig.getFlag() == 8671) {
                formatLongOrDash = QuoteFormatter.formatLongOrDash(stock.getmNpVol());
            }
            formatLongOrDash = FormatModeManager.formatVolume(formatLongOrDash, true);
        } else if (Functions.isExtendedType(stock.getType()) || stock.getMarketType() == 8) {
            formatLongOrDash = Functions.formatLargeNumber(formatLongOrDash);
        }
        chartLabel.value = formatLongOrDash;
        chartLabel.color = -11753174;
    }

    private static void fillOuterVolume(ChartLabel chartLabel) {
        StockVo stock = chartLabel.stock;
        // Outer volume is total volume minus inner volume. For example, a getmVol() of 5000, a
        // getmNpVol() of 2000 and a unit of 100 give 300000 before any market reformatting.
        String formatNumber = NumberFormatter.formatNumber((stock.getmVol() - stock.getmNpVol()) * stock.getUnit());
        if (Functions.isHkStock(stock)) {
            formatNumber = FormatHelper.formatCode(NumberFormatter.formatNumber(stock.getmVol() - stock.getmNpVol()), true);
        } else if (Functions.isStarBoard(stock)) {
            if (AppConfig.getFlag() == 8671) {
                formatNumber = NumberFormatter.formatNumber(stock.getmVol() - stock.getmNpVol());
            }
            formatNumber = FormatModeManager.formatVolume(formatNumber, true);
        } else if ((Functions.isExtendedType(stock.getType()) || stock.getMarketType() == 8 || Functions.isExtended(stock.getStockExtendedStatus())) && formatNumber.length() >= 5) {
            formatNumber = Functions.formatLargeNumber(formatNumber);
        }
        chartLabel.value = formatNumber;
        // A fixed colour for outer volume, independent of theme.
        chartLabel.color = -65536;
    }

    /**
     * Reads the upper limit from index 4 of getmData2939(), formats it and colours it against
     * getCp(), then lets filterInvalidPrice blank some exact texts for markets 0 and 1. A null
     * array leaves "--" and the default colour.
     */
    private static void fillUpLimitValue(ChartLabel chartLabel) {
        StockVo stock = chartLabel.stock;
        int[] data2939 = stock.getmData2939();
        if (data2939 != null) {
            chartLabel.value = NumberFormatter.formatPriceDecimal(data2939[4], stock.getmDecimalLen());
            chartLabel.color = NumberFormatter.colorOf(data2939[4], stock.getCp());
            // Filtering runs after the colour is set, so a blanked price still keeps the colour
            // computed from the raw value.
            chartLabel.value = filterInvalidPrice(chartLabel.value, true, stock.getMarketType());
        }
    }

    /**
     * Takes index 7 of the last row in getMinDealData(). Each row must be an int[] with at least
     * eight entries, or the cast or the index throws. An empty or null list leaves "--".
     */
    private static void fillHoldingVolume(ChartLabel chartLabel) {
        List minDealData = chartLabel.stock.getMinDealData();
        if (minDealData != null && minDealData.size() > 0) {
            chartLabel.value = Functions.formatSigned(((int[]) minDealData.get(minDealData.size() - 1))[7]);
            chartLabel.color = chartLabel.theme == LookFace.WHITE ? -14540254 : -2628628;
        }
    }

    /**
     * Multiplies index 6 of getmData2939() by index 2 of the same array, formats it through
     * formatLongOrDash, and scales results of five or more characters with formatLargeNumber. The
     * colour follows the theme even when the array is null.
     */
    private static void fillCirculationValue(ChartLabel chartLabel) {
        int[] data2939 = chartLabel.stock.getmData2939();
        if (data2939 != null) {
            String formatLongOrDash = QuoteFormatter.formatLongOrDash(NumberFormatter.toLongValue(data2939[6]) * data2939[2]);
            if (formatLongOrDash.length() >= 5) {
                formatLongOrDash = Functions.formatLargeNumber(formatLongOrDash);
            }
            chartLabel.value = formatLongOrDash;
        }
        if (chartLabel.theme == LookFace.WHITE) {
            chartLabel.color = -14540254;
        } else {
            chartLabel.color = -2699741;
        }
    }

    /**
     * Any look other than WHITE, and any star-board stock by type and market type, gets the
     * alternative constant; only a non-star-board stock under WHITE gets the usual neutral colour.
     */
    private static void fillTurnover(ChartLabel chartLabel) {
        StockVo stock = chartLabel.stock;
        chartLabel.value = getVolumeTurnover(stock);
        if (chartLabel.theme != LookFace.WHITE || Functions.isStarBoard(stock.getType(), stock.getMarketType())) {
            chartLabel.color = -2699741;
        } else {
            chartLabel.color = -14540254;
        }
    }

    /**
     * Formats the wb field to two decimals and colours it by sign. A null Api2955_4416 object
     * leaves "--" and the default colour.
     */
    private static void fillEntrustRatio(ChartLabel chartLabel) {
        StockVo.Api2955_4416 ex2955_4416Vo = chartLabel.stock.getApi2955_4416Data();
        if (ex2955_4416Vo != null) {
            chartLabel.value = QuoteFormatter.formatPlainNumber(ex2955_4416Vo.wb, 2);
            chartLabel.color = QuoteFormatter.signColorInt(ex2955_4416Vo.wb);
        }
    }

    /**
     * Mirror of fillUpLimitValue using index 5 and up=false, so a different set of exact texts is
     * blanked.
     */
    private static void fillDownLimitValue(ChartLabel chartLabel) {
        StockVo stock = chartLabel.stock;
        int[] data2939 = stock.getmData2939();
        if (data2939 != null) {
            chartLabel.value = NumberFormatter.formatPriceDecimal(data2939[5], stock.getmDecimalLen());
            chartLabel.color = NumberFormatter.colorOf(data2939[5], stock.getCp());
            chartLabel.value = filterInvalidPrice(chartLabel.value, false, stock.getMarketType());
        }
    }

    /**
     * Same arithmetic as fillCirculationValue but with index 7 for the share count, and formatting
     * through formatNumber rather than formatLongOrDash.
     */
    private static void fillTotalShares(ChartLabel chartLabel) {
        int[] data2939 = chartLabel.stock.getmData2939();
        if (data2939 != null) {
            String formatNumber = NumberFormatter.formatNumber(NumberFormatter.toLongValue(data2939[7]) * data2939[2]);
            if (formatNumber.length() >= 5) {
                formatNumber = Functions.formatLargeNumber(formatNumber);
            }
            chartLabel.value = formatNumber;
        }
        if (chartLabel.theme == LookFace.WHITE) {
            chartLabel.color = -14540254;
        } else {
            chartLabel.color = -2699741;
        }
    }

    /**
     * The WHITE check runs first, so under that look every stock type gets the same colour. Under
     * any other look, extended or special types get one constant and the rest another.
     */
    private static void fillAmountLabel(ChartLabel chartLabel) {
        StockVo stock = chartLabel.stock;
        chartLabel.value = getAmountText(stock);
        if (chartLabel.theme == LookFace.WHITE) {
            chartLabel.color = -14540254;
        } else if (Functions.isExtendedType(stock.getType()) || Functions.isSpecialType(stock.getType())) {
            chartLabel.color = -2628628;
        } else {
            chartLabel.color = -2699741;
        }
    }

    /**
     * Returns getmCc() minus index 6 of getmData2939() as signed text. The array needs at least
     * seven entries, and shorter or null arrays give "--". For extended types, index 7 of the last
     * getMinDealData() row replaces getmCc() when such a row exists. For example, 5200 minus 5000
     * gives formatSigned(200).
     */
    private static String getDailyIncreaseText(StockVo stock) {
        int[] data2939 = stock.getmData2939();
        int cc = stock.getmCc();
        if (data2939 == null || data2939.length <= 6) {
            return "--";
        }
        if (Functions.isExtendedType(stock.getType())) {
            List mins = stock.getMinDealData();
            if (mins != null && mins.size() > 0) {
                cc = ((int[]) mins.get(mins.size() - 1))[7];
            }
        }
        return Functions.formatSigned(cc - data2939[6]);
    }

    /**
     * Text-only lookup used by fillValues. Every colon is removed first, so "X:" and "X" match the
     * same case. A null label skips the switch and returns "--" after logging. Unknown labels are
     * logged twice, once by the default branch and once by the empty check.
     */
    public static String getTopValue(StockVo stock, String label) {
        String topValue = "--";
        if (label != null) {
            if (label.contains(":")) {
                label = label.replace(":", "");
            }
            switch (label) {
                case "\u6d41\u901a\u80a1":
                case "\u6d41\u901a\u80a1\u672c":
                case "\u6d41\u901a\u4efd\u989d":
                    topValue = getFloatSharesText(stock);
                    break;
                case "\u603b\u80a1\u672c":
                case "\u603b\u4efd\u989d":
                    topValue = getTotalShares(stock);
                    break;
                case "\u5e02\u76c8\u7387(\u52a8)":
                    topValue = getPeRatioText(stock);
                    break;
                case "\u5e02\u76c8\u7387(\u9759)":
                    topValue = stock.getJtsyl();
                    break;
                case "\u5e02\u76c8\u7387(TTM)":
                    topValue = stock.getTtmsyl();
                    break;
                case "\u5e02\u51c0\u7387":
                    // Reads the sjl field to two decimals, directly from getApi2955_4416Data()
                    // without the null test that getPeRatioText makes.
                    topValue = QuoteFormatter.formatPlainNumber(stock.getApi2955_4416Data().sjl, 2);
                    break;
                case "\u603b\u5e02\u503c":
                case "\u5e02\u503c":
                    // Two labels map to the same market value helper as fillLabel, so both follow
                    // the 万 and 亿 scaling rules of getTotalMarketValueText.
                    topValue = getTotalMarketValueText(stock);
                    break;
                case "\u6d41\u901a\u503c":
                    topValue = getCirculationValueText(stock);
                    break;
                case "\u4eca\u5f00":
                case "\u5f00\u76d8":
                    if (Functions.isBondDetail(stock)) {
                        topValue = stock.getBondVo().getDetail(label);
                    } else {
                        topValue = QuoteFormatter.formatPlainNumber(stock.getmOp(), stock.getmDecimalLen());
                    }
                    break;
                case "\u6628\u6536":
                // Both labels use getPrevCloseText here, while fillLabel sends one of them to
                // getPrevClosePriceText, so the two paths can print different numbers for the same
                // label.
                case "\u6628\u7ed3":
                    topValue = getPrevCloseText(stock);
                    break;
                case "\u6700\u9ad8":
                    if (Functions.isBondDetail(stock)) {
                        topValue = stock.getBondVo().getDetail(label);
                    } else {
                        topValue = NumberFormatter.formatPriceDecimal(stock.getmUp(), stock.getmDecimalLen());
                    }
                    break;
                case "\u6700\u4f4e":
                    if (Functions.isBondDetail(stock)) {
                        topValue = stock.getBondVo().getDetail(label);
                    } else {
                        topValue = NumberFormatter.formatPriceDecimal(stock.getmDp(), stock.getmDecimalLen());
                    }
                    break;
                case "\u91d1\u989d":
                case "\u603b\u989d":
                    if (Functions.isBondDetail(stock)) {
                        topValue = stock.getBondVo().getDetail(label);
                    } else {
                        topValue = getAmountText(stock);
                    }
                    break;
                case "\u603b\u624b":
                case "\u9762\u989d":
                case "\u9762\u989d(\u767e)":
                    topValue = getVolumeText(stock);
                    break;
                case "\u603b\u91cf(\u80a1)":
                case "\u603b\u91cf(\u4efd)":
                    topValue = getVolumeLabelText(stock);
                    break;
                case "\u65e5\u589e":
                    topValue = getDailyIncreaseText(stock);
                    break;
                case "\u91cf\u6bd4":
                    topValue = NumberFormatter.formatPriceDecimal(stock.getmLb(), 2);
                    break;
                case "\u5e02\u76c8":
                case "\u5e02\u76c8\u7387":
                    topValue = getPeRatioText(stock);
                    break;
                case "\u6362\u624b":
                    topValue = getVolumeTurnover(stock);
                    break;
                case "\u8f6c\u80a1\u4ef7\u503c":
                    if (Functions.isConvertibleBond(stock)) {
                        topValue = stock.getApi3329Data().getData("\u8f6c\u80a1\u4ef7\u503c");
                    } else {
                        topValue = "--";
                    }
                    break;
                case "\u6ea2\u4ef7\u7387":
                    if (Functions.isConvertibleBond(stock)) {
                        topValue = stock.getApi3329Data().getData("\u8f6c\u80a1\u6ea2\u4ef7\u6bd4\u4f8b");
                    } else {
                        topValue = "--";
                    }
                    break;
                case "\u5229\u7387":
                case "\u671f\u9650":
                    // These two labels read BondVo details for any stock, with no bond check in
                    // front.
                    topValue = stock.getBondVo().getDetail(label);
                    break;
                case "\u4f59\u989d":
                    if (Functions.isConvertibleBond(stock)) {
                        // The convertible-bond branch here reads through getStock3329Vo(), while
                        // fillLabel reads the same key through getApi3329Data().
                        topValue = stock.getStock3329Vo().getData("\u6d41\u901a\u4f59\u989d");
                    } else if (Functions.isBondDetail(stock)) {
                        topValue = stock.getBondVo().getDetail(label);
                    } else {
                        topValue = "--";
                    }
                    break;
                default:
                    Functions.logWarning("StockChartDetails", "unimplement case in getTopValue label=" + label);
                    topValue = "--";
                    break;
            }
        }
        if ("--".equals(topValue)) {
            Functions.logWarning("StockChartDetails", "empty value: code:" + stock.getCode() + ",lable:" + label);
        }
        return topValue;
    }

    /**
     * Text-only version of fillTotalShares: index 7 times index 2 of getmData2939(), scaled by
     * formatLargeNumber from five characters up, or "--" when the array is null.
     */
    private static String getTotalShares(StockVo stock) {
        int[] data2939 = stock.getmData2939();
        if (data2939 != null) {
            String value = NumberFormatter.formatNumber(NumberFormatter.toLongValue(data2939[7]) * data2939[2]);
            return value.length() >= 5 ? Functions.formatLargeNumber(value) : value;
        }
        return "--";
    }

    /**
     * Text-only version of fillCirculationValue, built the same way from indexes 6 and 2.
     */
    private static String getFloatSharesText(StockVo stock) {
        String text;
        int[] data2939 = stock.getmData2939();
        if (data2939 != null) {
            String formatLongOrDash = QuoteFormatter.formatLongOrDash(NumberFormatter.toLongValue(data2939[6]) * data2939[2]);
            if (formatLongOrDash.length() >= 5) {
                formatLongOrDash = Functions.formatLargeNumber(formatLongOrDash);
            }
            text = formatLongOrDash;
        } else {
            text = "--";
        }
        return text;
    }

    /**
     * For stocks where Functions.usesWanYiUnit holds, builds the text from the Api2206 sumValue
     * digits. Nine or more characters go through formatBillion with 万亿. Fewer than five characters
     * are printed as they are with 万, except "0", which becomes "--". Otherwise formatScaleDown is
     * used, with 亿 for a non-zero type and 万亿 for type 0. All other stocks return
     * getTotalMarketValue() unchanged.
     */
    private static String getTotalMarketValueText(StockVo stock) {
        // Read and formatted before the branch, so getApi2206Data() is called even for stocks that
        // end up returning getTotalMarketValue().
        String hkTotal = QuoteFormatter.formatIntOrDash(stock.getApi2206Data().sumValue);
        String total = stock.getTotalMarketValue();
        if (Functions.usesWanYiUnit(stock.getType(), stock.getMarketType())) {
            if (hkTotal.length() >= 9) {
                // For example, a value of "999600000" plus 500000 rounds to "1000100000", and
                // formatBillion returns "10.00", so the text is "10.00万亿".
                return formatBillion(hkTotal) + "万亿";
            } else if (hkTotal.length() < 5) {
                if (hkTotal.equals("0")) {
                    return "--";
                }
                // For example, "4321" becomes "4321万".
                return hkTotal + "万";
            } else if (stock.getType() != 0) {
                return Functions.formatScaleDown(hkTotal) + "亿";
            } else {
                return Functions.formatScaleDown(hkTotal) + "万亿";
            }
        }
        return total;
    }

    /**
     * Same rules as getTotalMarketValueText, applied to sumCirculationValue and falling back to
     * getCirculationValue().
     */
    private static String getCirculationValueText(StockVo stock) {
        String hkMarket = QuoteFormatter.formatIntOrDash(stock.getApi2206Data().sumCirculationValue);
        String total = stock.getCirculationValue();
        if (Functions.usesWanYiUnit(stock.getType(), stock.getMarketType())) {
            if (hkMarket.length() >= 9) {
                return formatBillion(hkMarket) + "万亿";
            } else if (hkMarket.length() < 5) {
                if (hkMarket.equals("0")) {
                    return "--";
                }
                return hkMarket + "万";
            } else if (stock.getType() != 0) {
                return Functions.formatScaleDown(hkMarket) + "亿";
            } else {
                return Functions.formatScaleDown(hkMarket) + "万亿";
            }
        }
        return total;
    }

    /**
     * Passes getmVol() plus index 6 of getmData2939(), together with index 6 alone, to
     * NumberFormatter.formatPairWithBase. A null array gives "--".
     */
    private static String getVolumeTurnover(StockVo stock) {
        int[] data2939 = stock.getmData2939();
        if (data2939 == null) {
            return "--";
        }
        long turnover = NumberFormatter.toLongValue(data2939[6]);
        return NumberFormatter.formatPairWithBase(stock.getmVol() + turnover, turnover);
    }

    /**
     * Formats getmTotalAmount() through formatAmount. Five or more characters are scaled through
     * formatWan with a 亿 suffix, rounding only for extended-status stocks; shorter text gets 万.
     * For example, "123456" becomes "12.34亿", or "12.35亿" when rounding.
     */
    private static String getAmountText(StockVo stock) {
        String text = NumberFormatter.formatAmount(stock.getmTotalAmount());
        return text.length() >= 5 ? formatWan(text, Functions.isExtended(stock.getStockExtendedStatus())) + "亿" : text + "万";
    }

    /**
     * Drops the last four characters of text and puts two of those dropped digits after a point,
     * so "123456" gives "12" plus ".34". With roundUp, 50 is added first: 123456 becomes 123506
     * and the result is "12.35". Text shorter than four characters returns "--".
     */
    public static String formatWan(String text, boolean roundUp) {
        int len = text.length();
        if (roundUp) {
            try {
                text = String.valueOf(Long.parseLong(text) + 50L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        StringBuilder sb = new StringBuilder(text);
        // The cut position comes from the length before rounding.
        int del = len - 4;
        if (del < 0) {
            return "--";
        }
        sb.delete(del, len);
        int kept = sb.length();
        return sb.append(".").append(text.substring(kept, kept + 2)).toString();
    }

    /**
     * Rounds by adding 500000, then drops the last eight characters of the rounded string. Two
     * digits from the rounded string follow the point. The input must parse as a long
     * and have at least 10 characters, or substring and delete throw.
     */
    private static String formatBillion(String text) {
        // For example, "123456789" plus 500000 is "123956789". Deleting the last eight characters
        // leaves "1", and the next two digits give "1.23".
        String rounded = String.valueOf(Long.valueOf(text).longValue() + 500000L);
        int len = rounded.length();
        StringBuilder sb = new StringBuilder(rounded);
        sb.delete(len - 8, len);
        int kept = sb.length();
        return sb.append(".").append(rounded.substring(kept, kept + 2)).toString();
    }

    /**
     * Two-decimal text of the syl field, or "--" when getApi2955_4416Data() is null.
     */
    private static String getPeRatioText(StockVo stock) {
        StockVo.Api2955_4416 api2955_4416 = stock.getApi2955_4416Data();
        return api2955_4416 != null ? QuoteFormatter.formatPlainNumber(api2955_4416.syl, 2) : "--";
    }

    /**
     * Stocks that are neither star board nor HK print getmVol() unscaled, switching to
     * formatLargeNumber from five characters up. Star-board and HK stocks are formatted by
     * getVolumeLabelText, which applies their unit rules.
     */
    private static String getVolumeText(StockVo stock) {
        if (!Functions.isStarBoard(stock) && !Functions.isHkStock(stock)) {
            String value = NumberFormatter.formatNumber(stock.getmVol());
            if (value.length() >= 5) {
                return Functions.formatLargeNumber(value);
            }
            return value;
        }
        return getVolumeLabelText(stock);
    }

    private static String getPrevCloseText(StockVo stock) {
        // Non-special types, and types 10 and 42 even though special, print getCp() at the stock's
        // decimal length. Other special types show the hideProfit field from getApi2994Data(), or
        // "--" when that object is null.
        if (!Functions.isSpecialType(stock.getType()) || stock.getType() == 10 || stock.getType() == 42) {
            return QuoteFormatter.formatPlainNumber(stock.getCp(), stock.getmDecimalLen());
        }
        return stock.getApi2994Data() != null ? stock.getApi2994Data().hideProfit : "--";
    }

    private static String getPrevClosePriceText(StockVo stock) {
        if (!Functions.isSpecialType(stock.getType()) || stock.getType() == 10 || stock.getType() == 42) {
            int reallyCp = stock.getReallyCp();
            // A getReallyCp() of zero falls back to getCp(), so for example a getReallyCp() of 0
            // and a getCp() of 1530 print 1530 at the stock's decimal length.
            return QuoteFormatter.formatPlainNumber(reallyCp == 0 ? stock.getCp() : reallyCp, stock.getmDecimalLen());
        }
        return stock.getApi2994Data() != null ? stock.getApi2994Data().hideProfit : "--";
    }

    /**
     * Only market types 0 and 1 are filtered, and only by exact string equality, so the check
     * depends on the formatter producing exactly these texts. With up=true, "99999.99" or
     * "9999.999" become "--". With up=false, "0.01" or "0.001" become "--". Every other input is
     * returned unchanged.
     */
    public static String filterInvalidPrice(String price, boolean up, int marketType) {
        if (marketType == 0 || marketType == 1) {
            if (up && ("99999.99".equals(price) || "9999.999".equals(price))) {
                return "--";
            }
            if (!up && ("0.01".equals(price) || "0.001".equals(price))) {
                return "--";
            }
        }
        return price;
    }

    /**
     * Branch order matters: an HK stock goes through FormatHelper.formatCode even if it also
     * matches a later test, and star-board stocks go through formatVolume. Extended types and
     * market type 8 are scaled by formatLargeNumber with no length check; all others get the plain
     * text.
     */
    private static String formatByMarket(long value, StockVo stock) {
        String text = QuoteFormatter.formatLongOrDash(value);
        if (Functions.isHkStock(stock)) {
            return FormatHelper.formatCode(text, true);
        }
        if (Functions.isStarBoard(stock)) {
            return FormatModeManager.formatVolume(text, true);
        }
        return (Functions.isExtendedType(stock.getType()) || stock.getMarketType() == 8) ? Functions.formatLargeNumber(text) : text;
    }
}
