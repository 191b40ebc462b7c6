/*
 * Shows a numbered list of fund menu entries and opens the matching trade screen when one is
 * tapped. initViews loads the entry titles from resources, prefixes each with its 1-based number
 * and hands them to the list adapter. The click listener strips that number back off and compares
 * the rest with the same string resources to choose a target activity and its bundle extras. Taps
 * are refused with a dialog when TradeUtils reports no holder account. The header is kept from
 * getTitle so lookface changes can refresh it, and its child click with tag 0 closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.adapter.ChildItemAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;

public class StructuredFundMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private DzhHeader header;
    private String[] menuItems;

    class MenuItemClickListener implements AdapterView.OnItemClickListener {
        MenuItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Checked on every tap before any text is read, so no screen opens without a holder
            // account; the dialog's only button just dismisses it.
            if (!TradeUtils.hasHolderAccount()) {
                final ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitle(StructuredFundMenu.this.getString(R.string.warn));
                dialog.setContentText("没有股东账号不能交易。");
                dialog.setConfirmButton(StructuredFundMenu.this.getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        dialog.dismiss();
                    }
                });
                dialog.showIn(StructuredFundMenu.this);
                return;
            }
            Resources res = StructuredFundMenu.this.getResources();
            // The text is read back from the row view, so it still carries the numbering from
            // initViews; "3.X" becomes "X" once everything up to the first dot is cut.
            String text = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            // Strip the "N." numbering prefix added in initViews
            String s = text.substring(text.indexOf(".") + 1);
            Bundle bundle;
            // Each branch compares against the unprefixed resource string, and a title matching
            // none of the four does nothing. The mark_type and id_Mark numbers are passed
            // unchanged to the target activity.
            if (s.equals(res.getString(R.string.StructuredFundMenu_JJFC))) {
                bundle = new Bundle();
                bundle.putString("name_Mark", StructuredFundMenu.this.getString(R.string.StructuredFundMenu_JJFC));
                bundle.putInt("mark_type", 35);
                StructuredFundMenu.this.startScreen(FundFragmentActivity.class, bundle);
            } else if (s.equals(res.getString(R.string.StructuredFundMenu_JJHB))) {
                bundle = new Bundle();
                bundle.putString("name_Mark", StructuredFundMenu.this.getString(R.string.StructuredFundMenu_JJHB));
                bundle.putInt("mark_type", 36);
                StructuredFundMenu.this.startScreen(FundFragmentActivity.class, bundle);
            } else if (s.equals(res.getString(R.string.StructuredFundMenu_WTCD))) {
                bundle = new Bundle();
                // Unlike the other three branches, this one opens StructuredFundCommonActivity and
                // carries no name, only a type and two flags.
                bundle.putInt("type", 2);
                bundle.putBoolean("typefund", true);
                bundle.putBoolean("issinglepage", true);
                StructuredFundMenu.this.startScreen(StructuredFundCommonActivity.class, bundle);
            } else if (s.equals(res.getString(R.string.StructuredFundMenu_DRWT))) {
                bundle = new Bundle();
                bundle.putString("name_Mark", s);
                bundle.putInt("mark_type", 1);
                bundle.putInt("id_Mark", 12912);
                StructuredFundMenu.this.startScreen(FundFragmentActivity.class, bundle);
            }
        }
    }

    private String[] getMenuItems() {
        // Loaded once and kept, so later calls return the same array object, and the prefixes
        // written by initViews stay in it.
        if (this.menuItems == null) {
            this.menuItems = getResources().getStringArray(R.array.StructuredFundMenu);
        }
        return this.menuItems;
    }

    @Override
    protected void changeLookFace(LookFace lookface) {
        super.changeLookFace(lookface);
        this.header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = "分级基金";
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean OnChildClick(View v) {
        // Only the view tagged 0 closes the screen; the method returns false for every view.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        initViews();
    }

    public void initViews() {
        setContentView(R.layout.trade_fundmenu);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
        this.menuItems = getMenuItems();
        // Prefix each entry with its 1-based position
        for (int i = 0; i < this.menuItems.length; i++) {
            String[] strArr = this.menuItems;
            // Writes into the cached array itself, so a first entry "A" becomes "1.A" and the
            // adapter receives the numbered text.
            strArr[i] = (i + 1) + "." + this.menuItems[i];
        }
        listView.setAdapter(new ChildItemAdapter(this, this.menuItems));
        listView.setOnItemClickListener(new MenuItemClickListener());
    }
}
