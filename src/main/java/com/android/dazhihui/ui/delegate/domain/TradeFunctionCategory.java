/*
 * Groups trade functions under a category id. The category's name and tip come from the same
 * TradeUtils lookups that TradeFunction uses for its own id. The list of functions is held by
 * reference and may be null. The expand flag and the red-dot text change only through their
 * setters.
 */
package com.android.dazhihui.ui.delegate.domain;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.trade.protocol.TradeUtils;

import java.util.ArrayList;

public class TradeFunctionCategory {
    String function_category_id;//分类id
    String function_category_name;//分类名
    ArrayList<TradeFunction> functions_list;//包含的功能list
    String explain_tip;//功能描述
    boolean is_need_expand = false;//功能对应的Item是否需要可展开
    String ponit_tip;//需要展开时候的小红点，有值则显示小红点提示文字
    /**
     * Leaves functions_list null, so getFunctions returns null until setFunctionsList is called.
     */
    public TradeFunctionCategory(String function_category_id){
        this.function_category_id = function_category_id;
        initFunctionCategoryNameAndExplain();
    }

    public TradeFunctionCategory(String function_category_id,ArrayList<TradeFunction> functions_list){
        this.function_category_id = function_category_id;
        this.functions_list = functions_list;
        initFunctionCategoryNameAndExplain();
    }

    private void initFunctionCategoryNameAndExplain(){
        function_category_name = TradeUtils.getFunctionName(function_category_id);
        explain_tip = TradeUtils.getFunctionTip(DzhApplication.getInstance().getApplicationContext(),function_category_id);
    }

    public String getFunctionCategoryId() {
        return function_category_id;
    }

    /**
     * Changing the id does not rerun the lookup, so the name and tip still describe the id given
     * to the constructor.
     */
    public void setFunctionCategoryID(String function_category_id) {
        this.function_category_id = function_category_id;
    }

    public String getFunctionCategoryName() {
        return function_category_name;
    }

    /**
     * Returns the stored list itself, so edits made through it change this category.
     */
    public ArrayList<TradeFunction> getFunctions() {
        return functions_list;
    }

    public void setFunctionsList(ArrayList<TradeFunction> functions_list) {
        this.functions_list = functions_list;
    }

    public String getExplainTip() {
        return explain_tip;
    }

    public boolean isNeedExpand() {
        return is_need_expand;
    }

    public void setIsNeedExpand( boolean is_need_expand) {
        this.is_need_expand = is_need_expand;
    }

    public String getPonitTip() {
        return ponit_tip;
    }

    public void setPonitTip(String ponit_tip) {
        this.ponit_tip = ponit_tip;
    }


}
