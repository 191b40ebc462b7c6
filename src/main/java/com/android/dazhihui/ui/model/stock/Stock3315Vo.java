/*
 * Turns each of the first data.count volumes of a Stock3305Vo into a plain integer string, and the
 * constructor replaces the tag set by the field initializer.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.util.FormatHelper;

public class Stock3315Vo extends Stock3305Vo {
	
	protected String tag = "KeChuang";
	
	/**
	 * 初始化
	 */
	public Stock3315Vo(){
		super();
		tag = "ChuangYe";
	}
	@Override
	protected void fillVol(Stock3305Vo data, String[] volumeS) {
		// Only indexes below data.count are written, so volumeS needs at least that many slots.
		for (int i = 0; i < data.count; i++) {
			volumeS[i] = FormatHelper.intToString(data.vol[i]);
		}
	
	}
	
}
