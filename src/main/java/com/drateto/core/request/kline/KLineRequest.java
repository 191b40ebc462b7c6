package com.drateto.core.request.kline;

import com.drateto.core.OHLCItem;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A minute chart as KLineParser decodes it from a push or from the history text: the bars, the
 * chart's date and trading minutes, its largest volume and the first bar's close.
 */
public class KLineRequest {
    public String dataTime;
    public String tradeMinutes;
    public CopyOnWriteArrayList<OHLCItem> items;
    public float maxVolume;
    public float firstClosePrice;
}
