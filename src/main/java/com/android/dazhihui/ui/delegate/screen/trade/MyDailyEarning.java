/*
 * Shows a static screen titled "余额增值" (balance growth) from a layout, with a header whose only
 * handled action is closing the screen.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class MyDailyEarning extends DelegateBaseActivity implements DzhHeader.ChildClickListener , DzhHeader.HeaderListener {

    private DzhHeader header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header field is set right after the layout is inflated, because changeLookFace later
        // refreshes the header through this field.
        setContentView(R.layout.daily_earning_mine);
        header = (DzhHeader) findViewById(R.id.title);
        header.setup(this, this);
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = "余额增值";
        titleConfig.listener = this;
    }

    @Override
    public boolean OnChildClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }
}
