/*
 * Computes an intraday KDJ indicator from a StockVo's minute prices and prepares its chart scale
 * and title text. doParam fills mPaintData with K, D and J for each minute, scaled by 100, so 5000
 * means 50.0. updateMaxMinAndDistance and updateLabels read that array to size the chart, and
 * setCurrentIndex formats one row for the title, so doParam has to run before them. The window
 * length and the two smoothing lengths come from the KDJ parameters in AppConfig.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;

/**
 * 分时KDJ指标
 */

class MinParamKdj extends LocalMinParamBase<int[][]> {

	private static final String[] PARAM_LABELS = { 
		"K:",
		"D:",
		"J:" 
	};
	
	MinParamKdj(StockVo v) {
		super(v);
	}

	/**
	 * Joins the configured parameters into a label, so {9,3,3} becomes "KDJ(9,3,3)  "; null
	 * parameters give an empty string.
	 */
	private String getParamSettingText() {
		String result = "";
		int[] values = AppConfig.getInstance().getKdjParams();
		if(values != null) {
			StringBuilder builder = new StringBuilder().append("KDJ(");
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
	
	@Override public boolean support() {
		return Functions.supportsMinuteIndex(stockVo);
	}
	
	@Override protected void updateLabels() {
		if(scaleLabels == null) {
			scaleLabels = new String[3];
		}
		scaleLabels[0] = NumberFormatter.format(max / 100f, 1);
		scaleLabels[1] = NumberFormatter.format(((max + min) / 2f) / 100f, 1);
		scaleLabels[2] = NumberFormatter.format(min / 100f, 1);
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
		int[] klist = AppConfig.getInstance().getKdjParams();
		int[][] minData = stockVo.getMinData();
		int length = minData.length;
		if(mPaintData == null || mPaintData.length != length) {
			mPaintData = new int[length][3];
		}
		// K, D and J start at 50.0 (scaled), so the first recursive step has a previous value to
		// use.
		mPaintData[0][0] = 5000;
		mPaintData[0][1] = 5000;
		mPaintData[0][2] = 5000;
		int highest = 0;
		int lowest = 0;
		int diff = 0;

		for (int i=1; i< stockVo.getMinLength(); i++)
		{
			// Scans the last klist[0] prices ending at minute i and stops at the start of the
			// series; column 1 of each minute row is the price.
			for (int z=0; z< klist[0]; z++)
			{
				//找出N日的RSV的最高最低价格
				if (z==0)
				{
					highest = minData[i-z][1];//用最后价格
					lowest = minData[i-z][1];
				}

				if ((i-z) < 0) break;

				if (lowest > minData[i-z][1]) 
					lowest =  minData[i-z][1];

				if (highest < minData[i-z][1])
					highest = minData[i-z][1];

			}

			diff = highest - lowest;
			// A flat window would divide by zero, so the divisor becomes 1, which gives an RSV of
			// 0.
			if (diff==0) diff = 1;

			// RSV places the price in 0..10000 within the window's low–high range. For example,
			// with parameters {9,3,3}, a previous K and D of 5000 and an RSV of 10000, K =
			// (5000*2+10000)/3 = 6666, D = (5000*2+6666)/3 = 5555 and J = 3*6666-2*5555 = 8888,
			// each truncated by integer division.
			int rsv = (int)((double)(minData[i][1] - lowest)*10000/(double)diff);
			mPaintData[i][0] = (mPaintData[i-1][0]*(klist[1]-1)+rsv)/klist[1];
			mPaintData[i][1] = (mPaintData[i-1][1]*(klist[2]-1)+mPaintData[i][0])/klist[2];

			mPaintData[i][2] = 3*mPaintData[i][0] - 2 *mPaintData[i][1];
		}
	}
	
	@Override public void setCurrentIndex(int index) {
		if (mPaintData == null) {
			return;
		}
		// An out-of-range index falls back to the latest minute.
		if(index >= stockVo.getMinLength() || index < 0) {
			index = stockVo.getMinLength() - 1;
		}
		if(titleArray == null) {
			titleArray = new String[4];
		}

		titleArray[0] = getParamSettingText();
		for(int j = 0; j < 3; j++) {
			titleArray[j + 1] = PARAM_LABELS[j] + NumberFormatter.format(mPaintData[index][j]/100f, 1);
		}
	}
}
