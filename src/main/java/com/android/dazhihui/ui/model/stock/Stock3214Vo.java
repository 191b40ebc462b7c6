/*
 * Decodes a single quote row (code, name, decimal count, latest value, zdf and ldxs) and exposes
 * it for display. zdf and ldxs are scaled down by 100, and the colour is chosen from the sign of
 * zdf. checkIsSelfStock looks up code in SelfSelectedStockManager, so it only gives a meaningful
 * answer after decode has set code; until it is called, isSelfStock is false.
 */
package com.android.dazhihui.ui.model.stock;

import android.graphics.Color;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.util.QuoteFormatter;

public class Stock3214Vo {
	public static final int UP_COLOR_WHITE = SelfStock.UP_WHITE;
	public static final int DOWN_COLOR_WHITE = SelfStock.DOWN_WHITE;

	public String code;
	public String name;
	public int den;
	public int zx;
	public int zdf;
	public int ldxs;
	private boolean isSelfStock;

	public boolean decode(PacketReader pr) {
		try {
			this.code = pr.readString();
			this.name = pr.readString();
			this.den = pr.readByte();
			this.zx = pr.readInt();
			this.zdf = pr.readInt();
			this.ldxs = pr.readInt();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isSelfStock() {
		return this.isSelfStock;
	}

	public void checkIsSelfStock() {
		this.isSelfStock = SelfSelectedStockManager.getInstance()
				.isSelfStock(this.code);
	}

	public String getCode() {
		return this.code;
	}

	public String getName() {
		return this.name;
	}

	public float getZdf() {
		// Example: zdf = -235 gives -2.35f.
		return this.zdf / 100.0f;
	}

	public String getZx() {
		return QuoteFormatter.formatPlainNumber(this.zx, this.den);
	}

	public float getLdxs() {
		return this.ldxs / 100.0f;
	}

	public int getColor() {
		// The colour uses the sign of the raw integer, so any nonzero zdf, even 1, counts as up or
		// down.
		if (this.zdf == 0) {
			return Color.GRAY;
		} else if (this.zdf > 0) {
			return UP_COLOR_WHITE;
		} else {
			return DOWN_COLOR_WHITE;
		}
	}
}
