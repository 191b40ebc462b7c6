/*
 * Opens the fund-trading screen matching a numeric function id, optionally carrying a security
 * code. A FundJump is built from an id and code, or from a query string such as
 * QSID=31201&code=000001, and getQuery rebuilds that string on demand. openFund and tryOpenFund
 * check the id with hasPermission, fill a Bundle, and start either the chosen activity or the
 * entrust flow. TradeUtils login state and tradeType, together with AppConfig switches, decide
 * which path is taken.
 */
package com.android.dazhihui.trade.config;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.FundActivity;
import com.android.dazhihui.ui.delegate.screen.FundActivityNew;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoEntrust;
import com.android.dazhihui.ui.delegate.screen.fund.ETFFundMenu;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.fund.IFundMenu;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundEntrustNew;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.OfferRepurchaseEntrustShanghai;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.n.OfferRepurchaseEntrustActivity;
import com.android.dazhihui.ui.delegate.screen.tianfufund.TianfuFundTradeFragment;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

public class FundJump {
    /**
     * Function id that selects the target screen; it stays 0 when a query string has no QSID pair.
     */
    private int qsId;
    /**
     * Either the text given to the query constructor or, for the id-based constructors, the string
     * built lazily by getQuery.
     */
    private String query;
    /**
     * Stays null when the query constructor finds no code pair; the one-argument int constructor
     * sets it to "".
     */
    private String code;

    public FundJump(int qsId) {
        this(qsId, "");
    }

    public FundJump(int qsId, String code) {
        this.qsId = qsId;
        this.code = code;
    }

    public FundJump(String query) {
        this.query = query;
        parseQuery();
    }

    /**
     * Five ids are always allowed. The ids 31200 to 31203 and 31300 to 31302 depend on AppConfig
     * switches, and every other id is refused.
     */
    public static boolean hasPermission(int qsId) {
        switch (qsId) {
            case 31801:
            case 31901:
            case 32001:
            case 32011:
            case 32031:
                return true;
            case 31200:
            case 31201:
            case 31202:
            case 31203:
                return AppConfig.isSupportTradeOpenFund();
            case 31300:
            case 31301:
            case 31302:
                return AppConfig.isSupportTradeIfund();
            default:
                return false;
        }
    }

