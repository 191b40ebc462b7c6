/*
 * Static accessors that read indicator series from the object returned by a proxy's getProxy, not
 * from the proxy's own overrides. Each call fetches getProxy afresh, so a proxy can swap its
 * backing data between calls, and a null backing object makes any of these throw
 * NullPointerException.
 */
package com.android.dazhihui.ui.screen.chart;

public final class IndicatorProxyHelper {
    public static long[][] getProxyAvgCje(IndicatorDataProxy proxy) {
        // Each array is returned exactly as the backing object hands it over, with no copying in
        // this helper.
        return proxy.getProxy().getAvgCje();
    }

    public static long[][] getProxyAvgPrice(IndicatorDataProxy proxy) {
        return proxy.getProxy().getAvgPrice();
    }

    public static long[][] getProxyAvgVol(IndicatorDataProxy proxy) {
        return proxy.getProxy().getAvgVol();
    }

    public static int[][] getProxyKdj(IndicatorDataProxy proxy) {
        return proxy.getProxy().getKdj();
    }

    public static int[][] getProxyMacd(IndicatorDataProxy proxy) {
        return proxy.getProxy().getMacd();
    }

    public static int[][] getProxyDma(IndicatorDataProxy proxy) {
        return proxy.getProxy().getDma();
    }

    public static int[][] getProxyRsi(IndicatorDataProxy proxy) {
        return proxy.getProxy().getRsi();
    }

    public static int[] getProxyCci(IndicatorDataProxy proxy) {
        return proxy.getProxy().getCci();
    }

    public static int[][] getProxyWr(IndicatorDataProxy proxy) {
        return proxy.getProxy().getWr();
    }

    public static int[][] getProxyBias(IndicatorDataProxy proxy) {
        return proxy.getProxy().getBias();
    }
}
