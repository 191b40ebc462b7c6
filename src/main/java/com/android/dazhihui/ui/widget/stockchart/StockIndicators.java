/*
 * Computes stock-chart indicators (moving averages, CCI, KDJ, bias, Williams %R, RSI and two
 * moving-average difference lines) from bar rows, writing each result into a caller-allocated
 * array indexed by bar. The methods are static and independent of one another; CCI and RSI share
 * roundToInt for half-up rounding, and Williams %R reads its second period from AppConfig. Results
 * are fixed-point integers, mostly scaled by 10, with KDJ scaled by 100 and Williams %R by 10000.
 * Callers size out with at least bars.length rows and enough columns; depending on the method,
 * warm-up rows are zeroed or left as they were.
 */
package com.android.dazhihui.ui.widget.stockchart;

import com.android.dazhihui.AppConfig;
import java.math.BigDecimal;

// Each bar row holds the high at index 2, the low at index 3 and the close at index 4.
public class StockIndicators {
    // Moving averages of the close, one column per period, scaled by 10.
    public static void calcMovingAverages(int[][] bars, int[] periods, long[][] out) {
        // Each period fills its own column p of out. A zero period is skipped, which also keeps
        // min(k + 1, 0) out of the divisor, and rows before period - 1 keep whatever the caller
        // put there.
        for (int p = 0; p < periods.length; p++) {
            if (periods[p] != 0) {
                long sum = 0;
                for (int k = 0; k < bars.length; k++) {
                    // Once the window is full, the close leaving it is subtracted, so each bar
                    // costs one add and one subtract instead of a full re-sum.
                    if (k >= periods[p]) {
                        sum -= (long) bars[k - periods[p]][4];
                    }
                    sum += (long) bars[k][4];
                    if (k >= periods[p] - 1) {
                        // Here k is at least period - 1, so the divisor is always the period; for
                        // period 3 and closes 10, 20, 30, row 2 gets 10 * 60 / 3 = 200, i.e. 20.0
                        // scaled by 10.
                        out[k][p] = (10 * sum) / ((long) Math.min(k + 1, periods[p]));
                    }
                }
            }
        }
    }

    /**
     * Same sliding mean as calcMovingAverages but over a caller-supplied series and without
     * scaling. bars only supplies the length, so series must hold at least bars.length values and
     * every period must be positive; a null series leaves out unchanged.
     */
    public static void calcMovingAverageOfSeries2(int[][] bars, int[] periods, long[][] out, long[] series) {
        if (series != null) {
            for (int p = 0; p < periods.length; p++) {
                long sum = 0;
                for (int k = 0; k < bars.length; k++) {
                    if (k >= periods[p]) {
                        sum -= series[k - periods[p]];
                    }
                    sum += series[k];
                    if (k >= periods[p] - 1) {
                        out[k][p] = sum / ((long) Math.min(k + 1, periods[p]));
                    }
                }
            }
        }
    }

    /**
     * Computes the same unscaled sliding mean as calcMovingAverageOfSeries2, from row period - 1
     * on; for period 2 and series 4, 8, row 1 gets 12 / 2 = 6.
     */
    public static void calcMovingAverageOfSeries(int[][] bars, int[] periods, long[][] out, long[] series) {
        if (series != null) {
            for (int p = 0; p < periods.length; p++) {
                long sum = 0;
                for (int k = 0; k < bars.length; k++) {
                    if (k >= periods[p]) {
                        sum -= series[k - periods[p]];
                    }
                    sum += series[k];
                    if (k >= periods[p] - 1) {
                        out[k][p] = sum / ((long) Math.min(k + 1, periods[p]));
                    }
                }
            }
        }
    }

