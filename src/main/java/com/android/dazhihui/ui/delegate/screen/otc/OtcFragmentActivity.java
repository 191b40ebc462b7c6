package com.android.dazhihui.ui.delegate.screen.otc;

import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;

public class OtcFragmentActivity extends TradeBaseFragmentActivity {

	@Override
	public ScreenFragment createFragment(int mark) {
		TableListScreen tableList = null;
		switch (mark) {
		// Each mark selects one screen, and the inherited category is passed along in the shared
		// args. Mark 4097 is the one the entrust screen sends to open an account.
		case 4097:
			tableList = new OtcOpenAccountFragment();
			args.putInt("category", category);
			break;
		case 4098:
			tableList = new OtcRevokeFragment();
			args.putInt("category", category);
			break;

		}
		tableList.setArguments(args);
		return tableList;
	}
}
