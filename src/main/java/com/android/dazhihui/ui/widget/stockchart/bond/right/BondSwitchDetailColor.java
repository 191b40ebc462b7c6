/*
 * Holds the colour set for the bond detail switch UI, read from the application's resources for
 * either the white or the black skin. changeLookFace fills every field, and the constructor calls
 * it, so a new instance is complete right away. The fields are public and mutable, so calling
 * changeLookFace again recolours the same object in place for every holder of it. The three menu
 * colours are also given to TitleMenuDrawer through the MenuSkin getters.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.right;

import android.content.res.Resources;

import androidx.core.content.res.ResourcesCompat;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;

/**
 * Implements TitleMenuDrawer.MenuSkin so the title menu can take its colours without depending on
 * this class.
 */
public class BondSwitchDetailColor implements TitleMenuDrawer.MenuSkin {
    /** 标题菜单项选中时的文字颜色 */
    public int selectedTextColor;
    /** 标题菜单项未选中时的文字颜色 */
    public int normalTextColor;
    /** 标题菜单项背景颜色 */
    public int backgroundColor;
    /** 转让方式矩形框背景色 */
    public int typeRectBackground;
    /** 转让方式文字颜色 */
    public int typeText;
    /** 详细字段标题颜色 */
    public int titleText;
    /** 加载中文字颜色 */
    public  int loadingText;
    /** 买（红档）颜色 */
    public  int buyColor;
    /** 卖（绿档）颜色 */
    public int sellColor;
    /** 交易状态文字颜色 */
    public int stateTextColor;
    /** 正常交易状态背景色 */
    public int stateTradingBackground;
    /** 已收盘状态背景色 */
    public int stateClosedBackground;
    /** 熔断状态背景色 */
    public int stateFusingBackground;
    /** 时间文字颜色 */
    public int timeText;
    /** 分割线颜色 */
    public int dividerColor;
    /** 时间轴项边框颜色 */
    public int rangeItemStrokeColor;

    public BondSwitchDetailColor(LookFace lookFace) {
        // Fills all fields at once; before this runs every colour would be 0.
        changeLookFace(lookFace);
    }

    public void changeLookFace(LookFace lookFace) {
        // Resources come from the application instance rather than a passed context, so no view or
        // activity context is needed here.
        Resources res = DzhApplication.getInstance().getResources();
        // Only WHITE picks the white set; any other LookFace value, null included, gets the black
        // set.
        if (lookFace == LookFace.WHITE) {
            this.selectedTextColor = ResourcesCompat.getColor(res, R.color.bond_switch_detail_menu_text_selected_white, null);
            this.normalTextColor = ResourcesCompat.getColor(res, R.color.bond_switch_detail_menu_text_normal_white, null);
            this.backgroundColor = ResourcesCompat.getColor(res, R.color.bond_switch_detail_menu_background_white, null);

            // Each branch assigns the same sixteen fields, keeping both skins complete; a new
            // colour field must be added to both branches.
            this.typeRectBackground = ResourcesCompat.getColor(res, R.color.bond_deal_type_background_white, null);
            this.typeText = ResourcesCompat.getColor(res, R.color.bond_deal_type_text_white, null);
            this.titleText = ResourcesCompat.getColor(res, R.color.bond_switch_detail_title_text_white, null);
            this.loadingText = ResourcesCompat.getColor(res, R.color.bond_switch_detail_loading_text_white, null);
            this.buyColor = ResourcesCompat.getColor(res, R.color.bond_detail_buy_white, null);
            this.sellColor = ResourcesCompat.getColor(res, R.color.bond_detail_sell_white, null);
            this.stateTextColor = ResourcesCompat.getColor(res, R.color.bond_deal_state_text_white, null);
            this.stateTradingBackground = ResourcesCompat.getColor(res, R.color.bond_deal_state_trading_background_white, null);
            this.stateClosedBackground = ResourcesCompat.getColor(res, R.color.bond_deal_state_trading_closed_white, null);
            this.stateFusingBackground = ResourcesCompat.getColor(res, R.color.bond_deal_state_fusing_background_white, null);
            this.timeText = ResourcesCompat.getColor(res, R.color.bond_switch_detail_time_text_white, null);
            this.dividerColor = ResourcesCompat.getColor(res, R.color.bond_switch_detail_divider_white, null);
            this.rangeItemStrokeColor = ResourcesCompat.getColor(res, R.color.bond_switch_detail_range_item_stroke_white, null);
        } else {
            this.selectedTextColor = ResourcesCompat.getColor(res, R.color.bond_switch_detail_menu_text_selected_black, null);
            this.normalTextColor = ResourcesCompat.getColor(res, R.color.bond_switch_detail_menu_text_normal_black, null);
            this.backgroundColor = ResourcesCompat.getColor(res, R.color.bond_switch_detail_menu_background_black, null);

            this.typeRectBackground = ResourcesCompat.getColor(res, R.color.bond_deal_type_background_black, null);
            this.typeText = ResourcesCompat.getColor(res, R.color.bond_deal_type_text_black, null);
            this.titleText = ResourcesCompat.getColor(res, R.color.bond_switch_detail_title_text_black, null);
            this.loadingText = ResourcesCompat.getColor(res, R.color.bond_switch_detail_loading_text_black, null);
            this.buyColor = ResourcesCompat.getColor(res, R.color.bond_detail_buy_black, null);
            this.sellColor = ResourcesCompat.getColor(res, R.color.bond_detail_sell_black, null);
            this.stateTextColor = ResourcesCompat.getColor(res, R.color.bond_deal_state_text_black, null);
            this.stateTradingBackground = ResourcesCompat.getColor(res, R.color.bond_deal_state_trading_background_black, null);
            this.stateClosedBackground = ResourcesCompat.getColor(res, R.color.bond_deal_state_trading_closed_black, null);
            this.stateFusingBackground = ResourcesCompat.getColor(res, R.color.bond_deal_state_fusing_background_black, null);
            this.timeText = ResourcesCompat.getColor(res, R.color.bond_switch_detail_time_text_black, null);
            this.dividerColor = ResourcesCompat.getColor(res, R.color.bond_switch_detail_divider_black, null);
            this.rangeItemStrokeColor = ResourcesCompat.getColor(res, R.color.bond_switch_detail_range_item_stroke_black, null);
        }
    }

    /**
     * The getters below expose only the three menu colours that MenuSkin needs; the rest are read
     * through the public fields.
     */
    @Override
    public int getMenuBackgroundColor() {
        return this.backgroundColor;
    }

    @Override
    public int getMenuNormalTextColor() {
        return this.normalTextColor;
    }

    @Override
    public int getMenuSelectedTextColor() {
        return this.selectedTextColor;
    }

}
