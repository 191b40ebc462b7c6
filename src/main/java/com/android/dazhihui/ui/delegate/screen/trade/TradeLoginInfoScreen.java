package com.android.dazhihui.ui.delegate.screen.trade;

/**
 * 交易登录后要逐条提示的事项（登录信息查询的回复）：items 每项 {提示文字, 事项类别}，类别 "5"、"9" 为协议签署；
 * loginSteps 为融资融券登录后的事项。isPrompted 为风险测评提示已出过。
 */
public class TradeLoginInfoScreen {
    /** 普通交易登录后的事项 {提示文字, 事项类别} */
    public static String[][] items;
    /** 融资融券登录后的事项 {提示文字, 事项类别} */
    public static String[][] loginSteps;
    public static boolean isPrompted;
    /** 登录回复里要显示一次的提示文字 */
    public static String tipText;

    public static boolean hasItems() {
        return items != null && items.length > 0;
    }

    public static boolean hasStepTips() {
        return hasItems();
    }

    /** 第一条协议签署事项（类别 "5" 或 "9"），没有时为 null。 */
    public static String[] findSignItem() {
        if (items == null) {
            return null;
        }
        for (String[] item : items) {
            if (item != null && item.length > 1 && ("5".equals(item[1]) || "9".equals(item[1]))) {
                return item;
            }
        }
        return null;
    }
}
