/*
 * Turns one bond quote, deal or bidding record into parallel display arrays. For each position in
 * the caller's label array, the matching slot of the text array gets a formatted value. When a
 * color array is passed, the same slot also gets a color. Prices, volumes, times, settlement
 * fields and yields are formatted through BondVo, and colors come from QuoteFormatter, so this
 * object only routes labels to fields. The three fill methods share no state; each writes into
 * arrays the caller owns and reads nothing back.
 */
package com.android.dazhihui.util

import android.text.TextUtils
import com.android.dazhihui.ui.model.stock.bond.BondBiddingItem
import com.android.dazhihui.ui.model.stock.bond.BondDealItem
import com.android.dazhihui.ui.model.stock.bond.BondQuoteItem
import com.android.dazhihui.ui.model.stock.bond.BondVo

object BondFieldFormatter {
    // Fills the display text (and optional colors) of a quote for each label; unknown labels get "--".
    @JvmStatic
    fun fillQuoteDetails(item: BondQuoteItem, labels: Array<String>, details: Array<String>, datasColor: IntArray?, diffPriceScale: Int, diffRateScale: Int) {
        // Index i links labels, details and datasColor. So details, and datasColor when not null,
        // must be at least labels.size long, or the write throws ArrayIndexOutOfBoundsException.
        // An empty labels array leaves both arrays untouched.
        for (i in labels.indices) {
            val name = labels[i]
            // Labels are matched by exact string equality, so a label with extra spaces or a
            // different suffix falls to the else branch.
            when (name) {
                "\u62a5\u4e70\u4e70\u5356\u65b9\u5411" -> {
                    details[i] = "\u4e70"
                    if (datasColor != null) {
                        // These first two labels get fixed text and a swapped argument pair, (2,
                        // 1) here and (1, 2) below, so their colors never depend on the item.
                        datasColor[i] = QuoteFormatter.diffColorLong(2, 1)
                    }
                }
                "\u62a5\u5356\u4e70\u5356\u65b9\u5411" -> {
                    details[i] = "\u5356"
                    if (datasColor != null) {
                        datasColor[i] = QuoteFormatter.diffColorLong(1, 2)
                    }
                }
                "\u62a5\u4e70\u65f6\u95f4" -> {
                    // A non-positive time writes nothing, so details[i] keeps whatever the caller
                    // put there; the same holds for declareTime further down. Callers that want a
                    // placeholder must pre-fill the array.
                    if (item.buyTime > 0) {
                        details[i] = BondVo.formatTime(item.buyTime)
                    }
                }
                "\u62a5\u5356\u65f6\u95f4" -> {
                    if (item.sellTime > 0) {
                        details[i] = BondVo.formatTime(item.sellTime)
                    }
                }
                "\u4ea4\u6613\u7c7b\u578b" -> details[i] = InteractionType.symbolOf(item.declareType)
                "\u6210\u4ea4\u5355" -> details[i] = item.key.toString()
                "\u62a5\u4e70\u7ed3\u7b97\u65b9\u5f0f" -> details[i] = BondVo.formatSettlementType(item.buySettlementType)
                "\u62a5\u5356\u7ed3\u7b97\u65b9\u5f0f" -> details[i] = BondVo.formatSettlementType(item.sellSettlementType)
                "\u62a5\u4e70\u7ed3\u7b97\u5468\u671f" -> details[i] = BondVo.formatSettlementPeriod(item.buySettlementPeriod)
                "\u62a5\u5356\u7ed3\u7b97\u5468\u671f" -> details[i] = BondVo.formatSettlementPeriod(item.sellSettlementPeriod)
                "\u62a5\u4e70\u4ea4\u6613\u65b9\u4ea4\u6613\u5458" -> details[i] = item.buyTraderCode ?: "--"
                "\u62a5\u5356\u4ea4\u6613\u65b9\u4ea4\u6613\u5458" -> details[i] = item.sellTraderCode ?: "--"
                "\u62a5\u4e70\u4ea4\u6613\u65b9\u7b80\u79f0" -> details[i] = item.buySubjectCode ?: "--"
                "\u62a5\u5356\u4ea4\u6613\u65b9\u7b80\u79f0" -> details[i] = item.sellSubjectCode ?: "--"
                "\u62a5\u4e70\u4ef7" -> {
                    // The raw integer price is formatted together with item.priceDecimal, the same
                    // decimal count used in the color pair below.
                    details[i] = BondVo.formatPrice(item.buyPrice, item.priceDecimal)
                    if (datasColor != null) {
                        // The pair compares buyPrice / 10^priceDecimal with diffPriceScale /
                        // 10^diffRateScale without dividing, by giving each side the other's power
                        // of ten. Example: buyPrice 10050 with priceDecimal 2 and diffPriceScale
                        // 10000 with diffRateScale 2 give 1005000 versus 1000000. The Double power
                        // is cast to Long, and the product wraps silently if it leaves the Long
                        // range.
                        datasColor[i] = QuoteFormatter.diffColorLongAlt(Math.pow(10.0, diffRateScale.toDouble()).toLong() * item.buyPrice, Math.pow(10.0, item.priceDecimal.toDouble()).toLong() * diffPriceScale.toLong())
                    }
                }
                "\u62a5\u5356\u4ef7" -> {
                    details[i] = BondVo.formatPrice(item.sellPrice, item.priceDecimal)
                    if (datasColor != null) {
                        datasColor[i] = QuoteFormatter.diffColorLongAlt(Math.pow(10.0, diffRateScale.toDouble()).toLong() * item.sellPrice, Math.pow(10.0, item.priceDecimal.toDouble()).toLong() * diffPriceScale.toLong())
                    }
                }
                "\u4e70\u91cf" -> {
                    details[i] = BondVo.formatVolume(item.buyVolume)
                    if (datasColor != null) {
                        // This volume cell is colored from buyPrice, not buyVolume, so it gets the
                        // same color as the cell formatted from buyPrice; the sell volume follows
                        // the same rule with sellPrice.
                        datasColor[i] = QuoteFormatter.diffColorLongAlt(Math.pow(10.0, diffRateScale.toDouble()).toLong() * item.buyPrice, Math.pow(10.0, item.priceDecimal.toDouble()).toLong() * diffPriceScale.toLong())
                    }
                }
                "\u5356\u91cf" -> {
                    details[i] = BondVo.formatVolume(item.sellVolume)
                    if (datasColor != null) {
                        datasColor[i] = QuoteFormatter.diffColorLongAlt(Math.pow(10.0, diffRateScale.toDouble()).toLong() * item.sellPrice, Math.pow(10.0, item.priceDecimal.toDouble()).toLong() * diffPriceScale.toLong())
                    }
                }
                "\u62a5\u4e70\u6536\u76ca\u7387" -> {
                    // formatYieldRate receives the price as well as the rate, while the color
                    // depends on the rate alone through changeColorFromInt.
                    details[i] = BondVo.formatYieldRate(item.buyPrice, item.buyYieldRate)
                    if (datasColor != null) {
                        datasColor[i] = QuoteFormatter.changeColorFromInt(item.buyYieldRate)
                    }
                }
                "\u62a5\u5356\u6536\u76ca\u7387" -> {
                    details[i] = BondVo.formatYieldRate(item.sellPrice, item.sellYieldRate)
                    if (datasColor != null) {
                        datasColor[i] = QuoteFormatter.changeColorFromInt(item.sellYieldRate)
                    }
                }
                "\u65f6\u95f4" -> if (item.declareTime > 0) details[i] = BondVo.formatTime(item.declareTime.toLong())
                else -> details[i] = "--"
            }
        }
    }

