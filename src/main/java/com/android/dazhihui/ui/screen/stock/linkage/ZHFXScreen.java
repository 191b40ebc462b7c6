/*
 * Activity for a screen whose layout holds a DzhHeader. init inflates the layout and wires the
 * header to this activity, which supplies the title configuration and receives header child
 * clicks. A click on the header child tagged 0 closes the screen, and every click is reported as
 * handled.
 */
package com.android.dazhihui.ui.screen.stock.linkage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

public class ZHFXScreen extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener{

    public static void start(final Activity activity) {
        final Intent intent = new Intent(activity, ZHFXScreen.class);
        activity.startActivity(intent);
    }

    @Override
    public boolean OnChildClick(final View view) {
        // The view's tag must be an Integer; a missing or different tag makes this cast throw.
        final int index = (int) view.getTag();
        if (index == 0) {
            this.finish();
        }
        return true;
    }

    @Override
    public void createTitleObj(final Context context, final DzhHeader.TitleConfig config) {
        config.style = 40;
        config.title = "股债联动";
        // Registers this activity so header clicks reach OnChildClick.
        config.listener = this;
    }

    @Override
    public void getTitle(final DzhHeader dzhHeader) {
    }

    @Override
    protected void init(final Bundle savedInstanceState) {
        this.setContentView(R.layout.screen_header_container);
        final DzhHeader header = this.findViewById(R.id.header);
        header.setup(this, this);
        final Bundle configBundle = new Bundle();
        configBundle.putParcelable("market_vo", new MarketVo("综合分析", false, false, 0));
        configBundle.putBoolean("refreshAfterCreate", true);
        configBundle.putBoolean("clickGoStockBondLinkageScreen", true);
    }

}
