/*
 * Holds the on/off switches for a set of intraday alert types, loaded from the
 * "ShortThreadPreferences" file when the lazily created singleton is built and written back by
 * each setter. Per-type keys end with the user name, so logged-in users keep separate settings.
 * loadSettings picks different defaults depending on login state and two trade-right bits in the
 * user's limit mask. computeFlags folds the current switches into an integer bit mask, while
 * getLabel, formatValue and getColor turn numeric alert type codes into display text, value text
 * and colour. setEnabled toggles the master switch and announces the change through a local
 * broadcast.
 */
package com.android.dazhihui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.QuoteFormatter;

public class ShortThreadSettings {
   /**
    * Master switch, stored without a user suffix, so it is shared by every account on the device.
    */
   private boolean shortThreadSwitch = false;
   /**
    * Last mask built by computeFlags; overwritten on every call.
    */
   private int flags = 0;
   /**
    * volatile lets the double-checked creation in getInstance publish a fully constructed object
    * to other threads.
    */
   private static volatile ShortThreadSettings instance;
   private boolean hjfsEnabled;
   private boolean jsxdEnabled;
   private boolean dbmrEnabled;
   private boolean dbmcEnabled;
   private boolean jgchEnabled;
   private boolean jgthEnabled;
   private boolean fzdtbEnabled;
   private boolean dkzdtbEnabled;
   private boolean mdfdBuyEnabled;
   private boolean mdfdSellEnabled;
   private boolean ydmpBuyEnabled;
   private boolean ydmpSellEnabled;
   private boolean lszsEnabled;
   private boolean dyzsEnabled;
   private boolean jgchChartEnabled;
   private boolean jgthChartEnabled;
   /**
    * The application context supplied by getInstance; every preference read, write and broadcast
    * goes through it.
    */
   private Context context;

   private ShortThreadSettings(Context context) {
      this.context = context;
      // Field values are fixed at construction. A later login, logout or user switch takes effect
      // only after loadSettings is called again.
      this.loadSettings();
   }

   public static boolean hasTradeRight() {
      boolean hasRight;
      // Both bit 7 and bit 8 of the limit mask must be set. For example, a mask of 384 (bits 7 and
      // 8) gives true, while 128 (bit 7 only) gives false. The getter is called once per bit, so
      // the two bits come from separate reads.
      if ((int)(UserManager.getInstance().getLimitRight() >>> 7 & 1L) == 1 && (int)((UserManager.getInstance().getLimitRight() >>> 8 & 1L) & 1L) == 1) {
         hasRight = true;
      } else {
         hasRight = false;
      }

      return hasRight;
   }

   public static ShortThreadSettings getInstance() {
      if (instance == null) {
         synchronized(ShortThreadSettings.class) {
            if (instance == null) {
               instance = new ShortThreadSettings(DzhApplication.getInstance().getApplicationContext());
            }
         }
      }

      return instance;
   }

   public boolean getDbmrEnabled() {
      return this.dbmrEnabled;
   }

   public boolean getDkzdtbEnabled() {
      return this.dkzdtbEnabled;
   }

   public boolean getDyzsEnabled() {
      boolean enabled;
      if (this.dyzsEnabled) {
         enabled = true;
      } else {
         enabled = false;
      }

      return enabled;
   }

   public boolean getFzdtbEnabled() {
      return this.fzdtbEnabled;
   }

   public boolean getHjfsEnabled() {
      return this.hjfsEnabled;
   }

   public String getLabel(int type) {
      String label;
      // Type codes run from 0 to 23; any other value gives an empty label rather than an
      // exception.
      switch(type) {
      case 0:
         label = "大笔买入";
         break;
      case 1:
         label = "大笔卖出";
         break;
      case 2:
         label = "机构吃货";
         break;
      case 3:
         label = "机构吐货";
         break;
      case 4:
         label = "机构委买";
         break;
      case 5:
         label = "机构委卖";
         break;
      case 6:
         label = "火箭发射";
         break;
      case 7:
         label = "快速反弹";
         break;
      case 8:
         label = "高台跳水";
         break;
      case 9:
         label = "加速下跌";
         break;
      case 10:
         label = "封涨停板";
         break;
      case 11:
         label = "封跌停板";
         break;
      case 12:
         label = "打开涨停";
         break;
      case 13:
         label = "打开跌停";
         break;
      case 14:
         label = "有大卖盘";
         break;
      case 15:
         label = "有大买盘";
         break;
      case 16:
         label = "拉升指数";
         break;
      case 17:
         label = "打压指数";
         break;
      case 18:
         label = "买单分单";
         break;
      case 19:
         label = "卖单分单";
         break;
      case 20:
         label = "买入撤单";
         break;
      case 21:
         label = "卖出撤单";
         break;
      case 22:
         label = "买入新单";
         break;
      case 23:
         label = "卖出新单";
         break;
      default:
         label = "";
      }

      return label;
   }

