/*
 * Holds static configuration shared by the stock-option screens: market and flag values, header
 * title and id arrays, and the account rows that requestStockList searches. Two helpers work on
 * that data: one reorders a header's title and id arrays in place so the name column comes first,
 * and one counts the digits after a decimal point.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import java.util.ArrayList;

public class StockOptionsColumns {
    public static boolean enabled = true;
    public static String flagValue;
    public static String typeValue;
    public static String marketValue;
    public static String[] names;
    public static String[] codes;
    public static String[] columnTitles;
    public static String[] columnIds;
    public static String[] headerIds; // column field ids of the entrust table
    public static String[] headerTitles; // column titles of the entrust table
    /**
     * Filled elsewhere; when flagValue is "1", requestStockList matches each row's code against
     * the current account id and reads market and name from the chosen row.
     */
    public static ArrayList<StockOptionRow> rows;

    /**
     * Plain holder whose fields start as empty strings rather than null.
     */
    public static class StockOptionRow {
        String name = "";
        String code = "";
        String market = "";
        String flag = "";
        String detail = "";
    }

    /** 将名称列移到首列(标题改为名称代码)，去掉代码列，其余列依次后接 */
    public static void rearrangeColumns(String[] titles, String[] ids) {
        // Needs matching non-null arrays of at least three columns; anything else is left
        // untouched.
        if (titles == null || ids == null || titles.length != ids.length || titles.length < 3)
            return;
        int nameIdx = -1;
        int codeIdx = -1;
        boolean hasWreg = false;
        // The 2285/2290 pair is searched first; the 2287/1037 pair is used only when neither of
        // the first ids appears at all.
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals("2285")) { codeIdx = i; hasWreg = true; }
            if (ids[i].equals("2290")) nameIdx = i;
        }
        if (nameIdx == -1 && codeIdx == -1) {
            for (int i = 0; i < ids.length; i++) {
                if (ids[i].equals("2287")) codeIdx = i;
                if (ids[i].equals("1037")) nameIdx = i;
            }
        }
        // Both a name and a code column are required, or the arrays stay as they were.
        if (nameIdx == -1 || codeIdx == -1) return;
        // Build rest of columns (excluding name and code)
        String[] restTitles = new String[titles.length - 2];
        String[] restIds = new String[titles.length - 2];
        int k = 0;
        for (int i = 0; i < ids.length; i++) {
            if (i != nameIdx && i != codeIdx) {
                restTitles[k] = titles[i];
                restIds[k] = ids[i];
                k++;
            }
        }
        // Rearrange: first column = combined name+code
        titles[0] = hasWreg ? "合约名称编码" : "证券名称代码";
        ids[0] = ids[nameIdx];
        // The other ids keep their original order from slot 1 on, e.g. ids {2285, X, 2290, Y} get
        // 2290, X, Y in their first three slots.
        for (int i = 1; i < ids.length - 1; i++) {
            titles[i] = restTitles[i - 1];
            ids[i] = restIds[i - 1];
        }
    }

    /** 返回字符串中小数点后的位数 */
    public static int decimalDigits(String s) {
        // Counts the characters after a single dot: "12.345" gives 3, ".5" gives 1, while "12",
        // "12." (split drops the trailing empty part) and "1.2.3" give 0.
        if (s == null) return 0;
        String[] parts = s.split("\\.");
        if (parts.length == 1) return 0;
        if (parts.length == 2) return parts[1].length();
        return 0;
    }

}
