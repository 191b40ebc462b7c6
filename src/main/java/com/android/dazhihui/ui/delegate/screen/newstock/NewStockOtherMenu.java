/*
 * Lists the remaining new-share menu entries, taken from the trade or the margin string array by
 * TradeUtils.tradeType. Tapping a row opens a screen chosen by that row's label text.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import com.android.dazhihui.ui.delegate.adapter.ChildItemAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.otc.TradeBrowser;
import com.android.dazhihui.R;

/**
 * 新股申购其他菜单
 */
public class NewStockOtherMenu extends DelegateFragment {

  public ChildItemAdapter adapter;

  private View rootView;

  private String[] menuItems;

  public ListView listView;

  /**
   * Loaded once and cached, so tradeType is read only on the first call; 0 selects the trade array
   * and any other value the margin array.
   */
  private String[] getMenuItems() {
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
    adapter = new ChildItemAdapter(getActivity(),
        getMenuItems());
    listView.setAdapter(adapter);
    // The listener keeps the fragment so it can read strings and start screens.
    listView.setOnItemClickListener(new MenuItemClickListener(this));

    return rootView;
  }

  /**
   * Opens the query of the tapped row by its label, with the function id of the account type
   * (the second id for margin accounts); 新股须知 opens the notice page.
   */
  static class MenuItemClickListener implements AdapterView.OnItemClickListener {
    private final NewStockOtherMenu menu;

    MenuItemClickListener(NewStockOtherMenu menu) {
      this.menu = menu;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The row's label is read from its view, not from the position, so a reordered array still
      // maps each label to the same action.
      String label = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
      boolean margin = TradeUtils.tradeType != 0;
      Bundle bundle = new Bundle();
      // Every choice that reaches startScreen at the end passes the label on as name_Mark.
      bundle.putString("name_Mark", label);
      // RGXX and ZQFQ send the same id pair and differ only in mark_type, 1 against 4.
      if (label.equals(menu.getString(R.string.NewStockMenu_RGXX))) {
        bundle.putInt("id_Mark", margin ? 12940 : 12926);
        bundle.putInt("mark_type", 1);
      } else if (label.equals(menu.getString(R.string.NewStockMenu_YXJ))) {
        bundle.putInt("id_Mark", margin ? 18408 : 18406);
        bundle.putInt("mark_type", 2);
      } else if (label.equals(menu.getString(R.string.NewStockMenu_PSQYCX))) {
        bundle.putInt("id_Mark", margin ? 12558 : 12556);
        bundle.putInt("mark_type", 1);
      } else if (label.equals(menu.getString(R.string.NewStockMenu_ZQFQ))) {
        bundle.putInt("id_Mark", margin ? 12940 : 12926);
        bundle.putInt("mark_type", 4);
      } else if (label.equals(menu.getString(R.string.NewStockMenu_XGXG))) {
        // The notice page gets its own bundle, holding only B_URL and no name_Mark.
        Bundle browser = new Bundle();
        browser.putString("B_URL", "http://www.securities.example/xgsg_notice.htm");
        menu.startScreen(TradeBrowser.class, browser);
        return;
      } else {
        return;
      }
      menu.startScreen(NewStockFragmentActivity.class, bundle);
    }
  }
}
