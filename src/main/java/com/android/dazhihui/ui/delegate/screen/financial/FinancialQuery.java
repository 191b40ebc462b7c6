/*
 * Builds a tabbed query screen with a single FinancialProductQuery fragment and adds a search bar
 * above it. Tapping the code field opens FinancialHistorySearch with isFuzzy set to false.
 */
package com.android.dazhihui.ui.delegate.screen.financial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

public class FinancialQuery extends TradeTabBaseActivity {
  private TextView et_code;


  @Override
  public int getTitlesResId() {
    return R.array.OTC_QUERY_CATEGORY;
  }

  @Override
  public void setFragments(ArrayList<Fragment> mFragments) {
    Fragment hfractionFrag = new FinancialProductQuery();
    Bundle bundle = new Bundle();
    hfractionFrag.setArguments(bundle);
    // Only one fragment is added, with an empty arguments bundle.
    mFragments.add(hfractionFrag);
  }

  @Override
  protected void init(Bundle savedInstanceState) {
    super.init(savedInstanceState);
    this.findViewById(R.id.divide_line1).setVisibility(View.GONE);
  }

  @Override
  protected void initViews() {
    super.initViews();
    LayoutInflater inflater = LayoutInflater.from(this);
    View addition = inflater.inflate(R.layout.activity_otc_query_v2, null);
    // The custom view is inserted first, so the findViewById calls below can find its search-bar
    // views.
    this.setCustomView(addition);
    RelativeLayout rl_codesearch = (RelativeLayout) findViewById(R.id.rl_codesearch);
    et_code = (TextView) findViewById(R.id.et_code);

    et_code.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFuzzy", false);
          startScreen(FinancialHistorySearch.class, bundle);
      }
    });
  }

  @Override
  public String getRightTitle() {
    return "产品查询";
  }
}
