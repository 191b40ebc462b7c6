/*
 * Mutable pair of two short fields, both set by the constructor.
 */
package com.android.dazhihui.util.data;

class ShortPair {

	public short first;
	public short second;
	
	public ShortPair(short first, short second) {
		this.first = first;
		this.second = second;
	}

}
