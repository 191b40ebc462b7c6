/*
 * Shows the trade query menu: the view lists the strings from a resource array, and item clicks go
 * to a TradeQueryMenuItemClickListener that receives this fragment.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.ui.delegate.adapter.ChildItemAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.R;

// 交易模块 查询choose
public class TradeQueryMenu extends DelegateFragment{

	private View rootView;
	public ListView listView;
	public ChildItemAdapter adapter;// 列表适配器
	private String[] menuItems;// 菜单项
	
	/**
	 * Reads the string array on the first call only and keeps it in menuItems, so a recreated view
	 * reuses the same array.
	 */
	private String[] getMenuItems(){
		if(menuItems == null){
			menuItems = getResources().getStringArray(R.array.TradeQueryMenu);
		}
		return menuItems;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.trade_query_menu_layout,container, false);
		listView = (ListView) rootView.findViewById(R.id.lv);
		adapter = new ChildItemAdapter(getActivity(), getMenuItems());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new TradeQueryMenuItemClickListener(this));
		return rootView;
	}
}
