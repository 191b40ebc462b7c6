/*
 * Describes one trade function entry by id. Its display name and tip are not passed in but looked
 * up from TradeUtils. Each constructor sets the id first and then calls
 * initFunctionNameAndExplain, so the lookups always see the final id. The name can later be
 * overwritten, but the tip and the id have no setters.
 */
package com.android.dazhihui.ui.delegate.domain;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.trade.protocol.TradeUtils;

public class TradeFunction {
    String function_id;//功能id
    String function_name;//功能名
    String function_tip;//功能描述
    /**
     * Stays -1 when the instance comes from the id-and-selection constructor, which takes no icon.
     */
    int function_icon_res = -1;//功能图标
    boolean is_selected = false;//是否被选中（在对自定义窗口进行编辑的时候用）

    public TradeFunction(String function_id,boolean is_selected){
        this.function_id = function_id;
        this.is_selected = is_selected;
        initFunctionNameAndExplain();
    }

    public TradeFunction(String function_id,int function_icon_res,boolean is_selected){
        this.function_id = function_id;
        this.function_icon_res = function_icon_res;
        this.is_selected = is_selected;
        initFunctionNameAndExplain();
    }

    public TradeFunction(String function_id,int function_icon_res){
        this.function_id = function_id;
        this.function_icon_res = function_icon_res;
        initFunctionNameAndExplain();
    }
    /**
     *  根据功能id，调用TradeUtils获得对应的名字和描述
     * */
    private void initFunctionNameAndExplain(){
        function_name = TradeUtils.getFunctionName(function_id);
        // The tip lookup takes the application-wide context from DzhApplication, so no Activity
        // has to be passed to the constructors.
        function_tip = TradeUtils.getFunctionTip(DzhApplication.getInstance().getApplicationContext(),function_id);
    }

    public String getFunctionId() {
        return function_id;
    }

    public String getFunctionName() {
        return function_name;
    }

    public void setFunctionName(String function_name) {
        this.function_name = function_name;
    }

    public String getFunctionTip() {
        return function_tip;
    }

    public boolean isIsSelected() {
        return is_selected;
    }

    public void setIsSelected(boolean is_selected) {
        this.is_selected = is_selected;
    }

    public int getFunctionIconRes() {
        return function_icon_res;
    }

    public void setFunctionIconRes(int function_icon_res) {
        this.function_icon_res = function_icon_res;
    }


}
