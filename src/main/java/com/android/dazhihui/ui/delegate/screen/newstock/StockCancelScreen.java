/*
 * Shows a paged list of entries from a trade query and lets the user cancel one. onCreateView
 * binds the ListView, and loadData clears the list and calls onUserInvisible, which sends one
 * query page starting at loadedCount. handleResponse appends each page to entries, advances
 * loadedCount and asks for further pages until the reported total or a short page is reached. A
 * row's cancel button opens a ConfirmDialog whose confirm action sends a cancel request. A
 * successful cancel resets the paging state and reloads from the first row.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.ui.delegate.model.screen.LazyFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.Functions;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class StockCancelScreen extends LazyFragment {
    private CancelAdapter adapter;
    private View rootView;
    private List<CancelEntry> entries;
    private ListView listView;
    /**
     * Row count of the last query page and the total read from key 1289; both are overwritten on
     * every successful query reply.
     */
    protected int count = 0;
    protected int total = 0;
    /**
     * loadedCount is the offset sent as 1206 and equals the rows already appended. requestCount is
     * the page size sent as 1277: it starts at the configured value and drops to 10 for follow-up
     * pages.
     */
    private int loadedCount = 0;
    private int requestCount = ConfigManager.getInstance().getRequestCount();
    /**
     * handleResponse compares replies by identity against only these latest two requests, so a
     * reply to any older request is ignored.
     */
    private TradeRequest queryRequest;
    private TradeRequest cancelRequest;

    public StockCancelScreen() {
    }

    @Override
    public void loadData() {
        // Needs onCreateView to have run, because entries is created there. Clearing and notifying
        // first keeps old rows from showing while the first page loads.
        this.entries.clear();
        if(this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        // Resetting the offset and page size restarts paging from the first row with the
        // configured page size.
        this.loadedCount = 0;
        this.requestCount = ConfigManager.getInstance().getRequestCount();
        this.onUserInvisible();
    }

    public void onUserInvisible() {
        // Sends one page: 1206 carries loadedCount as the offset and 1277 carries requestCount as
        // the size, so callers set those two fields before calling.
        TradePacket tp = TradeUtils.createPacket("18006");
        tp.setField("1022", TradeUtils.getDate(-30));
        tp.setField("1023", TradeUtils.getDate(0));
        tp.setField("1214", "1");
        tp.setField("1206", "" + this.loadedCount);
        tp.setField("1277", "" + this.requestCount);
        tp.setField("1972", "");
        CryptoPacket[] reqs = new CryptoPacket[]{new CryptoPacket(tp.toBytes())};
        this.queryRequest = new TradeRequest(reqs);
        this.queryRequest.setListener(this);
        this.sendRequest(this.queryRequest, true);
    }

    public void requestCancel(String entrustNo) {
        // The entrust number goes under key 1800, and the reply is handled in the cancelRequest
        // branch of handleResponse.
        TradePacket tp = TradeUtils.createPacket("18008");
        tp.setField("1800", entrustNo);
        CryptoPacket[] reqs = new CryptoPacket[]{new CryptoPacket(tp.toBytes())};
        this.cancelRequest = new TradeRequest(reqs);
        this.cancelRequest.setListener(this);
        this.sendRequest(this.cancelRequest, true);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        CryptoPacket pack1 = ((TradeResponse2)response).getTradePack();
        CryptoPacket content;
        // A reply without a trade packet is dropped without any message.
        if(pack1 == null) {
            return;
        }

        content = pack1;
        TradePacket packet = TradePacket.parse(content.getPayload());
        if(request == this.queryRequest) {
            if(packet.isOk()) {
                this.count = packet.getRowCount();
                this.total = packet.getInt("1289");
                // The empty-state background is used only for an empty first page; if a later page
                // is empty, rows already shown stay and the normal background is kept.
                if(this.loadedCount == 0 && this.count <= 0 && this.total <= 0) {
                    if(this.adapter != null) {
                        this.entries.clear();
                        this.adapter.notifyDataSetChanged();
                        this.listView.scrollTo(0, 0);
                    }

                    this.listView.setBackgroundResource(R.drawable.norecord);
                    return;
                }

                this.listView.setBackgroundResource(R.drawable.white_shadow_bg);
                Hashtable[] rows = packet.getRows();

                // getString(i, ...) and rows[i] both read row i, so the loop relies on getRows
                // holding at least count rows.
                for(int i = 0; i < this.count; ++i) {
                    CancelEntry entry = new CancelEntry();
                    entry.name = packet.getString(i, "1037") == null ? "" : packet.getString(i, "1037").trim();
                    entry.code = packet.getString(i, "1036") == null ? "" : packet.getString(i, "1036").trim();
                    entry.billDate = packet.getString(i, "1038") == null ? "" : packet.getString(i, "1038").trim();
                    entry.applyDate = Functions.safeString(packet.getString(i, "6106")) + " " + Functions.safeString(packet.getString(i, "6107"));
                    entry.status = Functions.safeString(packet.getString(i, "1043"));
                    // getValue returns "" when 1800 is absent or null, so entrustNo from this path
                    // is never null.
                    entry.entrustNo = this.getValue(rows[i], "1800", "");
                    this.entries.add(entry);
                }

                // Example with a configured page size of 20 and total 25: the first page returns
                // 20 rows and loadedCount becomes 20. Since 20 < 25, requestCount becomes 10 and
                // the next query starts at offset 20. It returns 5 rows, loadedCount becomes 25
                // and paging stops.
                this.loadedCount += this.count;
                // The adapter is created on the first non-empty page; later pages only notify it.
                if(this.adapter == null) {
                    this.adapter = new CancelAdapter();
                    this.listView.setAdapter(this.adapter);
                } else {
                    this.adapter.notifyDataSetChanged();
                    this.listView.scrollTo(0, 0);
                }

                // A total of -1 means unknown: keep paging while a full page came back
                if(this.total == -1) {
                    // With an unknown total, a page shorter than requestCount ends paging, and
                    // after the first page the comparison is against 10. Example: configured 20,
                    // first page 20 rows, so continue with 10; next page 7 rows, so stop.
                    if(this.count == this.requestCount) {
                        this.requestCount = 10;
                        this.onUserInvisible();
                    }
                } else if(this.loadedCount < this.total && this.count > 0) {
                    this.requestCount = 10;
                    this.onUserInvisible();
                }
            } else {
                Toast toast = Toast.makeText(this.getActivity(), packet.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        if(request == this.cancelRequest) {
            if(packet.isOk()) {
                // An OK reply with no rows leaves the list as it is and shows nothing.
                if(packet.getRowCount() == 0) {
                    return;
                }
                // After the row-0 message is shown, the paging state is reset as in loadData, so
                // the whole list is fetched again from the first row.
                this.showMessage(packet.getString(0, "1208"));
                this.loadedCount = 0;
                this.requestCount = ConfigManager.getInstance().getRequestCount();
                this.entries.clear();
                if(this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
                this.onUserInvisible();
            } else {
                Toast toast = Toast.makeText(this.getActivity(), packet.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.readArguments(this.getArguments());
        this.rootView = inflater.inflate(R.layout.trade_new_robot_cancel, (ViewGroup)null);
        // entries must exist before any query reply arrives, since handleResponse and the adapter
        // read it directly.
        this.entries = new Vector<>();
        this.bindViews(this.rootView);
        this.tryLoad();
        // onViewReady runs last, once the list view and entries are in place.
        super.onViewReady();
        return this.rootView;
    }

    private void readArguments(Bundle argument) {
    }

    private boolean tryLoad() {
        return true;
    }

    private void bindViews(View fragment) {
        this.listView = (ListView)fragment.findViewById(R.id.listview);
    }

    /**
     * The confirm action uses the entry captured when the dialog opened, so a reload in between
     * does not change which entrustNo is sent. Only the confirm button sends the cancel.
     */
    private void showCancelDialog(final CancelEntry entry)
    {
        DialogModel dialogModel = DialogModel.create();

        dialogModel.add("股票代码:", entry.code);
        dialogModel.add("股票名称:", entry.name);
        dialogModel.add("埋单时间:", entry.billDate);
        dialogModel.add("申购时间:", entry.applyDate);
        dialogModel.add("状态:", entry.status);

        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("撤销");
        dialog.setListData(dialogModel.getTableList());

        dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener()
        {
            @Override
            public void onListener() {
                StockCancelScreen.this.requestCancel(entry.entrustNo);
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(getActivity());
    }

    /**
     * Returns the value for key only when it is present and non-null, otherwise defaultValue; data
     * itself must not be null.
     */
    public String getValue(Hashtable<String, String> data, String key, String defaultValue) {
        if(data.containsKey(key)) {
            String temp = (String)data.get(key);
            if(temp != null) {
                defaultValue = temp;
            }
        }

        return defaultValue;
    }

    private class ViewHolder {
        TextView name;
        TextView code;
        TextView billDate;
        TextView applyDate;
        Button cancelButton;
        TextView status;

        private ViewHolder() {
        }
    }

    public class CancelEntry {
        String name;
        String code;
        String billDate;
        String applyDate;
        String status;
        String entrustNo = "";

        public CancelEntry() {
        }
    }

    /**
     * One listener exists per inflated row view. getView updates its position each time the row is
     * rebound, so a tap opens the entry currently shown in that row.
     */
    class CancelClickListener implements View.OnClickListener {
        int position;

        CancelClickListener() {
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The empty check ignores taps that arrive after entries has been cleared for a
            // reload.
            if(StockCancelScreen.this.entries != null && StockCancelScreen.this.entries.size() != 0) {
                StockCancelScreen.this.showCancelDialog((CancelEntry)StockCancelScreen.this.entries.get(this.position));
            }

        }
    }

    class CancelAdapter extends BaseAdapter {
        CancelAdapter() {
        }

        @Override
        public int getCount() {
            return StockCancelScreen.this.entries.size();
        }

        @Override
        public Object getItem(int position) {
            return StockCancelScreen.this.entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long)position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CancelClickListener listener;
            ViewHolder cancelHolder;
            // The listener is kept as a tag keyed by the button's id, beside the ViewHolder stored
            // as the plain tag, so a recycled view gets both back.
            if(convertView == null) {
                ViewGroup itemView = (ViewGroup)StockCancelScreen.this.getActivity().getLayoutInflater().inflate(R.layout.trade_new_robot_cancel_item, (ViewGroup)null);
                cancelHolder = new ViewHolder();
                cancelHolder.code = (TextView)itemView.findViewById(R.id.code);
                cancelHolder.name = (TextView)itemView.findViewById(R.id.name);
                cancelHolder.billDate = (TextView)itemView.findViewById(R.id.bill_date);
                cancelHolder.applyDate = (TextView)itemView.findViewById(R.id.apply_date);
                cancelHolder.cancelButton = (Button)itemView.findViewById(R.id.cancel);
                cancelHolder.status = (TextView)itemView.findViewById(R.id.status);
                listener = new CancelClickListener();
                cancelHolder.cancelButton.setOnClickListener(listener);
                itemView.setTag(cancelHolder);
                itemView.setTag(cancelHolder.cancelButton.getId(), listener);
                convertView = itemView;
            } else {
                cancelHolder = (ViewHolder)convertView.getTag();
                listener = (CancelClickListener)convertView.getTag(cancelHolder.cancelButton.getId());
            }

            // Text and the listener's position are updated only while position lies within
            // entries.
            if(StockCancelScreen.this.entries != null && StockCancelScreen.this.entries.size() > position) {
                cancelHolder.name.setText(((CancelEntry)StockCancelScreen.this.entries.get(position)).name);
                cancelHolder.code.setText(((CancelEntry)StockCancelScreen.this.entries.get(position)).code);
                cancelHolder.billDate.setText(((CancelEntry)StockCancelScreen.this.entries.get(position)).billDate);
                cancelHolder.applyDate.setText(((CancelEntry)StockCancelScreen.this.entries.get(position)).applyDate);
                cancelHolder.status.setText(((CancelEntry)StockCancelScreen.this.entries.get(position)).status);
                listener.setPosition(position);
            }

            return convertView;
        }
    }
}