    /**
     * Commodity channel index scaled by 10. The typical price (high + low + close) / 3 is averaged
     * over the last period bars together with its mean absolute deviation, and rows before period
     * - 1 are left untouched.
     */
    public static void calcCci(int period, int[][] bars, int[] out) {
        double[] typicalPrice = new double[bars.length];
        double[] movingAverage = new double[bars.length];
        for (int k = 0; k < bars.length; k++) {
            double high = (double) bars[k][2];
            double low = (double) bars[k][3];
            double highPlusLow = high + low;
            double close = (double) bars[k][4];
            typicalPrice[k] = (highPlusLow + close) / 3.0d;
        }
        for (int k = period - 1; k < bars.length; k++) {
            double sum = 0.0d;
            for (int back = 0; back < period; back++) {
                int idx = k - back;
                // Since k starts at period - 1, the index never drops below zero, so each window
                // holds exactly period values and the division by period is exact.
                if (idx < 0) {
                    break;
                }
                sum += typicalPrice[idx];
            }
            double periodValue = (double) period;
            movingAverage[k] = sum / periodValue;
            double deviationSum = 0.0d;
            for (int back = 0; back < period; back++) {
                int idx = k - back;
                if (idx < 0) {
                    break;
                }
                deviationSum += Math.abs(typicalPrice[idx] - movingAverage[k]);
            }
            double meanDeviation = deviationSum / periodValue;
            // A flat window has zero mean deviation, so such bars get 0 instead of a division by
            // zero.
            if (meanDeviation != 0.0d) {
                // 2000 / 3 equals 10 / 0.015, the usual CCI constant with one extra decimal;
                // typical prices 10, 10, 13 give mean 11 and deviation 4/3, so 2000 * 2 / 3 /
                // (4/3) = 1000, i.e. 100.0.
                out[k] = roundToInt((2000.0d * (typicalPrice[k] - movingAverage[k])) / 3.0d / meanDeviation);
            } else {
                out[k] = 0;
            }
        }
    }

    private static int roundToInt(double d) {
        // Rounding mode 4 is BigDecimal.ROUND_HALF_UP, so halves go away from zero (2.5 to 3, -2.5
        // to -3); a NaN or infinite argument makes the BigDecimal constructor throw, so both
        // callers test their divisor for zero first.
        return new BigDecimal(d).setScale(0, 4).intValue();
    }

    /**
     * Stochastic K, D and J scaled by 100 into columns 0 to 2. params[0] is the high/low window
     * and params[1] and params[2] smooth K and D. Row 0 is seeded with 50.00 for all three lines,
     * so bars must be non-empty.
     */
    public static void calcKdj(int[] params, int[][] bars, int[][] out) {
        out[0][0] = 5000;
        out[0][1] = 5000;
        out[0][2] = 5000;
        int lowest = 0;
        int highest = 0;
        for (int k = 1; k < bars.length; k++) {
            for (int back = 0; back < params[0]; back++) {
                // The extremes restart from bar k at back 0, so each window covers bars k -
                // params[0] + 1 to k, cut off at index 0 by the check below.
                if (back == 0) {
                    lowest = bars[k - back][3];
                    highest = bars[k - back][2];
                }
                int idx = k - back;
                if (idx >= 0) {
                    if (lowest > bars[idx][3]) {
                        lowest = bars[idx][3];
                    }
                    if (highest < bars[idx][2]) {
                        highest = bars[idx][2];
                    }
                }
            }
            int rise = bars[k][4] - lowest;
            int range = highest - lowest;
            // Equal high and low would divide by zero; forcing the range to 1 turns the raw value
            // into (close - low) * 10000.
            if (range == 0) {
                range = 1;
            }
            int prev = k - 1;
            // Integer running averages weight the new value by 1/n. With params {9, 3, 3},
            // previous K and D of 5000 and a close at the window high: raw = 10000, K = 20000 / 3
            // = 6666, D = 16666 / 3 = 5555 and J = 8888.
            int kValue = (out[prev][0] * (params[1] - 1) + (int) ((double) rise * 10000.0d / (double) range)) / params[1];
            int dValue = (out[prev][1] * (params[2] - 1) + kValue) / params[2];
            out[k][0] = kValue;
            out[k][1] = dValue;
            out[k][2] = kValue * 3 - dValue * 2;
        }
    }

