/*
 * Groups market codes with site strings as SiteFilter entries in this set, and records each
 * accepted code in a concurrent map that maps the code to itself.
 */
package com.drateto.core.util;

import com.drateto.core.bean.SiteFilter;
import com.drateto.core.auth.PingController;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class CodePairSet extends HashSet<SiteFilter> {

    /**
     * Null until the first accepted code, so getCodes can return null.
     */
    private ConcurrentHashMap<String, String> codes;

    public boolean addCodePairs(String code, String[] sites) {
        // A code failing isMarketKey, or a null or empty site array, adds nothing. Sites failing
        // isNonTcpAddress are skipped later, but the code is still recorded and true is returned.
        if (!PingController.isMarketKey(code) || sites == null || sites.length == 0) {
            return false;
        }

        if (codes == null) {
            codes = new ConcurrentHashMap<>();
        }
        codes.put(code, code);

        for (String site : sites) {
            if (PingController.isNonTcpAddress(site)) {
                add(new SiteFilter(code, site));
            }
        }
        return true;
    }

    public ConcurrentHashMap<String, String> getCodes() {
        return codes;
    }
}
