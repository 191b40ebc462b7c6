/*
 * Sets up the lock tab screen with one LockPositionScreen per matching title, told apart by a
 * "type" argument of 0 or 1, and picks which tab opens first from the launching intent's extras.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

public class StockOptionsLockActivity extends TradeTabBaseActivity {


	@Override
	public int getTitlesResId() {
		return R.array.StockOptionsMenu_LOCK;
	}

	@Override
	public int getInitialTab() {
		// Opens on tab 1 unless the intent's "category" extra is exactly "证券锁定"; missing extras or
		// a null category also give 1, because equals is called on the constant.
		int curIndex = 1;
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		String category = "";
		if (extras != null) {
			category = extras.getString("category");
		}
		
		if("证券锁定".equals(category)) {
			curIndex = 0;
		}
		return curIndex;
	}

	@Override
	public String getRightTitle() {
		return getTitles()[getCurrentIndex()];
	}

	@Override
	public void setFragments(ArrayList<Fragment> fragments) {
		Resources r = getResources();
		final String[] titles = getTitles();
		// Fragments are appended in title order, and a title that matches neither string adds no
		// fragment.
		for (String title : titles) {
			if (title.equals(r.getString(R.string.StockOptionsMenu_ZQSD))) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 0);
				LockPositionScreen frag = new LockPositionScreen();
				frag.setArguments(bundle);
				fragments.add(frag);
			} else if (title.equals(r.getString(R.string.StockOptionsMenu_ZQJS))) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				LockPositionScreen frag = new LockPositionScreen();
				frag.setArguments(bundle);
				fragments.add(frag);
			}
		}
	}
}