    /**
     * Bias of the close from three moving averages of closes, in tenths of a percent, one column
     * per period; row 0 is zero.
     */
    public static void calcBias(int[] params, int[][] bars, int[][] out) {
        out[0][0] = 0;
        out[0][1] = 0;
        out[0][2] = 0;
        int max = Math.max(Math.max(params[0], params[1]), params[2]);
        // Averages carry over to the next bar when the inner loop ends early.
        double average1 = 0.0d;
        double average2 = 0.0d;
        double average3 = 0.0d;
        for (int k = 1; k < bars.length; k++) {
            double close = (double) bars[k][4];
            double sum = 0.0d;
            for (int back = 0; back < max; back++) {
                int idx = k - back;
                // The loop stops before index 0, so bar 0's close never enters an average, and
                // early bars average only closes 1 to k; at k = 2 every average is the mean of
                // closes 1 and 2.
                if (idx <= 0) {
                    break;
                }
                sum += (double) bars[idx][4];
                // One backward pass serves all three periods: each average is refreshed while back
                // is inside its own period, so for a positive period it ends as the mean of the
                // last min(period, k) closes.
                if (back < params[0]) {
                    average1 = sum / (double) (back + 1);
                }
                if (back < params[1]) {
                    average2 = sum / (double) (back + 1);
                }
                if (back < params[2]) {
                    average3 = sum / (double) (back + 1);
                }
            }
            // A close of 110 against an average of 100 gives 10 * 1000 / 100 = 100, i.e. 10.0%;
            // the cast truncates toward zero.
            out[k][0] = (int) (((close - average1) * 1000.0d) / average1);
            out[k][1] = (int) (((close - average2) * 1000.0d) / average2);
            out[k][2] = (int) (((close - average3) * 1000.0d) / average3);
        }
    }

    /**
     * Williams %R scaled by 10000, where 10000 means the close is at the window low; the second
     * period comes from AppConfig, not params.
     */
    public static void calcWilliamsR(int[] params, int[][] bars, int[][] out) {
        int period = params[0];
        int secondPeriod = AppConfig.defaultWr;
        for (int k = 0; k < bars.length; k++) {
            // Output starts at row period, so row period - 1 is zero even though its window would
            // fit; after that the window spans bars k - period + 1 to k.
            if (k < period) {
                out[k][0] = 0;
            } else {
                int highest = bars[k][2];
                int lowest = bars[k][3];
                for (int idx = (k - period) + 1; idx <= k; idx++) {
                    if (highest < bars[idx][2]) {
                        highest = bars[idx][2];
                    }
                    if (lowest > bars[idx][3]) {
                        lowest = bars[idx][3];
                    }
                }
                if (highest != lowest) {
                    // High 200, low 100 and close 150 give 50 * 10000 / 100 = 5000.
                    out[k][0] = ((highest - bars[k][4]) * 10000) / (highest - lowest);
                } else {
                    out[k][0] = 10000;
                }
            }
            // Column 1 repeats the calculation with the configured second period.
            if (k < secondPeriod) {
                out[k][1] = 0;
            } else {
                int highest = bars[k][2];
                int lowest = bars[k][3];
                for (int idx = (k - secondPeriod) + 1; idx <= k; idx++) {
                    if (highest < bars[idx][2]) {
                        highest = bars[idx][2];
                    }
                    if (lowest > bars[idx][3]) {
                        lowest = bars[idx][3];
                    }
                }
                if (highest != lowest) {
                    out[k][1] = ((highest - bars[k][4]) * 10000) / (highest - lowest);
                } else {
                    out[k][1] = 10000;
                }
            }
        }
    }

