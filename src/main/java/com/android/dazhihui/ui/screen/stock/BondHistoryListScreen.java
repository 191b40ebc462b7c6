/*
 * Two-tab activity for a bond's full history: the first tab (申报信息) hosts BondHistoryFragment and
 * the second (成交信息) hosts BondDealHistoryFragment. launch carries the code, starting tab, deal
 * type, close price and decimal length. init stores these values, builds the header and tab
 * indicator, and shows the starting tab. Each tab switch goes through showFragment, which gives
 * the fragment the same argument bundle and swaps it into bottom_container. The activity then
 * forwards theme changes and its pause, resume and destroy calls to currentFragment.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TitleIndicator;

import java.util.ArrayList;

/**
 * 全部历史：申报信息与成交信息
 */
public class BondHistoryListScreen extends BaseActivity
    implements TitleIndicator.OnTabReselectedListener, DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

  private TitleIndicator titleIndicator;
  private ScreenFragment currentFragment;

  public static void launch(Context context , String code, int select , byte dealType, int closePrice
    , int decimalLength) {
    Intent intent = new Intent(context, BondHistoryListScreen.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("select", select);
    intent.putExtra("code", code);
    intent.putExtra("dealType", dealType);
    intent.putExtra("decimalLength", decimalLength);
    intent.putExtra("closePrice", closePrice);
    context.startActivity(intent);
  }
  
  private int selectPosition;
  private int closePrice;
  private int decimalLength;
  public static StockVo stockInfo;
  private String stockCode;
  private byte dealType;
  private DzhHeader header;

  /**
   * Maps a tab title to its position for use as launch's select argument; any other title gives
   * -1.
   */
  public static int indexOfTab(String title) {
    int select = -1;
    switch (title) {
      case "申报信息":
        select = 0;
        break;
      case "成交信息":
        select = 1;
        break;
    }
    return select;
  }

  @Override
  public void onTabReselected(int position) {
    showFragment(position);
  }

  private void showFragment(int index) {
    // currentFragment is replaced before the bundle is built, so later lifecycle and theme
    // forwarding reaches the newly shown tab.
    currentFragment = findOrCreateFragment(index);
    Bundle b = new Bundle();
    b.putString("code", stockCode);
    b.putByte("dealType", dealType);
    b.putInt("closePrice", closePrice);
    b.putInt("decimalLength", decimalLength);
    // The bundle is rebuilt and set on every switch, so a reused fragment also receives the
    // current arguments.
    currentFragment.setBundle(b);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.bottom_container, currentFragment);
    transaction.commitAllowingStateLoss();
  }

  private ScreenFragment createFragment(int index) {
    switch (index) {
      case 0:
        return new BondHistoryFragment();
      case 1:
        return new BondDealHistoryFragment();
      default:
        // Any index other than 0, including out-of-range ones, gets the deal-history fragment.
        return new BondDealHistoryFragment();
    }
  }

  private ScreenFragment findOrCreateFragment(int index) {
    // A fragment already registered under this index's tag is reused; a new one is created only
    // when none is found.
    String tag = fragmentTag(index);
    ScreenFragment fragment = (ScreenFragment) getSupportFragmentManager().findFragmentByTag(tag);
    if (fragment == null) {
      fragment = createFragment(index);
    }
    return fragment;
  }

  private String fragmentTag(int index) {
    // Example: index 1 gives "BondHistoryListScreen position:1".
    return BondHistoryListScreen.class.getSimpleName() + " position:" + index;
  }

  @Override
  public boolean OnChildClick(View v) {
    // The tag must be an Integer; tag 0 finishes, and every tag counts as handled.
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
    // A null face reaches only the superclass, because the forwarding below needs a concrete
    // theme.
    if (face == null) {
      return;
    }
    if (currentFragment != null) {
      currentFragment.changeLookFace(face);
    }
    if (titleIndicator != null) {
      titleIndicator.refreshTheme();
    }
    if (this.header != null) {
      header.refresh();
    }
    switch (face) {
      case WHITE: {
        Drawable drawable = getResources().getDrawable(R.drawable.back_arrow);
        int colorId = getResources().getColor(R.color.white_style_text_black);
        DrawableCompat.setTint(drawable, colorId);
        break;
      }
      case BLACK: {
        // Only the black theme sets the indicator background here.
        titleIndicator.setBackgroundResource(R.color.black_style_black3);
        break;
      }
    }
  }

  @Override
  public void createTitleObj(Context mContext, DzhHeader.TitleConfig config) {
    config.style = 40;
    config.title = "全部历史";
    config.listener = this;
  }

  @Override
  public void finish() {
    super.finish();
  }

  @Override
  public void getTitle(DzhHeader header) {
    this.header = header;
  }

  @Override
  public void init(Bundle savedInstanceState) {
    setContentView(R.layout.activity_bond_history);
    Intent intent = getIntent();
    selectPosition = intent.getIntExtra("select", 0);
    decimalLength = intent.getIntExtra("decimalLength", 0);
    closePrice = intent.getIntExtra("closePrice", 0);
    stockCode = intent.getStringExtra("code");
    dealType = intent.getByteExtra("dealType", (byte) 0);
    header = (DzhHeader) findViewById(R.id.header);
    header.setup(this, this);
    titleIndicator = (TitleIndicator) findViewById(R.id.title_indicator);
    titleIndicator.setTabDisplayNumber(5);
    titleIndicator.setChangeSelectedTextSize(true);
    titleIndicator.setVisibility(View.VISIBLE);
    ArrayList<String> titles = new ArrayList<>();
    titles.add("申报信息");
    titles.add("成交信息");
    // The title order must match createFragment: position 0 is the BondHistoryFragment tab and
    // position 1 is the BondDealHistoryFragment tab.
    titleIndicator.setTabTitles(titles, selectPosition);
    titleIndicator.setOnTabReselectedListener(this);
    showFragment(selectPosition);
  }

  @Override
  protected void onDestroy() {
    if (currentFragment != null) {
      // The current fragment's onDestroy is called directly, before the activity's own teardown.
      currentFragment.onDestroy();
    }
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    // A fragment that is not added is skipped, so beforeHidden and show reach only an attached
    // one.
    if (currentFragment != null && currentFragment.isAdded()) {
      currentFragment.beforeHidden();
    }
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (currentFragment != null && currentFragment.isAdded()) {
      currentFragment.show();
    }
  }
  

}
