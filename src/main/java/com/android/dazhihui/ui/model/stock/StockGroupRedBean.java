/*
 * Plain holder that pairs one stock string with a list of group strings, reached only through its
 * getters and setters.
 */
package com.android.dazhihui.ui.model.stock;

import java.util.List;

public class StockGroupRedBean {

	private List<String> group;
	private String stock;

	public List<String> getGroup() {
		return group;
	}

	public void setGroup(List<String> group) {
		this.group = group;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}
}
