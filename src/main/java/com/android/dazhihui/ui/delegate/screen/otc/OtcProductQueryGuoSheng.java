/*
 * Builds the tab fragments of a trade tab screen from the titles in R.array.OTCProductMenu, and
 * supplies the header's right-side title from a string resource.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.CancelOrderScreen;

import java.util.ArrayList;

public class OtcProductQueryGuoSheng extends TradeTabBaseActivity {

	@Override
	public int getTitlesResId() {
		return R.array.OTCProductMenu;
	}

	@Override
	public void setFragments(ArrayList<Fragment> fragments) {
		Resources res = getResources();
		// Titles are matched against two string resources. Each match gets its own
		// CancelOrderScreen with category 12692 and filter "1" or "3". Any other title adds no
		// fragment, so the fragment list can be shorter than the title list.
		for (String s : getTitles()) {
			Bundle bundle = new Bundle();
			if (s.equals(res.getString(R.string.OTC_YSCPXX))) {
				CancelOrderScreen fragment = new CancelOrderScreen();
				bundle.putInt("category", 12692);
				bundle.putString("filter", "1");
				fragment.setArguments(bundle);
				fragments.add(fragment);
			} else if (s.equals(res.getString(R.string.OTC_LSCPXX))) {
				CancelOrderScreen fragment = new CancelOrderScreen();
				bundle.putInt("category", 12692);
				bundle.putString("filter", "3");
				fragment.setArguments(bundle);
				fragments.add(fragment);
			}
		}
	}

	@Override
	public String getRightTitle() {
		return getResources().getString(R.string.HZ_OTCCPCX);
	}

}
