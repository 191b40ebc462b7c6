/*
 * Supplies the rows of a quote-detail table (time, bid price and volume, ask price and volume,
 * trade type, deal) from the latest Bond3356 held by a BondVo. Each count or position query
 * re-reads bondVo.getLatestBond3356() into the bond3356 field. Item lookups depend on
 * getItemCount() having just refreshed that field. format() writes into the result and colors
 * arrays of the base class, whose constructor is given the number of labels.
 */
package com.android.dazhihui.ui.model.stock.bond;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.util.BondFieldFormatter;
import com.android.dazhihui.util.InteractionType;

import java.util.Arrays;

public class RightQuoteDetailData extends BaseRightDetailData<BondQuoteItem> {
	private Bond3356 bond3356;
	private static final String[] LABELS = { "时间", "报买价", "买量", "报卖价", "卖量", "交易类型", "成交单" };

	public RightQuoteDetailData(InteractionType interactionType, BondVo bondVo) {
		super(interactionType, bondVo, LABELS.length);
	}

	public BondQuoteItem getItemSourceData(int position) {
		int size = getItemCount();
		if (bondVo == null || size == 0) {
			return null;
		}
		// bond3356 was refreshed by the getItemCount() call above, and position is used as an
		// index into items, not as a key.
		return bond3356.items.valueAt(position);
	}

	@Override
	public BondQuoteItem getItemSource(int position) {
		int size = getItemCount();
		if (bondVo == null || size == 0) {
			return null;
		}
		return bond3356.items.valueAt(position);
	}

	@Override
	public String[] format(BondQuoteItem source) {
		if (source == null || bondVo == null) {
			Arrays.fill(result, "");
			return result;
		}
		StockVo stockVo = bondVo.stockVo;
		// Cells the formatter leaves unset show "--", while a null source or vo blanks every cell.
		Arrays.fill(result, "--");
		BondFieldFormatter.fillQuoteDetails(source, LABELS, result, colors, stockVo.getCp(), stockVo.getmDecimalLen());
		return result;
	}

	@Override
	public int getItemCount() {
		bond3356 = bondVo != null ? bondVo.getLatestBond3356() : null;
		return bond3356 != null ? bond3356.count : 0;
	}

	@Override
	public int getFirstPositionInTotal() {
		bond3356 = bondVo != null ? bondVo.getLatestBond3356() : null;
		return bond3356 != null ? bond3356.position : 0;
	}

	@Override
	public int getEndPositionInTotal() {
		bond3356 = bondVo != null ? bondVo.getLatestBond3356() : null;
		// The end is exclusive, so position 20 with count 10 gives 30.
		return bond3356 != null ? bond3356.position + bond3356.count : 0;
	}

}
