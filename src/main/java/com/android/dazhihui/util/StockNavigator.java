/*
 * Routes navigation to activities. Stocks go to StockChartScreen. Web links go to BrowserActivity,
 * or to the bond list screen for screen 397. Function ids go to local screens, and non-web links
 * go to the system through ACTION_VIEW. The openUrl overloads and the page helpers all end in
 * openUrl(String, Context, String, Bundle), and parseUrl decides between in-app and system
 * opening. Each launch adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
 */
package com.android.dazhihui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.MainTabs;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.SelfSelectedStockScreen;
import com.android.dazhihui.ui.screen.stock.StockChartScreen;
import com.android.dazhihui.ui.widget.stockchart.bond.activitys.MarketBondListActivity;

import java.util.List;

/**
 * 打开个股与网页的入口：个股走 StockChartScreen（extras 带 code、name），网页走 BrowserActivity
 * （extras 带 nexturl、names）。
 */
public class StockNavigator {
    /** 打开方式：本应用内 */
    public static final String MODE_APP = "0";
    /** 打开方式：交给系统（tel:、mailto: 等非网页地址） */
    public static final String MODE_VIEW = "1";

    /**
     * Static and shared by all callers. Once set, it adds TAB_ID to every later browser launch
     * until setTabOverride turns it off.
     */
    private static boolean tabOverride;
    private static int overrideTabId = -100;

    /** 打开网页时另带 TAB_ID（enabled 为 false 时取消）。 */
    public static void setTabOverride(boolean enabled, int tabId) {
        tabOverride = enabled;
        overrideTabId = tabId;
    }

