/*
 * Menu of special margin functions. Trading and repayment rows open MarginCommonScreen with a mode
 * and type, and two query rows open MarginQueryActivity with a query id. Each tap builds one
 * bundle with special_flag true, so every screen it opens gets the flag, and MarginQueryActivity
 * passes it on from its arguments to the MarginContractScreen it builds. Setup follows
 * MarginHKHQMenu: layout, view lookup, then header and list, with a fixed title.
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
 * 专项融资融券
 */
public class MarginSpecialMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	private ListView listView;
	private DzhHeader header;
	private String[] menuItems;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_margin_special_menu);
		findViews();
		setupList();
	}

	private void setupList() {
		header.setup(this, this);
		if (menuItems == null) {
			// The array is loaded once and reused for the life of the activity.
			menuItems = getResources().getStringArray(R.array.MarginSprcialMenu);
		}
		listView.setAdapter(new ChildTextAdapter(this, menuItems));
		listView.setOnItemClickListener(new SpecialItemClickListener());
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
		titleConfig.title = "专项融资融券";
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

	class SpecialItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView textView = (TextView) view.findViewById(R.id.child_tv);
			String menuItem = textView.getText().toString();
			Bundle bundle = new Bundle();
			// 利用MarginCommonScreen2模板，mode 指定功能模式
			bundle.putBoolean("special_flag", true);
			// The mode 0 and mode 1 rows use type 0. Modes 3 and 2 each come in a type 1 and a
			// type 0 variant, the same mode and type pairs that MarginHKHQMenu uses for its
			// repayment rows.
			if (menuItem.equals(getResources().getString(R.string.MarginSprcialMenu_RZMR))) {
				bundle.putInt("mode", 0);
				bundle.putInt("type", 0);
				startScreen(MarginCommonScreen.class, bundle);
			} else if (menuItem.equals(getResources().getString(R.string.MarginSprcialMenu_RQMC))) {
				bundle.putInt("mode", 1);
				bundle.putInt("type", 0);
				startScreen(MarginCommonScreen.class, bundle);
			} else if (menuItem.equals(getResources().getString(R.string.MarginSprcialMenu_MQHQ))) {
				bundle.putInt("mode", 3);
				bundle.putInt("type", 1);
				startScreen(MarginCommonScreen.class, bundle);
			} else if (menuItem.equals(getResources().getString(R.string.MarginSprcialMenu_XQHQ))) {
				bundle.putInt("mode", 3);
				bundle.putInt("type", 0);
				startScreen(MarginCommonScreen.class, bundle);
			} else if (menuItem.equals(getResources().getString(R.string.MarginSprcialMenu_XJHK))) {
				bundle.putInt("mode", 2);
				bundle.putInt("type", 0);
				startScreen(MarginCommonScreen.class, bundle);
			} else if (menuItem.equals(getResources().getString(R.string.MarginSprcialMenu_MQHK))) {
				bundle.putInt("mode", 2);
				bundle.putInt("type", 1);
				startScreen(MarginCommonScreen.class, bundle);
			} else if (menuItem.equals(getResources().getString(R.string.MarginSprcialMenu_GFCX))) {
				// Query rows send the row text as name_Mark, mark_type 1 and their own id_Mark,
				// the same keys MarginDebtQueryMenu sends to MarginQueryActivity. A row whose text
				// matches no string starts nothing.
				bundle.putString("name_Mark", menuItem);
				bundle.putInt("id_Mark", 0x5600);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class, bundle);
			}else if(menuItem.equals(getResources().getString(R.string.MarginSprcialMenu_ZJCX))){
				bundle.putString("name_Mark", menuItem);
				bundle.putInt("id_Mark", 0x5602);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class, bundle);
			}
		}
	}

}
