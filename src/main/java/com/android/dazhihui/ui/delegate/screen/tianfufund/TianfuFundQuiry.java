/*
 * Shows the records of a paged trade query in a table and, when opened with the cancel flag, lets
 * the user confirm one row and send its values back to the server in a second request. init reads
 * the intent extras (markId picks the columns and the request type), builds the table and the date
 * row, then sends the first query. handleResponse turns each query reply into rows stored at
 * pageOffset, and the table's loading listener changes pageOffset and pageSize before asking for
 * the next page. needQuery gates the query button: it becomes true only when a query reply,
 * timeout or network error arrives. A confirm reply shows the server's message, then reloads the
 * list from offset 0.
 */
package com.android.dazhihui.ui.delegate.screen.tianfufund;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.TradeTextNew;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

public class TianfuFundQuiry extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private DzhHeader header;
    private String title;
    private int markId;
    private TableLayoutGroup table;
    private TableLayoutGroup.TableRow2 selectedRowData;
    private int selectedRow;
    private TradeRequest queryRequest;
    private TradeRequest confirmRequest;
    /**
     * Also used to work out hasMore: a reply that returns exactly pageSize rows counts as a full
     * page.
     */
    private int pageSize = 20;// 每页请求多少
    protected int rowCount = 0;// 每页返回的多少
    /**
     * Overwritten from every query reply; -1 means the total is unknown, and then paging relies on
     * hasMore.
     */
    protected int totalCount = -1;// 总数
    /**
     * Serves as both the start sent in the request and the position where reply rows are saved and
     * drawn, so it must still match the sent request when the reply arrives.
     */
    private int pageOffset = 0;// 请求的起始位置
    private String[] headers;
    private String[] columnKeys;
    /**
     * Only updated when the reply gives no total (totalCount is -1).
     */
    private boolean hasMore;
    /**
     * Chooses the confirm dialog over the detail view on row click, and adds a filter field to the
     * 12344 request.
     */
    private boolean cancelable;
    /**
     * Starts false, so query() does nothing until the first query request has finished.
     */
    private boolean needQuery;// 上次查询已返回时为 true，之后才允许再次查询
    private LinearLayout dateLayout;
    private EditText startDateEdit;
    private EditText endDateEdit;
    private Button queryButton;
    private String startDate;
    private String endDate;
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;
    /**
     * Counts query-button searches; initDateViews fills in the default dates only while it is 0.
     */
    private int searchCount = 0;
    /**
     * DatePicker months are 0-based; updateStartDateText adds 1 when it writes the text.
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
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

    private void readIntentExtras() {

        Bundle bundle = getIntent().getExtras();
        markId = bundle.getInt("mark_id");
        title = bundle.getString("mark_name");
        cancelable = bundle.getBoolean("mark_Cancel", false);

        // vectors[0] supplies the header titles given to the table, and vectors[1] the keys used
        // to read each column from a reply row, in the same order.
        if (markId == 12344) {
            String[][] vectors = StockRequestFields.lookupCodeLists("12345");
            headers = vectors[0];
            columnKeys = vectors[1];
        } else if (markId == 12346) {
            String[][] vectors = StockRequestFields.lookupCodeLists("12347");
            headers = vectors[0];
            columnKeys = vectors[1];
        }
    }

    /**
     * Builds one "header: value" line per column, with null values shown as "-", and opens them in
     * a text screen. The check uses the loaded data model, so only a loaded row passes.
     */
    private void showRowDetail() {
        // 单条记录全部内容
        if (selectedRow >= 0 && selectedRow <= table.getDataModel().size() - 1) {
            // selectedRowData is set together with selectedRow by the row click listener.
            String[] data = selectedRowData.data;

            // 重新组装记录的内容
            StringBuffer strBuffer = new StringBuffer();
            // data and headers are read by the same index, e.g. data {"A", null} with headers
            // {"H1", "H2"} gives "\nH1: A\nH2: -".
            for (int i = 0; i < data.length; i++) {
                String value = data[i];
                if (value == null) {
                    value = "-";
                }
                strBuffer.append("\n");
                strBuffer.append(headers[i]);
                strBuffer.append(": ");
                strBuffer.append(value);
            }

            // 打开新页面显示该条记录的全部内容
            Bundle bundle = new Bundle();
            bundle.putString("str", strBuffer.toString());
            startScreen(TradeTextNew.class, bundle);
        }
    }

    private void initTable() {
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);

        dateLayout = (LinearLayout) findViewById(R.id.historysearch_layout01);

        // 查询结果显示表格
        table = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout_h);
        table.setHeaderColumn(headers);
        table.setPullDownLoading(false);
        table.setColumnClickable(null);
        table.setContinuousLoading(true);
        table.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        table.setDrawHeaderSeparateLine(false);
        table.setHeaderTextColor(getResources().getColor(R.color.gray));
        table.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        table.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        table.setLeftPadding(25);
        table.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        table.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        table.setStockNameColor(getResources().getColor(R.color.list_header_text_color));

        // length is the next request offset. If the total is unknown, 10 more rows are requested
        // only while the last reply filled its page. If the total is known, e.g. 35, then length
        // 30 asks for 10 rows at offset 30, and length 35 just hides the loading bar.
        table.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void loadingDown(int length) {
                if (totalCount == -1) {
                    // totalCount为-1时表示不知道总条数
                    if (hasMore) {
                        pageSize = 10;
                        pageOffset = length;
                        requestList(false);
                    } else {
                        // 隐藏刷新条
                        table.finishLoading();
                    }
                } else if (length >= totalCount) {
                    // 隐藏刷新条
                    table.finishLoading();
                } else {
                    pageSize = 10;
                    pageOffset = length;
                    requestList(false);
                }
            }

            // Pulling up reloads the first 20 rows at offset 0 without a loading dialog; the table
            // is not cleared, and refreshData writes the rows from position 0.
            @Override
            public void loadingUp() {
                pageSize = 20;
                pageOffset = 0;
                requestList(false);
            }
        });
        // The index and row are stored before dispatch, because both the detail view and the
        // confirm path read them from the fields.
        table.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onTableRowClick(TableLayoutGroup.TableRow2 rowData, int rowIndex) {
                selectedRow = rowIndex;
                selectedRowData = rowData;
                onRowClicked();
            }

            @Override
            public void onTableHeaderClick(int columnIndex) {
            }

            @Override
            public void onTablePlateClick(TableLayoutGroup.TableRow2 rowData) {
            }

            @Override
            public void onTableColumnClick(TableLayoutGroup.TableRow2 rowData, int rowIndex, int columnIndex) {
            }
        });
    }

    /**
     * Rows are built with headers.length cells, so listing columnKeys.length entries expects the
     * header and key lists to have the same length.
     */
    private void showConfirmDialog() {
        if (selectedRow < 0 || selectedRow > table.getDataModel().size() - 1) {
            return;
        }
        String[] data = selectedRowData.data;
        if (data == null) {
            return;
        }

        DialogModel entrustModel = DialogModel.create();
        int contentLength = columnKeys.length;
        for (int i = 0; i < contentLength; i++) {
            entrustModel.add( headers[i] + ":", data[i]);
        }

        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(title);
        confirmDialog.setListData(entrustModel.getTableList());
        confirmDialog.setContentText("你确认吗？");
        confirmDialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                submitConfirm();
            }
        });
        confirmDialog.setCancelButton(getString(R.string.cancel), null);
        confirmDialog.setCancelable(false);
        confirmDialog.showIn(this);
    }

    /**
     * getRowData returns the raw reply row saved by saveRowData for this index. A missing key is
     * sent as an empty string. The request is kept in confirmRequest so that handleResponse can
     * tell its reply apart from a query reply.
     */
    private void submitConfirm() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        Hashtable<String, String> data = getRowData(selectedRow);
        String stockCode = data.get("1036") == null ? "" : data.get("1036");
        String applyAmount = data.get("1042") == null ? "" : data.get("1042");
        String stockAccount = data.get("1019") == null ? "" : data.get("1019");
        String marketNo = data.get("1021") == null ? "" : data.get("1021");
        String cancelNo = data.get("1800") == null ? "" : data.get("1800");

        TradePacket inPack = TradeUtils.createPacket("12348");
        inPack.putString("1036", stockCode);
        inPack.putString("1042", applyAmount);
        inPack.putString("1019", stockAccount);
        inPack.putString("1021", marketNo);
        inPack.putString("1800", cancelNo);

        CryptoPacket[] cryptoPackets = new CryptoPacket[1];
        cryptoPackets[0] = new CryptoPacket(inPack.toBytes());
        confirmRequest = new TradeRequest(cryptoPackets);
        registRequestListener(confirmRequest);
        sendRequest(confirmRequest, true);

    }

    /**
     * Writes the date as yyyyMMdd: the month is shifted from 0-based, and month and day are
     * padded, e.g. month index 6 and day 5 give "07" and "05".
     */
    private void updateStartDateText() {
        startDateEdit.setText(new StringBuilder().append(padTwoDigits(startYear)).append(padTwoDigits(startMonth + 1)).append(padTwoDigits(startDay)));
    }

    private void updateEndDateText() {
        endDateEdit.setText(new StringBuilder().append(padTwoDigits(endYear)).append(padTwoDigits(endMonth + 1)).append(padTwoDigits(endDay)));
    }

    /**
     * Values under 10 get a leading zero, e.g. 5 becomes "05"; values of 10 and above are left as
     * they are.
     */
    private static String padTwoDigits(int n) {
        return n >= 10 ? String.valueOf(n) : "0" + String.valueOf(n);
    }

    // 当行被点击时调用该方法
    public void onRowClicked() {// 可撤销时弹出确认对话框，否则显示全部信息
        if (cancelable) {
            showConfirmDialog();
        } else {
            showRowDetail();
        }
    }

    // 查询方法
    public void query() {
        if (!needQuery) {// 上一次查询返回后才能再次查询
            return;
        }

        // The offset is reset and the table cleared so that reply rows start at position 0. The
        // dates are read from the text fields here, and requestList sends these values for 12346.
        pageOffset = 0;
        table.clearData();
        startDate = startDateEdit.getText().toString();
        endDate = endDateEdit.getText().toString();
        requestList(true);
        // Cleared after sending; a later query is blocked until the request finishes.
        needQuery = !TradeUtils.isLoggedIn();
    }

    @Override
    public boolean OnChildClick(View arg0) {
        // Tag 0 is the header's back action. Any other tag is ignored, but the click is still
        // reported as handled.
        int id = ((Integer) arg0.getTag()).intValue();
        switch (id) {
            case 0:
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void changeLookFace(LookFace mLookFace) {
        super.changeLookFace(mLookFace);
        header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig imple) {
        imple.style = 40;
        imple.title = title;
        imple.listener = this;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        // Replaces the header found in initTable with the instance DzhHeader passes in.
        this.header = dzhHeader;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // A reply is matched by reference to the latest queryRequest or confirmRequest. Since each
        // send overwrites the field, a reply to an older request of the same kind matches neither
        // branch.
        TradeResponse2 te2 = (TradeResponse2) response;
        CryptoPacket cpack = te2.getTradePack();
        if (CryptoPacket.checkConnected(cpack, this)) {
            if (request == queryRequest) {
                TradePacket out = TradePacket.parse(cpack.getPayload());
                // Set on any reply, so a failed reply does not block further manual queries.
                needQuery = true;
                if (!out.isSuccess()) {
                    promptTrade(out.getMessage());
                    return;
                }
                // 支持返回的行数小于请求的行数
                rowCount = out.getRowCount();
                // 一些请求直接返回总条数
                totalCount = out.getInt("1289");
                // E.g. with pageSize 10, a reply of 10 rows sets hasMore true, and a reply of 7
                // sets it false, which stops loadingDown from requesting more.
                if (totalCount == -1) {
                    if (rowCount == pageSize) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                }
                // 返回0行且列表中也没有数据时显示无记录图
                if (rowCount == 0 && table.getDataModel().size() <= 0) {
                    table.setBackgroundResource(R.drawable.norecord);
                } else {
                    table.setBackgroundResource(R.drawable.white_shadow_bg);
                    List<TableLayoutGroup.TableRow2> list = new ArrayList<TableLayoutGroup.TableRow2>();
                    if (rowCount > 0) {
                        for (int i = 0; i < rowCount; i++) {
                            TableLayoutGroup.TableRow2 model = new TableLayoutGroup.TableRow2();
                            // Each cell is read by its column key. A value that fails to read
                            // becomes "-", and every cell then goes through formatValue for its
                            // key.
                            String[] items = new String[headers.length];
                            int[] colors = new int[headers.length];
                            for (int j = 0; j < headers.length; j++) {
                                try {
                                    items[j] = out.getString(i, columnKeys[j]).trim();
                                } catch (Exception e) {
                                    items[j] = "-";
                                }
                                items[j] = TradeUtils.formatValue(columnKeys[j], items[j]);
                                colors[j] = getResources().getColor(R.color.list_header_text_color);
                            }
                            model.data = items;
                            model.colors = colors;
                            list.add(model);
                        }
                        // The raw reply is saved at the same offset as the display rows, so
                        // getRowData(selectedRow) in submitConfirm returns the packet fields
                        // behind the clicked row.
                        saveRowData(out, pageOffset);
                        table.refreshData(list, pageOffset);
                    }
                }
            } else if (request == confirmRequest) {
                // On success the dialog shows the first reply row's value under "1208".
                TradePacket out = TradePacket.parse(cpack.getPayload());
                if (!out.isSuccess()) {
                    promptTrade(out.getMessage());
                    return;
                }
                rowCount = out.getRowCount();
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setContentText(out.getString(0, "1208"));
                dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        // After the server result is confirmed or the dialog is cancelled, the
                        // list is reloaded from offset 0 into a cleared table.
                        pageOffset = 0;
                        table.clearData();
                        requestList(true);
                    }
                });
                // Cancelling the dialog does the same full reload as confirming it.
                dialog.onCancel(new DialogInterface() {

					@Override
					public void dismiss() {
					}

					@Override
					public void cancel() {

						pageOffset = 0;
						table.clearData();
						requestList(true);
						
					}
				});
                dialog.showIn(this);
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        if (request == queryRequest) {

            needQuery = true;
            table.finishLoading();

        }
        if (this == AppContext.getInstance().getCurrentActivity()) {
            promptNetError(1);
        }
    }

    @Override
    public void init(Bundle bundle) {
        setContentView(R.layout.trade_tianfufund_query);
        readIntentExtras();
        initTable();
        initDateViews();
        requestList(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key opens stock search.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            startActivity(SearchStockScreen.class);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Returns false for every touch, so the activity never handles touches itself.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * The date row and its handlers are set up only for markId 12346; for any other markId the row
     * is hidden.
     */
    public void initDateViews() {

        dateLayout = (LinearLayout) findViewById(R.id.historysearch_layout01);
        startDateEdit = (EditText) findViewById(R.id.historysearch_et1);
        endDateEdit = (EditText) findViewById(R.id.historysearch_et2);
        queryButton = (Button) findViewById(R.id.historysearch_button1);

        if (markId == 12346) {
            dateLayout.setVisibility(View.VISIBLE);
            if (searchCount == 0) {
                startDate = TradeUtils.getDefaultStartDate();
                endDate = TradeUtils.getCurrentDate();
                startDateEdit.setText(startDate);
                endDateEdit.setText(endDate);
            } else {
                startDate = startDateEdit.getText().toString();
                endDate = endDateEdit.getText().toString();
            }
            startDateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog(0);
                }
            });
            endDateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog(1);
                }
            });
            queryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The checks run in order: both fields must be filled (error 0), then both
                    // must be 8 characters (error 1), then the start must not come after the end
                    // (error 2). The string comparison gives date order because both strings are
                    // fixed-width yyyyMMdd digits.
                    if (startDateEdit.getText().toString().length() != 0 && endDateEdit.getText().toString().length() != 0) {
                        if ((startDateEdit.getText().toString().length() != 8 || endDateEdit.getText().toString().length() != 8)) {
                            promptDateError(1);
                            return;
                        }

                        if (startDateEdit.getText().toString().compareTo(endDateEdit.getText().toString()) > 0) {
                            promptDateError(2);
                        } else {
                            query();
                            // Counted even when query() returns early because the previous query
                            // has not come back.
                            searchCount++;
                        }

                    } else {
                        promptDateError(0);
                    }
                }
            });

            // Reads the start text as yyyyMMdd to set up the start picker, with the month turned
            // back to 0-based; this relies on the text being 8 digits.
            startYear = Integer.valueOf(startDateEdit.getText().toString().substring(0, 4));
            startMonth = Integer.valueOf(startDateEdit.getText().toString().substring(4, 6)) - 1;
            startDay = Integer.valueOf(startDateEdit.getText().toString().substring(6, 8));

            // The end picker always starts at today's date, whatever the end text says.
            Calendar now = Calendar.getInstance();
            endYear = now.get(Calendar.YEAR);
            endMonth = now.get(Calendar.MONTH);
            endDay = now.get(Calendar.DAY_OF_MONTH);

        } else {
            dateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Kinds 0 and 1 have their own messages; any other value shows the date-order message.
     */
    public void promptDateError(int errorKind) {
        if (errorKind == 0) {
            promptTrade("　　起始日期和结束日期都必须填写。");
            return;
        }
        if (errorKind == 1) {
            promptTrade("　　起始日期、结束日期未填写完整。");
            return;
        }
        promptTrade("　　起始日期,不能比结束日期晚。");
    }

    /**
     * showLoading is passed on to sendRequest. For a markId other than 12344/12346, inPack stays null and
     * toBytes fails.
     */
    private void requestList(boolean showLoading) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }

        TradePacket inPack = null;
        if (markId == 12344) {
            inPack = TradeUtils.createPacket(String.valueOf(markId));
            inPack.putInt("1206", pageOffset);
            inPack.putInt("1277", pageSize);
            if (cancelable) {
                // 只取可撤销的委托
                inPack.putInt("1214", 1);
            }
        } else if (markId == 12346) {
            inPack = TradeUtils.createPacket(String.valueOf(markId));
            inPack.putString("1022", startDate);
            inPack.putString("1023", endDate);
            inPack.putInt("1206", pageOffset);
            inPack.putInt("1277", pageSize);
        }

        CryptoPacket[] cryptoPackets = new CryptoPacket[1];
        cryptoPackets[0] = new CryptoPacket(inPack.toBytes());
        // Stored so that handleResponse, handleTimeout and netException can match replies to the
        // latest query.
        queryRequest = new TradeRequest(cryptoPackets);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, showLoading);
    }

    @Override
    public void netException(NetRequest request, Exception exception) {
        super.netException(request, exception);
        if (request == queryRequest) {
            needQuery = true;
            table.finishLoading();
        }
        if (this == AppContext.getInstance().getCurrentActivity()) {
            promptNetError(9);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                DatePickerDialog startDialog = new DatePickerDialog(this, 3, this.startDateListener, this.startYear, this.startMonth, this.startDay);
                startDialog.setTitle("请选择开始日期");
                return startDialog;
            case 1:
                DatePickerDialog dialog = new DatePickerDialog(this, 3, this.endDateListener, this.endYear, this.endMonth, this.endDay);
                dialog.setTitle("请选择结束日期");
                return dialog;
        }
        return null;
    }
}
