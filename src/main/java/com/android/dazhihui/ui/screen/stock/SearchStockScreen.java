/*
 * An activity that hosts only SearchStockFragment, in a FrameLayout built in code. The fragment
 * reads its launch extras itself from getActivity().getIntent(). The base class init runs first.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.AdvertBaseActivity;

/**
 * 搜股页：只承载 SearchStockFragment，启动时的 extras 由该页自己读取（getActivity().getIntent()）。
 */
public class SearchStockScreen extends AdvertBaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container is given a resource id so the transaction can target it and state
        // restoration can find it again.
        container.setId(R.id.container);
        setContentView(container);
        // 重建时由 FragmentManager 恢复原来的页，只在第一次创建时加入。
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(container.getId(), new SearchStockFragment());
            // commitAllowingStateLoss is used, so the commit does not throw if state has already
            // been saved.
            transaction.commitAllowingStateLoss();
        }
    }
}
