/*
 * Shows a numbered list of financial query actions and opens the screen for the item the user
 * taps. initView loads the labels from a string array, prefixes each with its 1-based position and
 * attaches a click listener. The listener strips that prefix from the tapped row's text, matches
 * the rest against string resources, and starts the matching screen with a Bundle of parameters.
 * The header reference is shared by the title callbacks, initView and changeLookFace, which needs
 * it set before a look change is applied.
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

public class FinancialSearchMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener,
    DzhHeader.TitleListener {
  private DzhHeader header;

  @Override
  public boolean OnChildClick(View view) {
    // Header buttons carry Integer tags; tag 0 closes this screen, and any other tag is ignored.
    int id = ((Integer) view.getTag()).intValue();
    if (id == 0) {
      finish();
    }
    return false;
  }

  @Override
  protected void changeLookFace(LookFace style) {
    super.changeLookFace(style);
    // header must already be assigned by initView or getTitle, or this call dereferences null.
    header.refreshLookFace();
  }

  @Override
  public void createTitleObj(Context context, DzhHeader.TitleConfig title) {
    title.style = 40;
    title.title = "查询";
    // Registers this activity so that OnChildClick receives the header's button taps.
    title.listener = this;
  }

  @Override
  public void getTitle(DzhHeader header) {
    // initView also assigns this field from the layout, so whichever runs last wins.
    this.header = header;
  }

  @Override
  public void init(Bundle bundle) {
    super.init(bundle);
    // The base class initializes first, then the layout and list are built.
    initView();
  }

  public void initView() {
    setContentView(R.layout.trade_fundmenu);
    header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
    header.setup(this, this);
    ListView alertList = (ListView) findViewById(R.id.FundMenu_ListView);
    String[] aler = getResources().getStringArray(R.array.FinancialSearchMenu);

    // Turns an entry "X" at index 0 into "1.X"; onItemClick depends on this dot-separated prefix
    // to recover the label.
    for (int i = 0; i < aler.length; i++) {
      aler[i] = (i + 1) + "." + aler[i];
    }
    alertList.setAdapter(new ChildItemAdapter(this, aler));
    alertList.setOnItemClickListener(new MenuItemClickListener());
  }

  // 列表点击事件
  class MenuItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The label is read back from the row view instead of from the array by position, so
      // matching goes by text.
      String child_name = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
      // Only the first dot is cut, so "3.X.Y" gives "X.Y"; with no dot, indexOf returns -1 and the
      // whole text is kept.
      String menu_name = child_name.substring(child_name.indexOf(".") + 1);
      Bundle bundle = new Bundle();
      // Default name; some branches overwrite it with the resource string they just matched, which
      // holds the same text.
      bundle.putString("name_Mark", menu_name);
      if (menu_name.equals(getResources().getString(R.string.Financial_LCRG))) {
        // This branch and the next share id_Mark and mark_type 2 and differ only in "type", 2 here
        // and 1 there.
        bundle.putInt("id_Mark", 12604);
        bundle.putString("name_Mark", getResources().getString(R.string.Financial_LCRG));
        bundle.putInt("mark_type", 2);
        bundle.putInt("type", 2);
        startScreen(FinancialFragmentActivity.class, bundle);
      } else if (menu_name.equals(getResources().getString(R.string.Financial_LCSG))) {
        bundle.putInt("id_Mark", 12604);
        bundle.putString("name_Mark", getResources().getString(R.string.Financial_LCSG));
        bundle.putInt("mark_type", 2);
        bundle.putInt("type", 1);
        startScreen(FinancialFragmentActivity.class, bundle);
      } else if (menu_name.equals(getResources().getString(R.string.Financial_LCCD))) {
        // Every other FinancialFragmentActivity branch uses mark_type 1 and keeps the clicked
        // label as name_Mark.
        bundle.putInt("id_Mark", 12616);
        bundle.putInt("mark_type", 1);
        startScreen(FinancialFragmentActivity.class, bundle);
      } else if (menu_name.equals(getResources().getString(R.string.Financial_FECX))) {
        bundle.putInt("id_Mark", 12610);
        bundle.putInt("mark_type", 1);
        startScreen(FinancialFragmentActivity.class, bundle);
      /* 当日查询  历史查询*/
      } else if (menu_name.equals(getResources().getString(R.string.Financial_DRCX))) {
        // A fresh Bundle, so the target gets only the TradeQueryMenu name, not the clicked label
        // or any id_Mark.
        Bundle bundle1 = new Bundle();
        bundle1.putString("name_Mark", getResources().getString(R.string.TradeQueryMenu_DRCX));
        startScreen(FinancialTabFragmentActivity.class, bundle1);
      } else if (menu_name.equals(getResources().getString(R.string.Financial_LSCX))) {
        Bundle bundle1 = new Bundle();
        bundle1.putString("name_Mark", getResources().getString(R.string.TradeQueryMenu_LSCX));
        startScreen(FinancialTabFragmentActivity.class, bundle1);
      // 当日委托
      } else if (menu_name.equals(getResources().getString(R.string.Financial_DRWT))) {
        bundle.putInt("id_Mark", 12614);
        bundle.putInt("mark_type", 1);
        startScreen(FinancialFragmentActivity.class, bundle);
      // 当日成交
      } else if (menu_name.equals(getResources().getString(R.string.Financial_DRCJ))) {
        bundle.putInt("id_Mark", 12624);
        bundle.putInt("mark_type", 1);
        startScreen(FinancialFragmentActivity.class, bundle);
      // 历史委托
      } else if (menu_name.equals(getResources().getString(R.string.Financial_LSWT))) {
        bundle.putInt("id_Mark", 12618);
        bundle.putInt("mark_type", 1);
        startScreen(FinancialFragmentActivity.class, bundle);
        // 历史成交
      } else if (menu_name.equals(getResources().getString(R.string.Financial_LSCJ))) {
        bundle.putInt("id_Mark", 12626);
        bundle.putInt("mark_type", 1);
        startScreen(FinancialFragmentActivity.class, bundle);
      // 交割单
      } else if (menu_name.equals(getResources().getString(R.string.Financial_JGD))) {
        bundle.putInt("id_Mark", 12620);
        bundle.putInt("mark_type", 1);
        startScreen(FinancialFragmentActivity.class, bundle);
      } else if (menu_name.equals(getResources().getString(R.string.Financial_LCKH))) {
        // Here mark_type is stored as a boolean, unlike the int used for
        // FinancialFragmentActivity, so the receiver must read it with getBoolean.
        bundle.putBoolean("mark_type", true);
        startScreen(OtcInstitutionGuoSheng.class, bundle);
      }else if (menu_name.equals(getResources().getString(R.string.Financial_LCFXCP))) {
        // Opened without a Bundle, so no menu name is passed along.
        startActivity(OtcInstitutionList.class);
      }else if (menu_name.equals(getResources().getString(R.string.Financial_FXCPCX))) {
      }
    }
  }
}
