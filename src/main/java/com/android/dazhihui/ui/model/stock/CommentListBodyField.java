/*
 * Holds type, opid and page for a comment list request, with the int type and page stored as
 * decimal text.
 */
package com.android.dazhihui.ui.model.stock;

public class CommentListBodyField extends FieldBase {
	private String type = "";
	private String opid = "";
	private String page = "0";

	public String getType() {
		return type;
	}

	public CommentListBodyField(int type, String opid, int page) {
		super();
		this.type = String.valueOf(type);
		this.opid = opid;
		this.page = String.valueOf(page);
	}
}
