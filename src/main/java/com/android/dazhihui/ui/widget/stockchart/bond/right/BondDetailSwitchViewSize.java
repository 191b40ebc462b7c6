/*
 * Holds every pixel size the bond detail switch UI uses, converted once from sp or dp using the
 * given context's display metrics. Text sizes scale with the user's font setting as sp, while
 * spacing, padding and box sizes use dp. The menu sizes are also served through the
 * TitleMenuDrawer.MenuSize getters. The other fields are package-private, so they are readable
 * only from within this package.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.right;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * 债券信息切换UI 尺寸信息
 */
public class BondDetailSwitchViewSize implements TitleMenuDrawer.MenuSize {
    /** 标题菜单项被选中文字尺寸 */
    final int menuSelectedTextSize;
    /** 标题菜单项未选中文字尺寸 */
    final int menuNormalTextSize;
    /** 标题菜单项文字空间 */
    final int menuTextSpace;
    /** 标题菜单项文字左间距 */
    final int menuLeftPadding;
    /** 标题菜单项文字右间距 */
    final int menuRightPadding;
    /** 标题菜单高度 */
    final int menuHeight;

    /** 时间轴文字尺寸 */
    final int rangeTextSize;
    /** 时间轴分割线宽度 */
    final int rangeDividerLineStroke;
    /** 时间轴分割线与文字水平间距 */
    final int rangeTextHorizontalPadding;
    /** 时间轴分割线空间 */
    final int rangeTextSpace;

    /** 标题文字尺寸 */
    final int titleTextSize;
    /** 详细字段内容尺寸 */
    final int detailTextSize;
    /** 转让类型文字尺寸 */
    final int typeTextSize;
    /** 详细标题高度 */
    final int titleHeight;
    /** 转让类型矩形框宽 */
    final int typeRectWidth;
    /** 转让类型矩形框高 */
    final int typeRectHeight;
    /** 转让类型矩形框圆角尺寸 */
    final int typeRectCorner;
    /** 转让类型矩形框与文字左间隔 */
    final int typeRectLeft;
    /** 转让类型矩形框与文字右间隔 */
    final int typeRectRight;
    /** 详细信息距离屏幕右边的距离 */
    final int viewRightPadding;
    /** 详细字段中。标题之间的空间 */
    final int textSpace;
    /** 每一项字段顶部和底部的留白 */
    final int itemVerticalPadding;
    /** 每一项文本顶部和底部的留白 */
    final int itemTextVerticalPadding;
    /** 最新价整体顶部和底部的留白 */
    final int latestItemVerticalPadding;
    /** 最新价相关文字顶部和底部的留白 */
    final int latestItemTextVerticalPadding;
    /** 交易状态矩形框宽 */
    final int stateRectWidth;
    /** 交易状态矩形框高 */
    final int stateRectHeight;
    /** 最新价尺寸 */
    final int latestPriceTextSize;
    /** 交易状态文字尺寸 */
    final int stateTextSize;
    /** 交易状态文字与矩形框上下左右的间隔 */
    final int stateTextPadding;
    /** 最新价距离屏幕左边的间隔 */
    final int latestPriceLeft;
    /** 交易状态右间隔 */
    final int stateRight;
    /** 最新价与状态之间的水平空间 */
    final int latestPriceRight;

    public BondDetailSwitchViewSize(Context context) {
        // Values are fixed at construction; a change in density or font scale needs a new
        // instance.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // 菜单
        menuSelectedTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13.0f, displayMetrics);
        menuNormalTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0f, displayMetrics);
        menuTextSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, displayMetrics);
        menuLeftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, displayMetrics);
        menuRightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, displayMetrics);
        // Package-private without a getter, unlike the five menu values that MenuSize exposes.
        menuHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, displayMetrics);

        // 顶部时间轴
        rangeTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13.0f, displayMetrics);
        // The cast truncates, so 0.5dp gives 0px at density 1 or 1.5 (0.75 truncates to 0) and 1px
        // at density 2 or 3; a stroke of 0 may behave differently from a thin line.
        rangeDividerLineStroke = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, displayMetrics);
        rangeTextHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, displayMetrics);
        rangeTextSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, displayMetrics);

        // 转让数据
        titleTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10.0f, displayMetrics);
        detailTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0f, displayMetrics);
        typeTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9.0f, displayMetrics);
        titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18.0f, displayMetrics);
        typeRectWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0f, displayMetrics);
        typeRectHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11.0f, displayMetrics);
        typeRectCorner = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, displayMetrics);
        // Also 0.5dp, so this gap becomes 0px on low-density screens for the same truncation
        // reason.
        typeRectLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, displayMetrics);
        typeRectRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, displayMetrics);
        viewRightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, displayMetrics);
        textSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, displayMetrics);
        itemVerticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, displayMetrics);
        itemTextVerticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, displayMetrics);
        latestItemVerticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, displayMetrics);
        latestItemTextVerticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, displayMetrics);
        stateRectWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, displayMetrics);
        stateRectHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13.0f, displayMetrics);
        // latestPriceTextSize and stateTextSize are sp, so they follow font scale while the
        // surrounding state box stays in dp; at large font scales the text may grow beyond the
        // box.
        latestPriceTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0f, displayMetrics);
        stateTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10.0f, displayMetrics);
        stateTextPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, displayMetrics);
        latestPriceLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, displayMetrics);
        stateRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, displayMetrics);
        latestPriceRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, displayMetrics);
    }

    /**
     * The getters below hand the menu values to TitleMenuDrawer through MenuSize, letting it lay
     * out without knowing this class.
     */
    @Override
    public int getMenuLeftPadding() {
        return this.menuLeftPadding;
    }

    @Override
    public int getMenuNormalTextSize() {
        return this.menuNormalTextSize;
    }

    @Override
    public int getMenuRightPadding() {
        return this.menuRightPadding;
    }

    @Override
    public int getMenuSelectedTextSize() {
        return this.menuSelectedTextSize;
    }

    @Override
    public int getMenuTextSpace() {
        return this.menuTextSpace;
    }
}
