/*
 * Builds the stock option trade menu as an expandable list of groups and entries, and drops the
 * bank transfer group when bank transfer is not enabled. onCreateView inflates the layout,
 * initViews builds the groups from the two parallel name arrays and attaches the listeners, and
 * then the adapter's shared state is reset. The expand and collapse listeners keep a static set of
 * open group positions. A child click records the entry id with the adapter, then sends the
 * entry's name to a screen, to the quit dialog or to the trade functions.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.ui.delegate.adapter.TradeMenuExpandAdapter;
import com.android.dazhihui.ui.delegate.adapter.TradeMenuListener;
import com.android.dazhihui.ui.delegate.model.MenuChild;
import com.android.dazhihui.ui.delegate.model.MenuGroup;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.bank.BankTransferConfig;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.ExpandableListViewEx;

import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class StockOptionsMenu extends DelegateFragment implements TradeMenuListener {
  private String[] groupNames = new String[]{"期权交易", "撤单", "综合查询", "银证转账", "设置"};
  /**
   * Parallel to groupNames: row i holds the entries of group i, so any change to one array must
   * keep the two aligned by index.
   */
  private String[][] childNames = new String[][]{{"买入开仓", "卖出开仓", "卖出平仓", "买入平仓", "备兑开仓", "备兑平仓", "证券锁定", "证券解锁", "行权"}, {"撤单"}, {"期权财产持仓", "当日委托查询", "当日成交查询", "历史委托查询", "历史成交查询"}, {"银证转账"}, {"修改交易密码", "退出"}};
  ExpandableListViewEx listView;
  ArrayList<MenuGroup> menuGroups;
  private TradeMenuExpandAdapter adapter;
  private View headerView;
  private View rootView;
  
  private void initViews() {
    // Drop the bank transfer group and its children when bank transfer isn't available
    if (!BankTransferConfig.isEnabled()) {
      // Stays -1 when no group has that name, so a second call on the same instance, after the
      // group is already gone, changes nothing.
      int removeIndex = -1;
      for (int i = 0; i < this.groupNames.length; i++) {
        if (this.groupNames[i].equals("银证转账")) {
          removeIndex = i;
          break;
        }
      }
      if (removeIndex != -1) {
        String[] oldGroupNames = this.groupNames;
        String[][] oldChildNames = this.childNames;
        // Both arrays shrink by one, and entries after removeIndex move down one slot. With five
        // groups and removeIndex 3, slots 0 to 2 are copied as they are and old slot 4 ("设置")
        // lands in slot 3.
        this.groupNames = new String[oldGroupNames.length - 1];
        this.childNames = new String[oldChildNames.length - 1][];
        for (int i = 0; i < oldGroupNames.length; i++) {
          if (i != removeIndex) {
            if (i > removeIndex) {
              this.groupNames[i - 1] = oldGroupNames[i];
              this.childNames[i - 1] = oldChildNames[i];
            } else {
              this.groupNames[i] = oldGroupNames[i];
              this.childNames[i] = oldChildNames[i];
            }
          }
        }
      }
    }
    // The set is static, so building the views again discards the open groups recorded for any
    // earlier view.
    expandedGroupIds = new HashSet();
    this.headerView = View.inflate(getActivity(), com.android.dazhihui.R.layout.ui_custom_parent, null);
    this.headerView.setLayoutParams(new android.widget.AbsListView.LayoutParams(android.widget.AbsListView.LayoutParams.MATCH_PARENT, android.widget.AbsListView.LayoutParams.WRAP_CONTENT));
    this.listView = ((ExpandableListViewEx)this.rootView.findViewById(com.android.dazhihui.R.id.listview));
    this.listView.setPinnedHeaderView(this.headerView);
    this.menuGroups = new ArrayList();
    this.adapter = new TradeMenuExpandAdapter(getActivity(), this, this.menuGroups);
    this.listView.setAdapter(this.adapter);
    this.listView.setGroupIndicator(null);
    this.listView.setOnPinnedHeaderClickLisenter(new MenuPinnedHeaderClickListener(this));
    this.listView.setOnGroupCollapseListener(new MenuGroupCollapseListener(this));
    this.listView.setOnGroupExpandListener(new MenuGroupExpandListener(this));
    this.listView.setOnChildClickListener(new MenuChildClickListener(this));
    for (int i = 0; i < this.groupNames.length; i++) {
      // The group id is its position after any removal, which is the groupPosition the listeners
      // later receive.
      MenuGroup group = new MenuGroup(this.groupNames[i], i);
      this.menuGroups.add(group);
      if (this.childNames[i] != null) {
        for (int j = 0; j < this.childNames[i].length; j++) {
          // The child id packs both positions as group times 100 plus child, so group 2, child 3
          // gives 203; ids stay distinct while no group has 100 or more entries.
          group.addChild(new MenuChild(this.childNames[i][j], i * 100 + j));
        }
      }
    }
    // Group 0 and group 2 are the option trade and query groups whether or not bank transfer was
    // removed, because that group sits at index 3, after both.
    this.listView.expandGroup(0);
    this.listView.expandGroup(2);
  }
  
  @Override
  public boolean isSelected(int index) {
    // No menu entry is ever reported as selected.
    return false;
  }
  
  public static void showQuitDialog(Activity activity) {
    ConfirmDialog dialog = new ConfirmDialog();
    dialog.setTitle("提示");
    dialog.setContentText(activity.getString(com.android.dazhihui.R.string.quit));
    dialog.setConfirmButton(activity.getString(com.android.dazhihui.R.string.confirm), new QuitConfirmListener());
    dialog.setCancelButton(activity.getString(com.android.dazhihui.R.string.cancel), new QuitCancelListener());
    dialog.showIn(activity);
  }
  
  static Set<Integer> expandedGroupIds;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.rootView = inflater.inflate(com.android.dazhihui.R.layout.trademenu_expand_layout, container, false);
    initViews();
    // Runs after initViews, so the adapter's shared state starts fresh for every newly built view.
    TradeMenuExpandAdapter.reset();
    return this.rootView;
  }

  /** A tap on the pinned group header closes that group. */
  static class MenuPinnedHeaderClickListener implements ExpandableListViewEx.OnPinnedHeaderClickListener {
    private final StockOptionsMenu menu;

    MenuPinnedHeaderClickListener(StockOptionsMenu menu) {
      this.menu = menu;
    }

    @Override
    public void onPinnedHeaderClick(ExpandableListViewEx listView, int groupPosition) {
      // Collapsing and then selecting the same group scrolls the list so that the collapsed
      // group's own row stays in view.
      listView.collapseGroup(groupPosition);
      listView.setSelectedGroup(groupPosition);
    }
  }

  /** Keeps the set of open groups. */
  static class MenuGroupCollapseListener implements android.widget.ExpandableListView.OnGroupCollapseListener {
    MenuGroupCollapseListener(StockOptionsMenu menu) {
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
      // The int is boxed to Integer, so this removes that position value from the set rather than
      // acting on an index.
      expandedGroupIds.remove(groupPosition);
    }
  }

  static class MenuGroupExpandListener implements android.widget.ExpandableListView.OnGroupExpandListener {
    MenuGroupExpandListener(StockOptionsMenu menu) {
    }

    @Override
    public void onGroupExpand(int groupPosition) {
      expandedGroupIds.add(groupPosition);
    }
  }

  /**
   * An entry opens its function: bank transfer, the trade password change, quit; the option
   * trade and query entries through the trade functions.
   */
  static class MenuChildClickListener implements android.widget.ExpandableListView.OnChildClickListener {
    private final StockOptionsMenu menu;

    MenuChildClickListener(StockOptionsMenu menu) {
      this.menu = menu;
    }

    @Override
    public boolean onChildClick(android.widget.ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
      // The name is read from menuGroups by position, which relies on menuGroups keeping the same
      // order the adapter shows.
      String name = menu.menuGroups.get(groupPosition).children.get(childPosition).name;
      // The id is recorded before the dispatch below, so it is stored even when the quit dialog is
      // shown.
      TradeMenuExpandAdapter.setLastChildId((int) id);
      if (name.equals("银证转账")) {
        menu.startScreen(TransferMenuNew.class);
      } else if (name.equals("修改交易密码")) {
        Bundle bundle = new Bundle();
        // Type 0 is the value this menu passes to the password change screen.
        bundle.putInt("type", 0);
        menu.startScreen(AccountPass.class, bundle);
      } else if (name.equals("退出")) {
        showQuitDialog(menu.getActivity());
      } else {
        // Every other entry, including the trade, cancel and query entries, is opened by its
        // displayed name.
        TradeUtils.openFunctionByName(menu.getActivity(), name);
      }
      // Returning true marks the click as handled.
      return true;
    }
  }

  /** Ends the option trade login. */
  static class QuitConfirmListener implements ConfirmDialog.ConfirmListener {
    @Override
    public void onListener() {
      // Confirming quit clears the trade session.
      TradeUtils.clearSession();
    }
  }

  /**
   * Cancelling leaves the session as it is.
   */
  static class QuitCancelListener implements ConfirmDialog.ConfirmListener {
    @Override
    public void onListener() {
    }
  }
}
