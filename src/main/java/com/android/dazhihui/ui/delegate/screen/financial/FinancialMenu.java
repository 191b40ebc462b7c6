/*
 * Shows the financial trade menu as a numbered list and turns a tapped entry into a screen launch.
 * initViews loads the tradeFinancialMenu string array, prefixes each item with its position and
 * hands it to a ChildItemAdapter. The click listener strips that prefix again and compares the
 * remaining text with string resources to pick the target screen and its extras. Matching goes by
 * text, so an entry only opens something if its array text equals one of the compared resource
 * strings.
 */
package com.android.dazhihui.ui.delegate.screen.financial;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ChildItemAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.otc.OtcInstitutionGuoSheng;
import com.android.dazhihui.ui.delegate.screen.otc.OtcInstitutionList;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class FinancialMenu extends DelegateBaseActivity  implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
	/**
	 * Set both by getTitle and by initViews; changeLookFace calls into it on a theme change.
	 */
	private DzhHeader header;
	@Override
	public boolean OnChildClick(View v) {
		int tag = (Integer)v.getTag();
		// Tag 0 closes the menu; every tag returns false.
		if(tag == 0){
			finish();
		}
		return false;
	}
	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		header.refreshLookFace();
	}
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
		String t = getString(R.string.TradeMenu_Financial);

		titleConfig.style = 40;
		titleConfig.title = t;
		titleConfig.listener = this;
	}
	@Override
	public void getTitle(DzhHeader dzhHeader) {
		this.header = dzhHeader;
	}
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		initViews();
	}
	public void initViews() {
		setContentView(R.layout.trade_fundmenu);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
		String[] fundMenu = getResources().getStringArray(R.array.tradeFinancialMenu);
        for (int i = 0; i < fundMenu.length; i++) {
        	// Numbering starts at 1, so the third item reads "3." followed by its text.
        	fundMenu[i] = (i + 1) + "." + fundMenu[i];
        }
		ChildItemAdapter adapter = new ChildItemAdapter(this, fundMenu);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MenuItemClickListener());
	}
	class MenuItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView tv = (TextView) view.findViewById(R.id.child_tv);
			String value = tv.getText().toString();
			// Cuts at the first dot, which the prefix always supplies, so "3.Text" becomes "Text"
			// even when the text holds dots itself.
			value = value.substring(value.indexOf(".") + 1);
			Bundle bundle = new Bundle();
			// Branches that pass this bundle send the tapped text as name_Mark; the two
			// subscription branches write the same resource text again.
			bundle.putString("name_Mark",value);
			if (value.equals(getResources().getString(R.string.Financial_LCRG))) {// 理财认购12604
				bundle.putInt("id_Mark", 12604);
				bundle.putString("name_Mark", getResources().getString(R.string.Financial_LCRG));

				// Both subscription entries use id_Mark 12604 and mark_type 2 and differ only by
				// type, 2 here and 1 in the next branch; the query entries below use mark_type 1
				// with their own id_Mark.
				bundle.putInt("mark_type", 2);
				bundle.putInt("type", 2);
				startScreen(FinancialFragmentActivity.class, bundle);
			} else if (value.equals(getResources().getString(R.string.Financial_LCSG))) {// 理财申购
				bundle.putInt("id_Mark", 12604);
				bundle.putString("name_Mark", getResources().getString(R.string.Financial_LCSG));
				bundle.putInt("mark_type", 2);
				bundle.putInt("type", 1);
				startScreen(FinancialFragmentActivity.class, bundle);
			} else if (value.equals(getResources().getString(R.string.Financial_LCCD))) {// 理财撤单12616
				bundle.putInt("id_Mark", 12616);
				bundle.putInt("mark_type", 1);
				startScreen(FinancialFragmentActivity.class, bundle);
			} else if (value.equals(getResources().getString(R.string.Financial_FECX))) {// 份额查询12610
				bundle.putInt("id_Mark", 12610);
				bundle.putInt("mark_type", 1);
				startScreen(FinancialFragmentActivity.class, bundle);
			} else if (value.equals(getResources().getString(R.string.Financial_DRCX))) {// 当日查询
				// The two query entries use a fresh bundle whose name_Mark is a query-menu title
				// rather than the tapped text, and open FinancialTabFragmentActivity.
				Bundle bundle2 = new Bundle();
				bundle2.putString("name_Mark",getResources().getString(R.string.TradeQueryMenu_DRCX));
				startScreen(FinancialTabFragmentActivity.class, bundle2);
			} else if (value.equals(getResources().getString(R.string.Financial_LSCX))) {// 历史查询
				Bundle bundle2 = new Bundle();
				bundle2.putString("name_Mark", getResources().getString(R.string.TradeQueryMenu_LSCX));
				startScreen(FinancialTabFragmentActivity.class, bundle2);
			} else if (value.equals(getResources().getString(R.string.Financial_DRWT))) {// 当日委托12614
				bundle.putInt("id_Mark", 12614);
				bundle.putInt("mark_type", 1);
				startScreen(FinancialFragmentActivity.class, bundle);
			} else if (value.equals(getResources().getString(R.string.Financial_DRCJ))) {// 当日成交12624
				bundle.putInt("id_Mark", 12624);
				bundle.putInt("mark_type", 1);
				startScreen(FinancialFragmentActivity.class, bundle);
			} else if (value.equals(getResources().getString(R.string.Financial_LSWT))) {// 历史委托12618
				bundle.putInt("id_Mark", 12618);
				bundle.putInt("mark_type", 1);
				startScreen(FinancialFragmentActivity.class, bundle);
			} else if (value.equals(getResources().getString(R.string.Financial_LSCJ))) {// 历史成交12626
				bundle.putInt("id_Mark", 12626);
				bundle.putInt("mark_type", 1);
				startScreen(FinancialFragmentActivity.class, bundle);
			} else if (value.equals(getResources().getString(R.string.Financial_JGD))) {// 交割单12620
				bundle.putInt("id_Mark", 12620);
				bundle.putInt("mark_type", 1);
				startScreen(FinancialFragmentActivity.class, bundle);
			} else if (value.equals(getResources().getString(R.string.Financial_LCKH))) {// 理财开户
				// Here mark_type is put as a boolean, unlike the integers sent to the other
				// screens.
				bundle.putBoolean("mark_type", true);
				startScreen(OtcInstitutionGuoSheng.class, bundle);
			}else if (value.equals(getResources().getString(R.string.Financial_LCFXCP))) {// 理财风险测评
				// Starts the list screen with no extras; text that matches none of the branches
				// opens nothing.
				startActivity(OtcInstitutionList.class);
			}else if (value.equals(getResources().getString(R.string.Financial_FXCPCX))) { // 风险测评查询
			}

		}
		
	}
}
