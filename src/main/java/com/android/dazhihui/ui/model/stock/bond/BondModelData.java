/*
 * Keeps only the latest BondVo given to update; after clear, getBondVo returns null until update
 * runs again.
 */
package com.android.dazhihui.ui.model.stock.bond;

import com.android.dazhihui.ui.widget.stockchart.bond.IViewData;

class BondModelData implements IViewData<BondVo> {
	
	//最新实体
	protected BondVo bondVo;

	@Override
	public void update(BondVo data) {
		this.bondVo = data;
		
	}

	@Override
	public void clear() {
		this.bondVo = null;
	}

	public BondVo getBondVo() {
		return bondVo;
	}

}
