/*
 * Feeds a list of MorningPostTopicVo into list rows. Each row shows the name and code joined
 * together, with the reason underneath. setData swaps in the list and notifies the view, and
 * getView reuses recycled rows.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.MorningPostTopicVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 晨报异动主题的相关股票列表：每行股票名称、代码与入选理由。
 */
class ThemeListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * Never null, because setData replaces null with an empty list. getCount therefore works
	 * before any data arrives.
	 */
	private List<MorningPostTopicVo> data = new ArrayList<MorningPostTopicVo>();

	ThemeListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	void setData(List<MorningPostTopicVo> list) {
		// The given list is kept as is, not copied. Later changes to it show only after another
		// notify.
		data = list == null ? new ArrayList<MorningPostTopicVo>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when there is no recycled view to reuse.
			convertView = inflater.inflate(R.layout.morningpost_theme_item, parent, false);
		}
		MorningPostTopicVo vo = data.get(position);
		((TextView) convertView.findViewById(R.id.theme_stock_name)).setText(vo.getName() + " " + vo.getCode());
		((TextView) convertView.findViewById(R.id.theme_stock_reason)).setText(vo.getReason());
		return convertView;
	}
}
