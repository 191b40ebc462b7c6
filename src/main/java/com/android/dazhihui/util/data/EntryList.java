/*
 * Holds a short length, a raw Vector of entries, and static blockSize 4.
 */
package com.android.dazhihui.util.data;

import java.util.Vector;

class EntryList {

	public static int blockSize = 4;
	
	public short length;
	public Vector entries = new Vector<>();

	public EntryList() {}
	
}
