/*
 * Holds one buy or sell trade record as five strings that are fixed at construction and only read
 * back through getters; toString prints all five for logging.
 */
package com.android.dazhihui.ui.screen.stock.offlinecapital;

/**买入卖出成交数据结构
 * */
public class OfflineCapitalDRCJItem {
	
	private String entrustName;//买入卖出显示字符
	
	private String buyOrSell;//买入卖出
	
	private String price;//price

	private String amount;

	private String code;
	
	/**
	 * Argument order differs from field order: buyOrSell comes before entrustName, so callers pass
	 * the raw side first and its display text second.
	 */
	public OfflineCapitalDRCJItem(String buyOrSell, String entrustName, String price, String amount, String code) {
		this.buyOrSell = buyOrSell;
		this.entrustName = entrustName;
		this.price = price;
		this.amount = amount;
		this.code = code;
					
	}

	public String getAmount() {
		return amount;
	}

	public String getBuyOrSell() {
		return buyOrSell;
	}

	public String getCode() {
		return code;
	}

	public String getEntrustName() {
		return entrustName;
	}

	public String getPrice() {
		return price;
	}

	@Override
	public String toString() {
		return "OfflineCapitalDRCJItem{" +
				"entrustName='" + entrustName + '\'' +
				", buyOrSell='" + buyOrSell + '\'' +
				", price='" + price + '\'' +
				", amount='" + amount + '\'' +
				", code='" + code + '\'' +
				'}';
	}
}
