/*
 * Keeps volume-weighted average prices and total volumes for the buy and sell sides of a stock's
 * order book, in two sets. onFiveRangeChange computes the level1 set from the stock's five-range
 * rows, once at construction and again on each later call. The level2 set is only stored through
 * the public setters. Each getter returns the level2 value when StockFilter reports a level2 limit
 * for the stock and the level1 value otherwise, so level2 values read as 0 until they are set.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.ui.screen.stock.StockFilter;

/**
 * 前端五档数据统计和计算类
 * 
 */
public class BuySellPriceVolume {
	/**
	 * 股票数据
	 * */
	private final StockVo stockVo;
	/**
	 * 通过计算得到的LEVEL1买入均价
	 * */
	private int level1AverageBuyPrice;
	/**
	 * 通过计算得到的LEVEL1卖出均价
	 * */
	private int level1AverageSellPrice;
	/**
	 * 通过计算得到的LEVEL1买入总数量
	 * */
	private long level1TotalBuyVolume;
	/**
	 * 通过计算得到的LEVEL1卖出总数量
	 * */
	private long level1TotalSellVolume;

	/**
	 * level2买入均价
	 * */
	private int level2AverageBuyPrice;
	/**
	 * level2卖出均价
	 * */
	private int level2AverageSellPrice;
	/**
	 * level2买入总数量
	 * */
	private long level2TotalBuyVolume;
	/**
	 * level2卖出总数量
	 * */
	private long level2TotalSellVolume;

	/**
	 * 通过level2以及level1得到最终买入价格
	 * */
	public int getAverageBuyPrice() {
		if (haveLevel2Limit()) {
			return level2AverageBuyPrice;
		} else {
			return level1AverageBuyPrice;
		}
	}

	/**
	 * 通过level2以及level1得到最终卖出价格
	 * */
	public int getAverageSellPrice() {
		if (haveLevel2Limit()) {
			return level2AverageSellPrice;
		} else {
			return level1AverageSellPrice;
		}
	}

	/**
	 * 通过level2以及level1得到最终买入数量
	 * */
	public long getTotalBuyVolume() {
		if (haveLevel2Limit()) {
			return level2TotalBuyVolume;
		} else {
			return level1TotalBuyVolume;
		}
	}

	/**
	 * 通过level2以及level1得到最终卖出数量
	 * */
	public long getTotalSellVolume() {
		if (haveLevel2Limit()) {
			return level2TotalSellVolume;
		} else {
			return level1TotalSellVolume;
		}
	}

	/*
	 * 判断是否有level2的5档限制
	 */
	private boolean haveLevel2Limit() {
		return StockFilter.hasLevel2Limit(stockVo);
	}

	/**
	 * 实时行情五档详情变化做出的回应
	 * */
	void onFiveRangeChange() {
		int[][] fiveRange = stockVo.getMinFiveRange();

		level1TotalBuyVolume = 0;
		level1TotalSellVolume = 0;

		level1AverageBuyPrice = 0;
		level1AverageSellPrice = 0;

		if (fiveRange != null && fiveRange.length > 0) {
			// Rows before the midpoint are sells and the rest are buys. With an odd count the
			// extra row goes to the buy side, so 11 rows give 5 sells and 6 buys.
			int medianSize = fiveRange.length / 2;

			long totalMoney = 0;

			// 前半部分为卖盘
			for (int i = 0; i < medianSize; i++) {
				int price = fiveRange[i][0];
				int volume = fiveRange[i][1];

				level1TotalSellVolume += volume;

				// The cast widens to long before multiplying, so price times volume cannot
				// overflow int.
				totalMoney += (long) price * volume;
			}

			if (level1TotalSellVolume > 0) {
				// Average is total money divided by total volume, rounded. Prices 10 and 20 with
				// volumes 100 and 300 give 7000 over 400, which is 17.5 and rounds to 18. A zero
				// total volume skips the division and leaves the average at 0.
				level1AverageSellPrice = Math.round(totalMoney * 1f / level1TotalSellVolume);
			}

			totalMoney = 0;

			// 后半部分为买盘
			for (int i = medianSize; i < fiveRange.length; i++) {
				int price = fiveRange[i][0];
				int volume = fiveRange[i][1];

				level1TotalBuyVolume += volume;

				totalMoney += (long) price * volume;
			}

			if (level1TotalBuyVolume > 0) {
				level1AverageBuyPrice = Math.round(totalMoney * 1f / level1TotalBuyVolume);
			}
		}
	}

	BuySellPriceVolume(StockVo stockVo) {
		this.stockVo = stockVo;
		// 首次初始化
		onFiveRangeChange();
	}

	/**
	 * 设置level2买入均价
	 * */
	public void setAverageBuyPrice(int price) {
		this.level2AverageBuyPrice = price;
	}

	/**
	 * 设置level2卖出均价
	 * */
	public void setAverageSellPrice(int price) {
		this.level2AverageSellPrice = price;
	}

	/**
	 * 设置level2买入总量
	 * */
	public void setTotalBuyVolume(int volume) {
		this.level2TotalBuyVolume = volume;
	}

	/**
	 * 设置level2卖出总量
	 * */
	public void setTotalSellVolume(int volume) {
		this.level2TotalSellVolume = volume;
	}
}
