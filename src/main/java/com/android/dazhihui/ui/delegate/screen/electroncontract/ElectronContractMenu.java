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

  private String[] loadMenuNames()
  {
    // The array is cached, so prefixing in init changes the cached copy and must run only once.
    if (this.menuNames == null)
      this.menuNames = getResources().getStringArray(R.array.ElectronContractMenu);
    return this.menuNames;
  }

  @Override
  public boolean OnChildClick(View paramView)
  {
    if (((Integer)paramView.getTag()).intValue() == 0)
      finish();
    return false;
  }

  @Override
  protected void changeLookFace(LookFace paramLookFace)
  {
    super.changeLookFace(paramLookFace);
    this.header.refreshLookFace();
  }

  @Override
  public void createTitleObj(Context paramContext, DzhHeader.TitleConfig paramTitleConfig)
  {
    String str = getString(R.string.TradeMenu_ElectronContract);
    paramTitleConfig.style = 40;
    paramTitleConfig.title = str;
    paramTitleConfig.listener = this;
  }

  @Override
  public void getTitle(DzhHeader paramDzhHeader)
  {
    this.header = paramDzhHeader;
  }

  @Override
  public void init(Bundle paramBundle)
  {
    super.init(paramBundle);
    setContentView(R.layout.trade_fundmenu);
    this.header = ((DzhHeader)findViewById(R.id.mainmenu_upbar));
    this.header.setup(this, this);
    ListView localListView = (ListView)findViewById(R.id.FundMenu_ListView);
    loadMenuNames();
    // Prefix each entry with its 1-based position
    for (int i = 0; ; i++)
    {
      if (i >= this.menuNames.length)
      {
        // The adapter and listener are set only after every entry has its prefix.
        localListView.setAdapter(new ChildItemAdapter(this, this.menuNames));
        localListView.setOnItemClickListener(new MenuItemClickListener());
        return;
      }
      String[] arrayOfString = this.menuNames;
      arrayOfString[i] = (i + 1 + "." + this.menuNames[i]);
    }
  }

  public void openMenuItem(String paramString)
  {
    Bundle localBundle = new Bundle();
    if (paramString.equals(getString(R.string.ElectronContractMenu_GNDZQYCX)))
    {
      // Flag 8646 leads to the funds commitment screen, so the same check in the else branch never
      // holds.
      if (AppConfig.getFlag() == 8646)
      {
        localBundle.putString("title", getString(R.string.ElectronContractMenu_GNDZQYCX));
        startScreen(FundsCommitment.class, localBundle);
      }
      else
      {
        // Each query sends a mark id that tells the target screen which query to run.
        localBundle.putInt("id_Mark", 12382);
        localBundle.putString("name_Mark", paramString);
        if (AppConfig.getFlag() == 8646)
          localBundle.putBoolean("Code_query_Mark", true);
        startScreen(CashBaoQuirys.class, localBundle);
      }
    }
    else if (paramString.equals(getString(R.string.ElectronContractMenu_DZHTZTCX)))
    {
      localBundle.putInt("id_Mark", 12436);
      localBundle.putString("name_Mark", paramString);
      startScreen(ElectronContractQuiry.class, localBundle);
    }
    else if (paramString.equals(getString(R.string.ElectronContractMenu_DZHTLSCX)))
    {
      localBundle.putInt("id_Mark", 12438);
      localBundle.putString("name_Mark", paramString);
      startScreen(ElectronContractQuiry.class, localBundle);
    }
    else if (paramString.equals(getString(R.string.ElectronContractMenu_DZHTKCDCX)))
    {
      localBundle.putInt("id_Mark", 12440);
      localBundle.putString("name_Mark", paramString);
      // Only the cancellable-contract query sets cancel_Mark.
      localBundle.putBoolean("cancel_Mark", true);
      startScreen(ElectronContractQuiry.class, localBundle);
    }
  }

  class MenuItemClickListener
    implements AdapterView.OnItemClickListener
  {
    @Override
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
    {
      String str1 = ((TextView)paramView.findViewById(R.id.child_tv)).getText().toString();
      // Takes the text after the first '.', turning "3.name" into "name". A name that itself holds
      // a '.' still works, since only the prefix is cut.
      String str2 = str1.substring(1 + str1.indexOf("."));
      ElectronContractMenu.this.openMenuItem(str2);
    }
  }
}
