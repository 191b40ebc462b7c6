/*
 * Listener bound at construction to one flag type, which FlagStore matches on notify.
 */
package com.android.dazhihui.ui.widget.adv;

/** 某一类标记（type）变化时由 FlagStore 回调。 */
public abstract class FlagListener {
	private final int type;

	public FlagListener(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public abstract void onFlagChanged();
}
