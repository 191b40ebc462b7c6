/*
 * Plain holder for one menu entry with four string fields, each read and written only through its
 * own getter and setter with no validation, so any field stays null until set; the underscore in
 * flag_id carries into the names getFlag_id and setFlag_id.
 */
package com.android.dazhihui.ui.model.stock;

/**
 * 获取菜单item的模型
 */
public class TopMenuItem {

	/**
	 * flag_id : 方案ID
	 **/
	private String flag_id;
	/**
	 * menuname : 选股名称
	 **/
	private String menuname;
	/**
	 * callurl : 跳转地址
	 **/
	private String callurl;
	/**
	 * imagepath : 图片
	 **/
	private String imagepath;

	public String getCallurl() {
		return callurl;
	}

	public String getFlag_id() {
		return flag_id;
	}

	public String getImagepath() {
		return imagepath;
	}

	public String getMenuname() {
		return menuname;
	}

	public void setCallurl(String callurl) {
		this.callurl = callurl;
	}

	public void setFlag_id(String flag_id) {
		this.flag_id = flag_id;
	}

	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}

	public void setMenuname(String menuname) {
		this.menuname = menuname;
	}

}
