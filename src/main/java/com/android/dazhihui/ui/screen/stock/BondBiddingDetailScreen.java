/*
 * Hosts BondBiddingFragment under a header with a fixed title. launch packs the stock code, page
 * key, close price and decimal length into the intent. init reads them back, with each int
 * defaulting to 0, builds the fragment through newInstance and places it in fragment_container.
 * The header's back child (tag 0) closes the screen.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 竞买应价详情
 */
public class BondBiddingDetailScreen extends BaseActivity
    implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

  private DzhHeader header;
  private String title = "竞买应价详情";

  public static void launch(Context context, String stockCode, int pageKey, int closePrice,
      int decimalLength) {
    Intent intent = new Intent(context, BondBiddingDetailScreen.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    intent.putExtra("stockCode", stockCode);
    intent.putExtra("key", pageKey);
    intent.putExtra("closePrice", closePrice);
    intent.putExtra("decimalLength", decimalLength);
    context.startActivity(intent);
  }

  @Override
  public boolean OnChildClick(View v) {
    // The clicked view's tag must be an Integer; tag 0 finishes, and every tag is reported as
    // handled by returning true.
    int id = (Integer) v.getTag();
    to:
    switch (id) {
      case 0: {
        finish();
        break to;
      }
    }
    return true;
  }

  @Override
  protected void changeLookFace(LookFace face) {
    super.changeLookFace(face);
    if (header != null)
      header.changeLookFace(face);
  }

  @Override
  public void createTitleObj(Context mContext, DzhHeader.TitleConfig config) {
    config.title = title;
    config.style = 40;
    config.listener = this;
  }

  @Override
  protected void init(Bundle savedInstanceState) {
    setContentView(R.layout.activity_dzhheader);
    header = (DzhHeader) findViewById(R.id.dzhheader);
    header.setup(BondBiddingDetailScreen.this, BondBiddingDetailScreen.this);
    Intent intent = getIntent();
    // Without an intent there are no arguments for the fragment, so the screen closes instead.
    if (intent == null) {
      finish();
      return;
    }
    BondBiddingFragment fragment =
        BondBiddingFragment.newInstance(intent.getStringExtra("stockCode"),
            intent.getIntExtra("key", 0), intent.getIntExtra("closePrice", 0),
            intent.getIntExtra("decimalLength", 0));
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.fragment_container, fragment, "BondBiddingDetailFragment");
    // Allowing state loss lets the commit go through even after the activity state has been saved,
    // at the cost of that transaction not being restored.
    transaction.commitAllowingStateLoss();
  }

   @Override
  public void getTitle(DzhHeader header) {
    
  }

}
