/*
 * Shows a checkable table of records from a paged query (request "12952") over a chosen date
 * range, and submits the checked records in one multi-row request ("18404"). onCreateView binds
 * the views, initTable sets the default dates and wires the listeners, and loadList sends the
 * first query. handleResponse compares the incoming request by identity with queryRequest,
 * batchRequest and noticeRequest to pick a branch. The three paths share startDate and endDate
 * (yyyyMMdd strings), the paging pair position and pageSize, and selectedIds. requestNotice
 * fetches notice text once and caches it for later calls.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.trade.config.StockRequestFields;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.QueryTable;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 合约展期委托
 */
public class MarginContractExtensionEntrust extends TradeTabViewBaseFragment {
    /**
     * Each of these is replaced by a new TradeRequest on every send, so a late reply to an earlier
     * request matches no branch in handleResponse.
     */
    private TradeRequest queryRequest;
    private TradeRequest batchRequest;
    private TradeRequest noticeRequest;

    private LinearLayout startDateLayout;
    private LinearLayout endDateLayout;
    private Button queryButton;
    private Button submitButton;

    protected TableLayoutGroup tableLayout;
    /**
     * headerNames and columnKeys are parallel: index j of one pairs with index j of the other when
     * rows are built and when the detail dialog is written.
     */
    private String[] headerNames;
    private String[] columnKeys;
    /**
     * Sent as field "1972", as an empty string while null; onHidden resets it to null.
     */
    private String orderFilter;
    /**
     * selectedRow and detailRow are set by the row click listener just before showDetailDialog
     * reads them.
     */
    int selectedRow;
    QueryTable detailRow;
    private Button chooseAllButton;
    private Button reverseAllButton;

    TextView startDateText;
    TextView endDateText;
    /**
     * startMonth and endMonth are 1-based, but DatePickerDialog uses 0-based months, so the click
     * handler subtracts 1 and the date listeners add 1.
     */
    int startYear;
    int startMonth;
    int startDay;
    /**
     * startDate and endDate are sent as fields "1022" and "1023"; loadList blanks both when
     * getGtFlag() returns 10.
     */
    String startDate = "";
    int endYear;
    int endMonth;
    int endDay;
    String endDate = "";


