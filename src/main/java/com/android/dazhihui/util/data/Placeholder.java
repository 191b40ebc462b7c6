/*
 * Empty class with only a public no-argument constructor and no state.
 */
package com.android.dazhihui.util.data;

class Placeholder {

	public Placeholder() {}

}
