/*
 * Shows a "more" list of seven trade functions and opens the tapped one by passing its label to
 * TradeUtils.openFunctionByName. onCreateView builds the label array, binds it through
 * ChildItemAdapter and installs a static item listener that keeps a reference to the fragment.
 * That listener reads the fragment's items array by click position, so the shown rows and the
 * array must stay in the same order.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.adapter.ChildItemAdapter;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.R;

/**
 * 交易更多菜单
 */
public class TradeMoreFragment extends BaseFragment implements
		View.OnClickListener {

	public ChildItemAdapter adapter;
	public ListView listView;
	public String[] items;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.trade_more_layout, container, false);
		listView = (ListView) view.findViewById(R.id.lv);
		// These strings are both the visible row text and the names handed on when a row is
		// tapped, so changing a label changes what gets opened.
		items = new String[] { "基金", "券商理财", "集合计划", "沪港通", "场内基金",
				"适当性管理", "投票" };
		adapter = new ChildItemAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new PopupDismissListener(this));
		return view;
	}

	/**
	 * Left empty: row taps are handled by the list's item listener, not by this click callback.
	 */
	@Override
	public void onClick(View v) {
	}

	/** An item opens its trade function. */
	static class PopupDismissListener implements android.widget.AdapterView.OnItemClickListener {
		private final TradeMoreFragment fragment;

		PopupDismissListener(TradeMoreFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			// The position indexes straight into items, so it relies on the adapter showing
			// exactly that array in order.
			TradeUtils.openFunctionByName(fragment.getActivity(), fragment.items[position]);
		}
	}
}
