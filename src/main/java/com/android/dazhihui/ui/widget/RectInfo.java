/*
 * Mutable rectangle held as a top-left corner plus a size, with a point test and a field-by-field
 * copy.
 */
package com.android.dazhihui.ui.widget;

public class RectInfo {

	public int left;
	public int top;
	public int width;
	public int height;

	public RectInfo() {
		this(0, 0, 0, 0);
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public RectInfo(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	/**
	 * Same result as isOutside.
	 */
	public boolean checkOutside(int x, int y) {
		return isOutside(x, y);
	}

	// True when (x, y) lies within the rectangle; overflow-safe bounds check.
	public boolean isOutside(int x, int y) {
		int w = width;
		int h = height;
		// A negative width or height means the rectangle contains no point.
		if ((w | h) < 0) {
			return false;
		}
		int l = left;
		int t = top;
		if (x < l || y < t) {
			return false;
		}
		// Right and bottom edges are exclusive: left 10 and width 20 accept x from 10 to 29. A sum
		// that wraps below its start counts as unbounded on that side.
		w += l;
		h += t;

		return (w < l || w > x) && (h < t || h > y);
	}

	public void copyFrom(RectInfo rectInfo) {
		this.width = rectInfo.getWidth();
		this.height = rectInfo.getHeight();
		this.left = rectInfo.getLeft();
		this.top = rectInfo.getTop();
	}

}
