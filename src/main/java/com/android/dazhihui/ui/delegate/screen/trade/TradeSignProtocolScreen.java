/*
 * Shows the rights menu as a list and, on a tap, opens the screen for the tapped item by matching
 * the item's text. The title bar is filled in createTitleObj through the header's setup call, and
 * a header child tagged 0 closes the page.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ChildItemAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyAuthorityActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 权限设置（“更多”菜单）：列出可开通的板块权限（R.array.TradeRightSetMenu），风险警示板、退市整理板
 * 打开对应协议的签署页，科创板打开科创板权限开通。
 */
public class TradeSignProtocolScreen extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private String[] menuItems;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trademenu_layout);
        ((DzhHeader) findViewById(R.id.addTitle)).setup(this, this);
        menuItems = getResources().getStringArray(R.array.TradeRightSetMenu);
        ListView listView = (ListView) findViewById(R.id.TradeMenu_ListView);
        listView.setAdapter(new ChildItemAdapter(this, menuItems));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes menuItems directly, which holds because the adapter was
                // built from this same array.
                openRight(menuItems[position]);
            }
        });
    }

    private void openRight(String name) {
        Bundle bundle = new Bundle();
        // The Protocol extra tells SignProtocol which agreement to show: 1 for the risk alert
        // board and 0 for the delisting board. A name that matches none of the three strings opens
        // nothing.
        if (name.equals(getString(R.string.TradeMenu_RiskAlertBoardOpen))) {
            bundle.putInt("Protocol", 1);
            startScreen(SignProtocol.class, bundle);
        } else if (name.equals(getString(R.string.TradeMenu_DelistingBoardOpen))) {
            bundle.putInt("Protocol", 0);
            startScreen(SignProtocol.class, bundle);
        } else if (name.equals(getString(R.string.TradeMenu_TechnologyOpen))) {
            startScreen(TechnologyAuthorityActivity.class, bundle);
        }
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 40;
        config.title = getString(R.string.TradeRightSet);
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
    }

    @Override
    public boolean OnChildClick(View view) {
        // Only the child tagged 0 closes the page; the method returns false in every case.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }
}
