/*
 * Hosts the fund split/merge fragment: merge when the "tag" extra is "hebing", split otherwise.
 * readArguments sets the flag and the title before createFragment uses them.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundMergeSplitScreen;
import com.android.dazhihui.ui.screen.ScreenFragment;

/**
 * 分级基金分拆 / 合并：extras 的 tag 为 chaifen（分拆）或 hebing（合并）。页面是基金分拆合并页
 * FundMergeSplitScreen（mark 70 分拆、71 合并），它按输入的母基金代码自己查份额与折算比例，
 * 所以持仓页带来的 fundmother / fundson 列表与各列位置在这里不用。
 */
public class StructuredFundSplitOrMerge extends TradeBaseFragmentActivity {
    private boolean merge;

    @Override
    public void readArguments(Bundle bundle) {
        merge = "hebing".equals(bundle.getString("tag"));
        title = getString(merge ? R.string.StructuredFundMenu_JJHB : R.string.StructuredFundMenu_JJFC);
    }

    @Override
    public ScreenFragment createFragment(int type) {
        FundMergeSplitScreen screen = new FundMergeSplitScreen();
        // The mark is added to the shared fragmentArgs bundle, so the fragment also receives
        // whatever else that bundle already holds.
        fragmentArgs.putInt("mark", merge ? 71 : 70);
        screen.setArguments(fragmentArgs);
        return screen;
    }
}
