/*
 * Lists contracts fetched with request 12300 and submits one of two trade requests for the chosen
 * row, with the mode set by the intent id: 12308 sends an amount and a date, and 12304 sends a
 * spinner state plus a date when the date row is shown. init wires the views and the table, sets
 * up the form for the mode, then sends the first query. Each query response fills the table and
 * prefills the form from a preset code or the first row, and tapping a row refills it. The button
 * opens a confirm dialog whose confirm action sends the request, and a successful reply reloads
 * the list from page 0.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class CashBaoEntrust extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener{
  private TableRow amountRow;
  private EditText amountEdit;
  private TextView dateText;
  private EditText dateEdit;
  private TableRow dateRow;
  private Spinner stateSpinner;
  private TableRow stateRow;
  private EditText stockCodeEdit;
  private EditText stockNameEdit;
  private TableLayoutGroup entrustTable;

  /**
   * Mode id read from the intent extra "id_Mark". Only 12308 and 12304 set up a form and a submit
   * path; any other value leaves the button without a listener from this class.
   */
  private int functionId;
  private String functionName;
  /**
   * Contract code from the "codes" extra. When it is non-empty, each loaded page is searched for a
   * row whose field 1090 equals it.
   */
  private String presetCode;

  private TableLayoutGroup.TableRow2 selectedRowData;
  /**
   * Index into the loaded rows that both submit methods use to read fields 1042 and 1800.
   * fillFromPreset and row taps set it, and it is 0 until one of them runs.
   */
  private int selectedRow;

  private String[] headerNames;
  private String[] fieldKeys;
  private DzhHeader header;
  private TradeRequest queryRequest;
  private TradeRequest reserveRequest;
  private TradeRequest entrustRequest;

  /**
   * Position handed to saveRowData and refreshData when a query reply arrives. It is 0 for the
   * first load, for pull-up and after a submit, and it is the position given by loadingDown for
   * further pages.
   */
  private int pageIndex = 0;
  private int loadMode;
  protected int recordCount = 0;
  protected int totalCount = 0;
  /**
   * Set in init so that, when there is no preset code, the first reply with rows selects row 0. It
   * is cleared at that point so later pages don't move the selection.
   */
  private boolean initialLoad = false;

  /**
   * Date picker state. After the date field is parsed, month is zero-based as DatePickerDialog
   * expects, so "20500101" gives 2050, 0 and 1.
   */
  private int year;
  private int month;
  private int day;

  /**
   * Pairs of label and request code. The spinner position indexes this array, so its order must
   * match the adapter built in initReserveMode.
   */
  public final String[][] stateOptions = new String[][] {new String[] { "正常", "0" }, new String[] { "暂停", "1" }};

  private void clearAmount() {
    if (this.amountEdit != null) {
      this.amountEdit.setText("");
    }
  }
  /**
   * Runs from the confirm dialog. The amount field is cleared right after the 12308 request is
   * sent so the value doesn't carry over; the reply later reloads the list.
   */
  private void onConfirm() {
    if (this.functionId == 12308) {
      submitReserve();
      clearAmount();
    } else if (this.functionId == 12304) {
      submitEntrust();
    }
  }
  /**
   * DatePicker months start at 0, so one is added before the date field is rewritten with the
   * calendar month.
   */
  private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
      CashBaoEntrust.this.year = year;
      CashBaoEntrust.this.month = (monthOfYear + 1);
      CashBaoEntrust.this.day = dayOfMonth;
      CashBaoEntrust.this.updateDateText();
    }
  };
  /**
   * Fills the date field for the 12308 form. Under flag 8624 a fixed date is written and the row
   * is hidden, so the value is still sent but can't be edited. Otherwise today's date is shown,
   * and tapping the field opens the picker (dialog id 1). The parse below turns "20500101" into
   * year 2050, month 0 and day 1. If the text has fewer than eight characters or isn't numeric,
   * the exception is swallowed and the previous picker values remain.
   */
  private void initDateField() {
    if (AppConfig.getFlag() == 8624) {
      dateEdit.setText("20500101");
      dateRow.setVisibility(View.GONE);
    } else if ((AppConfig.getFlag() == 8647) || (AppConfig.getFlag() == 8654)
        || (AppConfig.getFlag() == 8628)) {
      String today = TradeUtils.getCurrentDate();
      dateEdit.setText(today);
      dateEdit.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          CashBaoEntrust.this.showDialog(1);
        }
      });
    } else {
      String today = TradeUtils.getCurrentDate();
      dateEdit.setText(today);
      dateEdit.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          CashBaoEntrust.this.showDialog(1);
        }
      });
    }
    try {
      this.year = Integer.valueOf(dateEdit.getText().toString().substring(0, 4)).intValue();
      this.month = (Integer.valueOf(dateEdit.getText().toString().substring(4, 6)).intValue() - 1);
      this.day = Integer.valueOf(dateEdit.getText().toString().substring(6, 8)).intValue();
    } catch (Exception e) {
    }
  }

  /**
   * Works like initDateField but defaults to the day after today, using DataUtils.addDaysToDate.
   * It is used when the 12304 form shows its date row.
   */
  private void setDefaultDate() {
    String today = DataUtils.addDaysToDate(TradeUtils.getCurrentDate(), 1);
    dateEdit.setText(today);
    dateEdit.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        CashBaoEntrust.this.showDialog(1);
      }
    });
    try {
      this.year = Integer.valueOf(dateEdit.getText().toString().substring(0, 4)).intValue();
      this.month = (Integer.valueOf(dateEdit.getText().toString().substring(4, 6)).intValue() - 1);
      this.day = Integer.valueOf(dateEdit.getText().toString().substring(6, 8)).intValue();
    } catch (Exception e) {
    }
  }
  /**
   * For 12308 the dialog lists code, name, amount and date, with a question text. For 12304 a code
   * is required first: if the field is empty, a prompt is shown and no dialog opens; otherwise the
   * dialog lists its rows with no extra text.
   */
  private void showConfirmDialog() {
    String confirmPhrase = null;
    ArrayList list = null;
    if (this.functionId == 12308) {
      list = buildAmountDialogModel();
      confirmPhrase = "是否确认设置？";
    } else if (this.functionId == 12304) {
      String code = this.stockCodeEdit.getText().toString();
      if (TextUtils.isEmpty(code)) {
        promptTrade("\t\t请选择合约");
        return;
      }
      list = buildEntrustDialogModel();
    }
    ConfirmDialog confirmDialog = new ConfirmDialog();
    confirmDialog.setTitle(this.functionName);
    confirmDialog.setListData(list);
    confirmDialog.setContentText(confirmPhrase);
    confirmDialog.setConfirmButton(getString(R.string.confirm),
        new ConfirmDialog.ConfirmListener() {
          @Override
          public void onListener() {
            onConfirm();
          }
        });
    confirmDialog.setCancelButton(getString(R.string.cancel), null);
    confirmDialog.showIn(this);
  }
  /**
   * Called after a successful submit reply. It drops all loaded rows and the scroll position,
   * resets to page 0 and queries again, so the table reflects the change.
   */
  private void resetAfterSubmit() {
    this.entrustTable.clearData();
    this.entrustTable.resetScroll();
    this.entrustTable.postInvalidate();
    this.pageIndex = 0;
    queryEntrustList();
  }

  /**
   * Chooses which loaded row prefills the form after each page arrives. With a preset code, the
   * code field is always set and the first row whose field 1090 equals it is picked. Without one,
   * only the first reply picks row 0. If no row matches, index stays -1 and the name and spinner
   * are left as they were.
   */
  private void fillFromPreset() {
    int index = -1;
    if (!TextUtils.isEmpty(this.presetCode)) {
      this.stockCodeEdit.setText(this.presetCode);
      int rowCount = getRowCount();
      for (int i = 0; i < rowCount; i++) {
        Hashtable itemAt = getRowData(i);
        String rowCode = (String) itemAt.get("1090");
        if ((rowCode == null) || (!rowCode.equals(this.presetCode)))
          continue;
        index = i;
        break;
      }
    } else if (this.initialLoad) {
      this.initialLoad = false;
      index = 0;
    }
    Hashtable itemAt;
    String key;
    String value;
    String state;
    if (index >= 0) {
      this.selectedRow = index;
      itemAt = getRowData(index);
      key = Functions.safeString((String) itemAt.get("1090"));
      value = Functions.safeString((String) itemAt.get("1091"));
      state = Functions.safeString((String) itemAt.get("1026"));
      this.stockCodeEdit.setText(key);
      this.stockNameEdit.setText(value);
      // The spinner moves to the entry whose code equals field 1026; with no match it keeps its
      // current position.
      int length = this.stateOptions.length;
      for (int i = 0; i < length; i++) {
        if (!state.equals(this.stateOptions[i][1])) {
          continue;
        }
        this.stateSpinner.setSelection(i);
      }
    }
  }
  /**
   * Sends request 12300 with no extra fields. handleResponse matches the reply against
   * queryRequest, so only the reply to the latest query is treated as list data.
   */
  private void queryEntrustList() {
    TradePacket queryPacket = TradeUtils.createPacket("12300");
    CryptoPacket[] packet = {new CryptoPacket(queryPacket.toBytes())};
    queryRequest = new TradeRequest(packet);
    registRequestListener(queryRequest);
    sendRequest(queryRequest, true);
  }
  /**
   * Builds request 12304 from the selected row's fields 1042 and 1800, the spinner's state code
   * and the code field. Field 1023 is added only while the date row is visible, which
   * initReserveMode decides by flag.
   */
  private void submitEntrust() {
    Hashtable itemData = getRowData(selectedRow);
    String field1042 = Functions.safeString((String) itemData.get("1042"));
    String field1800 = Functions.safeString((String) itemData.get("1800"));
    String state = stateOptions[stateSpinner.getSelectedItemPosition()][1];
    String code = stockCodeEdit.getText().toString();
    TradePacket packet = TradeUtils.createPacket("12304");
    packet.setField("1042", field1042);
    packet.setField("1026", state);
    packet.setField("1800", field1800);
    packet.setField("1090", code);
    if (dateRow.getVisibility() == View.VISIBLE) {
      packet.setField("1023", dateEdit.getText().toString());
    }
    CryptoPacket[] tradePacket = {new CryptoPacket(packet.toBytes())};
    entrustRequest = new TradeRequest(tradePacket);
    registRequestListener(entrustRequest);
    sendRequest(entrustRequest, true);
  }
  /**
   * Builds request 12308 from the selected row's fields 1042 and 1800 plus the code, amount and
   * date fields. The date is always sent, including the fixed date written when the row is hidden.
   */
  private void submitReserve() {
    Hashtable firstData = getRowData(selectedRow);
    String field1042 = Functions.safeString((String) firstData.get("1042"));
    String field1800 = Functions.safeString((String) firstData.get("1800"));
    String code = stockCodeEdit.getText().toString();
    String amount = amountEdit.getText().toString();
    String date = dateEdit.getText().toString();
    TradePacket packet = TradeUtils.createPacket("12308");
    packet.setField("1042", field1042);
    packet.setField("1598", date);
    packet.setField("1737", amount);
    packet.setField("1800", field1800);
    packet.setField("1090", code);
    CryptoPacket[] tradePacket = {new CryptoPacket(packet.toBytes())};
    reserveRequest = new TradeRequest(tradePacket);
    registRequestListener(reserveRequest);
    sendRequest(reserveRequest, true);
  }
  /**
   * Mode 12308 uses the amount form and 12304 the state form. Called once from init, before the
   * first query.
   */
  private void initByFunction() {
    if (this.functionId == 12308) {
      initAmountMode();
    } else if (this.functionId == 12304) {
      initReserveMode();
    }
  }

  /**
   * Hides the state row and prepares the date field. The button then checks that the amount is not
   * empty before opening the confirm dialog.
   */
  private void initAmountMode() {
    stateRow.setVisibility(View.GONE);
    initDateField();

    ((Button) findViewById(R.id.Button01)).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (amountEdit.getText().toString().equals("")) {
          promptTrade("\t\t额度不能为空");
          return;
        }

        showConfirmDialog();
      }
    });
  }

  /**
   * Hides the amount row. Flags 8661 and 8662 show a relabelled date row that defaults to
   * tomorrow; other flags hide it, so no date is sent. The spinner shows the labels of
   * stateOptions in array order.
   */
  private void initReserveMode() {
    amountRow.setVisibility(View.GONE);
    if ((AppConfig.getFlag() == 8661) || (AppConfig.getFlag() == 8662)) {
      dateText.setText("预约取款日期");
      setDefaultDate();
    } else {
      dateRow.setVisibility(View.GONE);
    }
    if (AppConfig.getFlag() == 8662) {
      ((Button) findViewById(R.id.Button01)).setText("修改");
    }
    int length = this.stateOptions.length;
    String[] items = new String[length];
    for (int i = 0; i < length; i++) {
      items[i] = this.stateOptions[i][0];
    }

    ArrayAdapter spinnerAdapter = new ArrayAdapter(this,
        android.R.layout.simple_spinner_item, items);

    spinnerAdapter
        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    this.stateSpinner.setAdapter(spinnerAdapter);
    ((Button) findViewById(R.id.Button01)).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        showConfirmDialog();
      }
    });
  }
  /**
   * Joins the padded year, month and day into the form that initDateField parses back.
   */
  private void updateDateText() {
    String y = TradeUtils.padNumber(this.year);
    String m = TradeUtils.padNumber(this.month);
    String d = TradeUtils.padNumber(this.day);
    this.dateEdit.setText(y + m + d);
  }

  /**
   * Rows for the 12308 confirm dialog, built from the current field texts.
   */
  public ArrayList<String[]> buildAmountDialogModel() {
    DialogModel model = DialogModel.create();
    model.add("产品代码:", this.stockCodeEdit.getText().toString());
    model.add("产品名称:", this.stockNameEdit.getText().toString());
    model.add("保留额度:", this.amountEdit.getText().toString());
    model.add("保留日期:", this.dateEdit.getText().toString());

    return model.getTableList();
  }
  /**
   * Rows for the 12304 confirm dialog. The date appears only under flags 8661 and 8662, the same
   * flags that show the date row, and the state is shown by its spinner label.
   */
  public ArrayList<String[]> buildEntrustDialogModel() {
    DialogModel model = DialogModel.create();
    model.add("产品代码:", this.stockCodeEdit.getText().toString());
    model.add("产品名称:", this.stockNameEdit.getText().toString());
    if ((AppConfig.getFlag() == 8661)
        || (AppConfig.getFlag() == 8662))
      model.add("预约取款日期:", this.dateEdit.getText().toString());
    model.add("合约状态:", this.stateOptions[this.stateSpinner.getSelectedItemPosition()][0]);
    return model.getTableList();
  }
  /**
   * The header is refreshed after the base class applies the new look, so its colours follow.
   */
  @Override
  protected void changeLookFace(LookFace lookFace) {
    super.changeLookFace(lookFace);
    this.header.refreshLookFace();
  }

  @Override
  public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
    config.style = 40;
    config.title = this.functionName;
    config.listener = this;
  }

  @Override
  public void getTitle(DzhHeader dzhHeader) {
    this.header = dzhHeader;
  }

  /**
   * Only the back tag is handled, and it closes the screen; false is returned in every case.
   */
  @Override
  public boolean OnChildClick(View view) {
    switch ((Integer) (view.getTag())) {
      case DzhHeader.TAG_BACK:
        finish();
        break;
    }
    return false;
  }
  /**
   * Each reply first passes through the base handler, then is used only if checkConnected accepts
   * the packet. A query reply stores field 1289 as totalCount, which bounds further loading, and
   * turns each returned row into one table row with one column per field key. A submit reply shows
   * field 1208 of its first row and reloads the list. Replies to any other request are ignored.
   */
  @Override
  public void handleResponse(NetRequest request, NetResponse response) {
    super.handleResponse(request, response);
    TradeResponse2 tradeResponse = (TradeResponse2) response;
    CryptoPacket cryptoPacket = tradeResponse.getTradePack();
    if (CryptoPacket.checkConnected(cryptoPacket, this)) {
      if (request == this.queryRequest) {
        TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
        if (!packet.isOk()) {
          promptTrade(packet.getMessage());
          return;
        }
        this.totalCount = packet.getInt("1289");
        this.recordCount = packet.getRowCount();
        // With no new rows and none already loaded, the table shows the no-record background. If
        // rows are already loaded, an empty page leaves them untouched.
        if ((this.recordCount == 0) && (entrustTable.getDataModel().size() <= 0)) {
          entrustTable.setBackgroundResource(R.drawable.norecord);//自定义的无记录背景
          return;
        }
        entrustTable.setBackgroundResource(R.drawable.white_shadow_bg);
        List<TableLayoutGroup.TableRow2> rows = new ArrayList<TableLayoutGroup.TableRow2>();
        if (this.recordCount > 0) {
          for (int i = 0; i < this.recordCount; i++) {
            TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
            String[] values = new String[this.headerNames.length];
            int[] columnColors = new int[values.length];
            for (int x = 0; x < this.headerNames.length; x++) {
              try {
                // A missing field becomes "-" before formatting, so one bad column doesn't drop
                // the whole row.
                values[x] = packet.getString(i, fieldKeys[x]).trim();
              } catch (Exception e) {
                values[x] = "-";
              }
              values[x] = TradeUtils.formatValue(this.fieldKeys[x], values[x]);
              columnColors[x] = getResources().getColor(R.color.list_header_text_color);
            }
            row.data = values;
            row.colors = columnColors;
            rows.add(row);
          }
          // Rows are saved for getRowData before the prefill, because fillFromPreset reads them
          // back.
          saveRowData(packet, this.pageIndex);
          this.entrustTable.refreshData(rows, this.pageIndex);
          fillFromPreset();
        }
        return;
      }
      if ((request != this.reserveRequest) && (request != this.entrustRequest))
        return;
      TradePacket result = TradePacket.parse(cryptoPacket.getPayload());
      if (!result.isOk()) {
        promptTrade(result.getMessage());
        return;
      }
      promptTrade(result.getString(0, "1208"));
      resetAfterSubmit();
    }
  }
  /**
   * Reads the extras and loads header names and field keys from lookupCodeLists("12301"); the two
   * arrays are index-aligned. It then wires the views and the table, sets the mode and sends the
   * first query. initialLoad is set before the query so that its reply selects row 0.
   */
  @Override
  public void init(Bundle bundle) {
    String[][] codeLists = null;
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      this.functionId = extras.getInt("id_Mark");
      this.functionName = extras.getString("name_Mark");
      this.presetCode = extras.getString("codes");
    }
    codeLists = StockRequestFields.lookupCodeLists("12301");
    this.headerNames = codeLists[0];
    this.fieldKeys = codeLists[1];
    setContentView(R.layout.trade_cashbao_entrust);
    this.header = ((DzhHeader) findViewById(R.id.mainmenu_upbar));
    this.header.setup(this, this);
    this.stockCodeEdit = ((EditText) findViewById(R.id.StockCodeEdit));
    this.stockNameEdit = ((EditText) findViewById(R.id.StockNameEdit));
    this.amountEdit = ((EditText) findViewById(R.id.AmountEdit));
    this.dateEdit = ((EditText) findViewById(R.id.DateEdit));
    this.stateSpinner = ((Spinner) findViewById(R.id.StateEdit));
    this.dateText = ((TextView) findViewById(R.id.DateText));
    this.amountRow = ((TableRow) findViewById(R.id.AmountRow));
    this.dateRow = ((TableRow) findViewById(R.id.DateRow));
    this.stateRow = ((TableRow) findViewById(R.id.StateRow));
    this.entrustTable = ((TableLayoutGroup) findViewById(R.id.entrustable_tableLayout));
    this.entrustTable.setHeaderColumn(this.headerNames);
    this.entrustTable.setPullDownLoading(false);
    this.entrustTable.setColumnClickable(null);
    this.entrustTable.setContinuousLoading(true);
    this.entrustTable.setHeaderBackgroundColor(getResources().getColor(R.color.white));
    this.entrustTable.setDrawHeaderSeparateLine(false);
    this.entrustTable.setHeaderTextColor(getResources().getColor(R.color.gray));
    this.entrustTable.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
    this.entrustTable.setHeaderHeight((int)getResources().getDimension(R.dimen.dip30));
    this.entrustTable.setLeftPadding(25);
    this.entrustTable.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
    this.entrustTable.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
    this.entrustTable.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));//列表行的highlight颜色
    this.entrustTable.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
    this.entrustTable.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
      @Override
      public void loadingDown(int position) {
        // Once position reaches the totalCount from the last reply, no request is sent and loading
        // ends.
        if (position >= CashBaoEntrust.this.totalCount) {
          CashBaoEntrust.this.entrustTable.finishLoading();
          return;
        }
        CashBaoEntrust.this.loadMode = 10;
        CashBaoEntrust.this.pageIndex = position;
        CashBaoEntrust.this.queryEntrustList();
      }
      @Override
      public void loadingUp() {
        // Pull-up reloads the list from page 0.
        CashBaoEntrust.this.loadMode = 20;
        CashBaoEntrust.this.pageIndex = 0;
        CashBaoEntrust.this.queryEntrustList();
      }
    });
    this.entrustTable.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
      @Override
      public void onTableHeaderClick(int column) {

      }

      @Override
      public void onTableRowClick(TableLayoutGroup.TableRow2 row, int position) {
        // A tap records the position and refills the form from that row.
        CashBaoEntrust.this.selectedRow = position;
        CashBaoEntrust.this.selectedRowData = row;
        CashBaoEntrust.this.fillFromSelectedRow();
      }

      @Override
      public void onTablePlateClick(TableLayoutGroup.TableRow2 row) {

      }

      @Override
      public void onTableColumnClick(TableLayoutGroup.TableRow2 row, int position, int column) {

      }
    });
    this.initialLoad = true;
    initByFunction();
    queryEntrustList();
  }
  @Override
  protected Dialog onCreateDialog(int id) {
    // Only dialog id 1 is created. The picker opens on the stored year, month and day.
    if (id != 1)
      return null;
    DatePickerDialog dialog = new DatePickerDialog(this, 3, this.dateSetListener, this.year, this.month, this.day);
    dialog.setTitle("请选择 保留日期");
    if ((AppConfig.getFlag() == 8647) || (AppConfig.getFlag() == 8654) || (AppConfig.getFlag() == 8628)) {
      // earliest selectable date is one day from now
      Date time = new Date();
      // For 1,000,500 ms this gives (1000 + 86400) × 1000 = 87,400,000 ms: the time is cut to
      // whole seconds and one day is added.
      time.setTime((time.getTime() / 1000L + 86400L) * 1000L);
      dialog.getDatePicker().setMinDate(time.getTime());
    }
    return dialog;
  }
  /**
   * Unlike fillFromPreset, this syncs the spinner from field 1026 only under flag 8628 in mode
   * 12304. The amount is cleared on every tap.
   */
  public void fillFromSelectedRow() {
    clearAmount();
    Hashtable itemData = getRowData(CashBaoEntrust.this.selectedRow);
    String code =  Functions.safeString((String) itemData.get("1090"));
    String name = Functions.safeString((String) itemData.get("1091"));
    this.stockCodeEdit.setText(code);
    this.stockNameEdit.setText(name);
    if ((AppConfig.getFlag() == 8628) && (this.functionId == 12304)) {
      String state = Functions.safeString((String) itemData.get("1026"));
      int length = this.stateOptions.length;
      for (int i = 0; i < length; i++) {
        if (!state.equals(stateOptions[i][1]))
          continue;
        this.stateSpinner.setSelection(i);
      }
    }
  }

  /** 已载入表格的行数，即 getRowData 可取的行号范围 */
  private int getRowCount() {
    return this.entrustTable.getDataModel().size();
  }
}
