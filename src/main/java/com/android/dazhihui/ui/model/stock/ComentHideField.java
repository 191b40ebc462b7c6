/*
 * Holds a type, opid and page for a request, with type stored as decimal text. page is 1 unless
 * the three-argument constructor sets it.
 */
package com.android.dazhihui.ui.model.stock;

public class ComentHideField extends FieldBase {
	private String type = "";

	private String opid = "";
	private String page = "1";

	public String getType() {
		return type;
	}

	public ComentHideField(int type, String opid) {
		super();
		this.type = String.valueOf(type);
		this.opid = opid;
	}

	public ComentHideField(int type, String opid,String page) {
		super();
		this.type = String.valueOf(type);
		this.opid = opid;
		this.page = page;
	}
}
