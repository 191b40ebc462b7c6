/*
 * Maps a pushed symbol to a numeric type by its suffix and hands it, together with its value
 * string, to a fixed chain of handlers. The chain starts at QuotePushHandler and ends at
 * PushHandler. A single eagerly created instance holds both the chain and the name-to-code table.
 */
package com.drateto.core.handler;

import java.util.HashMap;
import java.util.Map;

public class QuoteDispatcher {
    /**
     * Created when the class loads; getInstance returns this same object every time.
     */
    private static QuoteDispatcher INSTANCE = new QuoteDispatcher();
    private Map<String, Integer> typeCodes;

    /**
     * Field initializers run before the constructor body, so the chain is built before typeCodes
     * is filled; buildChain does not read typeCodes.
     */
    private BaseTaskHandler chain = buildChain();

    private QuoteDispatcher() {
        BaseTaskHandler terminator = new TerminalHandler(-1);

        // initTypeCodes assigns the field itself and also returns it, so this assignment stores
        // the same map.
        typeCodes = initTypeCodes();
    }

    public static QuoteDispatcher getInstance(){
        return INSTANCE;
    }

    // 构建处理链：报价 -> tick -> 逐笔成交 -> 明细 -> 明细队列 -> 分时委托 -> 缺价回补 -> 清除
    private BaseTaskHandler buildChain(){
        // Each handler gets the code that typeIdOf yields for its data, e.g. 7 for "clear" here.
        // The setNext calls below link them in ascending code order from 0 to 7.
        BaseTaskHandler pushHandler = new PushHandler(7);
        BaseTaskHandler quoteHandler = new QuoteDispatcher2(6);
        BaseTaskHandler extendHandler = new ExtendedTickHandler(5);
        BaseTaskHandler tickDetailHandler = new OrderDetailHandler(4);
        BaseTaskHandler thousandsHandler = new BuySellHandler(3);
        BaseTaskHandler tickHandler = new TimeTickHandler(1);
        BaseTaskHandler tradeTickHandler = new TradeTickHandler(2);
        BaseTaskHandler chain = new QuotePushHandler(0);

        chain.setNext(tickHandler);
        tickHandler.setNext(tradeTickHandler);
        tradeTickHandler.setNext(thousandsHandler);
        thousandsHandler.setNext(tickDetailHandler);
        tickDetailHandler.setNext(extendHandler);
        extendHandler.setNext(quoteHandler);
        quoteHandler.setNext(pushHandler);

        return chain;
    }

    private Map<String, Integer> initTypeCodes(){
        typeCodes = new HashMap<>(16);

        typeCodes.put("quote", 0); //某个合约的报价
        typeCodes.put("tick", 1); //某个合约的分笔数据
        typeCodes.put("tick_detail", 2); //某个合约的逐笔成交
        typeCodes.put("thousands", 3); //某个合约的明细
        typeCodes.put("thousands_queue", 4); //某个合约的明细队列
        typeCodes.put("tick_entrust", 5); //某个合约的分时委托明细
        typeCodes.put("tick_restore", 6);//某个合约的缺价回补tick
        typeCodes.put("clear", 7); //清除

        return typeCodes;
    }

    /**
     * Suffix tests run in order and the first match wins. The "$" test must precede the plain
     * "_bs" test, otherwise "600000$2_bs" would get 3 instead of 4. Unmatched symbols such as
     * "600000" or "600000_trade" fall back to quote (0).
     */
    private int typeIdOf(String symbol){
        final int type;
        if(symbol.endsWith("_ti")){
            type = typeCodes.get("tick");
        } else if(symbol.endsWith("_t")){
            type = typeCodes.get("tick_detail");
        } else if(symbol.contains("$") && symbol.endsWith("_bs")){
            type = typeCodes.get("thousands_queue");
        } else if(symbol.endsWith("_bs")){
            type = typeCodes.get("thousands");
        } else if(symbol.endsWith("_e")){
            type = typeCodes.get("tick_entrust");
        } else if(symbol.endsWith("_te")){
            type = typeCodes.get("tick_restore");
        } else if("clear=true".equals(symbol)){
            type = typeCodes.get("clear");
        }else {
            type = typeCodes.get("quote");
        }

        return type;
    }

    public QuotePushHandler getChain(){
        return (QuotePushHandler) chain;
    }


    /**
     * The type depends only on the symbol. The arguments are then passed to handle in its
     * symbol-first order, with valueString untouched.
     */
    public void dispatch(String valueString, String symbol){
        int type = typeIdOf(symbol);
        chain.handle(symbol, valueString, type);
    }
}
