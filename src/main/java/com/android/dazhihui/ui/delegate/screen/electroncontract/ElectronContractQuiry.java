/*
 * Shows a paged table of electronic contract records fetched from the trade server; the kind of
 * query comes from an integer id in the launching intent. init loads that query's column titles
 * and field keys, builds the table, and for id 12438 sets up a start and end date bar before
 * sending the first query. Table loading callbacks set startPosition and pageSize and call
 * sendQuery, and handleResponse turns each reply into rows placed at startPosition. Tapping a row
 * opens its details or, in cancel mode, a confirmation that sends a cancel packet; a successful
 * cancel clears the table and queries again.
 */
package com.android.dazhihui.ui.delegate.screen.electroncontract;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

public class ElectronContractQuiry extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private DzhHeader header;
    private TableLayoutGroup table;
    /**
     * Rows asked for per request: 20 for the first page or a pull-up refresh, 10 for each further
     * page.
     */
    private int pageSize = 20;
    /**
     * Index of the first row requested; the reply's rows and saved raw data are placed at this
     * same index.
     */
    private int startPosition = 0;
    protected int rowCount = 0;
    /**
     * Total rows reported by the last query reply; while it is -1, hasMore decides whether more
     * pages are requested.
     */
    protected int totalCount = -1;
    /**
     * Counts validated date searches; bindViews fills the default date range only while it is 0.
     */
    private int searchCount = 0;
    private String title;
    private TradeRequest queryRequest;
    private TradeRequest cancelRequest;
    private String[] headerTitles;
    private String[] fieldKeys;
    private int functionId;
    /**
     * Set when a query reply succeeds; search() runs only while it is true and clears it, so
     * repeated taps before a reply send nothing.
     */
    private boolean queryReady;
    /**
     * Whether the last page was full, used for paging only when no total is known.
     */
    private boolean hasMore;
    private LinearLayout dateLayout;
    private EditText startDateInput;
    private EditText endDateInput;
    private Button queryButton;
    /**
     * Table index of the last tapped row, used to fetch its raw field data.
     */
    private int selectedRow;
    private TableLayoutGroup.TableRow2 selectedRowData;
    /**
     * Read from the intent; decides whether a row tap shows details or asks to cancel.
     */
    private boolean cancelMode;
    private String startDate;
    private String endDate;
    /**
     * The date parts below are kept in DatePicker form, with months counted from zero.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;
    /**
     * Stores the picked start date and rewrites the start field as a yyyyMMdd string.
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            ElectronContractQuiry.this.startYear = year;
            ElectronContractQuiry.this.startMonth = monthOfYear;
            ElectronContractQuiry.this.startDay = dayOfMonth;
            ElectronContractQuiry.this.updateStartDateText();
        }
    };
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            ElectronContractQuiry.this.endYear = year;
            ElectronContractQuiry.this.endMonth = monthOfYear;
            ElectronContractQuiry.this.endDay = dayOfMonth;
            ElectronContractQuiry.this.updateEndDateText();
        }
    };

    /**
     * Reads the query id, screen title and cancel flag from the intent extras. Each of the three
     * query ids maps to a different code whose config gives the column titles in [0] and the
     * matching field keys in [1], in the same order, so index i of one array pairs with index i of
     * the other.
     */
    private void loadColumnConfig() {
        Bundle bundle = getIntent().getExtras();
        this.functionId = bundle.getInt("id_Mark");
        this.title = bundle.getString("name_Mark");
        this.cancelMode = bundle.getBoolean("cancel_Mark", false);
        switch (this.functionId) {
            case 12436: {
                String[][] cfg = StockRequestFields.lookupCodeLists("12437");
                this.headerTitles = cfg[0];
                this.fieldKeys = cfg[1];
                break;
            }
            case 12438: {
                String[][] cfg = StockRequestFields.lookupCodeLists("12439");
                this.headerTitles = cfg[0];
                this.fieldKeys = cfg[1];
                break;
            }
            case 12440: {
                String[][] cfg = StockRequestFields.lookupCodeLists("12441");
                this.headerTitles = cfg[0];
                this.fieldKeys = cfg[1];
                break;
            }
        }
    }

    /**
     * Lists every column title with the raw value saved for the selected row, looked up by field
     * key; a missing key is shown as an empty string.
     */
    private void showRowDetail() {
        if (this.selectedRow < 0) {
            return;
        }
        Hashtable<String, String> data = getRowData(this.selectedRow);
        DialogModel model = DialogModel.create();
        for (int i = 0; i < this.fieldKeys.length; i++) {
            String value = data.get(this.fieldKeys[i]) == null ? "" : data.get(this.fieldKeys[i]);
            model.add(this.headerTitles[i], value);
        }
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("详细信息");
        dialog.setListData(model.getTableList());
        dialog.setConfirmButton("确定", null);
        dialog.showIn(this);
    }

    /**
     * Binds the header and configures the result table's look, its paging callbacks and its row
     * taps.
     */
    private void initTable() {
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        LinearLayout dateContainer = (LinearLayout) findViewById(R.id.historysearch_layout01);
        this.table = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout_h);
        this.table.setHeaderColumn(this.headerTitles);
        this.table.setPullDownLoading(false);
        this.table.setColumnClickable(null);
        this.table.setContinuousLoading(true);
        this.table.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        this.table.setDrawHeaderSeparateLine(false);
        this.table.setHeaderTextColor(getResources().getColor(R.color.gray));
        this.table.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        this.table.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        this.table.setLeftPadding(25);
        this.table.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        this.table.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        this.table.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        this.table.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        this.table.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void loadingUp() {
                // A pull-up refresh always restarts from row 0 with a 20-row page.
                ElectronContractQuiry.this.pageSize = 20;
                ElectronContractQuiry.this.startPosition = 0;
                ElectronContractQuiry.this.sendQuery(false);
            }

            @Override
            public void loadingDown(int size) {
                if (ElectronContractQuiry.this.totalCount != -1) {
                    if (size >= ElectronContractQuiry.this.totalCount) {
                        ElectronContractQuiry.this.table.finishLoading();
                        return;
                    }
                    ElectronContractQuiry.this.pageSize = 10;
                    ElectronContractQuiry.this.startPosition = size;
                    ElectronContractQuiry.this.sendQuery(false);
                } else if (ElectronContractQuiry.this.hasMore) {
                    ElectronContractQuiry.this.pageSize = 10;
                    ElectronContractQuiry.this.startPosition = size;
                    ElectronContractQuiry.this.sendQuery(false);
                } else {
                    ElectronContractQuiry.this.table.finishLoading();
                }
            }
        });
        this.table.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onTableHeaderClick(int id) {
            }

            @Override
            public void onTableRowClick(TableLayoutGroup.TableRow2 row, int id) {
                // Keeps both the index, for raw data lookups, and the row object, whose displayed
                // values the cancel dialog shows.
                ElectronContractQuiry.this.selectedRow = id;
                ElectronContractQuiry.this.selectedRowData = row;
                ElectronContractQuiry.this.onRowSelected();
            }

            @Override
            public void onTableColumnClick(TableLayoutGroup.TableRow2 row, int columnIndex, int rowIndex) {
            }

            @Override
            public void onTablePlateClick(TableLayoutGroup.TableRow2 row) {
            }
        });
    }

    /**
     * Acts only when the selected index lies inside the current data model. The dialog lists the
     * row's formatted values and cannot be dismissed by going back, so the user must confirm,
     * which sends the cancel, or press cancel.
     */
    private void showCancelConfirm() {
        if (this.selectedRow >= 0 && this.selectedRow <= this.table.getDataModel().size() - 1) {
            String[] values = this.selectedRowData.data;
            if (values != null) {
                DialogModel model = DialogModel.create();
                int fieldCount = this.fieldKeys.length;
                for (int i = 0; i < fieldCount; i++) {
                    // Relies on the row's value array having one entry per field key, as built in
                    // handleResponse.
                    model.add(this.headerTitles[i] + ":", values[i]);
                }
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitle(this.title);
                dialog.setListData(model.getTableList());
                dialog.setContentText("你确认吗？");
                dialog.setCancelable(false);
                dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        ElectronContractQuiry.this.sendCancel();
                    }
                });
                dialog.setCancelButton(getString(R.string.cancel), null);
                dialog.showIn(this);
            }
        }
    }

    /**
     * Sends nothing unless logged in. Fields 1042 and 1800 are copied from the selected row's
     * saved raw data, with an empty string when a field is absent.
     */
    private void sendCancel() {
        if (TradeUtils.isLoggedIn()) {
            Hashtable<String, String> data = getRowData(this.selectedRow);
            String str = "";
            String str2 = data.get("1042") == null ? str : data.get("1042");
            if (data.get("1800") != null) {
                str = data.get("1800");
            }
            // The cancel function code depends on the app flag: 12442 for flags 8654 and 8628,
            // 12348 for any other flag.
            TradePacket pack = (AppConfig.getFlag() == 8654 || AppConfig.getFlag() == 8628) ? TradeUtils.createPacket("12442") : TradeUtils.createPacket("12348");
            pack.setString("1042", str2 == null ? "" : str2);
            pack.setString("1800", str == null ? "" : str);
            CryptoPacket[] requests = {new CryptoPacket(pack.encode())};
            // Kept in a field so handleResponse can tell the cancel reply from a query reply by
            // identity.
            this.cancelRequest = new TradeRequest(requests);
            registRequestListener(this.cancelRequest);
            sendRequest(this.cancelRequest, true);
        }
    }

    private void updateStartDateText() {
        // Adds one to the month because the picker counts from zero; month 0 becomes "01".
        this.startDateInput.setText(new StringBuilder().append(padTwo(this.startYear)).append(padTwo(this.startMonth + 1)).append(padTwo(this.startDay)));
    }

    private void updateEndDateText() {
        this.endDateInput.setText(new StringBuilder().append(padTwo(this.endYear)).append(padTwo(this.endMonth + 1)).append(padTwo(this.endDay)));
    }

    /**
     * Pads only single digits: 7 gives "07", 12 gives "12", and a four-digit year is left
     * unchanged.
     */
    private static String padTwo(int n) {
        return (n >= 10 ? new StringBuilder().append(String.valueOf(n)) : new StringBuilder().append("0").append(String.valueOf(n))).toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity itself are reported as not handled.
        return false;
    }

    public void onRowSelected() {
        if (this.cancelMode) {
            showCancelConfirm();
        } else {
            showRowDetail();
        }
    }

    /**
     * A header child tagged 0 closes the screen; a tap on any other child is consumed and does
     * nothing.
     */
    @Override
    public boolean OnChildClick(View v) {
        if (((Integer) v.getTag()).intValue() != 0) {
            return true;
        }
        finish();
        return true;
    }

    @Override
    protected void changeLookFace(LookFace lookface) {
        super.changeLookFace(lookface);
        this.header.refreshLookFace();
    }

    /**
     * Keeps the header instance passed in by DzhHeader.
     */
    @Override
    public void getTitle(DzhHeader header2) {
        this.header = header2;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        // The title comes from the intent and is set in loadColumnConfig.
        titleConfig.title = this.title;
        titleConfig.listener = this;
    }

    /**
     * The order matters: the layout must exist before views are found, the columns must be loaded
     * before the table header is set, and bindViews must set the dates before the first query
     * sends them.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.trade_tianfufund_query);
        loadColumnConfig();
        initTable();
        bindViews();
        sendQuery(true);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        CryptoPacket tradePacket = ((TradeResponse2) response).getTradePack();
        // Replies go on only when the packet check passes; which request they answer is decided by
        // identity.
        if (CryptoPacket.checkConnected(tradePacket, this)) {
            if (request == this.queryRequest) {
                TradePacket pack = TradePacket.parse(tradePacket.getPayload());
                if (!pack.isSuccess()) {
                    promptTrade(pack.getErrorMessage());
                    return;
                }
                // Marks the screen as ready for another search, now that this query has been
                // answered.
                this.queryReady = true;
                this.rowCount = pack.getRowCount();
                this.totalCount = pack.getInt("1289");
                // Without a total, a full page means more rows may follow
                if (this.totalCount == -1) {
                    if (this.rowCount == this.pageSize) {
                        this.hasMore = true;
                    } else {
                        this.hasMore = false;
                    }
                }
                // An empty reply with an empty table shows the no-record background; an empty
                // reply after earlier pages leaves the table as it is.
                if (this.rowCount != 0 || this.table.getDataModel().size() > 0) {
                    this.table.setBackgroundResource(R.drawable.white_shadow_bg);
                    List<TableLayoutGroup.TableRow2> rows = new ArrayList<>();
                    if (this.rowCount > 0) {
                        for (int i = 0; i < this.rowCount; i++) {
                            TableLayoutGroup.TableRow2 tableRow = new TableLayoutGroup.TableRow2();
                            String[] values = new String[this.headerTitles.length];
                            int[] colors = new int[this.headerTitles.length];
                            for (int j = 0; j < this.headerTitles.length; j++) {
                                try {
                                    // A field that is missing or fails to read becomes "-", and
                                    // the value is then formatted according to its field key.
                                    values[j] = pack.getString(i, this.fieldKeys[j]).trim();
                                } catch (Exception e2) {
                                    values[j] = "-";
                                }
                                values[j] = TradeUtils.formatValue(this.fieldKeys[j], values[j]);
                                colors[j] = getResources().getColor(R.color.list_header_text_color);
                            }
                            tableRow.data = values;
                            tableRow.colors = colors;
                            rows.add(tableRow);
                        }
                        // The raw reply is saved at the same start index the rows are drawn at, so
                        // getRowData(index) stays in line with the table when later pages are
                        // added.
                        saveRowData(pack, this.startPosition);
                        this.table.refreshData(rows, this.startPosition);
                        return;
                    }
                    return;
                }
                this.table.setBackgroundResource(R.drawable.norecord);
            } else if (request == this.cancelRequest) {
                // A successful cancel shows field 1208 from the reply's first row. Confirming the
                // message restarts from row 0, clears the table and runs the query again with a
                // progress indicator.
                TradePacket pack2 = TradePacket.parse(tradePacket.getPayload());
                if (!pack2.isSuccess()) {
                    promptTrade(pack2.getErrorMessage());
                    return;
                }
                this.rowCount = pack2.getRowCount();
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setContentText(pack2.getString(0, "1208"));
                dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        ElectronContractQuiry.this.startPosition = 0;
                        ElectronContractQuiry.this.table.clearData();
                        ElectronContractQuiry.this.sendQuery(true);
                    }
                });
                dialog.showIn(this);
            }
        }
    }

    @Override
    public void netException(NetRequest request, Exception exception) {
        super.netException(request, exception);
        if (request == this.queryRequest) {
            this.table.finishLoading();
        }
        if (this == AppContext.getInstance().getCurrentActivity()) {
            promptNetError(9);
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        if (request == this.queryRequest) {
            this.table.finishLoading();
        }
        if (this == AppContext.getInstance().getCurrentActivity()) {
            promptNetError(1);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, 3, this.startDateListener, this.startYear, this.startMonth, this.startDay);
                datePickerDialog.setTitle("请选择开始日期");
                return datePickerDialog;
            case 1:
                DatePickerDialog datePickerDialog2 = new DatePickerDialog(this, 3, this.endDateListener, this.endYear, this.endMonth, this.endDay);
                datePickerDialog2.setTitle("请选择结束日期");
                return datePickerDialog2;
            default:
                return null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 84 is the Android search key, which opens the stock search screen before the key goes on
        // to normal handling.
        if (keyCode == 84) {
            startScreen(SearchStockScreen.class);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The date bar is shown (visibility 0) only for query id 12438 and hidden (8) for any other
     * id. On the first binding, the fields take the default range from TradeUtils.getDate(-30) and
     * getDate(0); after that, the text already in the fields is kept.
     */
    public void bindViews() {
        this.dateLayout = (LinearLayout) findViewById(R.id.historysearch_layout01);
        this.startDateInput = (EditText) findViewById(R.id.historysearch_et1);
        this.endDateInput = (EditText) findViewById(R.id.historysearch_et2);
        this.queryButton = (Button) findViewById(R.id.historysearch_button1);
        if (12438 == this.functionId) {
            this.dateLayout.setVisibility(0);
            if (this.searchCount == 0) {
                this.startDate = TradeUtils.getDate(-30);
                this.endDate = TradeUtils.getDate(0);
                this.startDateInput.setText(this.startDate);
                this.endDateInput.setText(this.endDate);
            } else {
                this.startDate = this.startDateInput.getText().toString();
                this.endDate = this.endDateInput.getText().toString();
            }
            this.startDateInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ElectronContractQuiry.this.showDialog(0);
                }
            });
            this.endDateInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ElectronContractQuiry.this.showDialog(1);
                }
            });
            this.queryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: an empty field gives error 0, a length other than eight
                    // gives error 1, and a start later than the end gives error 2. Comparing the
                    // strings works because both are eight-digit yyyyMMdd values with the year
                    // first.
                    if (ElectronContractQuiry.this.startDateInput.getText().toString().length() == 0 || ElectronContractQuiry.this.endDateInput.getText().toString().length() == 0) {
                        ElectronContractQuiry.this.promptDateError(0);
                    } else if (ElectronContractQuiry.this.startDateInput.getText().toString().length() != 8 || ElectronContractQuiry.this.endDateInput.getText().toString().length() != 8) {
                        ElectronContractQuiry.this.promptDateError(1);
                    } else if (ElectronContractQuiry.this.startDateInput.getText().toString().compareTo(ElectronContractQuiry.this.endDateInput.getText().toString()) > 0) {
                        ElectronContractQuiry.this.promptDateError(2);
                    } else {
                        ElectronContractQuiry.this.search();
                        // The count goes up after any valid tap, even if search() sent nothing
                        // because a reply was still pending.
                        ElectronContractQuiry.this.searchCount++;
                    }
                }
            });
            // The start picker's parts are parsed from the start field's text as yyyyMMdd, with
            // the month made zero-based; the end picker starts on the current date from Calendar
            // (fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH).
            this.startYear = Integer.valueOf(this.startDateInput.getText().toString().substring(0, 4)).intValue();
            this.startMonth = Integer.valueOf(this.startDateInput.getText().toString().substring(4, 6)).intValue() - 1;
            this.startDay = Integer.valueOf(this.startDateInput.getText().toString().substring(6, 8)).intValue();
            Calendar c = Calendar.getInstance();
            this.endYear = c.get(1);
            this.endMonth = c.get(2);
            this.endDay = c.get(5);
            return;
        }
        this.dateLayout.setVisibility(8);
    }

    /**
     * Code 0 means a field is empty, code 1 means a date is incomplete, and any other code means
     * the start is later than the end.
     */
    public void promptDateError(int error) {
        if (error == 0) {
            promptTrade("　　起始日期和结束日期都必须填写。");
        } else if (error == 1) {
            promptTrade("　　起始日期、结束日期未填写完整。");
        } else {
            promptTrade("　　起始日期,不能比结束日期晚。");
        }
    }

    /**
     * Does nothing while a query is still unanswered. Otherwise it restarts from row 0, clears the
     * table, takes the dates from the fields and sends the query with a progress indicator.
     */
    public void search() {
        if (this.queryReady) {
            this.startPosition = 0;
            this.table.clearData();
            this.startDate = this.startDateInput.getText().toString();
            this.endDate = this.endDateInput.getText().toString();
            sendQuery(true);
            this.queryReady = false;
        }
    }

    /**
     * Sends nothing unless logged in. Every query sends start index 1206 and page size 1277; query
     * 12438 also sends the date range in 1022 and 1023 and empty 1090 and 1026. The new request
     * replaces queryRequest, so only its reply is handled as the current query.
     */
    private void sendQuery(boolean showProgress) {
        TradePacket tradePacket = null;
        if (TradeUtils.isLoggedIn()) {
            switch (this.functionId) {
                case 12436:
                    tradePacket = TradeUtils.createPacket(String.valueOf(this.functionId));
                    tradePacket.setInt("1206", this.startPosition);
                    tradePacket.setInt("1277", this.pageSize);
                    break;
                case 12438:
                    tradePacket = TradeUtils.createPacket(String.valueOf(this.functionId));
                    tradePacket.setString("1022", this.startDate);
                    tradePacket.setString("1023", this.endDate);
                    tradePacket.setInt("1206", this.startPosition);
                    tradePacket.setInt("1277", this.pageSize);
                    tradePacket.setString("1090", "");
                    tradePacket.setString("1026", "");
                    break;
                case 12440:
                    tradePacket = TradeUtils.createPacket(String.valueOf(this.functionId));
                    tradePacket.setInt("1206", this.startPosition);
                    tradePacket.setInt("1277", this.pageSize);
                    break;
            }
            CryptoPacket[] requests = {new CryptoPacket(tradePacket.encode())};
            this.queryRequest = new TradeRequest(requests);
            registRequestListener(this.queryRequest);
            sendRequest(this.queryRequest, showProgress);
        }
    }
}
