/*
 * Gathers the app's build-time and per-broker switches. Most methods read one value from the
 * application's Android resources through DzhApplication, and some keep the result in a private
 * static field on first use, so later calls skip the lookup for the rest of the process. A few
 * values are built rather than just read. The news and market-menu JSON URLs append the integer
 * flag and a suffix picked by a chain of feature switches. Broker names and web addresses branch
 * on that flag. Server address lists come from a saved database override, from test or production
 * resource strings, or from DispatchManager. The last block of methods returns fixed literals for
 * switches that have no resource entry.
 */
package com.android.dazhihui.util;

import android.content.res.Resources;

import com.android.dazhihui.DispatchManager;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.domain.DispatchBean;

/** 差异配置工具类  */
public class AppConfig {
	/**
	 * Public and non-final, so any caller can change it at run time; it starts as false.
	 */
	public static boolean enabledFlag=false;
	/** 返回指定登录证券公司名称
	 * @return 返回指定证券公司名称
	 */
	public static String getBrokerName() {
		// Every branch below reassigns this value, so the initial empty string is only a
		// placeholder.
		String brokerName = "";
		// Three fixed flag values map to hard-coded names. getFlag caches a nonzero flag on its
		// first call, so the repeated calls here read that cache. Any other flag falls through to
		// the qsflag resource string, so for a flag outside the three the result is exactly what
		// getQsFlag returns.
		if (getFlag() == 8606) {
			brokerName = "甲号券商";
		} else if (getFlag() == 8617) {
			brokerName = "乙号券商";
		} else if (getFlag() == 8660) {
			brokerName = "丙号券商";
		}else {
			brokerName = getQsFlag();
		}
		return brokerName;
	}

	/**
	 * Overwritten on each isTestMode call, so it mirrors the last resource read rather than acting
	 * as a cache.
	 */
	private static boolean testMode;

	public static boolean isTestMode() {
		// The test bool is read again on every call, so the resource is the only source of truth.
		// getDispatchAddresses, getDispatchNames, getStreamingInfo and the web address methods
		// choose test or production values from it.
		testMode = DzhApplication.getInstance().getResources()
				.getBoolean(R.bool.test);
		return testMode;
	}

