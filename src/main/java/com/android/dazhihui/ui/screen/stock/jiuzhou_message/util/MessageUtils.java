/*
 * Static helpers for the message center: scanning unread flags, formatting message times, mapping
 * a push type number to an icon and a label, and turning a message's redirect data into a bundle
 * for RedirectUtil to resolve into a jump. Types 0, 1, 2, 10, 11, 12, 13 and 14 have their own
 * cases; any other type falls to a default.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.util;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.google.gson.internal.LinkedTreeMap;

import com.android.dazhihui.R;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.trade.config.RedirectUtil;
import com.android.dazhihui.trade.config.RedirectServiceData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtils {

  public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

  /**
   * Tests the value stored at each index 0..size()-1 by passing the index to array.valueAt.
   */
  public static boolean containsValue(SparseIntArray array, int targetValue) {
    for (int i = 0; i < array.size(); i++) {
      int value = array.valueAt(i);
      if (value == targetValue) {
        return true;
      }
    }
    return false;
  }

  /**
   * Walks back from the end, and stops at the first message whose unread flag is 0. Any status
   * other than 0 or 1 is skipped without stopping the walk. Returns the smallest index of the
   * trailing status-1 messages, or -1 if there are none or the list is empty. Example: statuses
   * [1,0,1,2,1] give 2.
   */
  public static int findLastUnreadIndex(List<AppContext.PushMessage> messages) {
    int lastUnreadIndex = -1;
    for (int i = messages.size() - 1; i >= 0; i--) {
      if (messages.get(i).unread == 1) {
        lastUnreadIndex = i;
      } else {
        if (messages.get(i).unread == 0) {
          break;
        }
      }
    }
    return lastUnreadIndex;
  }

  /**
   * Picks the coarsest unit that fits: a gap of at least 24 hours prints month-day and time,
   * otherwise whole hours, otherwise whole minutes. Example: 90 minutes ago gives hours 1 and
   * "1小时前". 45 seconds ago gives minutes 0 and the fixed text on the minutes == 0 branch.
   */
  public static String formatRelativeTime(long timestamp) {
    long diff = System.currentTimeMillis() - timestamp;
    // Integer division truncates, so with 1000*60*60*24 = 86,400,000 ms per day, a gap of
    // 86,399,999 ms gives 0 days.
    int days = (int) (diff / (1000 * 60 * 60 * 24));
    if (days >= 1) {
      try {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        return sdf.format(new Date(timestamp));
      } catch (Exception e) {
        e.printStackTrace();
        return "";
      }
    }
    int hours = (int) (diff / (1000 * 60 * 60));
    if (hours > 0) {
      return hours + "小时前";
    }
    int minutes = (int) (diff / (1000 * 60));
    if (minutes == 0) {
      return "刚刚";
    }
    return minutes + "分钟前";
  }

  /**
   * Types 0, 1, 2, 10 and the default all map to the price warning drawable; only types 11 to 14
   * have icons of their own.
   */
  public static int getIconForType(int type) {
    switch (type) {
      case 0:
        return R.drawable.stock_price_warn_icon;
      case 1:
        return R.drawable.stock_price_warn_icon;
      case 2:
        return R.drawable.stock_price_warn_icon;
      case 10:
        return R.drawable.stock_price_warn_icon;
      case 11:
        return R.drawable.investmentsecretary_icon;
      case 12:
        return R.drawable.tradingassistant_icon;
      case 13:
        return R.drawable.new_tips_icon;
      case 14:
        return R.drawable.system_news_icon;
      default:
        return R.drawable.stock_price_warn_icon;
    }
  }

  /**
   * Types 0 and 10 return the same label, and any type without a case gets the default label.
   */
  public static String getTypeName(int type) {
    switch (type) {
      case 0:
        return "股价预警";
      case 1:
        return "自选股预警";
      case 2:
        return "公告消息";
      case 10:
        return "股价预警";
      case 11:
        return "投资小秘书";
      case 12:
        return "交易助手";
      case 13:
        return "打新贴士";
      case 14:
        return "系统消息";
      default:
        return "公共消息";
    }
  }

  /**
   * Does nothing when messageInfo is null. Empty strings are left out of the bundle rather than
   * stored, so the receiver sees them as absent.
   */
  public static void sendJumpMessage(
      String title, String name, String time, String des, AppContext.MessageInfo messageInfo) {
    if (messageInfo == null) {
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putInt("GroupSubType", messageInfo.getSubType());
    if (!TextUtils.isEmpty(title)) {
      bundle.putString("title", title);
    }
    if (!TextUtils.isEmpty(name)) {
      bundle.putString("name", name);
    }
    if (!TextUtils.isEmpty(time)) {
      bundle.putString("time", time);
    }
    if (!TextUtils.isEmpty(des)) {
      bundle.putString("des", des);
    }
    if (!TextUtils.isEmpty(messageInfo.getNumber())) {
      bundle.putString("number", messageInfo.getNumber());
    }
    Object contentObj = messageInfo.getRedirectData();
    if (contentObj != null) {
      try {
        // A list must hold JSON object strings. Each one is parsed and given des under "content",
        // and loginrequire is set to 2 for the whole list.
        if (contentObj instanceof ArrayList) {
          ArrayList list = (ArrayList) contentObj;
          JSONArray jsonArray = new JSONArray();
          for (int i = 0; i < list.size(); i++) {
            JSONObject jo = new JSONObject((String) list.get(i));
            jo.put("content", des);
            jsonArray.put(jo);
          }
          bundle.putInt("loginrequire", 2);
          bundle.putString("RedirectParam", jsonArray.toString());
        } else if (contentObj instanceof LinkedTreeMap) {
          LinkedTreeMap jsonObject = (LinkedTreeMap) contentObj;
          if (jsonObject != null && jsonObject.size() > 0) {
            JSONObject finalJsonObject = new JSONObject(jsonObject);
            int userState = finalJsonObject.optInt("loginrequire", 0);
            bundle.putInt("loginrequire", userState);
            finalJsonObject.put("content", des);
            bundle.putString("RedirectParam", finalJsonObject.toString());
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    // The jump is built on the current activity from AppContext, with 0 and 5028 passed as given.
    RedirectServiceData serviceData =
        new RedirectServiceData(
            AppContext.getInstance().getCurrentActivity(), null, bundle, 0, 5028);
    RedirectUtil.resolveIntent(serviceData);
  }
}
