/*
 * Shows a list of sign-up entries fetched from the trade server and opens the signing screen for
 * the entry the user picks. init reads the mark id, name and action from the launching intent and
 * wires up the header and list. onStart then calls requestData, which sends a trade request only
 * when the user is logged in and the mark id is 12376. handleResponse keeps the returned rows in
 * menuItems, fills the list with each row's 1862 value, and may open a lone row at once. A tap, or
 * that automatic open, goes through openItem to openSignPage, which either shows a prompt or
 * starts CashBaoElectronSign with the row's values.
 */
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
  /**
   * Read from the mark_action extra: 1 makes the request carry 1026=8 and makes an automatic open
   * also close this screen; 2 makes it carry 1026=1; any other value adds neither.
   */
  private int markAction;
  private int markId;
  private String markName;
  /**
   * Rows of the latest successful response, in list order, so a list position indexes straight
   * into this array; null until the first rows arrive.
   */
  private Hashtable<String, String>[] menuItems;
  private DzhHeader header;
  /**
   * The last request sent; handleResponse ignores any response that does not match it, so a late
   * reply to an older request cannot replace newer rows.
   */
  TradeRequest request;
  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
  {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      // Clicks before any rows have arrived, or at a position past the stored rows, are ignored.
      if ((ElectronSginMenu.this.menuItems != null) && (position < ElectronSginMenu.this.menuItems.length))
      {
        Hashtable row = ElectronSginMenu.this.menuItems[position];
        ElectronSginMenu.this.openItem(row);
      }
    }
  };

  private void loadMenuData()
  {
    if (this.markId == 12376)
    {
      String[][] codeLists = StockRequestFields.lookupCodeLists("12377");
      String[] firstList = codeLists[0];
      String[] secondList = codeLists[1];
    }
  }

  private void openItem(Object row)
  {
    openSignPage((Hashtable) row);
  }

  /**
   * Decides per row: a 1863 value of "1" only shows the first prompt; otherwise a 1871 value of
   * "0" only shows the second prompt; otherwise the row's values and this screen's mark id go into
   * a bundle for CashBaoElectronSign. When both conditions hold, the 1863 check wins.
   */
  private void openSignPage(Hashtable<String, String> row)
  {
    String accountType = Functions.nonNull(row.get("1021"));
    Functions.nonNull(row.get("1862"));
    Functions.nonNull(row.get("1043"));
    String signType = Functions.nonNull(row.get("1819"));
    String fundCode = Functions.nonNull(row.get("1090"));
    String fundCompany = Functions.nonNull(row.get("1115"));
    String protocol = Functions.nonNull(row.get("1864"));
    String promptText = Functions.nonNull(row.get("1865"));
    Functions.nonNull(row.get("1866"));
    String document = Functions.nonNull(row.get("1867"));
    String callArg = Functions.nonNull(row.get("1800"));
    String limits = Functions.nonNull(row.get("6007"));
    String capital = Functions.nonNull(row.get("6008"));
    if (Functions.nonNull(row.get("1863")).equals("1"))
    {
      promptTrade("\t\t已签署");
    }
    else if (Functions.nonNull(row.get("1871")).equals("0"))
    {
      promptTrade("不允许签约");
    }
    else
    {
      Bundle bundle = new Bundle();
      bundle.putInt("id_Mark", this.markId);
      bundle.putString("id_fundcode", fundCode);
      bundle.putString("id_fundcompany", fundCompany);
      bundle.putString("id_document", document);
      bundle.putString("id_callARG", callArg);
      bundle.putString("id_protocol", protocol);
      bundle.putString("id_prompttext", promptText);
      bundle.putString("id_signtype", signType);
      bundle.putString("id_accounttype", accountType);
      bundle.putString("id_limits", limits);
      bundle.putString("id_captial", capital);
      startScreen(CashBaoElectronSign.class, bundle);
    }
  }

  @Override
  public boolean OnChildClick(View view)
  {
    // Only the header's back button acts, by closing the screen; true is returned for every click.
    if (((Integer)view.getTag()).intValue() == DzhHeader.TAG_BACK)
      finish();
    return true;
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
    // The title is the mark_name extra, so it is null when the screen was started without extras.
    config.title = this.markName;
    config.listener = this;
  }

  @Override
  public void getTitle(DzhHeader header)
  {
    this.header = header;
  }

  @Override
  public void handleResponse(NetRequest request, NetResponse response)
  {
    super.handleResponse(request, response);
    CryptoPacket cryptoPacket = ((TradeResponse2)response).getTradePack();
    // Proceeds only when CryptoPacket.checkConnected passes for the packet and the response
    // belongs to the current request.
    if ((CryptoPacket.checkConnected(cryptoPacket, this)) && (request == this.request))
    {
      TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
      if (!tradePacket.isSuccess())
      {
        // A failed reply shows the server message and leaves the current list as it was, as does a
        // successful reply with no rows.
        promptTrade(tradePacket.getMessage());
      }
      else if (tradePacket.getRowCount() > 0)
      {
        // Captured before menuItems is replaced, so it is true only for the first rows this screen
        // instance receives.
        boolean firstLoad = this.menuItems == null;
        this.menuItems = tradePacket.getRows();
        if (this.menuItems != null)
        {
          int i = this.menuItems.length;
          String[] labels = new String[i];
          for (int j = 0; j < i; j++)
            labels[j] = Functions.nonNull(this.menuItems[j].get("1862"));
          // A single entry is opened right away on the first load
          if ((i == 1) && firstLoad)
          {
            // Because firstLoad is false after the first rows, a later reload from onStart that
            // returns one row only refreshes the list and does not reopen the entry. With
            // mark_action 1 this screen finishes after the open.
            openItem(this.menuItems[0]);
            if (1 == this.markAction)
              finish();
          }
          // The adapter is rebuilt from the labels on every reply with rows, so list positions
          // keep matching the new menuItems order.
          this.adapter = new ChildItemAdapter(this, labels);
          this.listView.setAdapter(this.adapter);
        }
      }
    }
  }

  @Override
  public void init(Bundle savedInstanceState)
  {
    super.init(savedInstanceState);
    // Without extras markId stays 0, so requestData builds no packet and the list stays empty.
    Bundle bundle = getIntent().getExtras();
    if (bundle != null)
    {
      this.markId = bundle.getInt("mark_id");
      this.markName = bundle.getString("mark_name");
      this.markAction = bundle.getInt("mark_action");
    }
    setContentView(R.layout.trademenu_layout);
    this.header = ((DzhHeader)findViewById(R.id.addTitle));
    this.header.setup(this, this);
    this.listView = ((ListView)findViewById(R.id.TradeMenu_ListView));
    this.listView.setOnItemClickListener(this.itemClickListener);
    loadMenuData();
  }

  @Override
  public void onOptionMenuSelect(int index)
  {
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // Runs on every start, including on return from the sign screen, so the list is requested
    // again each time the screen becomes visible.
    requestData(true);
  }

  protected void requestData(boolean showLoading)
  {
    // Nothing is sent while not logged in, and the list keeps whatever it showed before.
    if (!TradeUtils.isLoggedIn())
      return;
    TradePacket tradePacket = null;
    // A packet is built only for mark id 12376; any other id leaves it null and nothing is
    // sent.
    if (this.markId == 12376)
    {
      // The mark id, as text ("12376" here), is what createPacket receives.
      tradePacket = TradeUtils.createPacket(String.valueOf(this.markId));
      if (1 == this.markAction)
        tradePacket.set("1026", "8");
      else if (2 == this.markAction)
        tradePacket.set("1026", "1");
    }
    if (tradePacket == null)
      return;
    CryptoPacket[] packets = new CryptoPacket[1];
    packets[0] = new CryptoPacket(tradePacket.getData());
    this.request = new TradeRequest(packets);
    registRequestListener(this.request);
    sendRequest(this.request, showLoading);
  }
}
