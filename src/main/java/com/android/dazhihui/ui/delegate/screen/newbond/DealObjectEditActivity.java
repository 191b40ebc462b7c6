/*
 * Shows the account's saved counterparties and lets the user add, delete or top one. requestList
 * sends a 13138 query, and its reply replaces mDatas, is sorted through BondRecordStore and clears
 * the adapter selection. Delete and top act on the selected row and send 13140 or 13142; a
 * successful reply shows the server's message and calls requestList again. Adding takes one of
 * three routes chosen by TradeLogin.loginMode. Each route ends in requestList when it completes;
 * the activity route does so only when it returns result 101.
 */
package com.android.dazhihui.ui.delegate.screen.newbond;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.adapter.DealObjectAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.widget.ListDividerDecoration;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class DealObjectEditActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener,
        DzhHeader.HeaderListener, View.OnClickListener {
    private DzhHeader mTitle;
    private RecyclerView rvRecyclerView;
    private TextView tvAdd;
    private TextView tvDelete;
    private TextView tvTop;
    private TradeRequest request = null;
    /**
     * Delete request. Replies are told apart by identity against request, request1 and topRequest,
     * and each new send replaces the stored reference.
     */
    private TradeRequest request1 = null;
    private TradeRequest topRequest = null;
    private DealObjectAdapter mAdapter;
    private List<BondRecord> mDatas;
    private int count;

    public static void start(Context context) {
        Intent intent = new Intent(context, DealObjectEditActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 0x28;
        titleConfig.title = "交易方管理";
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        mTitle = dzhHeader;
    }

    @Override
    protected void changeLookFace(LookFace x) {
        super.changeLookFace(x);
        mTitle.refreshLookFace();
    }

    @Override
    public boolean OnChildClick(View v) {
        // A header child tagged 0 closes the screen; other tags do nothing here.
        if ((int) v.getTag() == 0) {
            this.finish();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_object_edit);
        mTitle = (DzhHeader) findViewById(R.id.title);
        rvRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tvAdd = findViewById(R.id.tv_add);
        tvDelete = findViewById(R.id.tv_delete);
        tvTop = findViewById(R.id.tv_top);
        mTitle.setup(this, this);
        mTitle.setOnHeaderButtonClickListener(this);
        tvAdd.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvTop.setOnClickListener(this);
        setupList();
    }

    private void setupList() {
        mDatas = new ArrayList<>();
        rvRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        rvRecyclerView.addItemDecoration(new ListDividerDecoration(mContext, LinearLayoutManager.VERTICAL));
        mAdapter = new DealObjectAdapter(mDatas, false);
        rvRecyclerView.setAdapter(mAdapter);
        // Returns false, so a long press is left unconsumed and has no effect of its own here.
        mAdapter.setOnItemLongClickListener(new com.chad.library.adapter.base.listener.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                return false;
            }
        });
        requestList();
    }

    @Override
    public void handleResponse(NetRequest netRequest, NetResponse netResponse) {
        super.handleResponse(netRequest, netResponse);
        CryptoPacket cp = ((TradeResponse2) netResponse).getTradePack();
        boolean flag = CryptoPacket.checkConnected(cp, mContext);
        TradePacket pk = TradePacket.parse(cp.getPayload());
        if (flag) {
            if (netRequest == request) {
                if (pk.isSuccess()) {
                    int nCount = pk.getRowCount();
                    count = nCount;
                    // Each list reply rebuilds mDatas from scratch, so no rows from an earlier
                    // load remain.
                    mDatas.clear();
                    for (int i = 0; i < nCount; i++) {
                        BondRecord item = new BondRecord();
                        item.loadResponse(pk.getRows()[i]);
                        mDatas.add(item);
                    }
                    // Row order after a reload can differ from the server's, so the selection from
                    // the previous list is cleared before redrawing.
                    BondRecordStore.sortQuotes(mDatas);
                    mAdapter.clearSelection();
                    mAdapter.notifyDataSetChanged();
                } else {
                    promptTrade(pk.getErrorMessage());
                }
            } else if (netRequest == request1) {
                // Delete and top replies are handled alike: on success the text of field 1208 is
                // shown and the list is reloaded; on failure only the error is shown and the list
                // stays as it was.
                if (pk.isSuccess()) {
                    promptTrade(pk.getString("1208"));
                    requestList();
                } else {
                    promptTrade(pk.getErrorMessage());
                }
            } else if (netRequest == topRequest) {
                if (pk.isSuccess()) {
                    promptTrade(pk.getString("1208"));
                    requestList();
                } else {
                    promptTrade(pk.getErrorMessage());
                }
            }
        }
    }

    /**
     * Queries the stored counterparties for the logged-in account and user name; the reply is
     * matched through the request field, and nothing is sent when not logged in.
     */
    private void requestList() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket out = TradeUtils.createPacket("13138");
        out.putString("9030", "0");
        out.putString("9031", "0");
        out.putString("9032", TradeUtils.getAccount());
        out.putString("9034", TradeUtils.userName);

        CryptoPacket[] p = new CryptoPacket[1];
        p[0] = new CryptoPacket(out.build());
        request = new TradeRequest(p);
        registRequestListener(request);
        sendRequest(request, true);
    }

    /**
     * Deletes the record identified by its notice string; the reply is matched through request1.
     */
    private void requestDelete(String notice) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket out = TradeUtils.createPacket("13140");
        out.putInt("9030", 0);
        out.putInt("9031", 0);
        out.putString("3904", notice);

        CryptoPacket[] p = new CryptoPacket[1];
        p[0] = new CryptoPacket(out.build());
        request1 = new TradeRequest(p);
        registRequestListener(request1);
        sendRequest(request1, true);
    }

    /**
     * Sends the record's notice and query string together with the current time from
     * TimeUtils.getNowString. The query string is built with "0" here, where the add screen uses
     * "1".
     */
    private void requestTop(String notice, String tradeCode) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket out = TradeUtils.createPacket("13142");
        out.putInt("9030", 0);
        out.putInt("9031", 0);
        out.putString("9037", tradeCode);
        out.putString("9035", TimeUtils.getNowString());
        out.putString("3904", notice);

        CryptoPacket[] p = new CryptoPacket[1];
        p[0] = new CryptoPacket(out.build());
        topRequest = new TradeRequest(p);
        registRequestListener(topRequest);
        sendRequest(topRequest, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code passed by startAddActivity, and 101 is set there only after a
        // successful add, so a batch with no success does not reload.
        if (requestCode == 100) {
            if (resultCode == 101) {
                requestList();
            }
        }
    }

    /**
     * Route for loginMode 0: the list is reloaded whenever the dialog's dismiss callback fires,
     * whether or not anything was added.
     */
    private void showAddDialog() {
        AddDealObjectDialog dialog = AddDealObjectDialog.newInstance();
        dialog.setDismissCallback(new AddDealObjectDialog.DismissCallback() {
            @Override
            public void onDismiss() {
                requestList();
            }
        });
        dialog.show(getSupportFragmentManager(), "AddDealObjectDialog");
    }

    private void startAddActivity() {
        AddDealObjectActivity.start(this, 100);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_add) {
            // The way of adding depends on the last login type
            if (TradeLogin.loginMode == 0) {
                showAddDialog();
            } else if (TradeLogin.loginMode == 1) {
                showMatchAddDialog();
            } else if (TradeLogin.loginMode == 2) {
                // Mode 2 opens AddDealObjectActivity for a result; any other loginMode value makes
                // the add button do nothing.
                startAddActivity();
            }
        } else if (v.getId() == R.id.tv_delete) {
            // A position of -1 is taken as no selection; delete and top both stop with a toast in
            // that case.
            if (mAdapter.getSelectedPosition() == -1) {
                ToastUtils.showShort("未选中任何交易对手");
                return;
            }
            final BondRecord selected = mAdapter.getData().get(mAdapter.getSelectedPosition());
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle(getResources().getString(R.string.warn));
            dialog.setContentText("是否删除该交易对手?");
            dialog.setConfirmButton(getResources().getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    // The record is taken when the dialog opens, so a reload finished while the
                    // dialog was open does not change which row is deleted.
                    requestDelete(selected.getNotice());
                }
            });
            dialog.setCancelButton(getString(R.string.cancel), null);
            dialog.showIn(DealObjectEditActivity.this);
        } else if (v.getId() == R.id.tv_top) {
            if (mAdapter.getSelectedPosition() == -1) {
                ToastUtils.showShort("未选中任何交易对手");
                return;
            }
            // Unlike delete, top reads the selected row at click time and is sent without a
            // confirmation dialog.
            BondRecord record = mAdapter.getData().get(mAdapter.getSelectedPosition());
            requestTop(record.getNotice(), record.toQueryString("0"));
        }
    }

    /**
     * Route for loginMode 1: the list reloads when the dialog reports a submit, while onItemAdded
     * does nothing here.
     */
    private void showMatchAddDialog() {
        DealObjectDialog dialog = DealObjectDialog.newInstance();
        dialog.setListener(new DealObjectDialog.OnDealListener() {
            @Override
            public void onSubmitted() {
                requestList();
            }

            @Override
            public void onItemAdded(BondRecord record) {
            }
        });
        dialog.show(getSupportFragmentManager(), "MatchAddDealObjectDialog");
    }
}
