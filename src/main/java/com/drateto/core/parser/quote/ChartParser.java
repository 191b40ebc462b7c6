package com.drateto.core.parser.quote;

import com.drateto.core.network.PushMessage;
import com.drateto.core.parser.ChartDataParser;
import com.drateto.core.parser.ResponseParser;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.KlineResponse;

/**
 * Reads the replies of the global-index and forex service (/giservice/tick and /giservice/line),
 * which carry the same data as the /tick and /line replies of the other markets. The symbol comes
 * back in the message's subject; its market is the text after the first dot.
 */
public class ChartParser {

    private static String marketOf(String symbol) {
        return symbol == null ? "" : symbol.substring(symbol.indexOf('.') + 1);
    }

    /** The ticks of /giservice/tick. */
    public BaseResponse parse(PushMessage message) {
        return ResponseParser.parseDetailResponse(message.code, marketOf(message.subject), null);
    }

    /** The minute chart of /giservice/line for a chart type (one day or five days). */
    public KlineResponse parse(PushMessage message, String chartType) {
        String symbol = message.subject;
        return ChartDataParser.parseChartResponse(message, symbol, chartType, marketOf(symbol), "");
    }
}
