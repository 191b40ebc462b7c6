/*
 * Lists the account's orders from query function 11132 and lets the user cancel one through
 * function 11114. AppConfig.getListShowMode() picks the display: mode 0 fills the TableLayoutGroup
 * and pages by startIndex and pageSize, while any other mode fills the parallel vectors
 * displayList, detailList and colorList behind a ListView adapter and pages by the vector size. A
 * row click or a row's cancel button calls showCancelDialog, which stores cancelIndex; confirming
 * calls sendCancelRequest, which sets requestType to 1 so handleTimeout and netException can warn
 * that the cancel may have gone through. handleResponse tells query and cancel replies apart by
 * request identity, and after a successful cancel is acknowledged the list is refreshed from the
 * first page.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.trade.config.StockRequestFields;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.QueryTable;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class TradeCancel extends DelegateFragment {
    /**
     * Row offset and row count of the next mode-0 query; refresh and loadingUp set them to 0 and
     * 20, loadingDown sets the counter it is given and 10.
     */
    int pageSize;
    int startIndex;
    /**
     * Row last clicked in the table; in mode 0 both the dialog and the cancel are skipped unless
     * this index lies inside the table's data model.
     */
    int selectedIndex;
    QueryTable selectedItem;
    /**
     * handleResponse compares the incoming request with these two references, and each send
     * replaces its reference, so a reply to an older request of either kind matches neither and is
     * ignored.
     */
    private TradeRequest queryRequest;
    private TradeRequest cancelRequest;
    /**
     * Parallel vectors used in list mode: index i of each holds the text color, the six shown
     * cells and the twelve detailIds fields of the same order, so they must grow and be cleared
     * together.
     */
    Vector<Integer> colorList;
    Vector<String[]> displayList;
    Vector<String[]> detailList;
    EntrustListAdapter adapter;
    LayoutInflater inflater;
    private View rootView;
    /**
     * Order count the server reports in field 1289 of the last successful query reply; both paging
     * listeners stop asking for rows once this many are held.
     */
    int totalCount;
    private DzhHeader header;
    ListView listView;
    private ImageView emptyImage;
    private LinearLayout tableContainer;
    TableLayoutGroup tableLayout;
    private String[] headers;
    private String[] fields;
    /**
     * 1 while a cancel request is outstanding, -1 otherwise; only the timeout and network-failure
     * handlers read it.
     */
    private int requestType = -1;
    /**
     * Default list-mode columns: display labels and, at the same index, the field id read from
     * each reply row; in mode 0 initList replaces both with the configured layout.
     */
    private String[] columnNames = {"名称", "委托时间", "价格", "状态", "委托", "成交"};
    private String[] fieldNames = {"stock_name", "entrust_time", "entrust_price", "entrust_status", "entrust_amount",
            "business_amount"};
    private String[] columnIds = {"1037", "1039", "1041", "1043", "1040", "1047"};
    private String[] detailNames = {"名称", "委托时间", "价格", "状态", "委托", "成交", "合同号", "买卖标志", "代码",
            "股东代码", "交易所代码", "撤单回调参数"};
    /**
     * Pairs with detailNames by index. sendCancelRequest and the list adapter read fixed
     * positions: 0 name, 1 time, 6 contract number, 7 buy/sell flag, 8 code, 9 shareholder code,
     * 10 exchange code, 11 cancel callback parameter, so reordering this array changes what is
     * sent and shown.
     */
    private String[] detailIds = {"1037", "1039", "1041", "", "1040", "1047", "1042", "1026", "1036", "1019", "1003",
            "1800"};
    /**
     * Row chosen in the last confirmation dialog; it stays -1 until a dialog is shown, and
     * sendCancelRequest sends nothing while it is -1.
     */
    private int cancelIndex = -1;

    // Mode 0 shows the table widget, any other mode the list view with a loading footer.
    private void initList() {
        if (AppConfig.getListShowMode() == 0) {
            this.tableLayout.setVisibility(View.VISIBLE);
            this.tableContainer.setVisibility(View.GONE);
            // The column layout is replaced by StockRequestFields, so in mode 0 columnIds are no longer
            // the defaults above. If the config gives no headers, a single empty column keeps
            // setHeaderColumn from receiving null.
            String[][] columns = StockRequestFields.lookupCodeLists("11133");
            this.columnNames = columns[0];
            this.columnIds = columns[1];
            this.headers = this.columnNames;
            this.fields = this.columnIds;
            if (this.headers == null || this.fields == null) {
                this.headers = new String[]{""};
                this.fields = new String[]{""};
                this.columnNames = this.headers;
                this.columnIds = this.fields;
            }
            this.tableLayout.setHeaderColumn(this.headers);
            this.tableLayout.setPullDownLoading(false);
            this.tableLayout.setColumnClickable(null);
            this.tableLayout.setContinuousLoading(true);
            this.tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
            this.tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
            this.tableLayout.setDrawHeaderSeparateLine(false);
            this.tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
            this.tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
            this.tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
            this.tableLayout.setLeftPadding(25);
            this.tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
            this.tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
            this.tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
            this.tableLayout.setFirstColumnColorDifferent(true);
            // In table mode, paging and row clicks reach this fragment through these two
            // listeners.
            this.tableLayout.setOnLoadingListener(new LoadingListener(this));
            this.tableLayout.setOnTableLayoutClickListener(new TableClickListener(this));
        } else {
            this.tableLayout.setVisibility(View.GONE);
            this.tableContainer.setVisibility(View.VISIBLE);
            this.emptyImage.setVisibility(View.GONE);
            this.colorList = new Vector<>();
            this.displayList = new Vector<>();
            this.detailList = new Vector<>();
            // The inflater must be set before the adapter is built, because the adapter's
            // constructor inflates the footer with it.
            this.inflater = LayoutInflater.from(getActivity());
            this.adapter = new EntrustListAdapter(this);
            // The footer is added before setAdapter and stays while more rows can be fetched;
            // handleResponse removes it once the held rows reach totalCount.
            this.listView.addFooterView(this.adapter.getFooterView());
            this.listView.setAdapter(this.adapter);
        }
    }

    private void initScrollListener() {
        // Only mode 1 gets scroll paging; mode 0 pages through LoadingListener, and other non-zero
        // modes show the list without a scroll listener.
        if (AppConfig.getListShowMode() == 1) {
            this.listView.setOnScrollListener(new ScrollListener(this));
        }
    }

    // Sends function 11114 to cancel the order chosen in the confirmation dialog.
    final void sendCancelRequest() {
        // Sends only when logged in, when a dialog has set cancelIndex, when the list vectors
        // exist in mode 1, and in mode 0 when selectedIndex lies inside the table rows; otherwise
        // confirming does nothing.
        if (TradeUtils.isLoggedIn() && (AppConfig.getListShowMode() != 1 || this.detailList != null)
                && this.cancelIndex != -1 && (AppConfig.getListShowMode() != 0
                || this.selectedIndex >= 0 && this.selectedIndex < this.tableLayout.getDataModel().size())) {
            String stockCode;
            String stockName;
            String buySellFlag;
            String contractNo;
            String shareholderCode;
            String value1003;
            String value1800;
            if (AppConfig.getListShowMode() == 0) {
                // Table mode reads the order's fields by id from the row stored by saveRowData; a
                // missing field is sent as an empty string rather than null.
                Hashtable<String, String> rowData = getRowData(this.cancelIndex);
                stockCode = rowData.get("1036") == null ? "" : rowData.get("1036");
                stockName = rowData.get("1037") == null ? "" : rowData.get("1037");
                buySellFlag = rowData.get("1026") == null ? "" : rowData.get("1026");
                contractNo = rowData.get("1042") == null ? "" : rowData.get("1042");
                shareholderCode = rowData.get("1019") == null ? "" : rowData.get("1019");
                value1003 = rowData.get("1003") == null ? "" : rowData.get("1003");
                value1800 = rowData.get("1800") == null ? "" : rowData.get("1800");
            } else {
                // List mode reads the same seven fields from fixed positions of the detailIds
                // layout, e.g. index 8 holds field 1036 and index 6 holds field 1042.
                stockCode = this.detailList.get(this.cancelIndex)[8];
                stockName = this.detailList.get(this.cancelIndex)[0];
                buySellFlag = this.detailList.get(this.cancelIndex)[7];
                contractNo = this.detailList.get(this.cancelIndex)[6];
                shareholderCode = this.detailList.get(this.cancelIndex)[9];
                value1003 = this.detailList.get(this.cancelIndex)[10];
                value1800 = this.detailList.get(this.cancelIndex)[11];
            }
            // Marked pending before sending, so a timeout or network failure during the cancel
            // reports that the order's state is uncertain.
            this.requestType = 1;
            // The packet carries code, name, buy/sell flag, contract number, shareholder code,
            // exchange code and the cancel callback parameter under the same ids the query reply
            // used.
            TradePacket cancelPacket = TradeUtils.createPacket("11114").put("1212", "1").put("1036", stockCode).put("1037", stockName)
                    .put("1026", buySellFlag).put("1042", contractNo).put("1019", shareholderCode).put("1003", value1003).put("1800", value1800);
            CryptoPacket[] requestPacketArr = {new CryptoPacket(cancelPacket.toBytes())};
            // Storing the request before sending lets handleResponse recognise its reply by
            // identity.
            this.cancelRequest = new TradeRequest(requestPacketArr);
            registRequestListener(this.cancelRequest);
            sendRequest(this.cancelRequest, true);
        }
    }

    /**
     * Mode 0 uses the table at ll_old_table and the other modes the list inside ll_table; this
     * must run before initList touches either.
     */
    private void findViews() {
        this.header = (DzhHeader) this.rootView.findViewById(R.id.addTitle);
        this.listView = (ListView) this.rootView.findViewById(R.id.lv);
        this.emptyImage = (ImageView) this.rootView.findViewById(R.id.img_nothing);
        this.tableLayout = (TableLayoutGroup) this.rootView.findViewById(R.id.ll_old_table);
        this.tableContainer = (LinearLayout) this.rootView.findViewById(R.id.ll_table);
    }

    /**
     * Uses the same guard as sendCancelRequest apart from the login check, and stores index in
     * cancelIndex only when it passes, so a rejected click leaves the earlier choice in place.
     */
    private void showCancelDialog(int index) {
        if ((AppConfig.getListShowMode() != 1 || this.detailList != null)
                && (AppConfig.getListShowMode() != 0
                || this.selectedIndex >= 0 && this.selectedIndex < this.tableLayout.getDataModel().size())) {
            this.cancelIndex = index;
            String message;
            // Table mode shows eight 'label:value' lines with missing values left empty; list mode
            // shows only name, time and contract number, detail positions 0, 1 and 6.
            if (AppConfig.getListShowMode() == 0) {
                Hashtable<String, String> rowData = getRowData(index);
                String str2 = new StringBuilder().append("").append("证券代码:")
                        .append(rowData.get("1036") == null ? "" : rowData.get("1036")).append("\n").toString();
                String str3 = new StringBuilder().append(str2).append("证券名称:")
                        .append(rowData.get("1037") == null ? "" : rowData.get("1037")).append("\n").toString();
                String str4 = new StringBuilder().append(str3).append("股东代码:")
                        .append(rowData.get("1019") == null ? "" : rowData.get("1019")).append("\n").toString();
                String str5 = new StringBuilder().append(str4).append("委托时间:")
                        .append(rowData.get("1039") == null ? "" : rowData.get("1039")).append("\n").toString();
                String str6 = new StringBuilder().append(str5).append("买卖说明:")
                        .append(rowData.get("1027") == null ? "" : rowData.get("1027")).append("\n").toString();
                String str7 = new StringBuilder().append(str6).append("委托价格:")
                        .append(rowData.get("1041") == null ? "" : rowData.get("1041")).append("\n").toString();
                String str8 = new StringBuilder().append(str7).append("委托数量:")
                        .append(rowData.get("1040") == null ? "" : rowData.get("1040")).append("\n").toString();
                message = new StringBuilder().append(str8).append("合同号:")
                        .append(rowData.get("1042") == null ? "" : rowData.get("1042")).append("\n").toString();
            } else {
                String str2 = "证券名称:" + this.detailList.get(index)[0] + "\n";
                String str3 = str2 + "委托时间:" + this.detailList.get(index)[1] + "\n";
                message = str3 + "合同号:" + this.detailList.get(index)[6] + "\n";
            }
            ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.setTitle(getString(R.string.ifwantcancel));
            confirmDialog.setContentText(message);
            // Only the confirm button acts; the cancel button has no listener, so cancelIndex
            // keeps its value until the next dialog sets it.
            confirmDialog.setConfirmButton(getString(R.string.confirm), new CancelConfirmListener(this));
            confirmDialog.setCancelButton(getString(R.string.cancel), null);
            confirmDialog.showIn(getActivity());
        }
    }

    /**
     * Posts to the UI thread so showMessage runs there whichever thread reported the failure.
     */
    private void showTimeoutMessage(String str) {
        getActivity().runOnUiThread(new TimeoutRunnable(this, str));
    }

    /**
     * Asks function 11132 for a page with field 1206 as the start row and 1277 as the count; when
     * not logged in nothing is sent. With 40 rows held in list mode the page is start 40, count
     * 20; after loadingDown(30) in table mode it is start 30, count 10.
     */
    private void requestData(boolean showLoading) {
        if (TradeUtils.isLoggedIn()) {
            int start;
            int count;
            if (AppConfig.getListShowMode() == 0) {
                start = this.startIndex;
                count = this.pageSize;
            } else {
                start = this.displayList.size();
                count = 20;
            }
            // Fields 1036 and 1026 go out empty, as in the 11132 branch of
            // TradeQueryFragment.decorateRequest.
            TradePacket queryPacket = TradeUtils.createPacket("11132").put("1206", start).put("1277", count).put("1036", "")
                    .put("1026", "");
            CryptoPacket[] requestPacketArr = {new CryptoPacket(queryPacket.toBytes())};
            this.queryRequest = new TradeRequest(requestPacketArr);
            registRequestListener(this.queryRequest);
            sendRequest(this.queryRequest, showLoading);
        }
    }

    /**
     * Views are found, the display mode set up and scroll paging wired before the first query,
     * whose reply needs the table or the adapter and vectors in place.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.trade_cancel, viewGroup, false);
        findViews();
        initList();
        initScrollListener();
        requestData(true);
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh needs the structures of the active mode, and these checks keep it from running
        // before initList has built them; in modes other than 0 and 1 resuming triggers no reload.
        if (AppConfig.getListShowMode() == 1 && this.detailList != null && this.displayList != null
                && this.colorList != null
                || AppConfig.getListShowMode() == 0 && this.tableLayout != null) {
            refresh();
        }
    }

    @Override
    public void refresh() {
        if (AppConfig.getListShowMode() == 0) {
            // Table mode restarts at row 0 with a page of 20 and drops the rows already shown.
            this.startIndex = 0;
            this.pageSize = 20;
            this.tableLayout.clearData();
        } else {
            // List mode empties all three vectors together so their indexes stay aligned, then
            // removes and re-adds the footer so it is back in place even when the last page had
            // removed it.
            this.colorList.removeAllElements();
            this.displayList.removeAllElements();
            this.detailList.removeAllElements();
            this.listView.removeFooterView(this.adapter.getFooterView());
            this.listView.addFooterView(this.adapter.getFooterView());
        }
        requestData(true);
    }

    @Override
    public void handleResponse(NetRequest netRequest, NetResponse response) {
        super.handleResponse(netRequest, response);
        if (response != null) {
            if (netRequest == this.queryRequest) {
                CryptoPacket packet = ((TradeResponse2) response).getPacket();
                if (CryptoPacket.checkConnected(packet, getActivity())) {
                    TradePacket result = TradePacket.parse(packet.getPayload());
                    // A failed query shows the server message in a toast and leaves the held rows
                    // and totalCount unchanged.
                    if (!result.isSuccess()) {
                        Toast makeText = Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT);
                        makeText.setGravity(17, 0, 0);
                        makeText.show();
                        return;
                    }
                    int rowCount = result.getRowCount();
                    // totalCount is taken from every successful reply, so paging follows the
                    // server's current count.
                    this.totalCount = result.getInt("1289");
                    if (AppConfig.getListShowMode() == 0) {
                        int count = result.getRowCount();
                        // An empty reply with no rows yet shown puts the no-record background on
                        // the table; an empty reply while rows are shown leaves them as they are.
                        if (count == 0 && this.tableLayout.getDataModel().size() == 0) {
                            this.tableLayout.setBackgroundResource(R.drawable.norecord);
                            return;
                        }
                        this.tableLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        if (count > 0) {
                            List<QueryTable> arrayList = new ArrayList<>();
                            for (int row = 0; row < count; row++) {
                                QueryTable queryTable = new QueryTable();
                                String[] cells = new String[this.columnNames.length];
                                int[] cellColors = new int[this.columnNames.length];
                                for (int col = 0; col < this.columnNames.length; col++) {
                                    try {
                                        // A missing field, or a failure while reading it, shows
                                        // '--'; each cell is then passed through
                                        // TradeUtils.formatValue with its field id.
                                        cells[col] = result.getString(row, this.columnIds[col]).trim();
                                        if (cells[col] == null) {
                                            cells[col] = "--";
                                        }
                                    } catch (Exception e) {
                                        cells[col] = "--";
                                    }
                                    // The whole row takes one color from buy/sell flag 1026: value
                                    // "0" gives the fixed color -65536, anything else the
                                    // bule_color resource.
                                    String buySellFlag = result.getString(row, "1026");
                                    int color = buySellFlag != null && buySellFlag.equals("0") ? -65536
                                            : getResources().getColor(R.color.bule_color);
                                    cells[col] = TradeUtils.formatValue(this.columnIds[col], cells[col]);
                                    cellColors[col] = color;
                                }
                                queryTable.data = cells;
                                queryTable.colors = cellColors;
                                arrayList.add(queryTable);
                            }
                            // The reply rows are handed to saveRowData at the same start offset as
                            // the table page; showCancelDialog and sendCancelRequest read an
                            // order's fields back through getRowData with the clicked row index.
                            saveRowData(result, this.startIndex);
                            this.tableLayout.refreshData(arrayList, this.startIndex);
                        }
                    } else {
                        this.adapter.setTotalCount(this.totalCount);
                        // No rows received and none held shows the empty image and drops the
                        // footer, so scrolling has nothing left to trigger.
                        if (rowCount == 0 && this.displayList.size() == 0) {
                            this.emptyImage.setVisibility(View.VISIBLE);
                            this.listView.removeFooterView(this.adapter.getFooterView());
                            return;
                        }
                        this.emptyImage.setVisibility(View.INVISIBLE);
                        // The footer also goes once held plus received rows reach the total, e.g.
                        // 20 held, 5 received, total 25.
                        if (this.displayList.size() + rowCount >= this.totalCount) {
                            this.listView.removeFooterView(this.adapter.getFooterView());
                        }
                        if (rowCount > 0) {
                            for (int row = 0; row < rowCount; row++) {
                                // Each reply row adds one entry to each vector: cells from
                                // columnIds, fields from detailIds, and a color from flag 1026,
                                // where "0" gives -65536 and any other value a second fixed color;
                                // missing fields become empty strings.
                                String[] displayRow = new String[this.columnIds.length];
                                String[] details = new String[this.detailIds.length];
                                for (int col = 0; col < this.columnIds.length; col++) {
                                    displayRow[col] = result.getString(row, this.columnIds[col]) == null ? ""
                                            : result.getString(row, this.columnIds[col]);
                                }
                                int rowColor = 0;
                                for (int col = 0; col < this.detailIds.length; col++) {
                                    details[col] = result.getString(row, this.detailIds[col]) == null ? ""
                                            : result.getString(row, this.detailIds[col]);
                                    if (this.detailIds[col].equals("1026")) {
                                        rowColor = details[col].equals("0") ? -65536 : -16776961;
                                    }
                                }
                                this.detailList.add(details);
                                this.displayList.add(displayRow);
                                this.colorList.add(new Integer(rowColor));
                            }
                        }
                        // Makes the ListView ask the adapter again, now that the vectors have
                        // grown.
                        this.adapter.notifyDataSetChanged();
                    }
                }
            }
            if (netRequest == this.cancelRequest) {
                CryptoPacket k2 = ((TradeResponse2) response).getPacket();
                if (CryptoPacket.checkConnected(k2, getActivity())) {
                    // requestType is cleared before parsing, so a later query timeout is not
                    // reported as an uncertain cancel.
                    this.requestType = -1;
                    TradePacket b = TradePacket.parse(k2.getPayload());
                    // On success the server text in field 1208 appears in a dialog marked not
                    // cancelable, whose confirm button refreshes the list; on failure the server
                    // message appears in a toast.
                    if (b.isSuccess()) {
                        ConfirmDialog confirmDialog = new ConfirmDialog();
                        confirmDialog.setContentText(b.getString(0, "1208"));
                        confirmDialog.setConfirmButton(getString(R.string.confirm), new CancelResponseListener(this));
                        confirmDialog.setCancelable(false);
                        confirmDialog.showIn(getActivity());
                    } else {
                        Toast makeText2 = Toast.makeText(getActivity(), b.getMessage(), Toast.LENGTH_SHORT);
                        makeText2.setGravity(17, 0, 0);
                        makeText2.show();
                    }
                }
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest netRequest) {
        // Dismisses the loading dialog and warns only when requestType is 1, because the cancel
        // may have reached the server; the warning tells the user to check the order query.
        // requestType is then reset.
        getLoadingDialog().dismiss();
        switch (this.requestType) {
            case 1:
                showTimeoutMessage("请求超时，请查看委托查询，确认是否成功提交 。");
                break;
            default:
                break;
        }
        this.requestType = -1;
    }

    @Override
    public void netException(NetRequest netRequest, Exception exception) {
        // Same handling as handleTimeout, so a network exception during a cancel gives the same
        // uncertain-state warning.
        getLoadingDialog().dismiss();
        switch (this.requestType) {
            case 1:
                showTimeoutMessage("请求超时，请查看委托查询，确认是否成功提交 。");
                break;
            default:
                break;
        }
        this.requestType = -1;
    }

    /** 表格滚到底部时取下一页，下拉时从头重取。 */
    static class LoadingListener implements TableLayoutGroup.LoadingListener {
        private final TradeCancel cancel;

        LoadingListener(TradeCancel cancel) {
            this.cancel = cancel;
        }

        @Override
        public void loadingDown(int counter) {
            // counter is the next row to fetch; at or past totalCount the loading indicator is
            // closed and nothing is sent, e.g. counter 25 with total 25. Otherwise the next 10
            // rows from counter are fetched without the loading dialog.
            if (counter >= cancel.totalCount) {
                cancel.tableLayout.finishLoading();
                return;
            }
            cancel.startIndex = counter;
            cancel.pageSize = 10;
            cancel.requestData(false);
        }

        @Override
        public void loadingUp() {
            // Pulling down restarts at row 0 with 20 rows, the same page as refresh, but without
            // the loading dialog.
            cancel.startIndex = 0;
            cancel.pageSize = 20;
            cancel.requestData(false);
        }
    }

    /** 点表格的一行：问是否撤这笔委托。 */
    static class TableClickListener implements TableLayoutGroup.TableClickListener {
        private final TradeCancel cancel;

        TableClickListener(TradeCancel cancel) {
            this.cancel = cancel;
        }

        @Override
        public void onTableRowClick(TableLayoutGroup.TableRow2 row, int rowIndex) {
            // selectedIndex must be set before showCancelDialog, whose guard checks it against the
            // table size.
            cancel.selectedIndex = rowIndex;
            cancel.showCancelDialog(rowIndex);
        }

        @Override
        public void onTableHeaderClick(int column) {
        }

        @Override
        public void onTablePlateClick(TableLayoutGroup.TableRow2 row) {
        }

        @Override
        public void onTableColumnClick(TableLayoutGroup.TableRow2 row, int rowIndex, int columnIndex) {
        }
    }

    /** 列表方式：每行名称、时间、价格、状态、委托量、成交量，按买卖着色，行上的撤单键问是否撤单。 */
    static class EntrustListAdapter extends BaseAdapter {
        private final TradeCancel cancel;
        private final View footerView;
        private int totalCount;

        EntrustListAdapter(TradeCancel cancel) {
            this.cancel = cancel;
            // The footer is inflated once here, and refresh, handleResponse and initList add and
            // remove this same view.
            this.footerView = cancel.inflater.inflate(R.layout.trade_list_footer, null);
        }

        View getFooterView() {
            return footerView;
        }

        void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        @Override
        public int getCount() {
            // Counts the held rows only; the footer belongs to the ListView, not to the adapter.
            return cancel.displayList.size();
        }

        @Override
        public Object getItem(int position) {
            return cancel.displayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused as it is; every text, color, image and click listener
            // is set again below, so nothing from its earlier row remains.
            if (convertView == null) {
                convertView = cancel.inflater.inflate(R.layout.trade_cancel_item, null);
            }
            // The six text views follow the default columnIds order: name, time, price, status,
            // entrusted and filled amount.
            int[] ids = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6};
            String[] row = cancel.displayList.get(position);
            for (int i = 0; i < ids.length; i++) {
                TextView text = (TextView) convertView.findViewById(ids[i]);
                text.setText(row[i]);
                text.setTextColor(cancel.colorList.get(position));
            }
            ((ImageView) convertView.findViewById(R.id.img_buyorsell)).setBackgroundResource(
                    "0".equals(cancel.detailList.get(position)[7]) ? R.drawable.wt_buy_small : R.drawable.wt_sell_small);
            ((Button) convertView.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured as final, so each button opens the dialog for its own
                    // row, also on a recycled view.
                    cancel.showCancelDialog(position);
                }
            });
            return convertView;
        }
    }

    /** 列表停在最后一行且还有未取的委托时取下一页。 */
    static class ScrollListener implements AbsListView.OnScrollListener {
        private final TradeCancel cancel;

        ScrollListener(TradeCancel cancel) {
            this.cancel = cancel;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // getCount includes the footer, so last visible == count-1 means the end of the list
            // is on screen once scrolling stops; a page is requested only while fewer than
            // totalCount rows are held.
            if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
                    && cancel.displayList.size() < cancel.totalCount) {
                cancel.requestData(false);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    static class CancelConfirmListener implements ConfirmDialog.ConfirmListener {
        private final TradeCancel cancel;

        CancelConfirmListener(TradeCancel cancel) {
            this.cancel = cancel;
        }

        @Override
        public void onListener() {
            // Confirming sends the cancel for the row stored in cancelIndex.
            cancel.sendCancelRequest();
        }
    }

    /** 撤单成功的提示确认后重取委托列表。 */
    static class CancelResponseListener implements ConfirmDialog.ConfirmListener {
        private final TradeCancel cancel;

        CancelResponseListener(TradeCancel cancel) {
            this.cancel = cancel;
        }

        @Override
        public void onListener() {
            // Refreshing from the first page shows the cancelled order's new status.
            cancel.refresh();
        }
    }

    static class TimeoutRunnable implements Runnable {
        private final TradeCancel cancel;
        private final String message;

        TimeoutRunnable(TradeCancel cancel, String message) {
            this.cancel = cancel;
            this.message = message;
        }

        @Override
        public void run() {
            // Receives the uncertain-cancel text built by handleTimeout or netException.
            cancel.showMessage(message);
        }
    }
}
