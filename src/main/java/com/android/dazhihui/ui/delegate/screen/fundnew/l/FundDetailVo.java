/*
 * Plain public-field holder for a detail entry's id, texts, type and option name and value arrays.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.l;

public class FundDetailVo {
    public String id;
    public String title;
    public String desc;
    public String[] optionNames;
    public String[] optionValues;
    public String hint;
    public String type;

}
