/*
 * Shows a list of extra fund actions and opens a screen for the one the user taps. Item labels
 * come from a string-array resource, loaded once and cached in menuItems. A tap reads the label
 * text of the clicked row and passes it to handleMenuItem. That method compares the label with
 * string resources and starts either FundFragmentActivity, TipActivity or FundAutoInvestmentMain
 * with a Bundle of mode values. The header's button with tag 0 closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ChildItemAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundAutoInvestmentMain;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

public class FundMoreMenu extends DelegateBaseActivity implements
		DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
	private DzhHeader header;
	private String[] menuItems;

	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		// Refreshes the header so it redraws in the new look face.
		header.refresh();
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		config.style = 40;
		config.title = "更多";
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	public boolean OnChildClick(View v) {
		// The clicked header view carries its index as an Integer tag. Only tag 0 acts, by closing
		// the screen, and false is returned in every case.
		int i = (Integer) v.getTag();
		if (i == 0) {
			finish();
		}
		return false;
	}

	/**
	 * Reads the array from resources on first use only; later calls return the cached array.
	 */
	private String[] getMenuItems() {
		if (menuItems == null) {
			menuItems = getResources().getStringArray(R.array.FundNewMoreMenu);
		}
		return menuItems;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		initView();
	}

	public void initView() {
		setContentView(R.layout.trade_fundmenu);

		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);

		ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
		menuItems = getMenuItems();
		listView.setAdapter(new ChildItemAdapter(this, menuItems));
		listView.setOnItemClickListener(new MenuItemClickListener());
	}

	class MenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// The item is chosen by its shown text, not by pos, so each label in the array must
			// exactly match one of the strings tested in handleMenuItem.
			TextView itemView = (TextView) view.findViewById(R.id.child_tv);
			String item = itemView.getText().toString();
			handleMenuItem(item);
		}
	}

	/**
	 * Labels are compared in order with four string resources. Text that matches none of them does
	 * nothing. Both fund options open FundFragmentActivity and tell it which screen to show
	 * through mark_type (32 or 33).
	 */
	public void handleMenuItem(String item) {
		Resources res = getResources();

		if (item.equals(res.getString(R.string.FundNewMoreMenu_JJZH))) {
			Bundle bundle = new Bundle();
			bundle.putString("name_Mark", "基金转换");
			bundle.putInt("mark_type", 32);
			startScreen(FundFragmentActivity.class, bundle);
		} else if (item.equals(res.getString(R.string.FundNewMoreMenu_FHXG))) {
			Bundle bundle = new Bundle();
			bundle.putString("name_Mark", "分红修改");
			bundle.putInt("id_Mark", 11906);
			bundle.putInt("mark_type", 33);
			startScreen(FundFragmentActivity.class, bundle);
		} else if (item.equals(res.getString(R.string.FundNewMoreMenu_KH))) {
			Bundle bundle = new Bundle();
			bundle.putInt("type", 6);
			startScreen(TipActivity.class, bundle);
		} else if (item.equals(res.getString(R.string.HZ_JJDT))) {
			startScreen(FundAutoInvestmentMain.class);
		}
	}
}
