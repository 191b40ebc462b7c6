/*
 * Holds one mutable static int, value, also initialised to 6.
 */
package com.android.dazhihui.util.data;

class Const6Alt {

	public static int value = 6;
	
}
