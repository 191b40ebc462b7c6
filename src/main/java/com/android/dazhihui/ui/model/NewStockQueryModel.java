/*
 * Plain mutable holder of eight String fields, each read and written through its own getter and
 * setter, with no validation, conversion or derived values.
 */
package com.android.dazhihui.ui.model;

public class NewStockQueryModel {
	   /**
	    * Every field starts null and stays null until its setter runs, so any getter can return
	    * null for a partly filled instance.
	    */
	   private String     stockCode;
	   private String     stockName  ;
	   private String     phNum;
	   private String     beginPh ;
	   private String     finishDate;
	   private String     zqPrice;
	   private String     zqNum ;
	   private String     zqDate ;
	/**
	 * Getters hand back the stored String as is; values keep whatever text form the caller passed
	 * in, so numeric or date fields must be parsed by the caller.
	 */
	public String getBeginPh() {
		return beginPh;
	}
	public String getFinishDate() {
		return finishDate;
	}
	public String getPhNum() {
		return phNum;
	}
	public String getStockCode() {
		return stockCode;
	}
	public String getStockName() {
		return stockName;
	}
	public String getZqDate() {
		return zqDate;
	}
	public String getZqNum() {
		return zqNum;
	}
	public String getZqPrice() {
		return zqPrice;
	}
	/**
	 * Setters accept null and overwrite without checks, so a later call replaces the earlier
	 * value.
	 */
	public void setBeginPh(String beginPh) {
		this.beginPh = beginPh;
	}
	public void setFinishDate(String finishDate) {
		this.finishDate = finishDate;
	}
	public void setPhNum(String phNum) {
		this.phNum = phNum;
	}
	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}
	public void setStockName(String stockName) {
		this.stockName = stockName;
	}
	public void setZqDate(String zqDate) {
		this.zqDate = zqDate;
	}
	public void setZqNum(String zqNum) {
		this.zqNum = zqNum;
	}
	public void setZqPrice(String zqPrice) {
		this.zqPrice = zqPrice;
	}
	   
}
