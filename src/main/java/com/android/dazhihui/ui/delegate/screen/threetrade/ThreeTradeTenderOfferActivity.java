/*
 * Builds tabs of TenderOfferEntrustFragment, one per matching menu title, with type 4099 or 4100.
 * Each tab carries a bjs_type flag read from the intent extras. The header title follows the
 * current page, and the first tab shown comes from the extras.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

//三板要约申报
public class ThreeTradeTenderOfferActivity extends TradeTabBaseActivity {
    /**
     * Holds false until initViews reads the extras, so any fragments built before that carry
     * false.
     */
    private boolean bjsType;
    /**
     * Starts at 0 and stays 0 when there are no extras; getInt also gives 0 when the key is
     * absent.
     */
    private int firstShowPosition = 0;

    @Override
    public String getRightTitle() {
        return getString(R.string.ThreeTradeMenu_YYSB);
    }

    @Override
    public int getTitlesResId() {
        return R.array.ThreeTradeTenderOfferMenu;
    }

    @Override
    public void onPageChanged() {
        // Pages other than 0 and 1 leave the header title unchanged.
        switch (getCurrentIndex()) {
            case 0:
                getHeader().setTitle(getResources().getString(R.string.ThreeTradeMenu_YYSB));
                break;
            case 1:
                getHeader().setTitle(getResources().getString(R.string.ThreeTradeMenu_YYJC));
                break;
        }
    }

    @Override
    public int getInitialTab() {
        return firstShowPosition;
    }

    @Override
    public void setFragments(ArrayList<Fragment> fragments) {
        Resources res = getResources();
        Fragment fragment;
        Bundle bundle;
        for (String title : this.getTitles()) {
            // Titles matching neither string get no fragment. Both tabs use the same fragment
            // class and differ only in type.
            if (title.equals(res.getString(R.string.ThreeTradeMenu_YYSB))) {
                fragment = new TenderOfferEntrustFragment();
                bundle = new Bundle();
                bundle.putInt("type", 4099);
                bundle.putBoolean("bjs_type", bjsType);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            } else if (title.equals(res.getString(R.string.ThreeTradeMenu_YYJC))) {
                fragment = new TenderOfferEntrustFragment();
                bundle = new Bundle();
                bundle.putInt("type", 4100);
                bundle.putBoolean("bjs_type", bjsType);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.divide_line1).setVisibility(View.GONE);

        // Without extras, both fields keep their defaults: tab 0 and false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            firstShowPosition = bundle.getInt("first_show_position");// 在tabPager里面选择打开第几页
            bjsType = bundle.getBoolean("bjs_type");//判断是北交所还是三板的要约申报界面
        }
    }
}
