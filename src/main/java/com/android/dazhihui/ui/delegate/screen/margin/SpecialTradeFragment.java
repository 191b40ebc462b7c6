/*
 * Builds child fragments for the special_trade titles, in array order. special_trade_sell and
 * buy_sell get a TradeMainFragment with type 3 or 4; only type 3 also sets CHOICE_TYPE.
 * direct_entrust gets a MarginRepayEntrustFragment with category 12370 and type 1.
 * special_trade_cancel gets a MarginContractScreen with category 12140. Titles matching none of
 * these are skipped.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TabBaseFragment;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.TradeMainFragment;

import java.util.ArrayList;

public class SpecialTradeFragment extends TabBaseFragment {

	@Override
	public int getDefaultTabIndex() {
		return super.getDefaultTabIndex();
	}

	@Override
	public int getTitlesResId() {
		return R.array.special_trade;
	}

	@Override
	public void createFragments(ArrayList<Fragment> fragments) {
		Resources resources = getResources();
		for(String title : getTitles()) {
			Bundle data = new Bundle();
			if (title.equals(resources.getString(R.string.special_trade_sell))) {
				TradeMainFragment fragment = new TradeMainFragment();
				// A fresh bundle replaces data here; no values were put in the old one yet, so
				// nothing is lost.
				data = new Bundle();
				data.putInt("type", 3);
				data.putBoolean("CHOICE_TYPE", true);
				data.putBoolean("special_flag", true);
				fragment.setArguments(data);
				fragments.add(fragment);
			}else if (title.equals(resources.getString(R.string.direct_entrust))) {
				MarginRepayEntrustFragment fragment = new MarginRepayEntrustFragment();
				data.putInt("category", 12370);
				data.putBoolean("special_flag", true);
				data.putInt("type", 1);
				fragment.setArguments(data);
				fragments.add(fragment);
			}else if (title.equals(resources.getString(R.string.buy_sell))) {
				TradeMainFragment fragment = new TradeMainFragment();
				data = new Bundle();
				data.putInt("type", 4);
				data.putBoolean("special_flag", true);
				fragment.setArguments(data);
				fragments.add(fragment);
			}else if (title.equals(resources.getString(R.string.special_trade_cancel))) {
				// Only this tab leaves special_flag unset; the other three set it to true.
				MarginContractScreen fragment = new MarginContractScreen();
				data.putInt("category", 12140); // special trade cancel
				fragment.setArguments(data);
				fragments.add(fragment);
			}
		}
	}

}
