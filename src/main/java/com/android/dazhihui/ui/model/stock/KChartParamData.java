/*
 * Computes and caches technical-indicator series for the K-line bars of the StockVo passed to
 * onDataChange, and serves each series through the IndicatorData getters. prepareData picks one
 * indicator by KParam, reads its period parameters through IndicatorParamHelper, allocates a
 * result array with one row per bar and has StockIndicators fill it. doAvg fills the price
 * averages separately. onDataChange must run before any computation, and it only swaps the source,
 * so cached results stay stale until recomputed.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.ui.screen.chart.IndicatorParamHelper;
import com.android.dazhihui.ui.screen.chart.IndicatorData;
import com.android.dazhihui.ui.widget.kline.KParam;
import com.android.dazhihui.ui.widget.stockchart.StockIndicators;

public class KChartParamData implements IndicatorData {
	
	/**
	 * Source of the bar data; null until onDataChange, and every do* method dereferences it.
	 */
	private StockVo mStockVo;

	/*所有的指标结果数据*/
	private long[][] mAvgPrice;//收盘价均线
	private long[][] mAvgVol;//成交量均线
	private long[][] mAvgCje;//成交额均线
	private int[][] mBias;//乖离
	private int[][] mKdj;
	private int[][] mRsi;
	private int[][] mDma;
	private int[] mCci;
	private int[][] mWr;
	private int[][] mMacd;
	
	private void doBIAS() {
		int[] params = getBiasParams();
		int[][] kdata = mStockVo.getKData();
		mBias = new int[kdata.length][3];
		StockIndicators.calcBias(params, kdata, mBias);
	}

	private void doCCI() {
		int[] prms = getCciParams();
		int[][] kdata = mStockVo.getKData();
		mCci = new int[kdata.length];
		// Only the first CCI parameter is used, and the result holds one value per bar, hence the
		// one-dimensional array.
		StockIndicators.calcCci(prms[0], kdata, mCci);
	}

	private void doCjeAvg() {
			int[][] kdata = mStockVo.getKData();
			int[] cjprms = getCjeParams();
			// The column count follows the number of configured periods, so three periods over 500
			// bars give a 500 x 3 array; the averaged series comes from getKAmountData, not from
			// the kdata rows.
			mAvgCje = new long[kdata.length][cjprms.length];
			long[] cje = mStockVo.getKAmountData();
			StockIndicators.calcMovingAverageOfSeries(kdata, cjprms,
					mAvgCje, cje);
	}

	private void doDMA() {
		int[] params = getDmaParams();
		int[][] kdata = mStockVo.getKData();
		mDma = new int[kdata.length][2];
		// DMA output takes two columns per bar and is filled by calcMacd using the DMA parameters.
		StockIndicators.calcMacd(params, kdata, mDma);
	}

	private void doKDJ() {
		int[] params = getKdjParams();
		int[][] kdata = mStockVo.getKData();
		mKdj = new int[kdata.length][3];
		StockIndicators.calcKdj(params, kdata, mKdj);
	}

	private void doMACD() {
		int[] prms = getMacdParams();
		int[][] kdata = mStockVo.getKData();
		// Five columns per bar are reserved for the output of calcEmaLines.
		mMacd = new int[kdata.length][5];
		StockIndicators.calcEmaLines(prms, kdata, mMacd);
	}

	private void doRSI() {
		int[] params = getRsiParams();
		int[][] kdata = mStockVo.getKData();
		mRsi = new int[kdata.length][3];
		StockIndicators.calcRsi(params, kdata, mRsi);
	}

	private void doVolAvg() {
		int[][] kdata = mStockVo.getKData();
		int[] volprms = getVolParams();
		// Same layout as the amount averages, but the series comes from getKVolData and is
		// averaged by calcMovingAverageOfSeries2.
		mAvgVol = new long[kdata.length][volprms.length];
		long[] vol = mStockVo.getKVolData();
		StockIndicators.calcMovingAverageOfSeries2(kdata, volprms,
				mAvgVol, vol);
	}

	private void doWR() {
		int[] params = getWrParams();
		int[][] kdata = mStockVo.getKData();
		mWr = new int[kdata.length][2];
		StockIndicators.calcWilliamsR(params, kdata, mWr);
	}

	/**
	 * Public and not reached from prepareData, so callers must invoke it themselves before
	 * getAvgPrice returns data.
	 */
	public void doAvg() {
			int[] maprms = getMaParams();
			int[][] kdata = mStockVo.getKData();
			mAvgPrice = new long[kdata.length][maprms.length];
			StockIndicators.calcMovingAverages(kdata, maprms, mAvgPrice);
	}

	@Override
	public long[][] getAvgCje() {
		return mAvgCje;
	}

	@Override
	 public long[][] getAvgPrice() {
		return mAvgPrice;
	}

	@Override
	public long[][] getAvgVol() {
		return mAvgVol;
	}

	@Override
	public int[][] getBias() {
		return mBias;
	}

	@Override
	public int[] getCci() {
		return mCci;
	}

	@Override
	public int[][] getDma() {
		return mDma;
	}

	@Override
	public int[][] getKdj() {
		return mKdj;
	}

	@Override
	public int[][] getMacd() {
		return mMacd;
	}

	@Override
	public int[][] getRsi() {
		return mRsi;
	}

	@Override
	public int[][] getWr() {
		return mWr;
	}
	
	/**
	 * Stores the reference only; arrays computed earlier are kept, so call prepareData or doAvg
	 * afterwards to refresh them.
	 */
	public void onDataChange(StockVo stockVo){
		mStockVo = stockVo;
	}
	
	public void prepareData(KParam type) {
		// A null type is ignored, and KParam values without a case fall to default and leave every
		// result untouched.
		if(type == null) return;
		switch (type) {
		case CJE:
			doCjeAvg();
			break;
		case VOL:
			doVolAvg(); 
			break;
		case MACD:
			doMACD();
			break;
		case KDJ:
			doKDJ();
			break;
		case RSI:
			doRSI();
			break;
		case BIAS:
			doBIAS();
			break;
		case CCI:
			doCCI();
			break;
		case WR:
			doWR();
			break;
		case DMA:
			doDMA();
			break;
		default:
			break;
		}
	}

	@Override
	public int[] getParamsFor(KParam type) {
		// Lookup and formatting go to IndicatorParamHelper with this instance, the same helper the
		// get*Params methods use to supply the do* computations.
		return IndicatorParamHelper.getParamsFor(this, type);
	}

	@Override
	public String formatParamsFor(KParam type) {
		return IndicatorParamHelper.formatParamsFor(this, type);
	}

	@Override
	public int[] getMaParams() {
		return IndicatorParamHelper.getMaDefaults(this);
	}

	@Override
	public int[] getVolParams() {
		return IndicatorParamHelper.getVolDefaults(this);
	}

	@Override
	public int[] getBiasParams() {
		return IndicatorParamHelper.getBiasDefaults(this);
	}

	@Override
	public int[] getCjeParams() {
		return IndicatorParamHelper.getCjeDefaults(this);
	}

	@Override
	public int[] getKdjParams() {
		return IndicatorParamHelper.getKdjDefaults(this);
	}

	@Override
	public int[] getRsiParams() {
		return IndicatorParamHelper.getRsiDefaults(this);
	}

	@Override
	public int[] getDmaParams() {
		return IndicatorParamHelper.getDmaDefaults(this);
	}

	@Override
	public int[] getCciParams() {
		return IndicatorParamHelper.getCciDefaults(this);
	}

	@Override
	public int[] getWrParams() {
		return IndicatorParamHelper.getWrDefaults(this);
	}

	@Override
	public int[] getMacdParams() {
		return IndicatorParamHelper.getMacdDefaults(this);
	}
}
