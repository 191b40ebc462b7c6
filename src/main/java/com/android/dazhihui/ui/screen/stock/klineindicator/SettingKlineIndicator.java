/*
 * Settings screen for K-line indicators. init reads indicator names and shown flags from AppConfig
 * into IndicatorItem rows, which IndicatorAdapter feeds to a KlineIndicatorDragListView. Clicking
 * a row or the MA entry resolves a screen through settingScreenOf and starts it, while the gap
 * entry opens SettingGap directly. The adapter writes the order and the flags back to AppConfig
 * through save after each checkbox change or insertItem, keeping both stored arrays index-aligned.
 */
package com.android.dazhihui.ui.screen.stock.klineindicator;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.KlineIndicatorDragListView;

import java.util.ArrayList;
import java.util.List;

/**
 * K 线指标参数设置入口（个股页底部“更多”中的“参数设置”打开）：主图的均线与缺口，以及副图指标列表；
 * 点一项进入该指标的参数页，拖动 R.id.drag 调整副图指标的顺序，勾选决定是否显示。
 */
public class SettingKlineIndicator extends BaseActivity implements View.OnClickListener {

	private View headerView;
	private IndicatorAdapter adapter;

	/** 副图指标列表的一项；name 为空的是拖动时的占位项。 */
	public static class IndicatorItem {
		String name;
		boolean shown;

		public IndicatorItem() {
		}

		IndicatorItem(String name, boolean shown) {
			this.name = name;
			this.shown = shown;
		}
	}

	/** 指标名对应的参数页。 */
	static Class<?> settingScreenOf(String name) {
		// Matching is exact and case-sensitive. Any other name, including the null name of a
		// placeholder, yields null, and openSetting then starts nothing.
		if ("MA".equals(name)) return SettingMa.class;
		if ("VOL".equals(name)) return SettingVol.class;
		if ("MACD".equals(name)) return SettingMacd.class;
		if ("KDJ".equals(name)) return SettingKdj.class;
		if ("RSI".equals(name)) return SettingRsi.class;
		if ("BIAS".equals(name)) return SettingBias.class;
		if ("CCI".equals(name)) return SettingCci.class;
		if ("W&R".equals(name)) return SettingWr.class;
		if ("DMA".equals(name)) return SettingDma.class;
		if ("BOLL".equals(name)) return SettingBoll.class;
		return null;
	}

	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		// The null check covers calls made before init has assigned headerView.
		if (face != null && headerView != null) {
			headerView.setBackgroundColor(getResources().getColor(face == LookFace.WHITE
					? R.color.theme_white_head_bg_color : R.color.theme_black_head_bg_color));
		}
	}

	@Override
	public void init(Bundle bundle) {
		setContentView(R.layout.setting_kline_indicator);
		headerView = findViewById(R.id.header);
		findViewById(R.id.head_menu_left).setOnClickListener(this);
		findViewById(R.id.ma_setting).setOnClickListener(this);
		findViewById(R.id.gap_setting).setOnClickListener(this);

		String[] names = AppConfig.getInstance().getIndicatorNames();
		byte[] shown = AppConfig.getInstance().getIndicatorShown();
		List<IndicatorItem> items = new ArrayList<IndicatorItem>();
		for (int i = 0; i < names.length; i++) {
			// A name with no matching flag counts as shown. With three names and a two-byte shown
			// array, the third item gets shown = true.
			items.add(new IndicatorItem(names[i], i >= shown.length || shown[i] == 1));
		}
		adapter = new IndicatorAdapter(items);
		KlineIndicatorDragListView listView = (KlineIndicatorDragListView) findViewById(R.id.indicator_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked row's name picks the parameter screen, so a placeholder row with a
				// null name opens nothing.
				openSetting(adapter.getItem(position).name);
			}
		});
	}

	private void openSetting(String name) {
		Class<?> screen = settingScreenOf(name);
		if (screen != null) {
			startActivity(new Intent(this, screen));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.head_menu_left) {
			finish();
		} else if (id == R.id.ma_setting) {
			openSetting("MA");
		} else if (id == R.id.gap_setting) {
			startActivity(new Intent(this, SettingGap.class));
		}
	}

	/** 副图指标的列表；顺序与显示标志在每次放下一项后写回 AppConfig。 */
	public class IndicatorAdapter extends BaseAdapter {
		private final List<IndicatorItem> items;

		IndicatorAdapter(List<IndicatorItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public IndicatorItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void removeItem(IndicatorItem item) {
			// Removing does not save, so AppConfig keeps the previous order until insertItem puts
			// an item back.
			items.remove(item);
			notifyDataSetChanged();
		}

		public void insertItem(IndicatorItem item, int position) {
			// A position past the end is clamped to the size and the item is appended. For
			// example, position 9 in a four-item list inserts at index 4.
			items.add(Math.min(position, items.size()), item);
			notifyDataSetChanged();
			save();
		}

		private void save() {
			String[] names = new String[items.size()];
			byte[] shown = new byte[items.size()];
			for (int i = 0; i < items.size(); i++) {
				// The whole save is abandoned, not just this row, so AppConfig never receives
				// arrays with a gap for a placeholder.
				if (items.get(i).name == null) {
					return; // 拖动中，占位项还在
				}
				names[i] = items.get(i).name;
				// Flags are stored as 1 or 0, matching the == 1 test init uses when reading them
				// back.
				shown[i] = (byte) (items.get(i).shown ? 1 : 0);
			}
			AppConfig.getInstance().setIndicatorNames(names);
			AppConfig.getInstance().setIndicatorShown(shown);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SettingKlineIndicator.this).inflate(R.layout.setting_kline_indicator_item, parent, false);
			}
			final IndicatorItem item = items.get(position);
			boolean placeholder = item.name == null;
			((TextView) convertView.findViewById(R.id.name)).setText(placeholder ? "" : item.name);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
			// Clearing the listener first keeps setChecked on a recycled view from firing the
			// previous row's listener, which would change that other item's flag and save it.
			check.setOnCheckedChangeListener(null);
			check.setChecked(item.shown);
			// The placeholder keeps its row height but hides the checkbox and drag handle, because
			// INVISIBLE is used rather than GONE.
			check.setVisibility(placeholder ? View.INVISIBLE : View.VISIBLE);
			convertView.findViewById(R.id.drag).setVisibility(placeholder ? View.INVISIBLE : View.VISIBLE);
			check.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(android.widget.CompoundButton button, boolean isChecked) {
					// The captured item is this row's own object in the shared list, so save
					// writes the toggled flag along with all the others.
					item.shown = isChecked;
					save();
				}
			});
			return convertView;
		}
	}
}
