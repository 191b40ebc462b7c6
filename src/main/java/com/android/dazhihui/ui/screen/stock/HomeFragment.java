/*
 * Builds the home screen from an ad carousel, a drag-reorderable function grid and a news section,
 * filling each first from local data and then from the network. loadData restores the function
 * list from a file cache, or from a bundled asset for one build flag, and then sends the
 * function-list, ad and optional risk-tip requests. Every reply arrives in handleResponse, which
 * picks its branch by comparing the request object against the stored request fields.
 * parseHomeJson merges the parsed items into the shared user-function map on AppContext and the
 * saved user list, then either fetches news JSON or loads the news URL into a web view. Lifecycle
 * callbacks start and stop the carousel, and theme switching repaints the header, grid, news items
 * and backgrounds.
 */
package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.UserManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.FileCache;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.OpenAdManager;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.domain.DispatchBean;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.model.stock.JpNewsVo;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.PageTheme;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.DzhRefreshLayout;
import com.android.dazhihui.ui.widget.HomeNewsItemView;
import com.android.dazhihui.ui.widget.DzhRefreshLayout.LoadListener;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.ui.widget.dragexpandgrid.listener.DragReorderListener;
import com.android.dazhihui.ui.widget.dragexpandgrid.view.CustomGroup;
import com.android.dazhihui.ui.widget.flip.CircleFlowIndicator;
import com.android.dazhihui.ui.widget.flip.ViewFlow;
import org.apache.commons.codec.binary.Base64;
import com.android.dazhihui.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页Fragment：功能网格 + 新闻列表 + 广告轮播。
 */
public class HomeFragment extends AdvertBaseFragment implements DzhHeader.ChildClickListener, DzhHeader.TitleListener, LoadListener {

    // ==================== UI 组件 ====================
    private View rootView;
    private DzhHeader header;
    /**
     * Pull-to-refresh container; handleResponse passes 1 to showResult, and the timeout, exception
     * and offline paths pass 2.
     */
    DzhRefreshLayout refreshLayout;

    // 广告轮播
    RelativeLayout adLayout;
    /**
     * Carousel driven by adAdapter; auto-scroll starts in onResume and resumeAutoRequest, and
     * stops in onPause and stopRequests.
     */
    ViewFlow adFlow;
    CircleFlowIndicator flowIndicator;
    private AdPagerAdapter adAdapter;

    /**
     * The layout the ad block is inserted into at index 0, so the ads sit above its other
     * children.
     */
    private LinearLayout container;
    /**
     * Holds either one HomeNewsItemView per news column or the single web view, and is emptied
     * before each rebuild.
     */
    private LinearLayout newsContainer;
    private CustomGroup functionGrid;
    /**
     * Created the first time a type-2 news map arrives, then reused by later parses and by
     * onNetworkChanged.
     */
    private MyWebVeiw newsWebView;
    private View divider;

    // 新闻列表
    private NewsListAdapter[] newsAdapters;
    /**
     * Columns parsed from the news JSON, jh first and rdxw second; entry i matches newsAdapters[i]
     * and child i of newsContainer.
     */
    private ArrayList<JpNewsVo> newsList = new ArrayList<>();

    // 功能列表
    ArrayList<FunctionItemInfo> functionItems = new ArrayList<>();
    /**
     * Maps a header version string to the data JSON text; after a network load it holds exactly
     * one entry and is written to the file cache.
     */
    private Map<String, String> functionCache = new LinkedHashMap<>();
    List<PendingItem> pendingItems = new ArrayList<>();

    // ==================== 状态 ====================
    private boolean pendingLoad = false;
    /**
     * Date string in yyyy-MM-dd form, set by loadData and used as the key when news JSON is
     * cached.
     */
    private String today = null;
    /**
     * Set in onActivityCreated; while it is true, refreshContent re-merges the saved functions and
     * resets the grid.
     */
    private boolean needsRefresh = false;
    /**
     * 1 means the news URL returns JSON that is fetched and parsed; 2 means the URL is shown in
     * the web view.
     */
    private int newsType;
    private String newsUrl;

    // ==================== 网络请求 ====================
    private HttpRequest riskRequest;
    /**
     * Request fields are kept so handleResponse can match replies by reference; each send replaces
     * the field, so a reply to an older request no longer matches any branch.
     */
    private HttpRequest riskDownloadRequest;
    private HttpRequest functionRequest;
    private HttpRequest newsRequest;

