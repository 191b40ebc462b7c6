package com.android.dazhihui.ui.delegate.screen.fund;

import com.android.dazhihui.ui.delegate.screen.fundnew.DividendModeFragment;

/**
 * 分红方式设置（旧版入口）：与 DividendModeFragment 同一页面，列出持有的基金，点一行选分红方式后提交。
 */
public class FundListFragment extends DividendModeFragment {
}
