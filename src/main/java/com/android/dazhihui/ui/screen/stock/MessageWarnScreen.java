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

/**
 * Two-tab screen: tab 0 adds a warning, tab 1 lists warnings; each tab's fragment is created once
 * and then shown or hidden by tag.
 */
public class MessageWarnScreen
  extends AdvertBaseActivity
  implements DzhHeader.ChildClickListener, DzhHeader.TitleListener, DzhHeader.CheckedChangeListener
{
  DzhHeader header;
  Fragment currentFragment;
  private int currentIndex = 0;
  
  /**
   * paramBoolean is true when tab paramInt becomes checked. The fragment of the previous index is
   * hidden first, then the target is shown, created, or hidden.
   */
  private void switchFragment(int paramInt, boolean paramBoolean)
  {
    FragmentManager localFragmentManager = getSupportFragmentManager();
    // Looked up by tag rather than trusting the field, so fragments restored by the manager are
    // found too.
    this.currentFragment = localFragmentManager.findFragmentByTag(fragmentTag(this.currentIndex));
    Fragment localFragment = localFragmentManager.findFragmentByTag(fragmentTag(paramInt));
    if ((this.currentFragment != null) && (this.currentFragment.isVisible()))
    {
      Object localObject;
      if ((this.currentFragment instanceof ScreenFragment)) {
        ((ScreenFragment)this.currentFragment).beforeHidden();
      }
      localObject = localFragmentManager.beginTransaction();
      ((FragmentTransaction)localObject).hide(this.currentFragment);
      ((FragmentTransaction)localObject).commitAllowingStateLoss();
    }
    // An existing fragment is reused; a new one is only added when being checked, so unchecking a
    // never-created tab does nothing.
    if (localFragment != null)
    {
      Object localObject;
      if (paramBoolean)
      {
        localObject = localFragmentManager.beginTransaction();
        ((FragmentTransaction)localObject).show(localFragment);
        ((FragmentTransaction)localObject).commitAllowingStateLoss();
        boolean isScreenFragment = localFragment instanceof ScreenFragment;
        if (isScreenFragment) {
          ((ScreenFragment)localFragment).show();
        }
        else
        {
          if (isScreenFragment) {
            ((ScreenFragment)localFragment).beforeHidden();
          }
          localObject = localFragmentManager.beginTransaction();
          ((FragmentTransaction)localObject).hide(localFragment);
          ((FragmentTransaction)localObject).commitAllowingStateLoss();
        }
      }
      else
      {
        if ((localFragment instanceof ScreenFragment)) {
          ((ScreenFragment)localFragment).beforeHidden();
        }
        localObject = localFragmentManager.beginTransaction();
        ((FragmentTransaction)localObject).hide(localFragment);
        ((FragmentTransaction)localObject).commitAllowingStateLoss();
      }
    }
    else if (paramBoolean)
    {
      // An index other than 0 or 1 yields null from createFragment.
      localFragment = createFragment(paramInt);
      FragmentTransaction localFragmentTransaction = localFragmentManager.beginTransaction();
      localFragmentTransaction.add(R.id.frame, localFragment, fragmentTag(paramInt));
      localFragmentTransaction.commitAllowingStateLoss();
    }
    // Updated even when unchecking, so the next switch hides whatever this index refers to.
    this.currentIndex = paramInt;
    this.currentFragment = localFragment;
  }
  
  private Fragment createFragment(int paramInt)
  {
    switch (paramInt)
    {
    default: 
      return null;
    case 0: 
      return new AddWarningScreen();
    case 1: 
      return new MessageWarnFragment();
    }
  }
  
  private String fragmentTag(int paramInt)
  {
    // Tags embed the tab index, e.g. tab 1 becomes "dzh:messageWarn:1"; they must stay stable to
    // find fragments again.
    return "dzh:messageWarn:" + paramInt;
  }
  
  @Override
  public boolean OnChildClick(View paramView)
  {
    switch (((Integer)paramView.getTag()).intValue())
    {
    default: 
      break;
    case 0: 
      finish();
    }
    return true;
  }
  
  @Override
  protected void changeLookFace(LookFace paramLookFace)
  {
    super.changeLookFace(paramLookFace);
    if (paramLookFace != null) {
      switch (paramLookFace)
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
  public void createTitleObj(Context paramContext, DzhHeader.TitleConfig paramTitleConfig)
  {
    paramTitleConfig.style = 200;
    paramTitleConfig.listener = this;
  }
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent paramMotionEvent)
  {
    // Every touch is passed to the add-warning page first so it can dismiss its popups, then
    // dispatched normally.
    if ((this.currentFragment != null) && ((this.currentFragment instanceof AddWarningScreen))) {
      ((AddWarningScreen)this.currentFragment).dismissOnTouch(paramMotionEvent);
    }
    return super.dispatchTouchEvent(paramMotionEvent);
  }
  
  @Override
  public void getTitle(DzhHeader paramDzhHeader) {}
  
  /**
   * Lets fragments switch tabs; checkTab triggers onCheckedChanged and so switchFragment.
   */
  public void selectTab(int paramInt)
  {
    this.header.checkTab(paramInt, -1);
  }
  
  @Override
  public void init(Bundle paramBundle)
  {
    getIntent().getExtras();
    setContentView(R.layout.message_warn_screen);
    initHeader();
    changeLookFace(this.mLookFace);
  }
  
  protected void initHeader()
  {
    this.header = ((DzhHeader)findViewById(R.id.dzhHeader));
    List<String> localArrayList = new ArrayList<>();
    localArrayList.add("添加预警");
    localArrayList.add("我的预警");
    this.header.setOnCheckedChangeListener(this);
    this.header.createWithTabs(this, this, localArrayList);
    // Checking tab 0 here creates the add-warning fragment; this must follow createWithTabs and
    // the listener registration.
    this.header.checkTab(0, -1);
  }
  
  /**
   * Only refreshes when the list tab is current; otherwise nothing happens.
   */
  public void refreshWarnList()
  {
    if ((this.currentFragment != null) && ((this.currentFragment instanceof MessageWarnFragment))) {
      ((MessageWarnFragment)this.currentFragment).refreshAdapter();
    }
  }
  
  @Override
  public void onCheckedChanged(CompoundButton paramCompoundButton, int paramInt, boolean paramBoolean)
  {
    switchFragment(paramInt, paramBoolean);
  }
}
