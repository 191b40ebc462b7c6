/*
 * Opens a bond list screen in one of four modes and hosts the matching fragment under a header
 * bar. Each static open method packs a type code, a title and that mode's data into intent extras
 * and starts this activity. init then reads the type and adds BondListFragment for type 1,
 * BondBiddingFragment2 for types 3 and 4, or BondDealListFragment for type 5. The title extra is
 * kept in a field and handed to the header through createTitleObj, and a header click on the child
 * tagged 0 closes the screen.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BondListFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class BondListScreen extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private DzhHeader header;
    private String title;
    
    /**
     * Type 1 shows the bonds linked to an issuer; init passes the whole extras bundle, including
     * bondCode and publisherCode, to BondListFragment.newInstance.
     */
    public static void openLinkedBonds(Context context, String code, int publisherType) {
        Intent intent = new Intent(context, BondListScreen.class);
        // A context that is not an Activity has no task to start into, so the intent gets the
        // new-task flag; without it, startActivity from such a context fails.
        if (!(context instanceof Activity)) {
            intent.addFlags(268435456);
        }
        intent.putExtra("type", 1);
        intent.putExtra("title", "关联债券");
        intent.putExtra("bondCode", code);
        intent.putExtra("publisherCode", publisherType);
        context.startActivity(intent);
    }
    
    /**
     * Type 4 shares BondBiddingFragment2 with type 3, and the type is passed to it along with
     * code, closePrice and decimalLength.
     */
    public static void openQuoteList(Context context, String code, int closePrice, int decimalLength) {
        Intent intent = new Intent(context, BondListScreen.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(268435456);
        }
        intent.putExtra("code", code);
        intent.putExtra("type", 4);
        intent.putExtra("title", "应价");
        intent.putExtra("closePrice", closePrice);
        intent.putExtra("decimalLength", decimalLength);
        context.startActivity(intent);
    }
    
    /**
     * Type 5 leads init to build BondDealListFragment from code, closePrice and decimalLength.
     */
    public static void openDealList(Context context, String code, int closePrice, int decimalLength) {
        Intent intent = new Intent(context, BondListScreen.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(268435456);
        }
        intent.putExtra("code", code);
        intent.putExtra("type", 5);
        intent.putExtra("title", "成交");
        intent.putExtra("listType", (byte)13);
        intent.putExtra("sortField", (byte)1);
        intent.putExtra("sortType", (byte)0);
        intent.putExtra("closePrice", closePrice);
        intent.putExtra("decimalLength", decimalLength);
        context.startActivity(intent);
    }
    
    public static void openBiddingList(Context context, String code, int closePrice, int decimalLength) {
        Intent intent = new Intent(context, BondListScreen.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(268435456);
        }
        intent.putExtra("code", code);
        intent.putExtra("type", 3);
        intent.putExtra("title", "竞买");
        intent.putExtra("closePrice", closePrice);
        intent.putExtra("decimalLength", decimalLength);
        context.startActivity(intent);
    }
    
    @Override
    public boolean OnChildClick(View v) {
        // Only the header child tagged 0 closes the screen, but every click is reported as handled
        // by returning true.
        if ((int)v.getTag() == 0) {
            finish();
        }
        return true;
    }
    
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dzhheader);
        header = (DzhHeader) findViewById(R.id.dzhheader);
        Intent intent = getIntent();
        // Without an intent, the layout and header view are in place, but the header is never set
        // up and no fragment is added.
        if (intent == null) {
            return;
        }
        title = intent.getStringExtra("title");
        // A missing type reads as 0, which matches no branch below, so the transaction commits
        // without adding a fragment.
        int type = intent.getIntExtra("type", 0);
        header.setup(this, this);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (type == 1) {
                transaction.add(R.id.fragment_container, BondListFragment.newInstance(bundle), "PublisherBondListFragment");
            } else if (type == 3 || type == 4) {
                String code = bundle.getString("code");
                int closePrice = bundle.getInt("closePrice");
                int decimalLength = bundle.getInt("decimalLength");
                transaction.add(R.id.fragment_container, BondBiddingFragment2.newInstance(code, type, closePrice, decimalLength), "BondBiddingListFragment");
            } else if (type == 5) {
                String code = bundle.getString("code");
                int closePrice = bundle.getInt("closePrice");
                int decimalLength = bundle.getInt("decimalLength");
                transaction.add(R.id.fragment_container, BondDealListFragment.newInstance(code, closePrice, decimalLength), "BondBiddingDealListFragment");
            }
            transaction.commit();
        }
    }
    
    @Override
    protected void changeLookFace(LookFace event) {
        super.changeLookFace(event);
        // header is assigned only in init, so this check covers a look-face change that arrives
        // before init has assigned it.
        if (header != null) {
            header.changeLookFace(event);
        }
    }
    
    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig ret) {
        // Gives the header the title read from the intent in init and makes this activity its
        // click listener.
        ret.title = this.title;
        ret.style = 40;
        ret.listener = this;
    }
    
    @Override
    public void getTitle(DzhHeader newHeader) {
    }
}
