package com.android.dazhihui.ui.model.stock;

/**
 * The minute screen's menu; MinuteMenuVo pairs one of its items with the item's fragment.
 */
public class StockMinuteMenuVo {

    public static class MenuItem {
    }
}
