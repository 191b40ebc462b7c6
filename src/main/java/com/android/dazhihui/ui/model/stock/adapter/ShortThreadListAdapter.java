/*
 * Shows a list of ShortThreadVo records in four equal-width columns: time, name, a type label and
 * a formatted amount, all in one colour per row. The ShortThreadSettings singleton supplies the
 * label, the number format and the colour from each record's type, and the colour also depends on
 * the AppConfig look face. The caller hands in its list by reference through setListDatas and then
 * calls refresh to redraw; clear empties that same caller-owned list.
 */
package com.android.dazhihui.ui.model.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig;
import com.android.dazhihui.ShortThreadSettings;
import com.android.dazhihui.ui.model.stock.ShortThreadVo;

import java.util.List;

/**
 * 绘制短线精灵
 * 
 */
public class ShortThreadListAdapter extends BaseAdapter {

	List<ShortThreadVo> ListDatas;
	private Context mContex;

	public ShortThreadListAdapter(Context contex) {
		mContex = contex;
	}

	public void setListDatas(List<ShortThreadVo> listDatas) {
		// Only the reference is stored and no redraw is triggered, so callers must follow this
		// with refresh. Later changes to the caller's list show up on the next redraw.
		ListDatas = listDatas;
	}


	public void clear() {
		// Because the list is shared, clearing it also empties the caller's list. A null list is
		// skipped, and the adapter is still notified.
		if (null != ListDatas)
			ListDatas.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never reached before data is set.
		return null != ListDatas ? ListDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null != ListDatas ? ListDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with a record when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder viewHolder = null;

		if (convertView == null) {
			viewHolder = new Holder();
			convertView = LayoutInflater.from(mContex).inflate(
					R.layout.short_thread_list_item, null);
			viewHolder.title_item_time = (TextView) convertView
					.findViewById(R.id.title_item_time);
			viewHolder.title_item_name = (TextView) convertView
					.findViewById(R.id.title_item_name);
			viewHolder.title_item_type = (TextView) convertView
					.findViewById(R.id.title_item_type);
			viewHolder.title_item_amount = (TextView) convertView
					.findViewById(R.id.title_item_amount);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (Holder) convertView.getTag();
		}

		// Unlike getItem, this has no null check; it relies on getCount returning 0 when the list
		// is null.
		ShortThreadVo vo = ListDatas.get(position);

		viewHolder.title_item_time.setText(vo.time);
		viewHolder.title_item_name.setText(vo.name);
		viewHolder.title_item_type.setText(ShortThreadSettings.getInstance().getLabel(vo.type));
		viewHolder.title_item_amount.setText(ShortThreadSettings.getInstance().formatValue(vo.vol, vo.type));
		
		// One colour, chosen from the record type and the current look face, is applied to all
		// four columns of the row.
		int color = ShortThreadSettings.getInstance().getColor(vo.type, AppConfig.getInstance().getLookFace());
		viewHolder.title_item_time.setTextColor(color);
		viewHolder.title_item_name.setTextColor(color);
		viewHolder.title_item_type.setTextColor(color);
		viewHolder.title_item_amount.setTextColor(color);

		// 四列平分屏幕宽度
		ViewGroup.LayoutParams param = viewHolder.title_item_time
				.getLayoutParams();
		if (null != param) {
			// Each column is a quarter of the screen width by integer division. For example, 1080
			// px gives 270 each, and 1081 px also gives 270, leaving 1 px unused. The params
			// object is changed in place, and this is repeated on every bind.
			param.width = AppConfig.getInstance().getScreenWidth() / 4;
		}

		param = viewHolder.title_item_name.getLayoutParams();
		if (null != param) {
			param.width = AppConfig.getInstance().getScreenWidth() / 4;
		}

		param = viewHolder.title_item_type.getLayoutParams();
		if (null != param) {
			param.width = AppConfig.getInstance().getScreenWidth() / 4;
		}

		param = viewHolder.title_item_amount.getLayoutParams();
		if (null != param) {
			param.width = AppConfig.getInstance().getScreenWidth() / 4;
		}

		return convertView;
	}

	class Holder {

		TextView title_item_time; // 时间
		TextView title_item_name; // 名称
		TextView title_item_type; // 类型
		TextView title_item_amount; // 量价

	}

	/**
	 * Redraws the rows after setListDatas or after the shared list was changed outside the
	 * adapter.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

}
