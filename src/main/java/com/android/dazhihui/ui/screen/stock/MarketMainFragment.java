/*
 * Switches between two header tabs, with MarketStockFragment at tab 0 and MarketThreeBanFragment
 * at tab 1, each added to the child fragment manager under the tag "dzh:Tab:" plus its index the
 * first time it is checked. Checking a tab shows its fragment and resumes its requests, and
 * unchecking hides it and stops them. onSizeChanged stores a requested tab and sub-tab and checks
 * the tab in the header. The sub-tab waits in pendingTab until onCheckedChanged for that tab
 * passes it to the fragment's onSizeChanged. onPageEvent and resumeAutoRequest always go to the
 * tab 0 fragment.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.PageTheme;
import com.android.dazhihui.ui.screen.stock.market.MarketThreeBanFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R.drawable;
import com.android.dazhihui.R.id;
import com.android.dazhihui.R.layout;
import com.android.dazhihui.R.string;
import com.android.dazhihui.R.style;

import java.util.Arrays;

public class MarketMainFragment extends BaseFragment implements DzhHeader.CheckedChangeListener, DzhHeader.ChildClickListener, DzhHeader.TitleListener {
   private DzhHeader header;
   private static final String[] tabNames = new String[]{"股票", "新三板"};
   private int currentTab;
   /**
    * Sub-tab waiting for delivery; -1 means none is waiting.
    */
   private int pendingTab = -1;
   FragmentManager fragmentManager = null;

   /**
    * Returns null for any tab other than 0 or 1.
    */
   private Fragment createTabFragment(int tab) {
      BaseFragment fragment = null;
      switch(tab) {
      case 0:
         fragment = new MarketStockFragment();
         break;
      case 1:
         fragment = new MarketThreeBanFragment();
         break;
      default:
         break;
      }

      return fragment;
   }

   private String tabTag(int tab) {
      return "dzh:Tab:" + tab;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      inflater = inflater.cloneInContext(new ContextThemeWrapper(this.getActivity(), style.MarketPageIndicator));
      View view = inflater.inflate(layout.market_main_layout, container, false);
      this.header = (DzhHeader)view.findViewById(id.main_header);
      return view;
   }

   @Override
   public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
      config.style = 8228;
      config.rightImage = context.getResources().getDrawable(drawable.icon_search);
      config.title = this.getResources().getString(string.hangqing_page);
      config.tabListener = this;
   }

   @Override
   public void onSaveInstanceState(Bundle bundle) {
      super.onSaveInstanceState(bundle);
   }

   @Override
   public void onCheckedChanged(CompoundButton button, int tab, boolean checked) {
      // An existing fragment is shown or hidden. A missing one is created and added only when its
      // tab becomes checked.
      Fragment fragment = this.fragmentManager.findFragmentByTag(this.tabTag(tab));
      if(fragment != null) {
         if(checked) {
            this.fragmentManager.beginTransaction().show(fragment).commit();
            if(fragment instanceof BaseFragment) {
               BaseFragment baseFragment = (BaseFragment)fragment;
               baseFragment.resumeAutoRequest();
               // The pending sub-tab goes only to the tab that onSizeChanged named, and is cleared
               // once delivered.
               if(this.currentTab == tab && this.pendingTab != -1) {
                  baseFragment.onSizeChanged(this.pendingTab, 0);
                  this.pendingTab = -1;
               }
            }

            this.currentTab = tab;
         } else {
            this.fragmentManager.beginTransaction().hide(fragment).commit();
            if(fragment instanceof BaseFragment) {
               BaseFragment baseFragment = (BaseFragment)fragment;
               baseFragment.stopRequests();
            }
         }
      } else if(checked) {
         Fragment newFragment = this.createTabFragment(tab);
         // commit is asynchronous, so the onSizeChanged call below reaches the fragment before it
         // is attached.
         this.fragmentManager.beginTransaction().add(id.fragmentContent, newFragment, this.tabTag(tab)).commit();
         if(this.currentTab == tab && this.pendingTab != -1) {
            BaseFragment baseFragment = (BaseFragment)newFragment;
            baseFragment.onSizeChanged(this.pendingTab, 0);
            this.pendingTab = -1;
         }

         this.currentTab = tab;
      }

   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // Retained so the tab state survives configuration changes.
      this.setRetainInstance(true);
      Arrays.asList(tabNames);
      this.header.setup(this.getActivity(), this);
      this.fragmentManager = this.getChildFragmentManager();
      Fragment fragment = this.createTabFragment(0);
      // A tab 0 fragment is always created, but it is added only when none is registered under its
      // tag yet.
      if(this.fragmentManager.findFragmentByTag(this.tabTag(0)) == null) {
         this.fragmentManager.beginTransaction().add(id.fragmentContent, fragment, this.tabTag(0)).commit();
      }
   }

   @Override
   public void stopRequests() {
      super.stopRequests();
      if(this.header != null) {
         // Stops the tab the header reports as current.
         int currentPosition = this.header.getCurrentPostion();
         Fragment fragment = this.fragmentManager.findFragmentByTag(this.tabTag(currentPosition));
         if(fragment != null) {
            BaseFragment baseFragment = (BaseFragment)fragment;
            baseFragment.stopRequests();
         }
      }

   }

   @Override
   public void onPageEvent(int index) {
      if(this.fragmentManager != null) {
         Fragment fragment = this.fragmentManager.findFragmentByTag(this.tabTag(0));
         if(fragment != null) {
            BaseFragment baseFragment = (BaseFragment)fragment;
            baseFragment.onPageEvent(index);
         }
      }

   }

   @Override
   public void setCurrentPage(PageTheme theme) {
      if(this.header != null) {
         this.header.refresh();
         Fragment fragment = this.fragmentManager.findFragmentByTag(this.tabTag(this.currentTab));
         // The theme is only passed to a tab fragment that is added.
         if(fragment != null && fragment instanceof BaseFragment && fragment.isAdded()) {
            BaseFragment baseFragment = (BaseFragment)fragment;
            baseFragment.setCurrentPage(theme);
         }
      }

   }

   @Override
   public void getTitle(DzhHeader header) {
      this.header = header;
   }

   @Override
   public boolean OnChildClick(View view) {
      switch(((Integer)view.getTag()).intValue()) {
      case 0:
         ((MainScreen)this.getActivity()).showPage(0);
         break;
      case 3:
         Intent intent = new Intent(this.getActivity(), SearchStockScreen.class);
         this.startActivity(intent);
         break;
      default:
         break;
      }

      return true;
   }

   @Override
   public void resumeAutoRequest() {
      super.resumeAutoRequest();
      if(this.header != null) {
         this.header.refresh();
         Fragment fragment = this.fragmentManager.findFragmentByTag(this.tabTag(0));
         if(fragment != null) {
            BaseFragment baseFragment = (BaseFragment)fragment;
            baseFragment.resumeAutoRequest();
         }
      }

   }

   @Override
   public void onSizeChanged(int tab, int subTab) {
      // Only a request where both the tab and the sub-tab are set, neither being -1, is stored.
      if(tab != -1 && subTab != -1) {
         this.currentTab = tab;
         this.pendingTab = subTab;
         if(this.header != null) {
            this.header.checkTab(tab, subTab);
         }
      }

   }
}
