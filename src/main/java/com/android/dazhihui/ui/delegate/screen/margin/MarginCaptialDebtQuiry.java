/*
 * Shows the margin account's assets and liabilities as a plain list of "title：value" lines. init
 * builds the list and header, then requestBalance sends one 12132 trade packet if the user is
 * logged in. handleResponse accepts only the reply to that same request. On success it turns the
 * first result row into one line per column configured for "12133". The lines list belongs to the
 * ArrayAdapter, so it is cleared and refilled in place, and the adapter is then told that the data
 * changed.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

/**
 * 融资融券资产负债查询：发 12132（信用资产），按列配置 "12133" 的 标题/字段 逐行显示 "标题：值"。
 */
public class MarginCaptialDebtQuiry extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private DzhHeader header;
    private ArrayAdapter<String> adapter;
    /**
     * Backing list given to the adapter; it must be changed in place, not replaced, or the
     * ListView keeps showing the old list object.
     */
    private final List<String> lines = new ArrayList<String>();
    /**
     * Kept so handleResponse can match replies by identity; each call to requestBalance replaces
     * it.
     */
    private TradeRequest balanceRequest;

    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.funds_commitment_detail);
        header = (DzhHeader) findViewById(R.id.header);
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines);
        listView.setAdapter(adapter);
        header.setup(this, this);
        requestBalance();
    }

    private void requestBalance() {
        // Without a trading login nothing is sent and the list stays empty.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket packet = TradeUtils.createPacket("12132").put("1028", "0").put("1234", "1");
        balanceRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.getBytes())});
        registRequestListener(balanceRequest);
        sendRequest(balanceRequest, true);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // Replies to other requests, or of another response type, get only the base class handling
        // above.
        if (request != balanceRequest || !(response instanceof TradeResponse2)) {
            return;
        }
        CryptoPacket crypto = ((TradeResponse2) response).getPacket();
        if (!CryptoPacket.checkConnected(crypto, this)) {
            return;
        }
        TradePacket result = TradePacket.parse(crypto.getPayload());
        if (!result.isSuccess()) {
            promptTrade(result.getMessage());
            return;
        }
        // Row 0 holds the display titles and row 1 the response field keys, paired by index.
        String[][] columns = StockRequestFields.lookupCodeLists("12133");
        lines.clear();
        if (result.getRowCount() > 0) {
            // Stops at the shorter of the two arrays: with 5 titles and 4 keys only 4 lines are
            // built. With zero result rows the list ends up empty after the clear above.
            for (int i = 0; i < columns[1].length && i < columns[0].length; i++) {
                String key = columns[1][i];
                // Only row 0 of the result is read; the value passes through Functions.nonNull and
                // is then formatted for its key by TradeUtils.formatValue.
                lines.add(columns[0][i] + "：" + TradeUtils.formatValue(key, Functions.nonNull(result.getString(0, key))));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        promptNetError(1);
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = getString(R.string.MarginMenuMain_ZCFZCX);
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    @Override
    public boolean OnChildClick(View view) {
        // Only a child whose tag is the Integer 0 closes the screen; false is returned in every
        // case.
        if (view.getTag() instanceof Integer && (Integer) view.getTag() == 0) {
            finish();
        }
        return false;
    }
}
