/*
 * Searches securities by keyword, first in the local CompanyTable on an ExecutorPool thread and,
 * when that finds nothing, through /stocklist on server pb with version v2. send turns the market
 * list into market names, or for futures-style codes ending in digits into name and digits, and
 * removes filtered types from ErrorCodes.codes first. requestStocks also has a no-callback mode
 * that refreshes the stored code list in HkCodesManager, sending the last update times kept in
 * SettingsStore.
 */
package com.drateto.core.request;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.SearchResultItem;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.company.CompanyTable;
import com.drateto.core.log.NetLog;
import com.drateto.core.marker.ErrorCodes;
import com.drateto.core.model.HkCodesManager;
import com.drateto.core.model.SettingsStore;
import com.drateto.core.network.ExecutorPool;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.SearchResultParser;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.response.SearchResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchRequest extends ApiRequest {
    private final String TAG2 = SearchRequest.class.getSimpleName();
    /**
     * Encodes as UTF-8; if the encoding is refused, the input is returned unchanged.
     */
    private String encodeUrl(String str) {
        try {
            return URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            NetLog.logException(e);
        }
        return str;
    }

    /**
     * Runs on an ExecutorPool thread, so the callback fires off the caller's thread; night carries
     * send's size and is passed both to the local search and as requestStocks' size.
     */
    private void doSearch(final String query, final String symbolStr, final List<String> markets, final List<String> kv, final int night, final String[] marketTypes, final ResponseCallback callback) {
        ExecutorPool.execute(new Runnable() {
            @Override
            public void run() {
                CompanyTable companyTable = new CompanyTable();
                SearchResponse searchResponse = new SearchResponse();
                searchResponse.keyword = query;
                searchResponse.results = companyTable.search(searchResponse.keyword, markets, kv, night, marketTypes);
                NetLog.notifyIfAllowed(TAG2,"SearchRequest:run: [tttttttt]= "+searchResponse.results);
                try{
                  // A null result list makes size() throw here; the catch only logs it so the
                  // fallback below still runs.
                  NetLog.dispatchIfAllowed("SearchRequest","runssssssss= "+searchResponse.results.size());
                }catch (Exception e){
                    NetLog.logException(e);
                }
                // The fallback passes cached false, so it sends only when a callback exists.
                if (searchResponse.results == null || searchResponse.results.size() == 0) {
                    requestStocks(query, symbolStr, false, marketTypes, night, callback);
                }else {
                    callback.onResponse(searchResponse);
                }
            }
        });
    }

    /**
     * The first argument is the keyword, sent as Symbol; the second a comma list of markets,
     * lowercased and sent as Param. No callback with cached true refreshes the stored codes, a
     * callback sends a search, and no callback with cached false sends nothing.
     */
    private void requestStocks(final String token, final String query_old, boolean cached, final String[] marketTypes, final int size, final ResponseCallback callback) {
        String query = TextUtils.isEmpty(query_old) ? query_old : query_old.toLowerCase();
        if (callback == null && cached) {
            // With no codes stored, the saved update time is cleared, so an all-markets refresh
            // below is sent without Param.
            if (HkCodesManager.getInstance().countHkCodes() < 1) {
                SettingsStore.getInstance().clearCodesTime();
            }
            NetLog.notifyIfAllowed(TAG2,"SearchRequest:callback: [555555]= begin");
            ResultHandler handler = new ResultHandler() {
                @Override
                public void onError(ErrorInfo errorInfo) {
                }

                @Override
                public void handleResult(PushMessage result) {
                    // Parse or storage errors are only logged, and onError is empty, since this
                    // mode has no caller to report to.
                    try {
                        String t = result.properties.get("t");
                        if (!TextUtils.isEmpty(result.code)) {
                            SearchResponse searchResponse = SearchResultParser.parseSearchResults(result.code,marketTypes);
                            NetLog.notifyIfAllowed(TAG2,"SearchRequest:callback: [tttt]=11111 "+t);
                            // Stores the parsed items with the reply properties and their t value
                            // in HkCodesManager.
                            HkCodesManager.getInstance().saveData(result.properties, searchResponse.results, SearchResultItem.class,t);
                        }
                        NetLog.notifyIfAllowed(TAG2,"SearchRequest:callback: [tttt]= "+t);
                    } catch (Exception e) {
                        NetLog.logException(e);
                    }
                }
            };
            String[][] params = null;
            // No keyword and no markets asks for all codes, with Param set to the stored last
            // update time once one exists.
            if (TextUtils.isEmpty(token) && TextUtils.isEmpty(query)) {
                final String time = SettingsStore.getInstance().getCodesTimeString();//获取 最后调用时间
                if (TextUtils.isEmpty(time)) {
                    params = new String[][]{{"Token", DeviceInfo.appName}};//第一次调用
                } else {
                    params = new String[][]{{"Token", DeviceInfo.appName}, {"Param", time}};
                }
            } else if (TextUtils.isEmpty(token) && !TextUtils.isEmpty(query)) {
                // Markets only: each market carries its own stored time, e.g. markets hk,us with
                // hk time 5 give Param hk_5,us.
                final String[] markets = query.split(",");
                final StringBuilder builder = new StringBuilder();
                for (String mk : markets) {
                    final String time = SettingsStore.getInstance().getCodesTime(mk);
                    builder.append(mk);
                    if (!TextUtils.isEmpty(time)) {
                        builder.append("_");
                        builder.append(time);
                    }
                    builder.append(",");
                }
                String qy = builder.toString();
                // The trailing comma is cut; the else branch is reached only when the split
                // yielded no markets, e.g. a query of a lone comma.
                if (qy.endsWith(",")) {
                    qy = qy.substring(0, qy.length() - 1);
                } else {
                    qy = query;
                }
                params = new String[][]{{"Token", DeviceInfo.appName}, {"Param", qy}};
            } else if (!TextUtils.isEmpty(token)) {
                params = new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", token}, {"Param", query}};
            }
            request("pb", "/stocklist", params, handler, "v2");
        } else if (callback != null) {

            // With no market list, the keyword is URL-encoded and size appended when positive,
            // e.g. keyword ab and size 20 give Symbol ab,20.
            if (query == null) {
                ResultHandler handler = new ResultHandler() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        dispatchError(callback, errorInfo);
                    }

                    @Override
                    public void handleResult(PushMessage result) {
                        SearchResponse searchResponse = new SearchResponse();
                        searchResponse.keyword = token;

                        searchResponse.results = SearchResultParser.parseSearchResults(result.code,marketTypes).results;
                        callback.onResponse(searchResponse);
                        // Callbacks that are also ResponseRequestBase get the raw reply text after
                        // onResponse.
                        if (callback instanceof ResponseRequestBase) {
                            ((ResponseRequestBase) callback).parseResponse(result.code);
                        }
                    }
                };

                String[][] params = null;
                if (token == null) {
                    params = new String[][]{{"Token", DeviceInfo.appName}};
                } else {
                    String code = encodeUrl(token);
                    if (size > 0) {
                        code += "," + size;
                    }
                    params = new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", code}};
                }
                request("pb", "/stocklist", params, handler, "v2");
            } else {
                ResultHandler handler = new ResultHandler() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        dispatchError(callback, errorInfo);
                    }

                    @Override
                    public void handleResult(PushMessage result) {
                        SearchResponse searchResponse = new SearchResponse();
                        searchResponse.keyword = token;
                        searchResponse.results = SearchResultParser.parseSearchResults(result.code,marketTypes).results;
                        callback.onResponse(searchResponse);
                        if (callback instanceof ResponseRequestBase) {
                            ((ResponseRequestBase) callback).parseResponse(result.code);
                        }
                    }
                };
                // With markets given, a null keyword is sent as 0, and Param carries the
                // lowercased markets.
                String stratInd = "0";
                if (token == null) {
                    stratInd = "0";
                } else {
                    stratInd = encodeUrl(token);
                }
                if (size > 0) {
                    stratInd += "," + size;
                }
                String[][] mps = new String[][]{{"Token", DeviceInfo.appName}, {"Symbol", stratInd}, {"Param", query}};
                request("pb", "/stocklist", mps, handler, "v2");
            }
        }
    }

    /**
     * Returns ErrorCodes.codes without every entry equal to a non-empty filter, in the same order;
     * null or empty filters return the default array itself.
     */
    private String[] filterMarketTypes(final String[] filters){
        final String[] defTypes = ErrorCodes.codes;

        if(filters == null || filters.length == 0) return defTypes;

        final ArrayList<String> fs = new ArrayList<>();

        for(String type : defTypes){

            boolean inc = true;

            for(String filter : filters){

                if(!TextUtils.isEmpty(filter) && filter.equals(type)) inc = false;
            }

            if(inc)fs.add(type);
        }

        return fs.toArray(new String[fs.size()]);
    }

    /**
     * canOnly goes straight to the server through requestStocks with cached true; otherwise token
     * is split on commas into the market list.
     */
    @Deprecated
    public void searchDeprecated(final String query, final String token, final int size, final boolean canOnly, ResponseCallback callback) {

        if (canOnly) requestStocks(query, token, true, null, 0, callback);
        else {
            if(TextUtils.isEmpty(token)) search(query, null, size, callback);
            else search(query, token.split(","), size, callback);
        }
    }

    public void search(final String query, final String[] strs, final int size, final ResponseCallback callback) {
        send(query, strs, size, null, callback);
    }

    /**
     * Market types are filtered before validation, so a rejected call still computes them.
     */
    public void send(final String query, final String[] strs, final int size, final String[] filters, final ResponseCallback callback){

        final String[] marketTypes = filterMarketTypes(filters);

        NetLog.notifyIfAllowed(TAG2,"SearchRequest:send: [kkkkkk]= "+query);
        if (TextUtils.isEmpty(query) || size < 0) { //size=0 if full search.
            if (callback != null) {
                dispatchError(callback, -4, "参数有误");
            }
            return;
        }
        if (strs != null && strs.length > 0) {
            List<String> kv = new ArrayList<>();
            List<String> markets = new ArrayList<>();
            StringBuilder symbolStrBuilder = new StringBuilder();
            String tmp = strs[0];
            // The whole list is classed by its first entry: one ending in digits, such as abc12,
            // makes every entry be read as futures.
            Pattern pattern = Pattern.compile("\\w*[0-9]+$");
            boolean isFutureKind = pattern.matcher(tmp).matches();// 判断是否期货
            int lastIndex = strs.length - 1;
            for (int i = 0; i < strs.length; i++) {
                final String str = strs[i];
                if (isFutureKind) {
                    Pattern p2 = Pattern.compile("[^0-9]");
                    Matcher m = p2.matcher(str);
                    // For futures entries kv gets all digits of the entry and markets the letters
                    // before the first non-letter, e.g. abc12 gives 12 and abc; an entry without
                    // digits or starting with a non-letter is rejected with -4.
                    String night = m.replaceAll("").trim();//有夜半场符号
                    String market = str.replaceAll("[^a-zA-Z]" + ".*$", "");//市场
                    if(TextUtils.isEmpty(night)) {
                        if (callback != null) {
                            dispatchError(callback, -4, "参数有误");
                        }
                        return;
                    }
                    kv.add(night);//fill k|v
                    if(TextUtils.isEmpty(market)) {
                        if (callback != null) {
                            dispatchError(callback, -4, "参数有误");
                        }
                        return;
                    }
                    markets.add(market);
                } else {
                    markets.add(str);
                }
                // symbolStr keeps the original entries joined by commas.
                symbolStrBuilder.append(str);
                if (lastIndex != i) symbolStrBuilder.append(",");
            }
            doSearch(query, symbolStrBuilder.toString(), markets, kv, size, marketTypes, callback);
        } else doSearch(query, null, null, null, size, marketTypes, callback);
    }
}