    /**
     * One listener serves all six clickable views and picks its action by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                // confirmButton and btn_zq run the same check; bindViews attaches only one of them
                // as submitButton, depending on getGtFlag.
                case R.id.confirmButton:// 申请
                    if (tableLayout.getSelectedId().isEmpty()) {
                        showResultDialog("请先选中展期的记录！", false);
                    } else {
                        sendBatchCancel();
                    }
                    break;
                case R.id.btn_zq:
                    if (tableLayout.getSelectedId().isEmpty()) {
                        showResultDialog("请先选中展期的记录！", false);
                    } else {
                        sendBatchCancel();
                    }
                    break;
                case R.id.btn_query:// 查询
                    // Paging goes back to the first page and the table is emptied first, so the
                    // reply's refreshData at position 0 rebuilds the whole list.
                    position = 0;
                    tableLayout.clearData();
                    loadList(true);
                    break;
                case R.id.ll_start_date:// 开始日期
                    // For example a stored startMonth of 3 is passed to the dialog as 2.
                    DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                            startDateListener,
                            startYear, startMonth - 1, startDay);
                    dialog.show();
                    break;
                case R.id.ll_end_date:// 结束日期
                    DatePickerDialog dialog2 = new DatePickerDialog(getActivity(),
                            endDateListener,
                            endYear, endMonth - 1, endDay);
                    dialog2.show();
                    break;
                case R.id.chooseAll:
                    // Checks or unchecks every row; getSelectedId then returns all indices or
                    // none.
                    tableLayout.setAllChecked(true);
                    break;
                case R.id.reverseAll:
                    tableLayout.setAllChecked(false);
                    break;
            }
        }
    };

    // 开始日期
    DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The visible text keeps month and day unpadded, for example "2024-3-5", while
            // startDate gets the padded form.
            startDateText.setText(year + "-" + (month + 1) + "-" + day);
            startYear = year;
            startMonth = month + 1;
            startDay = day;
            // Month and day are padded to two digits to give yyyyMMdd, the same form
            // TradeUtils.getDate returns. For example 2024, month 3, day 5 becomes "20240305".
            startDate = startYear
                    + (startMonth >= 10 ? "" + startMonth : "0" + startMonth)
                    + (startDay >= 10 ? "" + startDay : "0" + startDay);
        }
    };
    // 结束日期
    DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Mirrors the start listener, so endDate is built in the same yyyyMMdd form.
            endDateText.setText(year + "-" + (month + 1) + "-" + day);
            endYear = year;
            endMonth = month + 1;
            endDay = day;
            endDate = endYear
                    + (endMonth >= 10 ? "" + endMonth : "0" + endMonth)
                    + (endDay >= 10 ? "" + endDay : "0" + endDay);

        }
    };
    /**
     * 页面大小
     */
    public int pageSize = 20;
    /**
     * 翻页请求的起始位置
     */
    int position = 0;
    /**
     * This is the row count that sendBatchCancel sends, taken with selectedIds from the rows
     * checked in the table.
     */
    int selectedCount = 0;
    /**
     * Rebuilt from the checked rows on each sendBatchCancel call and cleared after a successful
     * batch reply.
     */
    List<String> selectedIds = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View layout;
        // When getFlag() returns 8628, the alternate layout is used; loadList also adds field
        // "1010" for the same value.
        if (com.android.dazhihui.util.AppConfig.getFlag() == 8628) {
            layout = inflater.inflate(R.layout.margin_contract_extension_entrust_datong, null);
        } else {
            layout = inflater.inflate(R.layout.margin_contract_extension_entrust, null);
        }
        // bindViews must come first, because initTable writes to the date views and the table and
        // attaches listeners to the bound buttons; the first query then uses the default dates
        // that initTable has set.
        bindViews(layout);
        initTable();
        loadList(true);
        super.afterCreateView();
        return layout;
    }

    private void bindViews(View parent) {
        tableLayout = (TableLayoutGroup) parent
                .findViewById(R.id.tableLayout);
        startDateLayout = ((LinearLayout) parent
                .findViewById(R.id.ll_start_date));
        endDateLayout = ((LinearLayout) parent
                .findViewById(R.id.ll_end_date));
        queryButton = ((Button) parent.findViewById(R.id.btn_query));
        startDateText = (TextView) parent.findViewById(R.id.tv_start_date);
        endDateText = (TextView) parent.findViewById(R.id.tv_end_date);
        chooseAllButton = (Button) parent.findViewById(R.id.chooseAll);
        reverseAllButton = (Button) parent.findViewById(R.id.reverseAll);
        // With getGtFlag() equal to 10, confirmButton submits and the date row is hidden, which
        // matches loadList sending blank dates. Otherwise btn_zq submits and confirmButton is
        // hidden.
        if (com.android.dazhihui.util.AppConfig.getGtFlag() == 10) {
            submitButton = (Button) parent.findViewById(R.id.confirmButton);
            LinearLayout dateLayout = (LinearLayout) parent.findViewById(R.id.contractExtension_DateLayout);
            dateLayout.setVisibility(View.GONE);
        } else {
            submitButton = (Button) parent.findViewById(R.id.btn_zq);
            Button zqButton = (Button) parent.findViewById(R.id.confirmButton);
            zqButton.setVisibility(View.GONE);
        }
    }

    private void initTable() {

        // The start defaults to TradeUtils.getDate(0) and the end to getDate(10). Both are split
        // at fixed positions 0-4, 4-6 and 6-8, so each must be at least eight digits in yyyyMMdd
        // form, or parseInt or substring throws.
        startDate = TradeUtils.getDate(0);
        startYear = Integer.parseInt(startDate.substring(0, 4));
        startMonth = Integer.parseInt(startDate.substring(4, 6));
        startDay = Integer.parseInt(startDate.substring(6, 8));
        startDateText.setText(startYear + "-" + startMonth + "-" + startDay);

        endDate = TradeUtils.getDate(10);
        endYear = Integer.parseInt(endDate.substring(0, 4));
        endMonth = Integer.parseInt(endDate.substring(4, 6));
        endDay = Integer.parseInt(endDate.substring(6, 8));
        endDateText.setText(endYear + "-" + endMonth + "-" + endDay);

        String[][] columnArray = StockRequestFields
                .lookupCodeLists("12953");
        // Row 0 of the lookup holds the header names and row 1 the field keys. If either is null,
        // both fall back to a single empty column, so the table still has one header cell.
        headerNames = columnArray[0];
        columnKeys = columnArray[1];
        if (headerNames == null || columnKeys == null) {
            headerNames = new String[]{""};
            columnKeys = new String[]{""};
        }
        // Turns on row checkboxes, whose indices getSelectedId returns to the click listener and
        // sendBatchCancel.
        tableLayout.setCanCheck(true);
        tableLayout.setHeaderColumn(headerNames);
        // Pull-down and continuous loading are off and both loading callbacks below are empty, so
        // scrolling requests no further pages and only the query button reloads.
        tableLayout.setPullDownLoading(false);
        tableLayout.setColumnClickable(null);
        tableLayout.setContinuousLoading(false);

        // 列表头部属性
        tableLayout.setHeaderBackgroundColor(getResources().getColor(
                R.color.white));
        tableLayout.setHeaderDivideDrawable(getResources().getDrawable(
                R.drawable.list_trade_division));
        tableLayout.setDrawHeaderSeparateLine(false);
        tableLayout.setHeaderTextColor(getResources().getColor(
                R.color.gray));
        tableLayout.setHeaderFontSize(getResources().getDimension(
                R.dimen.font_smaller));
        tableLayout.setHeaderHeight((int) getResources().getDimension(
                R.dimen.dip30));

        // 列表属性
        tableLayout.setLeftPadding(25);
        tableLayout.setListDivideDrawable(getResources().getDrawable(
                R.drawable.list_trade_division));
        tableLayout
                .setRowHighLightBackgroudDrawable(getResources()
                        .getDrawable(
                                R.drawable.highlight_pressed_trade));
        tableLayout.setStockNameColor(getResources().getColor(
                R.color.list_header_text_color));
        tableLayout.setFirstColumnColorDifferent(true);


        tableLayout
                .setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
                    // Stores the clicked row and its index before the dialog reads them.
                    public void onTableRowClick(TableLayoutGroup.TableRow2 rowTag, int index) {
                        detailRow = (QueryTable) rowTag;
                        selectedRow = index;
                        showDetailDialog(index);
                    }

                    public void onTableHeaderClick(int column) {
                    }

                    public void onTablePlateClick(TableLayoutGroup.TableRow2 row) {
                    }

                    public void onTableColumnClick(TableLayoutGroup.TableRow2 row, int index, int column) {
                    }
                });
        tableLayout
                .setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
                    public void loadingUp() {

                    }

                    public void loadingDown(int counter) {

                    }
                });
        queryButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        startDateLayout.setOnClickListener(clickListener);
        endDateLayout.setOnClickListener(clickListener);
        chooseAllButton.setOnClickListener(clickListener);
        reverseAllButton.setOnClickListener(clickListener);
    }

    /**
     * Maps each checked table index to the value of key "1800" through getRowData, which is the
     * row data handed to saveRowData in handleResponse. The list is then sent as one row per id,
     * so the checked indices must refer to rows from the latest query.
     */
    final void sendBatchCancel() {
        selectedIds.clear();
        for (int index : tableLayout.getSelectedId()) {
            selectedIds.add((String) getRowData(index).get("1800"));
        }
        selectedCount = selectedIds.size();
        TradePacket sellRequest = TradeUtils.createPacket("18404");
        // The group count and the row loop both use selectedCount, one row per checked contract.
        sellRequest.beginRows(selectedCount);
        for (int i = 0; i < selectedCount; i++) {// 合同编号
            sellRequest.beginRow(i);
            String id = selectedIds.get(i);
            // Besides the id, each row carries the fixed values "1" for "1552" and "0" for "2315".
            sellRequest.putRowValue("1800", id)
                    .putRowValue("1552", "1")
                    .putRowValue("2315", "0");
            sellRequest.endRow(i);
        }
        sellRequest.endRows(selectedCount);
        CryptoPacket requestPacket = new CryptoPacket(sellRequest.getBytes());
        CryptoPacket[] request = {requestPacket};
        // The new request is stored in batchRequest so that handleResponse routes its reply to the
        // batch branch; true shows progress.
        batchRequest = new TradeRequest(request);
        registRequestListener(batchRequest);
        sendRequest(batchRequest, true);
    }

    /**
     * In list show mode 0 it returns when selectedRow lies outside the table's data model. The
     * text comes from detailRow, the row object captured on click.
     */
    private void showDetailDialog(int index) {
        if (com.android.dazhihui.util.AppConfig.getListShowMode() == 0
                && (selectedRow < 0 || selectedRow >= tableLayout.getDataModel().size())) {
            return;
        }
        String[] data = detailRow.data;
        if (data != null) {
            StringBuilder builder = new StringBuilder();
            // The loop runs to columnKeys.length. initTable gives headerNames the same length, and
            // rows are built with headerNames.length cells, so every data[i] exists for rows built
            // here.
            int len = columnKeys.length;
            for (int i = 0; i < len; i++) {
                // The data is read from the same slot, data[i], as the header it goes with.
                // Column i is shown beside field i.
                builder.append(headerNames[i]).append(":\t")
                        .append(data[i]).append("\n");
            }
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle("详细信息");
            dialog.setContentText(builder.toString());
            // The confirm listener is empty, so neither button starts any further work from this
            // fragment.
            dialog.setConfirmButton(getString(R.string.confirm),
                    new ConfirmDialog.ConfirmListener() {
                        public void onListener() {
                        }
                    });
            dialog.setCancelButton(getString(R.string.cancel),
                    null);
            dialog.showIn(getActivity());
        }
    }

    /**
     * Resets table, paging and filter, then reloads the first page with progress shown; the batch
     * branch calls it after a successful submit.
     */
    public void tryLoad() {
        onHidden();
        loadList(true);
    }

    /**
     * Clears the rows, returns paging to offset 0 with 20 rows, drops the filter and ends any
     * loading indicator on the table.
     */
    public void onHidden() {
        tableLayout.clearData();
        position = 0;
        pageSize = 20;
        orderFilter = null;
        tableLayout.finishLoading();
    }

    public void loadList(boolean showProgress) {
        // With no logged-in session, nothing is sent and nothing is shown.
        if (!TradeUtils.isLoggedIn()) return;
        //查询展期请求
        if (com.android.dazhihui.util.AppConfig.getGtFlag() == 10) {
            startDate = "";
            endDate = "";
        }

        TradePacket sellRequest = TradeUtils.createPacket("12952")
                .put("1022", startDate)
                .put("1023", endDate)
                .put("1206",
                        position)
                .put("1277", pageSize);
        // A null filter is sent as an empty string rather than being left out.
        sellRequest.put("1972", orderFilter == null ? "" : orderFilter);
        if (com.android.dazhihui.util.AppConfig.getFlag() == 8628) {
            sellRequest.put("1010", 1);
        }
        CryptoPacket requestPacket = new CryptoPacket(sellRequest
                .toBytes());
        CryptoPacket[] request = {requestPacket};
        queryRequest = new TradeRequest(
                request);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, showProgress);
    }

    protected int pageCount = 0;
    protected int totalCount = 0;
    public String[][] dataRows = null;
    public int[][] dataColors = null;

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // The base class sees every reply first; this method then routes the reply by request
        // identity.
        super.handleResponse(request, response);
        TradeResponse2 tradeResponse = (TradeResponse2) response;
        if (tradeResponse != null) {
            if (request == queryRequest) {
                CryptoPacket responsePacket = tradeResponse.getPacket();
                // Only the query branch passes the packet through checkConnected; the batch and
                // notice branches parse the payload directly.
                if (CryptoPacket.checkConnected(responsePacket, getActivity())) {
                    TradePacket tradeRequest = TradePacket.parse(responsePacket
                            .getPayload());
                    // A failed query shows the server message as a short toast centred on screen,
                    // and the table stays as it was.
                    if (!tradeRequest.isSuccess()) {
                        Toast toast = Toast.makeText(getActivity(),
                                tradeRequest.getMessage(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        tradeRequest.getRowCount();
                        totalCount = tradeRequest.getInt("1289");
                        // Rows are built only in list show mode 0; in other modes the reply
                        // updates totalCount and nothing is drawn.
                        if (com.android.dazhihui.util.AppConfig.getListShowMode() == 0) {
                            int rowCount = tradeRequest.getRowCount();
                            // An empty reply on an empty table shows the no-record background. An
                            // empty reply while rows remain only resets the background to white.
                            if (rowCount == 0
                                    && tableLayout.getDataModel().size() == 0) {
                                tableLayout
                                        .setBackgroundResource(R.drawable.norecord);
                            } else {
                                tableLayout.setBackgroundColor(getResources()
                                        .getColor(R.color.white));
                                if (rowCount > 0) {
                                    List<QueryTable> rows = new ArrayList<QueryTable>();
                                    for (int i = 0; i < rowCount; i++) {
                                        QueryTable row = new QueryTable();
                                        // Each row gets headerNames.length cells; a missing field
                                        // that makes getString or trim throw becomes "--".
                                        String[] rowData = new String[headerNames.length];
                                        int[] rowColor = new int[headerNames.length];
                                        for (int j = 0; j < headerNames.length; j++) {
                                            try {
                                                rowData[j] = tradeRequest.getString(i,
                                                        columnKeys[j]).trim();

                                                if (rowData[j] == null) {
                                                    rowData[j] = "--";
                                                }
                                            } catch (Exception e) {
                                                rowData[j] = "--";
                                            }
                                            // The colour comes from the row's "1026" field, so
                                            // every cell in a row gets the same colour. An absent
                                            // field gives the first constant, "0" gives the
                                            // second, and any other value, such as "1", gives the
                                            // bule_color resource.
                                            String str = tradeRequest.getString(i,
                                                    "1026");
                                            int color = str == null ? -16777216
                                                    : (str.equals("0") ? -65536
                                                    : getResources().getColor(
                                                    R.color.bule_color));
                                            // Formatting runs after the "--" substitution and is
                                            // keyed by the column's field key, so placeholders
                                            // also pass through formatValue.
                                            rowData[j] = TradeUtils.formatValue(
                                                    columnKeys[j], rowData[j]);
                                            rowColor[j] = color;
                                        }
                                        row.data = rowData;
                                        row.colors = rowColor;
                                        rows.add(row);
                                    }
                                    // The parsed packet is saved at the same offset as the table
                                    // rows, which is the index space that sendBatchCancel passes
                                    // to getRowData.
                                    saveRowData(tradeRequest, position);
                                    tableLayout.refreshData(rows, position);
                                }
                            }
                        }
                    }
                }
            } else if (request == batchRequest) {
                TradePacket tradeRequest = TradePacket.parse(tradeResponse.getPacket()
                        .getPayload());
                if (!tradeRequest.isSuccess()) {
                    Toast toast = Toast.makeText(getActivity(),
                            tradeRequest.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // The message starts with row 0's "1273" text and adds the "6147" text of each
                    // row whose "6146" is 0. For rows with "6146" values 0, 1 and 0, it is the
                    // "1273" line plus two "6147" lines.
                    String str = tradeRequest.getString(0, "1273") + "\n";
                    for (int i = 0; i < tradeRequest.getRowCount(); i++) {
                        if (tradeRequest.getInt(i, "6146") == 0) {
                            str = str + tradeRequest.getString(i, "6147") + "\n";
                        }
                    }
                    showMessage(str);
                    // On success the list is reset and queried again and the id list is emptied;
                    // on failure the checks and ids are left as they were.
                    tryLoad();
                    selectedIds.clear();
                }
            } else if (request == noticeRequest) {
                TradePacket tradeRequest = TradePacket.parse(tradeResponse.getPacket()
                        .getPayload());
                if (!tradeRequest.isSuccess()) {
                    Toast toast = Toast.makeText(getActivity(),
                            tradeRequest.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // The notice text is cached, so later requestNotice calls show it without a
                    // new request.
                    noticeText = tradeRequest.getString(0, "1208");
                    showMessage(noticeText);
                }
            }
        }
    }

    /**
     * Empty until the first successful notice reply; requestNotice sends a request only while it
     * is empty.
     */
    private String noticeText = "";

    /**
     * 提前取交易须知
     */
    public void requestNotice() {
        // Without a login nothing happens. With cached text the text is shown; otherwise request
        // "12992" is sent with fixed fields and no progress indicator.
        if (TradeUtils.isLoggedIn()) {
            if (!TextUtils.isEmpty(noticeText)) {
                showMessage(noticeText);
            } else {
                TradePacket sellRequest = TradeUtils.createPacket("12992")
                        .put("1026", "1").put("1206", "")
                        .put("1277", "").put("2315", "0");
                CryptoPacket requestPacket = new CryptoPacket(sellRequest
                        .toBytes());
                CryptoPacket[] request = {requestPacket};
                noticeRequest = new TradeRequest(
                        request);
                registRequestListener(noticeRequest);
                sendRequest(noticeRequest, false);
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        // Any timed-out request, whether query, batch or notice, gives the same toast after the
        // base class handles it.
        super.handleTimeout(request);
        showToast("网络请求超时");
    }
}
