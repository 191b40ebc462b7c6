/*
 * Mutable holder of a label, a count and start and end ints, defaulting to empty and zeros.
 */
package com.android.dazhihui.util;

/**
 * 范围标签。
 */
public class RangeLabel {
	/** 标签显示文本 */
	public String label = "";
	public int count = 0;
	public int start = 0;
	public int end = 0;
}
