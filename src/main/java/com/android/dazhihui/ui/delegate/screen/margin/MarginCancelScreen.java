/*
 * Lists a margin account's cancellable orders and cancels the one the user picks. onCreateView
 * builds the views and picks a display: the TableLayoutGroup (list-show mode 0, or tab type 1) or
 * a ListView backed by CancelOrderAdapter. It then sends the first query through requestOrders,
 * and handleResponse appends each page of results to whichever view is active. Tapping a table row
 * or a list row's cancel button opens showCancelConfirm, which records selectedRow; confirming
 * calls sendCancel, and confirming the success reply clears the loaded rows and queries again from
 * the start. pendingRequestType marks a cancel in flight so that network errors and timeouts can
 * warn that its outcome is unknown.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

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
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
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

public class MarginCancelScreen extends DelegateFragment {
    /**
     * Latest query and cancel requests. handleResponse compares the incoming request with these by
     * identity to tell a page of orders from a cancel reply, and each new send replaces the one it
     * matches.
     */
    private TradeRequest queryRequest, cancelRequest;
    /**
     * Display headers and the field codes read for the six list-row cells, kept in the same order.
     * In the table view, initList replaces both with the code lists for the tab, and
     * handleResponse indexes columnIds in parallel with headerNames.
     */
    private String[] headerNames = {"名称", "委托时间", "价格", "状态", "委托", "成交"};
    private String[] columnIds = {"1037", "1039", "1041", "1043", "1040", "1047"};
    // 明细
    private String[] detailColumnIds = {
            "1037",  // 证券名称
            "1039",  //委托时间
            "1041", // 委托价格
            "",   //状态
            "1040", //委托数量
            "1047", //成交数量
            "1042", //合同号
            "1026", //买卖标识
            "1036",    // 证券代码
            "1019",    //股东代码
            "1003",
            "1800"
    };
    /**
     * Set by showCancelConfirm and read by sendCancel when the dialog is confirmed; while it is
     * -1, sendCancel sends nothing.
     */
    private int selectedRow = -1;           // 待撤单的条目
    private ImageView emptyImage;                // 没有数据时显示的图案
    private CancelOrderAdapter adapter;
    private LayoutInflater inflater;
    private LinearLayout tableContainer;
    private ListView listView;

    /**
     * Row last tapped in the table view. In list-show mode 0, showCancelConfirm and sendCancel
     * both stop when it falls outside the table's data model.
     */
    private int clickedRow;
    private TableLayoutGroup.TableRow2 clickedRowData;
    private TableLayoutGroup oldTable;
    private String[] currentHeaders;
    private String[] currentColumnIds;

    /**
     * Paging for the table view: loadingUp asks for the first 20 rows and loadingDown for 10 more
     * from the current row count. In other modes requestOrders ignores both and uses the loaded
     * row count with pages of 20.
     */
    private int startIndex, pageSize = 20;
    private boolean hasMore;                   // 是否还有更多的委托,默认没有
    /**
     * Set from field 1289 of each successful query reply; while it is -1, paging falls back to
     * hasMore instead of comparing with a total.
     */
    private int totalCount = -1;               // 委托总条数

    /**
     * Selects the request codes: 0 uses the 12140 query and 12136 cancel, 1 uses 12180 and 12182
     * and always shows the table view. Neither switch has a default, so any other value builds no
     * packet and sends nothing.
     */
    private int tabType = 0;
    /**
     * 1 while a cancel request awaits its reply, -1 otherwise. It is cleared on the cancel reply,
     * on a network error and on a timeout.
     */
    private int pendingRequestType = -1;

    // 明细
    private Vector<String[]> detailRows;
    /**
     * List-mode row stores kept index-aligned with detailRows. Each reply row appends one entry to
     * each of the three, and refresh and the post-cancel reload clear all three together, because
     * getView reads the same position from each.
     */
    private Vector<String[]> displayRows;
    private Vector<Integer> rowColors;

    private View rootView;

    /**
     * One listener per inflated row view. getView resets its position each time the view is
     * reused, so a tap opens the confirm dialog for the row the view currently shows.
     */
    class CancelClickListener implements View.OnClickListener {

        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_cancel) {
                showCancelConfirm(position);
            }
        }
    }

    /**
     * Adapts displayRows for the ListView. total holds the total from the last query reply, which
     * the scroll listener compares with the loaded row count; the fragment adds and removes the
     * footer view as pages arrive.
     */
    class CancelOrderAdapter extends BaseAdapter {
        private int total = 0;
        private View footerView;

        public CancelOrderAdapter() {
            // Uses the fragment's inflater field, which is why initList assigns inflater before
            // constructing the adapter.
            footerView = inflater.inflate(R.layout.trade_list_footer, null);
        }

        public View getFooterView() {
            return footerView;
        }

        public int getTotal() {
            return total;
        }

        @Override
        public int getCount() {
            // The row count comes from displayRows alone, so detailRows and rowColors must hold at
            // least as many entries for getView's parallel lookups by position.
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
            OrderRowHolder holder = null;
            CancelClickListener cancelListener;
            // A new view gets a holder as its tag and the listener under the button's id as a
            // second tag key. A recycled view gets both back, avoiding repeated findViewById calls
            // and listener allocation.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.trade_cancel_item, null);
                holder = new OrderRowHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_1);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_2);
                holder.priceText = (TextView) convertView.findViewById(R.id.tv_3);
                holder.statusText = (TextView) convertView.findViewById(R.id.tv_4);
                holder.entrustText = (TextView) convertView.findViewById(R.id.tv_5);
                holder.dealText = (TextView) convertView.findViewById(R.id.tv_6);
                holder.buySellIcon = (ImageView) convertView.findViewById(R.id.img_buyorsell);
                holder.cancelButton = (Button) convertView.findViewById(R.id.btn_cancel);
                // 为子项自定义视图中的撤单按钮添加监听器
                cancelListener = new CancelClickListener();
                holder.cancelButton.setOnClickListener(cancelListener);
                convertView.setTag(holder);
                convertView.setTag(holder.cancelButton.getId(), cancelListener);
            } else {
                holder = (OrderRowHolder) convertView.getTag();
                cancelListener = (CancelClickListener) convertView.getTag(holder.cancelButton.getId());
            }
            holder.nameText.setText(displayRows.get(position)[0]);
            holder.timeText.setText(displayRows.get(position)[1]);
            holder.priceText.setText(displayRows.get(position)[2]);
            holder.statusText.setText(displayRows.get(position)[3]);
            holder.entrustText.setText(displayRows.get(position)[4]);
            holder.dealText.setText(displayRows.get(position)[5]);
            // Index 7 of a detail row holds field 1026. "0" selects the buy icon; any other value,
            // including the empty string stored for a missing field, selects the sell icon.
            if (detailRows.get(position)[7].toString().equals("0")) {
                holder.buySellIcon.setBackgroundResource(R.drawable.wt_buy_small);
            } else {
                holder.buySellIcon.setBackgroundResource(R.drawable.wt_sell_small);
            }
            // Rebinding the reused listener keeps a recycled view's button pointing at this row
            // rather than the one it showed before.
            cancelListener.setPosition(position);
            // The color was fixed when the reply was parsed: red when field 1026 is "0", blue
            // otherwise.
            holder.nameText.setTextColor(rowColors.get(position));
            holder.timeText.setTextColor(rowColors.get(position));
            holder.priceText.setTextColor(rowColors.get(position));
            holder.statusText.setTextColor(rowColors.get(position));
            holder.entrustText.setTextColor(rowColors.get(position));
            holder.dealText.setTextColor(rowColors.get(position));
            return convertView;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }

    // 优化ListView
    private class OrderRowHolder {
        TextView nameText; // 名称
        TextView timeText; // 时间
        TextView priceText; // 价格
        TextView statusText; // 状态
        TextView entrustText; // 委托
        TextView dealText; // 成交
        ImageView buySellIcon;
        Button cancelButton;
    }

    private void initViews() {
        DzhHeader header = (DzhHeader) rootView.findViewById(R.id.addTitle);
        listView = (ListView) rootView.findViewById(R.id.lv);
        emptyImage = (ImageView) rootView.findViewById(R.id.img_nothing);
        oldTable = (TableLayoutGroup) rootView.findViewById(R.id.ll_old_table);
        tableContainer = (LinearLayout) rootView.findViewById(R.id.ll_table);
    }

    private void initList() {
        // The table view serves list-show mode 0, and tab type 1 in any mode. The ListView only
        // serves tab 0 in the other modes.
        if (AppConfig.getListShowMode() == 0 || tabType == 1) {
            oldTable.setVisibility(View.VISIBLE);
            tableContainer.setVisibility(View.GONE);
            // 设置Old委托表格数据
            if (tabType == 0) {
                // code[0] is the header row and code[1] the matching field codes for the tab's
                // query; response parsing walks both arrays by the same index.
                String[][] code = StockRequestFields.lookupCodeLists("12141");
                headerNames = code[0];
                columnIds = code[1];
            } else {
                String[][] code = StockRequestFields.lookupCodeLists("12181");
                headerNames = code[0];
                columnIds = code[1];
            }
            currentHeaders = headerNames;
            currentColumnIds = columnIds;
            // The fallback is applied to currentHeaders and currentColumnIds and copied to
            // headerNames and columnIds, which response parsing reads.
            if (currentHeaders == null || currentColumnIds == null) {
                currentHeaders = new String[]{""};
                currentColumnIds = new String[]{""};
                headerNames = currentHeaders;
                columnIds = currentColumnIds;
            }
            oldTable.setHeaderColumn(currentHeaders);
            oldTable.setPullDownLoading(false);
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
            // 设置第一列颜色
            oldTable.setFirstColumnColorDifferent(true);
            // 加载更多
            oldTable.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {

                @Override
                public void loadingUp() {
                    // Pulling from the top restarts at row 0 with a full page of 20, without the
                    // loading dialog.
                    pageSize = 20;
                    startIndex = 0;
                    requestOrders(false);
                }

                @Override
                public void loadingDown(int currentSize) {
                    // Without a known total, another 10 rows load only when the last reply filled
                    // its page. With a total, loading stops once the table holds that many. For
                    // example, with a total of 35 and 30 rows shown, it asks for 10 rows from row
                    // 30; at 35 rows it finishes loading.
                    if (totalCount == -1) {
                        if (hasMore) {
                            pageSize = 10;
                            startIndex = currentSize;
                            requestOrders(false);
                        } else {
                            oldTable.finishLoading();
                        }
                    } else {
                        if (currentSize >= totalCount) {
                            oldTable.finishLoading();
                            return;
                        }
                        pageSize = 10;
                        startIndex = currentSize;
                        requestOrders(false);
                    }
                }
            });
            // 注册点击事件
            oldTable.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
                @Override
                public void onTableHeaderClick(int column) {

                }

                @Override
                public void onTableColumnClick(TableLayoutGroup.TableRow2 rows, int row, int column) {

                }

                @Override
                public void onTableRowClick(TableLayoutGroup.TableRow2 rows, int row) {
                    // The tapped row is stored before showCancelConfirm runs, because that method
                    // checks clickedRow against the table's size.
                    clickedRow = row;
                    clickedRowData = rows;
                    showCancelConfirm(row);
                }

                @Override
                public void onTablePlateClick(TableLayoutGroup.TableRow2 rows) {

                }
            });
        } else {
            oldTable.setVisibility(View.GONE);
            tableContainer.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
            // Creates the three parallel row stores that list-mode code assumes are non-null;
            // show() checks them before it refreshes.
            rowColors = new Vector<>();
            displayRows = new Vector<>();
            detailRows = new Vector<>();
            // 适配器
            inflater = LayoutInflater.from(getActivity());
            adapter = new CancelOrderAdapter();
            // listView添加底部
            listView.addFooterView(adapter.getFooterView());
            listView.setAdapter(adapter);
        }
    }

    private void initScrollListener() {
        // Only list-show mode 1 gets scroll-driven paging; the table view pages through its own
        // loading listener.
        if (AppConfig.getListShowMode() == 1) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if (totalCount == -1) {
                            // With no total, reaching the last item (the footer while it is
                            // attached) on idle asks for another page, but only if the previous
                            // reply filled its page of 20.
                            if (view.getLastVisiblePosition() == view.getCount() - 1 && hasMore) {// 滚动到底部
                                requestOrders(false);
                            }
                        } else {
                            // With a known total, loading continues while the loaded rows are
                            // fewer than adapter.getTotal(). For example, 40 rows loaded of a total
                            // of 55 request another page.
                            if (view.getLastVisiblePosition() == view.getCount() - 1
                                    && displayRows.size() < adapter.getTotal()) {// 滚动到底部
                                requestOrders(false);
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

    private void sendCancel() {
        // Each guard returns without a message: not logged in, list-mode stores not built yet, no
        // row selected, or, in mode 0, a tapped row outside the table's data.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        if (tabType != 1 && AppConfig.getListShowMode() == 1 && detailRows == null) {
            return;
        }
        if (selectedRow == -1) {
            return;
        }
        if (AppConfig.getListShowMode() == 0) {
            if (clickedRow < 0 || clickedRow >= oldTable.getDataModel().size()) return;
        }
        String zqdm = "";
        String zqmc = "";
        String mmbz = "";
        String htxh = "";
        String gddm = "";
        String wth = "";
        String zjzh = "";

        String ywmc = "";
        // In the ListView, the values come from the detail row by their position in
        // detailColumnIds: 8 is the code, 0 the name, 7 the buy/sell flag, 6 the contract number,
        // 9 the holder code, 10 field 1003 and 11 field 1800. ywmc is only sent by the tab 1
        // packet, which never takes this path.
        if (AppConfig.getListShowMode() != 0 && tabType != 1) {
            zqdm = detailRows.get(selectedRow)[8];
            zqmc = detailRows.get(selectedRow)[0];
            mmbz = detailRows.get(selectedRow)[7];
            htxh = detailRows.get(selectedRow)[6];
            gddm = detailRows.get(selectedRow)[9];
            wth = detailRows.get(selectedRow)[10];
            zjzh = detailRows.get(selectedRow)[11];
            ywmc = null;
        } else {
            // The table view reads the saved row's fields by code, and any field missing from the
            // row is sent as an empty string.
            Hashtable<String, String> tempHashtable = getRowData(selectedRow);
            zqdm = tempHashtable.get("1036") == null ? "" : tempHashtable.get("1036");
            zqmc = tempHashtable.get("1037") == null ? "" : tempHashtable.get("1037");
            mmbz = tempHashtable.get("1026") == null ? "" : tempHashtable.get("1026");
            htxh = tempHashtable.get("1042") == null ? "" : tempHashtable.get("1042");
            gddm = tempHashtable.get("1019") == null ? "" : tempHashtable.get("1019");
            wth = tempHashtable.get("1003") == null ? "" : tempHashtable.get("1003");
            ywmc = tempHashtable.get("1021") == null ? "" : tempHashtable.get("1021");
            zjzh = tempHashtable.get("1800") == null ? "" : tempHashtable.get("1800");
        }
        TradePacket tradePacket = null;
        // Marked before sending, so a timeout or network error on this request shows the warning
        // to check the order query.
        pendingRequestType = 1;
        switch (tabType) {
            case 0:
                // Tab 0 also sends field 1212, the name, the buy/sell flag and field 1003. Tab 1
                // sends field 1021 in their place, alongside the code, contract number, holder
                // code and field 1800 that both tabs send.
                tradePacket = TradeUtils.createPacket("12136");
                tradePacket.setString("1212", "1");
                tradePacket.setString("1036", zqdm);
                tradePacket.setString("1037", zqmc);
                tradePacket.setString("1026", mmbz);
                tradePacket.setString("1042", htxh);
                tradePacket.setString("1019", gddm);
                tradePacket.setString("1003", wth);
                tradePacket.setString("1800", zjzh);
                break;
            case 1:
                tradePacket = TradeUtils.createPacket("12182");
                tradePacket.setString("1036", zqdm);
                tradePacket.setString("1042", htxh);
                tradePacket.setString("1019", gddm);
                tradePacket.setString("1021", ywmc);
                tradePacket.setString("1800", zjzh);
                break;
        }
        if (tradePacket != null) {
            CryptoPacket cryptoPacket = new CryptoPacket(tradePacket.getBytes());
            cancelRequest = new TradeRequest(new CryptoPacket[]{cryptoPacket});
            registRequestListener(cancelRequest);
            sendRequest(cancelRequest, true);
        }
    }

    // 撤销的确认对话框
    private void showCancelConfirm(final int position) {
        // In list-show mode 1, the detail rows must exist before any row can be described. In mode
        // 0, the tapped row must be inside the table's data.
        if (AppConfig.getListShowMode() == 1 && detailRows == null) {
            return;
        }
        if (AppConfig.getListShowMode() == 0) {
            if (clickedRow < 0 || clickedRow >= oldTable.getDataModel().size()) return;
        }
        // Stored for the confirm callback, whose sendCancel reads the row's fields by this
        // position.
        selectedRow = position;
        DialogModel dialogModel = DialogModel.create();
        // Mode 0 describes the order from the saved row data: time, buy/sell text and price on tab
        // 0, field 1083 on tab 1. Other modes show the name, time and contract number from the
        // detail row.
        if (AppConfig.getListShowMode() == 0) {
            Hashtable<String, String> tempHashtable = getRowData(position);
            dialogModel.add("证券代码:", tempHashtable.get("1036"));
            dialogModel.add("证券名称:", tempHashtable.get("1037"));
            dialogModel.add("股东代码:", tempHashtable.get("1019"));
            if (tabType == 0) {
                dialogModel.add("委托时间:", tempHashtable.get("1039"));
                dialogModel.add("买卖说明:", tempHashtable.get("1027"));
                dialogModel.add("委托价格:", tempHashtable.get("1041"));
            } else {
                dialogModel.add("业务名称:", tempHashtable.get("1083"));
            }
            dialogModel.add("委托数量:", tempHashtable.get("1040"));
            dialogModel.add("合同号:", tempHashtable.get("1042"));
        } else {
            dialogModel.add("证券名称:", detailRows.get(position)[0]);
            dialogModel.add("委托时间:", detailRows.get(position)[1]);
            dialogModel.add("合同号:", detailRows.get(position)[6]);
        }
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.ifwantcancel));
        dialog.setListData(dialogModel.getTableList());
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {

            @Override
            public void onListener() {
                sendCancel();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(getActivity());
    }

    @Override
    public void handleResponse(NetRequest aRequest, NetResponse response) {
        // The superclass handling runs first, and a null response is then ignored. The two
        // branches are matched by request identity, so a reply to a request that has since been
        // replaced matches neither.
        super.handleResponse(aRequest, response);
        if (response == null) {
            return;
        }
        if (aRequest == queryRequest) {
            CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
            if (!CryptoPacket.checkConnected(cryptoPacket, getActivity())) {
                return;
            }
            int count = 0;
            TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
            // A failed query shows the server's error message in a centered toast and leaves the
            // rows already loaded unchanged.
            if (!tradePacket.isSuccess()) {
                Toast toast = Toast.makeText(getActivity(), tradePacket.getErrorMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            } else {
                count = tradePacket.getRowCount();
                totalCount = tradePacket.getInt("1289");
                // 判断是否有更多数据
                if (totalCount == -1) {// 没有返回委托总数
                    // A full page implies more rows may remain. With a pageSize of 20, a reply of
                    // 20 rows sets hasMore and a reply of 13 clears it. The ListView always asks
                    // for 20, so it compares with 20.
                    if (AppConfig.getListShowMode() == 0 || tabType == 1) {
                        if (count == pageSize) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                    } else {
                        if (count == 20) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                    }
                }
                // adapter.total takes the reply's total. An empty reply with nothing loaded shows
                // the empty image and drops the footer.
                if (AppConfig.getListShowMode() != 0 && tabType != 1) {
                    adapter.setTotal(totalCount);
                    if (count == 0 && displayRows.size() == 0) {
                        emptyImage.setVisibility(View.VISIBLE);
                        listView.removeFooterView(adapter.getFooterView());
                    } else {
                        emptyImage.setVisibility(View.INVISIBLE);

                        // Drops the footer once this page reaches the total. For example, 40 rows
                        // loaded plus 15 returned against a total of 55 gives 55 >= 55.
                        if (displayRows.size() + count >= totalCount) {
                            listView.removeFooterView(adapter.getFooterView());
                        }

                        if (count > 0) {
                            for (int i = 0; i < count; i++) {
                                // Each reply row becomes a display row over columnIds and a detail
                                // row over detailColumnIds, with missing fields stored as empty
                                // strings. Its color comes from field 1026: red for "0", blue
                                // otherwise.
                                String[] displayRow = new String[columnIds.length];
                                String[] detailRow = new String[detailColumnIds.length];
                                for (int k = 0; k < columnIds.length; k++) {
                                    if (tradePacket.getString(i, columnIds[k]) != null) {
                                        displayRow[k] = tradePacket.getString(i, columnIds[k]);
                                    } else {
                                        displayRow[k] = "";
                                    }
                                }
                                int color = 0;
                                for (int k = 0; k < detailColumnIds.length; k++) {
                                    if (tradePacket.getString(i, detailColumnIds[k]) != null) {
                                        detailRow[k] = tradePacket.getString(i, detailColumnIds[k]);
                                    } else {
                                        detailRow[k] = "";
                                    }
                                    if (detailColumnIds[k].equals("1026")) {
                                        color = detailRow[k].equals("0") ? Color.RED : Color.BLUE;
                                    }
                                }

                                // All three appends happen together for each row, which keeps the
                                // stores aligned for getView.
                                detailRows.add(detailRow);
                                displayRows.add(displayRow);
                                rowColors.add(Integer.valueOf(color));
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    count = tradePacket.getRowCount();
                    // An empty first reply paints the no-record background and stops. An empty
                    // later page leaves the table as it is.
                    if (count == 0 && oldTable.getDataModel().size() == 0) {
                        oldTable.setBackgroundResource(R.drawable.norecord);
                        return;
                    }
                    oldTable.setBackgroundColor(getResources().getColor(R.color.white));
                    if (count > 0) {
                        List<TableLayoutGroup.TableRow2> list = new ArrayList<>();
                        TableLayoutGroup.TableRow2 rows = null;
                        for (int i = 0; i < count; i++) {
                            rows = new TableLayoutGroup.TableRow2();
                            String[] datas = new String[headerNames.length];
                            int[] colors = new int[headerNames.length];
                            // Every cell in a row gets that row's color from field 1026: black
                            // when the field is absent, red for "0", and the blue color resource
                            // otherwise. A value that cannot be read, including a null that fails
                            // at trim, becomes "--" before TradeUtils.formatValue formats it by
                            // field code.
                            for (int j = 0; j < headerNames.length; j++) {
                                try {
                                    datas[j] = tradePacket.getString(i, columnIds[j]).trim();
                                    if (datas[j] == null) {
                                        datas[j] = "--";
                                    }
                                } catch (Exception e) {
                                    datas[j] = "--";
                                }
                                String buyOrSale = tradePacket.getString(i, "1026");
                                int color = Color.BLACK;
                                if (buyOrSale == null) {
                                    color = Color.BLACK;
                                } else if (buyOrSale.equals("0")) {
                                    color = Color.RED;
                                } else {
                                    color = getResources().getColor(R.color.bule_color);
                                }
                                datas[j] = TradeUtils.formatValue(columnIds[j], datas[j]);
                                colors[j] = color;
                            }
                            rows.data = datas;
                            rows.colors = colors;
                            list.add(rows);
                        }
                        // Both calls receive startIndex, the offset this page was requested from.
                        // After a loadingDown from row 30, that offset is 30.
                        saveRowData(tradePacket, startIndex);
                        oldTable.refreshData(list, startIndex);
                    }
                }
            }
        }
        if (aRequest == cancelRequest) {
            CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
            if (!CryptoPacket.checkConnected(cryptoPacket, getActivity())) {
                return;
            }
            // Cleared only after the cancel reply passes the connection check; a reply that fails
            // it leaves the flag set.
            pendingRequestType = -1;
            TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
            // On success, field 1208 of the reply's first row is shown in a dialog that cannot be
            // dismissed. Only its confirm button clears the rows and reloads with the loading
            // dialog, so the list still shows the cancelled order until it is pressed.
            if (tradePacket.isSuccess()) {
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setContentText(tradePacket.getString(0, "1208"));
                dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onListener() {
                        if (AppConfig.getListShowMode() == 0 || tabType == 1) {
                            startIndex = 0;
                            pageSize = 20;
                            oldTable.clearData();
                        } else {
                            detailRows.removeAllElements();
                            displayRows.removeAllElements();
                            rowColors.removeAllElements();
                            // Removing and then adding the footer leaves exactly one footer
                            // attached, even if an earlier reply had already removed it at the end
                            // of the data.
                            listView.removeFooterView(adapter.getFooterView());
                            listView.addFooterView(adapter.getFooterView());
                        }
                        requestOrders(true);
                    }
                });
                dialog.setCancelable(false);
                dialog.showIn(getActivity());
            } else {
                Toast toast = Toast.makeText(getActivity(), tradePacket.getErrorMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    @Override
    public void netException(NetRequest aRequest, Exception ex) {
        // Applies to both requests: the loading dialog is always dismissed, but the warning about
        // an unknown outcome appears only when a cancel was pending.
        getLoadingDialog().dismiss();
        if (pendingRequestType == 1) {
            showMessage("请求超时，请查看委托查询，确认是否成功提交 。");
        }
        pendingRequestType = -1;
    }

    @Override
    public void handleTimeout(NetRequest aRequest) {
        // Same handling as netException, for a request that timed out.
        getLoadingDialog().dismiss();
        if (pendingRequestType == 1) {
            showMessage("请求超时，请查看委托查询，确认是否成功提交 。");
        }
        pendingRequestType = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be found and the display mode set up before the first query, because
        // requestOrders and handleResponse use the views and lists that initList prepares.
        rootView = inflater.inflate(R.layout.trade_cancel, container, false);
        initViews();
        initList();
        initScrollListener();
        requestOrders(true);
        return rootView;
    }

    @Override
    public void show() {
        super.show();
        // Refreshes only when the objects for the active display mode exist, so a show() before
        // onCreateView has built them does nothing.
        boolean canRefresh = (tabType != 1 && AppConfig.getListShowMode() == 1 &&
                detailRows != null && displayRows != null && rowColors != null) || ((AppConfig.getListShowMode() == 0 || tabType == 1) &&
                oldTable != null);
        if (canRefresh) {
            refresh();
        }
    }

    /**
     * 获取委托列表
     */
    private void requestOrders(boolean isShowDialog) {
        // Returns without sending when not logged in, leaving the current rows as they are.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        int curStartIndex;
        int curPageSize;
        // Mode 0 uses the paging fields that the table's loading listener sets. Other modes
        // continue from the loaded row count with pages of 20; for example, with 40 rows loaded,
        // the next request starts at row 40.
        if (AppConfig.getListShowMode() == 0) {
            curStartIndex = startIndex;
            curPageSize = pageSize;
        } else {
            curStartIndex = displayRows.size();
            curPageSize = 20;
        }
        TradePacket tradePacket = null;
        switch (tabType) {
            case 0:
                tradePacket = TradeUtils.createPacket("12140");
                tradePacket.setInt("1206", curStartIndex);
                tradePacket.setInt("1277", curPageSize);
                tradePacket.setString("1036", "");
                tradePacket.setString("1026", "");
                break;
            case 1:
                // The tab 1 query sets no start-row or page-size fields, so the paging values are
                // not sent for it.
                tradePacket = TradeUtils.createPacket("12180");
                tradePacket.setString("1214", "1");
                tradePacket.setString("1036", "");
                tradePacket.setString("1026", "");
                break;
        }
        if (tradePacket != null) {
            CryptoPacket cryptoPacket = new CryptoPacket(tradePacket.getBytes());
            queryRequest = new TradeRequest(new CryptoPacket[]{cryptoPacket});
            registRequestListener(queryRequest);
            sendRequest(queryRequest, isShowDialog);
        }
    }

    /**
     * Posts the superclass message to the UI thread, so the error and timeout callbacks can use
     * it. It requires the fragment to be attached to an activity.
     */
    public void showMessage(final String msg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MarginCancelScreen.super.showMessage(msg);
            }
        });
    }

    @Override
    public void refresh() {
        // Resets the active view to empty and then reloads from the first row with the loading
        // dialog. It uses the same reset steps as the confirm button after a successful cancel.
        if (AppConfig.getListShowMode() == 0 || tabType == 1) {
            startIndex = 0;
            pageSize = 20;
            oldTable.clearData();
        } else {
            detailRows.removeAllElements();
            displayRows.removeAllElements();
            rowColors.removeAllElements();
            // Removing and re-adding keeps exactly one footer attached, whether or not an earlier
            // reply had dropped it.
            listView.removeFooterView(adapter.getFooterView());
            listView.addFooterView(adapter.getFooterView());
        }
        requestOrders(true);
    }

}
