/*
 * Bond business tabbed screen. Tab titles come from the `BondBusinessMenu` array. `setFragments`
 * builds a fragment for each title by matching it against string resources, and each fragment gets
 * its title as `name_Mark`. `init` reads the starting tab from the intent's "position" extra,
 * which `getInitialTab` returns.
 */
package com.android.dazhihui.ui.delegate.screen.bondbusiness;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

/**
 * 债券业务
 */
public class BondBusinessTabActivity extends TradeTabBaseActivity
{
	/**
	 * Defaults to the first tab; replaced in `init` when the intent has extras.
	 */
	private	int	position = 0;
	
	@Override
	public int getTitlesResId()
	{
		return R.array.BondBusinessMenu;
	}

	@Override
	public void setFragments(ArrayList<Fragment> mFragments)
	{
		Resources r = getResources();
		// A title that matches none of the branches adds no fragment.
		String[] menuItems = getTitles();
		for(String item : menuItems)
		{
			Bundle bundle = new Bundle();
			bundle.putString("name_Mark", item);
			if(item.equals(r.getString(R.string.BondBusinessMenu_ZQHG)))
			{
				// The repo entrust tab is marked by `id_Mark` 0, while the other
				// `BondEntrustScreen` tabs are told apart by `type` 1, 2 and 3.
				bundle.putInt("id_Mark", 0);
				Fragment f = new BondEntrustScreen();// 债券回购委托
				f.setArguments(bundle);
				mFragments.add(f);
			}
			else if(item.equals(r.getString(R.string.BondBusinessMenu_ZYRK)))
			{
				bundle.putInt("type", 1);
				Fragment f = new BondEntrustScreen();// 质押入库
				f.setArguments(bundle);
				mFragments.add(f);
			}
			else if(item.equals(r.getString(R.string.BondBusinessMenu_ZYCK)))
			{
				bundle.putInt("type", 2);
				Fragment f = new BondEntrustScreen();// 质押出库
				f.setArguments(bundle);
				mFragments.add(f);
			}
			else if(item.equals(r.getString(R.string.BondBusinessMenu_ZYNHG)))
			{
				bundle.putInt("type", 3);
				Fragment f = new BondEntrustScreen();// 质押逆回购
				f.setArguments(bundle);
				mFragments.add(f);
			}
			else if(item.equals(r.getString(R.string.BondBusinessMenu_ZYKCX)))
			{
				bundle.putInt("category", 12458);// 品种标记
				Fragment f = new BondListScreen2();
				f.setArguments(bundle);
				mFragments.add(f);
			}
			else if(item.equals(getMoreTabName()))
			{
				Fragment f = new BondBusinessMenuFragment();// 更多
				// Passes the inherited `extraTabs` list under "moremenu", which
				// `BondBusinessMenuFragment` reads to build its list.
				bundle.putStringArrayList("moremenu", extraTabs);
				f.setArguments(bundle);
				mFragments.add(f);
			}
		}
	}

	@Override
	public int getInitialTab()
	{
		return position;
	}

	@Override
	protected void init(Bundle savedInstanceState)
	{
		super.init(savedInstanceState);
		setIndicatorMode(1);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			// `Bundle.getInt` returns 0 when "position" is absent, so the first tab is used.
			position = bundle.getInt("position");
		}
	}

	@Override
	public String getRightTitle()
	{
		return getString(R.string.TradeMenu_BondBusiness);
	}
}
