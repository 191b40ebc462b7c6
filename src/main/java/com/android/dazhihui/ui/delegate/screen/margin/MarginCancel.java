/*
 * Lists a margin account's open orders and cancels a chosen one after the user confirms it.
 * Results appear either in a paged TableLayoutGroup (when the list show mode is 0, or mode is 1)
 * or in a ListView with a load-more footer (all other cases). handleResponse tells the query reply
 * from the cancel reply by comparing the request object with the two stored requests. A row tap
 * reaches showCancelConfirm, which stores the row and opens a dialog. Confirming that dialog calls
 * sendCancelRequest, which reads the stored row. requestState marks an outstanding cancel so that
 * a failed or timed-out cancel, unlike a failed query, shows a message.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.trade.config.StockRequestFields;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.QueryTable;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The no-argument constructor sets mode 0. The int constructor sets mode to the given value, and
 * that value picks the packet codes for the query and the cancel. Mode 1 always uses the old
 * table, whatever the list show mode is.
 */
public class MarginCancel extends DelegateFragment { private DzhHeader header;

    /**
     * Paged table for the old layout. In the new list layout it is hidden, but it is still read by
     * some of the guards below.
     */
    TableLayoutGroup tableGroup;
    private LinearLayout tableContainer; // 新的列表部分
    private ImageView emptyImage; // 无数据时显示的图片
    private View rootView; // fragment视图

    private TradeRequest queryRequest;
    private TradeRequest cancelRequest;
    /**
     * Default titles. The old-table path replaces this with the lookup result, and the response
     * loop then uses its length as the column count.
     */
    private String[] columnTitles = new String[] { "名称", "委托时间", "价格",
            "状态", "委托", "成交" };
    /**
     * Field codes that match columnTitles by index. The response loop indexes both arrays with the
     * same j, so their lengths must be equal. The new list fills one text view per code, up to the
     * six text views in an item.
     */
    private String[] defaultColumnCodes = new String[] { "1037", "1039",
            "1041", "1043", "1040", "1047" };
    /**
     * Copies used for the table header. They fall back to a single blank column when the lookup
     * gives nothing.
     */
    private String[] headerNames;
    private String[] columnCodes;
    /**
     * Index of the last tapped table row. showCancelConfirm and sendCancelRequest check it against
     * the table's data size.
     */
    int currentIndex;
    /**
     * Row count asked for by the table query. refresh and loadingUp set 20, and loadingDown sets
     * 10.
     */
    int pageSize;
    /**
     * Table position where the next page starts. It is sent as the query start and also passed to
     * refreshData so the rows land at that offset.
     */
    int pageOffset;
    /**
     * Total order count from field 1289 of the latest query reply. loadingDown stops paging once
     * it reaches this count.
     */
    int totalCount;
    QueryTable selectedTableRow;

    ListView listView;
    OrderFooterAdapter loadMoreAdapter;
    /**
     * Display strings for the new list, one per order. Its size is also the start index of the
     * next new-list query.
     */
    Vector<String[]> rowValues;
    /**
     * Text colour for each row of rowValues, at the same index.
     */
    Vector<Integer> rowColors;
    LayoutInflater inflater;

    // 请求标志，-1：没有请求，1：撤单请求
    private int requestState = -1;

    private String[] allColumnTitles = new String[] { "名称", "委托时间", "价格",
            "状态", "委托", "成交", "合同号", "买卖标志", "代码", "股东代码", "交易所代码", "撤单回调参数" };
    /**
     * Codes that match allColumnTitles by position. getView and sendCancelRequest read rowDetails
     * by these fixed positions: 0 name, 1 time, 6 contract, 7 buy/sell flag, 8 code, 9 holder, 10
     * exchange, 11 cancel parameter.
     */
    private String[] extraColumnCodes = new String[] { "1037", "1039", "1041",
            "", "1040", "1047", "1042", "1026", "1036", "1019", "1003", "1800" };
    /**
     * Full field set for each new-list row. It is added at the same index as rowValues and
     * rowColors, and all three are created only on the new-list path.
     */
    Vector<String[]> rowDetails;

    /**
     * Row picked in the confirm dialog, with -1 meaning none. Only showCancelConfirm sets it, so
     * it keeps the last choice afterwards.
     */
    private int selectedRow = -1;