   public boolean getJgchChartEnabled() {
      return this.jgchChartEnabled;
   }

   public boolean getJgchEnabled() {
      return this.jgchEnabled;
   }

   public boolean getJgthChartEnabled() {
      return this.jgthChartEnabled;
   }

   public boolean getJgthEnabled() {
      return this.jgthEnabled;
   }

   public boolean getJsxdEnabled() {
      return this.jsxdEnabled;
   }

   public boolean getLszsEnabled() {
      boolean enabled;
      if (this.lszsEnabled) {
         enabled = true;
      } else {
         enabled = false;
      }

      return enabled;
   }

   public boolean getMdfdBuyEnabled() {
      return this.mdfdBuyEnabled;
   }

   public boolean getMdfdSellEnabled() {
      return this.mdfdSellEnabled;
   }

   public boolean getYdmpBuyEnabled() {
      return this.ydmpBuyEnabled;
   }

   public boolean getYdmpSellEnabled() {
      return this.ydmpSellEnabled;
   }

   public boolean isDbmcEnabled() {
      return this.dbmcEnabled;
   }

   public boolean isEnabled() {
      boolean enabled;
      // Both the app-wide support flag from AppConfig and the stored master switch must be true;
      // setEnabled changes only the latter.
      if (AppConfig.isSupportDxjl() && this.shortThreadSwitch) {
         enabled = true;
      } else {
         enabled = false;
      }

      return enabled;
   }

   public String formatValue(int value, int type) {
      // Types without a case below keep this plain decimal text of value.
      String text = "" + value;
      switch(type) {
      case 6:
      case 9:
         // Types 6 and 9 get one-decimal formatting from QuoteFormatter plus a percent sign.
         text = QuoteFormatter.formatDecimal(value, 1) + "%";
         break;
      case 10:
      case 11:
      case 12:
      case 13:
         // Integer division truncates first, e.g. 1239 becomes 123 before it is formatted with two
         // decimals.
         text = QuoteFormatter.formatDecimal(value / 10, 2);
         break;
      case 16:
      case 17:
         // Adding 5 before dividing by 10 rounds to the nearest ten instead of truncating, so 1234
         // gives 123 and 1235 gives 124.
         text = QuoteFormatter.formatDecimal((value + 5) / 10, 2) + "点";
         break;
      case 18:
      case 19:
         // high byte and low 24 bits are shown as "count*volume"
         text = (value >> 24 & 255) + "*" + (value & 16777215);
         break;
      default:
         break;
      }

      return text;
   }

   /**
    * Returns a packed ARGB colour int. Types 0, 2, 6, 10, 12 and 15 share one fixed colour, and
    * types 1, 3, 9, 11, 13 and 14 share another, whatever the theme. The remaining types differ
    * only under LookFace.BLACK and otherwise fall through to the final return.
    */
   public int getColor(int type, LookFace lookFace) {
      int white = -1;
      switch(type) {
      case 0:
      case 2:
      case 6:
      case 10:
      case 12:
      case 15:
         return -1099463;
      case 1:
      case 3:
      case 9:
      case 11:
      case 13:
      case 14:
         return -11753174;
      case 4:
      case 5:
      case 18:
      case 19:
         // Under the BLACK theme types 4, 5, 18 and 19 get their own colour; in other themes they
         // break out to the final default.
         if (lookFace == LookFace.BLACK) {
            return -256;
         }
         break;
      case 7:
      case 8:
      case 16:
      case 17:
      case 20:
      case 21:
      case 22:
      case 23:
         if (lookFace == LookFace.BLACK) {
            return white;
         }
         break;
      default:
         // Unlisted types behave like the group above: the white value under BLACK, the final
         // value otherwise.
         if (lookFace == LookFace.BLACK) {
            return white;
         }
         break;
      }

      return -16777216;
   }

