/*
 * Shows a fixed list of repayment entries and starts MarginCommonScreen with the mode and type
 * that match the tapped row. init inflates the layout, finds the header and list, and then
 * setupList sets the title from the intent before setting up the header and filling the list.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * Repayment menu: mode 2 is repayment and mode 3 is return, with type 0 or 1 picking the variant
 * of each, all handled by MarginCommonScreen.
 */
public class MarginHKHQMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	private ListView listView;
	private DzhHeader header;
	private String title;

	private String[] menuItems;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_margin_special_menu);
		findViews();
		setupList();
	}

	private void setupList() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// With extras present, the title is name_Mark, or the MarginMenuMain_HKHQ string when
			// that key is missing; with no extras at all, title stays null.
			title = bundle.getString("name_Mark",getString(R.string.MarginMenuMain_HKHQ));
		}
		header.setup(this, this);
		// The array is loaded once and kept for the life of the activity.
		if (menuItems == null) {
			menuItems = getResources().getStringArray(R.array.MarginHKHQMenu);
		}
		listView.setAdapter(new ChildTextAdapter(this, menuItems));
		listView.setOnItemClickListener(new HkhqItemClickListener());
	}

	private void findViews() {
		header = (DzhHeader) findViewById(R.id.header);
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void changeLookFace(LookFace s) {
		super.changeLookFace(s);
		header.refreshLookFace();
	}


	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
		titleConfig.style = 40;
		titleConfig.title = title;
		titleConfig.listener = this;
	}

	@Override
	public boolean OnChildClick(View view) {
		int tag = (Integer) view.getTag();
		// Tag 0 closes the screen; other tags are ignored.
		if (tag == 0) {
			finish();
		}
		return false;
	}

	class HkhqItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row text is compared whole with the four string resources, without the
			// dot-prefix stripping that MarginDebtQueryMenu uses; a row that matches none of them
			// starts nothing.
			TextView textView = (TextView) view.findViewById(R.id.child_tv);
			String menuItem = textView.getText().toString();
			Bundle bundle = new Bundle();
			if (menuItem.equals(getResources().getString(R.string.MarginMenuMain_XJHK))) {
				bundle.putInt("mode", 2);
				bundle.putInt("type", 0);
				startScreen(MarginCommonScreen.class, bundle);
			} else if (menuItem.equals(getResources().getString(R.string.MarginMenuMain_MQHK))) {
				bundle.putInt("mode", 2);
				bundle.putInt("type", 1);
				startScreen(MarginCommonScreen.class, bundle);
			} else if (menuItem.equals(getResources().getString(R.string.MarginMenuMain_XQHH))) {
				bundle.putInt("mode", 3);
				bundle.putInt("type", 0);
				startScreen(MarginCommonScreen.class, bundle);
			} else if (menuItem.equals(getResources().getString(R.string.MarginMenuMain_MQHQ))) {
				bundle.putInt("mode", 3);
				bundle.putInt("type", 1);
				startScreen(MarginCommonScreen.class, bundle);
			}
		}
	}

}
