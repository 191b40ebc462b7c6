/*
 * Holds the server addresses and path fragments the app builds its requests from, as public static
 * strings. Being abstract with only static members, it cannot be instantiated directly, and its
 * fields are read statically. Many entries are complete URLs; others are prefixes that callers
 * finish by appending a code, a token, a query string or a file name.
 */
package com.android.dazhihui.network;

import com.android.dazhihui.util.AppConfig;

/**
 * 服务器地址集中管理
 */
public abstract class UrlConstants {
    public static final String FORGET_PASSWORD_URL = "https://account.example/UserCenter/page/account/forgetPass?source=5&DZHSPECIAL=572";
    /**
     * Uses a positional %1$s placeholder for String.format; the single argument fills the path
     * segment before the fixed trailing segment.
     */
    public static final String IMAGE_URL_FORMAT = "http://image.example/image/%1$s/100";
    public static final String REGISTER_URL = "https://account.example/UserCenter/page/account/register?source=5&DZHSPECIAL=572";
    /**
     * Ends with an empty accessToken parameter, so the caller appends the token value directly.
     */
    public static final String ACCOUNT_MANAGE_URL = "http://account.example/UserCenter/page/account/accoutManage?accessToken=";
    public static final String ZTTZ_URL = "http://zttz.example/";
    /**
     * The trailing '?' expects the caller to append the query parameters, as with XSBGG_URL.
     */
    public static final String BIG_V_SEARCH_URL = "http://search.example/richsearch/live/bigv?";
    public static final String HK_STOCKS_URL = "https://news.example/wap/data/mobileconfig/index/hkStocks.json";
    /**
     * Includes an explicit non-default port in the address.
     */
    public static final String PAY_PRODUCT_URL = "https://trade.example:18412/mpay-trader/jsp/pay/product/index.jsp";
    public static final String XSBGG_URL = "https://news.example/wap/style/news/stock/html/xsbgg.html?";
    public static final String HOT_LIST_URL = "https://news.example/wap/data/mobileconfig/hotList.json";
    /**
     * Same value as IPAD_STOCK_ROOT_URL and IPAD_STOCK_BASE_URL; a relative path is appended after
     * the trailing slash.
     */
    public static final String IPAD_STOCK_DIR_URL = "https://news.example/wap/data/ipad/stock/";
    public static final String SC860_CONFIG_URL = "https://news.example/wap/data/mobileconfig/sc860.json";
    public static final String DOUBLE_WAR_METHOD_URL = "http://pay.example/micropayw/jsp/pay/dzhproduct/doubleWarMethodRmbIndex.jsp?DZHSPECIAL=32";
    public static final String ZLCMZZ_URL = "http://xwzz.example/xwzz/web/index.php?r=zlcmzz/zl/index&DZHSPECIAL=257";
    public static final String SHUANGTU_URL = "http://shuangtu.example/xwzz/web/index.php?r=shuangtu/page/index&DZHSPECIAL=256";
    public static final String LEFT_MENU_URL = "https://news.example/wap/data/mobileconfig/menu/left_menu8631.json";
    public static final String MAIN_CODE_TRACK_URL = "http://pay.example/micropayw/jsp/pay/dzhproduct/mainCodeTrackRmbIndex.jsp?DZHSPECIAL=32";
    /**
     * Addresses a fixed IP and port rather than a host name, so no name resolution is involved.
     */
    public static final String KESB_REQ_URL = "http://203.0.113.10:9888/kesb_req";
    public static final String MULTI_ASK_URL = "http://msg.example/message/multiask?from=mobile";
    public static final String SHARE_INFO_URL = "http://msg.example/friend/shareInfo";
    public static final String CDN_BASE_URL = "http://files.example/cdn/back_jptg/";
    public static final String PRODUCT_196_URL = "http://pay.example/micropayw/jsp/pay/dzhproduct/product196.jsp?DZHSPECIAL=256";
    public static final String PRODUCT_ANDROID_URL = "https://pay.example/micropayw/jsp/product/productAndroid.jsp?id=202";
    public static final String PRODUCT_198_URL = "http://pay.example/micropayw/jsp/pay/dzhproduct/product198.jsp";
    public static final String DXJL93_URL = "http://pay.example/micropayw/jsp/pay/dzhproduct/dxjl93.jsp?s=0&DZHSPECIAL=48";
    /**
     * Ends with stock=, so the stock code is appended as the last parameter.
     */
    public static final String ROBOT_URL = "http://robot.example/index.php?c=robot&DZHSPECIAL=36&a=index&stock=";
    public static final String IPAD_SECTOR_URL = "https://news.example/wap/data/ipad/sector/";
    public static final String JZJY_URL = "https://app9.example/xwzz/web/index.php?r=shuangtu/jzjy/index&DZHSPECIAL=256";
    /**
     * Not a URL but a parameter starting with '&', so it can only be appended to a URL that
     * already has a query string.
     */
    public static final String SPECIAL_284_PARAM = "&DZHSPECIAL=284";
    public static final String TTY_SYL_URL = "https://news.example/wap/data/mobileconfig/ttySyl.json";
    /**
     * Not a compile-time constant because it calls AppConfig.getFlag(). Its value is fixed once,
     * when this class is initialized, so later flag changes are not seen.
     */
    public static final String INDEX_CONFIG_URL = "https://news.example/wap/data/qs/mobileconfig/index/index_" + AppConfig.getFlag() + ".json";
    /**
     * Like the other entries ending in '=', the parameter value (a code here) is appended by the
     * caller.
     */
    public static final String F10_KZZ_URL = "https://web.example/htmlweb/f10kzz/index.html?code=";
    public static final String ZDWD_MESSAGE_URL = "http://msg.example/message/zdwd?code=";
    public static final String REMIND_CONFIG_URL = "https://news.example/wap/data/mobileconfig/remind.json";
    public static final String BK_F10_URL = "https://newnews.example/wap/style/stock/bkf10/index.html?bkdm=";
    public static final String BDW_URL = "http://xwzz.example/xwzz/web/index.php?r=shuangtu/bdw/index&DZHSPECIAL=256";
    public static final String KPB_INDEX_URL = "https://news.example/wap/style/kpb/index.html?DZHSPECIAL=33";
    /**
     * Host and port only, with no scheme; callers add the protocol and path.
     */
    public static final String USER_HOST = "user.example:81";
    /**
     * Left non-final, so it can be reassigned at run time, and readers see the current value
     * rather than one inlined at compile time.
     */
    public static String YUNDZH_HOST = "cloud.example";
    public static final String USER_NEWS_URL = "http://user.example/user/news";
    public static final String EXCHANGE_URL = "http://shop.example/exchange?DZHSPECIAL=32";
    /**
     * A bare file name rather than an address.
     */
    public static final String REMIND_80_FILE = "remind_80.json";
    public static final String BID_URL = "http://bid.example/dazhihui/bid";
    public static final String NOTICE_URL = "https://news.example/wap/data/qs/common/notice862.json";
    public static final String MORE_HS_URL = "https://news.example/wap/data/mobileconfig/tn/more_810_hs.html?DZHSPECIAL=40";
    public static final String IPAD_STOCK_ROOT_URL = "https://news.example/wap/data/ipad/stock/";
    public static final String NEWS_STOCK_BASE_URL = "https://news.example/wap/news/stock/";
    public static final String IPAD_STOCK_BASE_URL = "https://news.example/wap/data/ipad/stock/";
    public static final String IPAD_FUND_URL = "https://news.example/wap/data/ipad/fund/";
    /**
     * A relative path fragment, to be joined to one of the base directory URLs.
     */
    public static final String CPBD_GNTC_PATH = "f10/Cpbd_Gntc.json";
    public static final String D_SIGNAL_URL = "http://pay.example/micropayw/jsp/pay/dzhproduct/dSignalRmbIndex.jsp?DZHSPECIAL=32";
    public static final String TEMPLATE_URL = "https://news.example/wap/html/temp/template.html?jsonurl=";
    public static final String PRODUCT_286_URL = "http://pay.example/micropayw/jsp/pay/dzhproduct/product286.jsp?DZHSPECIAL=32";
}
