/*
 * Hosts the purchase tab screen: initViews reads the starting tab and a parcelable stock from the
 * intent extras, and setFragments then builds one fragment for each title that matches one of
 * three menu strings. The stock goes only to the purchase fragment whose tab equals the starting
 * position, and getInitialTab opens that same tab. The stock and position reach the fragments only
 * if initViews has run before setFragments.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

public class ThreeTradeIPOPurchase extends TradeTabBaseActivity implements View.OnClickListener{
	//新股申购：22076
	private ThreeTradeNewStock newStock;
	private int firstShowPosition = 0;//初始显示的页签位置，也决定new_stock传给哪个Fragment

	@Override
	public int getTitlesResId() {
		return R.array.ThreeTradeSharePurchaseMenu;
	}

	@Override
	protected void initViews() {
		super.initViews();
		findViewById(R.id.divide_line1).setVisibility(View.GONE);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// getInt returns 0 when the key is absent, so a bundle without first_show_position
			// opens the first tab.
			firstShowPosition = bundle.getInt("first_show_position");
			newStock = (ThreeTradeNewStock) bundle.getParcelable("new_stock");
		}
	}
	@Override
	public void setFragments(ArrayList<Fragment> mFragments) {
		Resources resources = getResources();
		String[] titles =getTitles();

		// Titles are matched by text against string resources, and a title that matches none of
		// the three gets no fragment.
		for (String title : titles) {
			if(title.equals(resources.getString(R.string.ThreeTradeSharePurchaseMenu_SG))){
				Fragment fragment = new IpoPurchaseFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("category", 22076);
				bundle.putInt("type", 0x1001);
				// The stock is passed only to the fragment for the starting tab; with
				// first_show_position 1, only the 0x1002 fragment below receives new_stock.
				if(firstShowPosition==0)
					bundle.putParcelable("new_stock", newStock);
				fragment.setArguments(bundle);
				mFragments.add(fragment);
			}else if(title.equals(resources.getString(R.string.ThreeTradeSharePurchaseMenu_XJ))){
				Fragment fragment = new IpoPurchaseFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("category", 22076);
				bundle.putInt("type", 0x1002);
				if(firstShowPosition==1)
					bundle.putParcelable("new_stock", newStock);
				fragment.setArguments(bundle);
				mFragments.add(fragment);
			}
			else if(title.equals(resources.getString(R.string.ThreeTradeSharePurchaseMenu_CX))){
				// The query tab gets type 0 and no category or stock, whatever the starting
				// position.
				Fragment fragment = new PurchaseQueryFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("type", 0);	
				fragment.setArguments(bundle);
				mFragments.add(fragment);
			}
		}

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public String getRightTitle() {
		return "新股申购";
	}

	@Override
	public int getInitialTab() {
		return firstShowPosition;
	}
}
