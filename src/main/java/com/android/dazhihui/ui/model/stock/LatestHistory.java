package com.android.dazhihui.ui.model.stock;

import android.util.SparseArray;

/**
 * Merges updates into a sparse array keyed by index and tracks the span just after the last gap.
 */
public class LatestHistory<E> {

	// 数据缓存
	private final SparseArray<E> array;
	// 数据起始点
	private int start;
	// 数组数量
	private int count;

	/**
	 * Throws on an empty array because keyAt(0) needs an element; count starts at 100.
	 */
	public LatestHistory(SparseArray<E> array) {
		this.array = array;
		this.start = array.keyAt(0);
		this.count = 100;
	}

	public SparseArray<E> getArray() {
		return array;
	}

	public int getCount() {
		return count;
	}

	public int getStart() {
		return start;
	}

	/**
	 * New values overwrite entries with the same key.
	 */
	public void update(SparseArray<E> array) {
		if (array == null || array.size() == 0) {
			return;
		}
		int length = array.size();
		for (int i = 0; i < length; i++) {
			int key = array.keyAt(i);
			E value = array.valueAt(i);
			this.array.put(key, value);
		}
		// Scans from the end toward the start and stops at the first gap found, so the last gap
		// wins. With keys 1,2,6,7, start becomes 6 and count becomes 6 - 1 - 2 = 3, the number of
		// missing keys.
		for (int i = this.array.size() - 1; i > 0; i--) {
			int k1 = this.array.keyAt(i - 1);
			int k2 = this.array.keyAt(i);
			if (k1 + 1 < k2) {
				this.start = k2;
				this.count = k2 - 1 - k1;
				break;
			}
		}
	}

}
