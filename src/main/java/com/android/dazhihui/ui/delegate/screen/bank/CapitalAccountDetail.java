/*
 * Shows capital account details as a stack of cards loaded page by page. init finds the views,
 * builds the adapter from the column lists for "12093" and sends the first 12092 request with the
 * record offset and page size. Each reply appends its rows at the current offset, moves the offset
 * on by the row count and asks for the next page until the total is reached, or, when the total is
 * -1, until a page comes back short. Pages after the first are requested without a progress
 * dialog.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.cardstack.CardStackView;

public class CapitalAccountDetail extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    CardStackView cardStackView;
    AccountCardAdapter adapter;
    private TradeRequest accountDetailRequest;
    private DzhHeader header;
    /**
     * Rows requested per page; when the total is unknown, a reply with fewer rows than this ends
     * the paging.
     */
    public int pageSize = 20;
    /**
     * Position of the next row to request; it grows by each page's row count and is never reset.
     */
    private int recordOffset = 0;

    /**
     * columns[0] holds the field codes to show and columns[1] their headings, in parallel; this
     * needs cardStackView, so it must run after initViews.
     */
    private void setupAdapter() {
        String[][] columns = StockRequestFields.lookupCodeLists("12093");
        String[] visibleFields = columns[0];
        String[] headerLabels = columns[1];
        this.adapter = new AccountCardAdapter(this);
        this.adapter.setColumns(visibleFields, headerLabels);
        this.cardStackView.setAdapter(this.adapter);
    }

    private void initViews() {
        this.header = (DzhHeader) findViewById(R.id.header);
        this.header.setup(this, this);
        this.cardStackView = (CardStackView) findViewById(R.id.stackview_main);
    }

    @Override
    public boolean OnChildClick(View v) {
        if (((Integer) v.getTag()).intValue() == DzhHeader.TAG_BACK) {
            finish();
        }
        return false;
    }

    /**
     * Nothing is sent when the user is not logged in, so paging then stops without any message.
     */
    public void requestAccountDetail(boolean showDialog) {
        if (TradeUtils.isLoggedIn()) {
            TradePacket req = TradeUtils.createPacket("12092");
            req.setInt("1206", this.recordOffset);
            req.setInt("1277", this.pageSize);
            req.setString("1972", "");
            // If the packet holds no page-size value after setInt, pageSize becomes 10000, and a
            // short-page check against it then ends the paging.
            if (TextUtils.isEmpty(req.getValue("1277"))) {
                this.pageSize = 10000;
            }
            CryptoPacket[] pkts = {new CryptoPacket(req.getData())};
            this.accountDetailRequest = new TradeRequest(pkts);
            registRequestListener(this.accountDetailRequest);
            sendRequest(this.accountDetailRequest, showDialog);
        }
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        String title = getResources().getString(R.string.HZ_ZJZHMX);
        config.style = 40;
        config.title = title;
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header2) {
        this.header = header2;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        CryptoPacket pkt = ((TradeResponse2) response).getTradePack();
        if (pkt == null) {
            // Duration 0 is Toast.LENGTH_SHORT and gravity 17 is Gravity.CENTER.
            Toast toast = Toast.makeText(this, "　　连接失败，请重试!", 0);
            toast.setGravity(17, 0, 0);
            toast.show();
        } else if (CryptoPacket.checkConnected(pkt, this) && request == this.accountDetailRequest) {
            TradePacket result = TradePacket.parse(pkt.getPayload());
            int total = result.getInt("1289");
            int itemCount = result.getRowCount();
            // An empty page adds nothing and stops the paging.
            if (itemCount != 0) {
                // Rows are placed at the offset they were requested from, before the offset moves
                // on. Example: pageSize 20 and total 45 give offsets 0, 20, 40 and then 45, three
                // requests in all.
                this.adapter.appendAccountData(result, this.recordOffset);
                this.recordOffset += itemCount;
                // A total of -1 means unknown: keep paging while full pages arrive.
                if (total == -1) {
                    if (itemCount == this.pageSize) {
                        requestAccountDetail(false);
                    }
                } else if (this.recordOffset < total) {
                    requestAccountDetail(false);
                }
            }
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The layout and views must exist before setupAdapter uses cardStackView and the first
        // request is sent.
        super.init(savedInstanceState);
        setContentView(R.layout.capital_account_detail);
        initViews();
        setupAdapter();
        requestAccountDetail(true);
    }
}
