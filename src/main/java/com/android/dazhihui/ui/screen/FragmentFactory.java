package com.android.dazhihui.ui.screen;

import android.util.SparseArray;

/**
 * Makes and keeps the root fragment of each bottom tab of MainContainer. A tab is named by its
 * flag: 0 home, 0x10000000 self-stock and market, 0x20000000 news, 0x30000000 trade,
 * 0x40000000 mine; the low bits of a flag may carry a page inside the tab.
 */
public class FragmentFactory {
    private final SparseArray<BaseFragment> fragments = new SparseArray<>();

    public static int getTabFlag(int flag) {
        return flag & 0xF0000000;
    }

    public BaseFragment getFragment(int flag) {
        return getRootFragment(flag);
    }

    public BaseFragment getRootFragment(int flag) {
        int tab = getTabFlag(flag);
        BaseFragment fragment = fragments.get(tab);
        if (fragment == null) {
            fragment = createFragment(tab);
            fragments.put(tab, fragment);
        }
        return fragment;
    }

    /**
     * The tabs' pages (0 HomeFragment, 0x10000000 MarketMainFragment, 0x20000000 NewsListRight,
     * 0x30000000 ui.delegate.screen.TradeMainFragment, 0x40000000 MyAccountFragment when
     * AppConfig.isSupportMineTab()) join here as each comes into the build; until then a tab gets
     * a page with no content.
     */
    private BaseFragment createFragment(int tab) {
        switch (tab) {
            case 0:
                return new com.android.dazhihui.ui.screen.stock.HomeFragment();
            case 0x10000000:
                return new com.android.dazhihui.ui.screen.stock.MarketMainFragment();
            case 0x20000000:
                return new com.android.dazhihui.ui.screen.stock.NewsListRight();
            case 0x30000000:
                return new com.android.dazhihui.ui.delegate.screen.TradeMainFragment();
            case 0x40000000:
                if (com.android.dazhihui.util.AppConfig.isSupportMineTab()) {
                    return new com.android.dazhihui.ui.delegate.screen.MyAccountFragment();
                }
                break;
            default:
                break;
        }
        return new AdvertBaseFragment();
    }
}