    /**
     * Relative strength index scaled by 10 for three periods into columns 0 to 2, using Wilder
     * smoothing. Row 0 of out is never written, and rows before each period hold 0.
     */
    public static void calcRsi(int[] params, int[][] bars, int[][] out) {
        int period1 = params[0];
        int period2 = params[1];
        int period3 = params[2];
        double[] gainAverage1 = new double[bars.length];
        double[] gainAverage2 = new double[bars.length];
        double[] absAverage1 = new double[bars.length];
        double[] absAverage2 = new double[bars.length];
        double[] gainAverage3 = new double[bars.length];
        double[] absAverage3 = new double[bars.length];
        // Running totals of all gains and of all losses (kept non-positive) since bar 1. They are
        // read only at the bar where k equals a period, to seed that period's averages from its
        // first period changes.
        double lossSum = 0.0d;
        double gainSum = 0.0d;
        for (int k = 1; k < bars.length; k++) {
            int prev = k - 1;
            int change = bars[k][4] - bars[prev][4];
            if (change > 0) {
                gainSum += (double) change;
            } else {
                lossSum += (double) change;
            }
            int gain = change > 0 ? change : 0;
            int absChange = Math.abs(change);
            if (k < period1) {
                gainAverage1[k] = 0.0d;
                absAverage1[k] = 0.0d;
            } else if (k == period1) {
                double periodValue = (double) period1;
                gainAverage1[k] = gainSum / periodValue;
                // The seed is the mean absolute change (losses plus gains), so the gain average
                // divided by it is the upward share of all movement.
                absAverage1[k] = (Math.abs(lossSum) + gainSum) / periodValue;
            } else {
                double weight = (double) (period1 - 1);
                double periodValue = (double) period1;
                // After seeding, each average becomes (new value + previous * (n - 1)) / n.
                gainAverage1[k] = ((double) gain + gainAverage1[prev] * weight) / periodValue;
                absAverage1[k] = ((double) absChange + weight * absAverage1[prev]) / periodValue;
            }
            if (k < period2) {
                gainAverage2[k] = 0.0d;
                absAverage2[k] = 0.0d;
            } else if (k == period2) {
                double periodValue = (double) period2;
                gainAverage2[k] = gainSum / periodValue;
                absAverage2[k] = (Math.abs(lossSum) + gainSum) / periodValue;
            } else {
                double weight = (double) (period2 - 1);
                double periodValue = (double) period2;
                gainAverage2[k] = ((double) gain + gainAverage2[prev] * weight) / periodValue;
                absAverage2[k] = ((double) absChange + weight * absAverage2[prev]) / periodValue;
            }
            if (k < period3) {
                gainAverage3[k] = 0.0d;
                absAverage3[k] = 0.0d;
            } else if (k == period3) {
                double periodValue = (double) period3;
                gainAverage3[k] = gainSum / periodValue;
                absAverage3[k] = (Math.abs(lossSum) + gainSum) / periodValue;
            } else {
                double weight = (double) (period3 - 1);
                double periodValue = (double) period3;
                gainAverage3[k] = ((double) gain + gainAverage3[prev] * weight) / periodValue;
                absAverage3[k] = ((double) absChange + weight * absAverage3[prev]) / periodValue;
            }
        }
        for (int k = 1; k < bars.length; k++) {
            // A window with no price change has a zero absolute average and gives 0 instead of a
            // division by zero.
            if (k < period1 || absAverage1[k] == 0.0d) {
                out[k][0] = 0;
            } else {
                // Period 2 with closes 10, 12, 11 seeds a gain average of 2 / 2 = 1 and an
                // absolute average of (1 + 2) / 2 = 1.5 at k = 2, so the output is round(1000 /
                // 1.5) = 667, i.e. 66.7.
                out[k][0] = roundToInt((gainAverage1[k] * 1000.0d) / absAverage1[k]);
            }
            if (k < period2 || absAverage2[k] == 0.0d) {
                out[k][1] = 0;
            } else {
                out[k][1] = roundToInt((gainAverage2[k] * 1000.0d) / absAverage2[k]);
            }
            if (k < period3 || absAverage3[k] == 0.0d) {
                out[k][2] = 0;
            } else {
                out[k][2] = roundToInt((gainAverage3[k] * 1000.0d) / absAverage3[k]);
            }
        }
    }

