/*
 * Builds a numbered menu from the TradeXWRMenu string array. When an item is tapped, it recovers
 * the label, matches it against string resources and launches a screen. Most entries start
 * XwrFragmentActivity with a bundle of id_Mark, mark_type and name_Mark. The credit entry instead
 * starts XwrZxsx, and only for personal customers. A label that matches no resource does nothing.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ChildItemAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class XwrTradeMenu extends DelegateBaseActivity implements DzhHeader.OnClickListener, DzhHeader.HeaderListener { 
	private String[] menuItems;
	private DzhHeader header;

	@Override
	public void init(Bundle savedInstanceState) {
		initViews();
	}

	public void initViews() {
		setContentView(R.layout.trade_fundmenu);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		
		ListView menuListview = (ListView) findViewById(R.id.FundMenu_ListView);
		// After this loop, menuItems holds the numbered labels, because it is the same cached
		// array that loadMenuItems returns.
		menuItems = loadMenuItems();
		for (int i=0; i<menuItems.length; i++) {
			// Numbers start at 1: the first item "X" becomes "1.X".
			menuItems[i] = (i+1)+".".concat(menuItems[i]);
		}
		menuListview.setAdapter(new ChildItemAdapter(this, menuItems));

		menuListview.setOnItemClickListener(new MenuItemClickListener());
	}
	
	class MenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int arg2,long arg3) {
			Intent intent = new Intent();
			Resources res = getResources();
			TextView menuName = (TextView) view.findViewById(R.id.child_tv);
			String itemStr = menuName.getText().toString();
			// strip the "N." prefix added in initViews
			String menuStr = itemStr.substring(itemStr.indexOf(".") +1);
			
			// Branches match on label text, not list position, so reordering the array does not
			// change what each item opens.
			if (menuStr.equals(res.getString(R.string.XWRMenu_ZXSX))) {
				// A static flag kept by XwrSignHelper decides the branch; non-personal customers
				// only get a notice telling them to use the counter.
				if (XwrSignHelper.personalCustomer) {
					Bundle bundle = new Bundle();
					bundle.putInt("type", 2);
					startScreen(XwrZxsx.class, bundle);
				}else {
					promptTrade("信息提示", "非个人客户，需柜台办理授信操作！ ", "确认", null, null, null, null);
				}
			}
			else if(menuStr.equals(res.getString(R.string.XWRMenu_ZYRZ))){
				Bundle bundle = new Bundle();
				// Opens the same id_Mark as the PZXXCX entry and under that entry's title, but
				// with gotoFlag true. mark_type 1 is the value for which createFragment builds
				// XwrProductFragment, the only fragment that receives gotoFlag.
				bundle.putInt("id_Mark", 12730);
				bundle.putBoolean("gotoFlag", true);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", res.getString(R.string.XWRMenu_PZXXCX));
				startScreen(XwrFragmentActivity.class,bundle);
			}
			else if(menuStr.equals(res.getString(R.string.XWRMenu_BCZY))){
				Bundle bundle = new Bundle();
				bundle.putInt("id_Mark",12770);
				// 4002 is the value for which createFragment builds CollateralSupplementScreen.
				bundle.putInt("mark_type", 4002);
				bundle.putString("name_Mark", menuStr);
				startScreen(XwrFragmentActivity.class,bundle);
			}
			else if(menuStr.equals(res.getString(R.string.XWRMenu_GHSQ))){
				Bundle bundle = new Bundle();
				bundle.putInt("id_Mark", 12742);
				// 4003 is the value for which createFragment builds RepurchaseApplyScreen.
				bundle.putInt("mark_type", 4003);
				bundle.putString("name_Mark", menuStr);
				startScreen(XwrFragmentActivity.class,bundle);
			}
			//标的证券查询
			else if(menuStr.equals(res.getString(R.string.XWRMenu_BDZQCX))){
				Bundle bundle = new Bundle();
				bundle.putInt("id_Mark", 12732);
				// The query entries from here on share mark_type 1 and differ only in id_Mark and
				// title.
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", menuStr);
				startScreen(XwrFragmentActivity.class,bundle);
			}
			else if(menuStr.equals(res.getString(R.string.XWRMenu_DRRZSQCX))){
				Bundle bundle = new Bundle();
				bundle.putInt("id_Mark", 12734);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", menuStr);
				startScreen(XwrFragmentActivity.class,bundle);
			}
			else if(menuStr.equals(res.getString(R.string.XWRMenu_PZXXCX))){
				Bundle bundle = new Bundle();
				bundle.putInt("id_Mark", 12730);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", menuStr);
				startScreen(XwrFragmentActivity.class,bundle);
			}
			//融资合约查询
			else if(menuStr.equals(res.getString(R.string.XWRMenu_RZHYCX))){
				Bundle bundle = new Bundle();
				bundle.putInt("id_Mark", 12738);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark",menuStr);
				startScreen(XwrFragmentActivity.class,bundle);
			}
			//已了结融资合约查询
			else if(menuStr.equals(res.getString(R.string.XWRMenu_YLJRZHYCX))){
				Bundle bundle = new Bundle();
				bundle.putInt("id_Mark", 12736);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark",menuStr);
				startScreen(XwrFragmentActivity.class,bundle);
			}
			else if(menuStr.equals(res.getString(R.string.XWRMenu_ZYMXCX))){
				Bundle bundle = new Bundle();
				bundle.putInt("id_Mark", 12740);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark",menuStr);
				startScreen(XwrFragmentActivity.class,bundle);
			}
			//额度信息查询
			else if(menuStr.equals(res.getString(R.string.XWRMenu_EDXXCX))){
				Bundle bundle = new Bundle();
				bundle.putInt("id_Mark", 12728);
				// 4007 is the value for which createFragment builds CreditLimitFragment.
				bundle.putInt("mark_type",4007);
				bundle.putString("name_Mark",menuStr);
				startScreen(XwrFragmentActivity.class,bundle);
			}
		}
	}

	private String[] loadMenuItems() {
		// The array is read from resources only once and then reused from the field.
		if (menuItems == null) {
			menuItems = getResources().getStringArray(R.array.TradeXWRMenu);
		}
		return menuItems;
	}
	
	@Override
	public boolean OnChildClick(View v) {
		// Tag 0 closes the menu; the method always returns false.
		int id = (Integer) v.getTag();
		if(id==0){
			finish();
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig info) {
		info.style = 40;
		info.title =  "小微融" ;
		info.listener = this;
	}
	
	@Override
	public void getTitle (DzhHeader v){
		header = v ;
	}
	
	@Override
	protected void changeLookFace(LookFace look) {
		super.changeLookFace(look);
		header.refreshLookFace();
	}
}
