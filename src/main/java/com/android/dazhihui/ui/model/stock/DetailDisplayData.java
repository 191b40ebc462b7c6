/*
 * Holds parallel arrays of row names, display values and value colors. Every value starts as "--",
 * and each clear resets the values to "--" and every value color to nameColor.
 */
package com.android.dazhihui.ui.model.stock;

import java.util.Arrays;

public class DetailDisplayData
{
	private static final String EMPTY = "--";
	public final String[] names;
	public final String[] details;
	public final int[] detailColors;
	public int nameColor;

	/**
	 * The names array sets the length of both other arrays. The colors stay 0 until clear is
	 * called.
	 */
	public DetailDisplayData(String[] names)
	{
		this.names = names;
		this.details = new String[names.length];
		Arrays.fill(details, EMPTY);
		this.detailColors = new int[names.length];
	}

	public void clear(int color)
	{
		this.nameColor = color;
		Arrays.fill(details, EMPTY);
		Arrays.fill(detailColors, nameColor);
	}

	public boolean isInvalid()
	{
		return names.length == 0;
	}

	public void clear()
	{
		Arrays.fill(details, EMPTY);
		Arrays.fill(detailColors, nameColor);
	}

	public DetailDisplayData(String[] names, int nameColor)
	{
		this(names);
		clear(nameColor);
	}
}
