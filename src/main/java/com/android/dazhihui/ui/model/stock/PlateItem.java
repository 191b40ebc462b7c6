/*
 * Public-field record for one plate entry: string values, two ints and a RectInfo rect.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.ui.widget.RectInfo;

public class PlateItem {
    public String code;
    public String name;
    public String zxj;
    public String zf;
    public String zd;
    public String zjlr;
    public int bid;
    public int color;
    public RectInfo rect;
}
