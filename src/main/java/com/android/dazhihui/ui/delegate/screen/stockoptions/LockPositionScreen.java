/*
 * Locks or unlocks an options underlying security for the first trading account. The "type"
 * argument sets mode, and applyMode turns mode into operationCode and the screen's labels. Typing
 * a six-character code sets stockCode and starts a name lookup. The name reply fills the name and
 * starts a query for the available count. The confirm button checks the inputs and shows a dialog,
 * and accepting it calls submitEntrust. The submit reply clears the inputs, shows the order number
 * and refreshes the table. addRequestParams may pick marketCode and secondaryCode while building
 * the table request; the available-count query and the submit reuse them whenever both are set.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

/**
 * 期权锁定/解锁
 */
public class LockPositionScreen extends TableListScreen
{

  /**
   * Despite its name, this is the security code input box.
   */
  private EditText stockCodeLayout;
  private EditText stockName;

  /**
   * availableCountInput is filled by the available-count reply; countInput holds the quantity the
   * user enters.
   */
  private EditText availableCountInput;
  private EditText countInput;

  private TextView availableCount;// 可用数量
  private TextView countLabel;// 数量

  private ImageView subtractNum;// 减100
  private ImageView addNum;// 加100

  private Button confirmButton;// 确认按钮

  /**
   * Each request is kept so handleResponse can route its reply by identity.
   */
  private TradeRequest submitRequest;// 锁定/解锁委托提交

  private TradeRequest queryNameRequest; // 查询股票名称
  /**
   * Holds the input text only while it is exactly six characters long; otherwise it is null.
   */
  private String stockCode;// 证券代码
  /**
   * 0 means lock and 1 means unlock; any other value closes the activity in
   * applyMode.
   */
  private int mode;
  /** 操作类型 */
  private String operationCode;
  /** 当前选择的市场代码。 */
  private String marketCode;
  /** 二级代码。 */
  private String secondaryCode;
  /**
   * Set each time queryAvailableCount sends a query; the name reply starts that query.
   */
  private TradeRequest queryAvailableRequest;// 查询可用数请求

  @Override
  public void initColumns()
  {
    // The arguments must be read before applyMode, which chooses operationCode and
    // labels from mode.
    readArguments(getArguments());
    LinearLayout lockLayout = (LinearLayout) layoutInflater.inflate(
        R.layout.stockoptions_lock, null);
    addContentView(lockLayout);
    this.bindViews(lockLayout);
    this.setupListeners();
    this.applyMode();
    // Loads the base class's table; its request passes through addRequestParams.
    requestData(false);
  }
  private void readArguments(Bundle bundle)
  {
    // With no bundle, or no "type" key, mode stays 0 and the screen works as lock.
    if (bundle != null)
    {
      mode = bundle.getInt("type", 0);
    }
  }
  @Override
  public void onVisible()
  {
    requestData(false);
  }
  @Override
  public void onSetupData()
  {
    this.useSecondaryCode = true;
  }
  /**
   * 查询可锁定/解锁数。
   */
  public void queryAvailableCount()
  {

    // Reads the input box directly rather than stockCode.
    String stockRequestField = stockCodeLayout.getText().toString();
    // The query is skipped unless exactly six characters are entered, even though
    // applyMode later widens the input limit to eight.
    if (stockRequestField.length() != 6 || TradeUtils.accounts == null)
    {
      return;
    }

    TradePacket sendPacket = TradeUtils.createPacket("12570");
    // 操作类型
    sendPacket.setField("1026",
        mode == 0 ? "8" : "9");
    // Only the first account row is used; its two columns go into 1021 and 1019 here, as in the
    // table request and the submit.
    sendPacket.setField("1021",
        TradeUtils.accounts[0][0]);
    sendPacket.setField("1019",
        TradeUtils.accounts[0][1]);
    sendPacket.setField("2285", "");
    sendPacket.setField("1041", "");
    sendPacket.setField("1213", "");
    // 输入证券代码
    sendPacket.setField("2287",
        stockRequestField);
    // 市场代码
    if (this.marketCode != null && this.secondaryCode != null)
    {
      // Market and secondary code are sent only when addRequestParams has set both.
      sendPacket.setField("1755", this.marketCode);
      // 二级代码
      sendPacket.setField("2321",
          this.secondaryCode);
    }

    CryptoPacket cryptoPacket = new CryptoPacket(sendPacket.getBytes());
    CryptoPacket tradePacks[] = { cryptoPacket };
    queryAvailableRequest = new TradeRequest(tradePacks);
    this.registRequestListener(queryAvailableRequest);
    this.sendRequest(queryAvailableRequest, true); // 查可用锁定/解锁数
  }

