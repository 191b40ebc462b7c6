/*
 * Lists robot orders and lets the user cancel one. tryLoad sends an 18006 query over a range from
 * TradeUtils.getDate(-30) to getDate(0), paged by loadedCount and requestCount. handleResponse
 * turns each returned row into a RobotOrder in records and keeps calling tryLoad until loadedCount
 * reaches the 1289 total or a page comes back empty. A row's button opens a confirmation dialog
 * whose listener sends an 18008 packet with the order's 1800 value; a successful reply that has
 * rows resets paging and reloads from the start. refresh performs the same reset, and both paths
 * need records, which onCreateView creates.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.R;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 一键打新机器人
 */
public class NewRobotCancel extends TradeTabViewBaseFragment {
    private ListView listView;
    private TradeRequest queryRequest;
    private TradeRequest cancelRequest;
    private View rootView;
    private RobotOrderAdapter adapter;
    /**
     * Number of rows in the latest successful page, taken from getRowCount.
     */
    protected int pageCount = 0;
    /**
     * Total reported in field 1289 of the latest page; paging continues only while loadedCount is
     * below it.
     */
    protected int totalCount = 0;
    /**
     * Rows received since the last reset. It is sent as the 1206 value of each query, so
     * consecutive pages ask for consecutive rows.
     */
    private int loadedCount = 0;
    /**
     * The first page uses ConfigManager's page size; after any successful page, later requests ask
     * for 10 rows.
     */
    private int requestCount = ConfigManager.getInstance().getPageSize();

    /**
     * Read directly by RobotOrderAdapter. It is null until onCreateView creates it.
     */
    List<RobotOrder> records;

    @Override
    public void refresh() {
        // Clears the visible list at once and resets paging to the first page before reloading,
        // the same reset a successful cancel performs.
        records.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadedCount = 0;
        requestCount = ConfigManager.getInstance().getPageSize();
        tryLoad();
    }

    private void restoreState(Bundle bundle) {
    }

    private boolean onHidden() {
        return true;
    }

    private void bindViews(View mainView) {
        listView = (ListView) mainView.findViewById(R.id.listview);
    }

    private void showOrderDetail(RobotOrder orderRecord) {
        StringBuffer sb = new StringBuffer();
        String stockCode = "股票代码:" + orderRecord.stockCode + "\n";
        String stockName = "股票名称:" + orderRecord.stockName + "\n";
        String placeOrderTime = "埋单时间:" + orderRecord.placeOrderTime + "\n";
        String appleStockTime = "申购时间:" + orderRecord.applyTime + "\n";
        String status = "状态:" + orderRecord.status + "\n";
        sb.append(stockCode).append(stockName).append(placeOrderTime).append(appleStockTime)
                .append(status);

        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("撤销");
        dialog.setContentText(sb.toString());
        dialog.setConfirmButton("确定", new CancelConfirmListener(this, orderRecord));
        dialog.setCancelButton(getString(R.string.cancel), new DismissListener(this));
        dialog.showIn(getActivity());
    }

