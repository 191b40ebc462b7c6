/*
 * Shows the bond business "more" menu from the string list passed in under "moremenu". A tap reads
 * the row text and drops everything up to the first '.'. The remaining name then selects which
 * `BondBusinessFragmentActivity` screen to open.
 */
package com.android.dazhihui.ui.delegate.screen.bondbusiness;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ChildItemAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;

import java.util.ArrayList;

public class BondBusinessMenuFragment extends DelegateFragment
{
	private	String[]	menuItems;
	private	ListView	menuList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.trade_fundmenu, container, false);
		menuList = (ListView)view.findViewById(R.id.FundMenu_ListView);
		// Hides the top bar of the shared menu layout, which this embedded list does not use.
		view.findViewById(R.id.mainmenu_upbar).setVisibility(View.GONE);
		initMenuList();
		return view;
	}
	
	public void	initMenuList()
	{
		Bundle bundle = getArguments();
		ArrayList<String> m = new ArrayList<String>();
		if(bundle != null)
		{
			// The list is put there by `BondBusinessTabActivity` from its extra tabs.
			m = bundle.getStringArrayList("moremenu");
		}
		if(m.size() > 0)
		{
			// The list is copied into an array because `ChildItemAdapter` takes a `String[]`; the
			// click listener is attached only when there is at least one item.
			menuItems = new String[m.size()];
			for(int i = 0; i < m.size(); i++)
			{
				menuItems[i] = m.get(i);
			}
			ChildItemAdapter menuAdapter = new ChildItemAdapter(getActivity(), menuItems);
			menuList.setAdapter(menuAdapter);
			menuList.setOnItemClickListener(new MenuItemClickListener());
		}
	}

	/**
	 * 更多菜单子项点击处理
	 */
	class MenuItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			TextView childTv = (TextView)view.findViewById(R.id.child_tv);
			String menu = childTv.getText().toString();
			// Drops an index prefix: "2.ABC" gives index 1 and the name "ABC". With no '.',
			// `indexOf` returns -1 and `substring(0)` keeps the whole text.
			int index = menu.indexOf(".");
			String moreName = menu.substring(index + 1);
			openMenuItem(moreName);
		}
	}

	public void openMenuItem(String name)
	{
		Bundle bundle = new Bundle();
		Resources r = getResources();
		// `name_Mark` is always the item name; names matching neither branch below open nothing.
		bundle.putString("name_Mark", name);
		if(name.equals(r.getString(R.string.BondBusinessMenu_ZYNHG)))
		{
			// 质押逆回购
			bundle.putInt("type", 3);
			// The pledged reverse repo item sends type 3 with mark type 2. The other item sends
			// mark type 1 plus the category value.
			bundle.putInt("mark_type", 2);
			startScreen(BondBusinessFragmentActivity.class, bundle);
		}
		else if(name.equals(r.getString(R.string.BondBusinessMenu_ZYKCX)))
		{
			bundle.putInt("mark_type", 1);
			bundle.putInt("category", 12458);// 品种标记
			startScreen(BondBusinessFragmentActivity.class, bundle);
		}
	}
}
