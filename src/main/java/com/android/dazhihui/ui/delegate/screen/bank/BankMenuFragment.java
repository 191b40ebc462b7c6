/*
 * Shows the bank-transfer sub-menu as a list whose entries come from a string-array resource, and
 * opens a screen when one is tapped. onCreateView inflates the layout, stores the ListView and
 * then calls refreshMenu, which binds an adapter and a click listener. A click takes the tapped
 * row's text, drops everything up to the first ".", and passes the rest to openMenuItem.
 * openMenuItem compares it with string resources to choose the target screen.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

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

public class BankMenuFragment extends DelegateFragment {
	/**
	 * 菜单文字
	 */
	private String[] menuItems = null;// 菜单文字内容

	/**
	 * 菜单列表
	 */
	private ListView menuList;

	/**
	 * 获取主菜单列表
	 */
	private String[] loadMenuItems() {
		// getResources needs the fragment to be attached to a context. The array is read from
		// resources only on the first call; later calls return the same cached array instance.
		Resources res = getResources();

		if (menuItems == null)
			menuItems = res.getStringArray(R.array.TradeYZZZ);
		return menuItems;
	}

	/**
	 * 刷新菜单列表
	 */
	public void refreshMenu() {
		menuItems = loadMenuItems();

		for (int i = 0; i < menuItems.length; i++) {
			menuItems[i] = menuItems[i];
		}

		// Adapter
		ChildItemAdapter qa = new ChildItemAdapter(getActivity(), menuItems);
		// menuList must already be assigned, so this can only run after onCreateView has found the
		// ListView.
		menuList.setAdapter(qa);
		menuList.setOnItemClickListener(new BankMenuItemClickListener());
	}

	class BankMenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reads the text of the row's child_tv view rather than using position, so matching
			// depends on the displayed label.
			TextView view1 = (TextView) view.findViewById(R.id.child_tv);
			String key1 = view1.getText().toString();
			// Strips a numbered prefix, for example "2.Foo" becomes "Foo". With no "." in the
			// text, indexOf gives -1 and substring(0) keeps the whole string.
			String result = key1.substring(key1.indexOf(".") + 1);
			openMenuItem(result);
		}
	}


	public void openMenuItem(String key) {
		// The key is tested against each resource string in turn and the first match wins. A key
		// that matches none of them opens nothing.
		Bundle bundle = new Bundle();
		Resources res = getResources();
		if (key.equals(res.getString(R.string.HZ_ZJZHMX))) {// 资金账户明细
			startScreen(CapitalAccountDetail.class);
		} else if (key.equals(res.getString(R.string.HZ_ZJGJ))) {// 资金归集
			startScreen(BankCapitalMerge.class);
		} else if (key.equals(res.getString(R.string.HZ_ZJDB))) {// 资金调拨
			startScreen(BankCapitalTransfer.class);
		} else if (key.equals(res.getString(R.string.HZ_DRDBLS))) {// 当日调拨流水
			// id_Mark 12098 and 12096 are the same codes that BankQueryFragment switches on as its
			// category, so these two entries reuse one query screen with different ranges.
			bundle.putInt("id_Mark", 12098);
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", res.getString(R.string.HZ_DRDBLS));
			startScreen(BankQueryActivity.class, bundle);
		} else if (key.equals(res.getString(R.string.HZ_LSDBLS))) {// 历史调拨流水
			bundle.putInt("id_Mark", 12096);
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", res.getString(R.string.HZ_LSDBLS));
			startScreen(BankQueryActivity.class, bundle);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.trade_fundmenu, container, false);
		menuList = (ListView) view.findViewById(R.id.FundMenu_ListView);
		// Must follow the menuList assignment just above, or setAdapter inside refreshMenu would
		// hit a null list.
		refreshMenu();

		// 导航条背景
		View upbar = view.findViewById(R.id.mainmenu_upbar);
		upbar.setVisibility(View.GONE);
		return view;
	}
}
