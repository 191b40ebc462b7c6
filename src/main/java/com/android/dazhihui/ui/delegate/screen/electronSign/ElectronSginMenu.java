package com.android.dazhihui.ui.delegate.screen.electronSign;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.adapter.ChildItemAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.Hashtable;

public class ElectronSginMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener
{
  private ChildItemAdapter adapter;
  private ListView listView;
  private int markAction;
  private int markId;
  private String markName;
  private Hashtable<String, String>[] menuItems;
  private DzhHeader header;
  TradeRequest request;
  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
  {
    @Override
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
    {
      // Guards against taps before a response arrives or beyond the loaded rows.
      if ((ElectronSginMenu.this.menuItems != null) && (paramInt < ElectronSginMenu.this.menuItems.length))
      {
        Hashtable localHashtable = ElectronSginMenu.this.menuItems[paramInt];
        ElectronSginMenu.this.openItem(localHashtable);
      }
    }
  };

  private void loadMenuData()
  {
    // Only mark id 12376 is handled here; any other id loads nothing.
    if (this.markId == 12376)
    {
      // The code lists are read into locals and not kept.
      String[][] codeLists = StockRequestFields.lookupCodeLists("12377");
      String[] firstList = codeLists[0];
      String[] secondList = codeLists[1];
    }
  }

  /**
   * Takes Object so the raw row from the click listener can be passed straight in.
   */
  private void openItem(Object paramObject)
  {
    openSignPage((Hashtable) paramObject);
  }

  private void openSignPage(Hashtable<String, String> paramHashtable)
  {
    String str1 = Functions.nonNull(paramHashtable.get("1021"));
    Functions.nonNull(paramHashtable.get("1862"));
    Functions.nonNull(paramHashtable.get("1043"));
    String str2 = Functions.nonNull(paramHashtable.get("1819"));
    String str3 = Functions.nonNull(paramHashtable.get("1090"));
    String str4 = Functions.nonNull(paramHashtable.get("1115"));
    String str5 = Functions.nonNull(paramHashtable.get("1864"));
    String str6 = Functions.nonNull(paramHashtable.get("1865"));
    Functions.nonNull(paramHashtable.get("1866"));
    String str7 = Functions.nonNull(paramHashtable.get("1867"));
    String str8 = Functions.nonNull(paramHashtable.get("1800"));
    String str9 = Functions.nonNull(paramHashtable.get("6007"));
    String str10 = Functions.nonNull(paramHashtable.get("6008"));
    // A row marked "1863" = "1" shows the signed message and stops; "1871" = "0" blocks signing.
    // Only other rows open the sign page.
    if (Functions.nonNull(paramHashtable.get("1863")).equals("1"))
    {
      promptTrade("\t\t已签署");
    }
    else if (Functions.nonNull(paramHashtable.get("1871")).equals("0"))
    {
      promptTrade("不允许签约");
    }
    else
    {
      // Keys absent from the row reach the bundle as whatever Functions.nonNull returns for null,
      // so the sign page gets every key.
      Bundle localBundle = new Bundle();
      localBundle.putInt("id_Mark", this.markId);
      localBundle.putString("id_fundcode", str3);
      localBundle.putString("id_fundcompany", str4);
      localBundle.putString("id_document", str7);
      localBundle.putString("id_callARG", str8);
      localBundle.putString("id_protocol", str5);
      localBundle.putString("id_prompttext", str6);
      localBundle.putString("id_signtype", str2);
      localBundle.putString("id_accounttype", str1);
      localBundle.putString("id_limits", str9);
      localBundle.putString("id_captial", str10);
      startScreen(CashBaoElectronSign.class, localBundle);
    }
  }

  @Override
  public boolean OnChildClick(View paramView)
  {
    // Tag 0 is the header's back control.
    if (((Integer)paramView.getTag()).intValue() == 0)
      finish();
    return true;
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
    paramTitleConfig.style = 40;
    paramTitleConfig.title = this.markName;
    paramTitleConfig.listener = this;
  }

