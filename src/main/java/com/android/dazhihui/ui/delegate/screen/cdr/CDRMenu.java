/*
 * Shows a menu with two image entries, each opening CDRFragmentActivity with a bundle that names
 * the chosen permission type. init sets the layout, then finds the header and images, then makes
 * this activity their click listener. The header's back tag finishes the activity, and look-face
 * changes refresh the header.
 */
package com.android.dazhihui.ui.delegate.screen.cdr;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class CDRMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener, View.OnClickListener{
    private DzhHeader header;

    private ImageView depositoryVoucherView;
    private ImageView innovateStockView;

    @Override
    public boolean OnChildClick(View view) {
        // Header children carry an Integer tag; only the back tag is acted on, and false is
        // returned in every case.
        int id = (Integer) view.getTag();
        switch(id){
            case DzhHeader.TAG_BACK:
                finish();
                break;
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleObj){
        String title = getResources().getString(R.string.TradeMenu_CDR);
        titleObj.style = 40;
        titleObj.title = title;
        titleObj.listener = this;
    }

    @Override
    public void getTitle(DzhHeader title) {
        header = title;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_cdr_menu_layout);
        initViews();
        initContent();
        bindListeners();
    }

    private void initViews() {
        // Must run after setContentView, because findViewById searches the layout that was just
        // set.
        header = (DzhHeader) findViewById(R.id.addTitle);
        header.setup(this, this);
        depositoryVoucherView = findViewById(R.id.iv_depository_voucher);
        innovateStockView = findViewById(R.id.iv_innovate_stock);
    }

    private void initContent() {

    }

    private void bindListeners() {
        depositoryVoucherView.setOnClickListener(this);
        innovateStockView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // mark_type 2 matches the one case CDRFragmentActivity.createFragment handles, and type
        // tells the permission screen whether it serves depository vouchers or innovative stock.
        Bundle bundle = new Bundle();
        if(viewId == R.id.iv_depository_voucher){
            bundle.putString("name_Mark", CDRMenu.this.getString(R.string.CDRPermission_depository_voucher));
            bundle.putInt("type", CDRPermissionFragment.TYPE_DEPOSITORY_VOUCHER);
            bundle.putInt("mark_type", 2);
        }else if(viewId == R.id.iv_innovate_stock){
            bundle.putString("name_Mark", CDRMenu.this.getString(R.string.CDRPermission_innovate_stock));
            bundle.putInt("type", CDRPermissionFragment.TYPE_INNOVATE_STOCK);
            bundle.putInt("mark_type", 2);
        }
        // A click from any other view still starts the screen, with an empty bundle.
        CDRMenu.this.startScreen(CDRFragmentActivity.class, bundle);
    }
}
