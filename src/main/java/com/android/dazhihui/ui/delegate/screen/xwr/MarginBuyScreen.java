/*
 * Runs a pledge-financing buy form: the user picks an account, types a 6-digit stock code and a
 * financing amount, and the screen fills in the rest from a chain of trade requests before sending
 * the entrust order. A complete code starts the chain name lookup → check (available amount) →
 * rate. Each response handler sends the next request. Edits to the amount feed a debounce
 * countdown on CountdownThread; PollThread checks it every 100 ms and sends the minimum-quantity
 * query once typing pauses. A holdings request fills the six-row info table, and holderCode, quota
 * and contractNo from it are reused by the rate and entrust packets. initColumns must run initPage
 * before bindListeners, and onDestroy stops both threads through the running and destroyed flags.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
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
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;

public class MarginBuyScreen extends TableListScreen {
  private ScrollView scrollView;
  private Spinner categorySpinner;
  private EditText codeInput;
  private TextView nameView;
  private EditText priceInput;
  private EditText availableInput;
  private EditText financeAmountInput;
  private EditText quantityInput;
  private Button operateButton;
  private Button rzxxButton;
  private Button gfxxButton;

  private TableLayout rzxxTable;
  /**
   * Parallel arrays built by buildTable, one label and one value view per fieldLabels entry;
   * handleResponse writes values by fixed index 0 to 5, so the order of fieldLabels must match
   * those indices.
   */
  TextView[] labelViews;
  TextView[] valueViews;
  private String[] fieldLabels = new String[] {"融资方式", "产品天数", "融资利率", "初始交易日", "购回交易日", "授信系数"};

  /**
   * Holds the code only while the input has exactly 6 characters and is null otherwise; every
   * request method returns early without a full code.
   */
  private String stockCode;
  private String argCode;
  private String quota;
  private String contractNo;
  private String interestRate;
  /**
   * Filled from the holdings response; requestRate does nothing while it is still null, so the
   * rate field stays empty until holdings have arrived.
   */
  private String holderCode;
  /**
   * Lower bound for the pledge quantity checked by validateInput; 0 means no bound until a
   * minimum-quantity response arrives, and it is reset to 0 whenever the code becomes incomplete.
   */
  private int minPledge = 0;

  private PollThread pollThread;
  /**
   * Volatile because the poll thread reads it while onDestroy sets it to null on the UI thread.
   */
  private volatile CountdownThread countdownThread;
  private volatile boolean destroyed = false;

  /**
   * Each send replaces the matching field, and handleResponse dispatches by reference, so a late
   * reply to a replaced request matches no branch and is dropped.
   */
  private TradeRequest nameRequest;
  private TradeRequest rateRequest;
  private TradeRequest checkRequest;
  private TradeRequest maxQtyRequest;
  private TradeRequest holdingsRequest;
  private TradeRequest entrustRequest;

  /**
   * Static so it survives while another screen is shown; onResume reads it once and resets it to 0
   * after acting.
   */
  public static int pendingAction;

  /**
   * Clears every field derived from the code but not the code input itself, so the text watcher is
   * not triggered from here.
   */
  private void clearInputs() {
    nameView.setText("");
    availableInput.setText("");
    financeAmountInput.setText("");
    quantityInput.setText("");
    priceInput.setText("");
  }

  /**
   * Runs before bindListeners, so clearing the code input here does not fire the code watcher or
   * start a lookup.
   */
  private void initPage() {
    codeInput.setText("");
    clearInputs();

    String[] items = new String[TradeUtils.accounts.length];
    for (int i = 0; i < items.length; i++) {
      // Each spinner label combines the market name for column 0 of an account row with the
      // account number in column 1; positions match TradeUtils.accounts indices, which the request
      // builders rely on.
      items[i] = TradeUtils.getMarketName(TradeUtils.accounts[i][0]) + " " + TradeUtils.accounts[i][1];
    }
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    categorySpinner.setAdapter(adapter);

    rzxxButton.setBackgroundResource(R.drawable.button_middle_pressed);
    gfxxButton.setBackgroundResource(R.drawable.button_middle_normal);
    scrollView.setVisibility(View.VISIBLE);
    rzxxTable.setVisibility(View.VISIBLE);
    buildTable();

    // Starts the 100 ms poll loop that drives onPollTick for the life of the screen.
    pollThread = new PollThread();
    pollThread.running = true;
    pollThread.start();
  }

  /**
   * Checks run in order and stop at the first failure with a toast: a full code, then both amount
   * and quantity present, then the quantity against minPledge. For example, with minPledge 1000 a
   * quantity of 800 is rejected, while any quantity passes before the minimum query has answered.
   */
  private boolean validateInput() {
    if (stockCode == null) {
      showToast("　　股票代码须为完整 6 位。");
      return false;
    }
    if (financeAmountInput.getText().toString().equals("") || quantityInput.getText().toString().equals("")) {
      showToast("　　股票代码、融资金额、质押数量都必须填写。");
      return false;
    }
    int qty = DataUtils.parseIntSafe(quantityInput.getText().toString());
    if (qty < minPledge) {
      showToast("　　质押数量不得小于最小质押数量。");
      return false;
    }
    return true;
  }

  /**
   * Wires the three buttons, the code and amount watchers, and the countdown thread that the
   * amount watcher resets.
   */
  private void bindListeners() {
    ButtonClickListener listener = new ButtonClickListener();
    operateButton.setOnClickListener(listener);
    rzxxButton.setOnClickListener(listener);
    gfxxButton.setOnClickListener(listener);

    codeInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
    codeInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The input is capped at 6 characters by the LengthFilter, so a full code starts a new
        // lookup and clears the previously derived amount and quantity. Any shorter text clears
        // the derived fields, the stock code and the minimum pledge quantity.
        if (s.length() == 6) {
          stockCode = s.toString();
          requestName();
          InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(MarginBuyScreen.this.getActivity().INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
          financeAmountInput.setText("");
          quantityInput.setText("");
        } else {
          stockCode = null;
          minPledge = 0;
          clearInputs();
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    // Each amount edit restarts the debounce: the tick counter goes back to 0 and the countdown is
    // armed only while the field is non-empty, so clearing it cancels a pending minimum-quantity
    // query.
    financeAmountInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        synchronized (countdownThread) {
          if (financeAmountInput.getText().toString().length() == 0) {
            countdownThread.elapsedTicks = 0;
            countdownThread.enabled = false;
          } else {
            countdownThread.elapsedTicks = 0;
            countdownThread.enabled = true;
          }
        }
      }
    });

    // A fresh CountdownThread starts with enabled false, so it is always started here.
    countdownThread = new CountdownThread();
    if (!countdownThread.enabled) {
      countdownThread.start();
    }
  }

  /**
   * First step of the lookup chain; its response sets the name and account, then calls
   * requestCheck.
   */
  private void requestName() {
    if (stockCode == null || stockCode.length() != 6) return;
    TradePacket packet = TradeUtils.createPacket("11102");
    packet.setString("1003", "0");
    packet.setString("1036", stockCode);
    CryptoPacket[] crypto = new CryptoPacket[] {new CryptoPacket(packet.build())};
    nameRequest = new TradeRequest(crypto);
    registRequestListener(nameRequest);
    sendRequest(nameRequest, false);
  }

  /**
   * Second step, sent from the name response; its reply fills the available amount and calls
   * requestRate.
   */
  private void requestCheck() {
    if (stockCode == null || stockCode.length() != 6) return;
    TradePacket packet = TradeUtils.createPacket("12750");
    packet.setInt("1026", 3);
    packet.setString("1021", TradeUtils.accounts[categorySpinner.getSelectedItemPosition()][0]);
    packet.setString("1036", stockCode);
    packet.setString("1878", argCode);
    packet.setString("1730", "");
    packet.setString("1887", "");
    packet.setString("2427", holderCode);
    packet.setString("1800", "");
    packet.setInt("1552", 0);
    packet.setString("2315", "0");
    CryptoPacket[] crypto = new CryptoPacket[] {new CryptoPacket(packet.build())};
    checkRequest = new TradeRequest(crypto);
    registRequestListener(checkRequest);
    sendRequest(checkRequest, false);
  }

  /**
   * Last step of the chain; its reply fills the rate into priceInput.
   */
  private void requestRate() {
    if (stockCode == null || stockCode.length() != 6 || holderCode == null) return;
    TradePacket packet = TradeUtils.createPacket("12732");
    packet.setString("1021", TradeUtils.accounts[categorySpinner.getSelectedItemPosition()][0]);
    packet.setString("1036", stockCode);
    packet.setString("2427", holderCode);
    packet.setString("2428", "");
    packet.setInt("1552", 0);
    packet.setString("2315", "0");
    CryptoPacket[] crypto = new CryptoPacket[] {new CryptoPacket(packet.build())};
    rateRequest = new TradeRequest(crypto);
    registRequestListener(rateRequest);
    sendRequest(rateRequest, false);
  }

  /**
   * Builds the info table in two passes, first the right-aligned label and left-aligned value
   * views, then one row per field holding both; values show "--" until holdings arrive.
   */
  private void buildTable() {
    int count = fieldLabels.length;
    valueViews = new TextView[count];
    labelViews = new TextView[count];

    for (int i = 0; i < count; i++) {
      TextView labelTextView = new TextView(getActivity());
      labelTextView.setTextColor(getActivity().getResources().getColor(R.color.black));
      labelTextView.setTextSize(18.0f);
      labelTextView.setGravity(Gravity.RIGHT);
      labelTextView.setPadding(10, 5, 10, 5);
      labelViews[i] = labelTextView;

      TextView valueTextView = new TextView(getActivity());
      valueTextView.setTextColor(getActivity().getResources().getColor(R.color.black));
      valueTextView.setTextSize(18.0f);
      valueTextView.setGravity(Gravity.LEFT);
      valueTextView.setPadding(10, 5, 10, 5);
      valueViews[i] = valueTextView;
    }

    TableRow[] rows = new TableRow[count];
    for (int i = 0; i < count; i++) {
      TableRow row = new TableRow(getActivity());
      row.setGravity(Gravity.LEFT);
      rows[i] = row;

      TextView labelView = labelViews[i];
      TextView valueView = valueViews[i];

      if (labelView != null) {
        rows[i].addView(labelView);
        labelView.setText(fieldLabels[i] + ":");
      }
      if (valueView != null) {
        rows[i].addView(valueView);
        valueView.setText("--");
      }
    }

    for (int i = 0; i < count; i++) {
      rzxxTable.addView(rows[i]);
    }
  }

  /**
   * argCode must be present for requestHoldings to send anything, and it is copied into the check,
   * minimum-quantity and entrust packets.
   */
  @Override
  public void readArguments() {
    Bundle args = getArguments();
    if (args != null) {
      category = args.getInt("category", 0);
      argCode = args.getString("code");
    }
  }

  /**
   * Inflates the form and the info table, finds the views, then initialises the page before
   * attaching listeners so setup does not trigger requests.
   */
  @Override
  public void initColumns() {
    View mainView = layoutInflater.inflate(R.layout.trade_xwr_zyrz, null);
    View customView = layoutInflater.inflate(R.layout.rzxx_table, null);

    categorySpinner = (Spinner) mainView.findViewById(R.id.sp_coount);
    codeInput = (EditText) mainView.findViewById(R.id.et_code);
    nameView = (TextView) mainView.findViewById(R.id.tv_name);
    priceInput = (EditText) mainView.findViewById(R.id.et_zsj);
    availableInput = (EditText) mainView.findViewById(R.id.et_krje);
    financeAmountInput = (EditText) mainView.findViewById(R.id.et_rzje);
    quantityInput = (EditText) mainView.findViewById(R.id.et_zysl);
    operateButton = (Button) mainView.findViewById(R.id.btn_oprate);
    rzxxButton = (Button) mainView.findViewById(R.id.btn_rzxx);
    gfxxButton = (Button) mainView.findViewById(R.id.btn_gfxx);
    rzxxTable = (TableLayout) customView.findViewById(R.id.tl_rzxx);
    scrollView = (ScrollView) customView.findViewById(R.id.sv);

    initPage();
    bindListeners();
    addContentView(mainView);
    setCustomTableView(customView);
    customTableLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Loads the info table each time the screen is shown and hides the list table so the info tab is
   * the one visible.
   */
  @Override
  public void onVisible() {
    requestHoldings(true);
    tableLayout.setVisibility(View.GONE);
  }

  /**
   * 根据融资金额查询最小质押数量
   */
  public void requestMaxQty() {
    // Same request type as requestCheck but with field 1026 set to 1 and the typed amount in 1730;
    // the reply sets minPledge and pre-fills the quantity.
    if (stockCode == null || stockCode.length() != 6) return;
    TradePacket packet = TradeUtils.createPacket("12750");
    packet.setInt("1026", 1);
    packet.setString("1021", TradeUtils.accounts[categorySpinner.getSelectedItemPosition()][0]);
    packet.setString("1036", stockCode);
    packet.setString("1878", argCode);
    packet.setString("1730", financeAmountInput.getText().toString());
    packet.setString("1887", "");
    packet.setString("2427", "");
    packet.setString("1800", "");
    packet.setInt("1552", 0);
    packet.setString("2315", "0");
    CryptoPacket[] crypto = new CryptoPacket[] {new CryptoPacket(packet.build())};
    maxQtyRequest = new TradeRequest(crypto);
    registRequestListener(maxQtyRequest);
    sendRequest(maxQtyRequest, false);
  }

  /**
   * 定时器
   */
  public void onPollTick() {
    // The flags are cleared just before the request is sent, so one pause in typing produces
    // one query. countdownThread is set to null in onDestroy, which is why it is read once here.
    CountdownThread countdown = countdownThread;
    // Returns when the screen is destroyed, and otherwise acts only when the countdown has timed
    // out.
    if (countdown == null) return;
    synchronized (countdown) {
      if (!countdown.timedOut) return;
      countdown.elapsedTicks = 0;
      countdown.enabled = false;
      countdown.timedOut = false;
    }
    requestMaxQty();
  }

  /**
   * Dispatches each reply by comparing the request with the stored request fields; every branch
   * parses the payload and, apart from holdings and entrust failures, silently ignores an
   * unsuccessful packet.
   */
  @Override
  public void handleResponse(NetRequest request, NetResponse response) {
    super.handleResponse(request, response);
    CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
    if (!CryptoPacket.checkConnected(cryptoPacket, getActivity())) return;

    if (request == nameRequest) {
      TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
      if (!packet.isSuccess()) return;
      String name = packet.getString(0, "1037") != null ? packet.getString(0, "1037") : "";
      nameView.setText(name);
      String marketCode = packet.getString(0, "1021");
      // Scans accounts from last to first and selects each one whose market matches, stopping at
      // the first one flagged "1". For example, with matches at indices 0 and 2 and no flag, the
      // selection ends at 0; if index 2 is flagged, it stops at 2.
      for (int i = TradeUtils.accounts.length - 1; i >= 0; i--) {
        if (TradeUtils.accounts[i][0].equals(marketCode)) {
          String flag = TradeUtils.accounts[i][2];
          if (flag != null && flag.equals("1")) {
            categorySpinner.setSelection(i);
            break;
          } else {
            categorySpinner.setSelection(i);
          }
        }
      }
      requestCheck();
    } else if (request == checkRequest) {
      TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
      if (!packet.isSuccess()) return;
      String available = packet.getString(0, "1730");
      if (available != null) {
        availableInput.setText(available);
      }
      requestRate();
    } else if (request == maxQtyRequest) {
      TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
      if (!packet.isSuccess()) return;
      String totalQty = packet.getString(0, "1040");
      // The quantity is normalised and parsed safely before it becomes both the lower bound and
      // the pre-filled quantity.
      minPledge = DataUtils.parseIntSafe(Functions.normalizeNumber(totalQty));
      quantityInput.setText(minPledge + "");
    } else if (request == rateRequest) {
      TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
      if (!packet.isSuccess()) return;
      String rate = packet.getString(0, "2444") != null ? packet.getString(0, "2444") : "";
      priceInput.setText(rate);
    } else if (request == holdingsRequest) {
      TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
      if (!packet.isSuccess()) {
        showMessage(packet.getMessage());
        // On failure the message is shown and every value is reset to "--", so stale data from an
        // earlier account is not left in the table.
        for (int i = 0, len = valueViews.length; i < len; i++) {
          valueViews[i].setText("--");
        }
        return;
      }
      int count = packet.getRowCount();
      if (count > 0) {
        // Only the first row is read; missing fields become empty strings, and the rate gets a "%"
        // suffix only when it is present.
        holderCode = (packet.getString(0, "2427") == null ? "" : packet.getString(0, "2427"));
        String totalCash = packet.getString(0, "1879") != null ? packet.getString(0, "1879") : "";
        quota = (packet.getString(0, "1880") == null ? "" : packet.getString(0, "1880"));
        interestRate = (packet.getString(0, "1683") == null ? "" : packet.getString(0, "1683") + "%");
        String borrowed = packet.getString(0, "1684") != null ? packet.getString(0, "1684") : "";
        contractNo = (packet.getString(0, "2432") == null ? "" : packet.getString(0, "2432"));
        String agency = packet.getString(0, "2440") != null ? packet.getString(0, "2440") : "";
        valueViews[0].setText(XwrSignHelper.getTypeName(holderCode));
        valueViews[1].setText(quota);
        valueViews[2].setText(interestRate);
        valueViews[3].setText(contractNo);
        // The buy-back date is derived from the initial trade date in contractNo plus the product
        // days in quota. sendEntrust later reads it back from this view, field 2434.
        valueViews[4].setText(XwrSignHelper.addDaysToDate(contractNo, quota));
        valueViews[5].setText(agency);
      } else {
        for (int i = 0, len = valueViews.length; i < len; i++) {
          valueViews[i].setText("--");
        }
      }
    } else if (request == entrustRequest) {
      TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
      if (!packet.isSuccess()) {
        showMessage(packet.getMessage());
        codeInput.setText("");
        return;
      }
      // A present field 1042 marks direct success; clearing the code then fires the watcher, which
      // resets stockCode, minPledge and the derived fields. The list is reloaded only if it is
      // currently visible.
      String doneQty = packet.getString(0, "1042");
      if (doneQty != null) {
        showMessage("　　质押融资委托成功");
        codeInput.setText("");
        if (tableLayout.getVisibility() == View.VISIBLE) {
          tableLayout.clearData();
          requestData(true);
        }
      } else {
        // Without field 1042, the two returned values are handed to XwrJyxys in a bundle, and the
        // order continues on that screen.
        String deliveryNo = packet.getString(0, "1208") == null ? "" : packet.getString(0, "1208");
        String instructNo = packet.getString(0, "1867") != null ? packet.getString(0, "1867") : "";
        Bundle bundle = new Bundle();
        bundle.putString("str1208", deliveryNo);
        bundle.putString("str1867", instructNo);
        startScreen(XwrJyxys.class, bundle);
      }
    }
  }

  /**
   * Setting destroyed ends the countdown loop, and running = false ends the poll loop within about
   * one 100 ms sleep; nulling countdownThread makes any further onPollTick return at once.
   */
  @Override
  public void onDestroy() {
    destroyed = true;
    countdownThread = null;
    pollThread.running = false;
    pollThread = null;
    System.gc();
    super.onDestroy();
  }

  /**
   * Acts on pendingAction only once the view exists: 1 resends the entrust with holderCode as
   * field 2436, and 2 clears the code. Both reset the flag so the action runs once.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (rootView == null) return;
    if (pendingAction == 1) {
      sendEntrust(holderCode);
      pendingAction = 0;
    } else if (pendingAction == 2) {
      codeInput.setText("");
      pendingAction = 0;
    }
  }

  /**
   * Does nothing without argCode; showDialog is passed straight to sendRequest, and the reply
   * fills the info table and holderCode, quota and contractNo.
   */
  public void requestHoldings(boolean showDialog) {
    if (argCode == null) return;
    TradePacket packet = TradeUtils.createPacket("12730");
    packet.setString("1878", argCode);
    packet.setInt("1552", 0);
    packet.setString("2315", "0");
    CryptoPacket[] crypto = new CryptoPacket[] {new CryptoPacket(packet.build())};
    holdingsRequest = new TradeRequest(crypto);
    registRequestListener(holdingsRequest);
    sendRequest(holdingsRequest, showDialog);
  }

  /**
   * Copies the row's code into the input; a 6-character value fires the watcher and starts the
   * lookup chain as if typed.
   */
  @Override
  public void onRowClick(TableLayoutGroup.TableRow2 row, int section, String[] headerKeys, String[] headers) {
    String columnValue = (String) getRowData(section).get("1036");
    if (!TextUtils.isEmpty(columnValue)) {
      codeInput.setText(columnValue);
    }
  }

  /**
   * Builds the order from the selected account's market and number, the typed amount and quantity,
   * contractNo and the buy-back date shown in the info table; position goes into field 2436, "4"
   * from the button or holderCode from onResume.
   */
  private void sendEntrust(String position) {
    TradePacket packet = TradeUtils.createPacket("12748");
    packet.setString("1021", TradeUtils.accounts[categorySpinner.getSelectedItemPosition()][0]);
    packet.setString("1019", TradeUtils.accounts[categorySpinner.getSelectedItemPosition()][1]);
    packet.setString("1036", stockCode);
    packet.setString("1878", argCode);
    packet.setString("1730", financeAmountInput.getText().toString());
    packet.setString("2431", quantityInput.getText().toString());
    packet.setString("2432", contractNo);
    packet.setString("2434", valueViews[4].getText().toString());
    packet.setString("2435", "");
    packet.setString("2436", position);
    packet.setInt("1552", 0);
    packet.setString("2315", "0");
    CryptoPacket[] crypto = new CryptoPacket[] {new CryptoPacket(packet.build())};
    entrustRequest = new TradeRequest(crypto);
    registRequestListener(entrustRequest);
    sendRequest(entrustRequest, true);
  }

  /**
   * One listener serves all three buttons, told apart by view id: submit validates first, and the
   * two tab buttons swap pressed backgrounds and toggle which table is visible.
   */
  class ButtonClickListener
      implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      int id = view.getId();
      if (id == R.id.btn_oprate) {
        if (validateInput()) {
          sendEntrust("4");
        }
      } else if (id == R.id.btn_rzxx) {
        rzxxButton.setBackgroundResource(R.drawable.button_middle_pressed);
        gfxxButton.setBackgroundResource(R.drawable.button_middle_normal);
        customTableLayout.setVisibility(View.VISIBLE);
        tableLayout.setVisibility(View.GONE);
      } else if (id == R.id.btn_gfxx) {
        rzxxButton.setBackgroundResource(R.drawable.button_middle_normal);
        gfxxButton.setBackgroundResource(R.drawable.button_middle_pressed);
        customTableLayout.setVisibility(View.GONE);
        tableLayout.setVisibility(View.VISIBLE);
        // The list tab is cleared and reloaded each time it is selected.
        tableLayout.clearData();
        requestData(true);
      }
    }
  }

  /**
   * Drives onPollTick every 100 ms until running is cleared, so a timed-out countdown is acted on
   * within about 100 ms.
   */
  class PollThread
      extends Thread {
    public volatile boolean running = true;

    @Override
    public void run() {
      while (running) {
        onPollTick();
        try {
          sleep(100);
        } catch (InterruptedException e) {
        }
      }
      super.run();
    }
  }

  /**
   * Counts 500 ms ticks under its own lock, which the amount watcher and onPollTick also hold when
   * they read or reset the flags. After an edit resets the counter, four increments make
   * elapsedTicks 4, so timedOut is set about 2 seconds after the last keystroke if the countdown
   * is still enabled.
   */
  class CountdownThread
      extends Thread {
    public int elapsedTicks = 0;
    public boolean enabled = false;
    public boolean timedOut = false;

    @Override
    public void run() {
      while (!destroyed) {
        synchronized (this) {
          // The exact comparison fires only at the fourth tick, and the counter keeps rising
          // afterwards, so each edit yields at most one timeout.
          if (enabled && elapsedTicks == 4) {
            timedOut = true;
          }
        }
        try {
          sleep(500);
        } catch (InterruptedException e) {
          Functions.log("EntrustNew", e.toString());
        }
        synchronized (this) {
          elapsedTicks++;
        }
      }
    }
  }
}
