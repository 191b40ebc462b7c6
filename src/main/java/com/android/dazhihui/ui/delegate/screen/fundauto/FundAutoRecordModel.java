/*
 * Carries one auto-investment record as strings (fund name and code, date, amount, status, end and
 * entrust times, entrust number and serial number) so it can be passed between Android components
 * as a Parcelable. CREATOR calls the Parcel constructor, which reads the values back in the order
 * writeToParcel wrote them.
 */
package com.android.dazhihui.ui.delegate.screen.fundauto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 定投记录
 */
public class FundAutoRecordModel implements Parcelable{
	/** 基金名称 */
	private String name;
	/** 基金代码 */
	private String code;
	/** 日期 */
	private String date;
	/** 金额 */
	private String amount;
	/** 状态 */
	private String status;
	/** 结束时间 */
	private String endTime;
	/** 委托时间 */
	private String time;
	/** 委托编号 */
	private String entrustNo;
	/** 流水号 */
	private String serialNo;

	/**
	 * Leaves every field null until the setters fill it; writeString and readString carry nulls
	 * through the parcel.
	 */
	public FundAutoRecordModel() {
		super();
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * entrustNo and serialNo have setters but no getters here, yet both still travel through the
	 * parcel.
	 */
	public void setEntrustNo(String entrustNo) {
		this.entrustNo = entrustNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in the Parcel constructor: code, name, date,
		// amount, status, endTime, time, entrustNo, serialNo. Adding a field means changing both.
		dest.writeString(this.code);
		dest.writeString(this.name);
		dest.writeString(this.date);
		dest.writeString(this.amount);
		dest.writeString(this.status);
		dest.writeString(this.endTime);
		dest.writeString(this.time);
		dest.writeString(this.entrustNo);
		dest.writeString(this.serialNo);
	}

	/**
	 * Protected, so outside code gets instances through CREATOR or the no-arg constructor.
	 */
	protected FundAutoRecordModel(Parcel in) {
		this.code = in.readString();
		this.name = in.readString();
		this.date = in.readString();
		this.amount = in.readString();
		this.status = in.readString();
		this.endTime = in.readString();
		this.time = in.readString();
		this.entrustNo = in.readString();
		this.serialNo = in.readString();
	}

	/**
	 * Required by the Parcelable contract; newArray only allocates an array of nulls of the given
	 * size.
	 */
	public static final Creator<FundAutoRecordModel> CREATOR = new Creator<FundAutoRecordModel>() {
		@Override
		public FundAutoRecordModel createFromParcel(Parcel source) {
			return new FundAutoRecordModel(source);
		}

		@Override
		public FundAutoRecordModel[] newArray(int size) {
			return new FundAutoRecordModel[size];
		}
	};
}