   public void loadSettings() {
      // Mode 0 is Context.MODE_PRIVATE.
      SharedPreferences prefs = this.context.getSharedPreferences("ShortThreadPreferences", 0);
      this.shortThreadSwitch = prefs.getBoolean("ShortThreadSwitch", false);
      String userName;
      if (UserManager.getInstance().isLogin()) {
         userName = UserManager.getInstance().getUserName();
      } else {
         // When logged out the suffix is empty, so keys such as "ShortThreadSwitchHJFS" carry no
         // user name. Logged in as "abc", the key becomes "ShortThreadSwitchHJFSabc".
         userName = "";
      }

      // The labelled block lets the trade-right branch skip the fallback assignments below through
      // break load.
      load: {
         if (UserManager.getInstance().isLogin()) {
            boolean tradeRight;
            if (hasTradeRight()) {
               tradeRight = true;
            } else {
               tradeRight = false;
            }

            if (tradeRight) {
               // With trade right, the order-related switches (DBMR, DBMC, YDMP, MDFD) and both
               // chart switches default to on, and the other alert switches default to off. Values
               // stored for this user override these defaults.
               this.hjfsEnabled = prefs.getBoolean("ShortThreadSwitchHJFS" + userName, false);
               this.jsxdEnabled = prefs.getBoolean("ShortThreadSwitchJSXD" + userName, false);
               this.dbmrEnabled = prefs.getBoolean("ShortThreadSwitchDBMR" + userName, true);
               this.dbmcEnabled = prefs.getBoolean("ShortThreadSwitchDBMC" + userName, true);
               this.ydmpBuyEnabled = prefs.getBoolean("ShortThreadSwitchYDMPBuy" + userName, true);
               this.ydmpSellEnabled = prefs.getBoolean("ShortThreadSwitchYDMPSell" + userName, true);
               this.mdfdBuyEnabled = prefs.getBoolean("ShortThreadSwitchMDFDBuy" + userName, true);
               this.mdfdSellEnabled = prefs.getBoolean("ShortThreadSwitchMDFDSell" + userName, true);
               this.jgchEnabled = prefs.getBoolean("ShortThreadSwitchJGCH" + userName, false);
               this.jgthEnabled = prefs.getBoolean("ShortThreadSwitchJGTH" + userName, false);
               this.jgchChartEnabled = prefs.getBoolean("ShortThreadSwitchJGCHCHART" + userName, true);
               this.jgthChartEnabled = prefs.getBoolean("ShortThreadSwitchJGTHCHART" + userName, true);
               this.fzdtbEnabled = prefs.getBoolean("ShortThreadSwitchFZDTB" + userName, false);
               this.dkzdtbEnabled = prefs.getBoolean("ShortThreadSwitchDKZDTB" + userName, false);
               this.lszsEnabled = prefs.getBoolean("ShortThreadSwitchLSZS" + userName, false);
               this.dyzsEnabled = prefs.getBoolean("ShortThreadSwitchDYZS" + userName, false);
               break load;
            }
         }

         // Reached when logged out or without trade right. The six trade-only switches are forced
         // off without reading their keys, and every other switch defaults to on.
         this.hjfsEnabled = prefs.getBoolean("ShortThreadSwitchHJFS" + userName, true);
         this.jsxdEnabled = prefs.getBoolean("ShortThreadSwitchJSXD" + userName, true);
         this.dbmrEnabled = false;
         this.dbmcEnabled = false;
         this.ydmpBuyEnabled = false;
         this.ydmpSellEnabled = false;
         this.mdfdBuyEnabled = false;
         this.mdfdSellEnabled = false;
         this.jgchEnabled = prefs.getBoolean("ShortThreadSwitchJGCH" + userName, true);
         this.jgthEnabled = prefs.getBoolean("ShortThreadSwitchJGTH" + userName, true);
         this.jgchChartEnabled = prefs.getBoolean("ShortThreadSwitchJGCHCHART" + userName, true);
         this.jgthChartEnabled = prefs.getBoolean("ShortThreadSwitchJGTHCHART" + userName, true);
         this.fzdtbEnabled = prefs.getBoolean("ShortThreadSwitchFZDTB" + userName, true);
         this.dkzdtbEnabled = prefs.getBoolean("ShortThreadSwitchDKZDTB" + userName, true);
         this.lszsEnabled = prefs.getBoolean("ShortThreadSwitchLSZS" + userName, true);
         this.dyzsEnabled = prefs.getBoolean("ShortThreadSwitchDYZS" + userName, true);
      }

   }

