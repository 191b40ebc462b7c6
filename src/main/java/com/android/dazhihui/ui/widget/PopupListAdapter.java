/*
 * Turns a fixed array of strings into list rows that each show their string, with extra styling
 * chosen by the type passed in. A row whose text equals one fixed label also shows a side layout
 * that opens MessageWarnScreenActivity when tapped. Type "js" draws every row in white text on a
 * transparent background. Type "messageCenter" marks the row at selectedIndex with a selected
 * background and its own text color. Any other type, or null, leaves colors as the layout or a
 * recycled view has them.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.stock.MessageWarnScreenActivity;

public class PopupListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] items;
	private Context context;
	private String type;
	private int selectedIndex;

	public PopupListAdapter(Context context, String[] items, String type) {
		super();
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.items = items;
		this.type = type;
	}

	@Override
	public int getCount() {
		// The array must be non-null, since its length is read directly.
		return items.length;
	}

	@Override
	public String getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ui_popup_list_item, null);
			holder = new ItemHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.yujingLayout = (LinearLayout) convertView.findViewById(R.id.title_yujing_layout);
			ImageView im = (ImageView) convertView.findViewById(R.id.title_yujing_image);
			convertView.setTag(holder);

		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// equals is called on the entry itself, so the array must not contain null entries.
		if (items[position].equals("股价预警")) {
			holder.yujingLayout.setVisibility(View.VISIBLE);
			// A new click listener is attached on each bind of a matching row; other rows only
			// hide the layout, so a recycled view keeps its old listener while it is hidden.
			holder.yujingLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MessageWarnScreenActivity.class);
					context.startActivity(intent);

				}
			});
		} else {
			holder.yujingLayout.setVisibility(View.GONE);
		}

		// The null checks come first so a null type skips both styling branches instead of
		// throwing.
		if (type != null && type.equals("js")) {
			convertView.setBackgroundResource(R.color.transparent);
			holder.titleView.setTextColor(Color.WHITE);
		} else if (type != null && type.equals("messageCenter")) {
			if (position == selectedIndex) {
				convertView.setBackgroundResource(R.drawable.message_title_background_selected);
				holder.titleView.setTextColor(0xffffa200);
			} else {
				convertView.setBackgroundResource(R.color.transparent);
				holder.titleView.setTextColor(Color.WHITE);
			}
		}
		holder.titleView.setText(items[position]);
		return convertView;
	}

	static class ItemHolder {
		TextView titleView;
		LinearLayout yujingLayout;
	}
}
