/*
 * Tabbed screen whose tab titles come from the msg_warn_news string array. Each tab whose title
 * matches one of two resource strings gets a WarnFragment with a "type" argument of 0 or 10. The
 * intent's "type" extra picks the starting tab using the same two values.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.warn.WarnFragment;

import java.util.ArrayList;

public class MessageWarnNewsScreen extends TradeTabBaseActivity {

  @Override
  public int getInitialTab() {
    Bundle bundle = this.getIntent().getExtras();
    if (bundle != null) {
      // Type 0 opens tab 0 and type 10 opens tab 1, which fits only when those two titles come in
      // that order in the array. Other values, or no extras, fall back to the base class.
      int i = bundle.getInt("type", 0);
      if (i == 0) {
        return 0;
      }
      if (i == 10) {
        return 1;
      }
    }
    return super.getInitialTab();
  }

  @Override
  public int getTitlesResId() {
    return R.array.msg_warn_news;
  }

  @Override
  public String getRightTitle() {
    return this.getResources().getString(R.string.xxzx);
  }

  @Override
  public void setFragments(ArrayList<Fragment> fragments) {
    String[] titles = this.getTitles();
    if (titles != null && titles.length != 0) {
      for (String title : titles) {
        // A title matching neither string adds no fragment.
        if (title.equals(this.getResources().getString(R.string.gjyj))) {
          WarnFragment warnFragment = new WarnFragment();
          Bundle bundle = new Bundle();
          bundle.putInt("type", 0);
          warnFragment.setArguments(bundle);
          fragments.add(warnFragment);
        } else if (title.equals(this.getResources().getString(R.string.xgztdk))) {
          WarnFragment warnFragment = new WarnFragment();
          Bundle bundle = new Bundle();
          bundle.putInt("type", 10);
          warnFragment.setArguments(bundle);
          fragments.add(warnFragment);
        }
      }
    }
  }

  @Override
  protected void init(Bundle bundle) {
    super.init(bundle);
    this.findViewById(R.id.divide_line1).setVisibility(View.GONE);
  }
}