  /**
   * 向服务器查询名称.
   */
  public void queryStockName()
  {
    // Nothing is sent while stockCode is null, which happens whenever the input is not exactly six
    // characters, or when no accounts are loaded.
    String stockRequestField = stockCode;
    if (stockRequestField != null)
    {
      if (TradeUtils.accounts == null) {
        return;
      }
      TradePacket sendPacket = TradeUtils.createPacket("11102");
      sendPacket.setField("1003",
          "0");
      sendPacket.setField("1036", stockRequestField);
      sendPacket.setField("2315", "");
      CryptoPacket pack = new CryptoPacket(sendPacket.getBytes());
      CryptoPacket tradePacks[] = { pack };
      queryNameRequest = new TradeRequest(tradePacks);
      this.registRequestListener(queryNameRequest);
      this.sendRequest(queryNameRequest, true);
    }
  }

  private void showEntrustConfirm()
  {

    // A null stockCode means the input is not six characters long.
    if (stockCode == null) {
      showToast("  股票代码必须为完整的6位。");
      return;

    }

    // An empty name means the lookup has not answered yet, failed, or returned no rows.
    if (stockCode != null && stockName.getText().toString().equals("")) {
      showToast("  请输入正确的股票代码。");
      return;

    }
    if (stockCodeLayout.getText().toString().equals("") || countInput.getText().toString().equals("")) {
      showToast("  股票代码、数量必须填写。");
      return;
    }



    DialogModel dlg = DialogModel.create();

    dlg.add("证券标的:", stockCode);
    dlg.add("证券名称:", stockName.getText().toString());
    dlg.add("委托数量:", countInput.getText().toString());

    String info = "";
    // The quantity is compared only when an available count is shown. Going over it adds a warning
    // but does not block the order: for example, 500 against 300 warns and still asks for
    // confirmation.
    if (!availableCountInput.getText().toString().equals(""))
    {
      if (Functions.parseNumber(countInput.getText().toString()) > Functions.parseNumber(availableCountInput
          .getText().toString()))
      {
        info += "\t\t委托数量大于最大委托，交易可能不成功。";
      }
    }
    info += "\t\t是否交易?";
    ConfirmDialog ssdialog = new ConfirmDialog();
    ssdialog.setTitle("交易确认");
    ssdialog.setListData(dlg.getTableList());
    ssdialog.setContentText(info);
    // The submit happens only from this confirm callback; cancel just closes the dialog.
    ssdialog.setConfirmButton(getString(R.string.confirm),
        new ConfirmDialog.ConfirmListener()
        {

          @Override
          public void onListener()
          {
            showToast("  委托请求提交中，请稍等……");
            submitEntrust();// 提交委托
          }

        });
    ssdialog.setCancelButton(getString(R.string.cancel), null);
    ssdialog.showIn(this.getActivity());
  }

