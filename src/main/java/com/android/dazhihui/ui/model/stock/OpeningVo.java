/*
 * Public-field holder: OpeningVo wraps an OpeningData, which carries an Id and a list of
 * OpeningInfo entries with Result, Msg and ClickURL.
 */
package com.android.dazhihui.ui.model.stock;

import java.util.List;

public class OpeningVo {
   public OpeningData Data;
   public String Qid;
   public String Err;
   public String Counter;

   public static class OpeningInfo {
      public int Result;
      public String Msg;
      public String ClickURL;
   }

   public static class OpeningData {
      public int Id;
      public List<OpeningInfo> RepDataWinAtOpenTodayInfo;
   }
}
