/*
 * Shows the OTC business menu as a numbered list and opens a different screen for each entry.
 * initMenu, called from init, loads the OTCMenu string array, prefixes each item with its 1-based
 * position and binds the array to a ChildItemAdapter. MenuItemClickListener then strips that
 * prefix and compares the remaining label with string resources to pick the target activity and
 * the Bundle extras it receives. The DzhHeader is set up with this activity as both header and
 * child-click listener, and tapping its child tagged 0 closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ChildItemAdapter;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractQuiry;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class OtcMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
	/**
	 * Looked up in initMenu and then replaced by whatever getTitle receives; changeLookFace
	 * dereferences it, so it must be set before a look change arrives.
	 */
	private DzhHeader header;
	
	/**
	 * Dispatches a tap by the item's text, not its position, so reordering the OTCMenu array needs
	 * no change here; a label that matches no branch does nothing.
	 */
	class MenuItemClickListener implements AdapterView.OnItemClickListener {// 点击进入相应列表事件
		@Override
		public void onItemClick(AdapterView<?> adapterView, View itemView, int index, long itemId) {
			TextView tView = (TextView) itemView.findViewById(R.id.child_tv);
			String menuNString = tView.getText().toString();
			// Drops the position prefix added in initMenu: for "3.label" the first dot is at index
			// 1, so substring(2) leaves "label". Only the first dot is cut, so any dot inside a
			// label survives.
			menuNString = menuNString.substring(menuNString.indexOf(".") + 1);
			Bundle bundle = new Bundle();
			if (menuNString.equals(getResources().getString(R.string.HZ_OTCCPCX))) 
			{
				// TradeQueryActivity branches all pass the menu text under name_Mark as the screen
				// title and a request id under id_Mark.
				bundle.putInt("id_Mark", 12692);
				bundle.putString("name_Mark", menuNString);
				startScreen(TradeQueryActivity.class, bundle);
			} 
			else if (menuNString.equals(getResources().getString(R.string.HZ_OTCRG))) 
			{
				// The entrust branches all open OtcEntrustGuoSheng and differ only in the screenId
				// extra.
				bundle.putInt("screenId", 16385);
				startScreen(OtcEntrustGuoSheng.class, bundle);
			} 
			else if (menuNString.equals(getResources().getString(R.string.HZ_OTCSG))) 
			{
				bundle.putInt("screenId", 16386);
				startScreen(OtcEntrustGuoSheng.class, bundle);
			} 
			else if (menuNString.equals(getResources().getString(R.string.HZ_OTCSH))) 
			{
				bundle.putInt("screenId", 16387);
				startScreen(OtcEntrustGuoSheng.class, bundle);
			} 
			else if (menuNString.equals(getResources().getString(R.string.HZ_OTCCD)))
			{
				bundle.putInt("id_Mark", 12698);
				bundle.putString("name_Mark", menuNString);
				startScreen(TradeQueryActivity.class, bundle);
			} 
			else if (menuNString.equals(getResources().getString(R.string.HZ_OTCZJFE))) 
			{
				// 资金份额：份额查询（12696）
				bundle.putInt("id_Mark", 12696);
				bundle.putString("name_Mark", menuNString);
				startScreen(TradeQueryActivity.class, bundle);
			} 
			else if (menuNString.equals(getResources().getString(R.string.HZ_OTCWTCX))) 
			{
				// Titles the tabbed query screen with the shared same-day query string rather than
				// the menu text; the next branch does the same with the history query string.
				bundle.putString("name_Mark", getResources().getString(R.string.TradeQueryMenu_DRCX));
				startScreen(OtcTabFragmentActivity.class, bundle);
			} 
			else if (menuNString.equals(getResources().getString(R.string.HZ_OTCCJCX))) 
			{
				bundle.putString("name_Mark", getResources().getString(R.string.TradeQueryMenu_LSCX));
				startScreen(OtcTabFragmentActivity.class, bundle);
			}
			else if (menuNString.equals(getResources().getString(R.string.HZ_OTCDRWT)))
			{
				bundle.putInt("id_Mark", 12702);
				bundle.putString("name_Mark", menuNString);
				startScreen(TradeQueryActivity.class, bundle);
			}
			else if (menuNString.equals(getResources().getString(R.string.HZ_OTCDRCJ))) 
			{
				bundle.putInt("id_Mark", 12704);
				bundle.putString("name_Mark", menuNString);
				startScreen(TradeQueryActivity.class, bundle);
			} 
			else if (menuNString.equals(getResources().getString(R.string.HZ_OTCLSCJ))) 
			{
				bundle.putInt("id_Mark", 12708);
				bundle.putString("name_Mark", menuNString);
				startScreen(TradeQueryActivity.class, bundle);
			} 
			else if (menuNString.equals(getResources().getString(R.string.HZ_OTCLSWT))) 
			{
				bundle.putInt("id_Mark", 12706);
				bundle.putString("name_Mark", menuNString);
				startScreen(TradeQueryActivity.class, bundle);
			} 
			else if (menuNString.equals(getResources().getString(R.string.HZ_OTCKH))) 
			{
				// Only these three AppConfig flag values open the fragment-based screen with
				// mark_type, name and id; any other flag opens OtcAccountGuoSheng with no extras.
				if(AppConfig.getFlag()==8646||AppConfig.getFlag()==8606||AppConfig.getFlag()==8662){
					bundle.putInt("mark_type", 4097);
					bundle.putString("name_Mark", menuNString);
					bundle.putInt("id_Mark", 12898);
					startScreen(OtcFragmentActivity.class, bundle);
				}else{
					startScreen(OtcAccountGuoSheng.class);;
				}
			}
			else if (menuNString.equals(getResources().getString(R.string.HZ_OTCYYRG))) 
			{
				bundle.putInt("screenId", 16389);
				startScreen(OtcEntrustGuoSheng.class, bundle);
			}
			else if (menuNString.equals(getResources().getString(R.string.HZ_OTCYYSG))) 
			{
				bundle.putInt("screenId", 16390);
				startScreen(OtcEntrustGuoSheng.class, bundle);
			}
			else if (menuNString.equals(getResources().getString(R.string.HZ_OTCYYSH)))
			{
				bundle.putInt("screenId", 16391);
				startScreen(OtcEntrustGuoSheng.class, bundle);
			}
			else if (menuNString.equals(getResources().getString(R.string.HZ_OTCYYCD)))
			{
				bundle.putInt("id_Mark", 12714);
				bundle.putString("name_Mark", menuNString);
				startScreen(TradeQueryActivity.class, bundle);
			}
			else if (menuNString.equals(getResources().getString(R.string.HZ_OTCDRYYWT))) 
			{
				bundle.putInt("id_Mark", 12718);
				bundle.putString("name_Mark", menuNString);
				startScreen(TradeQueryActivity.class, bundle);
			}
			else if (menuNString.equals(getResources().getString(R.string.HZ_OTCLSYYWT))) 
			{
				bundle.putInt("id_Mark", 12720);
				bundle.putString("name_Mark", menuNString);
				startScreen(TradeQueryActivity.class, bundle);
			}
			else if (menuNString.equals(getResources().getString(R.string.HZ_OTCLCFXCP))) 
			{
				// The Bundle passed here is empty.
				startScreen(OtcInstitutionList.class, bundle);
			}
			else if (menuNString.equals(getResources().getString(R.string.HZ_OTCFXCPCX))) 
			{
				bundle.putInt("id_Mark", 12996);
				bundle.putString("name_Mark", menuNString);
				startScreen(TradeQueryActivity.class, bundle);
			}
			else if (menuNString.equals(getResources().getString(R.string.HZ_OTCSDXXXCX))) 
			{
				// Only a category extra is passed, with no name or id.
				bundle.putInt("category",7);
				startScreen(RiskAbilityQuery.class, bundle);
			}
			else if(menuNString.equals(getResources().getString(R.string.CashBaoMenu_DZQMHDS))){
				bundle.putInt("id_Mark", 12376);
				bundle.putString("name_Mark", menuNString);
				startScreen(CashBaoQuirys.class,bundle);
			}else if(menuNString.equals(getResources().getString(R.string.ElectronContractMenu_GNDZQYCX))){
				bundle.putInt("id_Mark", 12382);
				bundle.putString("name_Mark", menuNString);
				// otc_sign is added only for flag 8662; on other flags the extra is absent.
				if(AppConfig.getFlag()==8662){
					 bundle.putBoolean("otc_sign", true);
				}
				startScreen(CashBaoQuirys.class,bundle);
			}else if (menuNString.equals(getResources().getString(R.string.ElectronContractMenu_DZHTZTCX))) {
				bundle.putInt("id_Mark", 12436);
				bundle.putString("name_Mark", menuNString);
				startScreen(ElectronContractQuiry.class,bundle);
			}else if (menuNString.equals(getResources().getString(R.string.ElectronContractMenu_DZHTLSCX))) {
				bundle.putInt("id_Mark", 12438);
				bundle.putString("name_Mark", menuNString);
				startScreen(ElectronContractQuiry.class,bundle);
			}
			else if (menuNString.equals(getString(R.string.ElectronContractMenu_DZHTKCDCX))) {
				bundle.putInt("id_Mark", 12440);
				bundle.putString("name_Mark", menuNString);
				// Same target and extras as the two branches above, plus cancel_Mark set to true.
				bundle.putBoolean("cancel_Mark", true);
				startScreen(ElectronContractQuiry.class,bundle);
			}
		}
	};

	@Override
	public void init(Bundle icicle) {
		super.init(icicle);
		
		// The whole UI is built here, after the base class init has run.
		initMenu();
	}
	
	/**
	 * 初始化菜单列表
	 */
	public void initMenu() {
		setContentView(R.layout.trade_fundmenu);
		
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		
		ListView fundmenulistview = (ListView) findViewById(R.id.FundMenu_ListView);
		String[] menuStrings = getResources().getStringArray(R.array.OTCMenu);
		// Numbering is 1-based: the first entry becomes "1." followed by its label.
		for (int i = 0; i < menuStrings.length; i++) {
			menuStrings[i] = (i + 1) + "." + menuStrings[i];
		}
		ChildItemAdapter adapter = new ChildItemAdapter(this, menuStrings);
		fundmenulistview.setAdapter(adapter);
		// A new listener is attached on each call; the list keeps only the latest one.
		fundmenulistview.setOnItemClickListener(new MenuItemClickListener());
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		String title = getString(R.string.TradeMenu_Otc);
		config.style = 40;
		config.title = title;
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		// Overwrites the header found in initMenu with the instance the header framework passes
		// in.
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace newface) {
		super.changeLookFace(newface);
		
		header.refreshLookFace();
	}

	@Override
	public boolean OnChildClick(View v) {
		Integer id = (Integer) v.getTag();
		// A header child tagged 0 closes the screen; other tags are ignored, and false is returned
		// in every case.
		if (id == 0) {
			finish();
		}
		
		return false;
	}

	@Override
	public void onOptionMenuSelect(int menuid) {

	}
}
