/*
 * Runs one agreed-repurchase query, chosen by the mark_id extra, and shows its rows in a paged
 * table with a detail popup per row. init reads the extras, builds the table with column titles
 * and field keys looked up in StockRequestFields, sets up the optional date-range bar and sends
 * the first request. requestData sends either a dated request in history mode or an undated one,
 * and both carry pageOffset and pageSize. handleResponse parses the reply, tracks whether more
 * rows exist and hands the rows to the table at pageOffset. Scrolling down asks for ten more rows
 * from the loaded count, pulling up reloads twenty from row zero, and the query button restarts
 * from row zero with the edited dates.
 */
package com.android.dazhihui.ui.delegate.screen.agreedrepurchase;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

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
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * 约定购回查询
 */
public class AgreedRepurchaseQuirys extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    /**
     * Request number put into each packet; it also selects the columns.
     */
    protected int markId;
    private String markName;
    private LinearLayout historyLayout;
    private EditText startDateEdit;
    private EditText endDateEdit;
    private Button queryButton;
    /**
     * Date-picker fields; the month is zero-based as in Calendar, so the text adds one and parsing
     * subtracts one.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    protected String startDate;
    private int endYear;
    private int endMonth;
    private int endDay;
    protected String endDate;
    /**
     * Only consulted when the server reports no total (totalCount == -1). It is true when the last
     * reply filled the whole page.
     */
    private boolean hasMoreData;
    /**
     * Set by every reply to the current request. refreshQuery does nothing while it is false, so a
     * query button press before a reply has arrived sends nothing.
     */
    private boolean needReload;
    private DzhHeader header;
    private TableLayoutGroup tableLayout;
    /**
     * Rows asked for in the next request: 20 for the first page and for pull-up, 10 for each
     * scroll-down. handleResponse compares the reply's record count with it.
     */
    private int pageSize = 20;
    /**
     * Row index the next request starts at; it is also the offset at which the reply's rows go
     * into the table.
     */
    private int pageOffset = 0;
    private TradeRequest queryRequest;
    private TradeRequest historyRequest;
    private String[] headerNames = null;
    private String[] fieldKeys = null;
    private SelfPopwindow detailPopup;
    protected int recordCount = 0;
    /**
     * -1 means the total is unknown. Every handled reply overwrites it with field 1289.
     */
    protected int totalCount = -1;
    /**
     * Value cells of the detail popup. They are created once together with detailPopup and
     * refilled on each later row click.
     */
    private CustomTextView[] valueViews;
    /**
     * Counts query-button presses that passed validation. initViews fills in default dates only
     * while it is zero.
     */
    private int queryCount = 0;
    private TableLayoutGroup.TableRow2 selectedRow;
    protected boolean isHistory = false;
    /**
     * Row index given to getRowData when the popup is filled.
     */
    private int selectedRowIndex;

    private void readIntent() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // Without extras, markId stays 0, so both lookups below fall back to their single default
        // column.
        if (extras != null) {
            markId = extras.getInt("mark_id");
            markName = extras.getString("mark_name");
            isHistory = extras.getBoolean("mark_history", false);
            extras.getBoolean("mark_has_bottom", false);
            extras.getBoolean("mark_date_edit", false);
            extras.getBoolean("mark_Cancel", false);
            extras.getInt("mark_trade");
        }
        // Must run after markId is set and before initTable, which gives headerNames to the table.
        headerNames = getHeaderNamesOrDefault(markId);
        fieldKeys = getFieldKeysOrDefault(markId);

    }

    private void initTable() {
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);

        tableLayout = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout_h);
        tableLayout.setHeaderColumn(headerNames);
        tableLayout.setPullDownLoading(false);
        tableLayout.setColumnClickable(null);
        tableLayout.setContinuousLoading(true);
        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.list_background_gray));
        tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setDrawHeaderSeparateLine(false);
        tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
        tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        tableLayout.setLeftPadding(25);
        tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        tableLayout.setFirstColumnColorDifferent(true);
        tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void loadingDown(int loadSize) {
                // loadSize is the number of rows already loaded and becomes the next offset. With
                // an unknown total, loading continues only while the last page was full. With a
                // known total, it stops once loadSize reaches it. Example: totalCount 35 and
                // loadSize 20 request 10 rows from offset 20, while loadSize 40 calls
                // finishLoading.
                if (totalCount == -1) {
                    if (hasMoreData) {
                        pageSize = 10;
                        pageOffset = loadSize;
                        requestData(false);
                    } else {
                        tableLayout.finishLoading();
                    }
                } else {
                    if (loadSize >= totalCount) {
                        tableLayout.finishLoading();
                    } else {
                        pageSize = 10;
                        pageOffset = loadSize;
                        requestData(false);
                    }
                }
            }

            @Override
            public void loadingUp() {
                // Pull-up asks again for the first twenty rows, and the reply is handed to the
                // table at offset 0.
                pageSize = 20;
                pageOffset = 0;
                requestData(false);
            }
        });
        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onTableRowClick(TableLayoutGroup.TableRow2 rowObject, int rowIndex) {
                // Stored before showDetailPopup, which reads the saved row data by this index.
                AgreedRepurchaseQuirys.this.selectedRowIndex = rowIndex;
                selectedRow = rowObject;
                showDetailPopup();
            }

            @Override
            public void onTableHeaderClick(int colIndex) {
            }

            @Override
            public void onTableColumnClick(TableLayoutGroup.TableRow2 rowObject, int rowIndex, int colIndex) {
            }

            @Override
            public void onTablePlateClick(TableLayoutGroup.TableRow2 rowObject) {
            }
        });
    }

    private void updateStartDateText() {
        // Builds yyyyMMdd text. Month index 2 and day 5 append "03" and "05", giving the eight
        // characters that the query button checks for.
        startDateEdit.setText(new StringBuilder().append(padTwoDigits(startYear)).append(padTwoDigits(startMonth + 1)).append(padTwoDigits(startDay)));
    }

    private void updateEndDateText() {
        endDateEdit.setText(new StringBuilder().append(padTwoDigits(endYear)).append(padTwoDigits(endMonth + 1)).append(padTwoDigits(endDay)));
    }

    private static String padTwoDigits(int dateField) {
        // Values 0 to 9 get a leading zero: 7 becomes "07" and 12 stays "12". Four-digit years
        // pass unchanged.
        return dateField >= 10 ? String.valueOf(dateField) : "0" + String.valueOf(dateField);
    }

    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Stored so that the text and the next opening of the start dialog both use the picked
            // date.
            startYear = year;
            startMonth = monthOfYear;
            startDay = dayOfMonth;
            updateStartDateText();
        }
    };
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            endYear = year;
            endMonth = monthOfYear;
            endDay = dayOfMonth;
            updateEndDateText();
        }
    };

    public void showDetailPopup() {
        // Returns without showing anything when no data was saved for the clicked row. The popup
        // and its rows are built only on the first call, and later calls just refill the values.
        String[] headerNames = this.headerNames;
        String[] fieldKeys = this.fieldKeys;
        Hashtable data = getRowData(selectedRowIndex);

        if (data == null || data.size() <= 0) {
            return;
        }
        // The row count comes from headerNames, while the refill loop indexes fieldKeys with the
        // same i, so both arrays must have equal length.
        int colSize = headerNames.length;
        if (detailPopup == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout layoutLine = (LinearLayout) inflater.inflate(R.layout.fund_detail_popwin, null);
            TableLayout layoutTable = (TableLayout) layoutLine.findViewById(R.id.auto_table);

            TableRow[] itemRows = new TableRow[colSize];
            CustomTextView[] headerViews = new CustomTextView[colSize];
            valueViews = new CustomTextView[colSize];

            for (int i = 0; i < headerNames.length; i++) {
                itemRows[i] = new TableRow(this);
                itemRows[i].setGravity(Gravity.CENTER);
                headerViews[i] = new CustomTextView(this);
                headerViews[i].setWidth(0);
                headerViews[i].setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                headerViews[i].setTextColor(-10192715);
                headerViews[i].setGravity(Gravity.LEFT);
                headerViews[i].setMaxSize(50);
                headerViews[i].setPadding(50, 5, 10, 5);
                itemRows[i].addView(headerViews[i]);
                headerViews[i].setText(headerNames[i]);
                valueViews[i] = new CustomTextView(this);
                valueViews[i].setWidth(0);
                valueViews[i].setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                valueViews[i].setTextColor(getResources().getColor(R.color.black));
                valueViews[i].setGravity(Gravity.LEFT);
                valueViews[i].setMaxSize(50);
                valueViews[i].setPadding(50, 5, 50, 5);
                itemRows[i].addView(valueViews[i]);
                valueViews[i].setText("--");
                layoutTable.addView(itemRows[i]);
            }
            detailPopup = new SelfPopwindow(this);
            detailPopup.setContent(layoutLine);
            detailPopup.setTitle("详情");
        }
        for (int i = 0; i < colSize; i++) {
            // A missing or blank value shows "--". Any other value is formatted according to its
            // field key.
            if (!TextUtils.isEmpty(Functions.nullToEmpty((String) data.get(fieldKeys[i])).trim())) {
                valueViews[i].setText(TradeUtils.formatValue(fieldKeys[i], (String) data.get(fieldKeys[i])));
            } else {
                valueViews[i].setText("--");
            }
        }
        detailPopup.showAt(getWindow().getDecorView());

    }

    public void refreshQuery() {
        // Nothing happens until a reply to the last request has set needReload. Otherwise the
        // query restarts at row 0 with a cleared table, the edited dates and a progress dialog.
        if (!needReload)
            return;
        pageOffset = 0;
        tableLayout.clearData();
        startDate = startDateEdit.getText().toString();
        endDate = endDateEdit.getText().toString();
        requestData(true);

        needReload = false;
    }

    @Override
    public boolean OnChildClick(View view) {
        // Tag 0 closes the screen; every tag reports the click as handled.
        final int titleId = ((Integer) view.getTag()).intValue();
        switch (titleId) {
            case 0:
                finish();
                return true;

        }
        return true;
    }

    @Override
    protected void changeLookFace(LookFace skin) {
        super.changeLookFace(skin);
        header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = markName;
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        header = dzhHeader;
    }

    @Override
    public void handleResponse(NetRequest aRequest, NetResponse aResponse) {
        super.handleResponse(aRequest, aResponse);
        CryptoPacket packet = ((TradeResponse2) aResponse).getTradePack();
        // When checkConnected fails, nothing more of the reply is handled.
        if (!CryptoPacket.checkConnected(packet, this)) {
            return;
        }
        // Each requestData call replaces these fields, so only replies to the latest request of
        // either kind are handled here.
        if (aRequest == queryRequest || aRequest == historyRequest) {
            TradePacket p = TradePacket.parse(packet.getPayload());
            // Set before the success check, so the query button works again even after a failed
            // query.
            needReload = true;
            if (!p.isSuccess()) {
                promptTrade(p.getMessage());
                return;
            }
            // total record count, -1 when the server does not report it
            totalCount = p.getInt("1289");
            recordCount = p.getRecordCount();
            // Without a reported total, a full page means more may follow: pageSize 10 with 10
            // records sets hasMoreData, while 7 records clears it.
            if (totalCount == -1) {
                if (recordCount == pageSize) {
                    hasMoreData = true;
                } else {
                    hasMoreData = false;
                }
            }
            // The no-record background appears only when this reply is empty and the table holds
            // nothing yet. An empty later page keeps the rows already shown.
            if (recordCount == 0 && tableLayout.getDataModel().size() <= 0) {
                tableLayout.setBackgroundResource(R.drawable.norecord);
            } else {
                tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
                ArrayList<TableLayoutGroup.TableRow2> rowList = new ArrayList<TableLayoutGroup.TableRow2>();
                if (recordCount > 0) {
                    for (int i = 0; i < recordCount; i++) {
                        TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                        String[] data = new String[headerNames.length];
                        int[] colors = new int[headerNames.length];
                        for (int j = 0; j < headerNames.length; j++) {
                            try {
                                // A field that cannot be read becomes "-" and is still passed
                                // through formatValue.
                                data[j] = p.getString(i, fieldKeys[j]).trim();
                            } catch (Exception e) {
                                data[j] = "-";
                            }
                            data[j] = TradeUtils.formatValue(fieldKeys[j], data[j]);
                            colors[j] = getResources().getColor(R.color.list_header_text_color);
                        }
                        row.data = data;
                        row.colors = colors;
                        rowList.add(row);
                    }
                    // The raw reply is stored with the same offset the table uses for these rows.
                    // showDetailPopup later reads it back through getRowData with the clicked row
                    // index.
                    int offset = pageOffset;
                    saveRowData(p, offset);
                    tableLayout.refreshData(rowList, offset);
                }
            }

        }

    }

    @Override
    public void init(Bundle savedInstanceState) {
        // The order matters. readIntent sets markId and the columns before initTable uses them,
        // and initViews fills the date boxes before a history request reads them.
        setContentView(R.layout.trade_tianfufund_query);
        readIntent();
        initTable();
        initViews();
        requestData(true);
    }

    public void promptDateError(int type) {
        // Type 0 means a box is empty, 1 means a box does not hold eight characters, and any other
        // value means the start date is later than the end date.
        if (type == 0) {
            promptTrade("　　起始日期和结束日期都必须填写。");
        } else if (type == 1) {
            promptTrade("　　起始日期、结束日期未填写完整。");
        } else {
            promptTrade("　　起始日期,不能比结束日期晚。");
        }
    }

    public String[] getFieldKeys(int mark) {
        String[] fields = null;
        // Each query number maps to the lookup key one higher, for example 12394 to "12395". Index
        // 1 of the lookup holds the field keys and index 0 the column titles used by
        // getHeaderNames. Any other number returns null.
        switch (mark) {
            case 12388: // 标的证券查询
                fields = StockRequestFields.lookupCodeLists("12389")[1];
                break;
            case 12390: // 品种信息查询
                fields = StockRequestFields.lookupCodeLists("12391")[1];
                break;
            case 12394: // 待购回合约查询
                fields = StockRequestFields.lookupCodeLists("12395")[1];
                break;
            case 12396: // 购回合约查询
                fields = StockRequestFields.lookupCodeLists("12397")[1];
                break;
            case 12398: // 延期合约查询
                fields = StockRequestFields.lookupCodeLists("12399")[1];
                break;
            case 12400: // 场外结算合约查询
                fields = StockRequestFields.lookupCodeLists("12401")[1];
                break;
        }
        return fields;
    }

    public String[] getHeaderNames(int mark) {
        String[] header = null;
        switch (mark) {
            case 12388: // 标的证券查询
                header = StockRequestFields.lookupCodeLists("12389")[0];
                break;
            case 12390: // 品种信息查询
                header = StockRequestFields.lookupCodeLists("12391")[0];
                break;
            case 12394: // 待购回合约查询
                header = StockRequestFields.lookupCodeLists("12395")[0];
                break;
            case 12396: // 购回合约查询
                header = StockRequestFields.lookupCodeLists("12397")[0];
                break;
            case 12398: // 延期合约查询
                header = StockRequestFields.lookupCodeLists("12399")[0];
                break;
            case 12400: // 场外结算合约查询
                header = StockRequestFields.lookupCodeLists("12401")[0];
                break;
        }
        return header;
    }

    public String[] getFieldKeysOrDefault(int flag) {
        String[] fields = getFieldKeys(flag);
        // The fallback is a single field, matching the single default title in
        // getHeaderNamesOrDefault, so both arrays keep equal length.
        if (fields == null) {
            fields = new String[]{"1036"};
        }
        return fields;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids 0 and 1 come from clicks on the date boxes. Each dialog opens on the stored picker
        // fields. Activity calls this only the first time an id is shown and reuses that dialog
        // afterwards.
        switch (id) {
            case 0:
                DatePickerDialog startDateDialog = new DatePickerDialog(this, 3, startDateListener, startYear, startMonth, startDay);
                startDateDialog.setTitle("请选择开始日期");
                return startDateDialog;
            case 1:
                DatePickerDialog endDateDialog = new DatePickerDialog(this, 3, endDateListener, endYear, endMonth, endDay);
                endDateDialog.setTitle("请选择结束日期");
                return endDateDialog;
            default:
                break;
        }
        return null;
    }

    public String[] getHeaderNamesOrDefault(int flag) {
        String[] headers = getHeaderNames(flag);
        if (headers == null) {
            headers = new String[]{"证券代码*",};
        }
        return headers;
    }

    public void initViews() {

        historyLayout = (LinearLayout) AgreedRepurchaseQuirys.this.findViewById(R.id.historysearch_layout01);
        startDateEdit = (EditText) AgreedRepurchaseQuirys.this.findViewById(R.id.historysearch_et1);
        endDateEdit = (EditText) AgreedRepurchaseQuirys.this.findViewById(R.id.historysearch_et2);
        queryButton = (Button) AgreedRepurchaseQuirys.this.findViewById(R.id.historysearch_button1);

        // The date bar and its listeners are set up only in history mode.
        if (isHistory) {
            historyLayout.setVisibility(View.VISIBLE);
            if (queryCount == 0) {

                // For 12390 the default range runs from the current date to TradeUtils.getDate(7).
                // Every other query runs from TradeUtils' default start date to the current date.
                if (markId == 12390) {
                    startDate = TradeUtils.getCurrentDate();
                    endDate = TradeUtils.getDate(7);
                } else {
                    startDate = TradeUtils.getDefaultStartDate();
                    endDate = TradeUtils.getCurrentDate();
                }
                startDateEdit.setText(startDate);
                endDateEdit.setText(endDate);
            } else {
                startDate = startDateEdit.getText().toString();
                endDate = endDateEdit.getText().toString();
            }

            startDateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AgreedRepurchaseQuirys.this.showDialog(0);
                }
            });
            endDateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AgreedRepurchaseQuirys.this.showDialog(1);
                }
            });
            queryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: an empty box, a length other than eight, then start
                    // later than end. The string comparison works because both are fixed-width
                    // digit strings that order the same as the dates they spell.
                    if (startDateEdit.getText().toString().length() == 0 || endDateEdit.getText().toString().length() == 0) {
                        promptDateError(0);
                    } else if (startDateEdit.getText().toString().length() != 8 || endDateEdit.getText().toString().length() != 8) {
                        promptDateError(1);
                    } else if (startDateEdit.getText().toString().compareTo(endDateEdit.getText().toString()) > 0) {
                        promptDateError(2);
                    } else {
                        refreshQuery();
                        // Counted only after a press that passed validation.
                        queryCount++;
                    }
                }
            });
            // Parses the start text back into picker fields, with the month minus one. Text
            // shorter than eight characters would make substring throw here.
            startYear = (Integer.valueOf(startDateEdit.getText().toString().substring(0, 4)));
            startMonth = (Integer.valueOf(startDateEdit.getText().toString().substring(4, 6)) - 1);
            startDay = (Integer.valueOf(startDateEdit.getText().toString().substring(6, 8)));

            // The end picker is parsed from the text only for 12390, whose default end is not
            // today. Every other query takes today's date from Calendar.
            if (markId == 12390) {
                endYear = (Integer.valueOf(endDateEdit.getText().toString().substring(0, 4)));
                endMonth = (Integer.valueOf(endDateEdit.getText().toString().substring(4, 6)) - 1);
                endDay = (Integer.valueOf(endDateEdit.getText().toString().substring(6, 8)));
            } else {
                Calendar calendar = Calendar.getInstance();
                endYear = calendar.get(Calendar.YEAR);
                endMonth = calendar.get(Calendar.MONTH);
                endDay = calendar.get(Calendar.DAY_OF_MONTH);
            }

        } else {
            // 8 is View.GONE, so the date bar takes no space outside history mode.
            historyLayout.setVisibility(8);
        }
    }


    private void queryHistory(boolean showProgDialog) {
        // Skipped entirely when not logged in. The dates are re-read from the boxes on every call,
        // so a scroll after editing, but before pressing query, already sends the edited dates.
        if (!TradeUtils.isLoggedIn())
            return;
        startDate = startDateEdit.getText().toString();
        endDate = endDateEdit.getText().toString();

        TradePacket packet = TradeUtils.createPacket(String.valueOf(markId));
        // start date, end date, start position, request count
        packet.setString("1022", startDate);
        packet.setString("1023", endDate);
        packet.setInt("1206", pageOffset);
        packet.setInt("1277", pageSize);
        // The packet is wrapped in a single CryptoPacket. The new request replaces historyRequest,
        // which handleResponse uses to recognise the reply.
        final CryptoPacket[] cryptoPackets = new CryptoPacket[]{new CryptoPacket(packet.getBytes())};
        historyRequest = new TradeRequest(cryptoPackets);
        registRequestListener(historyRequest);
        sendRequest(historyRequest, showProgDialog);
    }

    private void queryCurrent(boolean showProgDialog) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // Same as queryHistory but without dates, and it is tracked through queryRequest instead.
        TradePacket packet = TradeUtils.createPacket(String.valueOf(markId));
        // start position, request count
        packet.setInt("1206", pageOffset);
        packet.setInt("1277", pageSize);
        final CryptoPacket[] cryptoPackets = new CryptoPacket[]{new CryptoPacket(packet.getBytes())};
        queryRequest = new TradeRequest(cryptoPackets);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, showProgDialog);
    }

    public void requestData(boolean showProgDialog) {
        // isHistory, read from mark_history, selects the dated or undated request.
        if (isHistory) {
            queryHistory(showProgDialog);
        } else {
            queryCurrent(showProgDialog);
        }
    }


}