    // Fills the display text (and optional colors) of a deal for each label; unknown labels get "--".
    @JvmStatic
    fun fillDealValues(item: BondDealItem, labels: Array<CharSequence>, values: Array<String>, datasColor: IntArray?, diffPriceScale: Int, diffRateScale: Int) {
        for (i in labels.indices) {
            // Labels arrive as CharSequence. toString turns them into Strings that the when
            // branches can compare, so styled text with the same characters still matches.
            val name = labels[i].toString()
            when (name) {
                "\u4e70\u5356\u65b9\u5411" -> {
                    val orderType = item.orderType
                    // Only these two byte values write text. Any other orderType leaves values[i]
                    // as the caller set it, and no color is written for this label.
                    if (orderType == 48.toByte()) {
                        values[i] = "\u6210\u4ea4"
                    } else if (orderType == 67.toByte()) {
                        values[i] = "\u64a4\u5355"
                    }
                }
                "\u4ea4\u6613\u7c7b\u578b" -> values[i] = InteractionType.symbolOf(item.dealType)
                "\u6210\u4ea4\u5355" -> values[i] = item.key.toString()
                "\u65f6\u95f4" -> values[i] = BondVo.formatTime(item.time.toLong())
                "\u7ade\u62cd\u65b9\u5f0f" -> values[i] = BondVo.getBiddingType(item.biddingDealType)
                "\u7ed3\u7b97\u65b9\u5f0f" -> values[i] = BondVo.formatSettlementType(item.settlement)
                "\u7ed3\u7b97\u5468\u671f" -> values[i] = BondVo.formatSettlementPeriod(item.period)
                "\u9762\u989d(\u767e)" -> {
                    values[i] = BondVo.formatVolume(item.volume)
                    if (datasColor != null) {
                        // Same cross-scaled pair as in fillQuoteDetails, built from the single
                        // deal price. This volume cell therefore shares the price color, as does
                        // the later volume label.
                        datasColor[i] = QuoteFormatter.diffColorLongAlt(Math.pow(10.0, diffRateScale.toDouble()).toLong() * item.price, Math.pow(10.0, item.priceDecimal.toDouble()).toLong() * diffPriceScale.toLong())
                    }
                }
                "\u4ef7\u683c" -> {
                    values[i] = BondVo.formatPrice(item.price, item.priceDecimal)
                    if (datasColor != null) {
                        datasColor[i] = QuoteFormatter.diffColorLongAlt(Math.pow(10.0, diffRateScale.toDouble()).toLong() * item.price, Math.pow(10.0, item.priceDecimal.toDouble()).toLong() * diffPriceScale.toLong())
                    }
                }
                "\u51c0\u4ef7" -> {
                    values[i] = BondVo.formatPrice(item.price, item.priceDecimal)
                    if (datasColor != null) {
                        datasColor[i] = QuoteFormatter.diffColorLongAlt(Math.pow(10.0, diffRateScale.toDouble()).toLong() * item.price, Math.pow(10.0, item.priceDecimal.toDouble()).toLong() * diffPriceScale.toLong())
                    }
                }
                "\u6210\u4ea4\u4ef7" -> {
                    values[i] = BondVo.formatPrice(item.price, item.priceDecimal)
                    if (datasColor != null) {
                        datasColor[i] = QuoteFormatter.diffColorLongAlt(Math.pow(10.0, diffRateScale.toDouble()).toLong() * item.price, Math.pow(10.0, item.priceDecimal.toDouble()).toLong() * diffPriceScale.toLong())
                    }
                }
                "\u6536\u76ca\u7387" -> {
                    // Text uses both price and rate; the color uses item.rate only.
                    values[i] = BondVo.formatYieldRate(item.price, item.rate)
                    if (datasColor != null) {
                        datasColor[i] = QuoteFormatter.changeColorFromInt(item.rate)
                    }
                }
                "\u6210\u4ea4\u91cf" -> {
                    values[i] = BondVo.formatVolume(item.volume)
                    if (datasColor != null) {
                        datasColor[i] = QuoteFormatter.diffColorLongAlt(Math.pow(10.0, diffRateScale.toDouble()).toLong() * item.price, Math.pow(10.0, item.priceDecimal.toDouble()).toLong() * diffPriceScale.toLong())
                    }
                }
                "\u573a\u6b21\u7f16\u53f7" -> {
                    var sessionCode = "--"
                    // TextUtils.isEmpty is true for both null and "", so either case keeps the
                    // "--" default. The elvis only satisfies the nullable type.
                    if (!TextUtils.isEmpty(item.sessionCode)) {
                        sessionCode = item.sessionCode ?: "--"
                    }
                    values[i] = sessionCode
                }
                "\u4ea4\u6613\u91d1\u989d" -> values[i] = BondVo.formatAmount(item.volume, item.price, item.priceDecimal)
                "\u8fb9\u9645\u4ef7\u683c" -> values[i] = BondVo.formatPrice(item.limitPrice, item.priceDecimal)
                else -> values[i] = "--"
            }
        }
    }