	/** 资讯相关数据刷新模式  */
	private static int refreshShowMode = -1;
	public static int getRefreshShowMode() {
		// -1 marks the value as unread, and the first call fills it from the integer resource. A
		// negative configured value fails this check again, so it would be read on every call.
		if(refreshShowMode < 0){
			refreshShowMode = DzhApplication.getInstance().getResources().getInteger(R.integer.refreshShowMode);
		}
		return refreshShowMode;
	}
	/**是否支持新闻*/
	public static boolean isSupportNews(){
		// News is on only when SUPPORT_NEWS is true and HIDDEN_ALL_NEWS is false, so the hide
		// switch wins over support. For example, true and true gives false.
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_NEWS) && !DzhApplication.getInstance().getResources().getBoolean(R.bool.HIDDEN_ALL_NEWS);
	}
	/** 是否支持新三板成份股从json获取*/
	public static boolean isSupportSanbanConstituentStocksFromJson(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_SANBAN_CONSTITUENT_STOCKS_FROM_JSON);
	}
	/** 新股申购json地址 */
	public static String getXgsgJson(){
		return DzhApplication.getInstance().getResources().getString(R.string.XGSG_JSON);
	}

	/**是否支持新闻公告推送*/
	public static boolean isSupportPublicNewsPush(){
		// The push switches from here down are read uncached on every call, so no field needs
		// resetting when code swaps resources.
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.isSupportPublicNewsPush);
	}

	/**是否支持新股首开推送*/
	public static boolean isSupportNewStockFirstOpenPush(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.isSupportNewStockFirstOpenPush);
	}

	/**是否支持新提示推送*/
	public static boolean isSupportNewTipsPush(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.isSupportNewTipsPush);
	}

	/**是否支持投资秘书推送*/
	public static boolean isSupportInvestmentSecretaryPush(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.isSupportInvestmentSecretaryPush);
	}

	/**是否支持交易助手推送*/
	public static boolean isSupportTradingAssistantPush(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.isSupportTradingAssistantPush);
	}

	/**是否支持系统新闻推送*/
	public static boolean isSupportSystemNewsPush(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.isSupportSystemNewsPush);
	}

	/**是否支持个股预警推送*/
	public static boolean isSupportStockWarnPush(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.isSupportStockWarnPush);
	}

	/**是否支持自选盈亏推送*/
	public static boolean isSupportSelfTransactionPush(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.isSupportSelfTransactionPush);
	}

	/**是否支持合作方推送*/
	public static boolean isSupportPartnerPush(){
		// The resource key here differs from the method name, so search resources by the key
		// shown, not by the method name.
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_JIUZHOU_PUSH);
	}

	/**是否支持合作方推送消息*/
	public static boolean isSupportPartnerPushMessage(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_DATONG_SUOOPRT_PUSH_MESSAGE);
	}

	/**是否支持新闻分发推送*/
	public static boolean isSupportNewsDistribute(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.isSupportNewsDistribute);
	}

	/**资讯接口地址*/
	private static String newsTitleJsonUrl;
	/**
	 * Built once and cached, so switch or flag changes after the first call are not reflected.
	 * Priority is news distribution (_31), then burying point (_34td), then two specific flags
	 * with a fixed address, then the default _30 file.
	 */
	public static String getNewsTitleJsonUrl() {
		if(newsTitleJsonUrl == null){
			if (isSupportNewsDistribute()){
				// For example, flag 8606 with distribution on gives the URL_NEWS_TITLE_JSON_NEW
				// prefix followed by 8606_31.json.
				newsTitleJsonUrl = DzhApplication.getInstance().getResources().getString(R.string.URL_NEWS_TITLE_JSON_NEW)
						+ getFlag() + "_31.json";
			}else if (isSupportBuryingPoint()){
				newsTitleJsonUrl = DzhApplication.getInstance().getResources().getString(R.string.URL_NEWS_TITLE_JSON_NEW)
						+ getFlag() + "_34td.json";
			}else {
				// Only these two flag values skip the resource prefix. They use a hard-coded
				// address with the flag and .json appended.
				if (getFlag() == 8664 || getFlag() == 8671) {
					newsTitleJsonUrl = "https://mnews.news-portal.example/wap/data/qs/common/navigat"
							+ getFlag() + ".json";
				} else {
					newsTitleJsonUrl = DzhApplication.getInstance().getResources().getString(R.string.URL_NEWS_TITLE_JSON_NEW)
							+ getFlag() + "_30.json";
				}
			}
		}
		return newsTitleJsonUrl;
	}

	/**是否显示期货协议界面*/
	public static boolean isSupportFutureProtocolUiShow(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_FUTURE_PROTOCOL_UI_SHOW);
	}

	private static String dispatchUrl;
	/**调度服务器地址*/
	public static String getDispatchUrl() {
		// Resources.getString throws rather than returning null, so after one successful read this
		// value stays cached for the process lifetime.
		if(dispatchUrl == null){
			dispatchUrl = DzhApplication.getInstance().getResources().getString(R.string.DISPATCH_URL);
		}
		return dispatchUrl;
	}
	private static String homePageUrl;
	/**首页地址*/
	public static String getHomePageUrl() {
		if (homePageUrl == null) {
			homePageUrl = DzhApplication.getInstance().getResources().getString(R.string.HOME_PAGE_URL);
		}
		return homePageUrl;
	}
	private static String functionalKfrxUrl;
	/**功能热销*/
	public static String getFunctionalKfrxUrl() {
		if (functionalKfrxUrl == null) {
			// The flag is appended before .json. With flag 8617 the result is the
			// FUNCTIONAL_KFRX_URL prefix plus 8617.json, fixed at the flag value seen on the first
			// call.
			functionalKfrxUrl = DzhApplication.getInstance().getResources().getString(R.string.FUNCTIONAL_KFRX_URL) + getFlag() + ".json";
		}
		return functionalKfrxUrl;
	}
	private static String functionalAppListUrl;
	/**功能应用列表地址*/
	public static String getFunctionalAppListUrl() {
		if (functionalAppListUrl == null) {
			functionalAppListUrl = DzhApplication.getInstance().getResources().getString(R.string.FUNCTIONAL_APP_LIST_URL);
		}
		return functionalAppListUrl;
	}
	private static String adImagesUrl;
	/**广告图片接口*/
	public static String getAdImagesUrl() {
		if (adImagesUrl == null) {
			adImagesUrl = DzhApplication.getInstance().getResources().getString(R.string.ADVERTISING_IMAGES_URL);
		}
		return adImagesUrl;
	}

	private static String noticeListUrl;
	/**公告列表地址，取自调度返回的公告信息*/
	public static String getNoticeListUrl() {
		// Unlike the other lazy getters, a missing notice or a null list URL leaves the field
		// null. Each call then asks DispatchManager again, and this may return null until a notice
		// with a URL exists.
		if (noticeListUrl == null) {
			DispatchBean.Notice notice = DispatchManager.getInstance().getNotice();
			if (notice != null) {
				noticeListUrl = notice.getNoticelisturl();
			}
		}
		return noticeListUrl;
	}

	/**是否支持服务推送*/
	public static boolean isSupportServicePush(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.isSupportServicePush);
	}
	/**是否从json获取调度参数*/
	public static boolean isDispatchFromJson(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.DISPATCH_FROM_JSON);
	}
	public static boolean isSpecialBroker(){
		// True for exactly one flag value. That value is separate from the three named in
		// getBrokerName.
		return getFlag() == 8626;
	}
	/** 基金撤单是否走 12700 撤回请求；没有券商配置为此方式 */
	public static boolean useEntrustRecall() {
		// A fixed false with no resource behind it, so enabling it needs a code change.
		return false;
	}
	private static String dispatchAddresses[];
	/**行情服务器地址：测试环境取测试配置，静态首页取本地配置，否则取调度返回的地址*/
	public static String[] getDispatchAddresses(){
		// 开发配置页（ScrectScreen）保存的行情调度地址优先
		String override = DzhDatabase.getInstance().getStringValue("dispatch_address");
		// The database is queried on every call, so a saved override takes effect on the next
		// call. Whitespace is trimmed and a blank value counts as absent. For example, " host:port
		// " becomes a one-element array holding "host:port".
		if (override != null && override.trim().length() > 0) {
			dispatchAddresses = new String[]{override.trim()};
			return dispatchAddresses;
		}
		// Test mode uses the test server list only while common_json_test is false. With that
		// switch on, test builds fall through to the same static-home-page or dispatch sources as
		// production.
		if (isTestMode() && !isCommonJsonTest()) {
			// split(",") keeps surrounding spaces and drops trailing empty entries. "a,b," gives
			// two entries, and "a, b" gives "a" and " b".
			dispatchAddresses = DzhApplication.getInstance().getResources().getString(R.string.MARKET_SERVER_TEST).split(",");
		} else if (isStaticHomePage()) {
			dispatchAddresses = DzhApplication.getInstance().getResources().getString(R.string.MARKET_SERVER).split(",");
		} else {
			// The field is overwritten on every call, so this getter never returns an array stored
			// earlier by initDispatchAddresses. It returns whatever DispatchManager holds at that
			// moment.
			dispatchAddresses = DispatchManager.getInstance().getServers();
		}
		return dispatchAddresses;
	}
	/**
	 * Seeds both the address and name fields from arrays saved under the dispach_* keys. Each
	 * falls back to DispatchManager on its own when its saved array is null or empty, so addresses
	 * may come from the database while names come from dispatch.
	 */
	public static void initDispatchAddresses () {
		String addresses[] = DzhDatabase.getInstance().getStringArray( "dispach_address_from_json");
		String names[] = DzhDatabase.getInstance().getStringArray("dispach_name_from_json");
		if (addresses == null || addresses.length == 0) {
			dispatchAddresses = DispatchManager.getInstance().getServers();
		} else {
			dispatchAddresses = addresses;
		}
		if (names == null || names.length == 0) {
			dispatchNames = DispatchManager.getInstance().getServerNames();
		} else {
			dispatchNames = names;
		}
	}

	/**
	 * When true, test builds take the production address and name sources in getDispatchAddresses
	 * and getDispatchNames.
	 */
	private static boolean isCommonJsonTest() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.common_json_test);
	}

	public static boolean isNewAppropriateness(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.NEW_APPROPRIATENESS);
	}

	/**是否支持风险测评：两融时查找两融菜单中是否配置了适当性入口*/
	public static boolean isSupportRiskTest() {
		// Fetched before the branch because both the menu scan and the bool fallback need it.
		Resources resources = DzhApplication.getInstance().getResources();
		// For tradeType 1 the answer comes only from the margin menu configuration, and
		// SUPPORT_RISK_TEST is ignored. Every other trade type uses only that bool.
		if (TradeUtils.tradeType == 1) {
			String appropriateness = resources.getString(R.string.TradeMenu_Appropriateness);
			String[] menuIds = resources.getStringArray(R.array.MarginMenuMainIds);
			// Each id in MarginMenuMainIds must name an array resource in the app package.
			// getIdentifier returns 0 for an unknown name, and getStringArray(0) then throws
			// Resources.NotFoundException.
			for (String menuId : menuIds) {
				String[] menuItems = resources.getStringArray(resources.getIdentifier(menuId, "array",
						DzhApplication.getInstance().getApplicationContext().getPackageName()));
				for (String menuItem : menuItems) {
					// Returns on the first item equal to the appropriateness title. The match is
					// exact, case-sensitive String.equals.
					if (menuItem.equals(appropriateness)) {
						return true;
					}
				}
			}
			return false;
		}
		return resources.getBoolean(R.bool.SUPPORT_RISK_TEST);
	}

	/**是否支持CDR适当性*/
	public static boolean isSupportCdrAppropriateness(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_CDR_APPROPRIATENESS);
	}

	/**普通交易菜单中是否配置了CDR入口*/
	public static boolean isSupportTradeCdr() {
		// Only tradeType 0 scans the normal trade menus; any other type returns false without
		// reading resources.
		if (TradeUtils.tradeType == 0) {
			Resources resources = DzhApplication.getInstance().getResources();
			String cdrMenu = resources.getString(R.string.TradeMenu_CDR);
			String[] menuIds = resources.getStringArray(R.array.TradeMenuMainIds);
			for (String menuId : menuIds) {
				String[] menuItems = resources.getStringArray(resources.getIdentifier(menuId, "array",
						DzhApplication.getInstance().getApplicationContext().getPackageName()));
				for (String menuItem : menuItems) {
					if (menuItem.equals(cdrMenu)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**普通交易菜单中配置了理财入口且理财菜单中含理财开户时返回true*/
	public static boolean isSupportFinancialOpenAccount() {
		Resources resources = DzhApplication.getInstance().getResources();
		if (TradeUtils.tradeType == 0) {
			String financialMenu = resources.getString(R.string.TradeMenu_Financial);
			String[] menuIds = resources.getStringArray(R.array.TradeMenuMainIds);
			// Unlike the other menu scans, this loop does not return at a match. It only records
			// whether the financial entry appears in any main menu.
			boolean hasFinancialMenu = false;
			for (String menuId : menuIds) {
				String[] menuItems = resources.getStringArray(resources.getIdentifier(menuId, "array",
						DzhApplication.getInstance().getApplicationContext().getPackageName()));
				for (String menuItem : menuItems) {
					if (menuItem.equals(financialMenu)) {
						hasFinancialMenu = true;
					}
				}
			}
			// Both conditions must hold: the financial entry is in some main menu, and the
			// account-opening title is in tradeFinancialMenu. For example, if the financial menu
			// is present but that title is absent, the method falls through to false.
			if (hasFinancialMenu) {
				String[] financialItems = resources.getStringArray(R.array.tradeFinancialMenu);
				for (int index = 0; index < financialItems.length; index++) {
					if (financialItems[index].equals(DzhApplication.getInstance().getResources().getString(R.string.Financial_LCKH))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**判断是否支持电子签署*/
	public static boolean isSupportElectionContractSign(){

		 return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_ELECTION_CONTRACT_SIGN);
		}
    /**是否支持普通委托LOF基金详情*/
    public static boolean isSupportGeneralEntrustLofFundDetails(){
	   return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_GENERAL_ENTRUST_LOF_FUND_DETAILS);
    }
	/**调度服务器名称*/
	private static String dispatchNames[];
	public static String[] getDispatchNames(){
		// Recomputed on every call, replacing whatever initDispatchAddresses stored. It mirrors
		// the test/production choice in getDispatchAddresses but has no database override and no
		// static-home-page branch.
		if (isTestMode() && !isCommonJsonTest()) {
			dispatchNames = DzhApplication.getInstance().getResources().getString(R.string.MARKET_SERVER_NAME).split(",");
		} else {
			dispatchNames = DispatchManager.getInstance().getServerNames();
		}
		return dispatchNames;
	}

	private static String getMarketSzServers[];
	public static String[] marketSzServers() {
		// Split once and cached, and the same array instance goes to every caller. Element changes
		// made by one caller are therefore seen by later callers.
		if (getMarketSzServers == null) {
			getMarketSzServers = DzhApplication.getInstance().getResources().getString(R.string.MARKET_SZ_SERVER).split(",");
		}
		return getMarketSzServers;
	}

	/**是否支持新版交易*/
	private static Boolean newTradeEnabled;
	public static boolean isSupportNewTradeFlag(){
		// A boxed Boolean, so null can mean unread. After the first read the cached value is
		// unboxed and returned without touching resources.
		if (newTradeEnabled == null) {
			newTradeEnabled= DzhApplication.getInstance().getResources().getBoolean(R.bool.supportNewTradeFlag);
		}
		return newTradeEnabled;
	}

	private static String tradeNewStockAnalyseUrl;
	/**新股分析地址*/
	public static String getTradeNewStockAnalyseUrl() {
		if (tradeNewStockAnalyseUrl == null) {
			tradeNewStockAnalyseUrl = DzhApplication.getInstance().getResources().getString(R.string.TRADE_NEW_STOCK_ANALYSE_URL);
		}
		return tradeNewStockAnalyseUrl;
	}

	/**基金版本切换 新版 true 老版false*/
	public static boolean isSupportFundVersionNew(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_FUND_VERSION_NEW);
	}

	/**是否支持基金新接口*/
	public static boolean isSupportFundNewInterface(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT__FUND_NEW_INTERFACE);
	}

	private static Integer tenderOfferType;
	/**要约收购类型*/
	public static Integer getTenderOfferType() {
		// Returns the boxed cache itself, filled from the integer resource on the first call.
		if (tenderOfferType == null) {
			tenderOfferType = DzhApplication.getInstance().getResources().getInteger(R.integer.SUPPORT_TENDER_OFFER_TYPE);
		}
		return tenderOfferType;
	}

	/**港股通版本判断 老版false,新版true*/
	public static boolean isSupportGgtVersionNew(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_GGT_VERSION_NEW);
	}

	/**是否支持深股通交易*/
	public static boolean isSupportTradeSgt(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_SGT);
	}

	/**判断是否支持资金宝*/
	public static boolean isSupportTradeCashbao(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_CASHBAO);
	}

	public static boolean isSupportTradeIfund(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_IFUND);
	}

	public static boolean isSupportTradeNewStock(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_NEWSTOCK);
	}

	public static boolean isSupportTradeOfferRepurchase(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_OFFERREPURCHASE);
	}

	public static boolean isSupportTradeOpenFund(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_OPENFUND);
	}

	public static boolean isSupportTradeAgreedRepurchase(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_AGREEDREPURCHASE);
	}

	public static boolean isSupportTradeOtc(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_OTC);
	}

	public static boolean isSupportTradeNewConvertibleBond(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_NEW_CONVERTIBLE_BOND);
	}

	/**交易首页功能是否可编辑*/
	public static boolean isSupportTrademainFunctionsEditable(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADEMAIN_FUNCTIONS_EDITABLE);
	}

	/**是否支持投票新界面*/
	public static boolean isSupportVoteNewScreen() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_VOTE_NEW_SCREEN);
	}
	/**是否支持北交所可转债*/
	public static boolean isSupportBjSoConvertibleBond(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_BJ_SO_CONVERTIBLE_BOND);
	}
	/**是否支持北交所*/
	public static boolean isSupportBjStockExchange(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_BJ_STOCK_EXCHANGE);
	}

	public static boolean isSupportXzStockExchange(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_XZ_STOCK_EXCHANGE);
	}
	/**是否支持科创板可转债提示*/
	public static boolean isSupportKcbkzzTip(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_KCBKZZ_TIP);
	}
	public static boolean isSupportEarmarkedTextShow(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_EARMARKEDTEXT_SHOW);
	}
	/**是否每次都强制显示*/
	public static boolean isSupportEarmarkedTextShowForceEveryTime(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_EARMARKEDTEXT_SHOW_FOECE_EVERYTIME);
	}
	/**标准业务规则是否强制每次必须点击同意 */
	public static boolean isSupportStandardProtocolShowForceAgree(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_STANDARD_PROTOCOL_SHOW_FORCE_GRREE);
	}
	/**支持显示标准业务规则 */
	public static boolean isSupportStandardProtocolShow(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_STANDARD_PROTOCOL_SHOW);
	}

	/**列表显示模式*/
	private static String listShowModeStr;
	public static int getListShowMode(){
		// The string is cached once but parsed on every call. A non-numeric value makes
		// Integer.valueOf throw NumberFormatException on each call.
		if (listShowModeStr == null) {
			listShowModeStr = DzhApplication.getInstance().getResources().getString(R.string.listShowMode);
		}
		return  Integer.valueOf(listShowModeStr);
	}
	public static boolean isSupportListSwitch(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_LIST_SWITCH);
	}
	/**手机模式*/
	private static String mobileModeStr;
	/**
	 * Same string-then-parse scheme as getListShowMode, reading the moblieMode key as spelled. A
	 * non-numeric value throws in the same way.
	 */
	public static int getMobileMode() {
		if (mobileModeStr == null) {
			mobileModeStr = DzhApplication.getInstance().getResources().getString(R.string.moblieMode);
		}
		return Integer.valueOf(mobileModeStr);
	}
	/**目录名称*/
	private static String directoryName;
	public static String getDirectoryName(){
		if (directoryName == null) {
			directoryName = DzhApplication.getInstance().getResources().getString(R.string.DirectoryName);
		}
		return directoryName;
	}

	public static String getSanbanCyb(){
		return DzhApplication.getInstance().getResources().getString(R.string.SANBAN_CYB);
	}
	/**软件别名*/
	private static String softAlias;
	public static String getSoftAlias(){
		if (softAlias == null) {
			softAlias = DzhApplication.getInstance().getResources().getString(R.string.SOFT_ALIAS);
		}
		return softAlias;
	}
	/**是否支持新三板*/

	public static boolean isSupportNewThreeBan(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_NEW_THREE_BAN);
	}

	/**是否支持港股通交易*/
	public static boolean isSupportTradeGgt(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_GGT);
	}

	/**是否支持 港股通开通*/
	public static boolean isSupportGgtOpen(){
		return  DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_GGTOPEN);
	}

	/**是否使用静态首页*/
	public static boolean isStaticHomePage(){
		// The Boolean cache is declared below this method, which Java allows for static fields
		// used inside methods. getDispatchAddresses relies on this value to pick the local
		// MARKET_SERVER list.
		if (staticHomePage == null) {
			staticHomePage =  DzhApplication.getInstance().getResources().getBoolean(R.bool.isStaticHomePage);
		}
		return staticHomePage;
	}
	private static Boolean staticHomePage;

	/**修改密码链接地址*/
	public static String changePwdUrl = "https://wsyyt.securities-two.example/m/ygt/index.html#!/myAccount/CommuPwd.html"  ;

	/**两融券商标识，配置为-1时取普通券商标识*/
	public static int getMarginGtFlag() {
		// 0 marks the value as unread, so a configured 0 is read again on every call. A configured
		// -1 is replaced by getGtFlag before caching. For example, margingtflag -1 with gtflag
		// 8606 caches and returns 8606, and later calls skip both lookups.
		if (marginGtFlag == 0) {
			marginGtFlag = DzhApplication.getInstance().getResources().getInteger(R.integer.margingtflag);
			if (marginGtFlag == -1) {
				marginGtFlag = getGtFlag();
			}
		}
		return marginGtFlag;
	}

	/**默认在线时长，配置为-1时取最大在线时长*/
	public static int getDefaultOnlineTime() {
		// -1 means the maximum applies. For example, a default of -1 with Max_OnlineTime 30
		// returns 30. Any other default is read a second time and returned.
		if (DzhApplication.getInstance().getResources().getInteger(R.integer.Default_OnlineTime) == -1) {
			return DzhApplication.getInstance().getResources().getInteger(R.integer.Max_OnlineTime);
		}
		return DzhApplication.getInstance().getResources().getInteger(R.integer.Default_OnlineTime);
	}

	public static int getMaxOnlineTime() {
		return DzhApplication.getInstance().getResources().getInteger(R.integer.Max_OnlineTime);
	}

	private static String getKzzsgJson;
	/** 可转债申购json地址 */
	public static String getKzzsgJson() {
		// The field shares the method's name, which compiles because Java keeps field and method
		// names apart. Null means unread.
		if (getKzzsgJson == null) {
			getKzzsgJson = DzhApplication.getInstance().getResources().getString(R.string.KZZSG_JSON);
		}
		return getKzzsgJson;
	}

	public static String getOtherJson() {
		return DzhApplication.getInstance().getResources().getString(R.string.OTHER_JSON);
	}

	/** 三板配置 */
	public static String getSanbanCfg(){
		return DzhApplication.getInstance().getResources().getString(R.string.SANBAN_CFG);
	}

	/** 分享给好友的下载链接 */
	public static String getShareFriendUrl() {
		return DzhApplication.getInstance().getResources().getString(R.string.SHARE_FRIEND_URL);
	}

	public static int getGtFlag() {
		// 0 is the unread marker, the same sentinel rule as getFlag. getMarginGtFlag falls back to
		// this value.
		if (gtFlag == 0) {
			gtFlag = DzhApplication.getInstance().getResources().getInteger(R.integer.gtflag);
		}
		return gtFlag;
	}

	private static String qsFlag;
	public static String getQsFlag() {
		// getBrokerName uses this string as the name for any flag it does not list. It is cached
		// after the first read.
		if (qsFlag == null) {
			qsFlag = DzhApplication.getInstance().getResources().getString(R.string.qsflag);
		}
		return qsFlag;
	}
	
	/**
	 * Starts false and changes only through setFlagOverride. getFlag does not read it.
	 */
	private static boolean flagOverride;
	public static boolean isFlagOverride() {
		return flagOverride;
	}

	private static String qsName;
	public static String getQsName() {
		if (qsName == null) {
			qsName = DzhApplication.getInstance().getResources().getString(R.string.qsname);
		}
		return qsName;
	}
	
	public static void setFlagOverride(boolean flagOverride) {
		AppConfig.flagOverride = flagOverride;
	}
	
	private static int flag;
	public static int getFlag() {
		// 0 doubles as the unread marker, so a configured flag of 0 is looked up again on every
		// call. The cached value feeds getBrokerName, isSpecialBroker, the JSON URL builders and
		// getBusinessHandleUrl.
		if (flag == 0) {
			flag = DzhApplication.getInstance().getResources().getInteger(R.integer.flag);
		}
		return flag;
	}
	
	 /**是否为定制券商模式*/
	public static boolean isCustomBrokerMode() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.isHaiTongMode);
	}

	 /**是否为定制调度模式*/
	public static boolean isCustomDispatchMode() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.isHongxinDiaoduMode);
	}
	/**是否为定制自选股模式*/
	public static boolean isCustomSelfStockMode() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.isXiangcaiSelfStockMode);
	}
	/**自选股是否分组*/
	private static Boolean selfGrouping;
	public static boolean isSelfGrouping(){
		if (selfGrouping == null) {
			selfGrouping = DzhApplication.getInstance().getResources().getBoolean(R.bool.isSelfGrouping);
		}
		return selfGrouping;
	}
	/**是否支持安全策略*/
	public static boolean isSecurityPolicy() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.sercrity_poricy);
	}
	/**是否隐藏全部资讯*/
	public static boolean isHiddenAllNews() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.HIDDEN_ALL_NEWS);
	}
	/**是否为新版交易*/
	public static boolean isNewTradeFlag() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.newTradeFlag);
	}
	/**券商标识*/
	private static int gtFlag;
	private static int marginGtFlag;
	
	/**测试环境与生产环境使用不同地址*/
	public static String getStreamingInfo() {
		// Chooses the address on each call from isTestMode, so it follows the test resource
		// without caching.
		return AppConfig.isTestMode() ? "http://webopentest.securities-one.example/wind.html" : "https://wpt.securities-one.example/wind.html";
	}

	/**业务办理地址，未配置的券商返回空串*/
	public static String getBusinessHandleUrl() {
		// Only two flag values have an address. For 8627 the test resource picks a test or a
		// production page, and 8654 has a single fixed page. Any other flag gets the empty string,
		// which marks no address here.
		if (getFlag() == 8627) {
			if (isTestMode()) {
				return "http://webopentest.securities-one.example/ywblqyb/#!/business";
			}
			return "https://wpt.securities-one.example/ywbl/";
		}
		if (getFlag() == 8654) {
			return "http://203.0.113.37:83/static/views/sicencePlate.html";
		}
		return "";
	}

	/**按类型返回网页地址：0 业务办理路径，1 商城地址，其他返回空串*/
	public static String getWebUrlByType(int type) {
		// Type 0 gives a relative path with no host. Type 1 picks the mall address by isTestMode.
		// Any other type, negatives included, returns the empty string.
		if (type == 0) {
			return "/ywbl/";
		}
		if (type == 1) {
			return isTestMode() ? "http://webopentest.securities-one.example/sc2/m/mall/index.html#!/main/index.html"
					: "https://wpt.securities-one.example/lcsc/m/mall/index.html#!/main/index.html";
		}
		return "";
	}

	/**是否支持行情底部更多*/
	public static boolean isSupportHqBottomMore(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.IS_SUPPORT_HQ_BOTTOM_MORE);
	}

	/**是否支持行情技术*/
	public static boolean isSupportHqTechnology(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_HQ_TECHNOLOGY);
	}

	public static boolean isSupportHuiSou(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_HUI_SOU);
	}

	public static boolean isSupportHhStockFastTrade(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_HH_STOCK_FAST_TRADE);
	}

	private static Boolean supportMarketPriceGetCount;
	public static boolean isSupportMarketPriceGetCount(){
		// A boxed cache like newTradeEnabled, filled on the first call and not read from resources
		// again.
		if(supportMarketPriceGetCount == null){
			supportMarketPriceGetCount = DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_MARKET_PRICE_GET_COUNT);
		}
		return supportMarketPriceGetCount;
	}

	private static Boolean supportTechnology;
	public static boolean isSupportTechnology(){
		if(supportTechnology == null){
			supportTechnology = DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TECHNOLOGY);
		}
		return supportTechnology;
	}

	public static boolean isSupportTechnologyQuery(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TECHNOLOGY_QUERY);
	}

	public static boolean isSupportBuryingPoint(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_BURYING_POINT);
	}

	public static boolean isSupportInfrastructureReits(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_INFRASTRUCTURE_REITS);
	}

	public static boolean isSupportNationalDebt(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_NATIONAL_DEBT);
	}

	public static boolean isSupportPushNewStock(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_PUSH_NEWSTOCK);
	}

	public static boolean isSupportPartnerLogin(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_LIANCHU_LOGIN);
	}

	public static boolean isSupportLoginMsgSeparate(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_LOGIN_MSG_SEPARATE);
	}

	public static boolean isSupportMineTab(){
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_MINE_TAB);
	}

