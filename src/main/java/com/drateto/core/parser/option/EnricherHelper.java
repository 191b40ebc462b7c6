/*
 * Black-Scholes building blocks without dividends: d1, d2, the standard normal density and a
 * polynomial approximation of its cumulative function combine in optionPrice, and impliedVol
 * inverts that price by bracketing and bisection. Argument order throughout is underlying price,
 * strike, years to expiry, rate and volatility.
 */
package com.drateto.core.parser.option;

public class EnricherHelper {
    /**
     * d1
     */
    public double computeD1(double d, double d2, double d3, double d4, double d5) {
        // d1 = (ln(S/K) + (r + σ²/2)·T) / (σ·√T); a T or σ of zero divides by zero.
        return (Math.log(d / d2) + ((d4 + (Math.pow(d5, 2.0d) / 2.0d)) * d3)) / (d5 * Math.sqrt(d3));
    }

    /**
     * 标准正态分布累积函数（多项式近似）
     */
    public double cumulativeNormal(double d) {
        // Beyond ±6 the result is clamped to exactly 1 or 0. Inside that range, the
        // five-coefficient polynomial in t = 1/(1 + 0.2316419·|x|) approximates the tail for |x|,
        // and the symmetry N(-x) = 1 - N(x) handles negative inputs.
        if (d > 6.0d) {
            return 1.0d;
        }
        if (d < -6.0d) {
            return 0.0d;
        }
        double t = 1.0d / ((Math.abs(d) * 0.2316419d) + 1.0d);
        double d2 = 1.0d - (normalPdf(d) * (t * ((((1.330274429d * t + -1.821255978d) * t + 1.781477973d) * t + -0.356563782d) * t + 0.31938153d)));
        if (d < 0.0d) {
            return 1.0d - d2;
        }
        return d2;
    }

    /**
     * d2
     */
    public double computeD2(double d, double d2, double d3, double d4, double d5) {
        return (Math.log(d / d2) + ((d4 - (Math.pow(d5, 2.0d) / 2.0d)) * d3)) / (d5 * Math.sqrt(d3));
    }

    /**
     * 隐含波动率：先确定上下界，再二分逼近期权市价
     */
    public double impliedVol(double d, double d2, double d3, double d4, double d5, char c) {
        // d6 is the upper and d7 the lower volatility bound. Price rises with volatility, so the
        // upper bound doubles until the model price reaches the market price, and the lower bound
        // follows it: for example 1→2→4 above and 0.01→1→2 below. Past 20 the search returns 20.
        double d6 = 1.0d;
        double d7 = 0.01d;
        while (optionPrice(d2, d3, d4, d5, d6, c) < d) {
            double d8 = d6 * 2.0d;
            if (d8 > 20.0d) {
                return 20.0d;
            }
            d7 = d6;
            d6 = d8;
        }
        // The lower bound is then halved, passing its old value to the upper bound, until its
        // price is at or below market; if it drops below 1e-4 that floor is returned.
        while (optionPrice(d2, d3, d4, d5, d7, c) > d) {
            d6 = d7;
            d7 /= 2.0d;
            if (d7 < 1.0E-4d) {
                return 1.0E-4d;
            }
        }
        double d9 = (d6 + d7) / 2.0d;
        double optionPrice3 = optionPrice(d2, d3, d4, d5, d9, c);
        // Bisection stops once the model price is within 1e-4 of the market price.
        while (Math.abs(optionPrice3 - d) >= 1.0E-4d) {
            if (d6 > 20.0d) {
                return 20.0d;
            }
            if (d7 < 1.0E-4d) {
                return 1.0E-4d;
            }
            if (optionPrice3 > d) {
                d6 = d9;
            } else if (optionPrice3 < d) {
                d7 = d9;
            }
            d9 = (d6 + d7) / 2.0d;
            optionPrice3 = optionPrice(d2, d3, d4, d5, d9, c);
        }
        return d9;
    }

    /**
     * 标准正态分布密度
     */
    public double normalPdf(double d) {
        return Math.exp((-Math.pow(d, 2.0d)) / 2.0d) / Math.sqrt(6.283185307179586d);
    }

    /**
     * 期权定价
     */
    public double optionPrice(double d, double d2, double d3, double d4, double d5, char c) {
        // Call = S·N(d1) - K·e^(-rT)·N(d2) and put = K·e^(-rT)·N(-d2) - S·N(-d1). Any type other
        // than 'C' or 'P' prices at 0, which makes impliedVol climb to its cap of 20 for a
        // positive market price.
        if (c == 'C') {
            return (cumulativeNormal(computeD1(d, d2, d3, d4, d5)) * d) - ((Math.exp((-d4) * d3) * d2) * cumulativeNormal(computeD2(d, d2, d3, d4, d5)));
        }
        if (c != 'P') {
            return 0.0d;
        }
        return ((Math.exp((-d4) * d3) * d2) * cumulativeNormal(-computeD2(d, d2, d3, d4, d5))) - (d * cumulativeNormal(-computeD1(d, d2, d3, d4, d5)));
    }

}
