/*
 * Hosts one trading fragment chosen by page index and passes it the parameters read from the
 * launching Bundle. readArguments stores screenId, code, account, mark_type and bjs_type;
 * createFragment copies them into the new fragment's arguments; createTitleObj uses mark_type to
 * decide whether the header gets the list/card switch image. Header tag 3 flips the app-wide view
 * mode and passes the new mode to a TableListScreen fragment.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 委托交易模块屏幕切换管理
 */
public class ThreeTradeFragmentActivity extends TradeBaseFragmentActivity {
    private int screenId = 0;
    private String stockCode;
    private String account;
    /**
     * Only the value 1 enables the view-mode switch image in the title; OrderTransferMenu passes
     * 2.
     */
    private int markType;
    private boolean bjsType = false;
    /** 本页的内容视图：委托页的数量键盘在它上面弹出 */
    public View rootView;

    @Override
    protected void initViews() {
        rootView = findViewById(android.R.id.content);
    }

    @Override
    public boolean OnChildClick(View view) {
        int i = (Integer) view.getTag();
        if (i == 0) {
            finish();
        } else if (i == 3) {
            // Toggle between the two list display modes
            AppConfig.getInstance().setViewMode(1 - viewMode.getValue());
            viewMode = AppConfig.getInstance().getViewMode();
            if (viewMode == ViewMode.ORIGINAL) {
                header.setRightImage(getResources().getDrawable(R.drawable.card));
            } else {
                header.setRightImage(getResources().getDrawable(R.drawable.list));
            }
            if(fragment != null && fragment instanceof TableListScreen){
                ((TableListScreen)fragment).onScreenSelected(viewMode);
            }
        }
        return false;
    }

    @Override
    public void readArguments(Bundle data) {
        screenId = data.getInt("screenId");
        stockCode = data.getString("scode");
        account = data.getString("saccount");
        markType = data.getInt("mark_type");
        bjsType = data.getBoolean("bjs_type");
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig title) {
        if(markType == 1){
            if (com.android.dazhihui.util.AppConfig.isSupportListSwitch()) {
                // Style 8232 is used only when list switching is supported; otherwise the plain
                // style 40 is kept while the right image is still set.
                title.style = 8232;
            } else {
                title.style = 40;
            }
            if (viewMode == ViewMode.ORIGINAL) {
                title.rightImage = getResources().getDrawable(R.drawable.card);
            } else {
                title.rightImage = getResources().getDrawable(R.drawable.list);
            }
        }else{
            title.style = 40;
        }

        title.title = this.title;
        title.listener = this;
    }

    @Override
    public ScreenFragment createFragment(int pageIndex) {
        ScreenFragment fragment = null;
        // Only pages 1, 2 and 9 build a fragment, and any other index returns null; page 9's
        // arguments leave out bjs_type.
        switch (pageIndex) {
            case 1:
                fragment = new ThreeTradeQueryScreen();
                Bundle argQuery = new Bundle();
                argQuery.putInt("category", category);
                fragment.setArguments(argQuery);
                break;
            case 2:
                fragment = new EntrustFragment();
                Bundle argEntrust = new Bundle();
                argEntrust.putInt("category", category);
                argEntrust.putInt("screenId", screenId);
                argEntrust.putString("scode", stockCode);
                argEntrust.putString("saccount", account);
                argEntrust.putBoolean("bjs_type", bjsType);
                fragment.setArguments(argEntrust);
                break;
            case 9:
                fragment = new EntrustNewFragment();
                Bundle argEntrustNew = new Bundle();
                argEntrustNew.putInt("category", category);
                argEntrustNew.putInt("screenId", screenId);
                argEntrustNew.putString("scode", stockCode);
                argEntrustNew.putString("saccount", account);
                fragment.setArguments(argEntrustNew);
                break;
        }

        return fragment;
    }

}
