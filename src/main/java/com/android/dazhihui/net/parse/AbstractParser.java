/*
 * Narrows Parser to take a TradePacket as input and yield a HolderResult subtype.
 */
package com.android.dazhihui.net.parse;

import com.android.dazhihui.net.Parser;
import com.android.dazhihui.trade.protocol.TradePacket;

public abstract class AbstractParser<R extends HolderResult> implements Parser<TradePacket, R> {
}
