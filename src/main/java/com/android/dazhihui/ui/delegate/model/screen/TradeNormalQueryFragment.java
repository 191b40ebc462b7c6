/*
 * Runs a paged trade query and shows it in a table. onCreateView loads the column set, calls
 * initSortField, wires the table's loading and tap listeners, and starts reload. query builds one
 * request packet from functionId, the paging fields, an optional date range and the subclass's
 * decoration, and keeps it as pendingRequest; handleResponse, handleTimeout and netException act
 * only on that request. A successful reply is sorted, turned into QueryTable rows through
 * formatCell and filterRows, cached with saveRowData for the detail dialog, and placed in the
 * table at pageStart. loadingUp restarts from row 0, and loadingDown continues at the table's row
 * counter until totalCount is reached.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.QueryTable;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 交易查询页：按功能号 functionId 查询，列（表头与字段号）取自该功能号的列配置，分页（每页 pageSize 行，
 * 起始行 1206、行数 1277）显示在表格里，有 sortField 时一页里按它从大到小排；按日期查询的功能带起止日期
 * 1022/1023。点击一行显示该行的详情。
 * 子类通过 resolveScreenParams、decorateRequest、filterRows、formatCell 等调整查询与显示。
 */
public class TradeNormalQueryFragment extends DelegateFragment {
    /**
     * Both the function id sent in every packet and the key of the column set; it comes from the
     * constructor, or from the "category" argument when readArguments finds one.
     */
    protected int functionId;
    protected String defaultSortId = "";
    /**
     * Field code that sortPage orders each page by; empty keeps the server's order, and it must be
     * set in initSortField because the first query is sent right after that call.
     */
    protected String sortField = "";
    protected TableLayoutGroup tableLayout;
    /**
     * headerNames and fieldCodes are parallel arrays filled by loadColumns; cell k of every row
     * shows fieldCodes[k], and both stay empty until onCreateView.
     */
    protected String[] headerNames = new String[0];
    protected String[] fieldCodes = new String[0];
    /**
     * Sent as the row count; a reply shorter than this, with no total given, is taken as the last
     * page.
     */
    protected int pageSize = 20;
    /**
     * Row offset of the page being requested, sent as the start row; handleResponse also uses it
     * as the table position and the cache index for that page's rows.
     */
    protected int pageStart;
    /** 服务器给的总行数（1289），-1 为不知道 */
    protected int totalCount = -1;
    /**
     * Overwritten by every query, so a reply to an earlier request no longer matches and is
     * dropped.
     */
    private TradeRequest pendingRequest;

    public TradeNormalQueryFragment() {
    }

    public TradeNormalQueryFragment(int functionId) {
        this.functionId = functionId;
    }

