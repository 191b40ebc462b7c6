/*
 * Hosts the national-debt reverse-repo screen as three pages sharing one content area: page 0 is a
 * NationalDebtFragment, page 1 a CancelOrderScreen and page 2 a TradeQueryMenuFragment. switchPage
 * is the one path between pages. It retitles the header, finds the page's fragment by its
 * page-number tag or creates it, hides the previous fragment and adds or shows the new one in a
 * single transaction. The left header button and the back key return to page 0, or close the
 * activity when already there. On page 1 the right button flips the app-wide view mode and passes
 * it to the cancel-order list.
 */
package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.trade.CancelOrderScreen;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryMenuFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class NationalDebtMain extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener, NationalDebtFragment.PageSwitcher {
    public DzhHeader header;
    /**
     * Index of the page on screen, 0 to 2; updateTitle, the back key and the header buttons all
     * branch on it.
     */
    private int currentPage = 0;
    /**
     * Page shown before the latest switch; switchPage compares it with the new page to choose the
     * slide direction.
     */
    private int lastPage;
    private FragmentManager fragmentManager;
    /**
     * Fragment now on screen; the next switchPage hides it.
     */
    private ScreenFragment currentFragment;
    /**
     * View mode from com.android.dazhihui.AppConfig, a different class from the imported util
     * AppConfig, which only supplies flags here; it selects the card or list icon.
     */
    private ViewMode lookType;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_nationaldebt_main);
        getIntent().getExtras();
        findHeader();
        // findHeader must run first because setupViews and updateTitle both write to header.
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-requests the balance each time the activity comes back to the foreground with the
        // trade page current; other pages are left untouched.
        if (currentFragment instanceof NationalDebtFragment) {
            ((NationalDebtFragment) currentFragment).requestBalance();
        }

    }

    private void findHeader() {
        header = (DzhHeader) findViewById(R.id.trade_header);
    }

    private void setupViews() {
        // lookType is read before header.setup, so createTitleObj can see it if the header asks
        // for its config at that point; a null lookType sets no right image.
        lookType = com.android.dazhihui.AppConfig.getInstance().getViewMode();
        header.setup(this, this);
        fragmentManager = this.getSupportFragmentManager();
        // fragmentManager has to be assigned before this call, otherwise switchPage stops right
        // after retitling.
        switchPage(currentPage, false);
    }

    private void switchPage(int page, boolean animation) {
        currentPage = page;
        updateTitle();
        ScreenFragment lastFragment = currentFragment;
        FragmentManager fm = fragmentManager;
        // Before setupViews has run there is no manager, so only currentPage and the title change.
        if (fm == null) {
            return;
        }
        ScreenFragment fragment = getOrCreateFragment(fm, page);
        currentFragment = fragment;

        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (animation) {
            // Going to a lower page, e.g. from 2 back to 0, slides right; going to a higher or the
            // same page slides left.
            if (lastPage > page) {
                ft.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit);
            } else {
                ft.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
            }
        }
        if (lastFragment != null) {
            // beforeHidden lets the outgoing fragment react before it is hidden in this same
            // transaction.
            lastFragment.beforeHidden();
            ft.hide(lastFragment); // 隐藏
        }
        if (!fragment.isAdded()) {
            // The tag is the page number as text, which getOrCreateFragment searches for, so later
            // switches reuse this fragment instead of building a new one.
            ft.add(R.id.trade_content, fragment, "" + page);
        } else {
            ft.show(fragment);
        }
        lastPage = page;
        if (currentFragment != null) {
            // show and requestBalance run before the transaction is committed, so the fragment may
            // not yet be attached when they are called.
            currentFragment.show();
        }
        if (currentFragment instanceof NationalDebtFragment) {
            ((NationalDebtFragment) currentFragment).requestBalance();
        }
        ft.commit();
    }

    private ScreenFragment createFragment(int page) {
        DelegateFragment fragment = null;
        switch (page) {
            case 0: {
                fragment = new NationalDebtFragment();
                break;
            }
            case 1: {
                fragment = new CancelOrderScreen();
                Bundle bundle = new Bundle();
                // Flag values 8677 and 8639, read from the util AppConfig, use category 1; every
                // other flag uses the default category.
                if (AppConfig.getFlag() == 8677 || AppConfig.getFlag() == 8639) {
                    bundle.putInt("category", 1);
                } else {
                    bundle.putInt("category", 11132); // 查询撤单
                }
                fragment.setArguments(bundle);
                break;
            }
            case 2: {
                fragment = new TradeQueryMenuFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                fragment.setArguments(bundle);
                break;
            }
        }
        // Any page other than 0, 1 or 2 returns null.
        return fragment;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.refreshLookFace();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentPage == 0) {
                finish();
            } else {
                // The back key on page 1 or 2 returns to page 0 without animation; false is
                // returned for every key.
                switchPage(0, false);
            }
        }
        return false;
    }

    public void updateTitle() {
        switch (currentPage) {
            case 0: {
                header.setTitle(this.getResources().getString(R.string.TradeMenu_NationalDebtReverseRepurchase));
                header.setRightImage(null);
                break;
            }
            case 1: {
                header.setTitle("撤单");
                // The view mode is read again so the icon matches a mode that was changed while
                // another page was shown.
                lookType = com.android.dazhihui.AppConfig.getInstance().getViewMode();
                if (lookType == ViewMode.ORIGINAL) {
                    header.setRightImage(this.getResources().getDrawable(R.drawable.card));
                } else if (lookType == ViewMode.NEW) {
                    header.setRightImage(this.getResources().getDrawable(R.drawable.list));
                }
                break;
            }
            case 2: {
                header.setTitle("查询");
                header.setRightImage(null);
                break;
            }
        }
    }

    private ScreenFragment getOrCreateFragment(FragmentManager fragmentManager, int type) {
        // A fragment already added under the page tag is reused, so hidden pages keep their state
        // across switches.
        ScreenFragment fragment = (ScreenFragment) fragmentManager.findFragmentByTag("" + type);
        if (fragment == null) {
            fragment = createFragment(type);
        }
        return fragment;
    }

    @Override
    public void switchPage(int page) {
        switchPage(page, false);
    }

    @Override
    public boolean OnChildClick(View v) {
        // Tag 0 is the left button and tag 3 the right one; any other tag does nothing but still
        // returns true.
        switch ((Integer) v.getTag()) {
            case 0://左侧按钮的点击事件
                if (currentPage == 0) {
                    finish();
                } else {
                    switchPage(0, false);
                }
                break;

            case 3://右侧按钮的点击事件
                // Only page 1 reacts, and createFragment always builds a CancelOrderScreen for
                // page 1, which the later cast relies on.
                if (currentPage == 1) {
                    // Toggle: a current value of 1 gives mode 0, so the mode becomes ORIGINAL with
                    // the card icon; a value of 0 gives NEW with the list icon; any other value
                    // leaves lookType unchanged.
                    int mode = 1 - com.android.dazhihui.AppConfig.getInstance().getViewMode().getValue();
                    if (mode == 0) {
                        lookType = ViewMode.ORIGINAL;
                    } else if (mode == 1) {
                        lookType = ViewMode.NEW;
                    }
                    com.android.dazhihui.AppConfig.getInstance().setViewMode(lookType);
                    if (lookType == ViewMode.ORIGINAL) {
                        header.setRightImage(this.getResources().getDrawable(R.drawable.card));
                    } else if (lookType == ViewMode.NEW) {
                        header.setRightImage(this.getResources().getDrawable(R.drawable.list));
                    }
                    ((CancelOrderScreen) currentFragment).onScreenSelected(lookType);
                }
                break;
        }
        return true;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        // The header style number depends on whether list switching is supported; the title set
        // here is the page-0 title, which updateTitle replaces on later switches.
        if (AppConfig.isSupportListSwitch()) {
            config.style = 8232;
        } else {
            config.style = 40;
        }
        config.listener = this;
        config.title = this.getResources().getString(R.string.TradeMenu_NationalDebtReverseRepurchase);
        if (lookType == ViewMode.ORIGINAL) {
            config.rightImage = this.getResources().getDrawable(R.drawable.card);
        } else if (lookType == ViewMode.NEW) {
            config.rightImage = this.getResources().getDrawable(R.drawable.list);
        }
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        // The header passes itself back here and that instance is kept as header.
        header = dzhHeader;
    }
}