  @Override
  public TradePacket addRequestParams(TradePacket sendPacket)
  {
    sendPacket.setField("1021",
        TradeUtils.accounts[0][0]);
    sendPacket.setField("1019",
        TradeUtils.accounts[0][1]);
    // Sent empty here, while the available-count query and the submit put the entered code in this
    // field.
    sendPacket.setField("2287", "");
    // 操作类型
    sendPacket.setField("1026", operationCode);
    // 指定市场。
    if (StockOptionsColumns.flagValue.equals("1") && StockOptionsColumns.rows != null)
    {
      String account = TradeUtils.accounts[0][0];
      int index = -1;
      int firstIndex = -1;
      for (int i = 0, length = StockOptionsColumns.rows.size(); i < length; i++)
      {
        StockOptionsColumns.StockOptionRow row = StockOptionsColumns.rows
            .get(i);
        if (account.equals(row.code))
        {
          if (row.flag != null && row.flag.equals("1"))
          {
            index = i;
            break;
          }
          else if (firstIndex == -1)
          {
            firstIndex = i;
          }
        }
      }
      // Empty on purpose: a row with flag "1" keeps its index.
      if (index != -1)
      {
      }
      else if (firstIndex != -1)
      {
        index = firstIndex;
      }
      else
      {
        index = 0;
      }
      // Stored in fields, so later lookups and submits reuse the row chosen here.
      marketCode = StockOptionsColumns.rows.get(index).market;
      // secondaryCode is taken from the same chosen row as marketCode.
      secondaryCode = StockOptionsColumns.rows.get(index).name;
      sendPacket.setField("1755", marketCode);
      sendPacket.setField("2321", secondaryCode);
    }
    return sendPacket;
  }

  /**
   * 提交锁定/解锁委托。
   */
  private void submitEntrust()
  {
    if (TradeUtils.accounts == null) {
      return;
    }
    // 委托确认请求
    TradePacket sendPacket = TradeUtils.createPacket("12582");
    // 操作类型
    sendPacket.setField("1026", operationCode);
    sendPacket.setField("1021", TradeUtils.accounts[0][0]);
    sendPacket.setField("1019", TradeUtils.accounts[0][1]);
    // 股票代码
    sendPacket.setField("2287", stockCode);
    // 委托数量
    sendPacket.setField("1040", countInput.getText()
        .toString());
    // 指定市场

    if (marketCode != null && this.secondaryCode != null)
    {

      sendPacket.setField("1755", this.marketCode);
      // 二级代码

      sendPacket.setField("2321",
              this.secondaryCode);
    }
    CryptoPacket cryptoPacket = new CryptoPacket(sendPacket.getBytes());

    CryptoPacket tradePacks[] = { cryptoPacket };
    submitRequest = new TradeRequest(tradePacks);
    this.registRequestListener(submitRequest);
    this.sendRequest(submitRequest, true);
  }

  @Override
  public void handleResponse(NetRequest request, NetResponse response)
  {
    super.handleResponse(request, response);
    // Runs for every reply, table replies included, after super has handled them; a failed
    // connection check stops all routing below.
    CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
    if (!CryptoPacket.checkConnected(cryptoPacket, this.getActivity()))
    {
      return;
    }
    if (request == queryNameRequest)
    {
      TradePacket recvPacket = TradePacket.parse(cryptoPacket.getPayload());
      if (!recvPacket.isSuccess())
      {
        return;
      }
      // The available count is queried only after a name arrives. With no rows the name stays
      // blank, and the confirm check rejects the order.
      if (recvPacket.getRowCount() != 0)
      {
        stockName.setText(recvPacket.getString(0, "1037"));
        queryAvailableCount();// 查可用
      }
    }
    else if (request == queryAvailableRequest)
    {
      TradePacket recvPacket = TradePacket.parse(cryptoPacket.getPayload());
      if (!recvPacket.isSuccess())
      {
        showMessage(recvPacket.getMessage());
        return;
      }
      // No rows is shown as zero available rather than left blank, so the quantity check in
      // showEntrustConfirm still compares against a value.
      if (recvPacket.getRowCount() == 0)
      {
        availableCountInput.setText("0");
      }
      else
      {
        availableCountInput.setText(recvPacket.getString(0, "1462"));
      }
    }
    else if (request == submitRequest)
    {
      TradePacket recvPacket = TradePacket.parse(cryptoPacket.getPayload());
      // Fields are cleared on success and on failure. Clearing the code box fires the text
      // watcher, which resets stockCode to null.
      clearAllFields();// 清空全部输入框
      if (recvPacket.isSuccess())
      {
        String contractNumber = recvPacket.getString(0, "1042");
        showMessage("  委托请求提交成功，委托号为：" + contractNumber);
        // Reloads the table so it shows the new order.
        refreshData();
      }
      else
      {
        showMessage(recvPacket.getMessage());
      }
    }
  }

