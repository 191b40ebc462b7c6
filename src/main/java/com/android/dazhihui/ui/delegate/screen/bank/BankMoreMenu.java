/*
 * A "more" menu activity that lists the TradeYZZZ string array, each entry numbered, and opens a
 * screen for a chosen label. init calls initView, which sets the layout, sets up the DzhHeader
 * with this activity as both child-click and title listener, and fills the list. getTitle stores
 * the header and onResumeHeader refreshes it. openFunction maps a label to a screen: three labels
 * open BankQueryActivity with an id_Mark code, mark_type 1 and the label as name_Mark, two start
 * their own activities, and any other label does nothing. A header child tagged 0 closes the
 * activity.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.dazhihui.ui.delegate.adapter.ChildItemAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.PageTheme;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class BankMoreMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	public static Integer defaultMark = 1;
	public static boolean initialized = false;
	private String[] menuItems;
	private DzhHeader header;

	/**
	 * Reads the resource array only on the first call and caches it in menuItems; later calls
	 * return that same array object, including any changes made to its entries.
	 */
	private String[] loadMenuItems() {
		Resources res = getResources();
		if (menuItems == null) {
			menuItems = res.getStringArray(R.array.TradeYZZZ);
		}
		return menuItems;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		config.style = 40;
		config.title = "银证转账-更多";
		config.listener = this;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		initView();
	}

	@Override
	protected void onResumeHeader(PageTheme theme) {
		super.onResumeHeader(theme);
		// header is assigned in initView, which runs from init, so this refresh relies on init
		// having run first.
		header.refresh();
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	/**
	 * Labels are checked in order against resource strings and the first match wins; an unmatched
	 * label falls through with no action. The bundle is filled only in the three BankQueryActivity
	 * branches, and the other two branches start their activities without it.
	 */
	public void openFunction(String itemname) {
		Bundle bundle = new Bundle();
		Resources rss = getResources();
		if (itemname.equals(rss.getString(R.string.HZ_ZJZHMX))) {
			bundle.putInt("id_Mark", 12092);
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", rss.getString(R.string.HZ_ZJZHMX));
			startScreen(BankQueryActivity.class, bundle);
		} else if (itemname.equals(rss.getString(R.string.HZ_ZJGJ))) {
			startActivity(BankCapitalMerge.class);
		} else if (itemname.equals(rss.getString(R.string.HZ_ZJDB))) {
			startActivity(BankCapitalTransfer.class);
		} else if (itemname.equals(rss.getString(R.string.HZ_DRDBLS))) {
			bundle.putInt("id_Mark", 12098);
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", rss.getString(R.string.HZ_DRDBLS));
			startScreen(BankQueryActivity.class, bundle);
		} else if (itemname.equals(rss.getString(R.string.HZ_LSDBLS))) {
			bundle.putInt("id_Mark", 12096);
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", rss.getString(R.string.HZ_LSDBLS));
			startScreen(BankQueryActivity.class, bundle);
		}
	}

	@Override
	public boolean OnChildClick(View v) {
		// The clicked header child must carry an Integer tag, because the cast and unboxing throw
		// on any other tag. Tag 0 finishes the activity. Every path returns false.
		int tag = ((Integer) v.getTag()).intValue();
		if (tag == 0) {
			finish();
		}
		return false;
	}

	public void initView() {
		setContentView(R.layout.trade_fundmenu);
		// The header is fetched here as well as being passed to getTitle, so onResumeHeader has a
		// non-null reference once init has run.
		header = (DzhHeader)findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);

		ListView lv = (ListView) findViewById(R.id.FundMenu_ListView);
		menuItems = loadMenuItems();
		// Prefix each entry with its 1-based position
		for(int i = 0; i < menuItems.length; i ++){
			menuItems[i] = (i+1) + "." +  menuItems[i];
		}
		ChildItemAdapter adapter = new ChildItemAdapter(this, menuItems);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new BankMenuItemClickListener(this));
	}
}
