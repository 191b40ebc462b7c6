/*
 * Supplies the fragment for a trade query page: position 1 gets a TradeNormalQueryFragment
 * carrying the inherited category, and any other position gets null.
 */
package com.android.dazhihui.ui.delegate.screen.setplan;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.screen.ScreenFragment;

public class SetPlanQueryActivity extends TradeBaseFragmentActivity  {

	@Override
	public ScreenFragment createFragment(int position) {  
		switch (position) {
			case 1:
				Bundle args = new Bundle();
				args.putInt("category", category);
				TradeNormalQueryFragment fragment = new TradeNormalQueryFragment();
				fragment.setArguments(args);
				return fragment;
			
		}
		return null;
	}
	
}
