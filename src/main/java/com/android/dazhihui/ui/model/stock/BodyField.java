/*
 * Holds the parameters of a request body as strings. Each constructor fills one combination of
 * type, page, stocks or stock, key, subtype, token and opid. It turns int arguments into decimal
 * text and leaves the remaining fields at their defaults: empty strings, and page 0.
 */
package com.android.dazhihui.ui.model.stock;

public class BodyField extends FieldBase {
	// 终端请求获取数据包类型
	private String type = "";
	// 终端请求获取包页码
	private String page = "0";
	// 代码列表
	private String stocks = "";
	private String stock = "";
	private String key = "";
	private String subtype = "";
	private String token = "";
	private String opid = "";

	public String getToken() {
		return token;
	}

	public String getType() {
		return type;
	}

	public BodyField(String key) {
		super();
		this.key = key;
	}

	public BodyField(int type, int page, String stocks) {
		this.type = String.valueOf(type);
		this.page = String.valueOf(page);
		this.stocks = stocks;
	}

	public BodyField(int type, String stock) {
		this.type = String.valueOf(type);
		// page is not a parameter here, so this assigns the field to itself and page stays 0.
		this.page = String.valueOf(page);
		this.stock = stock;
	}

	public BodyField(int type, int page, String stock, boolean isQumim) {
		this.type = String.valueOf(type);
		this.page = String.valueOf(page);
		this.stock = stock;
	}

	public BodyField(int type, int subtype, String token, int page) {
		this.type = String.valueOf(type);
		this.subtype = String.valueOf(subtype);
		this.token = token;
		this.page = String.valueOf(page);
	}

	public BodyField(int type, String opid, int page) {
		super();
		this.type = String.valueOf(type);
		this.opid = opid;
		this.page = String.valueOf(page);
	}

}
