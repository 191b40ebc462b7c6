package com.android.dazhihui.ui.screen.stock.market;

/**
 * 板块行情页签：行情页（MarketStockFragment）的板块页，即板块市场 PlateScreen。
 */
public class PlateMarketFragment extends PlateScreen {
}