    /**
     * Risk-tip version read from the config reply and compared against the version stored in the
     * RISK_TIP preference.
     */
    private String remoteVersion;
    private String riskDownloadUrl;

    /** 首页已取到的公告（NoticeFragment 有就直接用，没有自己去取）。 */
    public static List<DispatchBean.Notice> noticeList;

    // ==================== 回调 ====================
    private FragmentCallback hostListener = null;
    /**
     * Handed to functionGrid in onActivityCreated before the first loadData.
     */
    private DragReorderListener dragListener = new FunctionDragListener(this);

    // ==================== 数据加载 ====================

    private void loadData() {
        today = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        // Cleared at the end of a successful parseHomeJson; while it stays true, refreshContent
        // retries loadData when a news column is missing or empty.
        pendingLoad = true;

        // 从本地缓存恢复功能列表
        LinkedHashMap<String, String> cached =
                (LinkedHashMap<String, String>) FileCache.readObject(getActivity(), "/defaultFunctionDate.txt");

        // Each cached entry is parsed in insertion order, and a malformed entry is logged and
        // skipped, so the remaining entries still apply.
        if (cached != null) {
            functionCache.clear();
            functionCache.putAll(cached);
            for (String key : functionCache.keySet()) {
                try {
                    parseHomeJson(new JSONObject(functionCache.get(key)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (AppConfig.getFlag() == 8671) {
            // With no cache, one build flag falls back to a bundled default JSON asset; other
            // flags show nothing from disk before the network replies.
            String defaultJson = DataUtils.readAssetFile("home_function_default.txt");
            try {
                parseHomeJson(new JSONObject(defaultJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The network refresh runs whether or not a cache was found, so cached content is shown
        // first and then replaced when the reply is parsed.
        requestFunctionList();
        // Shows any ads the ad manager already holds before requestAds fetches fresh ones.
        loadAdData();
        requestAds();

        // 风险提示
        if (AppConfig.isRiskTipEnabled()) {
            // The RISK_TIP preference is seeded from the flag-named asset on first use; if that
            // read fails, the empty value is still stored, and the check in handleResponse will
            // try the asset again.
            AppPreferences prefs = AppPreferences.getInstance(getActivity());
            String assetJson = prefs.getString("RISK_TIP");
            if (TextUtils.isEmpty(assetJson)) {
                try {
                    assetJson = Functions.readStream(getActivity().getAssets().open(
                            AppConfig.getFlag() + "_HGTKT.txt"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                prefs.putString("RISK_TIP", assetJson);
            }
            // Asks for the latest version of the risk-tip file; the reply decides whether a
            // download follows.
            requestRiskTip();
        }
    }

    // ==================== 网络请求方法 ====================

    private void requestRiskTip() {
        // Requests the latest-version record of the flag-specific risk-tip JSON; the reply is
        // handled in the riskRequest branch of handleResponse.
        riskRequest = new HttpRequest();
        String url = "http://config.example:8411/api/getLastVersionByName/"
                + AppConfig.getFlag() + "_HGTKT.json";
        riskRequest.setUrl(url);
        registRequestListener(riskRequest);
        sendRequest(riskRequest);
    }

    /**
     * Requires riskDownloadUrl, which parseRiskVersion sets before this method is called.
     */
    private void requestRiskDownload() {
        riskDownloadRequest = new HttpRequest();
        riskDownloadRequest.setUrl(riskDownloadUrl);
        registRequestListener(riskDownloadRequest);
        sendRequest(riskDownloadRequest);
    }

    private void requestFunctionList() {
        // The home URL comes from AppConfig; the reply is parsed, applied and cached in the
        // functionRequest branch.
        requestFunctionData(AppConfig.getHomePageUrl());
    }

    private void requestFunctionData(String url) {
        functionRequest = new HttpRequest();
        functionRequest.setUrl(url);
        registRequestListener(functionRequest);
        sendRequest(functionRequest);
    }

    /**
     * The reply is parsed by parseNewsJson and cached under today's date.
     */
    private void requestNews(String url) {
        newsRequest = new HttpRequest();
        newsRequest.setUrl(url);
        registRequestListener(newsRequest);
        sendRequest(newsRequest);
    }

    private void requestAds() {
        // The ad manager reports its result through an AdLoadCallback that holds this fragment.
        OpenAdManager manager = OpenAdManager.getInstance();
        manager.requestAds(new AdLoadCallback(this, this));
    }

    // ==================== 解析方法 ====================

    /**
     * 解析首页 JSON（功能列表 + 新闻 URL）
     */
    private void parseHomeJson(JSONObject json) throws JSONException {
        // Every listed key is required; a missing one throws JSONException before applyFunctions
        // runs, so one bad entry discards the whole list and leaves pendingLoad set.
        JSONArray columnArray = json.getJSONArray("columnMap");
        List<FunctionItemInfo> functions = new ArrayList<>();

        for (int i = 0; i < columnArray.length(); i++) {
            JSONObject columnObj = columnArray.getJSONObject(i);
            String funid = columnObj.getString("funid");
            String funname = columnObj.getString("funname");

            FunctionItemInfo item = new FunctionItemInfo();
            item.setCompversion(columnObj.getString("compversion"));
            item.setSgamer(columnObj.getString("sgamer"));
            item.setFunname(funname);
            item.setLinkurl(columnObj.getString("linkurl"));
            item.setImgurl(columnObj.getString("imgurl"));
            item.setLinktype(columnObj.getString("linktype"));
            item.setFunid(funid);
            functions.add(item);
        }

        // Functions are applied before newsMap is read, so the grid still updates when the news
        // part then fails.
        applyFunctions(functions);

        // 解析新闻 URL
        JSONObject newsMap = json.getJSONObject("newsMap");
        newsType = newsMap.getInt("type");
        // The name value is not kept, but a missing key still throws and aborts the rest of the
        // parse.
        newsMap.getString("name");
        newsUrl = newsMap.getString("url");

        // Type 1 fetches the news JSON now, and parseNewsJson builds the views when it arrives.
        if (newsType == 1) {
            requestNews(newsUrl);
        } else if (newsType == 2 && !newsUrl.endsWith(".jason")) {
            // The web-view path runs only for type 2 with a URL that does not end in ".jason"; any
            // other case leaves the news area as it was.
            newsContainer.removeAllViews();
            if (newsWebView == null) {
                newsWebView = new MyWebVeiw(getActivity());
                newsWebView.setWebViewLoadListener(new WebLoadListener(this));
            }
            newsContainer.addView(newsWebView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A transparent background lets the theme colour set in setCurrentPage show through
            // behind the page.
            newsWebView.setBackgroundColor(0);
            newsWebView.setLayerType(View.LAYER_TYPE_NONE, null);
            newsWebView.loadUrl(newsUrl);
        }

        // Reached only when the whole parse succeeded, which stops refreshContent from triggering
        // further reloads.
        pendingLoad = false;
    }

    private void parseNewsJson(JSONObject newsRoot) throws JSONException {
        // The list is cleared first, so if rdxw is missing the list is left holding only the jh
        // column and no views are rebuilt.
        newsList.clear();

        JpNewsVo hcNews = new JpNewsVo();
        JSONObject hcJson = newsRoot.getJSONObject("jh");
        hcNews.setCurrentUrl(hcJson.getString("moreurl"));
        hcNews.decodeHome(hcJson);
        newsList.add(hcNews);

        JpNewsVo hotNews = new JpNewsVo();
        JSONObject hotJson = newsRoot.getJSONObject("rdxw");
        hotNews.setCurrentUrl(hotJson.getString("moreurl"));
        hotNews.decodeHome(hotJson);
        newsList.add(hotNews);

        // Sized from newsList, which always holds two columns at this point.
        newsAdapters = new NewsListAdapter[newsList.size()];
        newsContainer.removeAllViews();

        // Child i of newsContainer is the item for adapter i, and setCurrentPage relies on that
        // pairing to refresh themes.
        for (int i = 0; i < newsAdapters.length; i++) {
            newsAdapters[i] = new NewsListAdapter(this);
            newsAdapters[i].setData(newsList.get(i).getDataList(), newsList.get(i).getColumnName());
            HomeNewsItemView newsItem = new HomeNewsItemView(getActivity());
            newsItem.setTitleAndIcon(newsList.get(i).getColumnName(), "");
            newsItem.setListAdapter(newsAdapters[i]);
            newsItem.setMoreUrl(newsList.get(i).getCurrentUrl());
            newsItem.refreshTheme();
            newsContainer.addView(newsItem);
        }
    }

    /**
     * The data map is keyed by the same flag-named file name used in requestRiskTip; this sets
     * both remoteVersion and riskDownloadUrl.
     */
    private void parseRiskVersion(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        JSONObject dataMap = root.getJSONObject("data");
        JSONObject riskInfo = dataMap.getJSONObject(AppConfig.getFlag() + "_HGTKT.json");
        remoteVersion = riskInfo.getString("vs");
        riskDownloadUrl = riskInfo.getString("downloadUrl");
    }

    // ==================== 功能列表管理 ====================

    private void mergeUserFunctions() {
        // The field is then reassigned to the list read from preferences, so the object cleared
        // here is dropped.
        functionItems.clear();
        AppPreferences prefs = AppPreferences.getInstance(getActivity());
        functionItems = (ArrayList<FunctionItemInfo>) prefs.getList("USER_SELF_DATE", FunctionItemInfo.class);

        // A saved list of zero or one item takes the else branch and is rebuilt from the shared
        // map instead of being merged.
        if (functionItems != null && functionItems.size() > 1) {
            // Each shared item is made non-removable and either replaces the saved entry with the
            // same funid or is appended; for example, saved [A, B, X] and shared {A', C} give [A',
            // B, X, C].
            if (AppContext.getInstance().getUserFunctions().size() > 0) {
                for (String key : AppContext.getInstance().getUserFunctions().keySet()) {
                    FunctionItemInfo item = (FunctionItemInfo) AppContext.getInstance().getUserFunctions().get(key);
                    item.setRemovable(false);
                    boolean exists = false;
                    for (int j = 0; j < functionItems.size(); j++) {
                        if (functionItems.get(j).getFunid().equals(item.getFunid())) {
                            functionItems.set(j, item);
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        functionItems.add(item);
                    }
                }
                // Removability is derived again from the funid+funname key: items the server
                // supplied stay fixed, and items found only in the saved list can be removed.
                for (int i = 0; i < functionItems.size(); i++) {
                    String itemKey = functionItems.get(i).getFunid() + functionItems.get(i).getFunname();
                    if (AppContext.getInstance().getUserFunctions().containsKey(itemKey)) {
                        functionItems.get(i).setRemovable(false);
                    } else {
                        functionItems.get(i).setRemovable(true);
                    }
                }
                // The merged list is saved back so the next merge starts from it.
                AppPreferences.getInstance(getActivity()).putList("USER_SELF_DATE", functionItems);
            }
        } else {
            // Seeds the user list straight from the shared map when there is no usable saved list.
            if (AppContext.getInstance().getUserFunctions().size() > 0) {
                for (String key : AppContext.getInstance().getUserFunctions().keySet()) {
                    FunctionItemInfo item = (FunctionItemInfo) AppContext.getInstance().getUserFunctions().get(key);
                    item.setRemovable(false);
                    functionItems.add(item);
                }
                AppPreferences.getInstance(getActivity()).putList("USER_SELF_DATE", functionItems);
            }
        }
    }

    /**
     * The shared map is keyed by funid followed by funname, so funid "12" with funname "News"
     * becomes "12News"; each server item replaces the entry with that key, and entries the server
     * no longer lists are kept.
     */
    private void applyFunctions(List<FunctionItemInfo> functions) {
        if (AppContext.getInstance().getUserFunctions().size() == 0) {
            for (FunctionItemInfo item : functions) {
                AppContext.getInstance().putUserFunction(item.getFunid() + item.getFunname(), item);
            }
        } else {
            for (FunctionItemInfo item : functions) {
                String key = item.getFunid() + item.getFunname();
                if (!AppContext.getInstance().getUserFunctions().containsKey(key)) {
                    AppContext.getInstance().putUserFunction(key, item);
                } else {
                    AppContext.getInstance().removeUserFunction(key);
                    AppContext.getInstance().putUserFunction(key, item);
                }
            }
        }
        // Merging must finish before the grid is given functionItems, because the merge reassigns
        // that field.
        mergeUserFunctions();
        functionGrid.setList(functionItems);
    }

    /**
     * 加载本地广告数据
     */
    final void loadAdData() {
        // adAdapter is created in onCreateView, so this must not run before the view exists; a
        // null result leaves the carousel data unchanged.
        JpNewsVo adNews = OpenAdManager.getInstance().getNewsVo();
        if (adNews != null) {
            adAdapter.setData(adNews.getDataList());
        }
    }

    // ==================== 广告轮播 ====================

    final void startAdAutoScroll() {
        // Auto-scroll starts only once the view and adapter exist; one build flag passes 5000 and
        // the others pass 4000.
        if (adFlow != null && adFlow.getAdapter() != null) {
            if (AppConfig.getFlag() == 8662) {
                adFlow.startAutoFlow(5000);
            } else {
                adFlow.startAutoFlow(4000);
            }
        }
    }

    // ==================== 主题 ====================

    /**
     * 在黑白两种主题之间切换，并保存选择。
     */
    private void toggleTheme() {
        // The database stores 1 for white and 0 for black under dzh_look_face, so the choice
        // survives a restart.
        DzhDatabase editor = DzhDatabase.getInstance();
        if (currentPage == PageTheme.BLACK) {
            AppContext.getInstance().setTheme(PageTheme.WHITE);
            editor.saveIntValue("dzh_look_face", 1);
            editor.releaseResources();
            currentPage = PageTheme.WHITE;
        } else {
            AppContext.getInstance().setTheme(PageTheme.BLACK);
            editor.saveIntValue("dzh_look_face", 0);
            editor.releaseResources();
            currentPage = PageTheme.BLACK;
        }
        // The global setting is updated before the activity and this fragment repaint, and the
        // host is notified last.
        com.android.dazhihui.AppConfig.getInstance().setLookFace(currentPage == PageTheme.WHITE ? LookFace.WHITE : LookFace.BLACK);
        ((BaseActivity) getActivity()).setLookFace();
        setCurrentPage(currentPage);
        if (hostListener != null) {
            hostListener.onThemeChanged();
        }
    }

    // ==================== 工具方法 ====================

    public static String appendLinkParams(String url) {
        String lx = "1";
        String zbz = "";

        if (TradeUtils.isLoggedIn()) {
            lx = "3";
            zbz = TradeUtils.getAccount();
        } else {
            if (UserSession.userInfo != null && UserSession.userInfo.length > 0) {
                if (!TextUtils.isEmpty(UserSession.userInfo[0])) {
                    zbz = UserSession.userInfo[0];
                }
            }
        }

        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url + "&LX=" + encodeUrl(lx) + "&ZBZ=" + encodeUrl(zbz);
    }

    /**
     * Base64-encodes the bytes in the platform default charset, then URL-encodes the result as
     * GBK, so "1" becomes "MQ==" and then "MQ%3D%3D"; null returns "", and an encoding failure
     * returns the plain Base64 text.
     */
    public static String encodeUrl(String param) {
        String encoded = "";
        if (param != null) {
            encoded = Base64.encodeBase64String(param.getBytes());
            try {
                encoded = URLEncoder.encode(encoded, "GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return encoded;
    }

    public void stopAdAutoScroll() {
        if (adFlow != null) {
            adFlow.stopAutoFlow();
        }
    }

    @Override
    public void stopRequests() {
        // Stopping requests also stops the carousel so it does not scroll while inactive.
        super.stopRequests();
        stopAdAutoScroll();
    }

    // ==================== Fragment 生命周期 ====================

    /**
     * 创建 Fragment 视图，初始化广告、功能网格和新闻容器。
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.home_fragment, container, false);

        // 初始化广告轮播
        this.container = (LinearLayout) rootView.findViewById(R.id.myLinearLayout);
        // The ad block is inflated separately, hidden with GONE, and inserted at index 0 of the
        // container.
        adLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.hj_ui_ads, null);
        adAdapter = new AdPagerAdapter(this, getActivity());
        adFlow = (ViewFlow) adLayout.findViewById(R.id.vf_ad);
        adFlow.setAdapter(adAdapter);
        flowIndicator = (CircleFlowIndicator) adLayout.findViewById(R.id.vf_indic_ad);
        adFlow.setFlowIndicator(flowIndicator);
        adFlow.setOnItemClickListener(new AdItemClickListener(this));
        adLayout.setVisibility(View.GONE);
        this.container.addView(adLayout, 0);

        // 初始化 Header
        header = (DzhHeader) rootView.findViewById(R.id.home_header);
        // The header is configured through createTitleObj, with this fragment as its listener.
        header.setup(getActivity(), this);

        // 初始化刷新布局
        refreshLayout = (DzhRefreshLayout) rootView.findViewById(R.id.refresh_view);

        // 初始化功能网格
        functionGrid = (CustomGroup) rootView.findViewById(R.id.function_gridview_Layout);

        // 初始化新闻容器
        newsContainer = (LinearLayout) rootView.findViewById(R.id.home_news);
        // The divider is recoloured for each theme in setCurrentPage.
        divider = rootView.findViewById(R.id.divider);

        return rootView;
    }

    /**
     * 刷新页面内容：新闻数据缺失时重新加载，并刷新功能网格。
     */
    public void refreshContent() {
        // Reloads everything when a load is still pending and any news column is null or has no
        // rows; with an empty newsList, nothing is reloaded here.
        if (pendingLoad && newsList != null) {
            for (int i = 0; i < newsList.size(); i++) {
                if (newsList.get(i) == null) {
                    loadData();
                    break;
                } else if (newsList.get(i).getDataList().size() <= 0) {
                    loadData();
                    break;
                }
            }
        }
        // Rebuilds the grid from the saved list so drag edits and server merges are shown.
        if (needsRefresh) {
            mergeUserFunctions();
            functionGrid.setList(functionItems);
        }
    }

    /**
     * 关联 Activity 上下文，注册 Fragment 回调监听。
     * @param context 宿主 Activity 实例
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is notified of theme changes only if the activity implements FragmentCallback.
        if (context instanceof FragmentCallback) {
            hostListener = (FragmentCallback) context;
        }
    }

    /**
     * 配置页面 Header，设置类型、背景、模式、搜索图标和点击监听。
     * @param context 当前上下文
     * @param config  Header 配置对象，由框架传入并在方法内填充
     */
    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        // A boolean resource chooses between two header styles, and only the first sets a dark
        // background.
        if (getResources().getBoolean(R.bool.header_ChangeLook)) {
            config.style = 10340;
            config.background = context.getResources().getDrawable(R.drawable.header_skin_bg_black);
        } else {
            config.style = 8292;
        }
        config.mode = AppConfig.getHeaderMode();
        // The search icon corresponds to tag 3 in OnChildClick, which opens stock search.
        config.rightImage = context.getResources().getDrawable(R.drawable.icon_search);
        config.listener = this;
    }

    /**
     * 设置当前主题并刷新页面所有子组件的主题适配。
     * @param theme 新的颜色主题，PageTheme.BLACK 或 PageTheme.WHITE
     */
    @Override
    public void setCurrentPage(PageTheme theme) {
        super.setCurrentPage(theme);
        // The superclass always records the theme, but repainting is skipped until the view
        // exists, because the widgets below are only set in onCreateView.
        if (getView() == null || theme == null) return;
        refreshLayout.attachScreen(theme == PageTheme.WHITE ? LookFace.WHITE : LookFace.BLACK);
        header.refreshLookFace();
        functionGrid.refreshGrid();
        // Child i is the HomeNewsItemView that parseNewsJson built for adapter i.
        if (newsAdapters != null && newsAdapters.length > 0) {
            for (int i = 0; i < newsAdapters.length; i++) {
                ((HomeNewsItemView) newsContainer.getChildAt(i)).refreshTheme();
            }
        }
        switch (theme) {
            case BLACK:
                // Each theme sets matching colours on the divider, the root view and the refresh
                // layout.
                divider.setBackgroundColor(0xff18222d);
                rootView.setBackgroundColor(getResources().getColor(R.color.indexColor));
                refreshLayout.setBackgroundColor(getResources().getColor(R.color.indexColor));
                break;
            case WHITE:
                divider.setBackgroundColor(0xffe9e9e9);
                rootView.setBackgroundColor(getResources().getColor(R.color.theme_white_main_screen_tab_bg_white));
                refreshLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_main_screen_tab_bg_white));
                break;
        }
    }

    /**
     * 设置 DzhHeader 实例的便捷方法。
     * @param header 头部视图控件
     */
    @Override
    public void getTitle(DzhHeader header) {
        // Replaces the header found in onCreateView with the one the header framework passes in.
        this.header = header;
    }

    /**
     * 处理 Header 点击事件，支持首页/换肤/搜索等功能按钮。
     * @param v 被点击的视图，标签为功能类型常量
     * @return true 表示事件已消费，false 继续传递
     */
    @Override
    public boolean OnChildClick(View v) {
        // Tag 0 switches the host MainScreen to bottom tab 0, tag 2 toggles the theme but returns
        // false so the click is not consumed, and tag 3 opens search and sends a statistic.
        switch ((Integer) v.getTag()) {
            case 0:
                ((MainScreen) getActivity()).selectBottomTab(0, null, 0);
                return true;
            case 2:
                toggleTheme();
                return false;
            case 3:
                startActivity(new Intent(getActivity(), SearchStockScreen.class));
                Functions.sendStat("", 1178);
                return true;
            default:
                return false;
        }
    }

    /**
     * 恢复自动刷新，重启广告轮播并刷新页面内容。
     */
    @Override
    public void resumeAutoRequest() {
        // Restarts the carousel and then refreshContent, which may reload data and reset the grid.
        super.resumeAutoRequest();
        startAdAutoScroll();
        refreshContent();
    }

    /**
     * 加载回调，重新恢复自动请求。
     */
    @Override
    public void onLoadData() {
        // A pull-to-refresh goes through resumeAutoRequest, so it retries only what refreshContent
        // decides is missing.
        resumeAutoRequest();
    }

    @Override
    public void onStateChanged(int state) {
        // Every state change is handled as a load request.
        onLoadData();
    }

    /**
     * 设置 Fragment 对用户的可见性。
     * @param isVisibleToUser true 表示 Fragment 可见，false 表示不可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Activity 创建完成后的视图初始化，绑定下拉刷新、注册拖拽监听、加载数据。
     * @param savedInstanceState 之前保存的状态，无则为 null
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before loadData so later resumes keep the grid in step with the saved list.
        needsRefresh = true;

        // Loading from a pull at the bottom is also enabled, and both directions report through
        // onLoadData.
        if (refreshLayout != null) {
            refreshLayout.setOnLoadListener(this);
            refreshLayout.setEnablePullFromBottom(true);
        }

        functionGrid.setDragReorderListener(dragListener);
        // Runs here because adAdapter, functionGrid and newsContainer all exist only after
        // onCreateView.
        loadData();
    }

    /**
     * 根据网络状态刷新页面数据。
     * 网络可用时：刷新广告、新闻和功能列表。
     * 网络断开时：显示加载失败状态。
     */
    public void onNetworkChanged(int connected) {
        // Connectivity is read from NetworkManager, not from the argument.
        if (!NetworkManager.getInstance().isNetworkConnected()) {
            if (refreshLayout != null) {
                refreshLayout.showResult(2);
            }
        } else {
            loadAdData();
            requestAds();
            // A non-null newsUrl means the home JSON was parsed at least once, so only the news is
            // refreshed and the grid reset; otherwise the whole home list is requested again.
            if (newsUrl != null) {
                if (newsType == 1) {
                    requestNews(newsUrl);
                } else if (newsType == 2 && newsWebView != null && !TextUtils.isEmpty(newsUrl)) {
                    newsWebView.loadUrl(newsUrl);
                }
                functionGrid.setList(functionItems);
            } else {
                requestFunctionList();
            }
        }
    }

    /**
     * Fragment 显示/隐藏状态变化处理，传递给父类。
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * 收到网络响应后的回调，根据请求类型分发解析逻辑。
     * 处理首页功能列表、新闻、风险提示和风险提示下载四类请求。
     */
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // Reported before dispatch, so the refresh indicator ends even when the parsing below
        // fails.
        if (refreshLayout != null) {
            refreshLayout.showResult(1);
        }

        if (request == functionRequest) {
            RawResponse binaryResp = (RawResponse) response;
            if (binaryResp != null) {
                try {
                    byte[] data = binaryResp.getData();
                    String fullContent = new String(data, "UTF-8");
                    // The body may carry text before the JSON array, so parsing starts at the
                    // first "["; a body with no "[" throws StringIndexOutOfBoundsException, which
                    // the final catch handles.
                    String jsonStr = fullContent.substring(fullContent.indexOf("["));
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    // The first array element holds header.vs and the data object.
                    JSONObject rootJson = jsonArray.getJSONObject(0);
                    JSONObject dataJson = rootJson.getJSONObject("data");
                    JSONObject headerJson = rootJson.getJSONObject("header");
                    String vs = headerJson.getString("vs");
                    parseHomeJson(dataJson);
                    // The cache is replaced only after parseHomeJson succeeds, leaving one entry
                    // keyed by vs that loadData reads on the next start.
                    functionCache.clear();
                    functionCache.put(vs, dataJson.toString());
                    FileCache.writeObject(getActivity(), "/defaultFunctionDate.txt",
                            (LinkedHashMap<String, String>) functionCache);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (request == newsRequest) {
            RawResponse binaryResp = (RawResponse) response;
            if (binaryResp != null) {
                try {
                    byte[] data = binaryResp.getData();
                    String fullContent = new String(data, "UTF-8");
                    String jsonStr = fullContent.substring(fullContent.indexOf("["));
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    JSONObject rootJson = jsonArray.getJSONObject(0);
                    JSONObject dataJson = rootJson.getJSONObject("data");
                    JSONObject headerJson = rootJson.getJSONObject("header");
                    // The header version is required here but not stored.
                    headerJson.getString("vs");
                    parseNewsJson(dataJson);
                    LinkedHashMap<String, String> cacheMap = new LinkedHashMap<>();
                    // The raw news array text is cached under today's date as the only entry.
                    cacheMap.put(today, jsonStr);
                    FileCache.writeObject(getActivity(), "/homeAdvertisingAddress.txt", cacheMap);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (request == riskRequest) {
            RawResponse binaryResp = (RawResponse) response;
            if (binaryResp != null) {
                byte[] data = binaryResp.getData();
                try {
                    String riskJson = new String(data, "UTF-8");
                    AppPreferences prefs = AppPreferences.getInstance(getActivity());
                    String presetRiskJson = prefs.getString("RISK_TIP");
                    // Seeds the preference from the asset again if it is still empty, so the
                    // stored version can always be compared.
                    if (TextUtils.isEmpty(presetRiskJson)) {
                        presetRiskJson = Functions.readStream(getActivity().getAssets().open(
                                AppConfig.getFlag() + "_HGTKT.txt"));
                        prefs.putString("RISK_TIP", presetRiskJson);
                    }
                    JSONArray presetArray = new JSONArray(presetRiskJson);
                    JSONObject presetData = presetArray.getJSONObject(0);
                    JSONObject presetHeader = presetData.getJSONObject("header");
                    String presetVs = presetHeader.getString("vs");
                    parseRiskVersion(riskJson);
                    // A mismatch triggers a download; for example, a stored vs of "3" and a remote
                    // vs of "4" fetch the new file, while equal values do nothing.
                    if (!remoteVersion.equals(presetVs)) {
                        requestRiskDownload();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (request == riskDownloadRequest) {
            RawResponse binaryResp = (RawResponse) response;
            if (binaryResp != null) {
                byte[] data = binaryResp.getData();
                try {
                    String fullRiskJson = new String(data, "UTF-8");
                    // The downloaded text replaces RISK_TIP, so the next version check reads its
                    // header instead of the asset's.
                    AppPreferences.getInstance(getActivity()).putString("RISK_TIP", fullRiskJson);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 网络请求超时的回调，设置加载失败状态。
     * 必要时显示请求超时提示。
     */
    @Override
    public void handleTimeout(NetRequest request) {
        // The toast appears only while the fragment is attached and a user is logged in; otherwise
        // the failure is shown only in the refresh layout.
        if (refreshLayout != null) {
            refreshLayout.showResult(2);
        }
        if (isAdded() && UserManager.getInstance().isLogin()) {
            showToastById(R.string.request_data_timeout);
        }
    }

    /**
     * 网络请求异常的回调，设置加载失败状态。
     * 必要时显示数据请求异常提示。
     */
    @Override
    public void netException(NetRequest request, Exception e) {
        // The same rule as for timeouts: a toast only when attached and logged in.
        if (refreshLayout != null) {
            refreshLayout.showResult(2);
        }
        if (isAdded() && UserManager.getInstance().isLogin()) {
            showToastById(R.string.request_data_exception);
        }
    }

    @Override
    public void onDestroyView() {
        // The load listener is detached before the view is torn down, so a late refresh event does
        // not call back into this fragment.
        if (refreshLayout != null) {
            refreshLayout.setOnLoadListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The carousel follows the fragment's resume and pause, so it scrolls only while the page
        // is in the foreground.
        startAdAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAdAutoScroll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the ad manager's callbacks, since requestAds gave it a callback that holds this
        // fragment.
        OpenAdManager.getInstance().clearCallbacks();
    }
}
