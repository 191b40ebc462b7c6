/*
 * Hosts one fund-trading fragment, chosen by createFragment's position, and fits the header, Back
 * and lifecycle to that fragment. createFragment puts category or other keys into fragmentArgs,
 * sets it as the new fragment's arguments and stores the fragment in currentFragment.
 * OnChildClick, finish, onBackPressed and onResume then check currentFragment by type. Under
 * AppConfig flag 8647, finish resets the static FundEntrustNew.closeFlag or returnFlag to 0, and
 * onResume finishes the screen when the matching flag is 1.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.fundnew.DividendModeFragment;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundCompanyFragment;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundEntrustNew;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundNewEntrustFragment;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundNewInputFragment;
import com.android.dazhihui.ui.delegate.screen.fundnew.RevokeFundActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

/**
 * Hosts the fund trading fragments. Which fragment appears is decided by createFragment's
 * position, and the title is decided by category and markType.
 */
public class FundFragmentActivity extends TradeBaseFragmentActivity {
    private ScreenFragment currentFragment;
    /** 预填的转出基金代码（extras 的 outcode），交给基金转换页 */
    private String outCode;

    @Override
    public void readArguments(Bundle bundle) {
        // Bundle.getString returns null when the key is absent, so outCode may be null.
        // createFragment passes it on only for position 32.
        outCode = bundle.getString("outcode");
    }

