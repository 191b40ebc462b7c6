/*
 * Lists cancellable trade entrusts and sends a cancel request for the one the user confirms.
 * AppConfig.getListShowMode() chooses the display: mode 0 fills a TableLayoutGroup with paged
 * rows, and any other mode fills a ListView through CancelListAdapter from three parallel vectors.
 * requestList sends a paged query, and handleResponse appends the returned rows and tracks whether
 * more pages exist. A row tap or a row's cancel button leads to showCancelConfirm, whose confirm
 * button calls sendCancelRequest. A successful cancel clears the list and queries again from the
 * first row, and pendingAction marks a cancel in flight so that timeouts and network errors can
 * warn the user.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 交易撤单界面
 */

public class CancelEntrustScreen extends DelegateFragment {
    private View rootView;
    private TradeRequest queryRequest;
    private TradeRequest cancelRequest;
    /**
     * Set to 1 while a cancel request is outstanding. It goes back to -1 when its reply, a timeout
     * or a network error arrives, and only the value 1 makes handleTimeout and netException warn
     * the user.
     */
    private int pendingAction = -1;
    private ListView listView;
    private ImageView emptyImage;
    private TableLayoutGroup oldTable;
    private LinearLayout tableLayout;
    private LayoutInflater inflater;
    private CancelListAdapter adapter;
    /**
     * Header text and field ids for the table. In mode 0, setupTable replaces both with the lists
     * looked up for 11133, while the ListView path keeps these six ids, one per text view in each
     * row.
     */
    private String[] columnNames = {"名称", "委托时间", "价格", "状态", "委托", "成交"};
    private String[] columnFieldIds = {"1037", "1039", "1041", "1043", "1040", "1047"};
    /**
     * Field ids copied into each rowValues entry, so a position here is the index used elsewhere:
     * 0 holds 1037, 6 holds 1042, 7 holds 1026 (which picks buy or sell), and 8 to 11 hold 1036,
     * 1019, 1003 and 1800 for the cancel packet.
     */
    private String[] allFieldIds = {"1037", "1039", "1041", "", "1040", "1047", "1042", "1026", "1036","1019", "1003","1800"};
    /**
     * ListView-path storage: rowColors, displayRows and rowValues grow together with one entry per
     * row in the same order, so one position indexes all three.
     */
    private Vector<Integer> rowColors;
    private Vector<String[]> displayRows;
    private Vector<String[]> rowValues;
    private String[] headerTitles;
    private String[] headerFieldIds;
    /**
     * Mode 0 paging window: startOffset is the first row requested and pageSize the row count,
     * which is 20 for a fresh load and 10 for each later page.
     */
    private int startOffset;
    private int pageSize;
    /**
     * Set from each query reply when no total is given. It is true when the reply filled a whole
     * page, which lets scrolling request the next one.
     */
    private boolean hasMoreData;
    private TableLayoutGroup.TableRow2 selectedRowItem;
    /**
     * Row last tapped in the table. sendCancelRequest and showCancelConfirm refuse a value outside
     * the table's data model.
     */
    private int selectedRow;
    /**
     * Row chosen in showCancelConfirm and read by sendCancelRequest. It stays -1 until a row is
     * chosen, and -1 blocks the cancel.
     */
    private int cancelIndex = -1;
    /**
     * Total row count from field 1289 of the last query reply. A value of -1 switches paging to
     * the page-was-full test through hasMoreData.
     */
    private int totalCount = -1;

    /**
     * 查找控件
     */
    private void findViews() {
        DzhHeader mTitle = (DzhHeader) rootView.findViewById(R.id.addTitle);
        listView = (ListView) rootView.findViewById(R.id.lv);
        emptyImage = (ImageView) rootView.findViewById(R.id.img_nothing);
        oldTable = (TableLayoutGroup) rootView.findViewById(R.id.ll_old_table);
        tableLayout = (LinearLayout) rootView.findViewById(R.id.ll_table);
    }

