/*
 * Shows a query table of trade records for one of two market sides, picked by the sh_sz_type
 * argument, and lets the user cancel orders from it. The category read in readArguments steers
 * almost every hook: view flags in onSetupViews, the date range in createConfig, request fields in
 * finishRequest, list wiring in onAdapterReady, and which dialog a row opens. A cancel starts in
 * showCancelConfirm or showCancelOptions, which may set orderSide and selectedCode before
 * sendCancelRequest stores the request in cancelRequest. handleResponse matches the reply against
 * that field, shows the result and, for a cancel-and-trade choice, opens an order entry screen.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.dazhihui.AppSession;
import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.t.b.listener.ActionListener;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataRow;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.adapter.QueryListAdapter;
import com.android.dazhihui.ui.delegate.model.screen.TradeQueryScreen;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock2;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Extends TradeQueryScreen and reads its inherited category, tableLayout, queryConfig, viewMode
 * and default header and field arrays while overriding its hooks.
 */
public class GgtOrderScreen extends TradeQueryScreen
{
  /**
   * Market code and name sent with most queries and with the category 6 cancel, filled by
   * resolveMarket from the first menu row or from a fallback.
   */
  private String marketCode;
  private String marketName;
  /**
   * Only ever set to empty by resolveMarket, so every query that sends 1036 from it sends an empty
   * string.
   */
  private String stockCode;
  /**
   * The latest cancel request; handleResponse compares by reference, so only the reply to the
   * newest cancel is treated as a cancel. Its tag holds whether to open an order screen
   * afterwards.
   */
  private TradeRequest cancelRequest;
  /**
   * 0 or 1, set by the cancel-and-buy or cancel-and-sell button and passed as type to the order
   * screen once the cancel succeeds.
   */
  private int orderSide;
  /**
   * The row's 1036 value saved by a cancel-and-trade button, later handed to the order screen.
   */
  private String selectedCode;
  /**
   * From the sh_sz_type argument, default 0; it picks the menu, fills 6738 in packets and is
   * forwarded to every order screen.
   */
  private int shSzType;

  /**
   * Takes marketCode and marketName from the first row of the menu for shSzType, building the
   * menus once via classifyMenuItems if that menu is still null. If it is null or empty even then,
   * code 17 is used for side 0 and 21 for any other side, with an empty name. Example: shSzType 1
   * with an empty type21Items gives marketCode 21 and marketName empty.
   */
  private void resolveMarket()
  {
    String[][] menu = getTradeMenu(this.shSzType);
    if (menu == null) {
      GgtTradeMenu.classifyMenuItems();
      menu = getTradeMenu(this.shSzType);
    }
    if ((menu != null) && (menu.length > 0)) {
      this.marketCode = menu[0][0];
      this.marketName = menu[0][1];
    } else {
      this.marketCode = (this.shSzType == 0 ? "17" : "21");
      this.marketName = "";
    }
    this.stockCode = "";
  }

  /**
   * 0 maps to type17Items and 1 to type21Items; any other value also falls back to type17Items.
   */
  private String[][] getTradeMenu(int type) {
    if (type == 0)
      return GgtTradeMenu.type17Items;
    if (type == 1) {
      return GgtTradeMenu.type21Items;
    }
    return GgtTradeMenu.type17Items;
  }

  @Override
  public void readArguments()
  {
    // Without arguments, category and shSzType keep their current values.
    Bundle arguments = getArguments();
    if (arguments != null) {
      this.category = arguments.getInt("category", 0);
      arguments.getString("title");
      this.shSzType = arguments.getInt("sh_sz_type", 0);
    }
  }

