/*
 * Computes MACD lines over the StockVo's minute data and formats their chart title and axis
 * labels. doParam fills mPaintData from column 1 of each minute row, using periods from
 * AppConfig's MACD params. setCurrentIndex, updateLabels and updateMaxMinAndDistance then read
 * that array, so doParam must run first. Column 1 values are multiplied by 10 when stored and
 * divided by 10^(decimal length + 1) for display. support decides which stocks get this indicator.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.util.Functions;

import java.text.DecimalFormat;

class MacdData extends LocalMinParamBase<int[][]> {
    /**
     * Prefixes for mPaintData columns 2, 3 and 4, in that order.
     */
    private static final String PARAM_LABELS[] = {"DIFF:", "DEA:", "MACD:"};

    MacdData(StockVo stockVo) {
        super(stockVo);
    }

    /**
     * 按指定小数位数格式化，小数位数不大于0时保留两位
     */
    private static String formatNumberWithDecimal(final float d, final int fractionDigits) {

        String formatString = "###0.00";
        // Zero, negative or 2 keeps "###0.00"; 3 gives "###0.000", so 1.23456 shows as "1.235".
        if (fractionDigits > 0 && 2 != fractionDigits) {
            StringBuilder builder = new StringBuilder("###0.");
            for (int i = 0; i < fractionDigits; ++i) {
                builder.append('0');
            }

            formatString = builder.toString();
        }

        return String.valueOf(new DecimalFormat(formatString).format(d));
    }

    private static String getParamSettingText() {
        int[] param = AppConfig.getInstance().getMacdParams();
        String paramSetting = "";
        // For params {12,26,9} this yields "MACD(12,26,9)  " with two trailing spaces; null params
        // give an empty string.
        if (param != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("MACD(");
            for (int i = 0; i < param.length; i++) {
                builder.append(param[i]);
                if (i < param.length - 1) {
                    builder.append(',');
                }
            }

            builder.append(')');
            builder.append("  ");
            paramSetting = builder.toString();
        }

        return paramSetting;
    }

    @Override
    public void doParam() {
        // Needs at least three params: short EMA period, long EMA period, then DEA period. Row 0
        // of the minute data must be non-null.
        int[] param = AppConfig.getInstance().getMacdParams();
        int cP1 = param[0];
        int cP2 = param[1];
        int cP3 = param[2];

        int[][] commMinTime = this.stockVo.getMinData();
        int len = commMinTime.length;

        double EMA12[] = new double[len], EMA26[] = new double[len];
        double diff[] = new double[len], dea[] = new double[len], macd[] = new double[len];

        // 得到的数据放在这个地方
        if (null == this.mPaintData || this.mPaintData.length != len) {
            // Reallocated only when the length changes. Columns are short EMA, long EMA, DIFF, DEA
            // and MACD×2.
            this.mPaintData = new int[len][5];
        }
        // Both EMAs are seeded with the first value, so DIFF, DEA and MACD start at 0.
        this.mPaintData[0][0] = (commMinTime[0][1] * 10);
        this.mPaintData[0][1] = (commMinTime[0][1] * 10);
        this.mPaintData[0][2] = (this.mPaintData[0][0] - this.mPaintData[0][1]);
        this.mPaintData[0][3] = (this.mPaintData[0][2]);
        this.mPaintData[0][4] = (this.mPaintData[0][2] - this.mPaintData[0][3]);

        EMA12[0] = this.mPaintData[0][0];
        EMA26[0] = this.mPaintData[0][0];
        diff[0] = EMA12[0] - EMA26[0];
        dea[0] = diff[0];
        macd[0] = diff[0] - dea[0];
        for (int i = 1; i < len; ++i) {
            // Null rows are skipped and keep their previous contents, so later rows still chain
            // from the prior EMA arrays, which carry the last values across skipped indices.
            if (commMinTime[i] != null) {
                // EMA with weight 2/(N+1), computed in double. With N=12, previous EMA 1000 and a
                // raw value of 110: (2·1100 + 11·1000)/13 ≈ 1015.38.
                EMA12[i] = (2 * commMinTime[i][1] * 10 + (cP1 - 1) * EMA12[i - 1]) / (cP1 + 1);
                EMA26[i] = (2 * commMinTime[i][1] * 10 + (cP2 - 1) * EMA26[i - 1]) / (cP2 + 1);

                diff[i] = EMA12[i] - EMA26[i];
                dea[i] = (2 * diff[i] + (cP3 - 1) * dea[i - 1]) / (cP3 + 1);
                macd[i] = (diff[i] - dea[i]);

                // The casts truncate toward zero; only the double arrays keep full precision for
                // the next step.
                this.mPaintData[i][0] = (int) (EMA12[i]);
                this.mPaintData[i][1] = (int) (EMA26[i]);
                this.mPaintData[i][2] = (int) (diff[i]);
                this.mPaintData[i][3] = (int) (dea[i]);
                this.mPaintData[i][4] = (int) (macd[i] * 2);
            } else {
                EMA12[i] = EMA12[i - 1];
                EMA26[i] = EMA26[i - 1];
                diff[i] = diff[i - 1];
                dea[i] = dea[i - 1];
                macd[i] = macd[i - 1];
            }
        }
    }

    @Override
    public void setCurrentIndex(int index) {
        final int decimalDigits = this.stockVo.getmDecimalLen();
        if (this.mPaintData == null) {
            return;
        }

        // An out-of-range index falls back to the last minute.
        if (index < 0 || index >= this.stockVo.getMinLength()) {
            index = this.stockVo.getMinLength() - 1;
        }

        if (null == this.titleArray) {
            this.titleArray = new String[4];
        }

        this.titleArray[0] = getParamSettingText();
        for (int i = 0, j = 1; i < 3; ++i, ++j) {
            // With decimal length 2, a stored DIFF of 1234 becomes 1234/1000 = 1.234, shown as
            // "DIFF:1.23".
            this.titleArray[j] = PARAM_LABELS[i]
                    + formatNumberWithDecimal(
                            (float) (this.mPaintData[index][2 + i] / Math.pow(10, this.stockVo.getmDecimalLen() + 1)),
                            decimalDigits);
        }
    }

    @Override
    public boolean support() {
        String code = this.stockVo.getCode();
        if (Functions.isIndexCode(code) || "SZ399006".equalsIgnoreCase(code)) {
            return true;
        }

        else if (Functions.isIndustry(this.stockVo)) {
            return true;
        }

        else if (Functions.isFutures(code)) {
            return true;
        }

        else if (Functions.isHkIndex(code)) {
            return true;
        }

        else if (Functions.isHkStock(this.stockVo.getType())) {
            return true;
        }

        else if (Functions.isNyseIndex(this.stockVo.getType(), this.stockVo.getMarketType())) {
            return true;
        }

        else if (Functions.isNyseStock(this.stockVo.getType(), this.stockVo.getMarketType())) {
            return true;
        }

        else if (Functions.isLondonGold(this.stockVo)) {
            return true;
        }

        else if (Functions.isDowJonesLondonGold(this.stockVo)) {
            return true;
        }

        else if (Functions.isWesternCrudeOilFutures(this.stockVo.getType(), this.stockVo.getMarketType())) {
            return true;
        }

        else if (null != this.decision && this.decision.support("MACD")) {
            return true;
        }

        return false;
    }

    @Override
    protected void updateLabels() {
        if (null == this.scaleLabels) {
            this.scaleLabels = new String[3];
        }

        final int decimalDigits = this.stockVo.getmDecimalLen();
        // Labels are the top, middle and bottom of the range. With 2 decimals, max 500 shows as
        // "0.50" and min −300 as "-0.30".
        final double yDivider = Math.pow(10, decimalDigits + 1);
        this.scaleLabels[0] = formatNumberWithDecimal((float) (this.max / yDivider), decimalDigits);
        this.scaleLabels[1] = formatNumberWithDecimal((float) ((this.max + this.min) / 2 / yDivider), decimalDigits);
        this.scaleLabels[2] = formatNumberWithDecimal((float) (this.min / yDivider), decimalDigits);
    }

    @Override
    protected void updateMaxMinAndDistance() {
        final int minuteDataLen = this.stockVo.getMinLength();

        // Starting both at 0 keeps zero inside the range, so max is never below 0 and min never
        // above 0. Only DIFF, DEA and MACD are scanned, not the EMAs.
        this.max = 0;
        this.min = 0;
        for (int i = 0; i < minuteDataLen; ++i) {
            int currMax = Math.max(
                    Math.max(Math.max(this.mPaintData[i][2], this.mPaintData[i][3]), this.mPaintData[i][4]), this.max);
            this.max = currMax;

            int currMin = Math.min(
                    Math.min(Math.min(this.mPaintData[i][2], this.mPaintData[i][3]), this.mPaintData[i][4]), this.min);
            this.min = currMin;
        }

        // Because max ≥ 0 ≥ min, this equals max − min; for example, 500 and −300 give 800.
        this.distance = Math.abs(this.max) + Math.abs(this.min);
    }

    @Override
    public int[][] getPaintData() {
        // Returns the same array that doParam fills, not a copy.
        return this.mPaintData;
    }
}
