/*
 * Builds the tabs of a LOF fund trading screen from the LOFFundMenu array. Each title maps to a
 * fragment and a freshly filled argument bundle. Three titles open FundEntrustScreen in different
 * modes, two open FundPurchaseFragment with different marks, and the more tab opens
 * FundMenuFragment. Arguments are attached only once a fragment has been chosen.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.FundMenuFragment;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

public class LOFFundMenu extends TradeTabBaseActivity {
   @Override
   public String getRightTitle() {
      return this.getResources().getString(R.string.TradeMenu_LOFFund);
   }

   @Override
   public int getTitlesResId() {
      return R.array.LOFFundMenu;
   }

   @Override
   public void setFragments(ArrayList<Fragment> fragments) {
      Resources resources = this.getResources();
      String[] titles = this.getTitles();
      int count = titles.length;

      for(int index = 0; index < count; ++index) {
         String tabName = titles[index];
         Bundle args = new Bundle();
         // Stays null for a title that matches no branch. Only non-null fragments get arguments
         // and are added.
         Fragment fragment = null;
         if(tabName.equals(resources.getString(R.string.LOFFundMenu_SingleMarketBuy))) {
            FundEntrustScreen buyScreen = new FundEntrustScreen();
            // id_Mark selects the entrust mode: 0 for single-market buy, 2 for call, 1 for sell.
            // name_Mark passes the tab's own title along.
            args.putInt("id_Mark", 0);
            args.putString("name_Mark", resources.getString(R.string.LOFFundMenu_SingleMarketBuy));
            fragment = buyScreen;
         } else if(tabName.equals(resources.getString(R.string.LOFFundMenu_SingleMarketCall))) {
            FundEntrustScreen callScreen = new FundEntrustScreen();
            args.putInt("id_Mark", 2);
            args.putString("name_Mark", resources.getString(R.string.LOFFundMenu_SingleMarketCall));
            fragment = callScreen;
         } else if(tabName.equals(resources.getString(R.string.LOFFundMenu_SingleMarketSell))) {
            FundEntrustScreen sellScreen = new FundEntrustScreen();
            args.putInt("id_Mark", 1);
            args.putString("name_Mark", resources.getString(R.string.LOFFundMenu_SingleMarketSell));
            fragment = sellScreen;
         } else {
            FundPurchaseFragment purchaseFragment;
            // Each FundPurchaseFragment tab is recognized under either of two string resources.
            // The JJFC titles get mark 70 and the JJHB titles get mark 71.
            if(!tabName.equals(resources.getString(R.string.HZ_JJFC)) && !tabName.equals(resources.getString(R.string.LOFFundMenu_JJFC))) {
               if(tabName.equals(resources.getString(R.string.HZ_JJHB)) || tabName.equals(resources.getString(R.string.LOFFundMenu_JJHB))) {
                  purchaseFragment = new FundPurchaseFragment();
                  args.putInt("mark", 71);
                  fragment = purchaseFragment;
               } else {
                  if(tabName.equals(this.getMoreTabName())) {
                     FundMenuFragment menuFragment = new FundMenuFragment();
                     args.putStringArrayList("moremenu", this.extraTabs);
                     fragment = menuFragment;
                     // When AppConfig.getFlag() is 8657, the more-menu fragment also gets type 2.
                     if(AppConfig.getFlag() == 8657) {
                        args.putInt("type", 2);
                     }
                  }
               }
            } else {
               purchaseFragment = new FundPurchaseFragment();
               args.putInt("mark", 70);
               fragment = purchaseFragment;
            }
         }

         if(fragment != null) {
            // Arguments are attached here, after the branch has filled them.
            fragment.setArguments(args);
            fragments.add(fragment);
         }
      }

   }

   @Override
   protected void init(Bundle bundle) {
      // Reads no extras and does not override getInitialTab, so the base class decides the first
      // tab.
      this.setIndicatorMode(1);
      super.init(bundle);
   }
}
