/*
 * Opens the offer-repurchase main screen. createFragment always returns an
 * OfferRepurchaseMainFragment with category 12190, and the header's right icon and its tag-3
 * action both depend on whether the app flag is 8635.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class OfferRepurchaseMain extends TradeBaseFragmentActivity {

    @Override
    public boolean OnChildClick(View view) {
        // Tag 0 closes the screen. Tag 3 opens OfferRepurchaseSetting when the flag is 8635;
        // otherwise it opens BrowserActivity with a fixed page address under the nexturl key.
        int tag = (Integer) view.getTag();
        if (0 == tag) {
            finish();
        } else if (3 == tag) {
            if (AppConfig.getFlag() == 8635) {
                startActivity(OfferRepurchaseSetting.class);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("nexturl", "http://service.example:8901/buyback/buyback.html");
                startScreen(BrowserActivity.class, bundle);
            }
        }
        return false;
    }

    @Override
    public void createTitleObj(Context ctx, DzhHeader.TitleConfig config) {
        config.style = 8232;
        config.title = this.markName;
        config.listener = this;
        // The icon chosen here pairs with the action OnChildClick takes for the same flag:
        // settings for 8635, the browser page for all other flags.
        if (AppConfig.getFlag() == 8635) {
            config.rightImage = getResources().getDrawable(R.drawable.push_setting);
        } else {
            config.rightImage = getResources().getDrawable(R.drawable.offer_question);
        }
    }

    @Override
    public ScreenFragment createFragment(int listType) {
        Bundle bundle = new Bundle();
        OfferRepurchaseMainFragment fragment = new OfferRepurchaseMainFragment();
        bundle.putInt("category", 12190);
        fragment.setArguments(bundle);
        return fragment;
    }
}
