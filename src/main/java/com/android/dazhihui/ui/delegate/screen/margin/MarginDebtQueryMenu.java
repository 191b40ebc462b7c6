/*
 * Lists debt query entries from a string array and opens MarginQueryActivity for the tapped one. A
 * tap reads the row's text and strips any numbering prefix up to the first dot, and openQuery maps
 * the remaining label to a query id. Every branch sends mark_type 1 and the label itself as
 * name_Mark, so only id_Mark differs between entries.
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

public class MarginDebtQueryMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener{
	private DzhHeader header;
	public String[] menuItems;

	/**
	 * Loads the array from resources on first use and keeps it, so later calls return the same
	 * array; if something sets the public field beforehand, that value is used instead.
	 */
	private String[] getMenuItems(){
		if(menuItems == null){
			menuItems =getResources().getStringArray(R.array.MarginDebtQueryMenu);
		}
		return menuItems;
	}
	@Override
	public boolean OnChildClick(View view) {
		// Tag 0 closes the screen; other tags do nothing.
		int tag = (Integer) view.getTag();
		if (tag == 0) {
			finish();
		}
		return false;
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
		String title = getString(R.string.MarginCommonQueryMenu_HYCX);
		titleConfig.style = 40;
		titleConfig.title = title;
		titleConfig.listener = this;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		initViews();
	}

	public void initViews() {
		setContentView(R.layout.trade_margin_debt_menu);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		// Both arguments are this activity, which implements both DzhHeader.ChildClickListener and
		// DzhHeader.TitleListener.
		header.setup(this, this);
		ListView lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(new ChildTextAdapter(this, getMenuItems()));
		lv.setOnItemClickListener(new ItemClickListener());
	}

	public void openQuery(String menuItem) {
		Bundle bundle = new Bundle();
		// The label is compared with string resources, so after the prefix is stripped it must
		// match a resource text exactly; a label that matches none of the six does nothing.
		if (menuItem.equals(getString(R.string.MarginDebtQueryMenu_WLJRZFZ))) {
			bundle.putInt("id_Mark", 0x2f5e);
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", menuItem);
			startScreen(MarginQueryActivity.class, bundle);
		} else if (menuItem.equals(getString(R.string.MarginDebtQueryMenu_WLJRQFZ))) {
			bundle.putInt("id_Mark", 0x2efc);
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", menuItem);
			startScreen(MarginQueryActivity.class, bundle);
		} else if (menuItem.equals(getString(R.string.MarginDebtQueryMenu_YLJRZFZ))) {
			bundle.putInt("id_Mark", 0x3022);
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", menuItem);
			startScreen(MarginQueryActivity.class, bundle);
		} else if (menuItem.equals(getString(R.string.MarginDebtQueryMenu_YLJRQFZ))) {
			bundle.putInt("id_Mark", 0x3024);
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", menuItem);
			startScreen(MarginQueryActivity.class, bundle);
		} else if (menuItem.equals(getString(R.string.MarginCommonQueryMenu_FZBDLS))) {
			bundle.putInt("id_Mark", 0x3020);
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", menuItem);
			startScreen(MarginQueryActivity.class, bundle);
		}else if(menuItem.equals(getString(R.string.MarginCommonQueryMenu_DRFZCX))){
			bundle.putInt("id_Mark", 0x2fd0);
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", menuItem);
			startScreen(MarginQueryActivity.class, bundle);
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView textView = (TextView) view.findViewById(R.id.child_tv);
			String menuItem = textView.getText().toString();
			// For "3.Item" the dot is at index 1, and the query gets "Item". With no dot, indexOf
			// returns -1, so substring(0) keeps the whole text.
			int dotIndex = menuItem.indexOf(".");
			menuItem = menuItem.substring(dotIndex + 1);
			openQuery(menuItem);
		}
	}
}