   public void notifyChanged() {
      // Skipped when no context is held. Receivers registered with LocalBroadcastManager for this
      // action see the change, within this process only.
      if (this.context != null) {
         androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("com.android.dazhihui.action.SHORT_THREAD_SWITCH_CHANGED"));
      }

   }

   // builds the subscription bit mask from the enabled switches
   public int computeFlags(boolean chart) {
      // Each switch adds a distinct power of two or, for FZDTB and DKZDTB, a pair of bits (3072 =
      // 1024 + 2048, 12288 = 4096 + 8192). The sums therefore never carry and act like bitwise OR.
      // Example: with only DBMR, DBMC and HJFS on, the result is 1 + 2 + 64 = 67.
      this.flags = 0;
      if (this.dbmrEnabled) {
         this.flags += 1;
      }

      if (this.dbmcEnabled) {
         this.flags += 2;
      }

      // The chart flag picks which pair of JGCH/JGTH switches feeds the 4 and 8 bits; the other
      // pair is ignored for this call.
      if (chart) {
         if (this.jgchChartEnabled) {
            this.flags += 4;
         }

         if (this.jgthChartEnabled) {
            this.flags += 8;
         }
      } else {
         if (this.jgchEnabled) {
            this.flags += 4;
         }

         if (this.jgthEnabled) {
            this.flags += 8;
         }
      }

      if (this.hjfsEnabled) {
         this.flags += 64;
      }

      if (this.jsxdEnabled) {
         this.flags += 512;
      }

      if (this.fzdtbEnabled) {
         this.flags += 3072;
      }

      if (this.dkzdtbEnabled) {
         this.flags += 12288;
      }

      // YDMP buy takes the higher bit 32768 and sell the lower 16384, the reverse of the MDFD pair
      // below.
      if (this.ydmpBuyEnabled) {
         this.flags += 32768;
      }

      if (this.ydmpSellEnabled) {
         this.flags += 16384;
      }

      if (this.lszsEnabled) {
         this.flags += 65536;
      }

      if (this.dyzsEnabled) {
         this.flags += 131072;
      }

      if (this.mdfdBuyEnabled) {
         this.flags += 262144;
      }

      if (this.mdfdSellEnabled) {
         this.flags += 524288;
      }

      // Values 16, 32, 128 and 256 are never added, so those bits are always clear in the result.
      return this.flags;
   }

   public void setDbmcEnabled(boolean enabled) {
      SharedPreferences prefs = this.context.getSharedPreferences("ShortThreadPreferences", 0);
      // Without login and trade right the call does nothing: neither the stored value nor the
      // field changes. This matches loadSettings forcing the switch off for such users.
      if (UserManager.getInstance().isLogin() && hasTradeRight()) {
         prefs.edit().putBoolean("ShortThreadSwitchDBMC" + UserManager.getInstance().getUserName(), enabled).commit();
         this.dbmcEnabled = enabled;
      }

   }

   public void setDbmrEnabled(boolean enabled) {
      SharedPreferences prefs = this.context.getSharedPreferences("ShortThreadPreferences", 0);
      if (UserManager.getInstance().isLogin() && hasTradeRight()) {
         prefs.edit().putBoolean("ShortThreadSwitchDBMR" + UserManager.getInstance().getUserName(), enabled).commit();
         this.dbmrEnabled = enabled;
      }

   }

   public void setDkzdtbEnabled(boolean enabled) {
      // No login or trade-right check here. The value is saved under the current getUserName
      // suffix and the field is updated immediately, with no broadcast.
      this.context.getSharedPreferences("ShortThreadPreferences", 0).edit().putBoolean("ShortThreadSwitchDKZDTB" + UserManager.getInstance().getUserName(), enabled).commit();
      this.dkzdtbEnabled = enabled;
   }

   public void setDyzsEnabled(boolean enabled) {
      this.context.getSharedPreferences("ShortThreadPreferences", 0).edit().putBoolean("ShortThreadSwitchDYZS" + UserManager.getInstance().getUserName(), enabled).commit();
      this.dyzsEnabled = enabled;
   }

   public void setEnabled(boolean enabled) {
      this.shortThreadSwitch = enabled;
      // Unlike the per-type setters, this one notifies listeners after saving.
      this.context.getSharedPreferences("ShortThreadPreferences", 0).edit().putBoolean("ShortThreadSwitch", this.shortThreadSwitch).commit();
      this.notifyChanged();
   }

   public void setFzdtbEnabled(boolean enabled) {
      this.context.getSharedPreferences("ShortThreadPreferences", 0).edit().putBoolean("ShortThreadSwitchFZDTB" + UserManager.getInstance().getUserName(), enabled).commit();
      this.fzdtbEnabled = enabled;
   }

   public void setHjfsEnabled(boolean enabled) {
      this.context.getSharedPreferences("ShortThreadPreferences", 0).edit().putBoolean("ShortThreadSwitchHJFS" + UserManager.getInstance().getUserName(), enabled).commit();
      this.hjfsEnabled = enabled;
   }

   public void setJgchEnabled(boolean enabled) {
      this.context.getSharedPreferences("ShortThreadPreferences", 0).edit().putBoolean("ShortThreadSwitchJGCH" + UserManager.getInstance().getUserName(), enabled).commit();
      this.jgchEnabled = enabled;
   }

   public void setJgchChartEnabled(boolean enabled) {
      this.context.getSharedPreferences("ShortThreadPreferences", 0).edit().putBoolean("ShortThreadSwitchJGCHCHART" + UserManager.getInstance().getUserName(), enabled).commit();
      this.jgchChartEnabled = enabled;
   }

   public void setJgthChartEnabled(boolean enabled) {
      this.context.getSharedPreferences("ShortThreadPreferences", 0).edit().putBoolean("ShortThreadSwitchJGTHCHART" + UserManager.getInstance().getUserName(), enabled).commit();
      this.jgthChartEnabled = enabled;
   }

   public void setJgthEnabled(boolean enabled) {
      this.context.getSharedPreferences("ShortThreadPreferences", 0).edit().putBoolean("ShortThreadSwitchJGTH" + UserManager.getInstance().getUserName(), enabled).commit();
      this.jgthEnabled = enabled;
   }

   public void setJsxdEnabled(boolean enabled) {
      this.context.getSharedPreferences("ShortThreadPreferences", 0).edit().putBoolean("ShortThreadSwitchJSXD" + UserManager.getInstance().getUserName(), enabled).commit();
      this.jsxdEnabled = enabled;
   }

   public void setLszsEnabled(boolean enabled) {
      this.context.getSharedPreferences("ShortThreadPreferences", 0).edit().putBoolean("ShortThreadSwitchLSZS" + UserManager.getInstance().getUserName(), enabled).commit();
      this.lszsEnabled = enabled;
   }

   public void setMdfdBuyEnabled(boolean enabled) {
      SharedPreferences prefs = this.context.getSharedPreferences("ShortThreadPreferences", 0);
      // Same gate as setDbmcEnabled: ignored unless logged in with trade right.
      if (UserManager.getInstance().isLogin() && hasTradeRight()) {
         prefs.edit().putBoolean("ShortThreadSwitchMDFDBuy" + UserManager.getInstance().getUserName(), enabled).commit();
         this.mdfdBuyEnabled = enabled;
      }

   }

   public void setMdfdSellEnabled(boolean enabled) {
      SharedPreferences prefs = this.context.getSharedPreferences("ShortThreadPreferences", 0);
      if (UserManager.getInstance().isLogin() && hasTradeRight()) {
         prefs.edit().putBoolean("ShortThreadSwitchMDFDSell" + UserManager.getInstance().getUserName(), enabled).commit();
         this.mdfdSellEnabled = enabled;
      }

   }

   public void setYdmpBuyEnabled(boolean enabled) {
      SharedPreferences prefs = this.context.getSharedPreferences("ShortThreadPreferences", 0);
      // Ignored unless logged in with trade right, like the other order-related switches.
      if (UserManager.getInstance().isLogin() && hasTradeRight()) {
         prefs.edit().putBoolean("ShortThreadSwitchYDMPBuy" + UserManager.getInstance().getUserName(), enabled).commit();
         this.ydmpBuyEnabled = enabled;
      }

   }

   public void setYdmpSellEnabled(boolean enabled) {
      SharedPreferences prefs = this.context.getSharedPreferences("ShortThreadPreferences", 0);
      // The key suffix is read again from UserManager at write time rather than cached in this
      // object.
      if (UserManager.getInstance().isLogin() && hasTradeRight()) {
         prefs.edit().putBoolean("ShortThreadSwitchYDMPSell" + UserManager.getInstance().getUserName(), enabled).commit();
         this.ydmpSellEnabled = enabled;
      }

   }
}
