/*
 * Lists the structured-fund query entries from the TradeFjjj string array and opens a screen for
 * the tapped entry. The entry is matched by its displayed text against seven string resources, not
 * by position, so reordering the array keeps routing intact while a title matching none of them
 * does nothing. Two entries open StructuredFundTabFragmentActivity2 with only the name; the other
 * five open StructuredFundTabFragmentActivity with a request number in "id_Mark" alongside the
 * name.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;

public class StructuredFundMenuFragment extends DelegateFragment {
	private View rootView;
	public ListView menuList;
	public ChildTextAdapter menuAdapter;
	public String[] menuTitles;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.trade_query_menu_layout, container,false);
		menuList = (ListView) rootView.findViewById(R.id.lv);
		menuTitles = getResources().getStringArray(R.array.TradeFjjj);
		// The adapter and the click routing both draw on the same string array, so displayed
		// titles are exactly the resource texts compared in onItemClick.
		menuAdapter = new ChildTextAdapter(getActivity(), menuTitles);
		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(new MenuItemClickListener());
		return rootView;
	}
	/**
	 * 菜单项点击事件类
	 **/
	class MenuItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			// The tapped row's child_tv text is the key for routing, so the adapter must put the
			// title in that view.
			TextView childTv = (TextView) view.findViewById(R.id.child_tv);
			String name = childTv.getText().toString();
			Bundle bundle = new Bundle();
			if (name.equals(getResources().getString(R.string.FJJJMENU_DRCX))) {
				bundle.putString("name_Mark",name);
				startScreen(StructuredFundTabFragmentActivity2.class, bundle);
			} else if (name.equals(getResources().getString(R.string.FJJJMENU_LSCX))) {
				bundle.putString("name_Mark",name);
				startScreen(StructuredFundTabFragmentActivity2.class, bundle);
			} else if (name.equals(getResources().getString(R.string.FJJJMENU_DRCJ))) {
				bundle.putInt("id_Mark", 12914);
				bundle.putString("name_Mark",name);
				startScreen(StructuredFundTabFragmentActivity.class, bundle);
			} else if (name.equals(getResources().getString(R.string.FJJJMENU_DRWT))) {
				bundle.putInt("id_Mark", 12912);
				bundle.putString("name_Mark",name);
				startScreen(StructuredFundTabFragmentActivity.class, bundle);
			} else if (name.equals(getResources().getString(R.string.FJJJMENU_LSCJ))) {
				bundle.putInt("id_Mark", 12920);
				bundle.putString("name_Mark",name);
				startScreen(StructuredFundTabFragmentActivity.class, bundle);
			} else if (name.equals(getResources().getString(R.string.FJJJMENU_LSWT))) {
				bundle.putInt("id_Mark", 12918);
				bundle.putString("name_Mark",name);
				startScreen(StructuredFundTabFragmentActivity.class, bundle);
			} else if (name.equals(getResources().getString(R.string.FJJJMENU_LSJG))) {
				bundle.putInt("id_Mark", 12916);
				bundle.putString("name_Mark",name);
				startScreen(StructuredFundTabFragmentActivity.class, bundle);
			}
		}
	}
}
