/*
 * Pairs one server address with the set of market codes served at that address.
 */
package com.drateto.core.bean;

import java.util.HashSet;

/**
 * <p>Des:交易所 网址 </p>
 */

public class SiteFilter {
    String ip;
    HashSet<String> markets;

    public SiteFilter() {
        this.markets = new HashSet<>();
    }

    /**
     * Starts the market set with the single given market. getMarkets returns this same mutable
     * set, so further markets can be added through it or merged in by equals.
     */
    public SiteFilter(final String market, final String ip) {
        markets = new HashSet<>();
        markets.add(market);
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public HashSet<String> getMarkets() {
        return markets;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || SiteFilter.class != obj.getClass()) {
            return false;
        } else {
            if (ip == null || markets == null) {
                return true;
            }
            SiteFilter info = (SiteFilter) obj;
            if (info.getIp() == null) {
                return true;
            }
            // When both addresses match after trimming surrounding whitespace, this filter's
            // markets are added into the other filter's set before returning true. Comparing two
            // filters for one address therefore merges their markets into the argument.
            if (ip.trim().equals(info.getIp().trim())) {
                info.getMarkets().addAll(markets);
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (ip == null || markets == null) {
            return -1;
        }
        return ip.hashCode();
    }

    @Override
    public String toString() {
        return "SiteFilterBean{" +
                "market='" + markets +
                "', ip=" + ip +
                '}';
    }
}
