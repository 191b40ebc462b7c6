/*
 * Creates the fragment for a tab type: type 1 gives `BondListScreen2` and type 2 gives
 * `BondEntrustScreen`.
 */
package com.android.dazhihui.ui.delegate.screen.bondbusiness;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.screen.ScreenFragment;

public class BondBusinessFragmentActivity extends TradeBaseFragmentActivity
{
	@Override
	public ScreenFragment createFragment(int type)
	{
		DelegateFragment f = null;
		Bundle bundle = getIntent().getExtras();
		switch(type)
		{
			case 1:
				f = new BondListScreen2();
				break;
			case 2:
				f = new BondEntrustScreen();
				break;
			default:
				break;
		}
		// The intent's extras become the fragment's arguments unchanged.
		f.setArguments(bundle);
		return (ScreenFragment)f;
	}
}