    @Override
    public void readArguments() {
        Bundle args = getArguments();
        // Without the argument, the id given to the constructor is kept.
        if (args != null && args.containsKey("category")) {
            functionId = args.getInt("category");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.trade_normal_query, container, false);
        tableLayout = (TableLayoutGroup) root.findViewById(R.id.trade_query_table);
        // Columns and sortField must be ready before the header is set and reload sends the first
        // query, since query, sortPage and handleResponse all read them.
        loadColumns();
        initSortField();
        tableLayout.setHeaderColumn(headerNames);
        tableLayout.setContinuousLoading(true);
        tableLayout.setPullDownLoading(true);
        tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void loadingUp() {
                reload();
            }

            @Override
            public void loadingDown(int counter) {
                // With the total known, a pull at or past it stops the spinner without a request;
                // for example, with totalCount 45 a counter of 40 asks for rows from 40, and a
                // counter of 45 stops. While totalCount is -1, every pull sends a request.
                if (totalCount >= 0 && counter >= totalCount) {
                    tableLayout.finishLoading();
                    return;
                }
                pageStart = counter;
                query(false);
            }
        });
        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onTableHeaderClick(int column) {
            }

            @Override
            public void onTablePlateClick(TableLayoutGroup.TableRow2 row) {
            }

            @Override
            public void onTableRowClick(TableLayoutGroup.TableRow2 row, int rowIndex) {
                // Taps outside the loaded data, or on rows that are not QueryTable, are ignored.
                if (rowIndex >= 0 && rowIndex < tableLayout.getDataModel().size() && row instanceof QueryTable) {
                    onRowClicked((QueryTable) row, rowIndex, headerNames, fieldCodes);
                }
            }

            @Override
            public void onTableColumnClick(TableLayoutGroup.TableRow2 row, int rowIndex, int columnIndex) {
                // A tap on any cell acts as a tap on its row.
                onTableRowClick(row, rowIndex);
            }
        });
        changeLookFace(mLookFace);
        reload();
        return root;
    }

    /** 按 mapColumnSet(functionId) 的列配置取表头与字段号（配置存在功能号加 1 之下）。 */
    protected void loadColumns() {
        // The set is stored one above its id; for example, an id of 100 reads set "101". lists[0]
        // holds the headers and lists[1] the field codes.
        String[][] lists = StockRequestFields.lookupCodeLists(String.valueOf(mapColumnSet(functionId) + 1));
        headerNames = lists[0];
        fieldCodes = lists[1];
    }

    /** 查哪一组列配置，默认为功能号本身。 */
    public int mapColumnSet(int functionId) {
        // Subclasses can return another function's id to reuse its columns.
        return functionId;
    }

    /** 设定 sortField 等（建表前调用）。 */
    public void initSortField() {
    }

    /** 查询条件，默认不带日期。 */
    public QueryParams resolveScreenParams(QueryParams params) {
        // Receives a fresh QueryParams on every query; returning null, or params without a date
        // range, sends no dates.
        return params;
    }

    /** 发出前补充请求字段。 */
    public TradePacket decorateRequest(TradePacket request) {
        return request;
    }

    /** 显示前筛选行；list 的第 i 行来自 data 的第 i 行。 */
    public List<QueryTable> filterRows(List<QueryTable> list, TradePacket data) {
        return list;
    }

    /** 单元格文字；null 时按字段的默认格式。 */
    public String formatCell(String fieldNo, String value) {
        return null;
    }

    /** 一页数据显示后调用。 */
    public void refreshAfterLoad() {
    }

    /** 回到本页时调用。 */
    public void onRefresh() {
    }

    /** 从第一页重新查询。 */
    public void reload() {
        // Clearing the offset, total and table before querying makes the first reply land at row 0
        // and counts its total afresh.
        pageStart = 0;
        totalCount = -1;
        if (tableLayout != null) {
            tableLayout.clearData();
        }
        query(true);
    }

    @Override
    public void refresh() {
        reload();
    }

    @Override
    public void show() {
        super.show();
        onRefresh();
    }

    private void query(boolean showLoading) {
        // Without a trade login no request is sent, and finishLoading stops any pull spinner that
        // started this call.
        if (!TradeUtils.isLoggedIn()) {
            if (tableLayout != null) {
                tableLayout.finishLoading();
            }
            return;
        }
        TradePacket packet = TradeUtils.createPacket(String.valueOf(functionId));
        packet.setInt("1206", pageStart);
        packet.setInt("1277", pageSize);
        QueryParams params = resolveScreenParams(new QueryParams());
        if (params != null && params.hasDateRange()) {
            packet.setString("1022", TradeUtils.getDate(params.start));
            packet.setString("1023", TradeUtils.getDate(params.end));
        }
        // Whatever packet decorateRequest returns is the one that gets sent.
        packet = decorateRequest(packet);
        // The request is stored before it is sent, so handleResponse can match its reply by
        // identity.
        pendingRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.getBytes())});
        registRequestListener(pendingRequest);
        sendRequest(pendingRequest, showLoading);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // Replies to other requests, including pages replaced by a later query, go no further than
        // the base class.
        if (request != pendingRequest || !(response instanceof TradeResponse2)) {
            return;
        }
        CryptoPacket crypto = ((TradeResponse2) response).getPacket();
        TradePacket data = crypto == null ? null : TradePacket.parse(crypto.getPayload());
        // On a failed or unreadable reply, the table keeps its rows and only the spinner stops;
        // the server's message is shown when the reply could be parsed.
        if (data == null || !data.isSuccess()) {
            tableLayout.finishLoading();
            if (data != null) {
                showMessage(data.getMessage());
            }
            return;
        }
        totalCount = data.getInt("1289");
        Hashtable<String, String>[] page = data.getRows();
        // A reply without rows is treated as an empty page, so the steps below still run.
        if (page == null) {
            page = newPage(0);
        }
        // Sorting before the rows are built and cached keeps the shown rows and the cached raw
        // rows in the same order.
        sortPage(page);
        List<QueryTable> rows = new ArrayList<>();
        for (Hashtable<String, String> fields : page) {
            QueryTable row = new QueryTable();
            row.data = new String[fieldCodes.length];
            row.colors = new int[fieldCodes.length];
            for (int k = 0; k < fieldCodes.length; k++) {
                // A missing row or field shows as an empty string, and values are trimmed before
                // formatting.
                String value = fields == null ? null : fields.get(fieldCodes[k]);
                value = value == null ? "" : value.trim();
                // A non-null formatCell result overrides TradeUtils.formatValue for that cell.
                String shown = formatCell(fieldCodes[k], value);
                row.data[k] = shown != null ? shown : TradeUtils.formatValue(fieldCodes[k], value);
            }
            row.code = fields == null ? null : fields.get("1036");
            row.stockCode = row.code;
            row.stockName = fields == null ? null : fields.get("1037");
            rows.add(row);
        }
        rows = filterRows(rows, data);
        // Cached from pageStart on, so getRowData(index) in showRowDetail returns the raw fields
        // of table row index.
        saveRowData(page, pageStart);
        // Without a usable total, a short page marks the end; for example, pageStart 40 with 7
        // rows and pageSize 20 sets totalCount to 47, and loadingDown stops at counter 47.
        if (totalCount < 0 && page.length < pageSize) {
            totalCount = pageStart + page.length;
        }
        tableLayout.refreshData(rows, pageStart);
        refreshAfterLoad();
    }

    @SuppressWarnings("unchecked")
    private static Hashtable<String, String>[] newPage(int size) {
        // Java cannot create an array of a generic type, so a raw Hashtable array is cast, hence
        // the unchecked warning.
        return new Hashtable[size];
    }

    /** 有 sortField 且它是本表的一列时，一页里的行按它从大到小排（如时间新的在前）。 */
    private void sortPage(Hashtable<String, String>[] page) {
        // A sort field that is not one of this table's columns leaves the page in server order.
        if (TextUtils.isEmpty(sortField) || java.util.Arrays.asList(fieldCodes).indexOf(sortField) < 0) {
            return;
        }
        java.util.Arrays.sort(page, new java.util.Comparator<Hashtable<String, String>>() {
            @Override
            public int compare(Hashtable<String, String> a, Hashtable<String, String> b) {
                String x = a == null ? null : a.get(sortField);
                String y = b == null ? null : b.get(sortField);
                // Rows with an empty or missing value go last, and two such rows count as equal.
                if (TextUtils.isEmpty(x)) {
                    return TextUtils.isEmpty(y) ? 0 : 1;
                }
                if (TextUtils.isEmpty(y)) {
                    return -1;
                }
                // Descending text comparison, character by character: "9" sorts before "10", so
                // newest-first order holds only for values of equal width.
                return y.compareTo(x);
            }
        });
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        // Only the pending request stops the spinner and shows the network error.
        if (request == pendingRequest && tableLayout != null) {
            tableLayout.finishLoading();
            promptNetError(1);
        }
    }

    @Override
    public void netException(NetRequest request, Exception ex) {
        super.netException(request, ex);
        if (request == pendingRequest && tableLayout != null) {
            tableLayout.finishLoading();
            promptNetError(9);
        }
    }

    /** 点击第 index 行；默认显示它的详情。 */
    public void onRowClicked(QueryTable table, int index, String[] headers, String[] fields) {
        // Subclasses override this to do something other than the detail dialog.
        showRowDetail(table, index, headers, fields);
    }

    /** 详情框：每一列一行"表头：值"。 */
    public void showRowDetail(QueryTable table, int index, String[] headers, String[] fields) {
        // The dialog uses the cached raw fields, not the formatted cell text.
        Hashtable<String, String> row = getRowData(index);
        // Nothing is shown for an uncached row or when the fragment is detached from its activity.
        if (row == null || getActivity() == null) {
            return;
        }
        DialogModel model = DialogModel.create();
        // If the header and field arrays differ in length, the loop stops at the shorter one.
        for (int i = 0; i < fields.length && i < headers.length; i++) {
            String value = row.get(fields[i]);
            model.add(headers[i], value == null ? "" : value);
        }
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.warn));
        dialog.setListData(model.getTableList());
        dialog.setConfirmButton(getString(R.string.confirm), null);
        dialog.showIn(getActivity());
    }
}
