/*
 * Lists fund business entries passed in the fragment arguments and opens a matching screen when an
 * entry is tapped. The list comes from the "moremenu" string list, and the "type" int sets
 * menuType. A tap strips text up to the first dot and runs the name through one if-else chain of
 * resource-string comparisons, so the earliest matching branch wins. Each branch fills a Bundle
 * and starts FundFragmentActivity, TradeQueryActivity, TradeQuery or TianfuFundMenu. Most branches
 * use the keys id_Mark, mark_type and name_Mark, and a few use "name" or "category" instead.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ChildItemAdapter;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.tianfufund.TianfuFundMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQuery;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

public class FundMenuFragment extends DelegateFragment {
	/**
	 * Set in onCreateView before loadMenuItems uses it, so loadMenuItems must not run before the
	 * view exists.
	 */
	private ListView listView;
	private String[] items;
	/** 标记 菜单的类型 1 为ETF基金菜单，2 为LOF基金菜单*/
	private int menuType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the standalone menu layout but hides its header bar, leaving only the list.
		View view = inflater.inflate(R.layout.trade_fundmenu, container, false);
		listView = (ListView) view.findViewById(R.id.FundMenu_ListView);
		View upbar = view.findViewById(R.id.mainmenu_upbar);
		upbar.setVisibility(View.GONE);
		loadMenuItems();
		return view;
	}
	
	public void loadMenuItems() {
		Bundle extras = getArguments();
		// Stays an empty list when there are no arguments, so the size check below skips the
		// adapter and the list shows nothing.
		ArrayList<String> list = new ArrayList<String>();
		if (extras != null) {
			list = extras.getStringArrayList("moremenu");
			// Defaults to 0 when "type" is absent, which turns off every branch gated on type 1 or
			// type 2.
			menuType = extras.getInt("type");
		}
		if (list.size() > 0) {
			// Copies the list into an array for ChildItemAdapter, keeping the same order.
			items = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				items[i] = list.get(i);
			}
			listView.setAdapter(new ChildItemAdapter(getActivity(), items));
			listView.setOnItemClickListener(new MenuItemClickListener());
		}
	}
	

	class MenuItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 业务菜单功能跳转的name数据
			String str = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
			// These entries are not numbered here, so text with no dot is kept whole (indexOf
			// gives -1, plus 1 is 0), while "a.b" becomes "b".
			String fundName = str.substring(str.indexOf(".") + 1);
			
			onMenuItemClick(fundName);

		}
		
	}

	/**
	 * 功能菜单点击事件处理
	 * 
	 * @param fundName 功能菜单上面的name
	 */
	public void onMenuItemClick(final String fundName) {
		Bundle bundle = new Bundle();
		Resources res = getResources();
		// Type 2 entries only: with any other menuType these names skip the three branches below
		// and may still match a later, ungated branch.
		if (2 == menuType && fundName.equals(res.getString(R.string.LOFFundMenu_WTCX))) {
			// 委托查询
			bundle.putString("name_Mark", fundName);
			bundle.putInt("mark_type", 1);
			bundle.putInt("id_Mark", 12912);
			startScreen(FundFragmentActivity.class, bundle);
		} else if (2 == menuType && fundName.equals(res.getString(R.string.LOFFundMenu_CJCX))) {
			// 成交查询
			bundle.putString("name_Mark", fundName);
			bundle.putInt("mark_type", 1);
			bundle.putInt("id_Mark", 12914);
			startScreen(FundFragmentActivity.class, bundle);
		} else if (2 == menuType && fundName.equals(res.getString(R.string.LOFFundMenu_LSCJCX))) {
			// 历史成交查询
			bundle.putString("name_Mark", fundName);
			bundle.putInt("mark_type", 1);
			bundle.putInt("id_Mark", 12920);
			startScreen(FundFragmentActivity.class, bundle);
		} else if (1 == menuType && fundName.equals(res.getString(R.string.ETFFundMenu_DRWT))) {
			// ETF当日委托
			bundle.putString("name_Mark", fundName);
			bundle.putInt("mark_type", 1);
			bundle.putInt("id_Mark", 2);
			startScreen(FundFragmentActivity.class, bundle);
		} else if (1 == menuType && fundName.equals(res.getString(R.string.ETFFundMenu_CashRG))) {
			// ETF现金认购
			bundle.putInt("id_Mark", 9);
			bundle.putString("name_Mark", fundName);
			bundle.putInt("mark_type", 51);
			startScreen(FundFragmentActivity.class, bundle);
		} else if (1 == menuType && fundName.equals(res.getString(R.string.ETFFundMenu_CashRGWT))) {
			// ETF现金认购_委托
			bundle.putInt("id_Mark", 12800);
			bundle.putString("name_Mark", fundName);
			bundle.putInt("mark_type", 1);
			// Adds a flag keyed by the string "12800", which tells this entrust screen apart from
			// the cancel branch below that uses the same id_Mark.
			bundle.putBoolean(String.valueOf(12800), true);
			startScreen(FundFragmentActivity.class, bundle);
		} else if (1 == menuType && fundName.equals(res.getString(R.string.ETFFundMenu_CashRgCd))) {
			// ETF现金认购_撤单
			bundle.putInt("id_Mark", 12800);
			// Reads the name from resources; this equals fundName because the condition has just
			// matched it.
			bundle.putString("name_Mark", getString(R.string.ETFFundMenu_CashRgCd));
			bundle.putInt("mark_type", 1);
			startScreen(FundFragmentActivity.class, bundle);
		} else if (fundName.equals(res.getString(R.string.HZ_DRWTCX))) {
			// 当日委托
			bundle.putInt("id_Mark", 12344);
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", fundName);
			startScreen(TradeQueryActivity.class, bundle);
		} else if (fundName.equals(res.getString(R.string.HZ_LSWTCX))) {
			// 历史委托
			bundle.putInt("id_Mark", 12346);
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", fundName);
			startScreen(TradeQueryActivity.class, bundle);
		} else if (fundName.equals(res.getString(R.string.HZ_HBJJSG))) {
			// 货币基金申购/赎回
			bundle.putString("name", res.getString(R.string.HZ_HBJJSG));
			startScreen(TianfuFundMenu.class, bundle);
		} else if (fundName.equals(res.getString(R.string.HZ_HBJJSH))) {
			bundle.putString("name", res.getString(R.string.HZ_HBJJSH));
			startScreen(TianfuFundMenu.class, bundle);
		} else if (fundName.equals(res.getString(R.string.HZ_WTCX))) {
			// 委托撤销类功能
			if (AppConfig.getListShowMode() == 0) {
				bundle.putInt("id_Mark", 11134);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", fundName);
				startScreen(TradeQueryActivity.class, bundle);
			} else {
				bundle.putInt("category", 11134);
				startScreen(TradeQuery.class, bundle);
			}
		} else if (fundName.equals(res.getString(R.string.HZ_JJCD))) {
			// Same mode split as the branch above, using the other query code.
			if (AppConfig.getListShowMode() == 0) {
				bundle.putInt("id_Mark", 11132);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", fundName);
				startScreen(TradeQueryActivity.class, bundle);
			} else {
				bundle.putInt("category", 11132);
				startScreen(TradeQuery.class, bundle);
			}
		} else if (fundName.equals(res.getString(R.string.ETFFundMenu_SingleMarketBuy))) {
			// ETF单一市场买入
			bundle.putInt("id_Mark", 0);
			bundle.putString("name_Mark", fundName);
			bundle.putInt("mark_type", 37);
			startScreen(FundFragmentActivity.class, bundle);
		} else if (fundName.equals(res.getString(R.string.ETFFundMenu_SingleMarketSell))) {
			// ETF单一市场卖出
			bundle.putInt("id_Mark", 1);
			bundle.putString("name_Mark", fundName);
			bundle.putInt("mark_type", 38);
			startScreen(FundFragmentActivity.class, bundle);
		} else if (fundName.equals(res.getString(R.string.ETFFundMenu_CurrencyBuy))) {
			// ETF货币互转买入
			bundle.putInt("id_Mark", 7);
			bundle.putString("name_Mark", fundName);
			bundle.putInt("mark_type", 39);
			startScreen(FundFragmentActivity.class, bundle);
		} else if (fundName.equals(res.getString(R.string.ETFFundMenu_CurrencySell))) {
			// ETF货币互转卖出
			bundle.putInt("id_Mark", 8);
			bundle.putString("name_Mark", fundName);
			bundle.putInt("mark_type", 40);
			startScreen(FundFragmentActivity.class, bundle);
		} else if (fundName.equals(res.getString(R.string.ETFFundMenu_CrossMarketBuy))) {
			// ETF跨市场买入
			bundle.putInt("id_Mark", 2);
			bundle.putString("name_Mark", fundName);
			bundle.putInt("mark_type", 41);
			startScreen(FundFragmentActivity.class, bundle);
		} else if (fundName.equals(res.getString(R.string.ETFFundMenu_CrossMarketSell))) {
			// ETF跨市场卖出
			bundle.putInt("id_Mark", 3);
			bundle.putString("name_Mark", fundName);
			bundle.putInt("mark_type", 48);
			startScreen(FundFragmentActivity.class, bundle);
		} else if (fundName.equals(res.getString(R.string.ETFFundMenu_CrossBorderBuy))) {
			// ETF跨境买入
			bundle.putInt("id_Mark", 4);
			bundle.putString("name_Mark", fundName);
			bundle.putInt("mark_type", 49);
			startScreen(FundFragmentActivity.class, bundle);
		} else if (fundName.equals(res.getString(R.string.ETFFundMenu_CrossBorderSell))) {
			// ETF跨境卖出
			bundle.putInt("id_Mark", 5);
			bundle.putString("name_Mark", fundName);
			bundle.putInt("mark_type", 50);
			startScreen(FundFragmentActivity.class, bundle);
			// 合并基金分拆功能
		} else if(fundName.equals(res.getString(R.string.HZ_CNCF)) || fundName.equals(res.getString(R.string.LOFFundMenu_JJFC))) {
			bundle.putString("name_Mark", fundName);
			bundle.putInt("mark_type", 35);
			startScreen(FundFragmentActivity.class, bundle);
			// 合并基金合并功能
		} else if(fundName.equals(res.getString(R.string.HZ_CNHB)) || fundName.equals(res.getString(R.string.LOFFundMenu_JJHB))) {
			bundle.putString("name_Mark", fundName);
			bundle.putInt("mark_type", 36);
			startScreen(FundFragmentActivity.class, bundle);
		}
	}

}
