/*
 * Computes three intraday RSI lines from a StockVo's minute prices, one for each of the three
 * periods in AppConfig's RSI parameters. doParam smooths gains and absolute price changes for each
 * period in local arrays, then stores each RSI in mPaintData, scaled to 0..1000.
 * updateMaxMinAndDistance and setCurrentIndex read that array afterwards, so doParam has to run
 * first. The scale labels are fixed at 1000, 500 and 0 and do not depend on the data.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;

/**
 * 计算分时RSI指标参数
 *
 */
class MinParamRsi extends LocalMinParamBase<int[][]> {

	private static final String[] PARAM_LABELS = { 
		"RSI1:",
		"RSI2:",
		"RSI3:" 
	};
	
	MinParamRsi(StockVo v) {
		super(v);
	}

	// 四舍五入取整
	private static int doubleToInt(double d) {
		// Rounding mode 4 is BigDecimal.ROUND_HALF_UP, so 749.5 becomes 750.
		return new BigDecimal(d).setScale(0, 4).intValue();
	}
	
	@Override public boolean support() {
		return Functions.supportsMinuteIndex(stockVo);
	}
	
	private String getParamSettingText() {
		String result = "";
		int[] values = AppConfig.getInstance().getRsiParams();
		if(values != null) {
			StringBuilder builder = new StringBuilder().append("RSI(");
			for(int index = 0; index < values.length; index++) {
				builder.append(values[index]);
				if(index < values.length - 1) {
					builder.append(",");
				}
			}
			builder.append(")  ");
			result = builder.toString();
		}
		return result;
	}

	@Override protected void updateLabels() {
		if(scaleLabels == null) {
			scaleLabels = new String[3];
		}
		scaleLabels[0] = NumberFormatter.formatScaled(1000, 1);
		scaleLabels[1] = NumberFormatter.formatScaled(500, 1);
		scaleLabels[2] = NumberFormatter.format(0, 1);
	}

	@Override protected void updateMaxMinAndDistance() {
		int length = stockVo.getMinLength();
		max = min = 0;
		for(int index = 0; index < length; index++) {
			max = Math.max(Math.max(Math.max(mPaintData[index][0], mPaintData[index][1]), mPaintData[index][2]), max);
			min = Math.min(Math.min(Math.min(mPaintData[index][0], mPaintData[index][1]), mPaintData[index][2]), min);
		}
		distance = Math.abs(max) + Math.abs(min);
	}

	@Override public void doParam() {
		int[] plist = AppConfig.getInstance().getRsiParams();

		int[][] minData = stockVo.getMinData();
		int length = minData.length;
		if(mPaintData == null || mPaintData.length != length) {
			mPaintData = new int[length][3];
		}
		double u = 0;
		double d = 0;
		int i = 1;

		int minLength = stockVo.getMinLength();
		int p0 = plist[0];
		int p1 = plist[1];
		int p2 = plist[2];

		double[] avg0 = new double[minData.length];
		double[] avg1 = new double[minData.length];
		double[] avg2 = new double[minData.length];

		double[] avg00 = new double[minData.length];
		double[] avg11 = new double[minData.length];
		double[] avg22 = new double[minData.length];

		double T = 0.0;
		double var = 0.0, max_va = 0.0;
		for (i = 1; i < minLength; i++)
		{
			// Column 1 is the price. max_va adds up every gain and T every fall (as a negative
			// total) since the first minute; both are used only to seed each average.
			var = minData[i][1] - minData[i-1][1];
			if (var > 0) max_va += var;
			else
				T += var;



			u = var>0 ? var : 0;
			d = Math.abs(var);

			// Before a period is filled, its averages stay 0. At i == p the seed is the mean gain
			// and mean absolute change over changes 1..p. After that, each average is smoothed as
			// (new + (p-1)*previous)/p. For example, with p0 = 6 and gains totalling 3 and falls
			// totalling -1 by i = 6, avg0 = 0.5, avg00 ≈ 0.667 and RSI = 0.5*1000/0.667 = 750.
			if (i < p0)
			{
				avg0[i] = 0;
				avg00[i] = 0;
			}
			else if (i == p0)
			{
				avg0[i] = max_va / p0;
				avg00[i] = (max_va + Math.abs(T)) / p0;
			}
			else
			{
				avg0[i] = (u + (1.0 * (p0 - 1)) * avg0[i - 1]) / p0;
				avg00[i] = (d + (1.0 * (p0 - 1)) * avg00[i - 1]) / p0;
			}

			if (i < p1)
			{
				avg1[i] = 0;
				avg11[i] = 0;
			}
			else if (i == p1)
			{
				avg1[i] = max_va / p1;
				avg11[i] = (max_va + Math.abs(T)) / p1;
			}
			else
			{
				avg1[i] = (u + (1.0 * (p1 - 1)) * avg1[i - 1]) / p1;
				avg11[i] = (d + (1.0 * (p1 - 1)) * avg11[i - 1]) / p1;
			}

			if (i < p2)
			{
				avg2[i] = 0;
				avg22[i] = 0;
			}
			else if (i == p2)
			{
				avg2[i] = max_va / p2;
				avg22[i] = (max_va + Math.abs(T)) / p2;
			}
			else
			{
				avg2[i] = (u + (1.0 * (p2 - 1)) * avg2[i - 1]) / p2;
				avg22[i] = (d + (1.0 * (p2 - 1)) * avg22[i - 1]) / p2;
			}
		}

		// Rows at or past getMinLength keep zero averages and so get 0. Zero total movement also
		// gives 0 rather than a division by zero, and row 0 is never written here.
		for (i = 1; i < minData.length; i++)
		{
			if(i >= p0 && avg00[i] != 0){
				mPaintData[i][0] = doubleToInt(avg0[i] * 1000.0 / avg00[i]);
			}else{
				mPaintData[i][0] = 0;
			}
			if(i >= p1 && avg11[i] != 0){
				mPaintData[i][1] = doubleToInt(avg1[i] * 1000.0 / avg11[i]);
			}else{
				mPaintData[i][1] = 0;
			}
			if(i >= p2 && avg22[i] != 0){
				mPaintData[i][2] = doubleToInt(avg2[i] * 1000.0 / avg22[i]);
			}else{
				mPaintData[i][2] = 0;
			}
		}
	}

	@Override public void setCurrentIndex(int index) {
		if (mPaintData == null) {
			return;
		}
		// An out-of-range index falls back to the latest minute. titleArray[0] holds the parameter
		// text, for example "RSI(6,12,24)  " for those parameters.
		if(index >= stockVo.getMinLength() || index < 0) {
			index = stockVo.getMinLength() - 1;
		}
		if(titleArray == null) {
			titleArray = new String[4];
		}
		
		titleArray[0] = getParamSettingText();
		for(int j = 0; j < 3; j++) {
			titleArray[j + 1] = PARAM_LABELS[j] + NumberFormatter.formatScaled(mPaintData[index][j], 1);
		}
	}
}
