/*
 * Shows the agreed-repurchase query menu as a numbered list and opens the AgreedRepurchaseQuirys
 * screen with a request number and title for the chosen item. init numbers the labels in place.
 * The item click listener strips everything up to the first dot, and openQuery maps the bare label
 * back to its request number. The first item goes through startQuery; every other item goes
 * through startHistoryQuery with the history flag set, which makes the query screen show and send
 * a date range.
 */
package com.android.dazhihui.ui.delegate.screen.agreedrepurchase;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ChildItemAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 约定购回菜单
 */
public class AgreedRepurchaseMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    /**
     * These labels are both what the list shows and the keys openQuery compares against. init
     * prefixes them with numbers, so the comparison only matches after the click listener removes
     * that prefix again.
     */
    private String[] menuItems = {"标的证券查询", "品种信息查询", "待购回合约查询", "购回合约查询", "延期合约查询", "场外结算合约查询",};

    /**
     * Compares the bare label with each entry, and a label matching none opens nothing. Example:
     * "待购回合约查询" starts a history query with 12394.
     */
    private void openQuery(String menuItem) {
        if (menuItem.equals("标的证券查询")) {
            startQuery(this, 12388, menuItem);
        } else if (menuItem.equals("品种信息查询")) {
            startHistoryQuery(this, 12390, menuItem, true);
        } else if (menuItem.equals("待购回合约查询")) {
            startHistoryQuery(this, 12394, menuItem, true);
        } else if (menuItem.equals("购回合约查询")) {
            startHistoryQuery(this, 12396, menuItem, true);
        } else if (menuItem.equals("延期合约查询")) {
            startHistoryQuery(this, 12398, menuItem, true);
        } else if (menuItem.equals("场外结算合约查询")) {
            startHistoryQuery(this, 12400, menuItem, true);
        }
    }

    @Override
    public boolean OnChildClick(View view) {
        // Tag of the header child that was clicked; 0 closes the menu and every other tag is
        // ignored.
        final int titleId = ((Integer) view.getTag()).intValue();
        if (titleId == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace skin) {
        super.changeLookFace(skin);
        header.refreshLookFace();
    }

    private DzhHeader header;

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = "约定购回";
        titleConfig.listener = this;

    }


    @Override
    public void getTitle(DzhHeader dzhHeader) {
        header = dzhHeader;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_fundmenu);
        // Replaces any header handed over through getTitle with the one in this layout; setup
        // registers this activity as both title source and click listener.
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
        // Example: index 0 becomes "1.标的证券查询" and index 5 becomes "6.场外结算合约查询".
        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i] = (i + 1) + "." + menuItems[i];
        }
        listView.setAdapter(new ChildItemAdapter(this, menuItems));
        listView.setOnItemClickListener(new MenuItemClickListener());
    }

    class MenuItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            String title = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            // indexOf finds the dot added in init, so "3.待购回合约查询" becomes "待购回合约查询". Text without
            // a dot gives -1 + 1 = 0 and is kept whole.
            title = title.substring(title.indexOf(".") + 1);
            openQuery(title);
        }
    }

    public void startQuery(DelegateBaseActivity target, int markId, String markName) {
        Bundle extras = new Bundle();
        extras.putInt("mark_id", markId);
        extras.putString("mark_name", markName);
        target.startScreen(AgreedRepurchaseQuirys.class, extras);
    }

    /**
     * Same extras as startQuery plus mark_history, which the query screen reads into isHistory.
     */
    public void startHistoryQuery(DelegateBaseActivity target, int markId, String markName, boolean hasDateEdit) {
        Bundle extras = new Bundle();
        extras.putInt("mark_id", markId);
        extras.putString("mark_name", markName);
        extras.putBoolean("mark_history", hasDateEdit);
        target.startScreen(AgreedRepurchaseQuirys.class, extras);
    }

}
