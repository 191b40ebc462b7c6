package com.android.dazhihui.trade.protocol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Trade helpers: the message builder with the fields every request carries, and the state of the
 * trade login (the logged-in flag and the shareholder accounts of the login reply).
 */
public class TradeUtils {
    /** Function id of the trade login. */
    public static final String LOGIN_FUNCTION = "11100";

    /** Frames use the nonce-mode cipher (HMAC-MD5 check) instead of the session key. */
    public static boolean nonceMode = false;
    /** Frames are type 172 (KeyStore key, 32-byte MAC). */
    public static boolean newProtocol = false;
    public static boolean tradeEnabled = true;
    /** Id of the tip last shown on the login screen (TIP_JSON flag_id "flag_id"). */
    public static String tipFlagId;
    /** Page to open once the trade login that was asked for it has succeeded. */
    public static String pendingUrl;
    /** Function-grid item to open once the trade login that was asked for it has succeeded. */
    public static com.android.dazhihui.ui.model.stock.FunctionItemInfo functionInfo;
    /** The trade login screen, started by name (it is itself built on these helpers). */
    private static final String LOGIN_SCREEN = "com.android.dazhihui.ui.delegate.screen.TradeLogin";
    private static final String MOBILE_LOGIN_SCREEN = "com.android.dazhihui.ui.delegate.screen.MobileLogin";

    public static boolean loggedIn = false;

    /**
     * Shareholder accounts of the logged-in trade account, one row each:
     * {market (1021), shareholder account (1019), main-account flag (1059, "1" = main)}.
     */
    public static String[][] accounts;
    /** Trade account (1016) and capital account (1017) of the login. */
    public static String account;
    public static String capitalAccount;
    /** Name of the account holder (1018) of the login; "" before one. */
    public static String userName = "";
    /** Kind of the trade login: 0 normal, 1 margin (credit), 2 options. */
    public static int tradeType = 0;

    /** 2 once a trade login has succeeded on this run, 1 once the mobile account is verified, 0 before. */
    public static int loginState = 0;
    /** Which new-share market menu is shown: 0 Shanghai/Shenzhen, 1 the other. */
    public static int marketFlag = 0;
    /** Trade menu rows of the broker: {function id, name, ...}; null until loaded. */
    public static String[][] tradeMenus;
    /** Exchanges the account may trade on: {code, name}. */
    public static String[][] exchanges;

    // Broker switches of this build (all off: the plain rules apply).
    public static boolean isBondPriceMode() {
        return false;
    }

    public static boolean isSpecialPriceRule() {
        return false;
    }

    public static boolean isFaceValueMode() {
        return false;
    }

    public static boolean isPriceStepMode() {
        return false;
    }

    public static boolean isAmountRuleEnabled() {
        return false;
    }

    public static boolean useThreeDecimals() {
        return false;
    }

    public static boolean isBondSupported() {
        return true;
    }

    /** Bond quantities can be switched between lots (手) and pieces (张). */
    public static boolean isVolumeUnitEnabled() {
        return false;
    }

    /** National-debt repurchase shows the broker's own minimum amounts. */
    public static boolean isSpecialMode() {
        return false;
    }

    /** The third-board entrust asks for the quote of the code entered. */
    public static boolean isQuoteEnabled() {
        return true;
    }

    /** The trade login's 快速交易 side is chosen (TradeSwitchButton's other side clears it). */
    public static boolean quickTradeSelected;

    /** Amounts keep the stock's own decimals (broker switch; off: two decimals). */
    public static boolean isCustomPrecisionEnabled() {
        return false;
    }

    /**
     * The agreement a STAR-board convertible-bond buy asks for: a hint (String) or {code, name,
     * signed "1", confirmed "1"}; this build keeps none, so null (no agreement row is shown).
     */
    public static Object getAgreementInfo(android.app.Activity activity) {
        return null;
    }

    /** A separate open-end fund login is open (this build has none). */
    public static boolean hasFundLogin() {
        return false;
    }

    /** The shareholder account is the main one of its market (flag 1059 = 1). */
    public static boolean isMainAccount(String holder, String market) {
        if (accounts == null || holder == null) {
            return false;
        }
        for (String[] row : accounts) {
            if (holder.equals(row[1]) && (market == null || market.equals(row[0]))) {
                return "1".equals(row[2]);
            }
        }
        return false;
    }

    /** Shareholder accounts of a market. */
    public static String[] getAccountCodes(String accountId, String market) {
        java.util.List<String> list = new java.util.ArrayList<>();
        if (accounts != null) {
            for (String[] row : accounts) {
                if (market == null || market.equals(row[0])) {
                    list.add(row[1]);
                }
            }
        }
        return list.toArray(new String[0]);
    }

    /** The rows of {@link #accounts} whose market (1021) is one of {@code markets}. */
    public static String[][] filterAccounts(String[] markets) {
        java.util.List<String[]> list = new java.util.ArrayList<>();
        if (accounts != null) {
            for (String[] row : accounts) {
                if (java.util.Arrays.asList(markets).contains(row[0])) {
                    list.add(row);
                }
            }
        }
        return list.toArray(new String[0][]);
    }

    /** A shareholder account on the Beijing exchange (market 8) is held. */
    public static boolean hasBeijingAccount() {
        return getAccountCodes(null, "8").length > 0;
    }

    /** The login gave at least one shareholder account. */
    public static boolean hasHolderAccount() {
        return getAccountCodes(null, null).length > 0;
    }

    /**
     * A market (1021) for which the trade code alone does not name the quote code: any market
     * that {@link com.android.dazhihui.util.Functions#buildStockCode} has no prefix for.
     */
    public static boolean needsCodeLookup(String market) {
        return !(market != null && market.trim().matches("[1-9]"));
    }

