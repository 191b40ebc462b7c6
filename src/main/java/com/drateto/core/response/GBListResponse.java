/*
 * Carries GBItem entries in a plain ArrayList and FQItem entries in a copy-on-write list.
 */
package com.drateto.core.response;

import com.drateto.core.parser.FQItem;
import com.drateto.core.parser.GBItem;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class GBListResponse extends BaseResponse {
    public ArrayList<GBItem> gbItems;
    public CopyOnWriteArrayList<FQItem> fqItems;
}
