/*
 * Data holder with public fields only: five strings and two string lists, all null until set.
 */
package com.android.dazhihui.ui.model.stock;

import java.util.List;

public class RTBAdvertResultVo {
    public String adunitid;
    public List<String> clktracks;
    public String curl;
    public String id;
    public List<String> imptracks;
    public String landingpage;
    public String nurl;
}
