/*
 * Builds the tabs of a REITs fund screen from the TradeReitsMenu array. Only the REITs_RG title
 * yields a fragment. init reads the title and name extras before the base setup and caches the
 * titles afterwards. getInitialTab uses those cached titles to open the tab named by the name
 * extra.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

public class ReitsFundMenu extends TradeTabBaseActivity {
   private String selectedName;
   private String title;
   private String[] typeNames;

   @Override
   public int getInitialTab() {
      int tab = 0;
      // Searches typeNames in order for the title equal to the name extra. A null name or no match
      // leaves tab 0.
      if(this.selectedName != null) {
         int index = 0;

         while(true) {
            if(index >= this.typeNames.length) {
               break;
            }

            if(this.selectedName.equals(this.typeNames[index])) {
               tab = index;
               break;
            }

            ++index;
         }
      }

      return tab;
   }

   @Override
   public String getRightTitle() {
      String rightTitle;
      if(TextUtils.isEmpty(this.title)) {
         rightTitle = "REITs基金";
      } else {
         rightTitle = this.title;
      }

      return rightTitle;
   }

   @Override
   public int getTitlesResId() {
      return R.array.TradeReitsMenu;
   }

   @Override
   public void setFragments(ArrayList<Fragment> fragments) {
      Resources resources = this.getResources();
      String[] titles = this.getTitles();
      int count = titles.length;

      for(int index = 0; index < count; ++index) {
         String tabName = titles[index];
         new Bundle();
         // Only the REITs_RG title produces a tab, and its ReitsEntrustFragment gets no arguments.
         // Every other title is skipped.
         if(tabName.equals(resources.getString(R.string.REITs_RG))) {
            ReitsEntrustFragment entrustFragment = new ReitsEntrustFragment();
            fragments.add(entrustFragment);
         }
      }

   }

   @Override
   protected void init(Bundle bundle) {
      this.setIndicatorMode(1);
      // Only title and name are kept. Title feeds getRightTitle and name feeds getInitialTab.
      Bundle extras = this.getIntent().getExtras();
      if(extras != null) {
         this.title = extras.getString("title");
         this.selectedName = extras.getString("name");
         extras.getString("codes");
      }

      super.init(bundle);
      // Unlike in IFundMenu, typeNames is filled after super.init returns, and only if it is still
      // unset.
      if(this.typeNames == null) {
         this.typeNames = this.getTitles();
      }

   }
}
