/*
 * Shows a numbered menu activity whose entries come from the TradeOTCAccount string array. A tap
 * strips the number prefix from the tapped text and compares the rest with two resource strings:
 * one opens CashBaoQuirys with a first-opening bundle, the other opens OtcInstitutionGuoSheng. The
 * header is built through createTitleObj and getTitle, and a header child tagged 0 closes the
 * activity.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ChildItemAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class OtcAccountGuoSheng extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private DzhHeader header;
    /**
     * Cached by getMenuItems and then rewritten in place by initViews, so after init every entry
     * carries its "n." prefix.
     */
    private String[] menuItems;

    class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int index, long arg3) {
            Intent intent = new Intent();
            Resources res = OtcAccountGuoSheng.this.getResources();
            String menuStr = ((TextView) v.findViewById(R.id.child_tv)).getText().toString();
            // Drops everything up to and including the first ".", so "1.xxx" becomes "xxx"; with
            // no "." indexOf gives -1 and the whole text is kept.
            String menuItemStr = menuStr.substring(menuStr.indexOf(".") + 1);
            if (menuItemStr.equals(res.getString(R.string.HZ_OTCSCKH))) {
                // Passes id 12376, a display name and id_type "1"; a tap matching neither resource
                // string does nothing.
                Bundle bundle = new Bundle();
                bundle.putInt("id_Mark", 12376);
                bundle.putString("name_Mark", "OTC首次开户");
                bundle.putString("id_type", "1");
                OtcAccountGuoSheng.this.startScreen(CashBaoQuirys.class, bundle);
            } else if (menuItemStr.equals(res.getString(R.string.HZ_OTCDJJGKH))) {
                OtcAccountGuoSheng.this.startScreen(OtcInstitutionGuoSheng.class);
            }
        }
    }

    private String[] getMenuItems() {
        if (this.menuItems == null) {
            // Loaded only once; later calls return the same array, including any prefixes
            // initViews added.
            this.menuItems = getResources().getStringArray(R.array.TradeOTCAccount);
        }
        return this.menuItems;
    }

    @Override
    public boolean OnChildClick(View v) {
        // Tag 0 finishes the activity; false is returned for every tag.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace oldLook) {
        super.changeLookFace(oldLook);
        // Refreshes the header so it follows the new look after the base class has switched it.
        this.header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = "OTC开户";
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        // Stores the header passed in, the same object initViews later gets from findViewById.
        this.header = header;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        initViews();
    }

    public void initViews() {
        setContentView(R.layout.trade_otcaccount_menu);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        ListView menuList = (ListView) findViewById(R.id.OTCAccountMenu_ListView);
        // Because the cached array is changed in place, running initViews again would add a second
        // prefix to each entry.
        this.menuItems = getMenuItems();
        // Prefix each entry with its 1-based position, e.g. "1.xxx"
        for (int i = 0; i < this.menuItems.length; i++) {
            this.menuItems[i] = (i + 1) + "." + this.menuItems[i];
        }
        menuList.setAdapter(new ChildItemAdapter(this, this.menuItems));
        menuList.setOnItemClickListener(new MenuItemClickListener());
    }
}
