/*
 * Holds one mutable static int, value, initialised to 7.
 */
package com.android.dazhihui.util.data;

class Const7 {

	public static int value = 7;
	
}
