/*
 * Shows a fixed menu of electronic-contract entries taken from a string array and opens the
 * matching screen when one is tapped. init numbers each entry as "1.", "2." and so on before
 * handing the names to the list. The click listener strips that prefix again and passes the bare
 * name to openMenuItem. openMenuItem compares the name with four string resources and starts
 * FundsCommitment, CashBaoQuirys or ElectronContractQuiry with a mark id and the name, plus a
 * cancel flag for one entry.
 */
package com.android.dazhihui.ui.delegate.screen.electroncontract;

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
import com.android.dazhihui.ui.delegate.screen.trade.FundsCommitment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class ElectronContractMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener
{
  private String[] menuNames;
  private DzhHeader header;

  /**
   * Loads the array resource once and caches it; init then rewrites the cached entries in place
   * with their numeric prefixes.
   */
  private String[] loadMenuNames()
  {
    if (this.menuNames == null)
      this.menuNames = getResources().getStringArray(R.array.ElectronContractMenu);
    return this.menuNames;
  }

  @Override
  public boolean OnChildClick(View view)
  {
    if (((Integer)view.getTag()).intValue() == DzhHeader.TAG_BACK)
      finish();
    // Only the back button acts; every click is reported as not consumed by returning false.
    return false;
  }

  @Override
  protected void changeLookFace(LookFace lookFace)
  {
    super.changeLookFace(lookFace);
    this.header.refreshLookFace();
  }

  @Override
  public void createTitleObj(Context context, DzhHeader.TitleConfig config)
  {
    config.style = 40;
    config.title = getString(R.string.TradeMenu_ElectronContract);
    config.listener = this;
  }

  @Override
  public void getTitle(DzhHeader header)
  {
    this.header = header;
  }

  @Override
  public void init(Bundle savedInstanceState)
  {
    super.init(savedInstanceState);
    setContentView(R.layout.trade_fundmenu);
    this.header = ((DzhHeader)findViewById(R.id.mainmenu_upbar));
    this.header.setup(this, this);
    ListView listView = (ListView)findViewById(R.id.FundMenu_ListView);
    loadMenuNames();
    // Prefix each entry with its 1-based position
    for (int i = 0; ; i++)
    {
      // The loop ends only here: once the last entry is prefixed, it sets the adapter and listener
      // and returns. Example: {"A","B"} becomes {"1.A","2.B"}.
      if (i >= this.menuNames.length)
      {
        listView.setAdapter(new ChildItemAdapter(this, this.menuNames));
        listView.setOnItemClickListener(new MenuItemClickListener());
        return;
      }
      this.menuNames[i] = (i + 1 + "." + this.menuNames[i]);
    }
  }

  public void openMenuItem(String itemName)
  {
    Bundle bundle = new Bundle();
    // Names are matched against the string resources by exact text, so a name that matches none of
    // the four starts nothing.
    if (itemName.equals(getString(R.string.ElectronContractMenu_GNDZQYCX)))
    {
      // When AppConfig.getFlag() is 8646 this entry opens FundsCommitment with only a title;
      // otherwise it opens CashBaoQuirys with mark id 12382.
      if (AppConfig.getFlag() == 8646)
      {
        bundle.putString("title", getString(R.string.ElectronContractMenu_GNDZQYCX));
        startScreen(FundsCommitment.class, bundle);
      }
      else
      {
        bundle.putInt("id_Mark", 12382);
        bundle.putString("name_Mark", itemName);
        if (AppConfig.getFlag() == 8646)
          bundle.putBoolean("Code_query_Mark", true);
        startScreen(CashBaoQuirys.class, bundle);
      }
    }
    else if (itemName.equals(getString(R.string.ElectronContractMenu_DZHTZTCX)))
    {
      bundle.putInt("id_Mark", 12436);
      bundle.putString("name_Mark", itemName);
      startScreen(ElectronContractQuiry.class, bundle);
    }
    else if (itemName.equals(getString(R.string.ElectronContractMenu_DZHTLSCX)))
    {
      bundle.putInt("id_Mark", 12438);
      bundle.putString("name_Mark", itemName);
      startScreen(ElectronContractQuiry.class, bundle);
    }
    else if (itemName.equals(getString(R.string.ElectronContractMenu_DZHTKCDCX)))
    {
      bundle.putInt("id_Mark", 12440);
      bundle.putString("name_Mark", itemName);
      // Only this entry sets cancel_Mark; the other two ElectronContractQuiry entries differ only
      // in mark id (12436 or 12438) and name.
      bundle.putBoolean("cancel_Mark", true);
      startScreen(ElectronContractQuiry.class, bundle);
    }
  }

  class MenuItemClickListener
    implements AdapterView.OnItemClickListener
  {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      String text = ((TextView)view.findViewById(R.id.child_tv)).getText().toString();
      // Drops everything up to and including the first dot, which init's prefix supplies. For
      // example, "3.Name.x" gives indexOf 1 and the result "Name.x", so dots inside a name
      // survive, and for positions 10 and up the first dot is still the prefix's.
      String itemName = text.substring(1 + text.indexOf("."));
      ElectronContractMenu.this.openMenuItem(itemName);
    }
  }
}
