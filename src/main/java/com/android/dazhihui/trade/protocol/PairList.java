/*
 * Queue of name/value string pairs. add inserts each pair, passed through Functions.nonNull, at
 * the front, so pop, which removes the last entry, returns the oldest pair first and throws on an
 * empty list.
 */
package com.android.dazhihui.trade.protocol;

import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class PairList {
  private ArrayList<String[]> entries = new ArrayList<String[]>();
  
  public PairList() {}
  
  public PairList add(String name, String value) {
    entries.add(0, new String[] { Functions.nonNull(name), Functions.nonNull(value) });
    return(this);
  }
  
  public ArrayList<String[]> getEntries() {
    return entries;
  }
  
  public String[] pop() {
    return entries.remove(entries.size() - 1);
  }
}
