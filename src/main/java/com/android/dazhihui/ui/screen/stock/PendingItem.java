package com.android.dazhihui.ui.screen.stock;

/**
 * 首页待处理的一项（HomeFragment.pendingItems 的元素类型；首页目前不往里放东西）。
 */
class PendingItem {
}
