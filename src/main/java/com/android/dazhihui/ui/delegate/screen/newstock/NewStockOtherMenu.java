package com.android.dazhihui.ui.delegate.screen.newstock;

import com.android.dazhihui.ui.delegate.adapter.ChildItemAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.R;

/**
 * 新股申购其他菜单
 */
public class NewStockOtherMenu extends DelegateFragment {

  public ChildItemAdapter adapter;

  private View rootView;

  private String[] menuItems;

  public ListView listView;

  private String[] getMenuItems() {
    // Loaded only once per instance, so a later change of accountType does not reload the list.
    if (menuItems == null) {
      if (TradeUtils.tradeType == 0) {
        menuItems = getResources().getStringArray(
            R.array.TradeNewStockOtherMenu);
      } else {
        menuItems = getResources().getStringArray(
            R.array.MarginNewStockOtherMenu);
      }
    }

    return menuItems;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.trade_query_menu_layout,
        container, false);
    listView = (ListView) rootView.findViewById(R.id.lv);
    // The list entries come from the string array that matches the account type at the time it is
    // first loaded.
    adapter = new ChildItemAdapter(getActivity(),
        getMenuItems());
    listView.setAdapter(adapter);
    // The listener holds this fragment and handles what each menu row opens.
    listView.setOnItemClickListener(new MenuItemClickListener(this));

    return rootView;
  }

}
