/*
 * Settings menu for offer repurchase. Three rows in the layout each open their own screen, and the
 * header shows the title "设置" with a back button that closes this activity. init inflates the
 * layout first, then initViews wires up the header and the row click listeners.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class OfferRepurchaseSetting extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener, View.OnClickListener {


    private DzhHeader header;
    private RelativeLayout agreementSignLayout;
    private RelativeLayout autoBalanceLayout;
    private RelativeLayout agreementCancelLayout;

    @Override
    public boolean OnChildClick(View v) {
        // Tag 0 is the header's back button. Other tags are ignored, and false is returned in
        // every case.
        int id = (Integer) v.getTag();
        if (id == 0) {
            finish();
        }
        return false;
    }

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        // All three rows must exist in offerrepurchase_setting_layout. They share this activity as
        // their click listener, so onClick dispatches on the view id.
        agreementSignLayout = (RelativeLayout) findViewById(R.id.rlAgreementSign);
        autoBalanceLayout = (RelativeLayout) findViewById(R.id.rlAutoBalance);
        agreementCancelLayout = (RelativeLayout) findViewById(R.id.rlAgreementCancel);
        agreementSignLayout.setOnClickListener(OfferRepurchaseSetting.this);
        autoBalanceLayout.setOnClickListener(OfferRepurchaseSetting.this);
        agreementCancelLayout.setOnClickListener(OfferRepurchaseSetting.this);
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        // header is assigned in initViews during init, so this call depends on init having run
        // first.
        header.refreshLookFace();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.offerrepurchase_setting_layout);
        initViews();
    }

    @Override
    public void onClick(View v) {
        // Agreement signing, auto-balance settings and agreement cancellation each open a separate
        // screen. A click on any other view does nothing.
        if (v.getId() == R.id.rlAgreementSign) {
            startActivity(OfferRepurchaseAgreementSign.class);
        } else if (v.getId() == R.id.rlAutoBalance) {
            startActivity(OfferRepurchaseAutoBalanceSetting.class);
        } else if (v.getId() == R.id.rlAgreementCancel) {
            startActivity(OfferRepurchaseAuthorityLogoff.class);
        }
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        // The title text means "Settings".
        config.title = "设置";
        config.style = 40;
        config.listener = OfferRepurchaseSetting.this;
    }
}