    /*
     * 初始化表格
     */
    private void setupTable() {
        // Mode 0 uses the TableLayoutGroup with its loading callbacks. Any other mode hides it and
        // uses the ListView, with a footer shown while more rows may follow.
        if (AppConfig.getListShowMode() == 0) {
            oldTable.setVisibility(View.VISIBLE);
            tableLayout.setVisibility(View.GONE);
            // Mode 0 takes its column titles and field ids from the lookup for 11133: row 0 holds
            // the titles and row 1 the ids.
            String[][] tempValue = StockRequestFields.lookupCodeLists("11133");

            columnNames = tempValue[0];

            columnFieldIds = tempValue[1];

            headerTitles = columnNames;
            headerFieldIds = columnFieldIds;
            // If the lookup gave no titles or ids, a single blank column keeps the header and the
            // row loops working with non-null arrays.
            if (headerTitles == null || headerFieldIds == null) {
                headerTitles = new String[]{""};
                headerFieldIds = new String[]{""};
                columnNames = headerTitles;
                columnFieldIds = headerFieldIds;
            }
            oldTable.setHeaderColumn(headerTitles);

            oldTable.setPullDownLoading(false);// 设置表格下拉刷新
            oldTable.setColumnClickable(null);
            oldTable.setContinuousLoading(true);
            oldTable.setHeaderBackgroundColor(getResources().getColor(R.color.white));
            oldTable.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
            oldTable.setDrawHeaderSeparateLine(false);
            oldTable.setHeaderTextColor(getResources().getColor(R.color.gray));
            oldTable.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
            oldTable.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
            oldTable.setLeftPadding(25);
            oldTable.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
            oldTable.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
            oldTable.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
            oldTable.setFirstColumnColorDifferent(true);

            oldTable.setOnLoadingListener(new com.android.dazhihui.ui.widget.TableLayoutGroup.LoadingListener() {

                @Override
                public void loadingDown(int currentCount) {
                    // Loading stops once every row is loaded (without a server total, once the last
                    // page was short); otherwise the next page starts at the rows already shown
                    // with a page size of 10.
                    if (totalCount == -1 ? !hasMoreData : currentCount >= totalCount) {
                        oldTable.finishLoading();
                    } else {
                        pageSize = 10;
                        startOffset = currentCount;
                        requestList(false);
                    }
                }

                @Override
                public void loadingUp() {
                    // Pulling up reloads from row 0 with the first-page size of 20.
                    pageSize = 20;// 初始化值
                    startOffset = 0;
                    requestList(false);
                }
            });// 滚动条加载

            oldTable.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
                @Override
                public void onTableHeaderClick(int column) {
                }

                @Override
                public void onTableColumnClick(TableLayoutGroup.TableRow2 view, int row, int column) {
                }

                @Override
                public void onTableRowClick(TableLayoutGroup.TableRow2 v, int row) {
                    // The tapped row is kept so sendCancelRequest can check it against the table
                    // size before cancelling.
                    selectedRow = row;
                    selectedRowItem = v;
                    showCancelConfirm(row);
                }

                @Override
                public void onTablePlateClick(TableLayoutGroup.TableRow2 v) {
                }
            });
        } else {
            oldTable.setVisibility(View.GONE);
            tableLayout.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);

            // The vectors and inflater must exist before the adapter is built, since its
            // constructor inflates the footer and getCount reads displayRows.
            rowColors = new Vector<>();
            displayRows = new Vector<>();
            rowValues = new Vector<>();
            inflater = LayoutInflater.from(getActivity());
            adapter = new CancelListAdapter();
            // The footer is attached before setAdapter, which older Android versions require for a
            // ListView footer.
            listView.addFooterView(adapter.getFooterView());
            listView.setAdapter(adapter);
        }
    }

    private void setupScrollListener() {
        // Only mode 1 pages by scrolling, and each next page is asked for when scrolling stops.
        if (AppConfig.getListShowMode() == 1) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // Without a server total, a full last page is enough to ask for more,
                        // wherever the list is scrolled.
                        if (totalCount == -1) {
                            if (hasMoreData) {
                                requestList(false);
                            }
                        } else {
                            // With a total, the next page is asked for only when the last item is
                            // in view and fewer rows than the total are held. For example, 40 rows
                            // held of 45 requests rows from 40 onward.
                            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                                if (displayRows.size() < adapter.getTotalCount()) {
                                    requestList(false);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }

    /**
     * 发送撤单请求
     */
    private void sendCancelRequest() {
        // Nothing is sent when not logged in or when no row has been chosen. In mode 0, nothing is
        // sent either when the tapped row lies outside the table.
        if (!TradeUtils.isLoggedIn())
            return;
        if (AppConfig.getListShowMode() == 1 && rowValues == null || cancelIndex == -1)// 判断是否可以进行撤单
            return;
        if (AppConfig.getListShowMode() == 0) {
            if (selectedRow < 0 || selectedRow >= oldTable.getDataModel().size())
                return;
        }

        String zqdm = "";// 股票代码
        String zqmc = "";// 股票名称
        String mmbz = "";
        String hth = "";
        String gddm = "";
        String wth = "";//委托号
        String jys = "";//交易所

        if (AppConfig.getListShowMode() == 0) {
            // Mode 0 reads the row's fields by id through getRowData and sends an empty string for
            // any field the row lacks.
            Hashtable<String, String> entrutTurnValues = getRowData(cancelIndex);
            zqdm = entrutTurnValues.get("1036") == null ? "" : entrutTurnValues.get("1036");
            zqmc = entrutTurnValues.get("1037") == null ? "" : entrutTurnValues.get("1037");
            mmbz = entrutTurnValues.get("1026") == null ? "" : entrutTurnValues.get("1026");
            hth = entrutTurnValues.get("1042") == null ? "" : entrutTurnValues.get("1042");
            gddm = entrutTurnValues.get("1019") == null ? "" : entrutTurnValues.get("1019");
            wth = entrutTurnValues.get("1003") == null ? "" : entrutTurnValues.get("1003");
            jys = entrutTurnValues.get("1800") == null ? "" : entrutTurnValues.get("1800");
        } else {
            // The ListView path reads the same fields by their positions in allFieldIds.
            zqdm = rowValues.get(cancelIndex)[8];
            zqmc = rowValues.get(cancelIndex)[0];
            mmbz = rowValues.get(cancelIndex)[7];
            hth = rowValues.get(cancelIndex)[6];
            gddm = rowValues.get(cancelIndex)[9];
            wth = rowValues.get(cancelIndex)[10];
            jys = rowValues.get(cancelIndex)[11];
        }

        // Marked before sending, so a timeout or network error on this request tells the user to
        // check whether the cancel went through.
        pendingAction = 1;
        TradePacket tPack = TradeUtils.createPacket("11114");
        // The cancel packet repeats the row's fields under the same ids they had in the query
        // reply, plus field 1212 set to 1.
        tPack.setString("1212", "1");
        tPack.setString("1036", zqdm);
        tPack.setString("1037", zqmc);
        tPack.setString("1026", mmbz);
        tPack.setString("1042", hth);
        tPack.setString("1019", gddm);
        tPack.setString("1003", wth);// 委托号
        tPack.setString("1800", jys);
        CryptoPacket[] packets = new CryptoPacket[]{new CryptoPacket(tPack.getData())};
        cancelRequest = new TradeRequest(packets);
        registRequestListener(cancelRequest);
        // Sent with the loading flag true. The reply arrives in handleResponse and matches
        // cancelRequest.
        sendRequest(cancelRequest, true);
    }

    /**
     * 显示撤单确认框
     *
     * @param index
     */
    private void showCancelConfirm(final int index) {
        // Leaves without a dialog when the ListView data is not yet built or the tapped table row
        // is out of range.
        if (AppConfig.getListShowMode() == 1 && rowValues == null) {
            return;
        }
        if (AppConfig.getListShowMode() == 0) {
            if (selectedRow < 0 || selectedRow >= oldTable.getDataModel().size())
                return;
        }
        // Saved before the dialog opens because the confirm callback calls sendCancelRequest,
        // which reads this index rather than a parameter.
        cancelIndex = index;
        DialogModel dm = DialogModel.create();
        // Mode 0 shows eight fields read by id. The ListView path shows name, time and field 1042
        // from rowValues positions 0, 1 and 6.
        if (AppConfig.getListShowMode() == 0) {
            Hashtable<String, String> entrutTurnValues = getRowData(index);
            dm.add("证券代码:", entrutTurnValues.get("1036"));
            dm.add("证券名称:", entrutTurnValues.get("1037"));
            dm.add("股东代码:", entrutTurnValues.get("1019"));
            dm.add("委托时间:", entrutTurnValues.get("1039"));
            dm.add("买卖说明:", entrutTurnValues.get("1027"));
            dm.add("委托价格:", entrutTurnValues.get("1041"));
            dm.add("委托数量:", entrutTurnValues.get("1040"));
            dm.add("合同号:", entrutTurnValues.get("1042"));
        } else {
            dm.add("证券名称:", rowValues.get(index)[0]);
            dm.add("委托时间:", rowValues.get(index)[1]);
            dm.add("合同号:", rowValues.get(index)[6]);
        }
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.ifwantcancel));
        dialog.setListData(dm.getTableList());
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {

            @Override
            public void onListener() {
                sendCancelRequest();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(getActivity());
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // The base class sees every reply first, and a null response ends here.
        super.handleResponse(request, response);
        if (response == null)
            return;
        // A query reply appends rows either to the table or to the ListView vectors, depending on
        // the mode.
        if (request == queryRequest) {
            TradeResponse2 tResponse = (TradeResponse2) response;
            CryptoPacket cPack = tResponse.getTradePack();

            // Returns early when checkConnected rejects the packet, leaving the list as it was.
            if (!CryptoPacket.checkConnected(cPack, getActivity())) {
                return;
            }
            byte[] bs = cPack.getPayload();
            TradePacket tPack = TradePacket.parse(bs);
            // A failed query shows the server message in a centred toast and adds no rows.
            if (!tPack.isOk()) {
                Toast tt = Toast.makeText(getActivity(), tPack.getMessage(), Toast.LENGTH_SHORT);
                tt.setGravity(Gravity.CENTER, 0, 0);
                tt.show();
                return;
            }

            // rowCount is the number of rows in this reply, not the total.
            int rowCount = tPack.getRowCount();
            totalCount = tPack.getInt("1289");
            // Without a total, more pages are assumed only when the reply was full: 20 rows in the
            // ListView path or pageSize rows in mode 0. So pageSize 10 with 7 rows returned ends
            // loading.
            if (totalCount == -1) {
                if (AppConfig.getListShowMode() == 1) {
                    if (rowCount == 20) {
                        hasMoreData = true;
                    } else {
                        hasMoreData = false;
                    }
                } else {
                    if (rowCount == pageSize) {
                        hasMoreData = true;
                    } else {
                        hasMoreData = false;
                    }
                }
            }
            if (AppConfig.getListShowMode() == 0) {
                rowCount = tPack.getRowCount();
                // The no-record background is shown only when the reply is empty and the table
                // holds nothing. An empty later page keeps the rows already shown.
                if (rowCount == 0 && oldTable.getDataModel().size() == 0) {
                    oldTable.setBackgroundResource(R.drawable.norecord);
                    return;
                } else {
                    oldTable.setBackgroundColor(getResources().getColor(R.color.white));
                }
                if (rowCount > 0) {
                    // Each reply row becomes a TableRow2 with one value and one colour per column,
                    // and a field that throws while being read becomes "--".
                    List<TableLayoutGroup.TableRow2> temp = new ArrayList<>();
                    for (int i = 0; i < rowCount; i++) {
                        TableLayoutGroup.TableRow2 header = new TableLayoutGroup.TableRow2();
                        String[] values = new String[columnNames.length];
                        int[] colors = new int[columnNames.length];

                        for (int j = 0; j < columnNames.length; j++) {
                            try {
                                values[j] = tPack.getString(i, columnFieldIds[j]).trim();
                                if (values[j] == null) {
                                    values[j] = "--";
                                }// 得到单元格的字段内容
                            } catch (Exception e) {
                                values[j] = "--";
                            }
                            // Every cell of a row takes the same colour: red when field 1026 is
                            // "0", and otherwise the blue colour resource.
                            String temp1 = tPack.getString(i, "1026");
                            int color;
                            if (temp1 != null && temp1.equals("0")) {
                                color = Color.RED;
                            } else {
                                color = getResources().getColor(R.color.bule_color);
                            }
                            // Each value passes through TradeUtils.formatValue with its field id
                            // before display.
                            values[j] = TradeUtils.formatValue(columnFieldIds[j], values[j]);
                            colors[j] = color;

                        }
                        header.data = values;
                        header.colors = colors;
                        temp.add(header);
                    }

                    // Both saveRowData and refreshData are given startOffset, the first row this
                    // page was requested from, so a later page lands after the rows already held.
                    saveRowData(tPack, startOffset);
                    oldTable.refreshData(temp, startOffset);
                }
            } else {
                // The adapter's copy of the total is what the scroll listener compares displayRows
                // against.
                adapter.setTotalCount(totalCount);
                // The empty image appears only when nothing has ever been loaded. An empty later
                // page leaves the list as it is.
                if (rowCount == 0 && displayRows.size() == 0) {
                    emptyImage.setVisibility(View.VISIBLE);
                    listView.removeFooterView(adapter.getFooterView());
                    return;
                } else {
                    emptyImage.setVisibility(View.INVISIBLE);
                }
                // For example, 20 rows held plus 20 arriving against a total of 45 keeps the
                // footer, while 40 plus 5 removes it.
                if (displayRows.size() + rowCount >= totalCount) {
                    // 数据请求完毕
                    listView.removeFooterView(adapter.getFooterView());
                }
                if (rowCount > 0) {
                    for (int i = 0; i < rowCount; i++)
                    {
                        // values holds only the six displayed columns, and rowValue holds every id
                        // in allFieldIds. Both use an empty string for a missing field.
                        String[] values = new String[columnFieldIds.length];
                        String[] rowValue = new String[allFieldIds.length];
                        for (int j = 0; j < columnFieldIds.length; j++)// 将我要在列表显示的字段显示到列表上去，而不是展示所有字段
                        {
                            if (tPack.getString(i, columnFieldIds[j]) == null) {
                                values[j] = "";
                            } else {
                                values[j] = tPack.getString(i, columnFieldIds[j]);
                            }


                        }
                        int color = 0;
                        for (int k = 0; k < allFieldIds.length; k++) {
                            if (tPack.getString(i, allFieldIds[k]) == null) {
                                rowValue[k] = "";
                            } else {
                                rowValue[k] = tPack.getString(i, allFieldIds[k]);
                            }

                            // The row colour is red when field 1026 is "0" and blue otherwise.
                            if (allFieldIds[k].equals("1026")) {
                                if (rowValue[k].equals("0")) {
                                    color = Color.RED;
                                } else {
                                    color = Color.BLUE;
                                }
                            }
                        }
                        rowValues.add(rowValue);
                        displayRows.add(values);
                        rowColors.add(new Integer(color));
                    }
                }

                adapter.notifyDataSetChanged();
            }

        }
        // A cancel reply clears pendingAction once the connection check passes. Success shows the
        // server text from field 1208, and failure shows a toast.
        if (request == cancelRequest) {
            TradeResponse2 tResponse = (TradeResponse2) response;
            CryptoPacket cPack = tResponse.getTradePack();

            if (!CryptoPacket.checkConnected(cPack, getActivity())) {
                return;
            }
            pendingAction = -1;
            byte[] bs = cPack.getPayload();
            TradePacket tPack = TradePacket.parse(bs);
            if (tPack.isOk()) {
                ConfirmDialog dialog = new ConfirmDialog();
                String errmsg = tPack.getString(0, "1208");
                dialog.setContentText(errmsg);
                dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onListener() {
                        // Confirming resets to the first page and reloads, so the list is rebuilt
                        // from the server. In the ListView path the footer is attached again if an
                        // earlier reply removed it.
                        if (AppConfig.getListShowMode() == 0) {
                            startOffset = 0;
                            pageSize = 20;// 初始化值
                            oldTable.clearData();
                        } else {
                            rowValues.removeAllElements();
                            displayRows.removeAllElements();
                            rowColors.removeAllElements();
                            if (listView.getFooterViewsCount() == 0) {
                                listView.addFooterView(adapter.getFooterView());
                            }
                        }
                        requestList(true);
                    }
                });
                // Made non-cancelable so the user must press confirm, which triggers the reload.
                dialog.setCancelable(false);
                dialog.showIn(getActivity());
            } else {
                Toast t1 = Toast.makeText(getActivity(), tPack.getMessage(), Toast.LENGTH_SHORT);
                t1.setGravity(Gravity.CENTER, 0, 0);
                t1.show();
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        // Both timeout and network error close the loading dialog and warn only if a cancel was
        // pending, then clear the pending mark. A failed query gets no message here.
        getLoadingDialog().dismiss();
        if (pendingAction == 1) {
            showMessageOnUiThread("请求超时，请查看委托查询，确认是否成功提交 。");
        }
        pendingAction = -1;
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        getLoadingDialog().dismiss();
        if (pendingAction == 1) {
            showMessageOnUiThread("请求超时，请查看委托查询，确认是否成功提交 。");
        }// 断网的情况下
        pendingAction = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views are found before setupTable configures them, and the adapter
        // and vectors exist before the scroll listener and the first query are set up.
        rootView = inflater.inflate(R.layout.trade_cancel, container, false);
        findViews();
        setupTable();
        setupScrollListener();
        requestList(true);
        return rootView;
    }

    @Override
    public void show() {
        super.show();
        // show can run before onCreateView, so it refreshes only once the active mode's table or
        // vectors exist.
        if (AppConfig.getListShowMode() == 1 && rowValues != null && displayRows != null && rowColors != null ||
                AppConfig.getListShowMode() == 0 && oldTable != null) {
            refresh();
        }
    }

    /*
     * 请求数据
     */
    private void requestList(boolean isLoading) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        int viewStart = 0;
        int viewCount = 0;
        // Mode 0 asks for the window set by startOffset and pageSize. The ListView path always
        // asks for 20 rows starting after those already held, so 40 rows held asks for rows 40 to
        // 59.
        if (AppConfig.getListShowMode() == 0) {
            viewStart = startOffset;
            viewCount = pageSize;
        } else {
            viewStart = displayRows.size();                     //左一列右一列显示的时候使用displayRows，进行翻页时使用
            viewCount = 20;
        }
        TradePacket tPack = TradeUtils.createPacket("11132");
        tPack.setInt("1206", viewStart);
        tPack.setInt("1277", viewCount);
        tPack.setString("1036", "");
        tPack.setString("1026", "");
        CryptoPacket[] packets = new CryptoPacket[]{new CryptoPacket(tPack.getData())};
        queryRequest = new TradeRequest(packets);
        registRequestListener(queryRequest);
        // isLoading is true for the first load and refreshes, and false for paging requests.
        sendRequest(queryRequest, isLoading);
    }

    /**
     * Views of one ListView row, kept as the row's tag so that recycled rows skip findViewById.
     */
    private class CancelRowHolder {
        TextView nameText;
        TextView timeText;
        TextView priceText;
        TextView statusText;
        TextView entrustText;
        TextView dealText;
        ImageView buySellImage;
        Button cancelButton;
    }

    /**
     * Backs the ListView with displayRows for text, rowValues for the buy/sell image and rowColors
     * for text colour, all indexed by position.
     */
    class CancelListAdapter extends BaseAdapter {
        /**
         * Separate from the fragment's totalCount. It is set from each query reply and read by the
         * scroll listener.
         */
        private int totalCount = 0;
        private View footerView;

        public CancelListAdapter() {
            // The footer is inflated once here and reused, so it can be removed from the ListView
            // and added back.
            footerView = inflater.inflate(R.layout.trade_list_footer, null);
        }

        public View getFooterView() {
            return footerView;
        }

        public int getTotalCount() {
            return totalCount;
        }

        @Override
        public int getCount() {
            // The footer is not counted here, because ListView adds it separately.
            return displayRows.size();
        }

        @Override
        public Object getItem(int position) {
            return displayRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CancelRowHolder holder = null;
            CancelClickListener listener = null;
            // A new row stores its holder as the default tag and its click listener under the
            // cancel button's id, so a recycled row gets both back without new objects.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.trade_cancel_item, null);
                holder = new CancelRowHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_1);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_2);
                holder.priceText = (TextView) convertView.findViewById(R.id.tv_3);
                holder.statusText = (TextView) convertView.findViewById(R.id.tv_4);
                holder.entrustText = (TextView) convertView.findViewById(R.id.tv_5);
                holder.dealText = (TextView) convertView.findViewById(R.id.tv_6);
                holder.buySellImage = (ImageView) convertView.findViewById(R.id.img_buyorsell);
                holder.cancelButton = (Button) convertView.findViewById(R.id.btn_cancel);

                listener = new CancelClickListener();
                holder.cancelButton.setOnClickListener(listener);
                convertView.setTag(holder);
                convertView.setTag(holder.cancelButton.getId(), listener);
            } else {
                holder = (CancelRowHolder) convertView.getTag();
                listener = (CancelClickListener) convertView.getTag(holder.cancelButton.getId());
            }
            holder.nameText.setText(displayRows.get(position)[0]);       //positon 是Item条目的位置，定义在displayRows数组中
            holder.timeText.setText(displayRows.get(position)[1]);
            holder.priceText.setText(displayRows.get(position)[2]);
            holder.statusText.setText(displayRows.get(position)[3]);
            holder.entrustText.setText(displayRows.get(position)[4]);
            holder.dealText.setText(displayRows.get(position)[5]);

            // Position 7 of rowValues holds field 1026: "0" shows the buy icon, and anything else
            // shows the sell icon.
            if (rowValues.get(position)[7].toString().equals("0")) {    //判断买还是卖
                holder.buySellImage.setBackgroundResource(R.drawable.wt_buy_small);
            } else {
                holder.buySellImage.setBackgroundResource(R.drawable.wt_sell_small);
            }
            // The listener is rebound on every call so that a recycled button cancels the row now
            // shown, not the one it was created for.
            listener.setPosition(position);
            holder.nameText.setTextColor(rowColors.get(position));     //如果是买就是红的，卖就是蓝的
            holder.timeText.setTextColor(rowColors.get(position));
            holder.priceText.setTextColor(rowColors.get(position));
            holder.statusText.setTextColor(rowColors.get(position));
            holder.entrustText.setTextColor(rowColors.get(position));
            holder.dealText.setTextColor(rowColors.get(position));
            return convertView;
        }

        public void setTotalCount(int count) {
            totalCount = count;
        }
    }

    /**
     * 表格列表项上面的撤单。存储数据
     *
     */
    class CancelClickListener implements View.OnClickListener {
        /**
         * Row position set by getView on each bind, and onClick opens the cancel dialog for it.
         */
        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_cancel) {
                showCancelConfirm(position);

            }
        }
    }

    /**
     * Posts showMessage to the activity's UI thread. The timeout and network-error callbacks use
     * it.
     */
    private void showMessageOnUiThread(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                showMessage(message);
            }
        });
    }

    @Override
    public void refresh() {
        // Refresh starts over: mode 0 resets to the first 20-row page and clears the table, and
        // the ListView path empties its three vectors. A query with the loading flag true follows.
        if (AppConfig.getListShowMode() == 0) {
            startOffset = 0;
            pageSize = 20;
            oldTable.clearData();
        } else {
            rowColors.removeAllElements();
            displayRows.removeAllElements();
            rowValues.removeAllElements();
            // The footer is added again here only when it is not still attached.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(adapter.getFooterView());
            }
        }
        requestList(true);
    }

}