    /**
     * Each call asks for the next page. For example, with a page size of 20, the first call sends
     * 1206=0 and 1277=20; after 20 rows arrive, the next call sends 1206=20 and 1277=10. Replacing
     * queryRequest means replies to an older query are no longer recognised.
     */
    public void tryLoad() {

        TradePacket ts = TradeUtils.createPacket("18006")
                .put("1022", TradeUtils.getDate(-30))
                .put("1023", TradeUtils.getDate(0))
                .put("1214", "1")
                .put("1206", loadedCount + "")
                .put("1277", requestCount + "").put("1972", "");

        CryptoPacket[] requestPackets = new CryptoPacket[]{new CryptoPacket(
                ts.getData())};
        queryRequest = new TradeRequest(requestPackets);
        queryRequest.setListener(this);
        sendRequest(queryRequest, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        restoreState(getArguments());
        rootView = inflater.inflate(R.layout.trade_new_robot_cancel, null);

        records = new Vector<>();

        bindViews(rootView);
        onHidden();
        super.afterCreateView();

        return rootView;
    }

    /**
     * Returns defaultValue when the key is absent or maps to null; otherwise returns the stored
     * value.
     */
    public String getValueOrDefault(Hashtable<String, String> dataSet,
                                    String key, String defaultValue) {
        return dataSet.containsKey(key) ? (dataSet.get(key) == null ? defaultValue
                : dataSet.get(key))
                : defaultValue;
    }


    /**
     * Storing the request lets handleResponse tell the cancel reply apart from a query reply.
     */
    public void cancelOrder(String orderId) {
        TradePacket ts = TradeUtils.createPacket("18008")
                .put("1800", orderId);
        CryptoPacket[] requestPackets = new CryptoPacket[]{new CryptoPacket(
                ts.getData())};
        cancelRequest = new TradeRequest(requestPackets);
        cancelRequest.setListener(this);
        sendRequest(cancelRequest, true);
    }

    /**
     * Replies without a packet are ignored. Query and cancel replies are told apart by comparing
     * request with the stored fields by reference.
     */
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {

        super.handleResponse(request, response);
        CryptoPacket pack = ((TradeResponse2) response).getPacket();
        if (pack != null) {
            TradePacket req = TradePacket.parse(pack.getPayload());
            if (request == queryRequest) {
                if (req.isSuccess()) {
                    pageCount = req.getRowCount();
                    totalCount = req.getInt("1289");
                    // Only the very first page can switch to the empty-state background. A later
                    // empty page keeps the list, adds nothing, and stops the paging chain.
                    if (loadedCount == 0 && pageCount <= 0 && totalCount <= 0) {
                        if (adapter != null) {
                            records.clear();
                            adapter.notifyDataSetChanged();
                            listView.scrollTo(0, 0);
                        }
                        listView.setBackgroundResource(R.drawable.norecord);
                        return;
                    } else {
                        listView.setBackgroundResource(R.drawable.white_shadow_bg);
                    }
                    // Values are read both through getString and through getRows, so columns must
                    // have an entry for every index below pageCount.
                    Hashtable<String, String>[] columns = req.getRows();
                    for (int i = 0; i < pageCount; ++i) {
                        RobotOrder record = new RobotOrder(this);
                        // position is the index within this page, not within records, so it
                        // restarts at 0 on each page.
                        record.position = i;
                        record.stockName = req.getString(i, "1037") == null ? "" : req.getString(i, "1037").trim();
                        record.stockCode = req.getString(i, "1036") == null ? "" : req.getString(i, "1036").trim();
                        record.placeOrderTime = req.getString(i, "1038") == null ? "" : req.getString(i, "1038").trim();
                        // The apply time joins the 6106 and 6107 values with a space, each passed
                        // through Functions.formatText first.
                        record.applyTime = Functions.formatText(req.getString(i, "6106")) + " " + Functions.formatText(req.getString(i, "6107")) ;
                        record.status = Functions.formatText(req.getString(i, "1043"));

                        record.orderId = getValueOrDefault(columns[i], "1800", "");
                        records.add(record);
                    }

                    // Advances the offset by the rows just received. After a first page of 20 and
                    // a second of 10, the next request starts at 30.
                    loadedCount += pageCount;
                    requestCount = 10;

                    // The adapter is created on the first page with data and reused afterwards.
                    // Each later update also scrolls the list back to the top.
                    if (adapter == null) {
                        adapter = new RobotOrderAdapter(this);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                        listView.scrollTo(0, 0);
                    }

                    // Chains the next page straight from this reply. With a total of 35 and pages
                    // of 20, 10 and 5, three queries are sent in all. The pageCount check ends the
                    // chain when the server returns an empty page below the total.
                    if (loadedCount < totalCount && pageCount > 0) {
                        tryLoad();
                    }

                } else {
                    Toast toast = Toast.makeText(getActivity(), req.getMessage(),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            // A cancel reply triggers a full reload only when it carries rows. A successful reply
            // with zero rows shows nothing and leaves the list unchanged.
            if (request == cancelRequest) {
                if (req.isSuccess()) {
                    if (req.getRowCount() != 0) {
                        showMessage(req.getString(0, "1208"));
                        loadedCount = 0;
                        requestCount = ConfigManager.getInstance().getPageSize();
                        records.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        tryLoad();
                    }
                } else {
                    Toast toast = Toast.makeText(getActivity(), req.getMessage(),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
    }

    /** One robot order of the 18006 list. */
    static class RobotOrder {
        int position;
        String stockName = "";
        String stockCode = "";
        String placeOrderTime = "";
        String applyTime = "";
        String status = "";
        String orderId = "";

        RobotOrder(NewRobotCancel fragment) {
        }
    }

    /** Confirming the detail sends the 18008 cancel of the order. */
    static class CancelConfirmListener implements ConfirmDialog.ConfirmListener {
        private final NewRobotCancel fragment;
        private final RobotOrder order;

        CancelConfirmListener(NewRobotCancel fragment, RobotOrder order) {
            this.fragment = fragment;
            this.order = order;
        }

        @Override
        public void onListener() {
            fragment.cancelOrder(order.orderId);
        }
    }

    /**
     * Listener for the dialog's cancel button; it does nothing.
     */
    static class DismissListener implements ConfirmDialog.ConfirmListener {
        DismissListener(NewRobotCancel fragment) {
        }

        @Override
        public void onListener() {
        }
    }

    /** The rows of records; a row's 撤销 button shows its detail with the cancel confirmation. */
    static class RobotOrderAdapter extends BaseAdapter {
        private final NewRobotCancel fragment;

        RobotOrderAdapter(NewRobotCancel fragment) {
            this.fragment = fragment;
        }

        @Override
        public int getCount() {
            return fragment.records.size();
        }

        @Override
        public Object getItem(int position) {
            return fragment.records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given. The row's button gets a new listener on each bind,
         * so a recycled view opens the detail of the order it now shows, not the order it was
         * first built for.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_new_robot_cancel_item, parent, false);
            }
            final RobotOrder order = fragment.records.get(position);
            ((TextView) convertView.findViewById(R.id.code)).setText(order.stockCode);
            ((TextView) convertView.findViewById(R.id.name)).setText(order.stockName);
            ((TextView) convertView.findViewById(R.id.bill_date)).setText(order.placeOrderTime);
            ((TextView) convertView.findViewById(R.id.apply_date)).setText(order.applyTime);
            ((TextView) convertView.findViewById(R.id.status)).setText(order.status);
            ((Button) convertView.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.showOrderDetail(order);
                }
            });
            return convertView;
        }
    }
}