    /** Name of a currency code (1028): 0 RMB, 1 US dollar, 2 HK dollar. */
    public static String getCurrencyName(String code) {
        if ("0".equals(code)) {
            return "人民币";
        }
        if ("1".equals(code)) {
            return "美元";
        }
        if ("2".equals(code)) {
            return "港币";
        }
        return code;
    }

    /** The shareholder account of a market (1021), or "" when there is none. */
    public static String getAccountByMarket(String market) {
        String[] codes = getAccountCodes(null, market);
        return codes.length > 0 ? codes[0] : "";
    }

    /** An account for display: the middle four characters of one longer than 4 become '*'. */
    public static String formatAccount(String account) {
        if (account == null || account.length() <= 4) {
            return account;
        }
        char[] chars = account.toCharArray();
        for (int i = (chars.length - 4) / 2; i < (chars.length + 4) / 2; i++) {
            chars[i] = '*';
        }
        return String.valueOf(chars);
    }

    /** Currency code of a currency name; the reverse of {@link #getCurrencyName}. */
    public static String getCurrencyCode(String name) {
        for (String code : new String[]{"0", "1", "2"}) {
            if (getCurrencyName(code).equals(name)) {
                return code;
            }
        }
        return name;
    }

    /** A mobile account with its communication password is known (the handshake needs it). */
    public static boolean isPhoneLoggedIn() {
        String[] info = com.android.dazhihui.database.UserSession.userInfo;
        return info != null && info.length > 1 && info[0] != null && info[0].length() > 0;
    }

    /** Ends the trade session: the login and the session key. */
    public static void exitTrade(Context context) {
        exitTrade(context, tradeType);
    }

    public static void exitTrade(Context context, int type) {
        logout();
        CryptoPacket.reset();
    }

