/*
 * Hosts a PlateAbnormalChangeView under a DzhHeader titled via createTitleObj, and finishes when
 * the header child tagged 0 is clicked. The view refreshes only while the activity is in the
 * foreground: onResume starts it and onPause stops it. Theme changes recolor the root background
 * and pass the look to the header and the view.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.stockchart.PlateAbnormalChangeView;

public class PlateAbnormalChangeActivity extends BaseActivity
        implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

    private DzhHeader header;
    private View rootView;

    private PlateAbnormalChangeView changeView;

    @Override
    public boolean OnChildClick(View view) {
        // The tag is cast to Integer, so every clicked header child needs an Integer tag. true is
        // returned for every click, handled or not.
        if ((Integer) view.getTag() == 0) {
            finish();
        }
        return true;
    }

    @Override
    protected void changeLookFace(LookFace look) {
        super.changeLookFace(look);
        if (look != null) {
            if (look == LookFace.BLACK) {
                rootView.setBackgroundColor(0xFF0F1119);
            } else {
                rootView.setBackgroundColor(0xFFFFFFFF);
            }
            if (header != null) {
                header.changeLookFace(look);
            }
            changeView.applyTheme(look);
        }
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig tc) {
        tc.style = 40;
        tc.title = "板块异动";
    }

    @Override
    public void getTitle(DzhHeader head) {
        header = head;
    }

    @Override
    public void init(Bundle bundle) {
        setContentView(R.layout.plate_abnormal_change_activity);

        rootView = findViewById(R.id.root_view);
        changeView = (PlateAbnormalChangeView) findViewById(R.id.change_view);
        // header is also assigned by getTitle; this lookup binds it to the layout's title view
        // before setup is called.
        header = (DzhHeader) findViewById(R.id.title);

        header.setOnHeaderButtonClickListener(this);
        header.setup(this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        changeView.stopRefreshing();
    }

    @Override
    protected void onResume() {
        super.onResume();

        changeView.startRefreshing();
    }
}
