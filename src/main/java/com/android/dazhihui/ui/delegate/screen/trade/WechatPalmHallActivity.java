/*
 * Shows a screen built from a fixed layout under a standard trade header titled from
 * TradeMenu_WEIXIN_PALM_HALL, always in the BLACK look. Its header handles a tag-0 child click by
 * closing the activity.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class WechatPalmHallActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private DzhHeader header;

    /**
     * Left empty; header is bound in onCreate instead.
     */
    @Override
    public void getTitle(DzhHeader header) {
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig obj) {
        obj.style = 40;
        obj.title = getResources().getString(R.string.TradeMenu_WEIXIN_PALM_HALL);
        obj.listener = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_chat_palm_hall);
        this.header = (DzhHeader) findViewById(R.id.header);
        this.header.setup(this, this);
        // Runs after header is bound and set up, because changeLookFace refreshes header and needs
        // it non-null.
        changeLookFace(LookFace.BLACK);
    }

    @Override
    public boolean OnChildClick(View v) {
        int tag = ((Integer) v.getTag()).intValue();
        // Tag 0 finishes the activity; every tag returns false.
        if (tag == 0) {
            finish();
            return false;
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        this.header.refresh();
    }
}
