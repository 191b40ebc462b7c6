/*
 * Holds quote items with FQItem and GBItem lists; the first two lists are copy-on-write, so
 * readers iterate over a snapshot while a writer copies.
 */
package com.drateto.core.response;

import com.drateto.core.OHLCItem;
import com.drateto.core.parser.FQItem;
import com.drateto.core.parser.GBItem;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class FQListResponse extends BaseResponse {
    public CopyOnWriteArrayList<OHLCItem> quotes;
    public CopyOnWriteArrayList<FQItem> fqItems;
    public ArrayList<GBItem> gbItems;
}
