/*
 * Fills a QuoteItem's derived option fields from its string prices. enrichOption parses the
 * underlying, option and strike prices and computes intrinsic value, time value, leverage, premium
 * and moneyness directly. It then gets implied volatility from EnricherHelper and feeds it into
 * the Black-Scholes Greek methods here, which call back into the same helper for d1, d2 and the
 * normal-distribution values. Each result is written back to the item as a string through
 * formatValue, and the whole set is logged at the end.
 */
package com.drateto.core.parser.option;

import android.text.TextUtils;

import com.drateto.core.QuoteItem;
import com.drateto.core.log.NetLog;
import com.drateto.core.util.NumberUtil;

import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * 期权数据补充（计算、丰富）
 */
public class DataProcessor {
    private static final String TAG = "b";
    /**
     * Supplies d1/d2, the normal functions, pricing and the implied-volatility search; every
     * pricing method below dereferences it, so it must be set before enrichOption runs.
     */
    EnricherHelper helper;

    public DataProcessor(EnricherHelper helper) {
        this.helper = helper;
    }

    /**
     * 隐含波动率
     *
     * @param d 期权市价
     * @param d2 标的市价
     * @param d3 行权价格
     * @param d4 剩余存续期
     * @param d5 年化无风险利率
     * @param c 期权类别
     */
    private double impliedVol(double d, double d2, double d3, double d4, double d5, char c) {
        return helper.impliedVol(d, d2, d3, d4, d5, c);
    }

    /**
     * Delta
     *
     * @param d 期权市价
     * @param d2 标的市价
     * @param d3 行权价格
     * @param d4 剩余存续期
     * @param d5 年化无风险利率
     * @param c 期权类别
     * @param d6 隐含波动率
     */
    private double delta(double d, double d2, double d3, double d4, double d5, char c, double d6) {
        // Call delta is N(d1) and put delta is -N(-d1), which equals N(d1) - 1; any other option
        // type gives 0.
        return c == 'C' ? helper.cumulativeNormal(helper.computeD1(d2, d3, d4, d5, d6)) : c == 'P' ? -helper.cumulativeNormal(-helper.computeD1(d2, d3, d4, d5, d6)) : 0.0d;
    }

    /**
     * Renders d with exactly i decimals, rounding half-up and without grouping separators: 1, 3,
     * 4, 5 or 6 give that many decimals, 99 gives none, and any other value gives 2. NaN and
     * infinities, such as those from a zero underlying price, become 0. If the rounded text parses
     * to zero its minus sign is stripped, so formatValue(-0.00004, 4) gives "0.0000" rather than
     * "-0.0000".
     */
    private String formatValue(double d, int i) {
        if (Double.isInfinite(d) || Double.isNaN(d)) {
            d = 0.0d;
        }
        NumberFormat numberInstance = NumberFormat.getNumberInstance();
        numberInstance.setGroupingUsed(false);
        if (i != 99) {
            switch (i) {
                case 1:
                    numberInstance.setMaximumFractionDigits(1);
                    numberInstance.setMinimumFractionDigits(1);
                    break;
                case 3:
                    numberInstance.setMaximumFractionDigits(3);
                    numberInstance.setMinimumFractionDigits(3);
                    break;
                case 4:
                    numberInstance.setMaximumFractionDigits(4);
                    numberInstance.setMinimumFractionDigits(4);
                    break;
                case 5:
                    numberInstance.setMaximumFractionDigits(5);
                    numberInstance.setMinimumFractionDigits(5);
                    break;
                case 6:
                    numberInstance.setMaximumFractionDigits(6);
                    numberInstance.setMinimumFractionDigits(6);
                    break;
                case 2:
                default:
                    numberInstance.setMaximumFractionDigits(2);
                    numberInstance.setMinimumFractionDigits(2);
                    break;
            }
            numberInstance.setRoundingMode(RoundingMode.HALF_UP);
            String format = numberInstance.format(d);
            double d2 = NumberUtil.toDouble(format);
            return d2 == 0.0d ? format.replace("-", "") : format;
        }
        // Code 99 means whole numbers, so 12.5 becomes "13".
        numberInstance.setMaximumFractionDigits(0);
        numberInstance.setMinimumFractionDigits(0);
        numberInstance.setRoundingMode(RoundingMode.HALF_UP);
        String format2 = numberInstance.format(d);
        double d3 = NumberUtil.toDouble(format2);
        return d3 == 0.0d ? format2.replace("-", "") : format2;
    }

