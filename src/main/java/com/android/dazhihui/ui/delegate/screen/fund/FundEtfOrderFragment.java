/*
 * The name_Mark title is turned into id_Mark: 1 for a name ending in 赎回, 2 for one ending in 认购,
 * and 0 otherwise. For example, "现金认购" gives 2.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;

/**
 * ETF 申购/赎回/现金认购委托：与场内基金委托页（FundEntrustScreen）同一流程。
 * 参数 name_Mark 为菜单名，按它定委托类别（…赎回 为赎回，…认购 为认购，其余为申购）。
 */
public class FundEtfOrderFragment extends FundEntrustScreen {

    @Override
    public void setArguments(Bundle args) {
        // Works on a copy, so the caller's Bundle never gains id_Mark. A null args value becomes
        // an empty bundle with type 0.
        Bundle bundle = args == null ? new Bundle() : new Bundle(args);
        String name = bundle.getString("name_Mark", "");
        int type = 0;
        if (name.endsWith("赎回")) {
            type = 1;
        } else if (name.endsWith("认购")) {
            type = 2;
        }
        bundle.putInt("id_Mark", type);
        super.setArguments(bundle);
    }
}
