/*
 * Chooses the InfoFiller for a stock's detail panel by testing its code, type, market, extend
 * rank, transfer way and extended status against an ordered chain of rules. Each call returns a
 * new filler. The first rule that matches wins, so reordering branches changes which filler a
 * stock gets. Stocks that match no rule get ExtendedFieldFiller.
 */
package com.android.dazhihui.ui.screen.stock.fillers;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppConfig;

/**
 * 详情面板填充器工厂
 */
public class InfoFillerFactory {

    /**
     * 根据股票类型和市场类型创建对应的填充器
     */
    public static InfoFiller create(StockVo stock) {
        int type = stock.getType();
        int market = stock.getMarketType();
        int type2 = stock.getStockExtendRank();
        int cdrSwitch = stock.getTransferWay();
        long extendedStatus = stock.getStockExtendedStatus();

        // Full-detail codes always win. Three-market stocks that Functions does not support also
        // go here, but only while that config switch is on.
        if (Functions.isFullDetailCode(stock.getCode()) || (AppConfig.isSupportThreemarketStock20200107() && Functions.isThreeMarket(market) && !Functions.isSupportedThreeMarketStock(stock))) {
            return new DetailFieldsFull();
        } else if (AppConfig.isSupportNewThreeMarketAfterRuleChange20180501() && Functions.isNewThirdBoard(type, market) && (type2 == 1 || type2 == 2) && cdrSwitch > 0) {
            return new DetailFieldsMinFive();
        } else if (Functions.isNewThirdBoard(type, market) && (type2 == 1 || type2 == 2) && cdrSwitch > 0) {
            return new DetailFieldsNewThird();
        } else if (Functions.isCdr(stock)) {
            return new CdrFiller();
        } else if (Functions.usesDelegatingDetail(stock)) {
            return new DelegatingFieldFiller();
        } else if (Functions.isGdr(extendedStatus)) {
            return new GdrFieldFiller();
        } else if (stock.getStockChartDetailLabels() != null && Functions.hasExtendedLabels(extendedStatus)) {
            return new DefaultFiller();
        } else if (type == 0 && Functions.isQuoteDetailCode(stock.getCode())) {
            return new QuoteDetailFiller();
        } else if (Functions.isFundType(type) && type != 10 && type != 42) {
            return new PremiumFundFiller();
        } else if (Functions.isValuationType(type, market)) {
            return new ValuationFiller();
        } else if (type == 15) {
            return new ExtendedInfoFiller();
        } else if (type == 3 || (!AppConfig.isType12DefaultDetailEnabled() && type == 12)) {
            return new StockFieldFiller();
        } else if (type2 == 140) {
            return new NormalInfoFiller();
        } else {
            return new ExtendedFieldFiller();
        }
    }
}
