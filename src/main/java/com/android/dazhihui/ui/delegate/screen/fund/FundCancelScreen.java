/*
 * Configures a shared trade query screen by funcType. onSetup sets flags, addRequestParams adds
 * fields to the outgoing query, createConfig picks the date range, and mapCategory remaps the
 * category id. onAdapterReady and onDetailRow decide what a row tap does: open a detail dialog,
 * return the row's "1090" value to the calling activity, or open a confirmation dialog. That
 * dialog's confirm button sends one of four request kinds, chosen by funcType and
 * AppConfig.useEntrustRecall(). Each request is kept in its own field so handleResponse can
 * recognise its reply by reference, show the result and refresh the list.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataRow;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.adapter.QueryListAdapter;
import com.android.dazhihui.ui.delegate.model.screen.TradeQueryScreen;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;

public class FundCancelScreen extends TradeQueryScreen {
   /**
    * Each of these four fields holds the most recent request of its kind, and handleResponse
    * compares incoming requests against them by reference, so only the latest request of each kind
    * is recognised.
    */
   private TradeRequest cancelRequest;
   private TradeRequest confirmRequest;
   private TradeRequest recallRequest;
   private TradeRequest withdrawRequest;

   @Override
   public void onSetup() {
      // useCustomCode and isOptionMode are only ever set to true here; funcType values outside
      // these lists leave both flags unchanged.
      int fc = this.funcType;
      if (fc == 3 || fc == 4 || fc == 6 || fc == 7 || fc == 8 || fc == 12920 || fc == 12912 || fc == 12914) {
         this.useCustomCode = true;
      }

      if (fc == 2 || fc == 12800 || fc == 12426) {
         this.isOptionMode = true;
      }

   }

   @Override
   public String formatCell(String fieldId, String value) {
      // Only column "1338" under funcType 11916 is translated: "00", "01", "10" and "11" become
      // subscription-status labels, and any other value, including null, is returned as is. All
      // other cells go to the superclass formatter.
      if (this.funcType == 11916 && "1338".equals(fieldId)) {
         if ("00".equals(value)) {
            return "不可申认购";
         } else if ("01".equals(value)) {
            return "可认购";
         } else if ("10".equals(value)) {
            return "可申购";
         } else {
            return "11".equals(value) ? "可申认购" : value;
         }
      } else {
         return super.formatCell(fieldId, value);
      }
   }

   @Override
   public TradePacket addRequestParams(TradePacket pkt) {
      // Adds funcType-specific fields to the query packet and returns the same packet; funcType
      // values with no case leave it untouched.
      switch(this.funcType) {
      case 3:
      case 6:
         pkt.setField("1022", TradeUtils.getCurrentDate());
         pkt.setField("1023", TradeUtils.getCurrentDate());
         break;
      case 11916:
         pkt.setField("1321", "0");
         break;
      case 12086:
         pkt.setField("1010", "");
         break;
      case 12426:
         pkt.setField("1214", "1");
         break;
      case 12692:
      case 12696:
      case 12698:
      case 12708:
         pkt.setField("2315", "2");
         break;
      case 12702:
         pkt.setField("1214", "0");
         pkt.setField("2315", "2");
         break;
      case 12800:
         // For 12800 both branches set 2315 to "2", and only the false or missing "12800" argument
         // adds 1026 = "1". Control then continues into case 12898, which adds 1011 and sets 2315
         // again.
         Bundle args = this.getArguments();
         if (args != null && args.getBoolean(String.valueOf(12800), false)) {
            pkt.setField("2315", "2");
         } else {
            pkt.setField("2315", "2");
            pkt.setField("1026", "1");
         }
         // falls through to the shared 12898 parameters
      case 12898:
         pkt.setField("1011", "1");
         pkt.setField("2315", "2");
         break;
      case 11908:
         pkt.setField("1022", TradeUtils.getCurrentDate());
         pkt.setField("1023", TradeUtils.getCurrentDate());
         pkt.setField("1214", "1");
         break;
      case 12912:
         pkt.setField("1214", "0");
      }

      return pkt;
   }

   @Override
   public int mapCategory(int id) {
      // Maps funcType 1, 3 and 4 to 11908, 2 to 12426, 6 and 7 to 11912 and 8 to 11906; every
      // other funcType returns id unchanged. The position of the default label among the cases
      // does not affect which case matches.
      switch(this.funcType) {
      case 1:
      case 3:
      case 4:
         return 11908;
      case 2:
         return 12426;
      default:
         super.mapCategory(id);
         return id;
      case 6:
      case 7:
         return 11912;
      case 8:
         return 11906;
      }
   }

   @Override
   public TradeQueryScreen.QueryConfig createConfig(TradeQueryScreen.QueryConfig config) {
      // Range types 16 and 9 also set a window from offset -6 to 0, while 2, 3 and 4 only set the
      // type and keep the config's existing offsets. Unlisted funcType values leave config
      // unchanged apart from the labels set below.
      switch(this.funcType) {
      case 1:
      case 4:
      case 7:
      case 11912:
      case 12708:
      case 12920:
         config.rangeType = 16;
         config.startOffset = -6;
         config.endOffset = 0;
         break;
      case 2:
      case 3:
      case 6:
      case 11906:
      case 11926:
      case 12374:
      case 12696:
      case 12702:
      case 12898:
      case 12912:
      case 12914:
         config.rangeType = 2;
         break;
      case 8:
      case 11908:
      case 12426:
      case 12698:
      case 12800:
         // Within this shared case only 12800 reads the arguments: a true boolean under key
         // "12800" selects rangeType 2, otherwise 3. The other four funcType values always get 3.
         if (this.funcType == 12800) {
            Bundle args = this.getArguments();
            if (args != null && args.getBoolean(String.valueOf(12800), false)) {
               config.rangeType = 2;
            } else {
               config.rangeType = 3;
            }
         } else {
            config.rangeType = 3;
         }
         break;
      default:
         break;
      case 12086:
         config.rangeType = 9;
         config.startOffset = -6;
         config.endOffset = 0;
         break;
      case 11916:
      case 12692:
         config.rangeType = 4;
      }

      // broker-specific quick date range labels
      if (com.android.dazhihui.util.AppConfig.getFlag() == 8661) {
         this.setRangeLabels("近一周", "近半月", "近一月", -6, -15, -30);
      }

      return config;
   }

   @Override
   public void onAdapterReady(QueryListAdapter adapter) {
      super.onAdapterReady(adapter);
      adapter.setColorEnabled(true);
      adapter.setQueryType(4);
      if (this.funcType == 8) {
         adapter.setQueryType(4);
         adapter.setCodeKey("1090");
      } else if (this.funcType == 12086) {
         adapter.setQueryType(4);
         adapter.setHighlightEnabled(true);
         adapter.setExtraKey("1038");
      } else if (this.funcType != 12426 && this.funcType != 12800) {
         if (this.funcType == 2) {
            adapter.setQueryType(0);
         }
      } else {
         // Reached only for 12426 and 12800, and both read the same "12800" argument key. When it
         // is true the type is 0 with no click listener; otherwise it is 3.
         Bundle args = this.getArguments();
         if (args != null && args.getBoolean(String.valueOf(12800), false)) {
            adapter.setQueryType(0);
         } else {
            adapter.setQueryType(3);
            // Here row taps reach showResultDialog through the adapter's listener, which passes
            // the DataRow itself rather than a list position.
            adapter.setOnItemClickListener(new QueryListAdapter.ItemClickListener() {
               @Override
               public void onItemClick(DataRow items, String[] title, String[] id) {
                  FundCancelScreen.this.showResultDialog(items, title, id);
               }
            });
         }
      }

   }

   @Override
   public void onDetailRow(TableLayoutGroup.TableRow2 row, int position, String[] title, String[] id) {
      super.onDetailRow(row, position, title, id);
      switch(this.funcType) {
      case 3:
      case 4:
      case 6:
      case 7:
      case 12086:
         this.showDetailDialog(position, title, id);
         break;
      case 8:
         // For funcType 8 the screen acts as a picker: the row's "1090" value is put under the
         // extra key "code", returned with result code 2, and the activity is finished.
         Hashtable<String, String> hashtable = this.getRowData(position);
         String stockName = hashtable.get("1090");
         Bundle bundle = new Bundle();
         Intent intent = new Intent();
         bundle.putString("code", stockName);
         intent.putExtras(bundle);
         Activity act = this.getActivity();
         act.setResult(2, intent);
         act.finish();
         break;
      case 11908:
      case 12426:
      case 12698:
      case 12800:
         this.showOrderDialog(position, title, id);
      }

   }

   /**
    * Sends a 12428 request from the row's fields; missing fields are sent as empty strings.
    * Nothing is sent unless TradeUtils.isLoggedIn() is true.
    */
   public void requestConfirm(Hashtable<String, String> data) {
      if (TradeUtils.isLoggedIn()) {
         String appointmentNumber = Functions.nullToEmpty(data.get("1036"));
         String stockCode = Functions.nullToEmpty(data.get("1042"));
         String reqNum = Functions.nullToEmpty(data.get("1021"));
         String fundCode = Functions.nullToEmpty(data.get("1019"));
         String custom = Functions.nullToEmpty(data.get("1800"));
         TradePacket out = TradeUtils.createPacket("12428");
         out.setField("1036", appointmentNumber);
         out.setField("1019", fundCode);
         out.setField("1042", stockCode);
         out.setField("1021", reqNum);
         out.setField("1800", custom);
         CryptoPacket cpacket = new CryptoPacket(out.toBytes());
         // The request is kept in confirmRequest so handleResponse can pick out its reply by
         // reference.
         this.confirmRequest = new TradeRequest(new CryptoPacket[]{cpacket});
         this.registRequestListener(this.confirmRequest);
         this.sendRequest(this.confirmRequest, true);
      }

   }

   /**
    * Sends an 11902 packet built from the row's 1090, 1042, 1038 and 1800 values, with 1092 fixed
    * at "0". Absent values go out as empty strings, and nothing is sent unless
    * TradeUtils.isLoggedIn() is true.
    */
   public void requestCancel(Hashtable<String, String> data) {
      if (TradeUtils.isLoggedIn()) {
         String entrust = Functions.nullToEmpty(data.get("1090"));
         String stockCode = Functions.nullToEmpty(data.get("1042"));
         String stockName = Functions.nullToEmpty(data.get("1038"));
         String custom = Functions.nullToEmpty(data.get("1800"));
         TradePacket out = TradeUtils.createPacket("11902");
         out.setField("1090", entrust);
         out.setField("1092", "0");
         out.setField("1042", stockCode);
         out.setField("1038", stockName);
         out.setField("1800", custom);
         CryptoPacket cpacket = new CryptoPacket(out.toBytes());
         this.cancelRequest = new TradeRequest(new CryptoPacket[]{cpacket});
         this.registRequestListener(this.cancelRequest);
         this.sendRequest(this.cancelRequest, true);
      }

   }

   /**
    * Sends a 12700 packet carrying only the row's "1800" value and 2315 = "2". showConfirmDialog
    * calls this instead of requestCancel when AppConfig.useEntrustRecall() is true. Nothing is
    * sent unless logged in.
    */
   public void requestRecall(Hashtable<String, String> data) {
      if (TradeUtils.isLoggedIn()) {
         String enStrutNum = Functions.nullToEmpty(data.get("1800"));
         TradePacket out = TradeUtils.createPacket("12700");
         out.setField("1800", enStrutNum);
         out.setField("2315", "2");
         CryptoPacket cpacket = new CryptoPacket(out.toBytes());
         this.recallRequest = new TradeRequest(new CryptoPacket[]{cpacket});
         this.registRequestListener(this.recallRequest);
         this.sendRequest(this.recallRequest, true);
      }

   }

   /**
    * Sends a 12810 packet; showConfirmDialog calls this only for funcType 12800. The row's "1036"
    * value goes out under field "1417", fields 1040, 1041, 1906, 1021, 1019 and 1800 keep their
    * own keys, and 1026 is fixed at "1".
    */
   public void requestWithdraw(Hashtable<String, String> data) {
      if (TradeUtils.isLoggedIn()) {
         String businessFlag = Functions.nullToEmpty(data.get("1036"));
         String appointmentNumber = Functions.nullToEmpty(data.get("1040"));
         String stockCode = Functions.nullToEmpty(data.get("1041"));
         String shareholderAccount = Functions.nullToEmpty(data.get("1906"));
         String reqNum = Functions.nullToEmpty(data.get("1021"));
         String fundCode = Functions.nullToEmpty(data.get("1019"));
         String custom = Functions.nullToEmpty(data.get("1800"));
         TradePacket out = TradeUtils.createPacket("12810");
         out.setField("1417", businessFlag);
         out.setField("1026", "1");
         out.setField("1019", fundCode);
         out.setField("1040", appointmentNumber);
         out.setField("1041", stockCode);
         out.setField("1906", shareholderAccount);
         out.setField("1021", reqNum);
         out.setField("1800", custom);
         CryptoPacket cpacket = new CryptoPacket(out.toBytes());
         this.withdrawRequest = new TradeRequest(new CryptoPacket[]{cpacket});
         this.registRequestListener(this.withdrawRequest);
         this.sendRequest(this.withdrawRequest, true);
      }

   }

   @Override
   public void show() {
      if (this.contentContainer != null) {
         switch(this.funcType) {
         case 2:
         case 3:
         case 4:
         case 6:
         case 7:
         case 12086:
         case 12426:
            this.refreshData();
         }

      }
   }

   @Override
   public void onResume() {
      super.onResume();
      ViewMode mode = AppConfig.getInstance().getViewMode();
      this.viewMode = mode;
      this.onScreenSelected(mode);
   }

   @Override
   public void onScreenSelected(ViewMode mode) {
      if (this.funcType != 8) {
         super.onScreenSelected(mode);
      } else {
         if (this.contentContainer != null) {
            this.contentContainer.setVisibility(0);
         }

         if (this.bottomContainer != null) {
            this.bottomContainer.setVisibility(8);
         }
      }

   }

   @Override
   public void handleResponse(NetRequest request, NetResponse response) {
      // The superclass handles every response first, and the cast to TradeResponse2 happens before
      // the request is checked.
      super.handleResponse(request, response);
      CryptoPacket bin = ((TradeResponse2)response).getTradePack();
      // Only replies to the four action requests are parsed here. On success, the server's "1208"
      // text is shown if non-empty, otherwise a fixed message with the "1042" value, and the list
      // is reloaded. On failure only the error message is shown.
      if (request == this.cancelRequest || request == this.recallRequest || request == this.confirmRequest || request == this.withdrawRequest) {
         TradePacket pkt = TradePacket.parse(bin.getPayload());
         if (pkt.isSuccess()) {
            String dialog = Functions.nullToEmpty(pkt.getValue(0, "1208"));
            if (!TextUtils.isEmpty(dialog)) {
               this.showMessage(dialog);
            } else {
               this.showMessage("\u3000\u3000撤单请求提交成功。合同号为：" + Functions.nullToEmpty(pkt.getValue(0, "1042")));
            }

            this.refreshData();
         } else {
            this.showMessage(pkt.getErrorMessage());
         }
      }

   }

   /**
    * Builds a dialog with only a confirm button, listing each title with the row's value for the
    * matching id and showing null values as empty. title is read at the same index as id, so it
    * must be at least as long.
    */
   private void showDetailDialog(int position, String[] title, String[] id) {
      Hashtable<String, String> item = this.getRowData(position);
      DialogModel model = DialogModel.create();

      for(int i = 0; i < id.length; ++i) {
         model.add(title[i], item.get(id[i]) == null ? "" : item.get(id[i]));
      }

      ConfirmDialog dialog = new ConfirmDialog();
      dialog.setTitle("详细信息");
      dialog.setListData(model.getTableList());
      dialog.setConfirmButton("确定", null);
      dialog.showIn(this.getActivity());
   }

   /**
    * Lists each title with a colon and the value formatted by TradeUtils.formatValue for that
    * field id, then passes the row to showConfirmDialog so the confirm button can act on it.
    */
   private void showOrderDialog(int position, String[] title, String[] id) {
      Hashtable<String, String> item = this.getRowData(position);
      DialogModel model = DialogModel.create();

      for(int i = 0; i < id.length; ++i) {
         model.add(title[i] + ":", TradeUtils.formatValue(id[i], item.get(id[i])));
      }

      this.showConfirmDialog(model.getTableList(), item);
   }

   /**
    * Works like showOrderDialog, but takes the row data from the DataRow the adapter passed
    * instead of looking it up by position.
    */
   private void showResultDialog(DataRow items, String[] title, String[] id) {
      Hashtable<String, String> hs = items.getData();
      DialogModel model = DialogModel.create();

      for(int i = 0; i < id.length; ++i) {
         model.add(title[i] + ":", TradeUtils.formatValue(id[i], hs.get(id[i])));
      }

      this.showConfirmDialog(model.getTableList(), hs);
   }

   /**
    * data is captured by the listener so the request acts on the row that was shown. On confirm,
    * 12426 calls requestConfirm, 12800 calls requestWithdraw, and any other funcType calls
    * requestRecall or requestCancel depending on AppConfig.useEntrustRecall(). The cancel button
    * has no listener.
    */
   private void showConfirmDialog(ArrayList<String[]> list, final Hashtable<String, String> data) {
      ConfirmDialog dialog = new ConfirmDialog();
      dialog.setTitle(this.getString(R.string.ifwantcancel));
      dialog.setListData(list);
      dialog.setConfirmButton(this.getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
         @Override
         public void onListener() {
            if (FundCancelScreen.this.funcType == 12426) {
               FundCancelScreen.this.requestConfirm(data);
            } else if (FundCancelScreen.this.funcType == 12800) {
               FundCancelScreen.this.requestWithdraw(data);
            } else if (com.android.dazhihui.util.AppConfig.useEntrustRecall()) {
               // brokers that cancel through the 12700 recall request
               FundCancelScreen.this.requestRecall(data);
            } else {
               FundCancelScreen.this.requestCancel(data);
            }

         }
      });
      dialog.setCancelButton(this.getString(R.string.cancel), null);
      dialog.showIn(this.getActivity());
   }
}
