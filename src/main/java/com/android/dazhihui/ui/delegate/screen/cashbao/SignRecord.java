package com.android.dazhihui.ui.delegate.screen.cashbao;

/**
 * 一项签约信息（签约信息以 \u0002 分隔，每 4 段一项）：名称、签约值、状态（"0" 未签、"1" 已签）、附加信息。
 */
public class SignRecord {
    public String name;
    public String value;
    public String status;
    public String extra;
}
