package com.android.dazhihui.ui.delegate.screen.hk;

import com.android.dazhihui.ui.delegate.data.FragmentRoute;
import com.android.dazhihui.ui.delegate.data.FragmentRouter;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.view.TradeHeader;

/**
 * The trade tab's page for Hong Kong stock connect trading: it opens the HK trade menu
 * ({@link GgtTradeMenu}).
 */
public class HKTradeMenu extends FragmentRouter.ActivityPage {

    public HKTradeMenu() {
        this(null);
    }

    public HKTradeMenu(TradeHeader header) {
        setRoute(new FragmentRoute(14, GgtTradeMenu.class, header));
    }
}
