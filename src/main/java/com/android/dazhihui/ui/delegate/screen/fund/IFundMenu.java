/*
 * Builds a tabbed screen of on-exchange fund actions from a string array chosen by the isbranch
 * extra. init reads the intent extras, caches the tab titles and then hands off to the base setup.
 * setFragments maps each title to a fragment type with its own arguments. getInitialTab opens on
 * the tab named by the name extra, and getRightTitle shows the title extra or a fixed fallback.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.FundMenuFragment;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

public class IFundMenu extends TradeTabBaseActivity {
   /**
    * Set from the isbranch extra. It switches getTitlesResId between the TradeCnjjBranch and
    * TradeCnjj arrays.
    */
   private boolean isBranch = false;
   private String selectedCodes;
   private String selectedName;
   private String title;
   private String[] typeNames;

   @Override
   public int getInitialTab() {
      // Searches typeNames in order for the title equal to the name extra, and the first match
      // wins. A null name or no match leaves tab 0.
      int tab = 0;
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
      // An empty or missing title extra falls back to the fixed label.
      if(TextUtils.isEmpty(this.title)) {
         rightTitle = "场内基金";
      } else {
         rightTitle = this.title;
      }

      return rightTitle;
   }

   @Override
   public int getTitlesResId() {
      int resId;
      if(this.isBranch) {
         resId = R.array.TradeCnjjBranch;
      } else {
         resId = R.array.TradeCnjj;
      }

      return resId;
   }

   @Override
   public void setFragments(ArrayList<Fragment> fragments) {
      Resources resources = this.getResources();
      // Each title is matched against string resources. A title that matches none gets a null
      // fragment and is dropped, so the list can hold fewer fragments than there are titles.
      String[] titles = this.getTitles();
      int count = titles.length;
      int index = 0;

      while(true) {
         if(index >= count) {
            break;
         }

         String tabName = titles[index];
         Bundle args = new Bundle();
         Fragment fragment;
         if(tabName.equals(resources.getString(R.string.HZ_CNSH))) {
            // 场内赎回: the on-exchange redemption page of this package (FundEntrustScreen's 赎回 mode, as in LOFFundMenu)
            fragment = new FundEntrustScreen();
            args.putInt("id_Mark", 1);
            fragment.setArguments(args);
         } else {
            Fragment splitFragment;
            if(tabName.equals(resources.getString(R.string.HZ_CNRG))) {
               fragment = new FundSubscribeFragment();
               args.putInt("screenId", 2);
               // The codes extra reaches this tab only when the name extra names this tab.
               // Preselected codes therefore never go to the other subscribe tab.
               if(this.selectedName != null && this.selectedCodes != null && this.selectedName.equals(this.getResources().getString(R.string.HZ_CNRG))) {
                  args.putString("codes", this.selectedCodes);
               }

               fragment.setArguments(args);
            } else if(tabName.equals(resources.getString(R.string.HZ_CNSG))) {
               fragment = new FundSubscribeFragment();
               args.putInt("category", 0);
               if(this.selectedName != null && this.selectedCodes != null && this.selectedName.equals(this.getResources().getString(R.string.HZ_CNSG))) {
                  args.putString("codes", this.selectedCodes);
               }

               fragment.setArguments(args);
            } else if(tabName.equals(resources.getString(R.string.HZ_CNCF))) {
               // The fragment class depends on two AppConfig flags. It is FundMergeSplitScreen
               // when getGtFlag() is 30 or getFlag() is 8647, and FundPurchaseFragment otherwise.
               // The mark argument, 70 here and 71 in the next branch, tells the two tabs apart.
               if(AppConfig.getGtFlag() != 30 && AppConfig.getFlag() != 8647) {
                  splitFragment = new FundPurchaseFragment();
               } else {
                  splitFragment = new FundMergeSplitScreen();
               }

               args.putInt("mark", 70);
               splitFragment.setArguments(args);
               fragment = splitFragment;
            } else if(tabName.equals(resources.getString(R.string.HZ_CNHB))) {
               if(AppConfig.getGtFlag() != 30 && AppConfig.getFlag() != 8647) {
                  fragment = new FundPurchaseFragment();
               } else {
                  fragment = new FundMergeSplitScreen();
               }

               args.putInt("mark", 71);
               fragment.setArguments(args);
            } else if(tabName.equals(this.getMoreTabName())) {
               fragment = new FundMenuFragment();
               // The more tab receives the inherited extraTabs list under moremenu.
               args.putStringArrayList("moremenu", this.extraTabs);
               fragment.setArguments(args);
            } else {
               fragment = null;
            }
         }

         if(fragment != null) {
            fragments.add(fragment);
         }

         ++index;
      }

   }

   @Override
   protected void init(Bundle bundle) {
      this.setIndicatorMode(1);
      // Extras are read before typeNames is filled and before super.init. isBranch, title and the
      // selection therefore hold their values when getTitles and the base setup run. Without
      // extras the defaults stay: not a branch, no title, tab 0.
      Bundle extras = this.getIntent().getExtras();
      if(extras != null) {
         this.title = extras.getString("title");
         this.isBranch = extras.getBoolean("isbranch", false);
         this.selectedName = extras.getString("name");
         this.selectedCodes = extras.getString("codes");
      }

      if(this.typeNames == null) {
         this.typeNames = this.getTitles();
      }

      super.init(bundle);
   }
}
