/*
 * Turns a quote reply into a QuoteResponse for the caller, choosing one of two indexed parsers by
 * market and permission. For "hk", the message remark chooses the parser, and a missing remark
 * becomes a permission error. Other markets use the MarketLevelManager code check instead. When
 * the first parsed quote is an SME-board item, the owning KLineRequest2 is asked for a full quote,
 * and KlineResponseCallback finishes and delivers the response. Otherwise the response goes
 * straight to the caller.
 */
package com.drateto.core.request;

import com.drateto.core.QuoteItem;
import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.bean.error.ErrorInfo;
import com.drateto.core.network.PushMessage;
import com.drateto.core.network.ResultHandler;
import com.drateto.core.parser.ResponseParser;
import com.drateto.core.response.QuoteResponse;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.util.MarketCodeUtils;

class KlineHttpCallback extends ResultHandler {

    /**
     * The owning request is used for errors and for the follow-up full quote.
     * KlineResponseCallback reaches this field and callback through this object.
     */
    final KLineRequest2 owner;
    final int[] fieldIds;
    final int[] extraIds;
    final String select;
    final String market;
    final ResponseCallback callback;

    KlineHttpCallback(KLineRequest2 owner, String market, ResponseCallback callback,
                      int[] fieldIds, int[] extraIds, String select) {
        this.owner = owner;
        this.market = market;
        this.callback = callback;
        this.fieldIds = fieldIds;
        this.extraIds = extraIds;
        this.select = select;
    }

    @Override
    public void onMessage(PushMessage msg) {

        QuoteResponse response;

        if (market.equalsIgnoreCase("hk")) {
            // A null remark is treated as lacking HK permission. Error -8 is dispatched and
            // nothing is parsed.
            if (msg.remark == null) {
                owner.dispatchError(callback, -8, "抱歉,您无该股票类型权限");
                return;
            } else{
                if("hk10".equalsIgnoreCase(msg.remark)){
                    response = ResponseParser.parseIndexedResponseAlt(fieldIds, extraIds, msg.code);
                }else{
                    response = ResponseParser.parseIndexedResponse(fieldIds, extraIds, msg.code);
                }
            }
        } else {
            // "bj" always takes the plain parser, even when its code is enabled.
            if(MarketLevelManager.getInstance().isCodeEnabled(market)
                    && !market.equals("bj")) {
                response = ResponseParser.parseIndexedResponseAlt(fieldIds, extraIds, msg.code);
            } else {
                response = ResponseParser.parseIndexedResponse(fieldIds, extraIds, msg.code);
            }

            // 需要补充关联证券行情时再查询一次
            if(response.quotes !=null && response.quotes.size()>0){
                // Only the first quote is examined. A null or empty list skips the
                // related-security lookup.
                if (MarketCodeUtils.isSmeBoard(response.quotes.get(0).code, response.quotes.get(0).unit)) {
                    QuoteItem item = response.quotes.get(0);
                    // The caller's callback is not invoked here. KlineResponseCallback fills in
                    // the related quote and delivers this response.
                    owner.requestQuoteFull(item.objectID, select, fieldIds, extraIds, new KlineResponseCallback(this,response));
                    return;
                }
            }
        }

        this.callback.onResponse(response);
    }

    @Override
    public void onError(ErrorInfo error) {
        owner.dispatchError(this.callback, error);
    }
}
