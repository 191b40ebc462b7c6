/*
 * Shows a numbered menu of fund query screens built from a string array. A tap strips the number
 * from the label and opens the screen whose resource string matches the rest.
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
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class FundSearchMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    
	private String[] menuItems;
	private DzhHeader header;

	/**
	 * Loads the array on first use and caches it in menuItems.
	 */
	private String[] getMenuItems() {
		if(menuItems==null){
			menuItems = getResources().getStringArray(R.array.FundNewSearchMenu);
		}
		return menuItems;
	}

	@Override
	public boolean OnChildClick(View view) {
		// Only the back tag does anything; it closes the screen.
		if(((Integer)view.getTag()) == DzhHeader.TAG_BACK)finish();

		return false;
	}

	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		header.refreshLookFace();
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		config.style = 40;
		config.title = "查询";
		config.listener = this;
	}

	/**
	 * Matches the label against resource strings. The first two items open FundTabFragmentActivity
	 * with their own name mark, and the third opens FundFragmentActivity with id 11926 and
	 * mark_type 34. A label that matches nothing opens no screen.
	 */
	public void openMenuItem(String itemName){
		Resources resource = this.getResources();
		if(itemName.equals(resource.getString(R.string.FundNewSearchMenu_DRCX))){//交易查询
			Bundle bundle = new Bundle();
			bundle.putString("name_Mark", resource.getString(R.string.TradeQueryMenu_DRCX));
			startScreen(FundTabFragmentActivity.class, bundle);
		}else if(itemName.equals(resource.getString(R.string.FundNewSearchMenu_LSCX))){//交易查询
			Bundle bundle = new Bundle();
			bundle.putString("name_Mark", resource.getString(R.string.TradeQueryMenu_LSCX));
			startScreen(FundTabFragmentActivity.class, bundle);
		}else if(itemName.equals(resource.getString(R.string.FundNewSearchMenu_JJZJCX))){//资金查询
            Bundle bundle = new Bundle();
            bundle.putInt("id_Mark", 11926);
            bundle.putInt("mark_type", 34);
            bundle.putString("name_Mark", "基金账户查询");
            startScreen(FundFragmentActivity.class, bundle);
		}
	}
	@Override
	public void getTitle(DzhHeader dzhHeader) {
		header = dzhHeader;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		initView();
	}


	public void initView() {
		setContentView(R.layout.trade_fundmenu);
		header = (DzhHeader)this.findViewById(R.id.mainmenu_upbar);
		header.setup(this,this);

		ListView listView = (ListView)this.findViewById(R.id.FundMenu_ListView);

		menuItems = getMenuItems();
		int itemCount = menuItems.length;
		// The number prefixes are written into the cached array itself, so menuItems holds the
		// numbered labels after this loop.
		for(int i=0;i<itemCount;i++){
			menuItems[i] = (i+1)+ "." +menuItems[i];
		}
		listView.setAdapter(new ChildItemAdapter(this,menuItems));
		listView.setOnItemClickListener(new MenuItemClickListener());

	}
	
	class MenuItemClickListener implements AdapterView.OnItemClickListener{ 
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 去掉菜单项前面的序号
			TextView textView = (TextView)view.findViewById(R.id.child_tv);
			String itemName = textView.getText().toString();
			// Drops everything up to and including the first ".", so "3.X" becomes "X" and can
			// match the resource strings.
			itemName = itemName.substring(itemName.indexOf(".")+1);
			openMenuItem(itemName);
		}
		
	}

	
}
