/*
 * Holds one mutable static int, value, initialised to 6.
 */
package com.android.dazhihui.util.data;

class Const6 {

	public static int value = 6;
	
}
