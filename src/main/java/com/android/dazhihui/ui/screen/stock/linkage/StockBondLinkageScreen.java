/*
 * Activity that hosts StockBondLinkageFragment in a FrameLayout built in code. The start helpers
 * pack bond codes, stock codes and a selection index into intent extras. When there is no saved
 * state, init hands those extras to the fragment. changeLookFace updates the shared
 * LinkageColorStyle before the base class reacts to the change.
 */
package com.android.dazhihui.ui.screen.stock.linkage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.AdvertBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;

import java.util.ArrayList;

public class StockBondLinkageScreen extends AdvertBaseActivity {
    public static void start(final Context context, final String bondCode, final String stockCode) {
        // Wraps one bond code and one stock code into single-item lists and opens the screen on
        // index 0.
        final ArrayList<String> bondCodeList = new ArrayList<>();
        bondCodeList.add(bondCode);
        final ArrayList<String> stockCodeList = new ArrayList<>();
        stockCodeList.add(stockCode);
        start(context, bondCodeList, stockCodeList, 0);
    }

    @Override
    protected void changeLookFace(final LookFace lookFace) {
        // The palette is updated first, so colours read while the base class applies the new look
        // come from the new set.
        LinkageColorStyle.getInstance().applyStyle(lookFace);
        super.changeLookFace(lookFace);
    }

    @Override
    protected void init(final Bundle savedInstanceState) {
        super.init(savedInstanceState);
        final FrameLayout container = new FrameLayout(this);
        // The id lets the fragment transaction below target this container.
        container.setId(R.id.container);
        this.setContentView(container);
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            final ScreenFragment fragment = StockBondLinkageFragment.newInstance(this.getIntent().getExtras());
            if (this.getIntent() != null) {
                fragment.setBundle(this.getIntent().getExtras());
            }
            final FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.replace(container.getId(), fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public static void start(final Context context, final ArrayList<String> bondCodeList, final ArrayList<String> stockCodeList, final int selection) {
        final Intent intent = new Intent(context, StockBondLinkageScreen.class);
        intent.addFlags(268435456);
        intent.putStringArrayListExtra("bondCodeList", bondCodeList);
        intent.putStringArrayListExtra("stockCodeList", stockCodeList);
        // The selection is kept only when it is a valid index into bondCodeList; for example, 3
        // with two codes, or -1, becomes 0.
        intent.putExtra("selection", (selection >= 0 && selection < bondCodeList.size()) ? selection : 0);
        context.startActivity(intent);
    }
}
