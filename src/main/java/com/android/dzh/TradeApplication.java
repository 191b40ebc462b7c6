/*
 * Application subclass whose onCreate only delegates to DzhApplication's onCreate.
 */
package com.android.dzh;

import com.android.dazhihui.DzhApplication;

public class TradeApplication extends DzhApplication {


    @Override
    public void onCreate() {
        super.onCreate();
    }
}
