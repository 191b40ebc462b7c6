/*
 * Tabbed OTC product query screen: tab titles come from the OTC_QUERY_CATEGORY array and the only
 * tab is OtcProductQueryFragment. A custom header view holds a code field, and tapping it opens
 * OtcHistorySearch with isFuzzy set to false.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

/**
 * 场外产品查询（OtcMenuV2 的“产品查询”）：产品列表一页；点代码框打开按代码查找。
 */
public class OtcQueryV2 extends TradeTabBaseActivity {

    @Override
    public int getTitlesResId() {
        return R.array.OTC_QUERY_CATEGORY;
    }

    @Override
    public void setFragments(ArrayList<Fragment> fragments) {
        fragments.add(new OtcProductQueryFragment());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Runs after super.init so that the divider from the base layout exists and can be hidden.
        findViewById(R.id.divide_line1).setVisibility(View.GONE);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Inflated with no parent, so the root's layout attributes are not applied at inflate
        // time.
        setCustomView(LayoutInflater.from(this).inflate(R.layout.activity_otc_query_v2, null));
        findViewById(R.id.et_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFuzzy", false);
                startScreen(OtcHistorySearch.class, bundle);
            }
        });
    }

    @Override
    public String getRightTitle() {
        return "产品查询";
    }
}
