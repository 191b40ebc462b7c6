/*
 * Describes trading sessions as HHMM start and end pairs read from a packet, and turns time spans
 * into counts of fixed-length intervals. parse reads the interval, the session count and then each
 * session's bounds. It adds each session's interval count into sum, and it takes firstOpen from
 * the first session and latestClose from the last, in the order they were sent. getCount applies
 * the same span arithmetic to any two times, using the stored interval.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.protocol.PacketReader;

import java.lang.reflect.Array;
import java.util.Arrays;

public class DealTime {

	/**
	 * 时间间隔
	 */
	public int interval;
	/**
	 * 时间段个数
	 */
	public int timeNum;
	/**
	 * 交易时间段数组，每段包括开始时间和结束时间
	 */
	public short[][] dealTimes;
	/**
	 * 最早开盘时间
	 */
	public int firstOpen;
	/**
	 * 最晚收盘时间
	 */
	public int latestClose;
	/**
	 * 统计交易间隔个数
	 */
	public int sum;

	public DealTime() {
	}

	public DealTime(int interval, int timeNum, short[][] dealTimes,
			int firstOpen, int latestClose, int sum) {
		this.interval = interval;
		this.timeNum = timeNum;
		this.dealTimes = dealTimes;
		this.firstOpen = firstOpen;
		this.latestClose = latestClose;
		this.sum = sum;
	}

	@Override
	public String toString() {
		return "DealTime{" +
				"interval=" + interval +
				", dealTimes=" + Arrays.toString(dealTimes) +
				", firstOpen=" + firstOpen +
				", latestClose=" + latestClose +
				", sum=" + sum +
				'}';
	}

	/**
	 * 获取两个时间点的交易间隔个数
	 * 
	 * @param start
	 *            开始时间
	 * @param end
	 *            结束时间
	 * @return 间隔个数
	 */
	public int getCount(int start, int end) {
		return getCount(start, end, interval);
	}

	/**
	 * When the start hour is after the end hour, the span wraps past midnight: 2330 to 0100 gives
	 * 1*60+0 + (23-23)*60 + (60-30) = 90 minutes. Otherwise 0930 to 1130 gives 2*60 + 0 = 120, and
	 * with an interval of 5 the result is 120/5 = 24. Any remainder is dropped.
	 */
	private int getCount(int start, int end, int interval) {
		int hour1 = getHour(start);
		int hour2 = getHour(end);
		int min1 = getMin(start);
		int min2 = getMin(end);
		int min = hour1 <= hour2 ? (hour2 - hour1) * 60 + (min2 - min1)
				: hour2 * 60 + min2 + (23 - hour1) * 60 + (60 - min1);
		// An interval of 0 makes this integer division throw ArithmeticException.
		return min / interval;
	}

	/**
	 * 时间格式为xxxx,前两位为小时,后两位为分钟 获取小时
	 * 
	 * @param time
	 *            xxxx格式时间
	 * @return 小时
	 */
	public static int getHour(int time) {
		// For example, 1430 / 100 gives hour 14.
		return time / 100;
	}

	/**
	 * 时间格式为xxxx,前两位为小时,后两位为分钟 获取分钟
	 * 
	 * @param time
	 *            xxxx格式时间
	 * @return 分钟
	 */
	public static int getMin(int time) {
		// For example, 1430 % 100 gives minute 30.
		return time % 100;
	}

	public static DealTime parse(PacketReader reader) {
		// 时间间隔
		int interval = reader.readByte();
		// 时间段个数
		int timeNum = reader.readUnsignedShort();
		// Allocates a timeNum-by-2 array in which each row holds one session's start and end.
		short[][] dealTimes = (short[][]) Array.newInstance(short.class, timeNum, 2);
		int sum = 0;
		int openTime = 0;
		int latestClose = 0;
		for (int i = 0; i < timeNum; i++) {
			int start = reader.readUnsignedShort();
			int end = reader.readUnsignedShort();
			// Valid HHMM values, at most 2359, fit in a short unchanged.
			dealTimes[i][0] = (short) start;
			dealTimes[i][1] = (short) end;
			int hour1 = getHour(start);
			int hour2 = getHour(end);
			int min1 = getMin(start);
			int min2 = getMin(end);
			int min = hour1 <= hour2 ? (hour2 - hour1) * 60 + (min2 - min1)
					: hour2 * 60 + min2 + (23 - hour1) * 60 + (60 - min1);
			int count = min / interval;
			sum += count;
			if (i == 0) {
				openTime = start;
			}
			if (i == timeNum - 1) {
				latestClose = end;
			}
		}
		return new DealTime(interval, timeNum, dealTimes, openTime, latestClose,
				sum);
	}
}
