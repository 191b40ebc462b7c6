/*
 * Hosts two tabbed fragments in R.id.frame below a tabbed DzhHeader: tab 0 for adding a warning
 * and tab 1 for the warning list. Tab check changes arrive in onCheckedChanged and go to
 * switchFragment, which finds fragments by an index-based tag, hides the old one, and shows or
 * creates the new one. currentIndex and currentFragment record the tab of the last switch.
 * dispatchTouchEvent and refreshWarnList act on currentFragment only when it is of the matching
 * type.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.AdvertBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;
import java.util.List;

public class MessageWarnScreen
  extends AdvertBaseActivity
  implements DzhHeader.ChildClickListener, DzhHeader.TitleListener, DzhHeader.CheckedChangeListener
{
  DzhHeader header;
  Fragment currentFragment;
  private int currentIndex = 0;
  
  /**
   * checked is true when tab index becomes checked. The fragment of the previous index is
   * hidden first, then the target is shown, created, or hidden.
   */
  private void switchFragment(int index, boolean checked)
  {
    FragmentManager fragmentManager = getSupportFragmentManager();
    // Fragments are looked up by tag instead of trusting the fields, so instances that the
    // FragmentManager restored are found too.
    this.currentFragment = fragmentManager.findFragmentByTag(fragmentTag(this.currentIndex));
    Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag(index));
    // Only a visible old fragment is hidden, and a ScreenFragment gets beforeHidden first.
    if ((this.currentFragment != null) && (this.currentFragment.isVisible()))
    {
      if ((this.currentFragment instanceof ScreenFragment)) {
        ((ScreenFragment)this.currentFragment).beforeHidden();
      }
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.hide(this.currentFragment);
      transaction.commitAllowingStateLoss();
    }
    if (fragment != null)
    {
      if (checked)
      {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
        boolean isScreenFragment = fragment instanceof ScreenFragment;
        if (isScreenFragment) {
          ((ScreenFragment)fragment).show();
        }
        else
        {
          if (isScreenFragment) {
            ((ScreenFragment)fragment).beforeHidden();
          }
          transaction = fragmentManager.beginTransaction();
          transaction.hide(fragment);
          transaction.commitAllowingStateLoss();
        }
      }
      else
      {
        if ((fragment instanceof ScreenFragment)) {
          ((ScreenFragment)fragment).beforeHidden();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(fragment);
        transaction.commitAllowingStateLoss();
      }
    }
    else if (checked)
    {
      // The first check of a tab creates its fragment and adds it under its tag, so the lookup
      // above finds it on later calls. An unchecked tab with no fragment changes nothing here.
      fragment = createFragment(index);
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.add(R.id.frame, fragment, fragmentTag(index));
      transaction.commitAllowingStateLoss();
    }
    // Both fields follow the last call, so after an uncheck currentFragment is the fragment just
    // hidden, or null if none existed.
    this.currentIndex = index;
    this.currentFragment = fragment;
  }
  
  private Fragment createFragment(int index)
  {
    // Indices match the tab order in initHeader; any other index gives null.
    switch (index)
    {
    default: 
      return null;
    case 0: 
      return new AddWarningScreen();
    case 1: 
      return new MessageWarnFragment();
    }
  }
  
  private String fragmentTag(int index)
  {
    // Each index maps to one fixed tag; for example, 1 gives "dzh:messageWarn:1".
    return "dzh:messageWarn:" + index;
  }
  
  @Override
  public boolean OnChildClick(View view)
  {
    switch (((Integer)view.getTag()).intValue())
    {
    default: 
      break;
    case 0: 
      finish();
    }
    return true;
  }
  
  @Override
  protected void changeLookFace(LookFace lookFace)
  {
    super.changeLookFace(lookFace);
    if (lookFace != null) {
      switch (lookFace)
      {
      default: 
        break;
      case WHITE: 
        if (this.header != null) {
          this.header.refreshLookFace();
        }
        break;
      case BLACK: 
        if (this.header != null) {
          this.header.refreshLookFace();
        }
        break;
      }
    }
  }
  
  @Override
  public void createTitleObj(Context context, DzhHeader.TitleConfig config)
  {
    config.style = 200;
    config.listener = this;
  }
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    // Each touch is offered to AddWarningScreen when it is the current fragment, then dispatched
    // normally, so the fragment sees the event without consuming it.
    if ((this.currentFragment != null) && ((this.currentFragment instanceof AddWarningScreen))) {
      ((AddWarningScreen)this.currentFragment).dismissOnTouch(event);
    }
    return super.dispatchTouchEvent(event);
  }
  
  @Override
  public void getTitle(DzhHeader dzhHeader) {}
  
  /**
   * Lets fragments switch tabs; checkTab triggers onCheckedChanged and so switchFragment.
   */
  public void selectTab(int index)
  {
    this.header.checkTab(index, -1);
  }
  
  @Override
  public void init(Bundle bundle)
  {
    getIntent().getExtras();
    setContentView(R.layout.message_warn_screen);
    initHeader();
    // Runs after initHeader so the header exists when the theme is applied.
    changeLookFace(this.mLookFace);
  }
  
  protected void initHeader()
  {
    this.header = ((DzhHeader)findViewById(R.id.dzhHeader));
    // The tab order fixes the indices that createFragment uses: 0 is AddWarningScreen and 1 is
    // MessageWarnFragment.
    List<String> tabNames = new ArrayList<>();
    tabNames.add("添加预警");
    tabNames.add("我的预警");
    // The listener is set before checkTab(0, -1), so the initial selection can reach
    // switchFragment and create the first fragment.
    this.header.setOnCheckedChangeListener(this);
    this.header.createWithTabs(this, this, tabNames);
    this.header.checkTab(0, -1);
  }
  
  public void refreshWarnList()
  {
    // Refreshes only when the list tab holds the current fragment; on tab 0 nothing happens.
    if ((this.currentFragment != null) && ((this.currentFragment instanceof MessageWarnFragment))) {
      ((MessageWarnFragment)this.currentFragment).refreshAdapter();
    }
  }
  
  @Override
  public void onCheckedChanged(CompoundButton button, int index, boolean checked)
  {
    switchFragment(index, checked);
  }
}
