/*
 * Adapts a BondVo to the latest-quote state interface used by LatestStateDrawer. It reads the
 * detail item from the vo's Bond3360, folds that item's numeric dealState into three buckets, and
 * asks the vo for deal-state text keyed by the InteractionType fixed at construction.
 */
package com.android.dazhihui.ui.model.stock.bond;

import com.android.dazhihui.ui.widget.stockchart.bond.right.LatestStateDrawer;
import com.android.dazhihui.util.InteractionType;

public class RightLatestStateData extends BondModelData implements LatestStateDrawer.IBondLatestQuoteStateData {
	private final InteractionType deal;

	public RightLatestStateData(InteractionType deal, BondVo bondVo) {
		this.deal = deal;
		this.bondVo = bondVo;
	}

	@Override
	public BondDetailItem getDetailItem() {
		return bondVo != null && bondVo.getBond3360() != null ? bondVo.getBond3360().item : null;
	}

	@Override
	public int getState() {
		Bond3360 bond3360 = bondVo != null ? bondVo.getBond3360() : null;
		BondDetailItem detailItem = bond3360 != null ? bond3360.item : null;
		if (detailItem != null) {
			// dealState 2 to 4 maps to 1 and 5 to 6 maps to 2, so dealState 5 gives 2; any other
			// value, or a missing vo, Bond3360 or item, gives 3.
			switch (detailItem.dealState) {
			case 2:
			case 3:
			case 4:
				return 1;
			case 5:
			case 6:
				return 2;
			default:
				return 3;
			}
		}
		return 3;
	}

	@Override
	public String getDealState() {
		// Only a missing vo falls back to "--" here.
		return bondVo != null ? bondVo.getDealState(deal) : "--";
	}

}
