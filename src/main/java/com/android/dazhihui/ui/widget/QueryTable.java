/*
 * A TableRow2 that also carries a title, the row's stock code and name, and two more string
 * values.
 */
package com.android.dazhihui.ui.widget;

/**
 * 交易查询表格的一行（{@link TableLayoutGroup} 的行），另带该行的证券代码、名称等。
 */
public class QueryTable extends TableLayoutGroup.TableRow2 {
    public String title;
    public String stockCode;
    public String stockName;
    public String value1019;
    public String value1021;
}
