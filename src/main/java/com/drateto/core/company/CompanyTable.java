/*
 * Keeps a local SQLite table of securities that is filled in batches and searched by code, name or
 * pinyin, with every statement routed through SqliteManager. saveBatch stores each item with
 * derived columns: StockID2 (the code before the first dot), StockName2 (a half-width, space-free,
 * uppercase name) and SortOrder, which getSortPrefix and getSortSuffix build from market and
 * subtype. search normalises the key the same way and runs up to three tiers (exact, prefix,
 * contains). Each tier excludes earlier hits through a subquery, uses up a shared row limit and is
 * ordered by SortOrder numerically, then by StockID. countAll and deleteByStockTypes open the
 * writable connection and close it in a finally block.
 */
package com.drateto.core.company;

import android.content.ContentValues;
import android.text.TextUtils;

import com.drateto.core.SearchResultItem;
import com.drateto.core.log.NetLog;
import com.drateto.core.network.ServerIpManager;
import com.drateto.core.util.MarketCodeUtils;
import com.drateto.core.util.TextNormalizer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CompanyTable {

    /**
     * Log tag passed to NetLog by the delete and save paths.
     */
    private final String tag = CompanyTable.class.getSimpleName();
    /**
     * Static and package-visible, so createTableSql and every query here build their SQL against
     * this one name.
     */
    static String tableName = "Company";

    public CompanyTable() {
        // The returned helper is discarded; only the call's side effects matter here.
        SqliteManager.getHelper();
    }

    /**
     * Turns a limit into the string form queryRows takes. For example, 5 gives "5", while 0 or a
     * negative number gives null. search then treats null as no limit, because
     * TextUtils.isEmpty(null) is true and so every later tier still runs.
     */
    private String intToString(int num) {
        String result = null;
        if (num > 0) {
            result = "" + num;
        }
        return result;
    }

    /**
     * Gives the leading part of SortOrder. subType "3002" is checked before any market test, and
     * the endsWith tests rely on their order: market "shfe" also ends with "fe", so it must reach
     * the "shfe" branch ("8") before the "fe" branch ("11"). Both arguments must be non-null, or
     * equals/endsWith throws.
     */
    private static String getSortPrefix(String market, String subType) {
        if (subType.equals("3002"))
            return "3";
        else if (market.equals("sh") || market.equals("sz") || market.endsWith("csi"))
            return "1";
        //bj
        else if (market.equals("bj"))
            return "2";
            //hk
        else if (market.equals("hk"))
            return "4";
        else if (market.equals("cff"))
            return "5";
        else if (market.equals("czce"))
            return "6";
        else if (market.equals("dce"))
            return "7";
        else if (market.endsWith("shfe"))
            return "8";
        else if (market.endsWith("ine"))
            return "9";
        else if (market.endsWith("gi"))
            return "10";
        else if (market.endsWith("fe"))
            return "11";
        else if (market.endsWith("bk"))
            return "12";
        else
            return "13";
    }

    /**
     * Doubles single quotes so a value can sit inside a '...' SQL literal; null passes through
     * unchanged.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * For ["A","B"] this gives " and( st not like '%A%' and st not like '%B%' )". A null or empty
     * array gives "", so the caller can append the result unconditionally.
     */
    private String buildExcludeStFilter(String[] excludeStList) {
        StringBuilder filter = new StringBuilder(" and(");
        if (excludeStList != null && excludeStList.length != 0) {
            int count = excludeStList.length;
            for (String stSign : excludeStList) {
                // count holds the number of terms still to come, so "and" goes only between terms
                // and never after the last one.
                count--;
                filter.append(" st not like '%" + escapeQuotes(stSign) + "%' ");
                if (count > 0) {
                    filter.append("and");
                }
            }
        } else {
            return "";
        }
        filter.append(")");
        return filter.toString();
    }

    /**
     * Appends to the caller's builder and returns that same builder. A row passes if its StockID,
     * its StockName2 or its PinYin is absent from the rows matched by subQuery. So a row is
     * dropped only when all three of its values occur among those matches. subQuery is used bare,
     * without the type filter, so the exclusion set comes from the whole table.
     */
    private StringBuilder appendNotInClause(StringBuilder queryBuilder, String subQuery) {
        String column1 = "StockID";
        String column2 = "StockName2";
        String column3 = "PinYin";
        queryBuilder.append("And (");
        queryBuilder.append(column1).append(" not in").append(" ( ");
        queryBuilder.append("SELECT").append(" ").append(column1).append(" FROM Company WHERE ").append(subQuery).append(")");
        queryBuilder.append(" Or ");
        queryBuilder.append(column2).append(" not in").append(" ( ");
        queryBuilder.append("SELECT").append(" ").append(column2).append(" FROM Company WHERE ").append(subQuery).append(")");
        queryBuilder.append(" Or ");
        queryBuilder.append(column3).append(" not in").append(" ( ");
        queryBuilder.append("SELECT").append(" ").append(column3).append(" FROM Company WHERE ").append(subQuery).append(")");
        queryBuilder.append(")");
        return queryBuilder;
    }

    /**
     * Gives the two-digit trailing part of SortOrder. Market-specific pairs are tested first, then
     * special boards, then subtype groups, and anything else gets "12". For example, sh with
     * subType 1001 gives prefix "1" and suffix "02", so SortOrder is "102".
     */
    private static String getSortSuffix(String market, String subType) {
        if (market.equals("sh") && subType.equals("1001"))
            return "02";
        else if (market.equals("sh") && subType.equals("1002"))
            return "04";
        else if (market.equals("sz") && (subType.equals("1001") || subType.equals("1003") || subType.equals("1004")))
            return "03";
        else if (market.equals("sz") && subType.equals("1002"))
            return "05";
        else if (market.equals("bj") && subType.equals("1001"))
            return "02";
        else if (market.equals("bj") && subType.equals("1002"))
            return "03";
        else if (market.equals("bj") && subType.equals("1003"))
            return "04";
        else if (market.equals("bj") && subType.equals("1004"))
            return "05";
        else if (market.equals("bj") && subType.equals("1005"))
            return "06";
        else if (market.equals("bj") && subType.equals("1006"))
            return "07";
        else if (MarketCodeUtils.isSpecialBoardCode(subType))
            return "01";
        else if (subType.equals("1100") || subType.equals("1131") || subType.equals("1132") || subType.equals("1120") || subType.equals("1110") || subType.equals("1140"))
            return "06";
        else if (subType.equals("1300"))
            return "07";
        else if (subType.equals("3002") || subType.equals("1010"))
            return "02";
        else if (subType.equals("1500"))
            return "08";
        else if (subType.equals("1501"))
            return "09";
        else if (subType.equals("1502"))
            return "10";
        else if (subType.equals("1503"))
            return "11";
        else
            return "12";
    }

    /**
     * 預設計算全地區
     */
    public int countAll() {
        // Returns 0 both for an empty table and when the query throws, because the exception is
        // only logged.
        String query = "select count(*) from " + tableName;
        int count = 0;
        try {
            SqliteManager.openWritable();
            count = SqliteManager.queryCount(query);
        } catch (Exception e) {
            NetLog.logException(e);
        } finally {
            SqliteManager.closeWritable();
        }
        return count;
    }

    /**
     * Deletes rows whose stockType equals any listed value. Null or empty input returns at once
     * without opening the database. The return value is 0 on every path.
     */
    public synchronized int deleteByStockTypes(List<String> stockTypes) {
        if (stockTypes == null || stockTypes.isEmpty()) {
            return 0;
        }

        // 初始化資料庫連線
        try {
            SqliteManager.openWritable();
            // 檢查表格是否有數據
            if (SqliteManager.queryCount("select count(*) from " + tableName) > 0) {
                // 設置必要的常數和變數
                final int distinctMarketCount = stockTypes.size(); // 傳入的市場數量
                final int lastMarketIndex = distinctMarketCount - 1; // 最後一個市場的索引

                // 構建 SQL 語句
                StringBuilder sqlBuilder = new StringBuilder();
                sqlBuilder.append("delete from ").append(tableName).append(" where ");
                for (int i = 0; i < distinctMarketCount; i++) {
                    String stockType = escapeQuotes(stockTypes.get(i));
                    // Only the last value gets no trailing " or ". ["hk","us"] yields "delete from
                    // Company where  stockType = 'hk' or  stockType = 'us'".
                    if (lastMarketIndex == i) {
                        // 最後一個市場
                        sqlBuilder.append(" stockType = '").append(stockType).append("'");
                    } else {
                        // 非最後一個市場
                        sqlBuilder.append(" stockType = '").append(stockType).append("' or ");
                    }
                }
                NetLog.logVerbose(tag, "CompanyTable:deleteCompanyByMarket: [markets]=" + sqlBuilder.toString());
                // 執行刪除操作
                SqliteManager.execSqlInTransaction(sqlBuilder.toString());
            }
        } catch (Exception e) {
            NetLog.logException(e);
        } finally {
            // The close runs even after a failed delete, so every openWritable above is paired
            // with a close.
            SqliteManager.closeWritable();
        }
        return 0;
    }

    /**
     * 搜尋股票
     *
     * @return arrayList<SearchResultItem> 搜尋的結果陣列<股票代號+名稱,股票英文.類型等資訊>
     * @param key 搜索的Key
     * @param listStockTypes 搜索的市場或港股類型
     * @param listSubTypes 搜索的子類型
     * @param limitCount 搜索最多筆數,為0 表示不做設限
     * @param excludeStList 要排除的st標記
     */
    public synchronized ArrayList<SearchResultItem> search(
            String key, List<String> listStockTypes, List<String> listSubTypes,
            int limitCount, String[] excludeStList) {
        final String COL_STOCK_ID = "StockID";

        // Normalised the same way as StockName2 in saveBatch (half-width, no spaces, uppercase),
        // with quotes doubled as well for the literal. This line runs before the try block, so an
        // exception here reaches the caller.
        final String HALF_KEY = TextNormalizer.toHalfWidth(key).replace(" ", "").replace("'", "''").toUpperCase();
        // Becomes the remaining-row budget after each tier; null means unlimited.
        String limitStr = intToString(limitCount);
        String excludeStFilter = buildExcludeStFilter(excludeStList);
        StringBuilder typeFilter = new StringBuilder();
        ArrayList<SearchResultItem> resultList = new ArrayList<SearchResultItem>();
        SearchResultItem resultItem = null;
        ArrayList<Hashtable<String, String>> idMatchList = new ArrayList<Hashtable<String, String>>();
        ArrayList<Hashtable<String, String>> prefixMatchList = new ArrayList<Hashtable<String, String>>();
        ArrayList<Hashtable<String, String>> fuzzyList = new ArrayList<Hashtable<String, String>>();
        final String COL_STOCK_TYPE = "stockType";

        try {
            // 依序查詢: 完全相同、開頭相同、任意位置包含,後一次查詢排除前一次的結果
            SqliteManager.openReadable(ServerIpManager.context);
            ArrayList<Hashtable<String, String>> exactMatchList = new ArrayList<Hashtable<String, String>>();

            // With both lists given, stockType[i] is paired with subType[i] by index, so
            // listSubTypes must be at least as long as listStockTypes, or get(i) throws into the
            // catch below. In this branch element 0 alone decides whether the stockType or the
            // market column is matched for every pair.
            if (listStockTypes != null && listStockTypes.size() > 0 && listSubTypes != null && listSubTypes.size() > 0) {
                typeFilter.append(" And (");
                for (int i = 0; i < listStockTypes.size(); i++) {
                    if (i == 0) {
                        if (isHongKongType(listStockTypes.get(0))) {
                            // Each pair becomes "( market Like 'sh' escape '…'And SubType Like
                            // '1001' escape '…')", and the closing "')" is added after the
                            // if/else.
                            typeFilter.append("( " + COL_STOCK_TYPE + " Like '").append(escapeQuotes(listStockTypes.get(i).toLowerCase())).append("' escape '").append(String.valueOf((char) 3)).append("'");
                            typeFilter.append("And SubType Like '").append(escapeQuotes(listSubTypes.get(i))).append("' escape '").append(String.valueOf((char) 3));
                        } else {
                            typeFilter.append("( market Like '").append(escapeQuotes(listStockTypes.get(i).toLowerCase())).append("' escape '").append(String.valueOf((char) 3)).append("'");
                            typeFilter.append("And SubType Like '").append(escapeQuotes(listSubTypes.get(i))).append("' escape '").append(String.valueOf((char) 3));
                        }
                    } else {
                        if (isHongKongType(listStockTypes.get(0))) {
                            typeFilter.append("Or (" + COL_STOCK_TYPE + " Like '").append(escapeQuotes(listStockTypes.get(i).toLowerCase())).append("' escape '").append(String.valueOf((char) 3)).append("'");
                            typeFilter.append("And SubType Like '").append(escapeQuotes(listSubTypes.get(i))).append("' escape '").append(String.valueOf((char) 3));
                        } else {
                            typeFilter.append("Or (market Like '").append(escapeQuotes(listStockTypes.get(i).toLowerCase())).append("' escape '").append(String.valueOf((char) 3)).append("'");
                            typeFilter.append("And SubType Like '").append(escapeQuotes(listSubTypes.get(i))).append("' escape '").append(String.valueOf((char) 3));
                        }
                    }
                    typeFilter.append("')");
                }
                typeFilter.append(") ");
            } else if (listStockTypes != null && listStockTypes.size() > 0) {
                for (int i = 0; i < listStockTypes.size(); i++) {
                    if (i == 0) {
                        if (isHongKongType(listStockTypes.get(0))) {
                            typeFilter.append(" And (" + COL_STOCK_TYPE + " Like '").append(escapeQuotes(listStockTypes.get(0).toLowerCase())).append("' escape '").append(String.valueOf((char) 3));
                        } else
                            typeFilter.append(" And (market Like '").append(escapeQuotes(listStockTypes.get(0).toLowerCase())).append("' escape '").append(String.valueOf((char) 3));
                    } else {
                        if (isHongKongType(listStockTypes.get(i))) {
                            typeFilter.append("Or " + COL_STOCK_TYPE + " Like '").append(escapeQuotes(listStockTypes.get(i).toLowerCase())).append("' escape '").append(String.valueOf((char) 3));
                        } else {
                            typeFilter.append("Or market Like '").append(escapeQuotes(listStockTypes.get(i).toLowerCase())).append("' escape '").append(String.valueOf((char) 3));
                        }
                    }
                    typeFilter.append("'");
                }
                typeFilter.append(") ");
            }
            NetLog.logVerbose(tag, typeFilter.toString());
            // Appended after the log call, so the verbose log shows only the market/type part.
            typeFilter.append(excludeStFilter);

            StringBuilder conditionBuilderPart1 = new StringBuilder(" ");
            StringBuilder conditionBuilderPart2 = new StringBuilder(" ");
            StringBuilder conditionBuilderPart3 = new StringBuilder(" ");
            final String COL_STOCK_ID2 = "StockID2";

            // A digits-only key, including the empty key, which "[0-9]*" also matches, compares
            // codes through StockID2 only. With an empty key the prefix tier becomes Like '%' and
            // matches every row that passes the filters.
            if (HALF_KEY.matches("[0-9]*")) {
                //1-1.完整股票代號相同
                String selection = conditionBuilderPart1.append("(").append(COL_STOCK_ID2).append(" Like '").append(HALF_KEY).append("') ").toString();
                String localCondition = conditionBuilderPart1.append(typeFilter).toString();
                // "SortOrder+0" compares SortOrder as a number. As text "1002" would come before
                // "202", but as numbers 202 comes first.
                exactMatchList = SqliteManager.queryRows(tableName, localCondition, null, null
                        , null, " SortOrder+0 " + "ASC,StockID ASC", limitStr);
                // Budget after this tier. With limitCount 10 and 3 exact rows, limitStr becomes
                // "7". If exactly 10 come back it becomes "0" and the next check stops the search.
                if ((limitCount > 0) && (exactMatchList != null) && (exactMatchList.size() <= limitCount)) {
                    limitStr = "" + (limitCount - exactMatchList.size());
                }

                if ((TextUtils.isEmpty(limitStr)) || (Integer.parseInt(limitStr) > 0)) {
                    //1-2.數字不完全代號開頭相同
                    String exactMatchIds = conditionBuilderPart2.append("(").append(COL_STOCK_ID2).append(" Like '").append(HALF_KEY).append("%') ").toString();
                    //add subquery exclude
                    conditionBuilderPart2.append(typeFilter);
                    // Excludes rows already found by the exact tier, matching by StockID against
                    // the unfiltered exact condition.
                    conditionBuilderPart2.append(" And " + COL_STOCK_ID + " not in").append(" ( ").append("SELECT").append(" ").append(COL_STOCK_ID).append(" FROM Company WHERE ").append(selection).append(") ");
                    prefixMatchList = SqliteManager.queryRows(tableName, conditionBuilderPart2.toString(), null, null, null, " SortOrder+0 ASC,StockID ASC", limitStr);

                    // This subtracts only this tier's size from limitCount. Trace: limit 10, 3
                    // exact rows, 7 prefix rows gives "3", so the next tier may add up to 3 more
                    // (13 in all), and the trim at the end cuts the list back to 10.
                    if ((limitCount > 0) && (prefixMatchList != null) && (prefixMatchList.size() <= limitCount)) {
                        limitStr = "" + (limitCount - prefixMatchList.size());
                    }
                    if ((TextUtils.isEmpty(limitStr)) || (Integer.parseInt(limitStr) > 0)) {
                        //2-1.代號、名稱或拼音任意位置包含
                        exactMatchIds = conditionBuilderPart3.append("(").append(COL_STOCK_ID).append(" Like '%").append(HALF_KEY).append("%' ").append("Or ").append("StockName2 Like '%").append(HALF_KEY).append("%' ").append("Or ").append("PinYin Like '%").append(HALF_KEY).append("%') ").append(typeFilter).append(" And ").append(COL_STOCK_ID).append(" not in").append(" ( ").append("SELECT").append(" ").append(COL_STOCK_ID).append(" FROM Company WHERE ").append(exactMatchIds).append(") ").toString();
                        fuzzyList = SqliteManager.queryRows(tableName, exactMatchIds, null, null, null, " SortOrder+0 ASC,StockID ASC", limitStr);
                    }
                }
            } else {
                //1-1.代號、名稱或拼音完全相同
                String selection = conditionBuilderPart1.append("(").append(COL_STOCK_ID2).append(" Like '").append(HALF_KEY).append("' ").append("or ").append("StockName2 Like '").append(HALF_KEY).append("' ").append("or ").append("PinYin Like '").append(HALF_KEY).append("') ").toString();
                String localCondition = conditionBuilderPart1.append(typeFilter).toString();
                exactMatchList = SqliteManager.queryRows(tableName, localCondition, null, null, null, " SortOrder+0 ASC,StockID ASC", limitStr);

                if ((limitCount > 0) && (exactMatchList != null) && (exactMatchList.size() <= limitCount)) {
                    limitStr = "" + (limitCount - exactMatchList.size());
                }

                if ((TextUtils.isEmpty(limitStr)) || (Integer.parseInt(limitStr) > 0)) {
                    //1-2:輸入的字串在代號、名稱或拼音開頭相同
                    String prefixSelection = conditionBuilderPart2.append("(").append(COL_STOCK_ID2).append(" Like '").append(HALF_KEY).append("%' ").append("Or ").append("StockName2 Like '").append(HALF_KEY).append("%' ").append("Or ").append("PinYin Like '").append(HALF_KEY).append("%' ").append(") ").toString();
                    conditionBuilderPart2.append(typeFilter);
                    // Removes exact-tier rows by the three-column rule of appendNotInClause, which
                    // checks the exact condition against the whole table.
                    String fixedSubQuery = appendNotInClause(conditionBuilderPart2, selection).toString();
                    prefixMatchList = SqliteManager.queryRows(tableName, fixedSubQuery, null, null, null, " SortOrder+0 ASC,StockID ASC", limitStr);

                    if ((limitCount > 0) && (prefixMatchList != null) && (prefixMatchList.size() <= limitCount)) {
                        limitStr = "" + (limitCount - prefixMatchList.size());
                    }
                    if ((TextUtils.isEmpty(limitStr)) || (Integer.parseInt(limitStr) > 0)) {
                        //2-1.代號、名稱或拼音任意位置包含
                        conditionBuilderPart3.append("(").append(COL_STOCK_ID2).append(" Like '%").append(HALF_KEY).append("%' ").append("Or ").append("StockName2 Like '%").append(HALF_KEY).append("%' ").append("Or ").append("PinYin Like '%").append(HALF_KEY).append("%' ").append(")");
                        conditionBuilderPart3.append(typeFilter);
                        // Excludes with prefixSelection, which also matches every exact-tier row,
                        // so one subquery set covers both earlier tiers.
                        fixedSubQuery = appendNotInClause(conditionBuilderPart3, prefixSelection).toString();

                        fuzzyList = SqliteManager.queryRows(tableName, fixedSubQuery, null, null, null, " SortOrder+0 ASC,StockID ASC", limitStr);
                    }
                }
            }

            // All rows are already in memory as lists, so the connection is closed before the
            // result items are built.
            SqliteManager.closeReadable();

            //將每一個結果加入resultList 1-1
            if (exactMatchList != null) {
                for (int k = 0; k < exactMatchList.size(); k++) {
                    Hashtable<String, String> row = exactMatchList.get(k);
                    resultItem = new SearchResultItem();
                    resultItem.stockId = (row.get(COL_STOCK_ID));
                    resultItem.name = (row.get("StockName"));
                    resultItem.pinyin = (row.get("PinYin"));
                    resultItem.subtype = (row.get("SubType"));
                    resultItem.market = (row.get("market"));
                    resultItem.stockType = (row.get(COL_STOCK_TYPE));
                    resultItem.hkType = (row.get("hkType"));
                    resultItem.st = (row.get("st"));
                    resultList.add(resultItem);
                }
            }


            //將每一個結果加入resultList 1-2
            if (prefixMatchList != null) {
                // Same column-to-field mapping as the exact tier above.
                for (int i = 0; i < prefixMatchList.size(); i++) {
                    Hashtable<String, String> row = prefixMatchList.get(i);
                    resultItem = new SearchResultItem();
                    resultItem.stockId = (row.get(COL_STOCK_ID));
                    resultItem.name = (row.get("StockName"));
                    resultItem.pinyin = (row.get("PinYin"));
                    resultItem.subtype = (row.get("SubType"));
                    resultItem.market = (row.get("market"));
                    resultItem.stockType = (row.get(COL_STOCK_TYPE));
                    resultItem.hkType = (row.get("hkType"));
                    resultItem.st = (row.get("st"));
                    resultList.add(resultItem);
                }
            }
            //將每一個結果加入resultList 1-3
            if (fuzzyList != null) {
                // Same mapping for the contains tier; an absent column leaves its field null.
                for (int j = 0; j < fuzzyList.size(); j++) {
                    Hashtable<String, String> row = fuzzyList.get(j);
                    resultItem = new SearchResultItem();
                    resultItem.stockId = row.get(COL_STOCK_ID);
                    resultItem.name = row.get("StockName");
                    resultItem.pinyin = row.get("PinYin");
                    resultItem.subtype = row.get("SubType");
                    resultItem.market = row.get("market");
                    resultItem.stockType = row.get(COL_STOCK_TYPE);
                    resultItem.hkType = row.get("hkType");
                    resultItem.st = row.get("st");
                    resultList.add(resultItem);
                }
            }
            // Enforces the cap that the per-tier budgets can overshoot. Each remove(limitCount)
            // drops the element just past the cap until the size equals limitCount.
            if (limitCount > 0) {
                while (resultList.size() > limitCount) {
                    resultList.remove(limitCount);
                }
            }
        } catch (Exception e) {
            // A failure is logged and whatever resultList holds so far is returned; the caller is
            // not told about the error.
            NetLog.logException(e);
        }

        return resultList;
    }

    /**
     * Case-insensitive match against "hh", "hz" and "hk"; null or empty input gives false.
     */
    private boolean isHongKongType(String hkType) {
        if (!TextUtils.isEmpty(hkType)) {
            String lowerCaseHkType = hkType.toLowerCase();
            if ("hh".equals(lowerCaseHkType)
                    || "hz".equals(lowerCaseHkType)
                    || "hk".equals(lowerCaseHkType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one ContentValues per item and writes them all in a single replaceRows call, with
     * orderMap passed through unchanged. The items in data are changed in place by the suffix rule
     * below.
     */
    public synchronized boolean saveBatch(
            ArrayList<SearchResultItem> data,
            ConcurrentHashMap<String, String> orderMap) {
        long insertid = 0;
        // data must be non-null; this line runs before the try block.
        int length = data.size();
        ContentValues[] itemList = new ContentValues[length];

        try {
            NetLog.notifyIfAllowed(tag, "CompanyTable:saveBatchData: [111111]= ");
            for (int i = 0; i < length; i++) { //Build the values info for insert.
                SearchResultItem item = data.get(i);
                try {
                    final String DEFAULT_SUFFIX = ".cff";
                    // A code without a dot gets ".cff" appended, so "ABC" is stored as "ABC.cff"
                    // and StockID2 below always has a part to split off.
                    if (!item.stockId.contains(".")) {
                        item.stockId = item.stockId + DEFAULT_SUFFIX;
                    }
                    String strippedStockName = "";
                    if (!TextUtils.isEmpty(item.name)) {
                        // Normalised to match how search builds HALF_KEY, so name lookups compare
                        // like with like. A null or empty name is stored as "".
                        strippedStockName = TextNormalizer.toHalfWidth(item.name).replace(" ", "").toUpperCase();
                    }
                    itemList[i] = new ContentValues();
                    final String COL_STOCK_ID = "StockID";
                    itemList[i].put(COL_STOCK_ID, item.stockId);
                    // Text before the first dot, so "600000.sh" gives "600000"; this is the column
                    // that numeric searches match.
                    itemList[i].put("StockID2", item.stockId.split("\\.")[0]);
                    itemList[i].put("StockName", item.name);
                    itemList[i].put("StockName2", strippedStockName);
                    itemList[i].put("PinYin", item.pinyin);
                    itemList[i].put("SubType", item.subtype);
                    itemList[i].put("market", item.market);
                    // Combines both sort parts, so subType 3002 gives "3" + "02" = "302". A null
                    // market or subtype throws here into the per-item catch.
                    itemList[i].put("SortOrder", getSortPrefix(item.market, item.subtype) + getSortSuffix(item.market, item.subtype));
                    final String COL_STOCK_TYPE = "stockType";
                    itemList[i].put(COL_STOCK_TYPE, item.stockType);
                    itemList[i].put("hkType", item.hkType);
                    itemList[i].put("st", item.st);
                } catch (Exception e) {
                    NetLog.logException(e);
                }
            }
            SqliteManager.openWritable();
            insertid = SqliteManager.replaceRows(tableName, null, itemList, orderMap);
            SqliteManager.closeWritable();
        } catch (Exception e) {
            NetLog.logException(e);
        } finally {
            NetLog.notifyIfAllowed(tag, "CompanyTable:saveBatchData: [222222]=");
        }
        // Reports success only when replaceRows returns a positive value; any exception leaves
        // insertid at 0, so the result is false.
        return insertid > 0;
    }

    /**
     * Returns the DDL for the table. IF NOT EXISTS makes running it again a no-op. stockType,
     * hkType and st are the only nullable columns, and no key or uniqueness constraint is declared
     * here.
     */
    public static String createTableSql() {
        final String COL_STOCK_ID = "StockID";
        final String COL_STOCK_NAME = "StockName";
        final String COL_STOCK_ID2 = "StockID2";
        final String COL_STOCK_NAME2 = "StockName2";
        final String COL_PINYIN = "PinYin";
        final String COL_SUB_TYPE = "SubType";
        final String COL_MARKET = "market";
        final String COL_SORT_ORDER = "SortOrder";
        final String COL_STOCK_TYPE = "stockType";
        final String COL_HK_TYPE = "hkType";
        return "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                COL_STOCK_ID + " TEXT NOT NULL, " +
                COL_STOCK_NAME + " TEXT NOT NULL, " +
                COL_STOCK_ID2 + " TEXT NOT NULL," +
                COL_STOCK_NAME2 + " TEXT NOT NULL, " +
                COL_PINYIN + " TEXT NOT NULL, " +
                COL_SUB_TYPE + " TEXT NOT NULL, " +
                COL_MARKET + " TEXT NOT NULL, " +
                COL_SORT_ORDER + " TEXT NOT NULL, " +
                COL_STOCK_TYPE + " TEXT, " +
                COL_HK_TYPE + " TEXT, " +
                "st" + " TEXT);";
    }
}
