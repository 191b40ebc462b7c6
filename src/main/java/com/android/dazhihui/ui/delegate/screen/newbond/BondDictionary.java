/*
 * Lookup tables that map the Chinese display labels of bond business types and counterparty types
 * to their code strings; BondUtils searches them by value to turn a code back into its label.
 */
package com.android.dazhihui.ui.delegate.screen.newbond;

import android.util.Pair;

import java.util.Map;

public interface BondDictionary {

    /**
     * Interface fields are implicitly public static final, but the map itself is a HashMap with
     * unspecified iteration order; every code here is unique, so a reverse lookup finds at most
     * one label.
     */
    Map<String, String> businessTypes = com.blankj.utilcode.util.MapUtils.newHashMap(new Pair<String, String>("自营", "1"),
            new Pair<String, String>("资管", "2"),
            new Pair<String, String>("机构经纪", "3"),
            new Pair<String, String>("个人经纪", "4")
    );

    /**
     * Codes are not contiguous ("1", then "101" to "106"), so lookups must go by exact string
     * match, never by position.
     */
    Map<String, String> counterpartyTypes = com.blankj.utilcode.util.MapUtils.newHashMap(new Pair<String, String>("个人投资者", "1"),
            new Pair<String, String>("交易所", "101"),
            new Pair<String, String>("会员", "102"),
            new Pair<String, String>("机构投资者", "103"),
            new Pair<String, String>("自营交易", "104"),
            new Pair<String, String>("流动性服务提供商", "105"),
            new Pair<String, String>("结算公司", "106")
    );

}