  @Override
  public void getTitle(DzhHeader paramDzhHeader)
  {
    this.header = paramDzhHeader;
  }

  @Override
  public void handleResponse(NetRequest paramNetRequest, NetResponse paramNetResponse)
  {
    super.handleResponse(paramNetRequest, paramNetResponse);
    CryptoPacket localCryptoPacket = ((TradeResponse2)paramNetResponse).getTradePack();
    // Responses to any other request are ignored, so the earlier request from a previous onStart
    // can't overwrite the menu.
    if ((CryptoPacket.checkConnected(localCryptoPacket, this)) && (paramNetRequest == this.request))
    {
      TradePacket localTradePacket = TradePacket.parse(localCryptoPacket.getPayload());
      if (!localTradePacket.isSuccess())
      {
        promptTrade(localTradePacket.getMessage());
      }
      else if (localTradePacket.getRowCount() > 0)
      {
        boolean firstLoad = this.menuItems == null;
        // Rows stay here so that a tap can later use the index to find the full row.
        this.menuItems = localTradePacket.getRows();
        if (this.menuItems != null)
        {
          // Labels come from field "1862" and keep the same order as menuItems, so a list position
          // maps straight to a row.
          int i = this.menuItems.length;
          String[] arrayOfString = new String[i];
          for (int j = 0; j < i; j++)
            arrayOfString[j] = Functions.nonNull(this.menuItems[j].get("1862"));
          // A single entry is opened right away on the first load
          if ((i == 1) && firstLoad)
          {
            openItem(this.menuItems[0]);
            // With action 1 the menu closes after opening the only row, so going back skips the
            // one-item list.
            if (1 == this.markAction)
              finish();
          }
          this.adapter = new ChildItemAdapter(this, arrayOfString);
          this.listView.setAdapter(this.adapter);
        }
      }
    }
  }

  @Override
  public void init(Bundle paramBundle)
  {
    super.init(paramBundle);
    Bundle localBundle = getIntent().getExtras();
    if (localBundle != null)
    {
      // Missing extras leave markId and markAction at 0, and no request is built for them.
      this.markId = localBundle.getInt("mark_id");
      this.markName = localBundle.getString("mark_name");
      this.markAction = localBundle.getInt("mark_action");
    }
    setContentView(R.layout.trademenu_layout);
    this.header = ((DzhHeader)findViewById(R.id.addTitle));
    this.header.setup(this, this);
    this.listView = ((ListView)findViewById(R.id.TradeMenu_ListView));
    this.listView.setOnItemClickListener(this.itemClickListener);
    loadMenuData();
  }

  @Override
  public void onOptionMenuSelect(int paramInt)
  {
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // Runs on every start, so the list is fetched again each time the screen comes back.
    requestData(true);
  }

  protected void requestData(boolean paramBoolean)
  {
    // Nothing is sent when no trade session is logged in.
    if (!TradeUtils.isLoggedIn())
      return;
    TradePacket localTradePacket = null;
    // A packet is built only for mark id 12376; any other id leaves it null and nothing is
    // sent.
    if (this.markId == 12376)
    {
      localTradePacket = TradeUtils.createPacket(String.valueOf(this.markId));
      // Action 1 sends "1026" = "8" and action 2 sends "1026" = "1"; any other action sends the
      // packet without field "1026".
      if (1 == this.markAction)
        localTradePacket.set("1026", "8");
      else if (2 == this.markAction)
        localTradePacket.set("1026", "1");
    }
    if (localTradePacket == null)
      return;
    CryptoPacket[] arrayOfCryptoPacket = new CryptoPacket[1];
    arrayOfCryptoPacket[0] = new CryptoPacket(localTradePacket.getData());
    this.request = new TradeRequest(arrayOfCryptoPacket);
    // The request is registered before it is sent, so its response reaches handleResponse.
    registRequestListener(this.request);
    sendRequest(this.request, paramBoolean);
  }
}
