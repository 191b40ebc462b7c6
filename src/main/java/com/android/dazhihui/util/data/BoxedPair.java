/*
 * Mutable holder of a boxed Long and Integer, both starting at zero.
 */
package com.android.dazhihui.util.data;

class BoxedPair {

	public Long longValue = new Long(0L);
	public Integer intValue = new Integer(0);
	
}
