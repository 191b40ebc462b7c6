package com.android.dazhihui.ui.delegate.screen.ggt;

import com.android.dazhihui.ui.delegate.screen.trade.GgtRecordFragment;

/**
 * 港股通持仓（旧版本的页面名）：与 GgtRecordFragment 是同一查询，按 "category" 与 "sh_sz_type" 查询。
 */
public class GgtFragment extends GgtRecordFragment {
}