    /** 打开个股图表页；bundle 里已有的参数一并带上。 */
    public static void openStock(Context context, StockVo stock, Bundle bundle) {
        if (context == null || stock == null) {
            return;
        }
        // Works on a copy, so the caller's bundle is left unchanged. The code and name keys
        // overwrite any values already in it.
        Bundle extras = bundle == null ? new Bundle() : new Bundle(bundle);
        extras.putString("code", stock.getCode());
        extras.putString("name", stock.getName());
        Intent intent = new Intent(context, StockChartScreen.class);
        intent.putExtras(extras);
        // A context that is not an Activity has no task to join, so a new task is requested.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 打开列表里第 index 只股票（列表位置记在 ConfigManager，供左右切换）。 */
    public static void openStockChart(Context context, List<StockVo> stocks, int index, Bundle bundle) {
        if (stocks == null || index < 0 || index >= stocks.size()) {
            return;
        }
        // The index is stored before the launch so the chart screen can page left and right
        // through the list.
        ConfigManager.getInstance().setCurrentIndex(index);
        openStock(context, stocks.get(index), bundle);
    }

    /** 在应用内浏览器打开 url，title 为标题。 */
    public static void openUrl(String url, Context context, String title, Bundle extras) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // 应用内页面的链接 dzh_browser_url&goto=0&screen=397&kind=列表类别：债券现券的更多列表
        if (url.startsWith("dzh_browser_url") && "397".equals(getUrlParam("screen", url, null))) {
            MarketBondListActivity.startScreen(context, Integer.parseInt(getUrlParam("kind", url, "0")), 0, "债券现券");
            return;
        }
        Bundle bundle = extras == null ? new Bundle() : new Bundle(extras);
        // The address is trimmed before storing, so surrounding spaces never reach the browser.
        bundle.putString("nexturl", url.trim());
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("names", title);
        }
        if (tabOverride) {
            bundle.putInt("TAB_ID", overrideTabId);
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openUrl(Activity activity, String title, String url, Bundle extras) {
        openUrl(url, activity, title, extras);
    }

    /** 在应用内浏览器打开网页 url，title 为标题。 */
    public static void openWebPage(Activity activity, String url, String title) {
        openUrl(url, activity, title, null);
    }

    /** 同 {@link #openWebPage}；type 为网页的打开方式，放在 extras 的 "type" 里。 */
    public static void openWebPageWithType(Activity activity, String url, String title, int type) {
        Bundle extras = new Bundle();
        extras.putInt("type", type);
        openUrl(url, activity, title, extras);
    }

    public static void openUrl(Activity activity, String url, String title, int type) {
        openWebPageWithType(activity, url, title, type);
    }

    /** 打开功能网格里的一项：带地址的在应用内浏览器打开；没有地址返回 false。 */
    public static boolean openFunction(Context context, int funId, FunctionItemInfo item) {
        if (item == null || TextUtils.isEmpty(item.getLinkurl())) {
            return false;
        }
        openUrl(item.getLinkurl(), context, item.getFunname(), null);
        return true;
    }

    /** 功能号：自选股（功能网格的“自选”） */
    public static final int FUNCTION_SELF_STOCK = 1002;
    /** 功能号：行情、交易（功能网格的“行情”“交易”），即 MainScreen 的行情页与交易页 */
    public static final int FUNCTION_MARKET = 1001;
    public static final int FUNCTION_TRADE = 1003;

    /**
     * 按功能号打开本地界面：自选股打开自选股页，行情与交易回到 MainScreen 的那一页（TAB_ID）；
     * 其余功能号本版没有对应界面，提示暂不支持。
     */
    public static void openFunctionById(Context context, Bundle extras, int funId) {
        // A null context also takes the unsupported branch.
        if (context == null || (funId != FUNCTION_SELF_STOCK && funId != FUNCTION_MARKET && funId != FUNCTION_TRADE)) {
            TradeUtils.showUnsupported(context);
            return;
        }
        Intent intent = new Intent(context, funId == FUNCTION_SELF_STOCK ? SelfSelectedStockScreen.class : MainScreen.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (funId != FUNCTION_SELF_STOCK) {
            intent.putExtra("TAB_ID", funId == FUNCTION_MARKET ? 0x10000000 : MainTabs.TAB_TRADE);
            // CLEAR_TOP reuses an existing MainScreen and removes the activities above it instead
            // of stacking another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 网页里点的链接：{打开方式, 完整地址, 是否关闭当前页}。相对地址按 base 补全；
     * 非 http(s) 的地址（tel:、mailto: 等）交给系统，其余在应用内打开。
     */
    public static String[] parseUrl(String url, String base) {
        String target = url == null ? "" : url.trim();
        if (!TextUtils.isEmpty(base) && !target.contains(":") && !target.startsWith("/")) {
            target = base + target;
        }
        String scheme = Uri.parse(target).getScheme();
        // A missing scheme counts as web, so relative links open in the app. The third element is
        // always "false".
        boolean web = scheme == null || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")
                || scheme.equalsIgnoreCase("file");
        return new String[]{web ? MODE_APP : MODE_VIEW, target, "false"};
    }

    /** url 里参数 name 的值（?a=1&b=2 形式），没有时为 defaultValue。 */
    public static String getUrlParam(String name, String url, String defaultValue) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            return defaultValue;
        }
        int start = url.indexOf('?');
        // With no '?', the whole url is treated as the query, which the dzh_browser_url links
        // depend on.
        String query = start >= 0 ? url.substring(start + 1) : url;
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips pairs without '=' and pairs with an empty name. The first match wins,
            // and its value is URL-decoded.
            if (eq > 0 && name.equals(pair.substring(0, eq))) {
                return Uri.decode(pair.substring(eq + 1));
            }
        }
        return defaultValue;
    }

    /**
     * 打开广告、角标等条目的链接：网页地址在应用内浏览器打开，其余（tel:、自定义 scheme 等）交给系统。
     * countId 为条目的统计编号（点击统计由调用方记下）。
     */
    public static void navigate(String url, Context context, String countId, Bundle extras) {
        // No base is passed, so a relative link stays relative and opens in the app.
        String[] target = parseUrl(url, null);
        if (MODE_APP.equals(target[0])) {
            openUrl(target[1], context, null, extras);
        } else {
            openDefault(target[1], context);
        }
    }

    /** 按功能号打开本地界面，同 {@link #openFunctionById}。 */
    public static void openScreen(Activity activity, Bundle extras, int funId) {
        openFunctionById(activity, extras, funId);
    }

    /** 用系统浏览器打开。 */
    public static void openDefault(String url, Context context) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 网页里的链接：给了 webView 时在它里面打开，否则开新的浏览页。 */
    public static void openPage(Activity activity, WebView webView, String url, String base) {
        // Only the address element is used. The mode is ignored, so a non-web link takes the same
        // path as a web one.
        String target = parseUrl(url, base)[1];
        if (webView != null) {
            webView.loadUrl(target);
        } else {
            openUrl(target, activity, null, null);
        }
    }
}
