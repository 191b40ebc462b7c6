/*
 * Holds one offline capital account row as seven strings: the constructor fills every field, and
 * all but account can later be replaced through setters.
 */
package com.android.dazhihui.ui.screen.stock.offlinecapital;

/**代表离线资金表的数据结构
 */
public class OfflineCapitalEntrust {
	
	private String name;
	
	/**
	 * 同步状态 
	 */
	private String stateTongbu;
	
	/**
	 * 同步时间 
	 */
	private  String tongbuTime;
	
	/**
	 * 帐户
	 * */
	private String account;//帐户
	
	/**
	 * 可用资金 
	 */
	private String keyongzijin;
	
	/**
	 * Takes all seven values at once; status and remark are declared further down but are still
	 * assigned here, since field order does not matter to Java.
	 */
	public OfflineCapitalEntrust(String name,String stateTongbu,
			String tongbuTime,
			String account,
			String keyongzijin,
			String status,
			String remark){
		this.name = name;
		this.stateTongbu = stateTongbu;
		this.tongbuTime = tongbuTime;
		this.account = account;
		this.keyongzijin = keyongzijin;
		this.status = status;
		this.remark = remark;
	}

	/**
	 * account has no setter, so the value given to the constructor stays for the object's life.
	 */
	public String getAccount() {
		return account;
	}
	
	private String remark;
	
	

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setKeyongzijin(String keyongzijin) {
		this.keyongzijin = keyongzijin;
	}

	public String getKeyongzijin() {
		return keyongzijin;
	}

	public String getName() {
		return name;
	}

	public void setTongbuTime(String tongbuTime) {
		this.tongbuTime = tongbuTime;
	}

	public String getTongbuTime() {
		return tongbuTime;
	}

	/**
	 * Leaves out status and remark, so log output does not show them.
	 */
	@Override
	public String toString() {
		return "OfflineCapitalEntrust [name=" + name + ", stateTongbu="
				+ stateTongbu + ", tongbuTime=" + tongbuTime + ", account="
				+ account + ", keyongzijin=" + keyongzijin + "]";
	}

	private String status;
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getStatus() {
		return status;
	}
	
	public String getRemark() {
		return remark;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public void setStateTongbu(String stateTongbu) {
		this.stateTongbu = stateTongbu;
	}
	public String getStateTongbu() {
		return stateTongbu;
	}
	
}
