/*
 * Shows a list of margin-account query entries and opens the matching query screen when one is
 * tapped. onCreateView inflates the layout, fills the list through getMenuItems and attaches
 * MenuItemClickListener. getMenuItems caches the labels it loads: either the string array named by
 * the "menu" argument or a default array chosen by queryType, which readArguments sets from the
 * "type" argument. The listener matches the tapped row's text against string resources and starts
 * a target screen with a Bundle of keys such as "name_Mark", "id_Mark", "mark_type" or "category".
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockFragmentActivity2;
import com.android.dazhihui.util.AppConfig;

public class MarginQueryMenuFragment extends DelegateFragment {
	
	/**
	 * Kept so onCreateView can find the list inside it and then return it.
	 */
	private View rootView;
	public ListView listView;
	/**
	 * Dispatches by the row's visible label rather than by position, so reordering the menu array
	 * changes nothing here. A label that matches none of the resources in the chain starts no
	 * screen.
	 */
	class MenuItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,	long id) {
			// Assumes every row view supplied by ChildTextAdapter has a TextView with id child_tv.
			String itemName = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
			Bundle bundle = new Bundle();
			// Every target that receives the bundle gets the label here; some branches below store
			// the same value again.
			bundle.putString("name_Mark", itemName);
			
			if(itemName.equals(getString(R.string.MarginCommonQueryMenu_DRCX)))
			{
				bundle.putString("name_Mark", itemName);
				startScreen(MarginTabFragmentActivity.class, bundle);
				
			}
			else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_LSCX)))
			{
				bundle.putString("name_Mark", itemName);
				startScreen(MarginTabFragmentActivity.class, bundle);
				
			}
			else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_DRCJ))) // 当日成交
			{
				// List show mode 0 opens MarginQueryActivity with the code under "id_Mark" and
				// mark_type 1; any other mode opens MarginQuery with the same code under
				// "category". For example, this item sends id_Mark 12142 in mode 0 and category
				// 12142 otherwise.
				if(AppConfig.getListShowMode()==0) {
					bundle.putInt("id_Mark", 12142);
					bundle.putInt("mark_type", 1);
					startScreen(MarginQueryActivity.class, bundle);
				}
				else {
					bundle.putInt("category", 12142);
					startScreen(MarginQuery.class, bundle);
				}
			}
			else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_DRWT))) //当日委托
			{
				if(AppConfig.getListShowMode()==0) {
					bundle.putInt("id_Mark", 12138);
					bundle.putInt("mark_type", 1);
					startScreen(MarginQueryActivity.class, bundle);
				}
				else {
					bundle.putInt("category", 12138);
					startScreen(MarginQuery.class, bundle);
				}
			}
			else if(itemName.equals(getString(R.string.MarginMenuMain_ZCFZCX))) //资产负债查询
			{
				// Started without the bundle, so this screen does not receive "name_Mark".
				startScreen(MarginCaptialDebtQuiry.class);
			}
			else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_LSCJ))) //历史成交
			{
				if(AppConfig.getListShowMode()==0) {
					bundle.putInt("id_Mark", 12146);
					bundle.putInt("mark_type", 1);
					startScreen(MarginQueryActivity.class, bundle);
				}
				else {
					bundle.putInt("category", 12146);
					startScreen(MarginQuery.class, bundle);
				}
			}
			else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_LSWT))) //历史委托
			{
				if(AppConfig.getListShowMode()==0) {
					bundle.putInt("id_Mark", 12144);
					bundle.putInt("mark_type", 1);
					startScreen(MarginQueryActivity.class, bundle);
				}
				else {
					bundle.putInt("category", 12144);
					startScreen(MarginQuery.class, bundle);
				}
			}
			else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_XGPH))) //新股配号查询
			{
				// When the SUPPORT_NEW_NEWSTOCK resource flag is true, NewStockFragmentActivity2
				// opens with filter true and mark_type 4353. Otherwise this item falls back to the
				// same list-mode choice as the other items.
				if(getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)){
					bundle.putString("name_Mark", getString(R.string.MarginCommonQueryMenu_XGPH));
					bundle.putBoolean("filter", true);
					bundle.putInt("mark_type", 4353);
					startScreen(NewStockFragmentActivity2.class, bundle);
				}
				else {
					if(AppConfig.getListShowMode()==0) {
						bundle.putInt("id_Mark", 12510);
						bundle.putInt("mark_type", 1);
						startScreen(MarginQueryActivity.class, bundle);
					}
					else {
						bundle.putInt("category", 12510);
						startScreen(MarginQuery.class, bundle);
					}
				}
			}
			else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_XGZQ))) //新股中签查询
			{
				if(getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)){
					bundle.putString("name_Mark", getString(R.string.MarginCommonQueryMenu_XGZQ));
					bundle.putBoolean("filter", true);
					bundle.putInt("mark_type", 4354);
					startScreen(NewStockFragmentActivity2.class, bundle);
				}
				else {
					if (AppConfig.getListShowMode() == 0) {
						bundle.putInt("id_Mark", 12522);
						bundle.putInt("mark_type", 1);
						bundle.putString("name_Mark", itemName);
						startScreen(MarginQueryActivity.class, bundle);
					} else {
						bundle.putInt("category", 12522);
						startScreen(MarginQuery.class, bundle);
					}
				}
			} else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_ZJLS))) //资金流水
			{
				// This item ignores the list show mode and always opens MarginQueryActivity.
				bundle.putInt("id_Mark", 12148);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class, bundle);
			} else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_JGD))) //交割单
			{
				if(AppConfig.getListShowMode()==0) {
					bundle.putInt("id_Mark", 12412);
					bundle.putInt("mark_type", 1);
					bundle.putString("name_Mark", itemName);
					startScreen(MarginQueryActivity.class, bundle);
				}
				else {
					bundle.putInt("category", 12412);
					startScreen(MarginQuery.class, bundle);
				}
			}
			
			else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_HYCX)))
			{
				// Opens a further menu screen with no arguments.
				startScreen(MarginDebtQueryMenu.class);
			}
			else if(itemName.equals(getString(R.string.MarginDebtQueryMenu_WLJRZFZ))) 
			{
				// This item and the ones after it always use the MarginQueryActivity route,
				// whatever the list show mode.
				bundle.putInt("id_Mark", 12126);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class, bundle);
			}
			else if(itemName.equals(getString(R.string.MarginDebtQueryMenu_WLJRQFZ))) 
			{
				bundle.putInt("id_Mark", 12028);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class, bundle);
			}
			else if(itemName.equals(getString(R.string.MarginDebtQueryMenu_YLJRZFZ))) 
			{
				bundle.putInt("id_Mark", 12322);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class, bundle);
			}
			else if(itemName.equals(getString(R.string.MarginDebtQueryMenu_YLJRQFZ))) 
			{
				bundle.putInt("id_Mark", 12324);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class, bundle);
			}
			else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_DBPZQCX))) 
			{
				bundle.putInt("id_Mark", 12152);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class, bundle);
			}
			else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_RQQYCX))) 
			{
				bundle.putInt("id_Mark", 12154);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class, bundle);
			}
			else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_KRQBD))) 
			{
				bundle.putInt("id_Mark", 12254);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class, bundle);
			}
			else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_KRZBD))) 
			{
				bundle.putInt("id_Mark", 12252);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class, bundle);
			}
			else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_FZBDLS))) 
			{
				bundle.putInt("id_Mark", 12320);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class, bundle);
			}
			else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_PTGFCX))) 
			{
				bundle.putInt("id_Mark", 12972);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class, bundle);
			}
			else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_XYGFCX))) 
			{
				bundle.putInt("id_Mark", 12974);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class, bundle);
			}
			else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_XYSXCX))) 
			{
				startScreen(CreditLimitQuiry.class);
			}
			else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_BDZQCX))) 
			{
				bundle.putString("name_Mark", itemName);
				// The only target reached here with just the label and no numeric code.
				startScreen(MarginBdzqQuery.class,bundle);
			}
			else if(itemName.equals(getString(R.string.MarginMenuMain_ZCFZCX))) 
			{
				startScreen(MarginCaptialDebtQuiry.class);
			}
			else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_HTCX))) 
			{
				bundle.putInt("id_Mark",12242);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class,bundle);
			}
			else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_WLJHYCX))) 
			{
				bundle.putInt("id_Mark",22054);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class,bundle);
			}
			else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_YLJHYCX))) 
			{
				bundle.putInt("id_Mark",22106);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class,bundle);
			}
			else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_DRJRWTCX))) 
			{
				bundle.putInt("id_Mark",22052);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class,bundle);
			}
			else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_LSJRWTCX))) 
			{
				bundle.putInt("id_Mark",1);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class,bundle);
			}
			else if(itemName.equals(getString(R.string.MarginCommonQueryMenu_KYYJRBDCX))) 
			{
				bundle.putInt("id_Mark",22110);
				bundle.putInt("mark_type", 1);
				startScreen(MarginQueryActivity.class,bundle);
			}
			
		}
	}
	
	/**
	 * Stays null until the first getMenuItems call, which fills it once; later calls return the
	 * same array.
	 */
	public String[] menuItems;		//菜单内容数组
	/**
	 * Created in onCreateView from the labels that getMenuItems returns.
	 */
	public com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter adapter;
	/**
	 * Set from the "type" argument in readArguments; it only picks the default menu when no
	 * "menu" argument is given.
	 */
	private int queryType = 0; //0.普通查询 1.转融通查询

	/**
	 * An explicit "menu" array resource takes priority over queryType. For example,
	 * newInstance(id) yields the array for id; with no arguments and queryType 1 it yields
	 * MarginRefinancingQueryMenu. If there is no "menu" argument and queryType is neither 0 nor 1,
	 * the result stays null. Because the result is cached, queryType must already be set before
	 * the first call.
	 */
	private String[] getMenuItems(){
		if(menuItems == null){
			Bundle bundle = getArguments();
			// getInt returns -1 when "menu" is absent, so -1 cannot serve as a real resource id
			// here.
			if(bundle != null && bundle.getInt("menu", -1) != -1){
				menuItems = getResources().getStringArray(bundle.getInt("menu"));
			}else{
				if(queryType==0){
					menuItems = getResources().getStringArray(R.array.MarginCommonQueryMenu);
				}else if(queryType ==1 ){
					menuItems = getResources().getStringArray(R.array.MarginRefinancingQueryMenu);
				}
			}
		}
		return menuItems;
	}

	/**
	 * Only "menu" is stored, so queryType keeps its default of 0; because "menu" is present,
	 * getMenuItems never consults queryType for such a fragment.
	 */
	public static MarginQueryMenuFragment newInstance(int menuId){
		Bundle bundle = new Bundle();
		bundle.putInt("menu", menuId);
		MarginQueryMenuFragment f = new MarginQueryMenuFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void readArguments() {
		Bundle bundle = getArguments();
		if(bundle != null){
			// A missing "type" key leaves queryType at 0, which selects MarginCommonQueryMenu in
			// getMenuItems.
			queryType = bundle.getInt("type",0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns this view for the framework to
		// attach.
		rootView =inflater.inflate(R.layout.trade_query_menu_layout, container,false);
		listView = (ListView) rootView.findViewById(R.id.lv);
		// This is the first getMenuItems call, so queryType must already have been read from the
		// arguments by this point.
		adapter = new com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter(getActivity(), getMenuItems());
		listView.setAdapter(adapter);
		// A new listener is attached each time the view is created. It reads labels from the row
		// views, not from menuItems.
		listView.setOnItemClickListener(new MenuItemClickListener());
		
		return rootView;
	}

}
