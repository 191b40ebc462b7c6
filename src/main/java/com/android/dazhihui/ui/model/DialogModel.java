/*
 * Accumulates label and value pairs for a dialog, kept in insertion order.
 */
package com.android.dazhihui.ui.model;

import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * Dialog数据存储类
 */
public class DialogModel {
	private  ArrayList<String[]> tableList = new ArrayList<String[]>();

	public static DialogModel create(){
		return new DialogModel();
	}



	public void add(String phrase, String val) {
		tableList.add(new String[] {Functions.toDisplayText(phrase), Functions.toDisplayText(val) });
	}


	/**
	 * Returns the live list rather than a copy, so a caller's edits change this model.
	 */
	public ArrayList<String[]> getTableList() {
		return tableList;
	}

}
