/*
 * Supplies the open-interest line of the intraday chart. support reports whether the stock carries
 * open interest, and doParam adopts the stock's minute data array as paint data when its first row
 * has at least five columns. updateMaxMinAndDistance scans column 4 for the scale range,
 * updateLabels turns that range into top, middle and bottom labels, and setCurrentIndex fills the
 * title with the value at a chosen minute. The range method reads mPaintData without a null check,
 * so doParam must have set it first.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.util.Functions;

/**
 * 本地盘中指标参数 - 持仓量(Chicang Liang)
 */
class MinParamCcl extends LocalMinParamBase<int[][]> {

    MinParamCcl(final StockVo stockVo) {
        super(stockVo);
    }

    @Override public boolean support() {
        return Functions.hasOpenInterest(stockVo);
    }

    @Override
    public void doParam() {
        int[][] minData = stockVo.getMinData();
        if (minData != null &&
                minData.length != 0 &&
                minData[0] != null &&
                minData[0].length >= 5) {
            // The stock's own array is kept, not copied; if the check fails, mPaintData keeps its
            // earlier value.
            mPaintData = minData;
        }
    }

    @Override
    protected void updateMaxMinAndDistance() {
        // The loop runs to getMinLength rather than the array length, so the array must have at
        // least that many rows.
        int len = stockVo.getMinLength();
        max = 0; min = 0;
        int data;
        for (int i = 0; i < len; i++) {
            data = mPaintData[i][4]; // 持仓量存放在下标4
            // The first point seeds max and min even when it is zero; later zeros are skipped. For
            // values 0, 500, 300 this gives max 500 and min 0.
            if (i == 0) {
                max = data;
                min = max;
            } else if (data != 0) {
                max = Math.max(max, data);
                min = Math.min(min, data);
            }
        }
        // Adds absolute values: max 500 and min 300 give 800.
        distance = Math.abs(max) + Math.abs(min);
    }

    @Override
    protected void updateLabels() {
        if (scaleLabels == null) {
            scaleLabels = new String[3];
        }
        scaleLabels[0] = Functions.formatNumberText(String.valueOf((long) max));
        // Integer division truncates: max 501 and min 300 give a middle label of 400.
        scaleLabels[1] = Functions.formatNumberText(String.valueOf(((long) max + (long) min) / 2));
        scaleLabels[2] = Functions.formatNumberText(String.valueOf((long) min));
    }

    @Override
    public int[][] getPaintData() {
        return mPaintData;
    }

    @Override
    public void setCurrentIndex(int index) {
        if (mPaintData == null) {
            return;
        }

        if (index >= stockVo.getMinLength() || index < 0) {
            // An out-of-range index falls back to the last minute: -1 with 240 points becomes 239.
            index = stockVo.getMinLength() - 1;
        }

		/*Name of The Param*/
        if (titleArray == null) {
            titleArray = new String[2];
        }
        titleArray[0] = getParamSettingText();

		/*Param value*/
        // 传入的index处没有持仓量时，向前找最近有持仓量的数据显示
        while (mPaintData[index][4] == 0 && index > 0) {
            index--;
        }
        titleArray[1] = String.valueOf(mPaintData[index][4]);
    }

    private String getParamSettingText() {
        return "持仓量  ";
    }
}
