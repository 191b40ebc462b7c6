/*
 * Builds a numbered menu of programmatic-plan trade functions and opens the matching screen when
 * an item is tapped. init loads the menu string array, prefixes each entry with its 1-based
 * position and hands it to ChildItemAdapter. ItemClickHandler strips that prefix from the tapped
 * row's text and compares the rest against string resources to choose a target screen and fill its
 * Bundle. The header is set up with this activity as its listener, so createTitleObj supplies the
 * title and OnChildClick handles the back button.
 */
package com.android.dazhihui.ui.delegate.screen.setplan;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ChildItemAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractQuiry;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class SetPlanMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {

	private String[] menuItems;
	private DzhHeader header;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_fundmenu);

		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this,this);		
		
		ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
		menuItems = getResources().getStringArray(R.array.SetPlanMenu);
		// 给菜单项加上序号
		for (int i = 0; i < menuItems.length; i++) {
			// For example, the second entry "X" becomes "2.X"; the click handler depends on this
			// prefix ending at the first dot.
			menuItems[i] = (i + 1) + "." + menuItems[i];
		}
		ChildItemAdapter adapter = new ChildItemAdapter(this, menuItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickHandler());
		
	}

	class ItemClickHandler implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String string = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
			// Drops everything up to and including the first dot, so "2.X" yields "X"; text with
			// no dot has indexOf -1 and is kept whole.
			String name = string.substring(string.indexOf(".") + 1);
			Bundle data = new Bundle();
			// Every branch needs name_Mark, so it is set once here; the later puts of the same key
			// write the same value again.
			data.putString("name_Mark", name);
			// Matching is by resource text, so a menu label equal to none of these strings starts
			// no screen.
			if (name.equals(getString(R.string.SP_CPXXCX))) {
				data.putInt("id_Mark", 12848);// 产品信息查询
				data.putInt("mark_type", 1);
				data.putString("name_Mark", name);
				startScreen(SetPlanQueryActivity.class, data);
			} else if (name.equals(getString(R.string.SP_RG))) {
				// Subscription, purchase and redemption all open SetPlanEntrust and differ only in
				// the screenId they pass.
				data.putInt("screenId", 20481);// 程序化认购
				startScreen(SetPlanEntrust.class, data);
			} else if (name.equals(getString(R.string.SP_SG))) {
				data.putInt("screenId", 20482);// 程序化申购
				startScreen(SetPlanEntrust.class, data);
			} else if (name.equals(getString(R.string.SP_SH))) {
				data.putInt("screenId", 20483);// 程序化赎回
				startScreen(SetPlanEntrust.class, data);
			} else if (name.equals(getString(R.string.SP_FECX))) {
				// The share query screen gets only name_Mark in its Bundle.
				startScreen(SetPlanCaptialShare.class, data);
			} else if (name.equals(getString(R.string.SP_DRWTCX))) {
				data.putInt("id_Mark", 12858);// 当日委托查询
				data.putInt("mark_type", 1);
				data.putString("name_Mark", name);
				startScreen(SetPlanQueryActivity.class, data);
			} else if (name.equals(getString(R.string.SP_LSWTCX))) {
				data.putInt("id_Mark", 12862);// 历史委托查询
				data.putInt("mark_type", 1);
				data.putString("name_Mark", name);
				startScreen(SetPlanQueryActivity.class, data);
			} else if (name.equals(getString(R.string.SP_WTCJCX))) {
				data.putInt("id_Mark", 12864);// 委托成交查询
				data.putInt("mark_type", 1);
				data.putString("name_Mark", name);
				startScreen(SetPlanQueryActivity.class, data);
			} else if (name.equals(getString(R.string.SP_CD))) {
				data.putInt("id_Mark", 12860);// 撤单查询
				data.putInt("mark_type", 1);
				data.putString("name_Mark", name);
				startScreen(SetPlanQueryActivity.class, data);
			}
			else if(name.equals(getResources().getString(R.string.ElectronContractMenu_DZHTKCDCX))){
				data.putInt("id_Mark", 12440);//电子合同可撤单查询
				data.putString("name_Mark", name);
				// cancel_Mark marks the cancellable query; the history query below opens the same
				// screen without this flag.
				data.putBoolean("cancel_Mark", true);
				startScreen(ElectronContractQuiry.class, data);
			}
			else if(name.equals(getResources().getString(R.string.ElectronContractMenu_DZHTLSCX))){
				data.putInt("id_Mark", 12438);//电子合同历史查询
				data.putString("name_Mark", name);
				startScreen(ElectronContractQuiry.class, data);
			}
			else if(name.equals(getResources().getString(R.string.CashBaoMenu_DZQMHDS))){
				data.putInt("id_Mark", 12376);
				// The two CashBaoQuirys entries differ in id_Mark and in the str1026 value, "0"
				// here and "5" below.
				data.putString("str1026", "0");
				data.putString("name_Mark", name);
				startScreen(CashBaoQuirys.class, data);
			}
			else if(name.equals(getResources().getString(R.string.ElectronContractMenu_GNDZQYCX))){
				data.putInt("id_Mark", 12382);
				data.putString("str1026", "5");
				data.putString("name_Mark", name);
				startScreen(CashBaoQuirys.class, data);
			}

		}
	}

	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		// Runs after the base class so the header is redrawn for the new look face as well.
		header.refreshLookFace();
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;		
	}



	@Override
	public void createTitleObj(Context context,
			com.android.dazhihui.ui.widget.DzhHeader.TitleConfig conf) {
		  conf.style = 40;
	      conf.title = getString(R.string.TradeMenu_SetPlan);
	      // Routes header child clicks to OnChildClick in this activity.
	      conf.listener = this;
	}



	@Override
	public boolean OnChildClick(View v) {
		// The tag is unboxed from Integer; tag 0 is the left back button, and any other tag does
		// nothing and returns false.
		int leftId = (Integer)   v.getTag();
		switch (leftId) {
		case 0: // 左侧返回按钮
			finish();
			break;
		}
		return false;
	}
}