    /**
     * Gamma
     *
     * @param d 期权市价
     * @param d2 标的市价
     * @param d3 行权价格
     * @param d4 剩余存续期
     * @param d5 年化无风险利率
     * @param c 期权类别
     * @param d6 隐含波动率
     */
    private double gamma(double d, double d2, double d3, double d4, double d5, char c, double d6) {
        // Gamma = φ(d1) / (S·σ·√T); with no remaining time it returns 0 instead of dividing by
        // zero.
        return d4 == 0.0d ? 0.0d : helper.normalPdf(helper.computeD1(d2, d3, d4, d5, d6)) / ((d2 * d6) * Math.sqrt(d4));
    }

    /**
     * Theta
     *
     * @param d 期权市价
     * @param d2 标的市价
     * @param d3 行权价格
     * @param d4 剩余存续期
     * @param d5 年化无风险利率
     * @param c 期权类别
     * @param d6 隐含波动率
     */
    private double theta(double d, double d2, double d3, double d4, double d5, char c, double d6) {
        // Theta per year: both types share -S·φ(d1)·σ/(2√T); a call then subtracts
        // r·K·e^(-rT)·N(d2) and a put adds r·K·e^(-rT)·N(-d2). Zero remaining time or any other
        // type yields 0.
        return  d4 == 0.0d ? 0.0d : c == 'C' ? ((-(d2 * helper.normalPdf(helper.computeD1(d2, d3, d4, d5, d6))) * d6) / (Math.sqrt(d4) * 2.0d)) - (((d5 * d3) * Math.exp((-d5) * d4)) * helper.cumulativeNormal(helper.computeD2(d2, d3, d4, d5, d6))) : c == 'P' ? ((-(d2 * helper.normalPdf(helper.computeD1(d2, d3, d4, d5, d6))) * d6) / (Math.sqrt(d4) * 2.0d)) + (((d5 * d3) * Math.exp((-d5) * d4)) * helper.cumulativeNormal(-helper.computeD2(d2, d3, d4, d5, d6))) : 0.0d;
    }

    /**
     * Vega
     *
     * @param d 期权市价
     * @param d2 标的市价
     * @param d3 行权价格
     * @param d4 剩余存续期
     * @param d5 年化无风险利率
     * @param c 期权类别
     * @param d6 隐含波动率
     */
    private double vega(double d, double d2, double d3, double d4, double d5, char c, double d6) {
        // Vega = S·√T·φ(d1); φ is symmetric, so passing -d1 gives the same value. It is per unit
        // of volatility (1.0 = 100%), not per percentage point.
        return (d2 * Math.sqrt(d4)) * helper.normalPdf(-helper.computeD1(d2, d3, d4, d5, d6));
    }

    /**
     * Rho
     *
     * @param d 期权市价
     * @param d2 标的市价
     * @param d3 行权价格
     * @param d4 剩余存续期
     * @param d5 年化无风险利率
     * @param c 期权类别
     * @param d6 隐含波动率
     */
    private double rho(double d, double d2, double d3, double d4, double d5, char c, double d6) {
        double computeD2;
        // Call rho = K·T·e^(-rT)·N(d2) and put rho = -K·T·e^(-rT)·N(-d2); other types return 0.
        if (c == 'C') {
            computeD2 = ((d3 * d4) * Math.exp((-d5) * d4)) * helper.cumulativeNormal(helper.computeD2(d2, d3, d4, d5, d6));
        } else {
            if (c != 'P') {
                return 0.0d;
            }
            computeD2 = ((-(d3 * d4)) * Math.exp((-d5) * d4)) * helper.cumulativeNormal(-helper.computeD2(d2, d3, d4, d5, d6));
        }
        return computeD2;
    }

