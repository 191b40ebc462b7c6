/*
 * Plain data model of a search response: an error code plus a payload with a hit count, a fuzzy
 * flag, alias and document stock lists, and function menu entries. Nothing here parses or checks
 * values; the fields are filled by whatever deserializes the response, so callers must handle null
 * lists.
 */
package com.android.dazhihui.ui.model.stock;

import java.util.List;

public class SearchHuiSouStockVo {
    public SearchStockData Data;
    public int ErrCode;

    public static class SearchStockData {

        public int Found;
        public boolean Fuzzy;

        public List<StockData> Alias;
        public List<StockData> Docs;

        public List<MenuData> Func;

        public static class MenuData {
            public String menuname;
            public String countid;
            public int type;
            public String imagepath;
            public String callurl;
            public String HlName;
        }

        public static class StockData {
            public String Name;
            public String Symbol;
            public String Code;
            public String Id;
            public String Category;
            public String HlCode;
            public String HlName;

            public String URL;
            public int Dominant;
            public String Market;
            public String SubType;
            public double Probability;


            /**
             * Boxed flags start at false rather than null, so unboxing them does not throw unless
             * they are later set to null.
             */
            public Boolean isLong = false;
            public Boolean isMineStock = false;

        }
    }
}
