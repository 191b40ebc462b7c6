package com.android.dazhihui.util.data;

/**
 * Packs a 5-bit level (bits 6-10) and a 6-bit index (bits 0-5) into one int.
 */
class BitPacked {
	
	/**
	 * Level must be 0-31 and index 0-63. For example, level 3 and index 5 give 3 << 6 | 5 = 197.
	 */
	public int packed;

	public int getLevel() {
		return this.packed >> 6 & 0x1f;
	}
	
	public int getIndex() {
		return this.packed & 0x3f;
	}
	
	public void setLevel(int level) {
		// 0x7c0 covers bits 6-10. They are cleared so the old level does not mix with the new one.
		this.packed &= ~0x7c0;
        this.packed |= level << 6;
	}
	
	public void setIndex(int index) {
		this.packed &= ~0x3f;
	    this.packed |= index;
	}
	
}
