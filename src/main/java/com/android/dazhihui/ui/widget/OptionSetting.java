/*
 * Lets the user choose which options are shown and which are hidden, using two ListViews backed by
 * OptionAdapter lists loaded from AppSession. Tapping a row's icon calls moveItem. It removes the
 * string from one adapter's live list, inserts it into the other near its place in AppSession's
 * full option order, and refreshes both adapters. Reset asks AppSession to restore its options and
 * reloads both adapters; OK passes the two current lists to AppSession.saveOptions. In the shown
 * list the first four rows cannot be moved out.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.AppSession;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;

import java.util.ArrayList;
import java.util.List;

public class OptionSetting extends BaseActivity implements View.OnClickListener {
	private ListView setList;
	private ListView hideList;
	private OptionAdapter setAdapter;
	private OptionAdapter hideAdapter;
	private View leftButton;
	private TextView resetButton;
	private TextView okButton;
	/**
	 * Shared by both adapters: each OptionAdapter constructor assigns it, and getView uses it to
	 * inflate rows.
	 */
	private LayoutInflater inflater;
	private View header;

	/**
	 * Returns the item's position in AppSession's full option array by equals comparison; when the
	 * item is absent it shows an error toast and falls back to 0.
	 */
	private int findIndex(String item) {
		for (int i = 0; i < AppSession.getInstance().getAllOptions().length; i++) {
			String temp = AppSession.getInstance().getAllOptions()[i];
			if (temp.equals(item)) {
				return i;
			}
		}
		Toast.makeText(this, "设置异常", Toast.LENGTH_LONG).show();
		return 0;
	}

	public void moveItem(int position, int mode) {
		String item = null;
		int index = 0;
		// Mode 0 moves an item from the shown list to the hidden list, and any other mode moves it
		// back. The tapped adapter passes its own mode, so the direction matches the list that was
		// tapped.
		if (mode == 0) {
			item = setAdapter.getItems().remove(position);
			// Example: master index 7 at position 2 inserts at 5. A result below 0 inserts at 0;
			// one above the target list size makes add throw.
			index = Math.max(0, findIndex(item) - position);
			hideAdapter.getItems().add(index, item);
		} else {
			item = hideAdapter.getItems().remove(position);
			index = Math.max(0, findIndex(item) - position);
			setAdapter.getItems().add(index, item);
		}

		// Both lists changed, so both adapters are notified; otherwise one ListView would keep
		// showing stale rows.
		setAdapter.notifyDataSetChanged();

		hideAdapter.notifyDataSetChanged();
	}

	@Override
	protected void changeLookFace(LookFace mode) {
		super.changeLookFace(mode);
		// Only BLACK and WHITE recolour the header, and header stays null until init assigns it,
		// hence the null checks.
		if (mode != null) {
			switch (mode) {
			case BLACK:
				if (header != null) {
					header.setBackgroundColor(getResources().getColor(R.color.theme_black_head_bg_color));
				}
				break;
			case WHITE:
				if (header != null) {
					header.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void init(Bundle savedInstanceState) {
		// Binds views and listeners, then loads the shown items into the mode 0 adapter and the
		// hidden items into the mode 1 adapter; moveItem relies on these modes matching.
		setContentView(R.layout.option_setting_activity);
		header = findViewById(R.id.header);
		leftButton = findViewById(R.id.head_menu_left);
		leftButton.setOnClickListener(this);
		resetButton = (TextView) findViewById(R.id.reset);
		okButton = (TextView) findViewById(R.id.ok);
		setList = (ListView) findViewById(R.id.set_lv);
		hideList = (ListView) findViewById(R.id.hide_lv);
		setAdapter = new OptionAdapter(this, 0);
		hideAdapter = new OptionAdapter(this, 1);
		setList.setAdapter(setAdapter);
		hideList.setAdapter(hideAdapter);
		resetButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		setAdapter.setItems(AppSession.getInstance().getShownOptions());
		hideAdapter.setItems(AppSession.getInstance().getHiddenOptions());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.head_menu_left) {
			finish();
		} else if (id == R.id.reset) {
			// Both adapters are reloaded after the reset so the screen shows the restored lists;
			// nothing is saved here until OK is pressed.
			AppSession.getInstance().resetOptions();
			setAdapter.setItems(AppSession.getInstance().getShownOptions());
			hideAdapter.setItems(AppSession.getInstance().getHiddenOptions());
		}else if (id == R.id.ok) {
			// These are the adapters' own lists, as edited by moveItem, so the screen's current
			// arrangement is what gets saved.
			List<String> items = setAdapter.getItems();
			List<String> hideItems = hideAdapter.getItems();
			AppSession.getInstance().saveOptions(items, hideItems);
			Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
		}
	}

	class OptionAdapter extends BaseAdapter {
		/**
		 * 0 for the shown list and 1 for the hidden list; it picks both the icon and the direction
		 * of a move.
		 */
		int mode = 0;
		List<String> items = new ArrayList<String>();

		public OptionAdapter(Context context, int mode) {
			super();
			this.mode = mode;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Keeps the caller's list itself rather than a copy, so later moveItem edits change that
		 * list directly.
		 */
		public void setItems(List<String> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		public List<String> getItems() {
			return items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;
			// Rows are recycled: a new row gets a ViewHolder stored as its tag, and a reused row
			// takes its holder back from that tag.
			if (convertView == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.option_setting_list_item, null);
				holder.label = (TextView) view.findViewById(R.id.text);
				holder.icon = (ImageView) view.findViewById(R.id.set_img);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.label.setText(items.get(position));
			if (mode == 0) {
				// In the shown list, positions 0 to 3 get the non-removable icon, and the click
				// handler below ignores taps on them.
				if (position != 0 && position != 1 && position != 2 && position!=3) {
					holder.icon.setImageResource(R.drawable.deleta_option);
				} else {
					holder.icon.setImageResource(R.drawable.deleta_not_option);
				}
			} else {
				holder.icon.setImageResource(R.drawable.add_option);
			}
			// The position is stored on the icon at every bind, so a recycled icon reports the row
			// it shows now, not the one it was first made for.
			holder.icon.setTag(R.id.tag_first, position);
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int firstPosition = (Integer) v.getTag(R.id.tag_first);
					if (mode == 0) {
						if (firstPosition != 0 && firstPosition != 1 && firstPosition != 2 && firstPosition!=3) {
							outerActivity().moveItem(firstPosition, mode);
						}
					} else {
						outerActivity().moveItem(firstPosition, mode);
					}
				}

			});
			return view;
		}

		private final OptionSetting outerActivity() {
			return OptionSetting.this;
		}

		class ViewHolder {
			private TextView label;
			private ImageView icon;
		}
	}
}