    /**
     * 0 uses packets 12140/12136 and lookup 12141, and 1 uses 12180/12182 and lookup 12181. With
     * any other value, queryOrders and sendCancelRequest return without sending anything.
     */
    int mode;

    public MarginCancel() {
        this.mode = 0;
    }

    public MarginCancel(int i) {
        this.mode = i;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        // The call order matters. findViews must run first because setupTable touches the views.
        // setupTable must run before queryOrders, because on the new-list path queryOrders reads
        // rowValues.size() and the vectors are created in setupTable.
        rootView = inflater.inflate(
                R.layout.trade_cancel, container, false);
        findViews();
        setupTable();
        bindScrollListener();
        queryOrders(true);
        return rootView;
    }

    private void setupTable() {

        // This condition picks the layout. Both list show mode non-zero and mode other than 1 are
        // needed for the new list, and every other case gets the table.
        if (AppConfig.getListShowMode() != 0
                && mode != 1) {
            tableGroup.setVisibility(View.GONE);
            tableContainer.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);

            // 显示列表数据
            rowColors = new Vector<Integer>();
            rowValues = new Vector<String[]>();
            rowDetails = new Vector<String[]>();
            // The inflater has to exist before OrderFooterAdapter is built, because its
            // constructor inflates the footer through this field.
            inflater = LayoutInflater.from(getActivity());

            // 设置底部加载更多视图
            loadMoreAdapter = new OrderFooterAdapter(this);
            // The footer is added before setAdapter, which older ListView versions require.
            listView.addFooterView(loadMoreAdapter.getFooterView());
            listView.setAdapter(loadMoreAdapter);
        } else {
            tableGroup.setVisibility(View.VISIBLE);
            tableContainer.setVisibility(View.GONE);

            if (mode == 0) {
                // The column titles and codes come from the lookup for the mode's query, so
                // handleResponse reads the fields named there.
                String[][] columns = StockRequestFields.lookupCodeLists("12141");
                columnTitles = columns[0];
                defaultColumnCodes = columns[1];
            } else{
                String[][] columns = StockRequestFields.lookupCodeLists("12181");
                columnTitles = columns[0];
                defaultColumnCodes = columns[1];
            }
            headerNames = columnTitles;
            columnCodes = defaultColumnCodes;
            // If either list is missing, both are replaced so the header and the codes keep the
            // same length.
            if (headerNames == null || columnCodes == null) {
                headerNames = new String[]{""};
                columnCodes = new String[]{""};
            }
            // 设置表格标头
            tableGroup.setHeaderColumn(headerNames);
            // 设置下拉加载为不可用
            tableGroup.setPullDownLoading(false);
            // 不设置可点击的列
            tableGroup.setColumnClickable(null);
            // 设置 可以连续加载
            tableGroup.setContinuousLoading(true);
            // 设置一些样式
            tableGroup.setHeaderBackgroundColor(getResources().getColor(R.color.white));
            tableGroup.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
            tableGroup.setDrawHeaderSeparateLine(false);
            tableGroup.setHeaderTextColor(getResources().getColor(R.color.gray));
            tableGroup.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));

            tableGroup.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
            tableGroup.setLeftPadding(25);
            tableGroup.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
            tableGroup.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
            tableGroup.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
            tableGroup.setFirstColumnColorDifferent(true);
            // The loading listener pages through queryOrders, and the click listener opens the
            // cancel dialog for the tapped row.
            tableGroup.setOnLoadingListener(new OrderLoadingListener(this));
            // table 的监听器
            tableGroup.setOnTableLayoutClickListener(new OrderTableClickListener(this));
        }
    }

    private void bindScrollListener() {
        // The scroll paging is attached only when the list show mode is exactly 1, and mode is not
        // checked here.
        if (AppConfig.getListShowMode() == 1) {
            listView.setOnScrollListener(new OrderScrollListener(this));
        }
    }

    private void findViews() {
        header = (DzhHeader) rootView.findViewById(R.id.addTitle);
        listView = (ListView) rootView.findViewById(R.id.lv);
        emptyImage = (ImageView) rootView.findViewById(R.id.img_nothing);
        tableGroup = (TableLayoutGroup) rootView
                .findViewById(R.id.ll_old_table);
        tableContainer = (LinearLayout) rootView.findViewById(R.id.ll_table);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse baseResponse) {
        // The parent handles the response first. Each branch below then matches the request by
        // identity, so a reply to an older, replaced request matches neither.
        super.handleResponse(request, baseResponse);
        if (baseResponse != null) {// 查询请求返回数据
            if (request == queryRequest) {
                CryptoPacket response = ((TradeResponse2) baseResponse).getPacket();
                // When the connection check fails, the reply is dropped without touching any rows.
                if (!CryptoPacket.checkConnected(response, getActivity()))
                    return;

                TradePacket requestObject = TradePacket.parse(response.getPayload());
                // A failed reply shows the server message in a centred toast and keeps the rows
                // already shown.
                if (!requestObject.isSuccess()) {
                    Toast toast = Toast.makeText(getActivity(), requestObject.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                // size counts the rows in this page only, while totalCount is the full total,
                // which the paging logic needs.
                int size = requestObject.getRowCount();//显示在列表里面的条数
                totalCount = requestObject.getInt("1289");
                if (AppConfig.getListShowMode() == 0
                        || mode == 1) {
                    //老版表格
                    // 如果没有数据的情况下,直接绘制图片
                    int count = requestObject.getRowCount();
                    // The no-record background appears only when nothing has been loaded at all,
                    // so an empty later page leaves the existing rows in place.
                    if (count == 0 && tableGroup.getDataModel().size() == 0) {
                        tableGroup.setBackgroundResource(R.drawable.norecord);
                        return;
                    }
                    //设置表格背景为白色
                    tableGroup.setBackgroundColor(getResources().getColor(R.color.white));
                    // 首先是我们要准备数据
                    List<QueryTable> tableRows = new ArrayList<QueryTable>();
                    if (count > 0) {
                        // 循环遍历数据
                        for (int i = 0; i < count; i++) {
                            QueryTable tableRow = new QueryTable();
                            String[] rows = new String[columnTitles.length];
                            int[] colors = new int[columnTitles.length];
                            for (int j = 0; j < columnTitles.length; j++) {
                                // 获得我们要显示的字段
                                String text;
                                // A missing or unreadable field falls back to "--", so every
                                // column still gets text.
                                try {
                                    text = requestObject.getString(i, defaultColumnCodes[j]).trim();
                                    if (text == null) {
                                        text = "--";
                                    }
                                } catch (Exception e) {
                                    text = "--";
                                }
                                // 买入、卖出的时候文字颜色不同
                                String title = requestObject.getString(i, "1026");
                                int color;
                                if (title == null) {
                                    color = Color.BLACK;
                                } else if (title.equals("0")) {
                                    color = Color.RED;
                                } else {
                                    color = getResources().getColor(R.color.bule_color);
                                }
                                // Formatting is chosen by the field code, so each column is
                                // formatted by its own code.
                                text = TradeUtils.formatValue(defaultColumnCodes[j],text);
                                // 设置列表颜色
                                rows[j] = text;
                                colors[j] = color;
                            }
                            // 设置显示
                            tableRow.data = rows;
                            // 设置颜色
                            tableRow.colors = colors;
                            // 设置要显示的数据
                            tableRows.add(tableRow);
                        }
                        // 回调，显示数据
                        saveRowData(requestObject, pageOffset);
                        tableGroup.refreshData(tableRows, pageOffset);
                    }
                } else {
                    //新版列表
                    loadMoreAdapter.setTotalCount(totalCount);//设置一下总数
                    // The empty image appears only when both this page and the list so far are
                    // empty. Removing the footer then stops the list from offering more.
                    if (size == 0 && rowValues.size() == 0) {
                        // 如果总条目是第一页并且是空视图则显示图片
                        emptyImage.setVisibility(View.VISIBLE);
                        // 如果为空的话则移除 "加载更多"布局
                        listView.removeFooterView(loadMoreAdapter.getFooterView());
                        return;
                    }
                    emptyImage.setVisibility(View.INVISIBLE);

                    // 做判断如果当前长度+size 大于等于totalCount 则移除
                    if (rowValues.size() + size >= totalCount) {
                        // 已全部加载则移除 "加载更多"布局
                        listView.removeFooterView(loadMoreAdapter.getFooterView());
                    }
                    // 这里是设置数据
                    if (size > 0) {

                        for (int i = 0; i < size; i++) {

                            String[] ss = new String[defaultColumnCodes.length];
                            String[] detail = new String[extraColumnCodes.length];
                            for (int j = 0; j < defaultColumnCodes.length; j++) {
                                ss[j] = requestObject.getString(i, defaultColumnCodes[j]) == null ? ""
                                        : requestObject.getString(i, defaultColumnCodes[j]);
                            }

                            int color = 0;
                            // A field missing from the reply becomes an empty string. The colour
                            // is red only for a buy/sell flag of "0", and any other value,
                            // including a missing one, gives blue.
                            for (int j = 0; j < extraColumnCodes.length; j++) {
                                detail[j] = requestObject.getString(i,
                                        extraColumnCodes[j]) == null ? ""
                                        : requestObject.getString(i, extraColumnCodes[j]);
                                if (extraColumnCodes[j].equals("1026")) {
                                    color = detail[j].equals("0") ? Color.RED
                                            : Color.BLUE;
                                }
                            }
                            // All three vectors grow together, so a position in the adapter points
                            // to the same order in each.
                            rowDetails.add(detail);
                            rowValues.add(ss);
                            rowColors.add(new Integer(color));
                        }
                    }
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }

            // 返回的撤单的结果
            if (request == cancelRequest) {
                CryptoPacket response = ((TradeResponse2) baseResponse).getPacket();
                // requestState is cleared only after the reply passes the connection check, so a
                // failed check leaves a cancel marked as pending.
                if (!CryptoPacket.checkConnected(response, getActivity()))
                    return;
                requestState = -1;

                TradePacket requestObject = TradePacket.parse(response.getPayload());
                // 判断撤单成功和失败
                if (requestObject.isSuccess()) {
                    ConfirmDialog confirmDialog = new ConfirmDialog();
                    // The dialog text is field 1208 from the first row of the reply.
                    confirmDialog.setContentText(requestObject.getString(0, "1208"));
                    confirmDialog.setConfirmButton(getString(R.string.confirm), new CancelResultConfirmListener(this));
                    // The dialog cannot be dismissed without pressing confirm, and its listener
                    // refreshes the list to reflect the cancel.
                    confirmDialog.setCancelable(false);
                    confirmDialog.showIn(getActivity());
                } else {
                    Toast toast = Toast.makeText(getActivity(), requestObject.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
    }

    // 确定撤单的时候
    private void showCancelConfirm(final int row) {

        // On the new-list path, rows cannot be shown before setupTable has created the vectors.
        if (mode != 1 && AppConfig.getListShowMode() == 1
                && rowDetails == null) {
            return;
        }
        // On the table path the guard checks currentIndex, which the table click listener sets to
        // the same index before calling this method.
        if ((AppConfig.getListShowMode() == 0 || mode == 1)
                && (currentIndex < 0 || currentIndex >= tableGroup.getDataModel().size())) {
            return;
        }

        this.selectedRow = row;
        String message = "";

        if (AppConfig.getListShowMode() == 0 || mode == 1) {
            Hashtable<String, String> result = getRowData(row);
            message += "证券代码:" + (result.get("1036") == null ? "" : result.get("1036")) + "\n";
            message += "证券名称:" + (result.get("1037") == null ? "" : result.get("1037")) + "\n";
            message += "股东代码:" + (result.get("1019") == null ? "" : result.get("1019")) + "\n";
            // Mode 0 shows the time, buy/sell text and price. Mode 1 shows the business name from
            // field 1083 instead.
            if (mode == 0) {
                message += "委托时间:" + (result.get("1039") == null ? "" : result.get("1039")) + "\n";
                message += "买卖说明:" + (result.get("1027") == null ? "" : result.get("1027")) + "\n";
                message += "委托价格:" + (result.get("1041") == null ? "" : result.get("1041")) + "\n";
            } else {
                message += "业务名称:" + (result.get("1083") == null ? "" : result.get("1083")) + "\n";
            }
            message += "委托数量:" + (result.get("1040") == null ? "" : result.get("1040")) + "\n";
            message += "合同号:" + (result.get("1042") == null ? "" : result.get("1042")) + "\n";
        } else {
            // The new list shows only the name, time and contract number, taken from rowDetails
            // positions 0, 1 and 6.
            message += "证券名称:" + rowDetails.get(row)[0] + "\n";
            message += "委托时间:" + rowDetails.get(row)[1] + "\n";
            message += "合同号:" + rowDetails.get(row)[6] + "\n";
        }


        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(getString(R.string.ifwantcancel));
        confirmDialog.setContentText(message);
        // Confirming leads to sendCancelRequest, which reads the selectedRow stored above.
        confirmDialog.setConfirmButton(getString(R.string.confirm), new CancelConfirmListener(this));
        confirmDialog.setCancelButton(getString(R.string.cancel), null);
        confirmDialog.showIn(getActivity());
    }

    /**
     * The guards are checked again here because the dialog confirms later, after login or data may
     * have changed.
     */
    final void sendCancelRequest() {
        if (!TradeUtils.isLoggedIn())
            return;
        if (mode != 1 && AppConfig.getListShowMode() == 1
                && rowDetails == null) {
            return;
        }
        if (selectedRow == -1) {
            return;
        }
        // The table index is checked again only when the list show mode is 0.
        if (AppConfig.getListShowMode() == 0) {
            if (currentIndex < 0 || currentIndex >= tableGroup.getDataModel().size()) {
                return;
            }
        }

        String securityCode;
        String securityName;
        String orderBs;
        String orderNumber;
        String holderID;
        String exchangeNumber;
        String withdrawFlag;
        String bizNo = null;
        // In the new list, fields come from rowDetails by fixed position. In the table, they come
        // from getRowData by field code. bizNo is filled only on the table path, and mode 1, the
        // only mode that sends it, always takes that path.
        if (AppConfig.getListShowMode() != 0 && mode != 1) {
            securityCode = rowDetails.get(selectedRow)[8];
            securityName = rowDetails.get(selectedRow)[0];
            orderBs = rowDetails.get(selectedRow)[7];
            orderNumber = rowDetails.get(selectedRow)[6];
            holderID = rowDetails.get(selectedRow)[9];
            exchangeNumber = rowDetails.get(selectedRow)[10];
            withdrawFlag = rowDetails.get(selectedRow)[11];
        } else {
            Hashtable<String, String> result = getRowData(selectedRow);
            securityCode = result.get("1036") == null ? "" : result.get("1036");
            securityName = result.get("1037") == null ? "" : result.get("1037");
            orderBs = result.get("1026") == null ? "" : result.get("1026");
            orderNumber = result.get("1042") == null ? "" : result.get("1042");
            holderID = result.get("1019") == null ? "" : result.get("1019");
            bizNo = result.get("1021") == null ? "" : result.get("1021");
            exchangeNumber = result.get("1003") == null ? "" : result.get("1003");
            withdrawFlag = result.get("1800") == null ? "" : result.get("1800");
        }

        // This is set before sending so that netException and handleTimeout can tell a pending
        // cancel apart from a query.
        requestState = 1;

        TradePacket tradeRequest = null;
        if (mode == 0) {
            // The mode 0 cancel packet carries the full order identity plus the cancel parameter
            // from field 1800.
            tradeRequest = TradeUtils.createPacket("12136")
                    .put("1212", "1")
                    .put("1036", securityCode)
                    .put("1037", securityName)
                    .put("1026", orderBs)
                    .put("1042", orderNumber)
                    .put("1019", holderID)
                    .put("1003", exchangeNumber)
                    .put("1800", withdrawFlag);
        } else if (mode == 1) {
            // The mode 1 cancel packet sends the code, contract, holder, business number and
            // cancel parameter.
            tradeRequest = TradeUtils.createPacket("12182")
                    .put("1036", securityCode)
                    .put("1042", orderNumber)
                    .put("1019", holderID)
                    .put("1021", bizNo)
                    .put("1800", withdrawFlag);
        } else {
            return;
        }
        // The request is stored in cancelRequest so handleResponse can recognise its reply by
        // identity. It is sent with true, as the first query is, while paging queries pass false.
        CryptoPacket[] packets = {new CryptoPacket(tradeRequest.getBytes())};
        cancelRequest = new TradeRequest(packets);
        registRequestListener(cancelRequest);
        sendRequest(cancelRequest, true);
    }

    public void showMessage(String toastInfo) {
        // The toast is posted through runOnUiThread, so callers do not need to be on the UI
        // thread.
        getActivity().runOnUiThread(new CancelMessageRunnable(this, toastInfo));
    }

    /**
     * Nothing is sent unless the user is logged in. The start and count come from rowValues.size()
     * and 20 in the new list, or from pageOffset and pageSize in the table. For example, with 40
     * rows already in the list the next request starts at 40.
     */
    private void queryOrders(boolean show) {
        if (TradeUtils.isLoggedIn()) {
            int requestStart = 0;
            int requestCount = 0;
            if (AppConfig.getListShowMode() != 0
                    && mode != 1) {
                requestStart = rowValues.size();
                requestCount = 20;
            } else {
                requestStart = pageOffset;
                requestCount = pageSize;
            }

            TradePacket tradeRequest = null;
            if (mode == 0) {
                tradeRequest = TradeUtils.createPacket("12140").putInt("1206",
                        requestStart).putInt("1277", requestCount).put(
                        "1036", "").put("1026", "");
            } else if (mode == 1) {
                // The mode 1 query packet carries neither a start nor a count.
                tradeRequest = TradeUtils.createPacket("12180").put("1214", "1").put("1036", "").put("1026", "");
            } else {
                return;
            }
            CryptoPacket[] packets = {new CryptoPacket(tradeRequest.getBytes())};

            // Replacing queryRequest means only the newest query's reply is handled as a query.
            queryRequest = new TradeRequest(packets);
            registRequestListener(queryRequest);
            sendRequest(queryRequest, show);
        }
    }

    @Override
    public void refresh() {
        // 新版分支
        if (AppConfig.getListShowMode() != 0&&
                mode != 1) {
            // 清空所有的数据
            rowColors.removeAllElements();
            rowValues.removeAllElements();
            rowDetails.removeAllElements();
            // The footer is removed if still attached and added back, since a finished or empty
            // load may have removed it. The rows are cleared first so the next query starts from 0.
            listView.removeFooterView(loadMoreAdapter.getFooterView());
            listView.addFooterView(loadMoreAdapter.getFooterView());
        } else {
            // 重置页号，页码
            pageOffset = 0;
            pageSize = 20;
            tableGroup.clearData();
        }
        queryOrders(true);
    }

    @Override
    public void netException(NetRequest request, Exception exception) {
        // Only a pending cancel gets a message, because the user has to check whether it was
        // submitted. A failed query just closes the loading dialog.
        getLoadingDialog().dismiss();
        switch (requestState) {
            case 1:// 撤单请求
                showMessage("请求超时，请查看委托查询，确认是否成功提交 。");
                break;
            default:
                break;
        }
        requestState = -1;
    }

    @Override
    public void handleTimeout(NetRequest request) {
        // This handles a timeout the same way as a network error, and both reset requestState to
        // -1 afterwards.
        getLoadingDialog().dismiss();
        switch (requestState) {
            case 1:// 撤单请求
                showMessage("请求超时，请查看委托查询，确认是否成功提交 。");
                break;
            default:
                break;
        }
        requestState = -1;
    }

    @Override
    public void show() {
        super.show();
        // Because && binds tighter than ||, refresh runs when the new-list vectors exist, or when
        // the table path applies and the table exists. This keeps refresh from using objects that
        // onCreateView has not built yet.
        if (mode != 1
                && AppConfig.getListShowMode() == 1
                && rowDetails != null && rowValues != null && rowColors != null
                || (AppConfig.getListShowMode() == 0 || mode == 1)
                && tableGroup != null) {
            refresh();
        }
    }

    /** 新版列表的适配器, 列表底部带 "加载更多" */
    static class OrderFooterAdapter extends BaseAdapter {
        private final MarginCancel screen;
        private final View footerView;
        private int totalCount;

        OrderFooterAdapter(MarginCancel screen) {
            this.screen = screen;
            footerView = screen.inflater.inflate(R.layout.trade_list_footer, null);
        }

        View getFooterView() {
            return footerView;
        }

        /**
         * handleResponse sets this on each new-list reply, and the scroll listener compares the
         * loaded row count against it.
         */
        void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        int getTotalCount() {
            return totalCount;
        }

        @Override
        public int getCount() {
            return screen.rowValues.size();
        }

        @Override
        public Object getItem(int position) {
            return screen.rowValues.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled view gets all its text, colour and click listener set again, so nothing
            // from its previous position remains.
            if (convertView == null) {
                convertView = screen.inflater.inflate(R.layout.trade_cancel_item, null);
            }
            int[] ids = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6};
            String[] row = screen.rowValues.get(position);
            for (int i = 0; i < ids.length && i < row.length; i++) {
                TextView text = (TextView) convertView.findViewById(ids[i]);
                text.setText(row[i]);
                text.setTextColor(screen.rowColors.get(position));
            }
            // Position 7 of the row details is the buy/sell flag: "0" shows the buy icon and any
            // other value the sell icon.
            convertView.findViewById(R.id.img_buyorsell).setBackgroundResource(
                    screen.rowDetails.get(position)[7].equals("0") ? R.drawable.wt_buy_small : R.drawable.wt_sell_small);
            // A new listener is set on each bind, so a recycled view's cancel button opens the
            // dialog for its current position.
            convertView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    screen.showCancelConfirm(position);
                }
            });
            return convertView;
        }
    }

    /** 老版表格翻页: 上拉从头取20条, 下拉接着取10条, 取满总数为止 */
    static class OrderLoadingListener implements TableLayoutGroup.LoadingListener {
        private final MarginCancel screen;

        OrderLoadingListener(MarginCancel screen) {
            this.screen = screen;
        }

        @Override
        public void loadingUp() {
            screen.pageOffset = 0;
            screen.pageSize = 20;
            screen.queryOrders(false);
        }

        @Override
        public void loadingDown(int counter) {
            if (counter >= screen.totalCount) {
                screen.tableGroup.finishLoading();
                return;
            }
            screen.pageOffset = counter;
            screen.pageSize = 10;
            screen.queryOrders(false);
        }
    }

    /** 点一行即问是否撤单 */
    static class OrderTableClickListener implements TableLayoutGroup.TableClickListener {
        private final MarginCancel screen;

        OrderTableClickListener(MarginCancel screen) {
            this.screen = screen;
        }

        @Override
        public void onTableHeaderClick(int column) {
        }

        @Override
        public void onTablePlateClick(TableLayoutGroup.TableRow2 row) {
        }

        @Override
        public void onTableRowClick(TableLayoutGroup.TableRow2 row, int rowIndex) {
            screen.currentIndex = rowIndex;
            screen.selectedTableRow = (QueryTable) row;
            screen.showCancelConfirm(rowIndex);
        }

        @Override
        public void onTableColumnClick(TableLayoutGroup.TableRow2 row, int rowIndex, int columnIndex) {
        }
    }

    /** 新版列表滚到底部时取下一页 */
    static class OrderScrollListener implements AbsListView.OnScrollListener {
        private final MarginCancel screen;

        OrderScrollListener(MarginCancel screen) {
            this.screen = screen;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
                    && screen.rowValues.size() < screen.loadMoreAdapter.getTotalCount()) {
                screen.queryOrders(false);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /** 撤单结果确认后重新查询 */
    static class CancelResultConfirmListener implements ConfirmDialog.ConfirmListener {
        private final MarginCancel screen;

        CancelResultConfirmListener(MarginCancel screen) {
            this.screen = screen;
        }

        @Override
        public void onListener() {
            screen.refresh();
        }
    }

    /** 确认撤单 */
    static class CancelConfirmListener implements ConfirmDialog.ConfirmListener {
        private final MarginCancel screen;

        CancelConfirmListener(MarginCancel screen) {
            this.screen = screen;
        }

        @Override
        public void onListener() {
            screen.sendCancelRequest();
        }
    }

    /**
     * Builds the toast when the runnable runs, using the screen's activity at that moment.
     */
    static class CancelMessageRunnable implements Runnable {
        private final MarginCancel screen;
        private final String message;

        CancelMessageRunnable(MarginCancel screen, String message) {
            this.screen = screen;
            this.message = message;
        }

        @Override
        public void run() {
            Toast.makeText(screen.getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