    public static boolean isIpAddress(String text) {
        if (text == null) {
            return false;
        }
        String[] parts = text.trim().split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String p : parts) {
            if (!p.matches("\\d{1,3}") || Integer.parseInt(p) > 255) {
                return false;
            }
        }
        return true;
    }

    public static boolean isIpv6Address(String text) {
        return text != null && text.contains(":") && text.trim().matches("[0-9a-fA-F:.]+");
    }

    /** A date part with two digits: 3 gives "03". */
    public static String padNumber(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public static String getAccount() {
        return account;
    }

    public static boolean isNewProtocol() {
        return newProtocol;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void setLoggedIn(boolean value) {
        loggedIn = value;
        if (!value) {
            loginState = 0;
            accounts = null;
            account = null;
            capitalAccount = null;
            userName = "";
        }
    }

    /** Which quota query the new-share robot sends: 1 the 12558 query, else 12556. */
    public static int quotaQueryType;

    /**
     * The rows of a packed field ("a,b,c|a,b,c", e.g. 1326 the shareholder accounts of a
     * permission with their state), each split at its commas.
     */
    public static String[][] parseAccountRows(String packed) {
        String[] rows = packed.split("\\|");
        String[][] out = new String[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            out[i] = rows[i].split(",", -1);
        }
        return out;
    }

    /** The rows of the conditions a permission asks for (6202: flag, result, detail). */
    public static String[][] parseTipRows(String packed) {
        return parseAccountRows(packed);
    }

    /** Whether the shareholder account {@code code} is one of the logged-in account's. */
    public static boolean isSelectable(String code, String market) {
        return java.util.Arrays.asList(getAccountCodes(null, null)).contains(code);
    }

    /** How the bank-securities transfer opens: 0 or 1 (both the transfer menu). */
    public static int transferType;

    /** Ends the trade login and drops its session key (before another account logs in, or on exit). */
    public static void clearSession() {
        com.android.dazhihui.trade.core.TradeManager.getInstance().clear();
    }

    /** Logged in to a normal (not margin) trade account. */
    public static boolean isNormalTradeLogin() {
        return loggedIn && tradeType == 0;
    }

    public static boolean isMarginLoggedIn() {
        return loggedIn && tradeType == 1;
    }

    public static void logout() {
        setLoggedIn(false);
    }

    /** Offline bookkeeping (profit screens): a trade login asked for there, the account it is for, the entrust to sync. */
    public static boolean outsideLogin;
    public static String loginAccount;
    public static boolean isFromSynchronous;
    public static String fromSynchronousName;

    /** Ends an open trade login, so that the trade tab asks for the account the offline screens name. */
    public static void enterTradeSession() {
        if (loggedIn) {
            clearSession();
            logout();
        }
    }

    /** The offline screens' login of {@link #loginAccount}: the trade tab opens on its login. */
    public static void applyLogin() {
        enterTradeSession();
    }

    /**
     * Takes the reply of a successful login (11100): the account fields 1016/1017 and the
     * shareholder accounts, one row each (1021 market, 1019 account, 1059 main flag).
     */
    public static void applyLogin(TradePacket reply, int type) {
        int count = reply.getRowCount();
        String[][] rows = new String[count][3];
        for (int i = 0; i < count; i++) {
            rows[i][0] = reply.getString(i, "1021");
            rows[i][1] = reply.getString(i, "1019");
            rows[i][2] = reply.getString(i, "1059");
        }
        accounts = rows;
        account = reply.getString("1016");
        capitalAccount = reply.getString("1017");
        String name = reply.getString("1018");
        userName = name == null ? "" : name;
        tradeType = type;
        loggedIn = true;
        loginState = 2;
    }

    public static void startLogin(Context context) {
        startLogin(context, 0);
    }

    /**
     * Opens the trade login screen; {@code type} is the kind of trade (0 normal, 1 margin; 3 the
     * phone login alone). Without a phone login (the handshake needs the mobile and its
     * communication password) the phone login opens first, and goes on to the trade login after.
     */
    public static void startLogin(Context context, int type) {
        Intent intent = new Intent();
        intent.setClassName(context, isPhoneLoggedIn() ? LOGIN_SCREEN : MOBILE_LOGIN_SCREEN);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the trade function a menu item names (the trade menus' labels): 新股申购, 港股通, 国债逆回购,
     * 货币基金, 基金 (open-end), LOF基金 / 场内基金, 适当性管理, 理财产品, 现金宝, 其他, 两融设置, 买入 / 卖出 / 撤单; any other tells the user the build does
     * not offer it.
     */
    public static void openFunctionByName(Activity activity, String name) {
        if (tradeType == 2 && openOptionFunction(activity, name)) {
            return;
        }
        String pkg = "com.android.dazhihui.ui.delegate.screen.";
        Bundle bundle = new Bundle();
        String screen;
        if (name.equals(activity.getString(com.android.dazhihui.R.string.NewStockMenu_XGSG))
                || name.equals(activity.getString(com.android.dazhihui.R.string.MarginMenuMain_XGSG))) {
            bundle.putString("name_Mark", activity.getString(com.android.dazhihui.R.string.TradeHeaderMenu_NewStock));
            bundle.putInt("mark_type", 4660);
            screen = pkg + "newstock.NewStockFragmentActivity";
        } else if (name.equals(activity.getString(com.android.dazhihui.R.string.TradeMenu_GgtTrade)) || name.equals("沪港通")) {
            screen = pkg + "ggt.GgtTradeMenu";
        } else if (name.equals(activity.getString(com.android.dazhihui.R.string.TradeMenu_NationalDebtReverseRepurchase))) {
            screen = pkg + "nationaldebt.NationalDebtMain";
        } else if (name.equals(activity.getString(com.android.dazhihui.R.string.TradeMenu_MoneyFund))) {
            screen = pkg + "tianfufund.TianfuFundMenu";
        } else if (name.equals("基金")) {
            screen = pkg + "FundActivityNew";
        } else if (name.equals(activity.getString(com.android.dazhihui.R.string.TradeMenu_LOFFund)) || name.equals("场内基金")) {
            screen = pkg + "fund.IFundMenu";
        } else if (name.equals(activity.getString(com.android.dazhihui.R.string.TradeMenu_TenderOffer))) {
            screen = pkg + "tenderoffer.TenderOfferMenu";
        } else if (name.equals(activity.getString(com.android.dazhihui.R.string.TradeMenu_BondBusiness))) {
            screen = pkg + "bondbusiness.BondBusinessTabActivity";
        } else if (name.equals(activity.getString(com.android.dazhihui.R.string.TradeMenu_OfferRepurchase))) {
            // 报价回购: the main screen once an agreement is signed, else the signing screen
            com.android.dazhihui.ui.delegate.screen.offerrepurchase.n.OfferRepurchaseAgreementChecker.getInstance().start(activity);
            return;
        } else if (name.equals(activity.getString(com.android.dazhihui.R.string.TradeMenu_ThreeTrade))) {
            screen = pkg + "threetrade.ThreeTradeMenu";
        } else if (name.equals(activity.getString(com.android.dazhihui.R.string.TradeMenu_Appropriateness))) {
            screen = pkg + "Appropriateness.AppropriatenessMenu";
        } else if (name.equals(activity.getString(com.android.dazhihui.R.string.TradeMenu_Financial))) {
            screen = pkg + "financial.FinancialMenu";
        } else if (name.equals(activity.getString(com.android.dazhihui.R.string.TradeMenu_CashBao))) {
            screen = pkg + "cashbao.CashBaoMenu";
        } else if (name.equals(activity.getString(com.android.dazhihui.R.string.TradeMenu_BlockTrade))) {
            screen = pkg + "blockTrade.BlockTradeActivity";
        } else if (name.equals(activity.getString(com.android.dazhihui.R.string.TradeMenu_CDR))) {
            screen = pkg + "cdr.CDRMenu";
        } else if (name.equals(activity.getString(com.android.dazhihui.R.string.TradeMenu_TechnologyBoard))) {
            screen = pkg + "technology.TechnologyTradeMenu";
        } else if (name.equals(activity.getString(com.android.dazhihui.R.string.TradeMenu_Other))) {
            bundle.putInt("type", 1);
            screen = pkg + "trade.TradeChecklistMenu";
        } else if (name.equals(activity.getString(com.android.dazhihui.R.string.MarginMenuMain_SETTINGS))) {
            // 两融设置: the menu's type 2 (passwords, transfer, exit)
            bundle.putInt("type", 2);
            screen = pkg + "trade.TradeChecklistMenu";
        } else if (name.equals(activity.getString(com.android.dazhihui.R.string.TradeMenu_ElectronContract))) {
            screen = pkg + "electroncontract.ElectronContractMenu";
        } else if (name.equals(activity.getString(com.android.dazhihui.R.string.TradeMenu_VoteShareholderMeeting))) {
            screen = pkg + (com.android.dazhihui.util.AppConfig.isSupportVoteNewScreen() ? "vote.VoteMenu"
                    : "vote.VoteShareholderMeetingChioceScreen");
        } else if (name.equals(activity.getString(com.android.dazhihui.R.string.TradeMenuCommon_Buy))
                || name.equals(activity.getString(com.android.dazhihui.R.string.TradeMenuCommon_Sell))
                || name.equals(activity.getString(com.android.dazhihui.R.string.TradeMenuCommon_Cancel))) {
            // 买入 / 卖出 / 撤单: the stock trade screen on that tab
            bundle.putInt("type", name.equals(activity.getString(com.android.dazhihui.R.string.TradeMenuCommon_Buy)) ? 0
                    : name.equals(activity.getString(com.android.dazhihui.R.string.TradeMenuCommon_Sell)) ? 1 : 2);
            screen = TRADE_SCREEN;
        } else if (name.equals(activity.getString(com.android.dazhihui.R.string.MarginMenuMain_HKHQ))) {
            screen = pkg + "margin.MarginHKHQMenu";
        } else if (name.equals(activity.getString(com.android.dazhihui.R.string.MarginMenuMain_ZHCX))) {
            // 综合查询: the margin trade screen on its query tab
            bundle.putInt("type", 4);
            screen = pkg + "margin.MarginCommonScreen";
        } else if (name.equals(activity.getString(com.android.dazhihui.R.string.MarginMenuMain_ZJHLXFY))) {
            screen = pkg + "margin.MarginAlsoInterest";
        } else if (name.equals(activity.getString(com.android.dazhihui.R.string.MarginMenuMain_SXBG))) {
            screen = pkg + "margin.MarginCreditChangeMain";
        } else if (name.equals(activity.getString(com.android.dazhihui.R.string.MarginMenuMain_GHRQLX))) {
            screen = pkg + "margin.PayMarginInterest";
        } else if (name.equals(activity.getString(com.android.dazhihui.R.string.MarginMenuMain_HYZQ))) {
            screen = pkg + "margin.MarginContractExtensionMain";
        } else if (repayIndex(activity, name) >= 0) {
            // 现金还款 / 卖券还款 / 现券还券 / 买券还券: the margin trade screen in repay mode
            bundle.putInt("mode", 2 + repayIndex(activity, name) / 2);
            bundle.putInt("type", repayIndex(activity, name) % 2);
            screen = pkg + "margin.MarginCommonScreen";
        } else {
            showUnsupported(activity);
            return;
        }
        startScreen(activity, screen, bundle);
    }

    /** Place of a repayment entry in TradeCategory_Menu_90100 (-1 for another name). */
    private static int repayIndex(Activity activity, String name) {
        return java.util.Arrays.asList(activity.getResources().getStringArray(
                com.android.dazhihui.R.array.TradeCategory_Menu_90100)).indexOf(name);
    }

    /**
     * The stock option menu's entries (个股期权 login): 开仓 / 平仓 on the entrust tabs, 撤单, 行权,
     * 期权财产持仓 and the order / deal queries; false for a name it does not know.
     */
    private static boolean openOptionFunction(Activity activity, String name) {
        String pkg = "com.android.dazhihui.ui.delegate.screen.stockoptions.";
        String[] entrustNames = {"买入开仓", "卖出开仓", "备兑开仓", "买入平仓", "卖出平仓", "备兑平仓"};
        Bundle bundle = new Bundle();
        for (int i = 0; i < entrustNames.length; i++) {
            if (name.equals(entrustNames[i])) {
                bundle.putInt("type", i % 3);
                bundle.putInt("postype", i / 3);
                startScreen(activity, pkg + "StockOptionsPosActivity", bundle);
                return true;
            }
        }
        String[] queryNames = {"撤单", "行权", "期权财产持仓", "当日委托查询", "当日成交查询", "历史委托查询", "历史成交查询"};
        int[] ids = {12574, 12580, 12580, 12572, 12576, 12588, 12590};
        int[] types = {4097, 4098, 4100, 4097, 4097, 4097, 4097};
        for (int i = 0; i < queryNames.length; i++) {
            if (name.equals(queryNames[i])) {
                bundle.putInt("id_Mark", ids[i]);
                bundle.putString("name_Mark", name);
                bundle.putInt("mark_type", types[i]);
                startScreen(activity, pkg + "StockOptionsQuiryNew", bundle);
                return true;
            }
        }
        return false;
    }

    /** Tells the user that this build does not offer the function. */
    public static void showUnsupported(Context context) {
        Toast toast = Toast.makeText(context, "暂不支持该功能", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Labels of the function ids that the editable trade and margin menus name
     * (trade_function_id_*, the ids of TradeMenuCommonNew and the *MenuMainFunctions lists).
     */
    private static final int[][] FUNCTION_LABELS = {
            {11, com.android.dazhihui.R.string.TradeMenu_MarginMenu_Edit},
            {12, com.android.dazhihui.R.string.TradeMenu_MarginMenu_Edit},
            {80001, com.android.dazhihui.R.string.TradeMenuCommon_Buy},
            {80002, com.android.dazhihui.R.string.TradeMenuCommon_Sell},
            {80003, com.android.dazhihui.R.string.TradeMenuCommon_Cancel},
            {80008, com.android.dazhihui.R.string.TradeMenuCommon_NewStockBond},
            {80016, com.android.dazhihui.R.string.NewStockMenu_XGSG},
            {80700, com.android.dazhihui.R.string.TradeMenu_ThreeTrade},
            {90001, com.android.dazhihui.R.string.MarginMenuCommon_Buy},
            {90002, com.android.dazhihui.R.string.MarginMenuCommon_Sell},
            {90003, com.android.dazhihui.R.string.MarginMenuCommon_RZBuy},
            {90004, com.android.dazhihui.R.string.MarginMenuCommon_RQSell},
            {90009, com.android.dazhihui.R.string.TradeMenuCommon_NewStockBond}};

    /**
     * The label of a trade function id; a menu entry given by its label (the lists of
     * TradeCategory_Menu_* hold either) and an unknown id come back as they are.
     */
    public static String getFunctionName(String functionId) {
        for (int[] item : FUNCTION_LABELS) {
            if (String.valueOf(item[0]).equals(functionId)) {
                return com.android.dazhihui.DzhApplication.getInstance().getString(item[1]);
            }
        }
        return functionId;
    }

    /** The introduction of a trade function: that of its label (see {@link #getIntroduction}). */
    public static String getFunctionTip(Context context, String functionId) {
        return getIntroduction(context, getFunctionName(functionId));
    }

    /** The icon of a trade menu entry by its label: one plain icon serves every entry. */
    public static int getMenuIcon(String name) {
        return com.android.dazhihui.R.drawable.trade_function_icon;
    }

    public static int getFunctionIcon(String functionId) {
        return getMenuIcon(getFunctionName(functionId));
    }

    /**
     * The function ids of a category of the function editor, by its name in
     * TradeMenuCommonCategoryList (trade login) or MarginMenuCommonCategoryList (margin login):
     * the list TradeCategory_Menu_ of the category id, 80000 + 100 per place (trade) and 90000,
     * 90100, 90300, 90400 (margin).
     */
    public static String[] getCategoryFunctionIds(String category) {
        android.content.res.Resources res = com.android.dazhihui.DzhApplication.getInstance().getResources();
        boolean margin = tradeType == 1;
        String[] names = res.getStringArray(margin ? com.android.dazhihui.R.array.MarginMenuCommonCategoryList
                : com.android.dazhihui.R.array.TradeMenuCommonCategoryList);
        int[] marginIds = {90000, 90100, 90300, 90400};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(category)) {
                int id = margin ? (i < marginIds.length ? marginIds[i] : 0) : 80000 + 100 * i;
                int arrayId = res.getIdentifier("TradeCategory_Menu_" + id, "array",
                        com.android.dazhihui.DzhApplication.getInstance().getPackageName());
                return arrayId == 0 ? new String[0] : res.getStringArray(arrayId);
            }
        }
        return new String[0];
    }

    /** Opens the trade function of an id: the screen its label opens ({@link #openFunctionByName}). */
    public static void openFunctionById(Activity activity, String functionId) {
        openFunctionByName(activity, getFunctionName(functionId));
    }

    /** Clears what the last login left, before a new login is sent. */
    public static void resetLoginState() {
        setLoggedIn(false);
    }

    /**
     * A new message for {@code functionId} with the fields each request carries: 1205 the client
     * type (13), 1750 the terminal information, and once logged in 1016 the trade account.
     */
    public static TradePacket createPacket(String functionId) {
        TradePacket packet = new TradePacket(functionId);
        addCommonFields(packet);
        return packet;
    }

    /** The fields each request carries: 1205, 1750 and, once logged in, 1016. */
    public static void addCommonFields(TradePacket packet) {
        packet.put("1205", "13");
        packet.put("1750", getTerminalInfo());
        if (loggedIn && account != null) {
            packet.put("1016", account);
        }
    }

    public static TradePacket create(String functionId) {
        return createPacket(functionId);
    }

    /** The trade assistant's session value, set when its agreement is signed. */
    public static String sessionKey;
    /** The capital analysis has had its summary (its data can be asked for). */
    public static boolean sessionReady;
    /** The account diagnosis has been asked for in this login. */
    public static boolean diagnosisLoaded;

    /** The server's date (yyyyMMdd) as the quote server last gave it, else today's. */
    public static String getServerDate() {
        int date = com.android.dazhihui.client.core.ConfigManager.getInstance().getPacketExtras();
        return date > 19000000 ? String.valueOf(date) : getCurrentDate();
    }

    /** The date {@code offsetDays} from today, as yyyyMMdd. */
    public static String getDate(int offsetDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offsetDays);
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(c.getTime());
    }

    public static String getCurrentDate() {
        return getDate(0);
    }

    /** Start date of a history query before the user picks one: seven days up to today. */
    public static String getDefaultStartDate() {
        return getDate(-6);
    }

    /** Name of a market code (1021): 1 Shanghai A, 2 Shenzhen A, ... */
    public static String getMarketName(String market) {
        if (market == null) {
            return "";
        }
        switch (market.trim()) {
            case "1":
                return "上海A";
            case "2":
                return "深圳A";
            case "3":
                return "上海B";
            case "4":
                return "深圳B";
            case "6":
            case "7":
                return "三板";
            case "8":
                return "北交所";
            case "17":
                return "沪港通";
            case "21":
                return "深港通";
            default:
                return market;
        }
    }

    /** Name of an account type: a login type code of the 12010 list, or a market code. */
    public static String getAccountTypeName(String code) {
        if ("Z".equals(code)) {
            return "资金账号";
        }
        if ("C".equals(code)) {
            return "客户号";
        }
        return getMarketName(code);
    }

    /** Rounds a numeric text to {@code decimals} places; other text comes back as it is. */
    public static String formatDecimal(String value, int decimals) {
        if (value == null) {
            return null;
        }
        try {
            return new BigDecimal(value.trim()).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    public static String formatPrice(String value, int decimals) {
        return formatDecimal(value, decimals);
    }

    public static String formatPrice(String value, String decimals) {
        try {
            return formatDecimal(value, Integer.parseInt(decimals.trim()));
        } catch (RuntimeException e) {
            return value;
        }
    }

    /** A price without trailing zeros beyond two decimals ("7.500" gives "7.50"). */
    public static String normalizePrice(String value) {
        if (value == null) {
            return null;
        }
        try {
            BigDecimal d = new BigDecimal(value.trim()).stripTrailingZeros();
            return d.scale() < 2 ? d.setScale(2).toPlainString() : d.toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * A field value for display: amounts (1064, 1065, 1078, 1079, 1087) with two decimals,
     * quantities (1040, 1047, 1060, 1061) as whole numbers; other fields as they are.
     */
    public static String formatValue(String field, String value) {
        if (value == null || field == null) {
            return value;
        }
        switch (field) {
            case "1064":
            case "1065":
            case "1078":
            case "1079":
            case "1087":
                return formatDecimal(value, 2);
            case "1040":
            case "1047":
            case "1060":
            case "1061":
                return formatDecimal(value, 0);
            default:
                return value;
        }
    }

    /** Device information some brokers ask for in field 6130 of the mobile login. */
    public static String getExtendedInfo() {
        return getTerminalInfo();
    }

    /** Signature (6131) of {@link #getExtendedInfo}: its MD5 in hex. */
    public static String getExtendedSignature() {
        return toHex(Md5.digest(DataBuffer.encodeUtf8(getExtendedInfo())));
    }

    /** Sign of the trade user for the advisor service: the MD5 of the trade account in hex, "" before a login. */
    public static String getAppSign() {
        return account == null ? "" : toHex(Md5.digest(DataBuffer.encodeUtf8(account)));
    }

    /** The bytes as lower-case hex, two digits each. */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** The logged-in user's code: the trade account, "" before a login. */
    public static String getUserCode() {
        return loggedIn && account != null ? account : "";
    }

    /** The device's identifier. */
    public static String getUuid() {
        return com.android.dazhihui.AppConfig.getInstance().getDeviceId();
    }

    /** The SIM's subscriber id, "" without a SIM or the permission to read it. */
    public static String getImsi() {
        try {
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) com.android.dazhihui.DzhApplication
                    .getInstance().getSystemService(android.content.Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Terminal information sent in field 1750. */
    public static String getTerminalInfo() {
        return "Android;" + Build.MODEL + ";" + Build.VERSION.RELEASE;
    }

    /** The client version for the handshake: digits and dots only, e.g. "V8.36" gives "8.36". */
    public static String encodeVersion(String version) {
        if (version == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < version.length(); i++) {
            char c = version.charAt(i);
            if ((c >= '0' && c <= '9') || c == '.') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Whether {@code table} of {@code db} has the column {@code column} (database upgrades add missing ones). */
    public static boolean hasColumn(android.database.sqlite.SQLiteDatabase db, String table, String column) {
        android.database.Cursor c = null;
        try {
            c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            while (c.moveToNext()) {
                if (column.equalsIgnoreCase(c.getString(1))) {
                    return true;
                }
            }
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** The privacy agreement was accepted or withdrawn: the trade login does not carry over. */
    public static void onAgreementChanged() {
        logout();
    }

    // Broker values of this build, read by the screens; nothing in this build sets them.
    /** 1: the bank balance query uses 12132 instead of 11104. */
    public static int bankQueryMode = 0;
    /** 1: the risk evaluation shows the score of field 1322. */
    public static int sessionMode = 0;
    /** 1: match trading hides the holdings, cancel and query entries. */
    public static int matchFlag = 0;
    /** 1: the account's risk evaluation is done (the post-login prompts record accounts by it). */
    public static int evalStatus = 0;
    /** Risk tolerance level (1336) of the last risk query. */
    public static String riskLevel;
    /** Market (1021) of the account chosen last on a bond screen. */
    public static int currentMarket;
    /** The reply kept from the last request of the login screens; null clears it. */
    public static TradePacket lastPacket;

    private static final String RISK_SCREEN = "com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew";
    private static final String TIP_SCREEN = "com.android.dazhihui.ui.screen.stock.TipActivity";
    private static final String TRADE_SCREEN = "com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock";
    private static final String BROWSER_SCREEN = "com.android.dazhihui.ui.screen.BrowserActivity";
    private static final String PREFS = "trade_values";

    public static void setLastPacket(TradePacket packet) {
        lastPacket = packet;
    }

    public static void setCurrentMarket(int market) {
        currentMarket = market;
    }

    private static void startScreen(Context context, String className, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClassName(context, className);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the risk evaluation of kind {@code type} (2 the fund and stock evaluation, 7 OTC). */
    public static void startRiskEvaluation(Activity activity, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        startScreen(activity, RISK_SCREEN, bundle);
    }

    /** Opens the fund account opening (TipActivity type 6: pick the fund company, then the form). */
    public static void openFundAccount(Activity activity, String type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 6);
        startScreen(activity, TIP_SCREEN, bundle);
    }

    /**
     * Opens the trade screen with {@code bundle}: the login screen first when no trade login is
     * open (the bundle waits in TradeManager's arguments), else TradeCommonStock.
     */
    public static void startEntrust(int type, int entrustMode, Context context, Bundle bundle) {
        Bundle args = bundle == null ? new Bundle() : bundle;
        args.putInt("entrust_mode", entrustMode);
        if (!loggedIn) {
            com.android.dazhihui.trade.core.TradeManager.getInstance().setArguments(args);
            startLogin(context, type);
            return;
        }
        args.putInt("trade_type", type);
        startScreen(context, TRADE_SCREEN, args);
    }

    /**
     * Opens the entrust screen of the normal trade login for {@code code} (callers pass 1, stock
     * trading, as {@code type}): screen 13 and the chart bottom bar's sell windows (1, 35 full
     * quota, 54/56 HK) the sell tab, its cancel windows (2, 36) the cancel tab, others (9 trade,
     * 11 buy, 49 new shares, the bar's buy windows) the buy tab.
     */
    public static void openTrade(Context context, int type, String code, String price, int screenId) {
        Bundle bundle = new Bundle();
        boolean sell = screenId == 13 || screenId == 1 || screenId == 35 || screenId == 54 || screenId == 56;
        bundle.putInt("type", sell ? 1 : (screenId == 2 || screenId == 36 ? 2 : 0));
        if (code != null) {
            bundle.putString("scode", code);
        }
        if (price != null) {
            bundle.putString("sprice", price);
        }
        bundle.putInt("screenId", screenId);
        startEntrust(tradeType, 0, context, bundle);
    }

    /** 普通交易登录的 tradeType。 */
    public static final int modeDefault = 0;

    /**
     * Opens the entrust screen of the trade login for {@code code} at {@code price} on tab
     * {@code tab} (0 buy, 1 sell, 2 cancel); {@code type} is the trade kind of the caller (1 stock
     * trading), as in {@link #openTrade}.
     */
    public static void openOrder(Context context, int type, String code, String price, int tab) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", tab);
        bundle.putString("scode", code);
        if (price != null) {
            bundle.putString("sprice", price);
        }
        startEntrust(tradeType, 0, context, bundle);
    }

    /**
     * Opens the CDR permission screen that an entrust reply code (6274) asks for: 251240 the
     * depository voucher, 251241 the innovative enterprise stock (the CDR menu's two entries).
     */
    public static void openCdrUrl(String code, Activity activity) {
        boolean voucher = "251240".equals(code);
        Bundle bundle = new Bundle();
        bundle.putString("name_Mark", activity.getString(voucher
                ? com.android.dazhihui.R.string.CDRPermission_depository_voucher
                : com.android.dazhihui.R.string.CDRPermission_innovate_stock));
        bundle.putInt("type", voucher ? 0x1001 : 0x1002);
        bundle.putInt("mark_type", 2);
        startScreen(activity, "com.android.dazhihui.ui.delegate.screen.cdr.CDRFragmentActivity", bundle);
    }

    /** Opens a link (a product's document) in the system's browser. */
    public static void openLink(Activity activity, String url) {
        if (activity != null && url != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
        }
    }

    /** Opens an agreement {name, url} in the browser screen. */
    public static void openProtocol(String[] protocol, Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putString("names", protocol[0]);
        bundle.putString("nexturl", protocol.length > 1 ? protocol[1] : "");
        startScreen(activity, BROWSER_SCREEN, bundle);
    }

    /** Agreements {name, url} the login asks to read; this build has none. */
    public static java.util.List<String[]> getProtocolList(Context context) {
        return new java.util.ArrayList<>();
    }

    /** Notice text a broker adds to an entrust confirmation; this build has none (null). */
    public static String getRiskNotice(Context context, int entrustType) {
        return null;
    }

    /** Message of a failed reply, in a dialog. */
    public static void showErrorDialog(String code, Activity activity, TradePacket packet) {
        if (activity == null || packet == null) {
            return;
        }
        new android.app.AlertDialog.Builder(activity)
                .setMessage(packet.getMessage())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Table text of rows separated by "|" and fields by ",". */
    public static String[][] parseFlagTable(String text) {
        if (text == null || text.length() == 0) {
            return new String[0][];
        }
        String[] lines = text.split("\\|");
        String[][] rows = new String[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            rows[i] = lines[i].split(",", -1);
        }
        return rows;
    }

    /** Row {@code index} of a {@link #parseFlagTable} text, or null past its end. */
    public static String[] getAccountParts(String text, int index) {
        String[][] rows = parseFlagTable(text);
        return index >= 0 && index < rows.length ? rows[index] : null;
    }

    /** A shareholder account of the market other than its main one (the main one if it has no other). */
    public static String getAltHolderCode(String market) {
        String[] codes = getAccountCodes(null, market);
        for (String code : codes) {
            if (!isMainAccount(code, market)) {
                return code;
            }
        }
        return codes.length > 0 ? codes[0] : "";
    }

    /**
     * Market-order price types (1213) of a market: Shanghai (1) the best-five kinds, the
     * Beijing/third board (9, 23) limit and protected limit, other markets (Shenzhen) all five.
     */
    public static String[] getPriceTypeNames(String market, String securityType) {
        if ("1".equals(market)) {
            return new String[]{"最优五档即时成交剩余撤销", "最优五档即时成交剩余转限价"};
        }
        if ("9".equals(market) || "23".equals(market)) {
            return new String[]{"限价委托", "保护限价"};
        }
        return new String[]{"对方最优价格", "本方最优价格", "即时成交剩余撤销", "最优五档即时成交剩余撤销", "全额成交或撤销"};
    }

    /** The codes of {@link #getPriceTypeNames}, in the same order. */
    public static String[] getPriceTypeCodes(String market, String securityType) {
        if ("1".equals(market)) {
            return new String[]{"1", "3"};
        }
        if ("9".equals(market) || "23".equals(market)) {
            return new String[]{"0", "7"};
        }
        return new String[]{"4", "5", "1", "6", "2"};
    }

    /** Entrust mode codes (1213) of a market: "" the limit order, then {@link #getPriceTypeCodes}. */
    public static String[] getEntrustModes(String market) {
        String[] codes = getPriceTypeCodes(market, null);
        String[] modes = new String[codes.length + 1];
        modes[0] = "";
        System.arraycopy(codes, 0, modes, 1, codes.length);
        return modes;
    }

    /**
     * The price an entrust starts with: for a buy the best ask, for a sell the best bid, else the
     * latest price, else the previous close.
     */
    public static String getDefaultPrice(String action, String buyPrice, String sellPrice, String latest, String preClose) {
        String first = action != null && action.contains("卖") ? buyPrice : sellPrice;
        for (String p : new String[]{first, latest, preClose}) {
            try {
                if (p != null && Double.parseDouble(p.trim()) > 0) {
                    return p.trim();
                }
            } catch (NumberFormatException ignored) {
                // not a price: the next one is tried
            }
        }
        return "";
    }

    /** The sum of two prices; "" when either is not a number. */
    public static String addPrice(String price, String amount) {
        try {
            return new BigDecimal(price.trim()).add(new BigDecimal(amount.trim())).toPlainString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** {@code value / divisor} to four decimals; "" when either is not a number or the divisor is zero. */
    public static String divide(String value, String divisor) {
        try {
            BigDecimal d = new BigDecimal(divisor.trim());
            if (d.signum() == 0) {
                return "";
            }
            return new BigDecimal(value.trim()).divide(d, 4, RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * The introduction of a menu item: the string resource named after the item's own string
     * resource with "_intro" added ("" when the item has none).
     */
    public static String getIntroduction(Context context, String name) {
        android.content.res.Resources res = context.getResources();
        String pkg = context.getPackageName();
        for (java.lang.reflect.Field f : com.android.dazhihui.R.string.class.getFields()) {
            try {
                if (name.equals(res.getString(f.getInt(null)))) {
                    int id = res.getIdentifier(f.getName() + "_intro", "string", pkg);
                    return id == 0 ? "" : res.getString(id);
                }
            } catch (Exception e) {
                // not a readable string id: the next one is tried
            }
        }
        return "";
    }

    /** Prefix of a full stock code for a market (1021): SH for Shanghai, SZ for Shenzhen, BJ for Beijing. */
    public static String getMarketPrefix(int market) {
        switch (market) {
            case 1:
            case 3:
                return "SH";
            case 2:
            case 4:
                return "SZ";
            case 8:
                return "BJ";
            default:
                return "";
        }
    }

    /** A value kept on this device for {@code owner} (an account) under {@code key}. */
    public static void saveValue(String owner, String key, String value) {
        com.android.dazhihui.DzhApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(owner + "_" + key, value).apply();
    }

    /** The number {@link #saveValue} kept, or 0. */
    public static int getIntValue(String owner, String key) {
        String v = com.android.dazhihui.DzhApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(owner + "_" + key, "0");
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A push message aimed by condition {type, values} at some brokers: an empty type aims at all, else the values list this build's flag. */
    public static boolean isTargetMatched(String type, String values) {
        if (type == null || type.length() == 0) {
            return true;
        }
        if (values == null) {
            return false;
        }
        String flag = String.valueOf(com.android.dazhihui.util.AppConfig.getFlag());
        for (String v : values.split(",")) {
            if (flag.equals(v.trim())) {
                return true;
            }
        }
        return false;
    }

    /** A trade request that a renewed login sends again (all but the login itself). */
    public static boolean isSecureField(String functionId) {
        return functionId != null && !LOGIN_FUNCTION.equals(functionId);
    }

    public static boolean isValidEmail(String email) {
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** 查询代码列表在 UserSession 中的键。 */
    public static String codeListKey = "codeList";

    /** 8635 asks for the new-share winning lots once per account: the account it last asked for. */
    public static String lastQueriedAccount;

    /** The home page's jump after a trade login (extras gotoFlag, DynaMenu) has been followed. */
    public static boolean gotoHandled;

    private static final String REMIND_PREFS = "trade_remind";

    /**
     * The new-share reminder {@code kind} of an account of trade {@code type}: 1 until it is set to
     * "0" today (the user closed it or saw it), so each reminder comes at most once a day.
     */
    public static int getNewStockRemindFlag(String type, String account, String kind) {
        String v = com.android.dazhihui.DzhApplication.getInstance().getSharedPreferences(REMIND_PREFS, Context.MODE_PRIVATE)
                .getString(type + "_" + account + "_" + kind + "_" + getCurrentDate(), "1");
        return "0".equals(v) ? 0 : 1;
    }

    public static void setNewStockRemindFlag(String type, String account, String value, String kind) {
        com.android.dazhihui.DzhApplication.getInstance().getSharedPreferences(REMIND_PREFS, Context.MODE_PRIVATE).edit()
                .putString(type + "_" + account + "_" + kind + "_" + getCurrentDate(), value).apply();
    }

    /** The winning-lot reminder of the account (see {@link #getNewStockRemindFlag}). */
    public static int getWinningRemindFlag(String type, String account) {
        return getNewStockRemindFlag(type, account, "winning");
    }

    public static void setWinningRemindFlag(String type, String account, String value) {
        setNewStockRemindFlag(type, account, value, "winning");
    }

    /** Tells which account is logged in after a login that started from a cleared account. */
    public static com.android.dazhihui.ui.widget.ConfirmDialog showAccountTipDialog() {
        com.android.dazhihui.ui.widget.ConfirmDialog dialog = new com.android.dazhihui.ui.widget.ConfirmDialog();
        dialog.setTitle("提示");
        dialog.setContentText("当前登录账号：" + formatAccount(account));
        dialog.setConfirmButton("确定", null);
        Activity activity = com.android.dazhihui.push.AppContext.getInstance().getCurrentActivity();
        if (activity != null) {
            dialog.showIn(activity);
        }
        return dialog;
    }

    /**
     * Goes on to what a home-page entry asked for before the trade login: the page kept in
     * {@link #pendingUrl} ("customer_check"), else the trade menu entry that {@code dynaMenu} names.
     */
    public static void openByGotoFlag(Activity activity, String gotoFlag, String dynaMenu) {
        if ("customer_check".equals(gotoFlag) && pendingUrl != null) {
            openLink(activity, pendingUrl);
            pendingUrl = null;
        } else if (dynaMenu != null && dynaMenu.length() > 0) {
            openFunctionByName(activity, dynaMenu);
        }
    }
}
