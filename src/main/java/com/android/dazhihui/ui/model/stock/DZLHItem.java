/*
 * Mutable holder for a stock code, a stock name and an sszt string. The constructor sets all three
 * together, and the setters change them one at a time.
 */
package com.android.dazhihui.ui.model.stock;

public class DZLHItem {
	private String stockcode;
	private String stockname;
	private String sszt;
	/**
	 * @param stockcode 股票代码
	 * @param stockname 股票名称
	 */
	public DZLHItem(String stockcode, String stockname, String sszt) {
		super();
		this.stockcode = stockcode;
		this.stockname = stockname;
		this.sszt = sszt;
	}

	/**
	 * sszt is stored and returned exactly as given, with no parsing.
	 */
	public String getSszt() {
		return sszt;
	}

	public String getStockcode() {
		return stockcode;
	}

	public String getStockname() {
		return stockname;
	}

	public void setSszt(String sszt) {
		this.sszt = sszt;
	}

	public void setStockcode(String stockcode) {
		this.stockcode = stockcode;
	}

	public void setStockname(String stockname) {
		this.stockname = stockname;
	}

}
