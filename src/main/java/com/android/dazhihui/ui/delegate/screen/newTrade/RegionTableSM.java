/*
 * Two-pane picker built from a Regions parcel passed in the intent extras: zones on the left, and
 * the items of the selected zone on the right. Tapping a zone swaps the item list and disables
 * confirm. Tapping an item with a non-empty label stores that item's name and code in
 * resultBundle. Confirm hands the bundle, with extra flags, to TradeManager, sets result code 2
 * and finishes. selectedZone, selectedItem and resultBundle are shared by both list listeners and
 * onClick.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.newTrade.regionParser.RegionItem;
import com.android.dazhihui.ui.delegate.screen.newTrade.regionParser.RegionZone;
import com.android.dazhihui.ui.delegate.screen.newTrade.regionParser.Regions;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.List;

/**
 * 营业部列表
 */
public class RegionTableSM extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener,
		android.view.View.OnClickListener {

	/**
	 * A header child whose tag equals this value closes the screen.
	 */
	private final int ID_CLOSE_BUTTON_TAG = 0;

	private DzhHeader header;

	private ListView regionListView;

	private ZoneAdapter zoneAdapter;

	private ItemAdapter itemAdapter;

	/**
	 * selectedZone starts at 0 to match the zone highlighted in init. selectedItem is -1 while no
	 * item is chosen.
	 */
	private int selectedZone = 0;
	private int selectedItem = -1;
	private Button confirmButton;
	private Regions regions;

	private String selectedText;
	private TextView selectedTextView;

	private String gotoFlag;
	private int entrustMode;

	private ListView detailListView;

	/**
	 * Stays null until an item is chosen; until then onClick ignores the confirm button.
	 */
	private Bundle resultBundle;

	@Override
	public boolean OnChildClick(View view) {
		// Any other tag is ignored, and true is returned either way.
		switch ((Integer) view.getTag()) {
		case ID_CLOSE_BUTTON_TAG:
			finish();
			break;
		}
		return true;
	}

	@Override
	protected void changeLookFace(LookFace look) {
		super.changeLookFace(look);
		header.refreshLookFace();
	}

	/**
	 * 创建头部
	 */
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
		String title = context.getResources().getString(R.string.yingyeliebiao);
		titleConfig.style = 4392;
		titleConfig.title = title;
		titleConfig.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		// The header is stored here and looked up again in init.
		this.header = header;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			gotoFlag = extras.getString("gotoFlag");
			entrustMode = extras.getInt("entrust_mode");
			regions = (Regions) extras.getParcelable("Regions");
		}
		setContentView(R.layout.regiontable_layout);

		regionListView = (ListView) findViewById(R.id.RegionTable_ListView);
		detailListView = (ListView) findViewById(R.id.RegionTable_detailView);
		confirmButton = (Button) findViewById(R.id.confirm_button);
		header = (DzhHeader) findViewById(R.id.addTitle);
		header.setup(this, this);
		// With no regions or no zones, no adapters or listeners are set, and confirm gets no click
		// handler.
		if (regions == null || regions.getZones().isEmpty())
			return;

		zoneAdapter = new ZoneAdapter(this, regions.getZones());
		// Zone 0 is highlighted and its items are listed at start.
		zoneAdapter.setSelectedIndex(0);
		regionListView.setAdapter(zoneAdapter);

		itemAdapter = new ItemAdapter(this, regions.getZones().get(0).getItems());
		detailListView.setAdapter(itemAdapter);

		confirmButton.setOnClickListener(this);
		// Confirm stays disabled until an item is tapped.
		confirmButton.setEnabled(false);

		regionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the current zone again does nothing, which keeps the item selection.
				if (selectedZone == position) {
					return;
				}
				// Clears the old item list and its highlight before anything else, so stale items
				// never stay under a new zone.
				itemAdapter.clearItems();

				selectedZone = position;
				selectedItem = -1;
				confirmButton.setBackgroundResource(R.drawable.btn_gray_1);
				confirmButton.setTextColor(Color.BLACK);
				confirmButton.setEnabled(false);
				// The zone row's label is the zone name. When it is empty, a prompt is shown and
				// the item list stays empty, although selectedZone has already changed.
				String nextColumn = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();

				if ("".equals(nextColumn)) {
					showPrompt(0);
				} else {
					itemAdapter.setItems(regions.getZones().get(position).getItems());
					zoneAdapter.setSelectedIndex(position);
				}

			}

		});

		detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the already selected item does nothing.
				if (selectedItem == position) {
					return;
				}
				selectedItem = position;

				confirmButton.setBackgroundResource(R.drawable.btn_blue_blue);
				confirmButton.setTextColor(Color.WHITE);
				confirmButton.setEnabled(true);
				selectedTextView = (TextView) view.findViewById(R.id.child_tv);
				selectedText = selectedTextView.getText().toString();

				// An item row's label is the item's code (see ItemAdapter.getView), so an empty
				// code leads to the prompt instead of a selection.
				if (("").equals(selectedText)) {
					int selectItem = 0;
					showPrompt(selectItem);
				} else {
					selectDepartment(position);

				}
			}
		});

	}

	/**
	 * 初始化营业部
	 */
	public void selectDepartment(int selectItem) {
		// Highlights the row and builds a fresh bundle: the item's name goes under "depart" and
		// its code under "depart_hz". The item is looked up in the zone at selectedZone, so
		// selectItem must be within that zone's item list.
		itemAdapter.setSelectedIndex(selectItem);
		resultBundle = new Bundle();
		String depart = regions.getZones().get(selectedZone).getItems().get(selectItem).getName();
		String depart_hz = regions.getZones().get(selectedZone).getItems().get(selectItem).getCode();
		resultBundle.putString("depart", depart);
		resultBundle.putString("depart_hz", depart_hz);
	}

	@Override
	public void onClick(View v) {
		// A confirm tap before any department is chosen is ignored.
		if (resultBundle == null)
			return;
		// gotoFlag is passed on only when the intent supplied it.
		if (gotoFlag != null)
			resultBundle.putString("gotoFlag", gotoFlag);
		resultBundle.putInt("entrust_mode", entrustMode);
		resultBundle.putBoolean("clearaccount", true);
		// The arguments are set on TradeManager before it finishes activities; then result code 2
		// is returned to the caller.
		TradeManager.getInstance().setArguments(resultBundle);
		TradeManager.getInstance().finishActivitiesIfNeeded(true);
		setResult(2);
		finish();
	}

	/**
	 * Right-hand list of items. items is null after clearItems, and getCount then reports 0 rows.
	 */
	class ItemAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<RegionItem> items;
		private int selectedIndex = -1;

		public ItemAdapter(Context c, List<RegionItem> items) {
			inflater = LayoutInflater.from(c);
			this.items = items;
		}

		/**
		 * Also drops the highlight, so a new zone's list starts with no row selected.
		 */
		public void clearItems() {
			this.items = null;
			selectedIndex = -1;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (items != null) {
				return items.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int index) {
			return items.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ItemHolder holder = null;
			// Rows are recycled, and the holder is kept in the view's tag to avoid repeated
			// lookups.
			if (view == null) {
				view = inflater.inflate(R.layout.ui_expandable_child2, null);
				holder = new ItemHolder();
				holder.rowBackground = (RelativeLayout) view.findViewById(R.id.rl_back);
				holder.label = (TextView) view.findViewById(R.id.child_tv);
				view.setTag(holder);
			} else {
				holder = (ItemHolder) view.getTag();
			}
			// Only the row at selectedIndex gets the highlight colour and white text; every other
			// row is reset, because recycled views keep their old colours.
			if (selectedIndex == position) {
				holder.rowBackground.setBackgroundColor(0xfff87f50);
				holder.label.setTextColor(Color.WHITE);
			} else {
				holder.rowBackground.setBackgroundColor(Color.WHITE);
				holder.label.setTextColor(Color.BLACK);
			}
			// Shows the item's code, not its name.
			holder.label.setText(items.get(position).getCode());

			return view;

		}

		public void setItems(List<RegionItem> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		public void setSelectedIndex(int index) {
			this.selectedIndex = index;
			notifyDataSetChanged();
		}

		private class ItemHolder {
			RelativeLayout rowBackground;
			TextView label;
		}

	}

	/**
	 * Left-hand list of zones. It is built only after init has checked that the zone list is not
	 * empty.
	 */
	class ZoneAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<RegionZone> zones;
		private int selectedIndex = -1;

		public void setSelectedIndex(int index) {
			this.selectedIndex = index;
			notifyDataSetChanged();
		}

		public ZoneAdapter(Context c, List<RegionZone> zones) {
			inflater = LayoutInflater.from(c);
			this.zones = zones;
		}

		@Override
		public int getCount() {
			return zones.size();
		}

		@Override
		public Object getItem(int index) {
			return zones.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ZoneHolder holder = null;
			if (view == null) {
				view = inflater.inflate(R.layout.ui_expandable_child2, null);
				holder = new ZoneHolder();
				holder.rowBackground = (RelativeLayout) view.findViewById(R.id.rl_back);
				holder.label = (TextView) view.findViewById(R.id.child_tv);
				holder.checkIcon = (ImageView) view.findViewById(R.id.iv);
				view.setTag(holder);
			} else {
				holder = (ZoneHolder) view.getTag();
			}

			// The check icon shows only on the selected zone row.
			if (selectedIndex == position) {
				holder.checkIcon.setVisibility(View.VISIBLE);
				holder.rowBackground.setBackgroundColor(0xfff87f50);
				holder.label.setTextColor(Color.WHITE);
			} else {
				holder.checkIcon.setVisibility(View.GONE);
				holder.rowBackground.setBackgroundColor(Color.WHITE);
				holder.label.setTextColor(Color.BLACK);
			}
			holder.label.setText(zones.get(position).getName());
			return view;
		}

		private class ZoneHolder {
			RelativeLayout rowBackground;
			ImageView checkIcon;
			TextView label;
		}
	}

	/** 所点的地区或营业部没有名称（index 为所点的行）：提示重新选择 */
	private void showPrompt(int index) {
		// The same fixed message is shown for both an unnamed zone and an item with no code.
		showShortToast("该项无营业部，请重新选择");
	}
}