/**行情菜单json地址，按支持的市场选择对应文件 */
	private static String marketMenuUrl;
	public static String getMarketMenuUrl() {
			// The first matching switch wins. XZ gives _38, then BJ gives _37_1 with convertible
			// bonds or _37 without, then REITs _36, the ChiNext rule _35, burying point _34td,
			// index option _33, and HQ technology _32. After that comes the new market file (_20
			// or a bare flag file), and otherwise the fixed MARKET_MENU_URL_NEW.
			if (marketMenuUrl == null) {
				if (isSupportXzStockExchange()) {
					// For example, flag 8617 with XZ support gives the MARKET_MENU_URL prefix
					// followed by 8617_38.json, whatever the lower switches say.
					marketMenuUrl = DzhApplication.getInstance().getResources().getString(R.string.MARKET_MENU_URL) + getFlag() + "_38.json";
				} else if (isSupportBjStockExchange()) {
					if (isSupportBjSoConvertibleBond()) {
						marketMenuUrl = DzhApplication.getInstance().getResources().getString(R.string.MARKET_MENU_URL) + getFlag() + "_37_1.json";
					} else {
						marketMenuUrl = DzhApplication.getInstance().getResources().getString(R.string.MARKET_MENU_URL) + getFlag() + "_37.json";
					}
				} else if (isSupportInfrastructureReits()){
					marketMenuUrl = DzhApplication.getInstance().getResources().getString(R.string.MARKET_MENU_URL) + getFlag() + "_36.json";
				} else if (isSupportChuangyebanStock20200616()){
					marketMenuUrl = DzhApplication.getInstance().getResources().getString(R.string.MARKET_MENU_URL) + getFlag() + "_35.json";
				} else if (isSupportBuryingPoint()){
					marketMenuUrl = DzhApplication.getInstance().getResources().getString(R.string.MARKET_MENU_URL) + getFlag() + "_34td.json";
				}else if (DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_MARKET_INDEX_OPTION)) {
					marketMenuUrl = DzhApplication.getInstance().getResources().getString(R.string.MARKET_MENU_URL) + getFlag() + "_33.json";
				} else if (isSupportHqTechnology()) {
					marketMenuUrl = DzhApplication.getInstance().getResources().getString(R.string.MARKET_MENU_URL) + getFlag() + "_32.json";
				} else if (DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_NEW_MARKET)) {
					// Also true when only the 20200107 switch is on, because this check ORs it in.
					if (isSupportNewThreeMarketAfterRuleChange20180501()) {
						marketMenuUrl = DzhApplication.getInstance().getResources().getString(R.string.MARKET_MENU_URL) + getFlag() + "_20.json";
					} else {
						marketMenuUrl = DzhApplication.getInstance().getResources().getString(R.string.MARKET_MENU_URL) + getFlag() + ".json";
					}
				} else {
					marketMenuUrl = DzhApplication.getInstance().getResources().getString(R.string.MARKET_MENU_URL_NEW);
				}
			}
		// Cached after the first call, so the switch values at that moment fix the URL for the
		// rest of the process.
		return marketMenuUrl;
	};

		/**是否支持创业板20200616新规 */
		public static boolean isSupportChuangyebanStock20200616(){
			return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_CHUANGYEBAN_STOCK_20200616);
		};

		public static boolean isSupportTsZlbkt(){
			return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TSZLBKT);
		};

		public static boolean isSupportFxjsbkt(){
			return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_FXJSBKT);
		}
		public static boolean isSupportLofFundDetails(){
			return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_LOF_FUND_DETAILS);
		}
		public static boolean isSupportDxjl(){
			return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_DXJL);
		}

	public static boolean isSupportThreemarketStock20200107(){
			return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_THREEMARKET_STOCK_20200107);
	};

	public static boolean isSupportStockOption() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_STOCKOPTION);
	}

	/**是否支持新三板新规*/
	public static boolean isSupportNewThreeMarketAfterRuleChange() {
		// True if any of three switches is on. The 20200107 switch alone is enough, so turning it
		// on also turns on isSupportNewThreeMarketAfterRuleChange20180501.
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_NEWTHREEMARKET_AFTER_RULE_CHANGE)
				|| DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_NEWTHREEMARKET_AFTER_RULE_CHANGE_20180501)
				|| isSupportThreemarketStock20200107();
	}

	/**是否支持20180501新三板新规*/
	public static boolean isSupportNewThreeMarketAfterRuleChange20180501() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_NEWTHREEMARKET_AFTER_RULE_CHANGE_20180501)
				|| isSupportThreemarketStock20200107();
	}

	/**是否支持三板交易便捷入口，支持北交所时同样开启*/
	public static boolean isSupportThreeTradeConvenient(){
		// Turning on the BJ exchange also enables this entry, even when
		// SUPPORT_THREE_TRADE_CONVENIENT is false.
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_THREE_TRADE_CONVENIENT) || isSupportBjStockExchange();
	}

	/**是否支持两融办理*/
	public static boolean isSupportMargin() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_MARGIN);
	}

	/**是否支持两融新股申购*/
	public static boolean isSupportMarginNewStock() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_MARGIN_NEWSTOCK);
	}

	/**是否支持两融可转债申购*/
	public static boolean isSupportMarginNewConvertibleBond() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_MARGIN_NEW_CONVERTIBLE_BOND);
	}

	public static boolean isSupportBjhgNew() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_BJHG_NEW);
	}

	/**两融资金首页是否显示净资产*/
	public static boolean isSupportMarginCapitalHomeShowJzc() {
		return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_MARGIN_CAPITAL_HOME_SHOW_JZC);
	}

	// 以下开关没有按券商区分的资源配置，取普通券商的取值。

	/**债券交易（可转债回售、质押式回购等）*/
	public static boolean isBondTradeEnabled() {
		// From here on each switch returns a literal. Changing one means editing the method, and
		// the result is the same for every flag and build.
		return true;
	}

	/**委托界面的行为埋点*/
	public static boolean isActionTrackEnabled() {
		return false;
	}

	/**债券按收益率委托*/
	public static boolean isYieldEntrustEnabled() {
		return false;
	}

	/**交易登录走国密通道*/
	public static boolean isSmMode() {
		return false;
	}

	/**交易登录用令牌*/
	public static boolean isTokenMode() {
		return false;
	}

	/**只有一种交易登录类型*/
	public static boolean isSingleTradeType() {
		return false;
	}

	/**股转（三板）交易用新协议*/
	public static boolean useNewThreeTradeProtocol() {
		return true;
	}

	/**多交易账号同时登录*/
	public static boolean isSupportMultiAccount() {
		return false;
	}

	/**两融委托显示涨跌停行*/
	public static boolean showsLimitLayout() {
		return false;
	}

	/**两融委托按证券标志位显示*/
	public static boolean supportsStockFlags() {
		return false;
	}

	/**市价委托前查询可委托数量*/
	public static boolean isMarketOrderQueryEnabled() {
		return true;
	}

	/**搜索结果标出科创、创业等扩展状态*/
	public static boolean supportsExtendedStatus() {
		return true;
	}

	/**快捷买卖走普通委托入口*/
	public static boolean useNormalTradeEntry() {
		return true;
	}

	/**键盘输入的统计*/
	public static boolean isKeyboardStatEnabled() {
		return false;
	}

	/**两融委托输入的统计*/
	public static boolean isTrackEnabled() {
		return false;
	}

	/**两融委托价格按券商样式*/
	public static boolean isMarginPriceStyle() {
		return false;
	}

	/**查询结果按股东账号过滤*/
	public static boolean isAccountFilterEnabled() {
		return false;
	}

	/**登录后同步自选股*/
	public static boolean isSelfStockSyncEnabled() {
		return true;
	}

	/**交易菜单里的北交所新股申购*/
	public static boolean isSupportThreeMarketNewStock() {
		return true;
	}

	/**两融菜单里的股转新股申购*/
	public static boolean isSupportThreeTradeNewStock() {
		return true;
	}

	/**委托方式可选*/
	public static boolean isEntrustModeEnabled() {
		return true;
	}

	/**委托界面显示涨跌停标签*/
	public static boolean isLimitTagEnabled() {
		return false;
	}

	/**委托界面按交易标志位显示*/
	public static boolean isTradeFlagsEnabled() {
		return false;
	}

	/**股转菜单隐藏新股申购*/
	public static boolean isNewStockPurchaseHidden() {
		return false;
	}

	/**股转交易用新菜单*/
	public static boolean useNewThreeTradeMenu() {
		return true;
	}

	/**快捷交易隐藏信用账号*/
	public static boolean isMarginAccountHidden() {
		return false;
	}

	/**首页风险提示*/
	public static boolean isRiskTipEnabled() {
		return true;
	}

	/**行情搜索无结果时改走 HTTP 搜索*/
	public static boolean isHttpSearchEnabled() {
		return true;
	}

	/**三板股票用默认详情布局*/
	public static boolean isType12DefaultDetailEnabled() {
		return false;
	}

	/**指数行情多一个沪深页签*/
	public static boolean showsExtraHsTab() {
		return false;
	}

	/**创业板页多一个子页*/
	public static boolean hasExtraMarketChild() {
		return false;
	}

	/**交易登录前预约*/
	public static boolean isPrebookEnabled() {
		return false;
	}

	/**基金产品信息取最后一行*/
	public static boolean useLastRowKey() {
		return false;
	}

	/**行为申报用新界面*/
	public static boolean isNewDeclareEnabled() {
		return true;
	}

	/**期权联储登录*/
	public static boolean isSupportLianchuLogin() {
		return false;
	}

	/**基金页扩展标题*/
	public static boolean hasExtendedTitle() {
		return false;
	}

	/**理财页扩展标题*/
	public static boolean useExtendedTitle() {
		return false;
	}

	/**现金宝页另一种标题样式*/
	public static boolean useAltTitleStyle() {
		return false;
	}

	/**现金宝按产品代码签约*/
	public static boolean isSignByCode() {
		return false;
	}

	/**信用账号委托再确认*/
	public static boolean isExtraConfirmEnabled() {
		return false;
	}

	/**股转新股提示*/
	public static boolean isNewStockTipEnabled() {
		return true;
	}

	/**市场名称用“北交所”*/
	public static boolean useBeijingName() {
		return true;
	}

	/**股转委托只允许本市场的交易类型*/
	public static boolean isOtherTradeTypeDisabled() {
		return false;
	}

	/**股转委托显示五档*/
	public static boolean isThreeBoardFiveLevelEnabled() {
		return true;
	}

	/**手机验证后同步应用数据*/
	public static boolean isAppSyncMode() {
		return false;
	}

	/**适当性流程中签署协议*/
	public static boolean supportsProtocolSign() {
		return true;
	}

	/**适当性流程中签署补充协议*/
	public static boolean supportsExtraProtocolSign() {
		return true;
	}

	/**快捷交易先检查交易会话*/
	public static boolean isSessionCheckEnabled() {
		return true;
	}

	/**行情页快捷交易*/
	public static boolean isFastTradeEnabled() {
		return true;
	}

	/**债券快捷交易按金额*/
	public static boolean isBondAmountEnabled() {
		return true;
	}

	/**开发者配置页隐藏调度地址列表*/
	public static boolean isDiaoduListHidden() {
		return false;
	}

	/**首页标题栏样式：0 为普通样式。*/
	public static int getHeaderMode() {
		// A fixed 0, so every caller gets the plain header style described above.
		return 0;
	}

	/**交易登录上报的客户端类型（1205）。*/
	public static String getClientSource() {
		// Returned as a string literal, not parsed from resources.
		return "13";
	}

	/**客户端版本号（versionName）。*/
	public static String getClientVersion() {
		try {
			// The application object serves as the Context for the package manager lookup.
			android.content.Context context = DzhApplication.getInstance();
			// getPackageInfo declares NameNotFoundException, and the broad catch below turns that
			// or any runtime failure into an empty string. versionName can be null when the
			// manifest declares none, and that null is returned as is.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**交易服务器列表的地址。*/
	public static String getServerHost() {
		// Read on every call without caching, unlike the lazily cached address getters above.
		return DzhApplication.getInstance().getResources().getString(R.string.TRADE_SERVER_HOST);
	}

	/**适当性签约页地址。*/
	public static String getSignUrl() {
		return DzhApplication.getInstance().getResources().getString(R.string.SIGN_URL);
	}

	/**券商网页服务器（意见反馈等页面）的地址，本机为 HTTP 替身。*/
	public static String getBrokerWebServer() {
		return DzhApplication.getInstance().getResources().getString(R.string.BROKER_WEB_SERVER);
	}

	/**资讯终端页地址。*/
	public static String getWindUrl() {
		return DzhApplication.getInstance().getResources().getString(R.string.WIND_URL);
	}
}
