/*
 * Hosts the convertible-bond trading pages as child fragments, one visible at a time under a row
 * of up to three text tabs. onCreateView binds the tabs, then initMenu loads the menu titles for
 * the current TradeUtils.tradeType and opens the first one. A tab tap turns the tab's label into a
 * page id through selectMenu, and switchTo then shows that page. switchTo relabels the tabs, finds
 * the child by its tag or creates it, hides the previous child and adds or shows the new one in a
 * single transaction. currentIndex and currentFragment are the shared state behind these steps.
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFactory;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFilterScreen;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockWinHistoryScreen;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.util.AppConfig;

public class ConvertibleBondFragment extends DelegateFragment {
    private FragmentManager fragmentManager;
    private View menuContainer;
    private ScreenFragment currentFragment;
    /**
     * Set at the end of onCreateView so that the first onResume after creation does not show the
     * child a second time, since switchTo has already shown it.
     */
    private boolean skipResume;
    /**
     * Menu titles for the current trade type, in tab order.
     */
    private String[] menuItems;
    /**
     * Page id chosen by selectMenu, not a tab position: titles map to ids 0 to 4 and 6 to 8, so
     * the page with id 7 may sit under tab 1.
     */
    private int currentIndex = 0;
    /**
     * Page id from the previous switch, used only to pick the slide direction.
     */
    private int lastIndex = 0;
    /**
     * Fixed at three tabs by bindViews, however many menu titles there are.
     */
    private TextView[] tabViews;

    class MenuTabClickListener implements View.OnClickListener {
        MenuTabClickListener() {
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            // The tab's label is read rather than its position because updateTabTexts relabels the
            // tabs from menuItems, so each position's meaning depends on the trade type.
            int vId = v.getId();
            if (vId == R.id.tv_xgsg) {
                ConvertibleBondFragment.this.selectMenu(ConvertibleBondFragment.this.tabViews[0].getText().toString());
            } else if (vId == R.id.tv_zqcx) {
                ConvertibleBondFragment.this.selectMenu(ConvertibleBondFragment.this.tabViews[1].getText().toString());
            } else if (vId == R.id.tv_zqfq) {
                ConvertibleBondFragment.this.selectMenu(ConvertibleBondFragment.this.tabViews[2].getText().toString());
            }
            // This runs even when selectMenu returned early because the page was already current,
            // so tapping the selected tab goes through switchTo again and calls show() on the same
            // child.
            ConvertibleBondFragment.this.switchTo(currentIndex, false);
        }
    }

    /**
     * Needs fragmentManager to be set before switchTo, which returns without doing anything while
     * it is null.
     */
    private void initMenu() {
        this.fragmentManager = getChildFragmentManager();
        if (TradeUtils.tradeType == 0) {
            this.menuItems = getResources().getStringArray(R.array.ConvertibleBondMenu);
        } else if (TradeUtils.tradeType == 1) {
            this.menuItems = getResources().getStringArray(R.array.MarginConvertibleBondMenu);
        }
        // A value of 8 is View.GONE, so a menu with only one title hides the whole tab row.
        if (this.menuItems.length == 1) {
            this.menuContainer.setVisibility(8);
        }
        // currentIndex starts at 0, so if the first title is the KZZSG title selectMenu returns
        // early, and switchTo(0) still opens that page.
        selectMenu(this.menuItems[0]);
        switchTo(this.currentIndex, false);
    }

    private void setTabClickListeners() {
        MenuTabClickListener listener = new MenuTabClickListener();
        for (int i = 0; i < this.tabViews.length; i++) {
            this.tabViews[i].setOnClickListener(listener);
        }
    }

    /**
     * Linear search by string equality that returns the first match, or -1 when the title is
     * absent.
     */
    private int indexOfMenu(String menu) {
        for (int i = 0; i < this.menuItems.length; i++) {
            if (menu.equals(this.menuItems[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Turns a menu title into a page id. A title that matches none of the branches leaves
     * currentIndex unchanged, and no title maps to id 5. The early returns skip the assignment
     * only; the caller still switches.
     */
    private void selectMenu(String menuStr) {
        if (menuStr.equals(getResources().getString(R.string.ConvertibleBondMenu_KZZSG))) {
            if (this.currentIndex == 0) {
                return;
            }
            this.currentIndex = 0;
        } else if (menuStr.equals(getResources().getString(R.string.ConvertibleBondMenu_ZQCX))) {
            if (this.currentIndex == 1) {
                return;
            }
            this.currentIndex = 1;
        } else if (menuStr.equals(getResources().getString(R.string.ConvertibleBondMenu_PHCX))) {
            if (this.currentIndex == 2) {
                return;
            }
            this.currentIndex = 2;
        } else if (menuStr.equals(getResources().getString(R.string.ConvertibleBondMenu_onekey))) {
            if (this.currentIndex == 3) {
                return;
            }
            this.currentIndex = 3;
        } else if (menuStr.equals(getResources().getString(R.string.ConvertibleBondMenu_RGXX))) {
            if (this.currentIndex == 4) {
                return;
            }
            this.currentIndex = 4;
        } else if (menuStr.equals(getResources().getString(R.string.ConvertibleBondMenu_YXJ))) {
            if (this.currentIndex == 6) {
                return;
            }
            this.currentIndex = 6;
        } else if (menuStr.equals(getResources().getString(R.string.NewStockMenu_Other))) {
            if (this.currentIndex == 7) {
                return;
            }
            this.currentIndex = 7;
        } else if (menuStr.equals(getResources().getString(R.string.ConvertibleBondMenu_PSQYCX))) {
            if (this.currentIndex == 8) {
                return;
            }
            this.currentIndex = 8;
        }
    }

    /**
     * Builds a new child for a page id, and the result is cached afterwards through its fragment
     * tag. Ids 4, 5 and 6, and any unlisted id, fall through every case and return null. For
     * example, id 2 with tradeType 1 yields a NewStockFilterScreen whose arguments are type 8192
     * and category 12510.
     */
    private ScreenFragment createFragment(int index) {
        Bundle bundle = null;
        ScreenFragment result = null;
        switch (index) {
            case 0:
            case 3:
                result = NewStockFactory.create();
                break;
            case 1:
                // With any AppConfig flag other than 8635, page 1 is the win-history screen and
                // tradeType is not checked. With that flag, page 1 becomes a filter screen whose
                // category depends on tradeType.
                if (AppConfig.getFlag() != 8635) {
                    result = new NewStockWinHistoryScreen();
                    break;
                } else if (TradeUtils.tradeType == 0) {
                    result = new NewStockFilterScreen();
                    bundle = new Bundle();
                    bundle.putInt("type", 8192);
                    bundle.putInt("category", 12024);
                    result.setArguments(bundle);
                    break;
                } else {
                    result = new NewStockFilterScreen();
                    bundle = new Bundle();
                    bundle.putInt("type", 8192);
                    bundle.putInt("category", 12522);
                    result.setArguments(bundle);
                    break;
                }
            case 2:
                if (TradeUtils.tradeType == 0) {
                    result = new NewStockFilterScreen();
                    bundle = new Bundle();
                    bundle.putInt("type", 8192);
                    bundle.putInt("category", 11148);
                    result.setArguments(bundle);
                    break;
                } else {
                    result = new NewStockFilterScreen();
                    bundle = new Bundle();
                    bundle.putInt("type", 8192);
                    bundle.putInt("category", 12510);
                    result.setArguments(bundle);
                    break;
                }
            case 7:
                result = new ConvertibleBondOtherFragment();
                break;
            case 8:
                if (TradeUtils.tradeType == 0) {
                    result = new NewStockFilterScreen();
                    bundle = new Bundle();
                    bundle.putInt("type", 8192);
                    bundle.putInt("category", 12556);
                    result.setArguments(bundle);
                    break;
                } else {
                    result = new NewStockFilterScreen();
                    bundle = new Bundle();
                    bundle.putInt("type", 8192);
                    bundle.putInt("category", 12558);
                    result.setArguments(bundle);
                    break;
                }
        }
        return result;
    }

    /**
     * Does the reverse of selectMenu's mapping. Id 5 and any unknown id fall back to the KZZSG
     * title.
     */
    private String getMenuTitle(int index) {
        String title = getResources().getString(R.string.ConvertibleBondMenu_KZZSG);
        switch (index) {
            case 0:
                return getResources().getString(R.string.ConvertibleBondMenu_KZZSG);
            case 1:
                return getResources().getString(R.string.ConvertibleBondMenu_ZQCX);
            case 2:
                return getResources().getString(R.string.ConvertibleBondMenu_PHCX);
            case 3:
                return getResources().getString(R.string.ConvertibleBondMenu_onekey);
            case 4:
                return getResources().getString(R.string.ConvertibleBondMenu_RGXX);
            case 5:
            default:
                return title;
            case 6:
                return getResources().getString(R.string.ConvertibleBondMenu_YXJ);
            case 7:
                return getResources().getString(R.string.NewStockMenu_Other);
            case 8:
                return getResources().getString(R.string.ConvertibleBondMenu_PSQYCX);
        }
    }

    public ScreenFragment getCurrentFragment() {
        return this.currentFragment;
    }

    /**
     * Reloads the titles because the trade type may have changed since initMenu ran. It then marks
     * the tab whose position holds the current page's title.
     */
    public void updateTabTexts() {
        if (TradeUtils.tradeType == 0) {
            this.menuItems = getResources().getStringArray(R.array.ConvertibleBondMenu);
        } else if (TradeUtils.tradeType == 1) {
            this.menuItems = getResources().getStringArray(R.array.MarginConvertibleBondMenu);
        }
        String titleResult = getMenuTitle(this.currentIndex);
        int selectIndex = indexOfMenu(titleResult);
        // When the current page's title is not in the list, every tab keeps its old text and
        // colors.
        if (selectIndex != -1) {
            for (int i = 0; i < this.tabViews.length; i++) {
                if (i < this.menuItems.length) {
                    this.tabViews[i].setText(this.menuItems[i]);
                    // The value -16777216 is opaque black as an ARGB int. Every tab is reset to it
                    // first so that only the selected tab keeps the highlight color set next.
                    this.tabViews[i].setTextColor(-16777216);
                    if (selectIndex == i) {
                        this.tabViews[i].setTextColor(-13274383);
                    }
                } else {
                    // Tabs beyond the number of titles are set to GONE, for example tab 2 when
                    // there are two titles. This method never makes them visible again.
                    this.tabViews[i].setVisibility(8);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps run in this order because initMenu reaches updateTabTexts, which needs
        // tabViews and menuContainer to be bound already.
        View v = inflater.inflate(R.layout.trade_newstock_layout, container, false);
        bindViews(v);
        setTabClickListeners();
        initMenu();
        this.skipResume = true;
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the visible child on resume, but only when this fragment is not hidden and
        // trading is enabled.
        if (!isHidden() && !this.skipResume && this.currentFragment != null && TradeUtils.tradeEnabled) {
            this.currentFragment.show();
        }
        this.skipResume = false;
    }

    @Override
    public void show() {
        // Passes a show to the current child so its data refreshes whenever this container is
        // shown.
        super.show();
        if (this.currentFragment != null && TradeUtils.tradeEnabled) {
            this.currentFragment.show();
        }
    }

    private void bindViews(View v) {
        this.menuContainer = v.findViewById(R.id.ll_festmenu);
        this.tabViews = new TextView[3];
        this.tabViews[0] = (TextView) v.findViewById(R.id.tv_xgsg);
        this.tabViews[1] = (TextView) v.findViewById(R.id.tv_zqcx);
        this.tabViews[2] = (TextView) v.findViewById(R.id.tv_zqfq);
    }

    /**
     * Sets currentIndex and relabels the tabs before the fragmentManager check, so the tabs update
     * even when no transaction can be made.
     */
    private void switchTo(int index, boolean startInSwipe) {
        this.currentIndex = index;
        updateTabTexts();
        ScreenFragment prev = this.currentFragment;
        if (this.fragmentManager == null) {
            return;
        }
        FragmentManager fm = this.fragmentManager;
        // Finding the child by tag reuses a child already added, so its state survives switching
        // away and back.
        this.currentFragment = findOrCreateFragment(fm, index);
        FragmentTransaction ft = this.fragmentManager.beginTransaction();
        // Both callers in this class pass false, so no custom animation is set. When true, moving
        // to a lower page id slides right and any other move slides left.
        if (startInSwipe) {
            if (lastIndex > index) {
                ft.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit);
            } else {
                ft.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
            }
        }
        if (prev != null) {
            // The outgoing child is told before it is hidden in the same transaction.
            prev.beforeHidden();
            ft.hide(prev);
        }
        if (!this.currentFragment.isAdded()) {
            // The tag is the page id as a string, which is what findOrCreateFragment looks up
            // later.
            ft.add(R.id.trade_content, this.currentFragment, index + "");
        } else {
            ft.show(this.currentFragment);
        }
        this.lastIndex = index;
        if (this.currentFragment != null) {
            // show() is called before commit, so the child may run it before the add or show
            // transaction has executed.
            this.currentFragment.show();
        }
        // The header's extra icon appears only while a ConvertibleBondSubscribeScreen is current,
        // and it is cleared for every other page. This cast requires the host activity to be a
        // TradeBaseFragmentActivity.
        if (this.currentFragment instanceof ConvertibleBondSubscribeScreen) {
            ((TradeBaseFragmentActivity) getActivity()).getHeader().setMoreImage(getResources().getDrawable(R.drawable.zhanghu));
        } else {
            ((TradeBaseFragmentActivity) getActivity()).getHeader().setMoreImage(null);
        }
        ft.commit();
    }

    /**
     * Returns the child with the tag for this page id, or a newly created one that is not yet
     * added, which switchTo then adds.
     */
    private ScreenFragment findOrCreateFragment(FragmentManager fm, int index) {
        ScreenFragment f = (ScreenFragment) fm.findFragmentByTag(index + "");
        if (f == null) {
            return createFragment(index);
        }
        return f;
    }
}