    // Fills the display text (and optional colors) of a bidding item for each label; unknown labels get "--".
    @JvmStatic
    fun fillBiddingDetails(item: BondBiddingItem, labels: Array<CharSequence>, details: Array<String>, resultsColor: IntArray?, diffPriceScale: Int, diffRateScale: Int) {
        for (i in labels.indices) {
            // data stays a CharSequence, so each == calls that object's own equals against a
            // String literal. fillDealValues instead converts with toString first. A label object
            // that is not a String may therefore fail to match and fall to "--".
            val data = labels[i]
            // This is an if-else chain, so several label spellings share one branch through ||;
            // the first matching branch wins.
            if (data == "\u4ea4\u6613\u65e5\u671f") {
                details[i] = BondVo.formatDate(item.date)
            } else if (data == "\u4ef7\u683c\u4e0a\u9650") {
                details[i] = item.getMaxPriceText()
            } else if (data == "\u72b6\u6001") {
                details[i] = item.getDealResult()
            } else if (data == "\u7ade\u4e70\u9762\u989d(\u767e)" || data == "\u7ade\u4e70\u9762\u989d" || data == "\u9762\u989d" || data == "\u9762\u989d(\u767e)" || data == "\u7ade\u62cd\u9762\u989d" || data == "\u7ade\u62cd\u9762\u989d(\u767e)" || data == "\u6210\u4ea4\u91cf") {
                // All seven label variants show the same amount through the item's own
                // formatDenomination. The color still comes from the cross-scaled price pair, as
                // in the price branch below.
                details[i] = item.formatDenomination(item.amount)
                if (resultsColor != null) {
                    resultsColor[i] = QuoteFormatter.diffColorLongAlt(Math.pow(10.0, diffRateScale.toDouble()).toLong() * item.price, Math.pow(10.0, item.decimal.toDouble()).toLong() * diffPriceScale.toLong())
                }
            } else if (data == "\u65f6\u95f4" || data == "\u53d1\u5e03\u65f6\u95f4") {
                details[i] = BondVo.formatTime(item.time)
            } else if (data == "\u7ade\u4e70\u4e1a\u52a1\u7c7b\u578b") {
                details[i] = item.getBusinessTypeText()
            } else if (data == "\u6536\u76ca\u7387(%)" || data == "\u5230\u671f\u6536\u76ca\u7387(%)" || data == "\u5230\u671f\u6536\u76ca\u7387" || data == "\u6536\u76ca\u7387" || data == "\u5e95\u4ef7\u6536\u76ca\u7387") {
                // For these five labels the text is always "--"; only the color is taken from
                // item.rate.
                details[i] = "--"
                if (resultsColor != null) {
                    resultsColor[i] = QuoteFormatter.changeColorFromInt(item.rate)
                }
            } else if (data == "\u62a5\u4ef7(\u5143)" || data == "\u62a5\u4ef7" || data == "\u51c0\u4ef7" || data == "\u5e95\u4ef7") {
                // Example: price 995 with decimal 1 against diffPriceScale 100 with diffRateScale
                // 0 gives 1·995 = 995 versus 10·100 = 1000, that is 99.5 set against 100.
                details[i] = BondVo.formatPrice(item.price, item.decimal)
                if (resultsColor != null) {
                    resultsColor[i] = QuoteFormatter.diffColorLongAlt(Math.pow(10.0, diffRateScale.toDouble()).toLong() * item.price, Math.pow(10.0, item.decimal.toDouble()).toLong() * diffPriceScale.toLong())
                }
            } else if (data == "\u7ade\u62cd\u65b9\u5f0f") {
                details[i] = item.getBiddingType()
            } else if (data == "\u6700\u4f4e\u6210\u4ea4\u6570\u91cf" || data == "\u6700\u4f4e\u6210\u4ea4\u91cf") {
                details[i] = BondVo.formatVolume(item.minVolume)
            } else if (data == "\u573a\u6b21\u7f16\u53f7") {
                // isEmpty catches both null and "", so the elvis never changes the result. The
                // same pattern guards code, subjectCode, traderCode and customerServiceName below.
                details[i] = if (TextUtils.isEmpty(item.sessionCode)) "--" else item.sessionCode ?: "--"
            } else if (data == "\u4ea4\u6613\u5546") {
                details[i] = if (TextUtils.isEmpty(item.code)) "--" else item.code ?: "--"
            } else if (data == "\u7ed3\u7b97\u65b9\u5f0f") {
                details[i] = BondVo.formatSettlementType(item.settlement)
            } else if (data == "\u7ed3\u7b97\u5468\u671f") {
                details[i] = BondVo.formatSettlementPeriod(item.period)
            } else if (data == "\u4ea4\u6613\u4e3b\u4f53") {
                details[i] = if (TextUtils.isEmpty(item.subjectCode)) "--" else item.subjectCode ?: "--"
            } else if (data == "\u4ea4\u6613\u4e3b\u4f53\u7c7b\u578b") {
                // This label and the next one both go through formatSubjectType on the same field,
                // so they always show identical text.
                details[i] = BondVo.formatSubjectType(item.subjectType)
            } else if (data == "\u4e3b\u4f53\u7c7b\u578b") {
                details[i] = BondVo.formatSubjectType(item.subjectType)
            } else if (data == "\u4ea4\u6613\u5458") {
                details[i] = if (TextUtils.isEmpty(item.traderCode)) "--" else item.traderCode ?: "--"
            } else if (data == "\u5ba2\u6237\u540d\u79f0") {
                details[i] = if (TextUtils.isEmpty(item.customerServiceName)) "--" else item.customerServiceName ?: "--"
            } else {
                // resultsColor[i] is left unchanged for unmatched labels and for every text-only
                // branch. Only the amount, yield and price labels set a color.
                details[i] = "--"
            }
        }
    }
}