    /**
     * Returns true when the request was dealt with here: null input, unsupported notice, entrust
     * flow started, or activity started. Returns false when the caller should handle it, which
     * happens when isOpen is false and login is needed.
     */
    private static boolean openFundPage(Context context, FundJump fJump, boolean isOpen) {
        if (context == null || fJump == null) return true;
        if (!fJump.isSupported()) {
            TradeUtils.showUnsupported(context);
            return true;
        }
        Resources resources = DzhApplication.getInstance().getResources();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The code, the id as text and the query go to every target screen; getQuery builds the
        // query here if the object was made from an id.
        bundle.putString("codes", fJump.getCode());
        bundle.putString("gotoFlag", fJump.getQsIdText());
        bundle.putString("DynaMenu", fJump.getQuery());
        boolean mustLogin = true;
        // Stays -1 when a screen can be opened directly. It is set to 0 by any case whose user is
        // not logged in or whose tradeType is not 0, which diverts to the entrust flow below.
        int entrust_mode = -1;
        switch (fJump.getQsId()) {
            case 31200:
                // Every case except 32031 repeats this check. Its break skips setting a target
                // class, so the intent stays empty and only the entrust path uses the bundle.
                if (!TradeUtils.isLoggedIn() || TradeUtils.tradeType != 0) {
                    entrust_mode = 0;
                    break;
                }
                if (AppConfig.isSupportFundVersionNew()) {
                    intent.setClass(context, FundActivityNew.class);
                } else {
                    intent.setClass(context, FundActivity.class);
                }
                break;
            case 31201:
                if (!TradeUtils.isLoggedIn() || TradeUtils.tradeType != 0) {
                    entrust_mode = 0;
                    break;
                }
                bundle.putInt("screenId", 0);
                // Either setting opens FundEntrustNew; this case and 31202 differ only in
                // screenId, 0 here and 1 there.
                if (AppConfig.isSupportFundVersionNew()) {
                    intent.setClass(context, FundEntrustNew.class);
                } else {
                    intent.setClass(context, FundEntrustNew.class);
                }
                break;
            case 31202:
                if (!TradeUtils.isLoggedIn() || TradeUtils.tradeType != 0) {
                    entrust_mode = 0;
                    break;
                }
                bundle.putInt("screenId", 1);
                if (AppConfig.isSupportFundVersionNew()) {
                    intent.setClass(context, FundEntrustNew.class);
                } else {
                    intent.setClass(context, FundEntrustNew.class);
                }
                break;
            case 31203:
                if (!TradeUtils.isLoggedIn() || TradeUtils.tradeType != 0) {
                    entrust_mode = 0;
                    break;
                }
                bundle.putInt("id_Mark", 11906);
                bundle.putString("name_Mark", context.getString(R.string.HZ_JJSH));
                bundle.putInt("mark_type", 3);
                intent.setClass(context, FundFragmentActivity.class);
                break;
            case 31300:
                if (!TradeUtils.isLoggedIn() || TradeUtils.tradeType != 0) {
                    entrust_mode = 0;
                    break;
                }
                intent.setClass(context, IFundMenu.class);
                break;
            case 31301:
                if (!TradeUtils.isLoggedIn() || TradeUtils.tradeType != 0) {
                    entrust_mode = 0;
                    break;
                }
                bundle.putString("name", context.getResources().getString(R.string.HZ_CNRG));
                intent.setClass(context, IFundMenu.class);
                break;
            case 31302:
                if (!TradeUtils.isLoggedIn() || TradeUtils.tradeType != 0) {
                    entrust_mode = 0;
                    break;
                }
                bundle.putString("name", context.getResources().getString(R.string.HZ_CNSG));
                intent.setClass(context, IFundMenu.class);
                break;
            case 31801:
                if (!TradeUtils.isLoggedIn() || TradeUtils.tradeType != 0) {
                    entrust_mode = 0;
                    break;
                }
                // Some labels come from the application's resources rather than from the passed
                // context.
                bundle.putString("name", resources.getString(R.string.ETFFundMenu_SingleMarketBuy));
                intent.setClass(context, ETFFundMenu.class);
                break;
            case 31901:
                if (!TradeUtils.isLoggedIn() || TradeUtils.tradeType != 0) {
                    entrust_mode = 0;
                    break;
                }
                bundle.putInt("mark_id", 0);
                bundle.putString("mark_name", resources.getString(R.string.HZ_HBJJSG));
                intent.setClass(context, TianfuFundTradeFragment.class);
                break;
            case 32001:
                if (!TradeUtils.isLoggedIn() || TradeUtils.tradeType != 0) {
                    entrust_mode = 0;
                    break;
                }
                bundle.putInt("id_Mark", 12308);
                bundle.putString("name_Mark", resources.getString(R.string.CashBaoMenu_ZJBLGDSZ));
                intent.setClass(context, CashBaoEntrust.class);
                break;
            case 32031:
                // Replaces the intent with one RedirectUtil resolves for 32031. There is no login
                // check, so this id never takes the entrust path.
                intent = RedirectUtil.resolveIntent(new RedirectServiceData(context, null, bundle, 0, 32031));
                break;
            case 32011:
                if (!TradeUtils.isLoggedIn() || TradeUtils.tradeType != 0) {
                    entrust_mode = 0;
                    break;
                }
                // Only the AppConfig flag picks the repurchase screen: the two listed flag values
                // share one activity, and all other values use OfferRepurchaseEntrustShanghai.
                if (AppConfig.getFlag() == 8647) {
                    intent.setClass(context, OfferRepurchaseEntrustActivity.class);
                } else if (AppConfig.getFlag() == 8621) {
                    intent.setClass(context, OfferRepurchaseEntrustActivity.class);
                } else {
                    intent.setClass(context, OfferRepurchaseEntrustShanghai.class);
                }
                break;
            default:
                mustLogin = false;
                break;
        }
        // Example: tryOpenFund with id 31300 while logged out sets entrust_mode 0 and returns
        // false without starting anything. openFund in the same state adds entrust_mode to the
        // bundle and starts the entrust flow with the current tradeType.
        if (entrust_mode != -1) {//委托业务
            if (isOpen) {
                bundle.putInt("entrust_mode", entrust_mode);
                TradeUtils.startEntrust(TradeUtils.tradeType, entrust_mode, context, bundle);
                return true;
            }
            return false;
        }
        // mustLogin is false only in the default case, which returns without starting anything.
        if (!mustLogin) return mustLogin;
        // Extras are attached after the switch so that the entries each case added go with the
        // intent.
        intent.putExtras(bundle);
        context.startActivity(intent);
        return mustLogin;
    }

    /**
     * 判断并打开基金功能
     */
    public static boolean openFund(Context context, FundJump fJump) {
        return openFundPage(context, fJump, true);
    }


    /**
     * 判断并打开基金功能，未登录时不进入委托
     */
    public static boolean tryOpenFund(Context context, FundJump fJump) {
        return openFundPage(context, fJump, false);
    }

    /**
     * Splits on & and then on =, so QSID=31201&code=000001 gives qsId 31201 and code "000001".
     * Pairs without a value and unknown keys are skipped, and a later duplicate key overwrites an
     * earlier one.
     */
    private void parseQuery() {
        if (query != null) {
            String[] strings = query.split("&");
            for (String str : strings) {
                String[] args = str.split("=");
                if (args.length > 1) {
                    if (args[0].equals("QSID")) {
                        qsId = Functions.toInt(args[1]);
                    } else if (args[0].equals("code")) {
                        code = args[1];
                    }
                }
            }
        }
    }

    private void buildQuery() {
        StringBuilder sb = new StringBuilder(30);
        // For qsId 31200 and code "" this gives QSID=31200&code=; a null code is appended as the
        // text null.
        sb.append("QSID=").append(qsId).append("&code=").append(code);
        query = sb.toString();
    }

    public int getQsId() {
        return qsId;
    }

    public String getQsIdText() {
        return String.valueOf(qsId);
    }

    public String getCode() {
        return code;
    }

    /**
     * Built on the first call when no query was given, then kept in query.
     */
    public String getQuery() {
        if (query == null) {
            buildQuery();
        }
        return query;
    }

    /**
     * Delegates to hasPermission, so support depends only on the id.
     */
    public boolean isSupported() {
        return hasPermission(qsId);
    }
}
