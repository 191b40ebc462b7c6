package com.android.dazhihui.ui.delegate.screen.newstock;

/**
 * 新股申购页（功能 4660）：与 NewStockFragmentMain 同为 新股申购/中签查询/… 页签页，getCurrentFragment 为当前页签。
 */
public class NewStockListFragment extends NewStockFragmentMain {
}