  @Override
  public void onSetupViews() {
    // Sets display flags from the category. 12676 uses option mode only when getFlag() is 8628,
    // otherwise custom codes. 12774, 12776 and 6 use future mode on the new version, else sort by
    // 1738; 7 and 4 sort by 2533. Every other category, 3 and 5 included, gets future mode.
    switch (this.category)
    {
    case 12656:
      this.isOptionMode = true;
      break;
    case 12676:
      if (AppConfig.getFlag() == 8628)
        this.isOptionMode = true;
      else
        this.useCustomCode = true;
      break;
    case 12774:
    case 12776:
    case 6:
      if (AppConfig.isSupportGgtVersionNew()) {
        this.isFutureMode = true;
      }
      else
      {
        this.hasSortKey = true;
        this.defaultSortKey = "1738";
      }
      break;
    case 7:
    case 4:
      this.hasSortKey = true;
      this.defaultSortKey = "2533";
      break;
    default:
      this.isFutureMode = true;
      break;
    }
  }

  @Override
  public void onSetup()
  {
  }

  @Override
  public void handleResponse(NetRequest request, NetResponse response)
  {
    // The base class sees every response first; the rest only acts on the reply to cancelRequest.
    super.handleResponse(request, response);
    final CryptoPacket evt = ((TradeResponse2)response).getTradePack();
    if (request == this.cancelRequest) {
      final TradePacket tp = TradePacket.parse(evt.getPayload());
      // sendCancelRequest is the only place cancelRequest is created, and it always sets this
      // Boolean tag, so the unboxing cannot meet null.
      final boolean cancel = ((Boolean)this.cancelRequest.getTag()).booleanValue();
      if (!tp.isSuccess()) {
        showMessage(tp.getErrorMessage());
      } else {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getResources().getString(R.string.warn));
        // The dialog text is the 1208 value from row 0 of the reply.
        dialog.setContentText(tp.getValue(0, "1208"));
        dialog.setConfirmButton(getResources().getString(R.string.confirm), new ConfirmDialog.ConfirmListener()
        {
          @Override
          public void onListener() {
            // Reloads again on confirm, after the reload that started when the dialog opened.
            GgtOrderScreen.this.refreshData();
            // After a "cancel and buy/sell", open the order entry screen
            if (cancel)
              if (AppConfig.isSupportGgtVersionNew()) {
                // The new version opens TradeCommonStock2 with the code under scode; the old one
                // opens GgtEntrust with it under codes, so the bundle key differs by target
                // screen.
                Bundle bundle = new Bundle();
                bundle.putInt("type", GgtOrderScreen.this.orderSide);
                bundle.putInt("sh_sz_type", GgtOrderScreen.this.shSzType);
                bundle.putString("scode", GgtOrderScreen.this.selectedCode);
                GgtOrderScreen.this.startScreen(TradeCommonStock2.class, bundle);
              }
              else
              {
                Bundle bundle = new Bundle();
                bundle.putInt("type", GgtOrderScreen.this.orderSide);
                bundle.putInt("sh_sz_type", GgtOrderScreen.this.shSzType);
                bundle.putString("codes", GgtOrderScreen.this.selectedCode);
                GgtOrderScreen.this.startScreen(GgtEntrust.class, bundle);
              }
          }
        });
        dialog.setCancelable(false);
        dialog.showIn(getActivity());
        // Reloads at once, without waiting for the user to confirm.
        refreshData();
      }
    }
  }

  @Override
  public int mapCategory(int requestCategory)
  {
    // 3 and 4 map to 12774, 5 to 12986, 6 and 7 to 12776; any other category returns
    // requestCategory unchanged.
    switch (this.category)
    {
    case 3:
    case 4:
      return 12774;
    case 5:
      return 12986;
    case 6:
    case 7:
      return 12776;
    }
    super.mapCategory(requestCategory);
    return requestCategory;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // The view mode is re-read from the app-wide config on each resume, stored in viewMode and
    // applied.
    onScreenSelected(this.viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode());
  }

  @Override
  public void show()
  {
    super.show();
    // Before the table exists there is nothing to reload or redraw, so both steps are skipped.
    if (this.tableLayout == null)
      return;
    // Only the listed categories reload data when shown. The view mode is re-read every time,
    // whatever the category.
    switch (this.category)
    {
    case 12656:
    case 12658:
    case 12660:
    case 12662:
    case 12664:
    case 12676:
    case 12776:
    case 12774:
    case 12986:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
      refreshData();
      break;
    }

    onScreenSelected(this.viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode());
  }

  /**
   * Puts 6738 as shSzType for each listed category, and for 12774, 3 and 4 on side 1 also 6035 as
   * 0. Example: category 4 with shSzType 1 gets 6738=1 and 6035=0; category 5 gets only 6738;
   * 12680 gets neither.
   */
  private void addExtraFields(TradePacket packet, int category) {
    if ((category == 3) || (category == 4) || (category == 5) || (category == 6) || (category == 7) || (category == 12656) || (category == 12658) || (category == 12660) || (category == 12662) || (category == 12664) || (category == 12676) || (category == 12774) || (category == 12776) || (category == 12778) || (category == 12986))
    {
      packet.putInt("6738", this.shSzType);
    }

    if (((category == 12774) || (category == 3) || (category == 4)) && (this.shSzType == 1))
    {
      packet.putInt("6035", 0);
    }
  }

  @Override
  public TradePacket finishRequest(TradePacket packet)
  {
    // Adds category fields to the outgoing query packet. Each listed category sends 2315 as 3;
    // those that call resolveMarket first send the market it picks plus an empty 1036, except
    // 12778, which sends only 1021. Unlisted categories get nothing here.
    switch (this.category)
    {
    case 3:
      resolveMarket();
      packet.putString("1021", this.marketCode);
      packet.putString("1019", this.marketName);
      packet.putString("1036", this.stockCode);
      packet.putString("2315", "3");
      // Category 3 always sends TradeUtils.getDate(0) as both 1022 and 1023, while 6, 12774 and
      // 12776 do so only when the range type is 2.
      packet.putString("1022", TradeUtils.getDate(0));
      packet.putString("1023", TradeUtils.getDate(0));
      break;
    case 4:
      resolveMarket();
      packet.putString("1021", this.marketCode);
      packet.putString("1019", this.marketName);
      packet.putString("1036", this.stockCode);
      packet.putString("2315", "3");
      break;
    case 5:
      resolveMarket();
      packet.putString("1021", this.marketCode);
      packet.putString("1019", this.marketName);
      packet.putString("1036", this.stockCode);
      // Category 5 and 12986 both send empty 1022 and 1023 and differ only in 1026, 1 here and 0
      // there.
      packet.putString("1022", "");
      packet.putString("1023", "");
      packet.putString("1026", "1");
      packet.putString("2315", "3");
      break;
    case 6:
      resolveMarket();
      packet.putString("1021", this.marketCode);
      packet.putString("1019", this.marketName);
      packet.putString("1036", this.stockCode);
      packet.putString("2315", "3");
      // Category 6 sends 1214 as the string 1, while 12658 sends it as the integer 0.
      packet.putString("1214", "1");
      if (queryConfig.rangeType == 2) {
        packet.putString("1022", TradeUtils.getDate(0));
        packet.putString("1023", TradeUtils.getDate(0));
      }
      break;
    case 7:
      resolveMarket();
      packet.putString("1021", this.marketCode);
      packet.putString("1019", this.marketName);
      packet.putString("1036", this.stockCode);
      packet.putString("2315", "3");
      break;
    case 12656:
      packet.putString("1026", "");
      packet.putString("2315", "3");
      break;
    case 12658:
      packet.putString("1026", "");
      packet.putInt("1214", 0);
      packet.putString("2315", "3");
      break;
    case 12660:
      packet.putString("1026", "");
      packet.putString("2315", "3");
      break;
    case 12662:
      packet.putString("1026", "");
      packet.putString("2315", "3");
      break;
    case 12664:
      packet.putString("1026", "");
      packet.putString("2315", "3");
      break;
    case 12676:
      packet.putString("2315", "3");
      break;
    case 12774:
      resolveMarket();
      packet.putString("1021", this.marketCode);
      packet.putString("1019", this.marketName);
      packet.putString("1036", this.stockCode);
      packet.putString("2315", "3");
      if (queryConfig.rangeType == 2) {
        packet.putString("1022", TradeUtils.getDate(0));
        packet.putString("1023", TradeUtils.getDate(0));
      }
      break;
    case 12776:
      resolveMarket();
      packet.putString("1021", this.marketCode);
      packet.putString("1019", this.marketName);
      packet.putString("1036", this.stockCode);
      packet.putString("2315", "3");
      if (queryConfig.rangeType == 2) {
        packet.putString("1022", TradeUtils.getDate(0));
        packet.putString("1023", TradeUtils.getDate(0));
      }
      break;
    case 12778:
      resolveMarket();
      packet.putString("1021", this.marketCode);
      packet.putString("2315", "3");
      break;
    case 12986:
      resolveMarket();
      packet.putString("1021", this.marketCode);
      packet.putString("1019", this.marketName);
      packet.putString("1036", this.stockCode);
      packet.putString("1022", "");
      packet.putString("1023", "");
      packet.putString("1026", "0");
      packet.putString("2315", "3");
    }

    // Runs after the switch, so 6738 and 6035 go in after the category fields.
    addExtraFields(packet, this.category);

    return packet;
  }

  @Override
  public void showDetailPopup(TableLayoutGroup.TableRow2 row, int position, String[] headerNames, String[] fieldNames)
  {
    super.showDetailPopup(row, position, headerNames, fieldNames);
  }

  /**
   * Builds one label and formatted value per field from the row at position, empty where the row
   * lacks the field, then hands them with the raw row to showCancelOptions. headerNames must be at
   * least as long as fieldNames or the loop fails.
   */
  private void showQueryDetails(int position, String[] headerNames, String[] fieldNames) {
    final Hashtable values = getRowData(position);
    DialogModel model = DialogModel.create();
    for (int i = 0; i < fieldNames.length; i++)
      model.add(headerNames[i] + ":", values.get(fieldNames[i]) == null ? "" : TradeUtils.formatValue(fieldNames[i], (String)values.get(fieldNames[i])));
    showCancelOptions(model.getTableList(), values);
  }

  @Override
  public void onAdapterReady(QueryListAdapter adapter)
  {
    // The base setup runs first and icons are turned on for every category.
    super.onAdapterReady(adapter);
    adapter.setShowIcons(true);
    // Only 12656 and 6 open the cancel dialog when a list item is tapped; 12778 wires its detail
    // view instead, and categories without a case keep only the base setup.
    switch (this.category)
    {
    case 12656:
      adapter.setQueryType(3);
      adapter.setOnItemClickListener(new QueryListAdapter.ItemClickListener()
      {
        @Override
        public void onItemClick(DataRow row, String[] headerNames, String[] fieldNames) {
          GgtOrderScreen.this.showCancelConfirm(row, headerNames, fieldNames);
        }
      });
      break;
    case 12676:
      adapter.setQueryType(2);
      break;
    case 12774:
    case 5:
    case 4:
    case 3:
      adapter.setQueryType(9);
      break;
    case 12776:
    case 7:
      adapter.setQueryType(10);
      break;
    case 6:
      adapter.setQueryType(11);
      adapter.setOnItemClickListener(new QueryListAdapter.ItemClickListener()
      {
        @Override
        public void onItemClick(DataRow row, String[] headerNames, String[] fieldNames) {
          GgtOrderScreen.this.showCancelConfirm(row, headerNames, fieldNames);
        }
      });
      break;
    case 12778:
      adapter.setQueryType(0);
      adapter.setDetailListener(R.layout.item_detail, new ActionListener()
      {
        @Override
        public void onItemEvent(DataRow row, int position) {
          GgtOrderScreen.this.showRowDetail(row);
        }

        @Override
        public void onViewEvent(View view, DataRow row) {
        }
      }
      , R.id.tv_detail);
      break;
    case 12660:
    case 12658:
      adapter.setQueryType(0);
      adapter.setColorEnabled(true);
      // 12658 uses 1039 as the extra key and 12660 uses 1046, both with colors enabled.
      if (this.category == 12658)
        adapter.setExtraKey("1039");
      else
        adapter.setExtraKey("1046");
      break;
    }
  }

  /**
   * Lists each default header with its formatted field value, or -- when Functions.nullToEmpty of
   * the value trims to empty. The header and field-code arrays are walked by the same index, so
   * they must match in length.
   */
  private void showRowDetail(DataRow row)
  {
    final Hashtable values = row.getValues();
    ConfirmDialog dialog = new ConfirmDialog();
    dialog.setTitle("详情");

    DialogModel model = DialogModel.create();
    for (int i = 0; i < this.defaultHeaderNames.length; i++) {
      String str = this.defaultHeaderNames[i] + ":";
      String value = !TextUtils.isEmpty(Functions.nullToEmpty((String)values.get(this.defaultFieldCodes[i])).trim()) ? TradeUtils.formatValue(this.defaultFieldCodes[i], (String)values.get(this.defaultFieldCodes[i])) : "--";
      model.add(str, value);
    }
    dialog.setListData(model.getTableList());

    // Only the new version gets the second button, which opens TradeCommonStock2 as type 0 with
    // the row's 1036; both versions keep the close button.
    if (AppConfig.isSupportGgtVersionNew())
    {
      dialog.setConfirmButton("去交易", new ConfirmDialog.ConfirmListener()
      {
        @Override
        public void onListener()
        {
          Bundle bundle = new Bundle();
          bundle.putString("scode", (String)values.get("1036"));
          bundle.putInt("type", 0);
          bundle.putInt("sh_sz_type", GgtOrderScreen.this.shSzType);
          GgtOrderScreen.this.startScreen(TradeCommonStock2.class, bundle);
        }
      });
    }

    dialog.setCancelButton("确定", null);
    dialog.showIn(getActivity());
  }

  /**
   * Picks the date range per category: type 16 from offset -6 to 0, or type 2, 3 or 6. 12774 and 6
   * use type 2 only when getGtFlag() is 30. 12776 uses 16 for the listed getFlag values, 8664 only
   * on side 0, else 2. Example: flag 8664 with shSzType 1 gives type 2.
   */
  @Override
  public TradeQueryScreen.QueryConfig createConfig(TradeQueryScreen.QueryConfig config)
  {
    switch (this.category)
    {
    case 12664:
    case 12676:
      config.rangeType = 16;
      config.startOffset = -6;
      config.endOffset = 0;
      break;
    case 12986:
      config.rangeType = 2;
      break;
    case 12662:
      config.rangeType = 16;
      config.startOffset = -6;
      config.endOffset = 0;
      break;
    case 12778:
      config.rangeType = 6;
      break;
    case 5:
    case 4:
      config.rangeType = 16;
      config.startOffset = -6;
      config.endOffset = 0;
      break;
    case 7:
      config.rangeType = 16;
      config.startOffset = -6;
      config.endOffset = 0;
      break;
    case 3:
      config.rangeType = 2;
      break;
    case 12774:
      if (AppConfig.getGtFlag() == 30)
        config.rangeType = 2;
      else {
        config.rangeType = 16;
        config.startOffset = -6;
        config.endOffset = 0;
      }
      break;
    case 12776:
      if ((AppConfig.getFlag() == 8661) || (AppConfig.getFlag() == 8650) || (AppConfig.getFlag() == 8653) || (AppConfig.getFlag() == 8677)
          || (AppConfig.getFlag() == 8606) || ((AppConfig.getFlag() == 8664) && (this.shSzType == 0)))
      {
        config.rangeType = 16;
        config.startOffset = -6;
        config.endOffset = 0;
      }
      else
        config.rangeType = 2;
      break;
    case 6:
      if (AppConfig.getGtFlag() == 30)
        config.rangeType = 2;
      else {
        config.rangeType = 16;
        config.startOffset = -6;
        config.endOffset = 0;
      }
      break;
    case 12656:
      config.rangeType = 3;
      break;
    default:
      config.rangeType = 2;
      break;
    }

    // Runs after the switch, so for flag 8661 the range choices become -6, -15 and -30 for any
    // category.
    if (AppConfig.getFlag() == 8661) {
      setRangeLabels("近一周", "近半月", "近一月", -6, -15, -30);
    }

    return config;
  }

  @Override
  public void onDetailRow(TableLayoutGroup.TableRow2 row, int position, String[] headerNames, String[] fieldNames)
  {
    // The base handling always runs; the switch then adds a dialog for listed categories, and
    // category 3 and any unlisted one get nothing more.
    super.onDetailRow(row, position, headerNames, fieldNames);
    switch (this.category)
    {
    case 6:
      showQueryDetails(position, headerNames, fieldNames);
      break;
    case 12656:
      showQueryDetails(position, headerNames, fieldNames);
      break;
    case 12662:
    case 12664:
    case 12676:
    case 12774:
    case 12776:
      showDetailPopup(row, position, headerNames, fieldNames);
      break;
    case 12778:
      showDetailForCode(position, headerNames, fieldNames);
      break;
    case 4:
    case 5:
    case 7:
      showDetailPopup(row, position, headerNames, fieldNames);
    }
  }

  /**
   * Same row list as showQueryDetails, but its button always opens TradeCommonStock2 as type 0,
   * whichever version is set, unlike showRowDetail.
   */
  private void showDetailForCode(int position, String[] headerNames, String[] fieldNames)
  {
    final Hashtable values = getRowData(position);
    DialogModel model = DialogModel.create();
    for (int i = 0; i < fieldNames.length; i++) {
      model.add(headerNames[i] + ":", values.get(fieldNames[i]) == null ? "" : TradeUtils.formatValue(fieldNames[i], (String)values.get(fieldNames[i])));
    }
    ConfirmDialog dialog = new ConfirmDialog();
    dialog.setTitle("详情");
    dialog.setListData(model.getTableList());
    dialog.setConfirmButton("去交易", new ConfirmDialog.ConfirmListener()
    {
      @Override
      public void onListener()
      {
        Bundle bundle = new Bundle();
        bundle.putString("scode", (String)values.get("1036"));
        bundle.putInt("type", 0);
        bundle.putInt("sh_sz_type", GgtOrderScreen.this.shSzType);
        GgtOrderScreen.this.startScreen(TradeCommonStock2.class, bundle);
      }
    });
    dialog.setCancelButton("确定", null);
    dialog.showIn(getActivity());
  }

  /**
   * Offers a plain cancel and, when the row's 1026 is 0 or 1, a second button that cancels and
   * then opens a buy or sell screen. Mode 2 is set for any non-empty 1026, so another value shows
   * mode 2 without a second listener.
   */
  private void showCancelOptions(ArrayList<String[]> content, final Hashtable<String, String> values)
  {
    ConfirmDialog dialog = new ConfirmDialog();
    dialog.setTitle(getString(R.string.ifwantcancel));
    dialog.setListData(content);
    if (!TextUtils.isEmpty(values.get("1026"))) {
      dialog.setButtonMode(2);
      if (values.get("1026").equals("0"))
        dialog.setConfirm2Button(getString(R.string.cancelandbuy), new ConfirmDialog.ConfirmListener()
        {
          @Override
          public void onListener() {
            // Kept on the screen rather than in the request because the order screen opens only
            // later, from handleResponse.
            GgtOrderScreen.this.orderSide = 0;
            GgtOrderScreen.this.selectedCode = ((String)values.get("1036"));
            GgtOrderScreen.this.sendCancelRequest(values, true);
          }
        });
      else if (values.get("1026").equals("1"))
        dialog.setConfirm2Button(getString(R.string.cancelandsell), new ConfirmDialog.ConfirmListener()
        {
          @Override
          public void onListener() {
            GgtOrderScreen.this.orderSide = 1;
            GgtOrderScreen.this.selectedCode = ((String)values.get("1036"));
            GgtOrderScreen.this.sendCancelRequest(values, true);
          }
        });
    }
    else {
      dialog.setButtonMode(1);
    }

    // The plain confirm sends false, so a successful reply only refreshes the table.
    dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener()
    {
      @Override
      public void onListener() {
        GgtOrderScreen.this.sendCancelRequest(values, false);
      }
    });
    dialog.setCancelButton(getString(R.string.cancel), null);
    dialog.showIn(getActivity());
  }

  /**
   * Same choice as showCancelOptions, keyed by row.getOrderSide() instead of the 1026 value, for
   * rows tapped in the list.
   */
  private void showCancelConfirm(DataRow row, String[] headerNames, String[] fieldNames)
  {
    final Hashtable values = row.getValues();
    DialogModel model = DialogModel.create();
    for (int i = 0; i < fieldNames.length; i++) {
      model.add(headerNames[i] + ":", values.get(fieldNames[i]) == null ? "" : TradeUtils.formatValue(fieldNames[i], (String)values.get(fieldNames[i])));
    }
    ConfirmDialog dialog = new ConfirmDialog();
    dialog.setTitle(getString(R.string.confirmcancel));
    dialog.setListData(model.getTableList());
    dialog.setContentText(getString(R.string.ifwantcancel));
    if (!TextUtils.isEmpty(row.getOrderSide())) {
      dialog.setButtonMode(2);
      if (row.getOrderSide().equals("0"))
        dialog.setConfirm2Button(getString(R.string.cancelandbuy), new ConfirmDialog.ConfirmListener()
        {
          @Override
          public void onListener() {
            GgtOrderScreen.this.orderSide = 0;
            GgtOrderScreen.this.selectedCode = ((String)values.get("1036"));
            GgtOrderScreen.this.sendCancelRequest(values, true);
          }
        });
      else if (row.getOrderSide().equals("1"))
        dialog.setConfirm2Button(getString(R.string.cancelandsell), new ConfirmDialog.ConfirmListener()
        {
          @Override
          public void onListener() {
            GgtOrderScreen.this.orderSide = 1;
            GgtOrderScreen.this.selectedCode = ((String)values.get("1036"));
            GgtOrderScreen.this.sendCancelRequest(values, true);
          }
        });
    }
    else {
      dialog.setButtonMode(1);
    }

    dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener()
    {
      @Override
      public void onListener() {
        GgtOrderScreen.this.sendCancelRequest(values, false);
      }
    });
    dialog.setCancelButton(getString(R.string.cancel), null);
    dialog.showIn(getActivity());
  }

  /**
   * Does nothing unless TradeUtils reports a login. Category 6 builds a 12772 packet with market,
   * 1036, 6034, 1738, 6036, 1800, side and 6035 as 1; any other category builds 12652 with just
   * 1800 and 2315. Missing row values go as empty strings.
   */
  private void sendCancelRequest(Hashtable<String, String> values, boolean openTradeAfter)
  {
    // The market comes from the latest resolveMarket call, not from the tapped row.
    String marketCode = this.marketCode;
    String marketName = this.marketName;
    String orderNo = Functions.nullToEmpty(values.get("1800"));
    String code = Functions.nullToEmpty(values.get("1036"));
    String signId = Functions.nullToEmpty(values.get("6034"));
    String price = Functions.nullToEmpty(values.get("1738"));
    String qty = Functions.nullToEmpty(values.get("6036"));
    TradePacket packet;
    if (!TradeUtils.isLoggedIn()) {
      return;
    }
    if (this.category == 6) {
      packet = TradeUtils.createPacket("12772");
      packet.putString("1021", marketCode);
      packet.putString("1019", marketName);
      packet.putString("1036", code);
      packet.putString("6034", signId);
      packet.putString("1738", price);
      packet.putString("6035", "1");
      packet.putString("6036", qty);
      packet.putString("2315", "3");
      packet.putString("1800", orderNo);
      packet.putInt("6738", this.shSzType);
    } else {
      packet = TradeUtils.createPacket("12652");
      packet.putString("1800", orderNo);
      packet.putString("2315", "3");
    }
    CryptoPacket[] packets = { new CryptoPacket(packet.getBytes()) };
    (this.cancelRequest = new TradeRequest(packets)).setTag(Boolean.valueOf(openTradeAfter));
    registRequestListener(this.cancelRequest);
    sendRequest(this.cancelRequest, true);
  }
}
