/*
 * Fetches the server's function menu as two groups of items, finds items by funid, and caches the
 * groups in a lazily built singleton. fetchFunctionList shows a loading dialog and requests the
 * configured URL. It trims the body to its first JSON array and parses the data object, keeping
 * only supported funids. fetchFunctionItem answers from a non-empty cache, or else fetches the
 * list, caches it and searches it. Results and errors reach the caller through AsyncTask2
 * callbacks.
 */
package com.android.dazhihui.ui.screen.stock.funcmenu;

import android.app.Activity;
import android.app.Dialog;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ParamRequest;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.trade.config.DialogToast;
import com.android.dazhihui.trade.base.protocol.async.AsyncCallback;
import com.android.dazhihui.trade.base.protocol.async.AsyncTask2;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FunctionMenu {
   /**
    * Set only by fetchFunctionItem after a fetch. An empty list counts as not cached, so it
    * triggers another request.
    */
   private List<List<FunctionItemInfo>> cachedFunctions = null;

   private FunctionMenu() {
   }

   /**
    * Returns the first non-null item whose funid equals the argument, searching the groups in
    * order, or null when none matches. funid and groups must be non-null.
    */
   private FunctionItemInfo findById(String funid, List<List<FunctionItemInfo>> groups) {
      Iterator<List<FunctionItemInfo>> iterator = groups.iterator();

      while(iterator.hasNext()) {
         for(FunctionItemInfo info : iterator.next()) {
            if(info != null && funid.equals(info.getFunid())) {
               return info;
            }
         }
      }

      return null;
   }

   public static FunctionMenu getInstance() {
      return FunctionMenu.Holder.INSTANCE;
   }

   /**
    * Builds one list per category key, in key order. Each item must carry all seven string fields,
    * because getString throws on a missing one.
    */
   private List<List<FunctionItemInfo>> parseFunctionList(JSONObject data) {
      String[] categories = new String[]{"行情资讯", "交易功能"};
      ArrayList groups = new ArrayList();
      int i = 0;

      // any failure stops parsing and keeps the categories read so far
      while(i < 2) {
         try {
            try {
               JSONArray items = data.getJSONArray(categories[i]);
               // The group is added before its items are read. A failure at item 3 of the second
               // category therefore yields two groups, the second holding the supported items 0 to
               // 2.
               groups.add(new ArrayList());

               for(int j = 0; j < items.length(); ++j) {
                  JSONObject item = items.getJSONObject(j);
                  FunctionItemInfo info = new FunctionItemInfo();
                  String value = item.getString("compversion");
                  info.setCompversion(value);
                  value = item.getString("sgamer");
                  info.setSgamer(value);
                  value = item.getString("funname");
                  info.setFunname(value);
                  value = item.getString("linkurl");
                  info.setLinkurl(value);
                  value = item.getString("imgurl");
                  info.setImgurl(value);
                  value = item.getString("linktype");
                  info.setLinktype(value);
                  value = item.getString("funid");
                  info.setFunid(value);
                  // Unsupported items are dropped, so positions in a group can differ from
                  // positions in the server array.
                  if(Functions.isFunctionSupported(info.getFunid())) {
                     ((List)groups.get(i)).add(info);
                  }
               }

               // Reached only when the whole category parsed; after any exception the loop falls
               // through to the break.
               ++i;
               continue;
            } catch (Exception e) {
               Functions.logException(e);
            }
         } catch (Throwable t) {
         }

         break;
      }

      return (List<List<FunctionItemInfo>>)groups;
   }

   /**
    * With a warm cache the task answers with no request and no dialog. Otherwise fetchFunctionList
    * runs at once and shows its dialog, and its result becomes the cache before the lookup.
    */
   public AsyncTask2<FunctionItemInfo> fetchFunctionItem(final String funid, Activity activity) {
      return this.cachedFunctions != null && !this.cachedFunctions.isEmpty()?AsyncTask2.create(new AsyncTask2.DeferredTask() {
         @Override
         public void run(AsyncCallback callback) {
            callback.onResult(FunctionMenu.this.findById(funid, FunctionMenu.this.cachedFunctions));
         }
      }):this.fetchFunctionList(activity).map(new AsyncTask2.DeferredTransformer<List<List<FunctionItemInfo>>, FunctionItemInfo>() {
         @Override
         public FunctionItemInfo apply(List<List<FunctionItemInfo>> groups) {
            // The cache is replaced even by a partial result, and an empty one makes the next call
            // fetch again.
            FunctionMenu.this.cachedFunctions = groups;
            return FunctionMenu.this.findById(funid, groups);
         }
      });
   }

   public AsyncTask2<List<List<FunctionItemInfo>>> fetchFunctionList(Activity activity) {
      // The dialog appears when this method is called, before the returned task runs, and each
      // listener path dismisses it.
      final Dialog loadingDialog = DialogToast.showLoading(activity);
      return AsyncTask2.create(new AsyncTask2.DeferredTask() {
         @Override
         public void run(final AsyncCallback callback) {
            ParamRequest request = new ParamRequest();
            request.setUrl(AppConfig.getFunctionalAppListUrl());
            request.setListener(new ResponseListener() {
               @Override
               public void handleResponse(NetRequest netRequest, NetResponse netResponse) {
                  // Dismissed first, so the dialog closes whether parsing then succeeds or fails.
                  loadingDialog.dismiss();
                  RawResponse response = (RawResponse)netResponse;
                  if(response != null) {
                     try {
                        byte[] bytes = response.getData();
                        String text = new String(bytes, "utf-8");
                        // Anything before the first '[' is dropped. With no '[' present, indexOf
                        // gives -1, substring throws, and the catch reports it.
                        text = text.substring(text.indexOf("["));
                        // Only the first array element is used; it must hold both a header object
                        // and a data object.
                        JSONObject root = (new JSONArray(text)).getJSONObject(0);
                        JSONObject header = root.getJSONObject("header");
                        // These header values are read and discarded, so a missing one still fails
                        // the parse.
                        header.getString("error");
                        header.getString("vs");
                        root = root.getJSONObject("data");
                        // On any parse failure, or a null response, the callback receives an error.
                        callback.onResult(FunctionMenu.this.parseFunctionList(root));
                     } catch (UnsupportedEncodingException e) {
                        Functions.logException(e);
                        callback.netException(netRequest, e);
                     } catch (Exception e) {
                        Functions.logException(e);
                        callback.netException(netRequest, e);
                     }
                  } else {
                     callback.netException(netRequest, new Exception("empty response"));
                  }

               }

               @Override
               public void handleTimeout(NetRequest netRequest) {
                  // Unlike handleResponse, the timeout and error paths notify the callback before
                  // dismissing the dialog.
                  callback.handleTimeout(netRequest);
                  loadingDialog.dismiss();
               }

               @Override
               public void netException(NetRequest netRequest, Exception e) {
                  callback.netException(netRequest, e);
                  loadingDialog.dismiss();
               }
            });
            NetworkManager.getInstance().sendRequest(request);
         }
      });
   }

   /**
    * INSTANCE is built when getInstance first touches Holder, and the JVM's class initialization
    * runs that only once.
    */
   private static class Holder {
      private static final FunctionMenu INSTANCE = new FunctionMenu();
   }
}
