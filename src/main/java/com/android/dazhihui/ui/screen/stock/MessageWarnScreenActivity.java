/*
 * Shows a single MessageWarnFragment list in R.id.frame under a simple title bar whose back view
 * closes the screen and whose background follows the theme. refreshList lets other code ask that
 * fragment to refresh its adapter.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;

public class MessageWarnScreenActivity
  extends BaseActivity
  implements View.OnClickListener
{
  private View titleLayout;
  MessageWarnFragment listFragment;
  
  @Override
  protected void changeLookFace(LookFace lookFace)
  {
    // Sets the title bar background per theme. titleLayout is null until init finds it, hence the
    // guard; init calls this method again at its end.
    super.changeLookFace(lookFace);
    if (lookFace != null) {
      switch (lookFace)
      {
      default: 
        break;
      case WHITE: 
        if (this.titleLayout != null) {
          this.titleLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
        }
        break;
      case BLACK: 
        if (this.titleLayout != null) {
          this.titleLayout.setBackgroundColor(getResources().getColor(R.color.theme_black_head_bg_color));
        }
        break;
      }
    }
  }
  
  @Override
  public void init(Bundle bundle)
  {
    setContentView(R.layout.message_warn_activity);
    this.titleLayout = findViewById(R.id.title_layout);
    View backView = findViewById(R.id.title_back);
    TextView titleView = (TextView)findViewById(R.id.title_str);
    titleView.setText(getString(R.string.gjyj));
    backView.setOnClickListener(this);
    FrameLayout frameLayout = (FrameLayout)findViewById(R.id.frame);
    this.listFragment = (MessageWarnFragment)getSupportFragmentManager().findFragmentByTag("mMessageWarnListFragment");
    if (this.listFragment == null) {
    this.listFragment = new MessageWarnFragment();
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    // The list fragment is added under a fixed tag into R.id.frame; on recreation the restored
    // instance is reused instead.
    transaction.add(R.id.frame, this.listFragment, "mMessageWarnListFragment");
    transaction.commitAllowingStateLoss();
    }
    changeLookFace(this.mLookFace);
  }
  
  @Override
  public void onClick(View view)
  {
    // Only the back view is registered with this listener, and its id check ends the activity.
    if (view.getId() == R.id.title_back) {
      finish();
    }
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
  }
  
  public void refreshList()
  {
    // listFragment is null before init runs, so the refresh is skipped in that case.
    if (this.listFragment != null) {
      this.listFragment.refreshAdapter();
    }
  }
}
