/*
 * Classifies security codes and quote items by market, board and instrument kind, mostly by
 * suffix, prefix, length or a type code, plus a time-formatting helper. Some checks also read
 * shared state: TradeTimeConfig, DeviceInfo switches and NetworkManager.siteMap. Most checks
 * return false for a null or empty code instead of throwing.
 */
package com.drateto.core.util;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.QuoteItem;
import com.drateto.core.TradeInfo;
import com.drateto.core.TradeTimeConfig;
import com.drateto.core.network.NetworkManager;

import java.util.concurrent.ConcurrentMap;

public class MarketCodeUtils {
    /**
     * A non-empty market decides alone, accepting only "sh" or "sz". The code suffix is checked
     * only when market is empty, so a code ending in "sh" with market "hk" gives false.
     */
    public static boolean isAShare(QuoteItem item) {
        if (item != null) {
            if (!TextUtils.isEmpty(item.market)) {
                if(item.market.equals("sh") || item.market.equals("sz")) {
                    return true;
                }
            } else {
                return hasAShareSuffix(item.code);
            }
        }
        return false;
    }

    /**
     * True when TradeTimeConfig has an sz entry for the code with a non-null afterTrading value.
     */
    public static boolean hasSecurityInfo(String code) {
        TradeInfo t = TradeTimeConfig.findStockInfo("sz", code);
        return t != null && t.afterTrading != null;
    }


    public static boolean isHkSpecial(String code, String type) {
        return !TextUtils.isEmpty(code) && code.contains("hk")
                && "1400".equals(type);
    }

    public static boolean isBjMarket(String code) {
        return !TextUtils.isEmpty(code) && code.endsWith(".bj");
    }

    /**
     * A non-empty type decides alone, and only "3002" matches. Without a type, any 11-character
     * .sh or .sz code counts.
     */
    public static boolean isSmeBoard(String code, String type) {
        if (!TextUtils.isEmpty(type)) {
            return "3002".equals(type) ;

        } else {
            return isShStock(code) || isSzStock(code);
        }
    }

    /**
     * Dotted codes are matched case-sensitively by exchange suffix. Undotted codes are lower-cased
     * first and matched by prefix, so both "SHFE..." and "shfe..." match.
     */
    public static boolean isFutures(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        if (code.contains(".")) {
            return code.endsWith("dce") || code.endsWith("czce")
                    || code.endsWith("shfe") || code.endsWith("ine")
                    || code.endsWith("cff");

        } else {
            code = code.toLowerCase();
            return code.startsWith("dce") || code.startsWith("czce")
                    || code.startsWith("shfe") || code.startsWith("ine")
                    || code.startsWith("cff");
        }

    }

    /**
     * Requires both arguments, a market of sh or sz, and a type that is neither 1400 nor 3002.
     */
    public static boolean isAShareNormal(String marketCode, String type) {
        if ((!TextUtils.isEmpty(marketCode) && !TextUtils.isEmpty(type))
            && ("sh".equals(marketCode) || "sz".equals(marketCode))) {
            return !"1400".equals(type) && !"3002".equals(type);
        } else {
            return false;
        }
    }

    public static boolean isHkStock(String code) {
        return !TextUtils.isEmpty(code) && code.endsWith(".hk");
    }


    /**
     * True only when the "shopt" switch reports disabled and the code is an 11-character .sh code.
     */
    public static boolean isShOption(String code) {
        return DeviceInfo.isDisabled("shopt") && isShStock(code);
    }

    public static boolean isSzOption(String code) {
        return DeviceInfo.isDisabled("szopt") && isSzStock(code);
    }

    public static boolean isSpecialBoardCode(String code) {
        return "1400".equals(code) || "1410".equals(code);
    }

    public static boolean isBlockCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        if (code.endsWith("bk")) {
            return true;
        }
        return false;
    }

    public static boolean isCachedShCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }

        // A code ending in "sh", with or without a dot, counts only if NetworkManager.siteMap is
        // set and has it as a key.
        if (code.endsWith("sh")) {
            ConcurrentMap<String, String> siteMap = NetworkManager.siteMap;
            if (siteMap != null) {
                return siteMap.containsKey(code);
            }
        }

        return false;
    }

    public static boolean isShStock(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }

        // Exactly eleven characters are required, meaning eight before ".sh".
        return code.endsWith(".sh") && code.length() == 11;
    }

    public static boolean hasAShareSuffix(String code) {
        return !TextUtils.isEmpty(code) && (code.endsWith("sh") || code.endsWith("sz"));
    }

    /**
     * Matches only "1006", or "1004" when hasSecurityInfo finds an sz entry for it.
     */
    public static boolean isSpecialIndex(String code) {
        return "1006".equals(code)
                || ("1004".equals(code) && hasSecurityInfo(code));
    }

    public static boolean isSzStock(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }

        return code.endsWith(".sz") && code.length() == 11;
    }

    /** 全球指数（gi）与外汇（fe）的代码，如 "dji.gi"、"usdcny.fe"。 */
    public static boolean isGiFeCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        code = code.toLowerCase();
        // After lower-casing, dotted codes match by suffix and undotted codes by a gi or fe
        // prefix.
        if (code.contains(".")) {
            return code.endsWith(".gi") || code.endsWith(".fe");
        }
        return code.startsWith("gi") || code.startsWith("fe");
    }

    /** 时间 "HHmm" 为 "HH:mm"；已含冒号或不足四位的原样返回。 */
    public static String toColonFormat(String time) {
        if (TextUtils.isEmpty(time) || time.contains(":") || time.length() < 4) {
            return time;
        }
        // The last two characters become the minutes: "0930" gives "09:30", and a longer input
        // such as "12345" gives "123:45".
        return time.substring(0, time.length() - 2) + ":" + time.substring(time.length() - 2);
    }
}
