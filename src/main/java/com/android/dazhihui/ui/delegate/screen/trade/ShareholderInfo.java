/*
 * Lists the holder accounts held in TradeUtils.accounts: each line shows the market name, two
 * spaces and the account, with "(主账户)" appended when the third column is "1". Rows that are null
 * or have fewer than two columns are skipped. The list is built once in init, so later changes to
 * the accounts show only in a new screen. The header child tagged 0 closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 股东资料：列出交易登录带回的股东账号（TradeUtils.accounts），每行 市场 账号，主账户另注明。
 */
public class ShareholderInfo extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private DzhHeader header;

    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.funds_commitment_detail);
        header = (DzhHeader) findViewById(R.id.header);
        ListView listView = (ListView) findViewById(R.id.listView);
        List<String> lines = new ArrayList<String>();
        if (TradeUtils.accounts != null) {
            for (String[] row : TradeUtils.accounts) {
                // For example, a two-column row {m, A1} gives the market name followed by "  A1",
                // with no main-account mark because there is no third column.
                if (row == null || row.length < 2) {
                    continue;
                }
                String line = TradeUtils.getMarketName(row[0]) + "  " + row[1];
                if (row.length > 2 && "1".equals(row[2])) {
                    line += "  (主账户)";
                }
                lines.add(line);
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
        header.setup(this, this);
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = getString(R.string.TradeQueryMenu_GDZL);
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    @Override
    public boolean OnChildClick(View view) {
        // Only the child tagged 0 closes the screen; every click returns false.
        if (view.getTag() instanceof Integer && (Integer) view.getTag() == 0) {
            finish();
        }
        return false;
    }
}
