/*
 * Returns a fresh convertible bond subscription screen as the ScreenFragment for the new-stock
 * category, building a new instance on each call.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ConvertibleBondSubscribeScreen;
import com.android.dazhihui.ui.screen.ScreenFragment;

/**
 * 新股分类工厂
 */
public class NewStockFactory {

    public static ScreenFragment create(){
        ConvertibleBondSubscribeScreen convertibleBondSubscribeScreen =new ConvertibleBondSubscribeScreen();
        return convertibleBondSubscribeScreen;
    }
}