    @Override
    public boolean OnChildClick(View v) {
        int tag = ((Integer) v.getTag()).intValue();
        // Tag 0 closes the screen. Tag 3 is the right header action, whose meaning depends on the
        // screen: an info page for category 11926, or a list/card view toggle when markType is
        // 1.
        if (tag != 0) {
            if (tag == 3) {
                // Category 11926 is tested before markType, the same order createTitleObj uses to
                // give 11926 its right-side text.
                if (this.category == 11926) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 6);
                    startScreen(TipActivity.class, bundle);
                } else if (this.markType == 1) {
                    // One minus the current value maps 0 to 1 and 1 to 0. The mode is then read
                    // back from AppConfig, so the field and the icon follow the stored value.
                    com.android.dazhihui.AppConfig.getInstance().setViewMode(1 - this.viewMode.getValue());
                    this.viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
                    if (this.viewMode == ViewMode.ORIGINAL) {
                        this.header.setRightImage(getResources().getDrawable(R.drawable.card));
                    } else if (this.viewMode == ViewMode.NEW) {
                        this.header.setRightImage(getResources().getDrawable(R.drawable.list));
                    }
                    ScreenFragment screenFragment = this.currentFragment;
                    // Only FundCancelScreen is told of the new mode. Other fragments are left as
                    // they are.
                    if (screenFragment instanceof FundCancelScreen) {
                        ((FundCancelScreen) screenFragment).onScreenSelected(this.viewMode);
                    }
                }
            }
        } else {
            finish();
        }
        return false;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig cfg) {
        // The checks run in order: category 11926 first, then markType 1, so 11926 always gets
        // its own title, whatever the markType.
        if (this.category == 11926) {
            cfg.style = 16424;
            cfg.title = "\u57FA\u91D1\u8D26\u6237\u67E5\u8BE2";
            cfg.rightText = "\u5F00\u6237";
            cfg.listener = this;
        } else if (this.markType == 1) {
            super.createTitleObj(context, cfg);
            // Overwrites the style that the parent has just set: 8232 with an extended title,
            // otherwise 40.
            if (AppConfig.hasExtendedTitle()) {
                cfg.style = 8232;
            } else {
                cfg.style = 40;
            }
            // Category 8 returns before any right image is set, so its header gets no view-mode
            // icon to toggle.
            if (this.category == 8) {
                cfg.style = 40;
                return;
            }
            this.viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
            // Sets the starting icon from the stored mode. OnChildClick swaps the icon by the same
            // rule after each toggle.
            if (this.viewMode == ViewMode.ORIGINAL) {
                cfg.rightImage = getResources().getDrawable(R.drawable.card);
            } else if (this.viewMode == ViewMode.NEW) {
                cfg.rightImage = getResources().getDrawable(R.drawable.list);
            }
        } else {
            super.createTitleObj(context, cfg);
        }
    }

    @Override
    public void finish() {
        // The flag reset runs after super.finish() and only under flag 8647. FundEntrustFragment
        // resets closeFlag and FundNewEntrustFragment resets returnFlag, the same pairing that
        // onResume checks.
        super.finish();
        ScreenFragment screenFragment = this.currentFragment;
        if (screenFragment instanceof FundEntrustFragment) {
            if (AppConfig.getFlag() == 8647) {
                FundEntrustNew.closeFlag = 0;
            }
        } else if ((screenFragment instanceof FundNewEntrustFragment) && AppConfig.getFlag() == 8647) {
            FundEntrustNew.returnFlag = 0;
        }
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public ScreenFragment createFragment(int position) {
        // Assigned only by the listed positions. The same fragmentArgs bundle object is set as the
        // arguments of each fragment created here, and every case except 32 adds category or
        // id_Mark.
        DelegateFragment fragment = null;
        switch (position) {
            case 1:
                fragment = new FundCancelScreen();
                if (12800 == this.category) {
                    // This case needs the intent to carry extras, because getExtras() is
                    // dereferenced directly. The boolean keyed "12800" defaults to false when
                    // absent.
                    this.fragmentArgs.putBoolean(String.valueOf(12800), getIntent().getExtras().getBoolean(String.valueOf(12800), false));
                }
                this.fragmentArgs.putInt("category", this.category);
                break;
            case 3:
                fragment = new FundInputFragment();
                this.fragmentArgs.putInt("category", this.category);
                break;
            case 5:
                fragment = new FundListFragment();
                this.fragmentArgs.putInt("category", this.category);
                break;
            case 6:
                fragment = new FundEntrustFragment();
                this.fragmentArgs.putInt("category", this.category);
                break;
            case 18:
                fragment = new FundNewInputFragment();
                this.fragmentArgs.putInt("category", this.category);
                break;
            case 19:
                fragment = new RevokeFundActivity();
                this.fragmentArgs.putInt("category", this.category);
                break;
            case 32:
                // Position 32 passes the prefilled out code instead of category.
                this.fragmentArgs.putString("outcode", this.outCode);
                fragment = new FundNewEntrustFragment();
                break;
            case 33:
                fragment = new DividendModeFragment();
                this.fragmentArgs.putInt("category", this.category);
                break;
            case 34:
                fragment = new FundCompanyFragment();
                this.fragmentArgs.putInt("category", this.category);
                this.fragmentArgs.putBoolean("isNeedJump", false);
                break;
            case 35:
                // Positions 35 and 36 make the same fragment choice: FundMergeSplitScreen when
                // GtFlag is 30 or flag is 8647, otherwise FundPurchaseFragment. Only the mark
                // value, 70 or 71, differs between them.
                if (AppConfig.getGtFlag() == 30 || AppConfig.getFlag() == 8647) {
                    fragment = new FundMergeSplitScreen();
                } else {
                    fragment = new FundPurchaseFragment();
                }
                this.fragmentArgs.putInt("mark", 70);
                break;
            case 36:
                if (AppConfig.getGtFlag() == 30 || AppConfig.getFlag() == 8647) {
                    fragment = new FundMergeSplitScreen();
                } else {
                    fragment = new FundPurchaseFragment();
                }
                this.fragmentArgs.putInt("mark", 71);
                break;
            case 37:
                // The ETF positions 37 to 41 and 48 to 51 differ only in the name_Mark string. The
                // category goes under id_Mark rather than category.
                this.fragmentArgs.putString("name_Mark", getString(R.string.ETFFundMenu_SingleMarketBuy));
                this.fragmentArgs.putInt("id_Mark", this.category);
                fragment = new FundEtfOrderFragment();
                fragment.setArguments(this.fragmentArgs);
                break;
            case 38:
                this.fragmentArgs.putString("name_Mark", getString(R.string.ETFFundMenu_SingleMarketSell));
                this.fragmentArgs.putInt("id_Mark", this.category);
                fragment = new FundEtfOrderFragment();
                fragment.setArguments(this.fragmentArgs);
                break;
            case 39:
                this.fragmentArgs.putString("name_Mark", getString(R.string.ETFFundMenu_CurrencyBuy));
                this.fragmentArgs.putInt("id_Mark", this.category);
                fragment = new FundEtfOrderFragment();
                fragment.setArguments(this.fragmentArgs);
                break;
            case 40:
                this.fragmentArgs.putString("name_Mark", getString(R.string.ETFFundMenu_CurrencySell));
                this.fragmentArgs.putInt("id_Mark", this.category);
                fragment = new FundEtfOrderFragment();
                fragment.setArguments(this.fragmentArgs);
                break;
            case 41:
                this.fragmentArgs.putString("name_Mark", getString(R.string.ETFFundMenu_CrossMarketBuy));
                this.fragmentArgs.putInt("id_Mark", this.category);
                fragment = new FundEtfOrderFragment();
                fragment.setArguments(this.fragmentArgs);
                break;
            case 48:
                this.fragmentArgs.putString("name_Mark", getString(R.string.ETFFundMenu_CrossMarketSell));
                this.fragmentArgs.putInt("id_Mark", this.category);
                fragment = new FundEtfOrderFragment();
                fragment.setArguments(this.fragmentArgs);
                break;
            case 49:
                this.fragmentArgs.putString("name_Mark", getString(R.string.ETFFundMenu_CrossBorderBuy));
                this.fragmentArgs.putInt("id_Mark", this.category);
                fragment = new FundEtfOrderFragment();
                fragment.setArguments(this.fragmentArgs);
                break;
            case 50:
                this.fragmentArgs.putString("name_Mark", getString(R.string.ETFFundMenu_CrossBorderSell));
                this.fragmentArgs.putInt("id_Mark", this.category);
                fragment = new FundEtfOrderFragment();
                fragment.setArguments(this.fragmentArgs);
                break;
            case 51:
                this.fragmentArgs.putString("name_Mark", getString(R.string.ETFFundMenu_CashRG));
                this.fragmentArgs.putInt("id_Mark", this.category);
                fragment = new FundEtfOrderFragment();
                fragment.setArguments(this.fragmentArgs);
                break;
        }
        // Sets arguments for every case, then records the fragment for the Back, resume, finish
        // and header checks.
        fragment.setArguments(this.fragmentArgs);
        this.currentFragment = fragment;
        return fragment;
    }

    @Override
    public void onBackPressed() {
        ScreenFragment screenFragment = this.currentFragment;
        // Each of the three fragment types with a keyboard is asked whether it is showing. If it
        // is, Back only hides it; otherwise, and for any other fragment, Back is handled as usual.
        if (screenFragment instanceof FundInputFragment) {
            if (((FundInputFragment) screenFragment).isKeyboardShowing()) {
                ((FundInputFragment) this.currentFragment).hideKeyboard();
                return;
            }
        } else if (!(screenFragment instanceof FundNewInputFragment)) {
            ScreenFragment screenFragment2 = this.currentFragment;
            if ((screenFragment2 instanceof FundNewEntrustFragment) && ((FundNewEntrustFragment) screenFragment2).isKeyboardShowing()) {
                ((FundNewEntrustFragment) this.currentFragment).hideKeyboard();
                return;
            }
        } else if (((FundNewInputFragment) screenFragment).isKeyboardShowing()) {
            ((FundNewInputFragment) this.currentFragment).hideKeyboard();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenFragment screenFragment = this.currentFragment;
        // Finishes on resume only under flag 8647, and only when the current entrust fragment's
        // static flag equals 1: FundEntrustNew.closeFlag or FundEntrustNew.returnFlag. Every other
        // fragment returns early.
        if (!(screenFragment instanceof FundEntrustFragment)) {
            ScreenFragment screenFragment2 = this.currentFragment;
            if (!(screenFragment2 instanceof FundNewEntrustFragment)) {
                return;
            }
            if (AppConfig.getFlag() != 8647 || FundEntrustNew.returnFlag != 1) {
                return;
            }
        } else if (AppConfig.getFlag() != 8647 || FundEntrustNew.closeFlag != 1) {
            return;
        }
        // This finish() also runs the override above, which resets the same flag to 0, so a later
        // resume does not finish again.
        finish();
    }
}