    /**
     * 期权补充数据
     * @param quoteItem 补充后的对象
     */
    public void enrichOption(QuoteItem quoteItem) {
        double d;
        double d2;
        double max;
        // Nothing is computed for a null item or an empty option type, so such items keep whatever
        // derived fields they already had.
        if (quoteItem == null) {return;}
        if (TextUtils.isEmpty(quoteItem.optionType)) {return;}
        // 标的最新价
        double d3 = NumberUtil.toDouble(quoteItem.stockLast);
        // A last underlying price that parses to zero falls back to the close; likewise a zero
        // option last price falls back to presetPrice.
        double d4 = d3 == 0.0d ? NumberUtil.toDouble(quoteItem.stockClose) : d3;
        double d5 = NumberUtil.toDouble(quoteItem.lastPrice);
        double d6 = d5 == 0.0d ? NumberUtil.toDouble(quoteItem.presetPrice) : d5;
        double d7 = NumberUtil.toDouble(quoteItem.exePrice);
        // Without an option price, leverage and implied volatility cannot be derived, so the item
        // is left unchanged. A zero strike or underlying later produces NaN or infinity, which
        // formatValue prints as 0.
        if (d6 == 0.0d) { return; }

        double d8 = 0.0d;
        // Call example with S = 3.0, K = 2.8 and P = 0.25: intrinsic 0.2, time value 0.05,
        // leverage 12, premium (0.25 + 2.8 - 3.0) / 3.0 × 100 = 1.67, and moneyness (3.0 - 2.8) ×
        // 100 / 2.8 = 7.14. A put uses K - S for intrinsic value and moneyness and (P - K + S) / S
        // for the premium.
        if (quoteItem.optionType.equals("C")) {
            max = Math.max(d4 - d7, 0.0d);
            d8 = (((d6 + d7) - d4) / d4) * 100.0d;
            d = ((d4 - d7) * 100.0d) / d7;
            quoteItem.currDelta = formatValue(d, 2);
        } else {
            if (quoteItem.optionType.equals("P")) {
                max = Math.max(d7 - d4, 0.0d);
                d8 = (((d6 - d7) + d4) / d4) * 100.0d;
                d = ((d7 - d4) * 100.0d) / d7;
                quoteItem.currDelta = formatValue(d, 2);
            } else {
                // Any other type gets zero intrinsic value and a zero premium, and keeps its
                // previous currDelta.
                max = 0.0d;
            }
        }

        d2 = d8;
        quoteItem.intrinsicValue = formatValue(max, 4);
        quoteItem.timeValue = formatValue(Math.max(d6 - max, 0.0d), 4);
        quoteItem.leverage = formatValue(d4 / d6, 4);
        quoteItem.premiumRate = formatValue(d2, 2);
        quoteItem.premiumRate4 = formatValue(d2, 4);
        // remainDate is a day count; dividing by 365 gives years for the model, so 73 days becomes
        // 0.2.
        double d9 = NumberUtil.toDouble(quoteItem.remainDate) / 365.0d;
        // 计算隐含波动率
        double impliedVol = impliedVol(d6, d4, d7, d9, 0.034249999999999996d, quoteItem.optionType.charAt(0));
        // Stored as a percentage: a solved 0.2534 is shown as "25.34".
        quoteItem.volatility = formatValue(impliedVol * 100.0d, 2);
        // 计算delta
        quoteItem.delta = formatValue(delta(d6, d4, d7, d9, 0.034249999999999996d, quoteItem.optionType.charAt(0), impliedVol), 4);
        // 计算期权理论价格
        quoteItem.theoreticalPrice = formatValue(helper.optionPrice(d4, d7, d9, 0.034249999999999996d, impliedVol, quoteItem.optionType.charAt(0)), 4);
        // 计算真实杠杆
        quoteItem.realLeverage = formatValue(NumberUtil.toDouble(quoteItem.leverage) * NumberUtil.toDouble(quoteItem.delta), 4);
        quoteItem.rho = formatValue(rho(d6, d4, d7, d9, 0.034249999999999996d, quoteItem.optionType.charAt(0), impliedVol), 4);
        quoteItem.theta = formatValue(theta(d6, d4, d7, d9, 0.034249999999999996d, quoteItem.optionType.charAt(0), impliedVol), 4);
        quoteItem.gamma = formatValue(gamma(d6, d4, d7, d9, 0.034249999999999996d, quoteItem.optionType.charAt(0), impliedVol), 4);
        quoteItem.vega = formatValue(vega(d6, d4, d7, d9, 0.034249999999999996d, quoteItem.optionType.charAt(0), impliedVol), 4);
        // Logs every input and derived field under TAG, so a wrong figure can be traced back to
        // the inputs that produced it.
        NetLog.notifyIfAllowed(TAG, "期权名称：" + quoteItem.optionName + " || 期权类型：" + quoteItem.optionType + " || 现价： " + quoteItem.lastPrice + " || 标的价格：" + quoteItem.stockLast + " || 行权价格：" + quoteItem.exePrice + " || 内在价值：" + quoteItem.intrinsicValue + " || 时间价值：" + quoteItem.timeValue + " || 杠杆比率：" + quoteItem.leverage + " || 溢价率：" + quoteItem.premiumRate + " || 溢价率（4位）：" + quoteItem.premiumRate4 + " || 虚实度：" + quoteItem.currDelta + " || 真实杠杆：" + quoteItem.realLeverage + " || 理论价：" + quoteItem.theoreticalPrice + " || 波动率：" + quoteItem.volatility + " || delta：" + quoteItem.delta + " || rho：" + quoteItem.rho + " || theta：" + quoteItem.theta + " || gramma：" + quoteItem.gamma + " || vega：" + quoteItem.vega + " || 剩余天数：" + quoteItem.remainDate + " || 行权方式：" + quoteItem.exerciseMode);
    }

}
