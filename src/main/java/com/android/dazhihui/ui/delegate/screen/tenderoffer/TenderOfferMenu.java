/*
 * Shows the tender-offer menu screen with a header and three image entries for declaring,
 * releasing and viewing offer information. init sets the layout, looks up the views and wires the
 * click listeners, in that order. Each tap fills a Bundle with a display name, a mark_type and,
 * for the two order entries, a type code, then opens TenderOfferFragmentActivity with it.
 */
package com.android.dazhihui.ui.delegate.screen.tenderoffer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

/**
 * 要约收购菜单页
 */

public class TenderOfferMenu extends DelegateBaseActivity
        implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener, View.OnClickListener {
    private DzhHeader header;
    private ImageView declareButton;
    private ImageView relieveButton;
    private ImageView infoButton;

    private void setListeners() {
        this.declareButton.setOnClickListener(this);
        this.relieveButton.setOnClickListener(this);
        this.infoButton.setOnClickListener(this);
        // the info entry is hidden for app flag 8661
        if (AppConfig.getFlag() == 8661) {
            this.infoButton.setVisibility(View.GONE);
        }
    }

    private void findViews() {
        this.header = (DzhHeader) findViewById(R.id.addTitle);
        this.header.setup(this, this);
        this.declareButton = (ImageView) findViewById(R.id.iv_offer_declare);
        this.relieveButton = (ImageView) findViewById(R.id.iv_offer_relieve);
        this.infoButton = (ImageView) findViewById(R.id.iv_offer_info);
    }

    private void loadData() {
    }

    /**
     * A tag of 0 closes the screen; the method returns false for every tag.
     */
    public boolean OnChildClick(View v) {
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    /**
     * Refreshes the header after the base class applies the new look.
     */
    protected void changeLookFace(LookFace m) {
        super.changeLookFace(m);
        this.header.refreshLookFace();
    }

    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = getResources().getString(R.string.TradeMenu_TenderOffer);
        titleConfig.listener = this;
    }

    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    /**
     * setContentView must run before findViews, which looks the views up in that layout.
     * setListeners must run after findViews, since it uses the fields findViews fills.
     */
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_tender_offer_layout);
        findViews();
        loadData();
        setListeners();
    }

    public void onClick(View v) {
        int id = v.getId();
        Bundle bundle = new Bundle();
        // Declare and relieve share mark_type 2 and differ only in type, 4097 versus 4098; the
        // info entry sets mark_type 1 and no type.
        if (id == R.id.iv_offer_declare) {
            bundle.putString("name_Mark", "要约申报");
            bundle.putInt("type", 4097);
            bundle.putInt("mark_type", 2);
        } else if (id == R.id.iv_offer_relieve) {
            bundle.putString("name_Mark", "要约解除");
            bundle.putInt("type", 4098);
            bundle.putInt("mark_type", 2);
        } else if (id == R.id.iv_offer_info) {
            bundle.putString("name_Mark", "要约收购信息");
            bundle.putInt("mark_type", 1);
        }

        // Any other view id still opens the screen, with an empty bundle.
        startScreen(TenderOfferFragmentActivity.class, bundle);
    }
}