  /**
   * 绑定控件
   *
   * @param view
   */
  private void bindViews(View view)
  {
    stockCodeLayout = (EditText) view.findViewById(R.id.et_code);
    stockName = (EditText) view.findViewById(R.id.et_name);
    availableCount = (TextView) view.findViewById(R.id.tv_ava_num);
    availableCountInput = (EditText) view.findViewById(R.id.et_ava_count);
    countLabel = (TextView) view.findViewById(R.id.tv_num);
    countInput = (EditText) view.findViewById(R.id.et_count);

    subtractNum = (ImageView) view.findViewById(R.id.count_subtract_img);
    addNum = (ImageView) view.findViewById(R.id.count_add_img);
    confirmButton = (Button) view.findViewById(R.id.btn_confirm);
  }

  /**
   * 设置输入框及按钮监听
   */
  private void setupListeners()
  {
    // 证券代码输入框加监听器
    stockCodeLayout.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});


    // Input that is not six characters resets the dependent fields, so a stale name or count never
    // stays next to a changed code.
    stockCodeLayout.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                int arg3) {
        // For example, typing "600000" starts the name lookup and hides the keyboard. A seventh
        // character, which the filter set in applyMode allows, clears stockCode and the dependent
        // fields.
        if (arg0.length() == 6) {
          stockCode = arg0.toString();
          queryStockName();
          InputMethodManager m = (InputMethodManager) getActivity().
                  getSystemService(Context.INPUT_METHOD_SERVICE);
          m.hideSoftInputFromWindow(stockCodeLayout.getWindowToken(), 0);
        } else {
          stockCode = null;
          clearSecondaryFields();
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    subtractNum.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Needs a name and a quantity, and only lowers a quantity of 100 or more: 250 becomes 150,
        // while 80 is left unchanged.
        if (stockName.getText().toString().equals("") || countInput.getText().toString().equals("")) {
          return;
        }
        int sub = DrawUtils.parseIntSafe(countInput.getText()
                .toString());
        if (sub >= 100) {
          countInput.setText(sub - 100 + "");
        }
      }
    });
    addNum.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Needs a name; an empty quantity becomes 100, otherwise 100 is added, so 150 becomes 250.
        if (stockName.getText().toString().equals("")) {
          return;
        }

        if (countInput.getText().toString().equals("")) {
          countInput.setText("100");
        } else {
          int sub = DrawUtils.parseIntSafe(countInput.getText()
                  .toString());
          countInput.setText(sub + 100 + "");
        }
      }
    });
    confirmButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        showEntrustConfirm();
      }
    });
  }

  /** 清除全部输入框 */
  private void clearAllFields()
  {
    stockCodeLayout.setText("");
    stockName.setText("");
    availableCountInput.setText("");
    countInput.setText("");
  }

  /** 清除名称、可用数及数量输入框 */
  private void clearSecondaryFields()
  {
    stockName.setText("");
    availableCountInput.setText("");
    countInput.setText("");
  }

  @Override
  public void onRowClick(TableLayoutGroup.TableRow2 tableRow, int row, String columnNames[],
                         String result[])
  {
    String sCode = "";
    int index = row;
    // Only rows inside the table model are used. Copying the code into the box fires the text
    // watcher, so a six-character code starts the lookup chain; the cursor is moved to the end.
    if (index >= 0 && index < tableLayout.getDataModel().size())
    {
      sCode = tableRow.code;
      if (!TextUtils.isEmpty(sCode))
      {
        stockCodeLayout.setText(sCode);
        stockCodeLayout.setSelection(sCode.length());
      }
    }
  }
  @Override
  public int mapCategory(int id)
  {
    // Returns 12586 for every id.
    return 12586;
  }

  private void applyMode() {

    // Any mode other than 0 or 1 closes the activity, and operationCode stays null.
    if (mode == 0)
    {
      operationCode = "1";
      availableCount.setText("可锁定数");
      countLabel.setText("锁定数量");
    }
    else if (mode == 1)
    {
      operationCode = "2";
      availableCount.setText("可解锁数");
      countLabel.setText("解锁数量");
    }
    else
    {
      this.getActivity().finish();
    }
    // setFilters replaces the six-character filter set in setupListeners, so up to eight
    // characters can be typed, but only six-character input starts lookups.
    stockCodeLayout.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
  }

}