    /**
     * Short and long exponential averages of the close, their difference, its signal average and
     * twice the histogram, all scaled by 10 into columns 0 to 4. bars must be non-empty, and each
     * row of out needs five columns.
     */
    public static void calcEmaLines(int[] params, int[][] bars, int[][] out) {
        int shortPeriod = params[0];
        int longPeriod = params[1];
        int signalPeriod = params[2];
        double[] shortEma = new double[bars.length];
        double[] longEma = new double[bars.length];
        double[] diff = new double[bars.length];
        double[] dea = new double[bars.length];
        double[] histogram = new double[bars.length];
        // Both averages start at the first close, so the difference, signal and histogram all
        // start at zero.
        out[0][0] = bars[0][4] * 10;
        out[0][1] = bars[0][4] * 10;
        out[0][2] = out[0][0] - out[0][1];
        out[0][3] = out[0][2];
        out[0][4] = out[0][2] - out[0][3];
        // The double arrays carry full precision from bar to bar; only the copies in out are
        // truncated, so truncation never accumulates.
        shortEma[0] = out[0][0];
        longEma[0] = out[0][0];
        diff[0] = shortEma[0] - longEma[0];
        dea[0] = diff[0];
        histogram[0] = diff[0] - dea[0];
        for (int k = 1; k < bars.length; k++) {
            int prev = k - 1;
            // The smoothing factor is 2 / (n + 1): with n = 12, a previous value of 1000 and a
            // close of 110, (1000 * 11 + 2200) / 13 = 1015.38, stored as 1015.
            shortEma[k] = (shortEma[prev] * (double) (shortPeriod - 1) + (double) (bars[k][4] * 10 * 2)) / (double) (shortPeriod + 1);
            longEma[k] = (longEma[prev] * (double) (longPeriod - 1) + (double) (bars[k][4] * 10 * 2)) / (double) (longPeriod + 1);
            diff[k] = shortEma[k] - longEma[k];
            dea[k] = (dea[prev] * (double) (signalPeriod - 1) + diff[k] * 2.0d) / (double) (signalPeriod + 1);
            histogram[k] = diff[k] - dea[k];
            out[k][0] = (int) shortEma[k];
            out[k][1] = (int) longEma[k];
            out[k][2] = (int) diff[k];
            out[k][3] = (int) dea[k];
            // Only the value in out is doubled; histogram[k] keeps the plain difference.
            out[k][4] = (int) (histogram[k] * 2.0d);
        }
    }

    /**
     * Column 0 gets the difference of short and long simple averages of the unscaled close, and
     * column 1 its simple average over signalPeriod, both truncated to int; every row of out is
     * written.
     */
    public static void calcMacd(int[] params, int[][] bars, int[][] out) {
        int shortPeriod = params[0];
        int longPeriod = params[1];
        int signalPeriod = params[2];
        for (int k = 0; k < bars.length; k++) {
            double signalSum = 0.0d;
            int shortAverage;
            // Each average first appears at row period rather than period - 1, and the difference
            // stays 0 until both exist, at row max(short, long).
            if (k < shortPeriod) {
                shortAverage = 0;
            } else {
                double sum = 0.0d;
                for (int idx = (k - shortPeriod) + 1; idx <= k; idx++) {
                    sum += (double) bars[idx][4];
                }
                shortAverage = (int) (sum / (double) shortPeriod);
            }
            int longAverage;
            if (k < longPeriod) {
                longAverage = 0;
            } else {
                double sum = 0.0d;
                for (int idx = (k - longPeriod) + 1; idx <= k; idx++) {
                    sum += (double) bars[idx][4];
                }
                longAverage = (int) (sum / (double) longPeriod);
            }
            int warmup = (longPeriod > shortPeriod ? longPeriod : shortPeriod);
            // With short 2, long 3 and closes 10, 20, 30, 40, row 3 gets 35 - 30 = 5.
            int difference = k < warmup ? 0 : shortAverage - longAverage;
            out[k][0] = difference;
            // From row warmup + signalPeriod on, the window k - signalPeriod + 1 to k holds only
            // real differences. It reads column 0 of earlier rows and of row k, which is why
            // column 0 is written before this step.
            if (k < warmup + signalPeriod) {
                out[k][1] = 0;
            } else {
                for (int idx = (k - signalPeriod) + 1; idx <= k; idx++) {
                    signalSum += (double) out[idx][0];
                }
                out[k][1] = (int) (signalSum / (double) signalPeriod);
            }
        }
    }
}
