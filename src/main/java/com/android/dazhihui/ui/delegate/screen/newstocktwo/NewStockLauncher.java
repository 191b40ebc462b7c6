/*
 * Opens the new-stock screen, choosing between two activities by the app flag.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.util.AppConfig;

public class NewStockLauncher {
    public static void start(Context context, Bundle extra) {
        Intent intent = new Intent();
        // Under flag 8671 the older NewStockFragmentActivity opens with a name and a mark type
        // added. When extra is given, these entries are written into the caller's own Bundle.
        if (AppConfig.getFlag() == 8671) {
            intent.setClass(context, NewStockFragmentActivity.class);
            if (extra == null) {
                extra = new Bundle();
            }
            extra.putString("name_Mark", context.getString(R.string.TradeHeaderMenu_NewStock));
            extra.putInt("mark_type", 4660);
            intent.putExtras(extra);
            context.startActivity(intent);
            return;
        }
        // Otherwise any extras go unchanged to NewStockTwoMainActivity.
        intent.setClass(context, NewStockTwoMainActivity.class);
        if (extra != null) {
            intent.putExtras(extra);
        }
        context.startActivity(intent);
    }
}
