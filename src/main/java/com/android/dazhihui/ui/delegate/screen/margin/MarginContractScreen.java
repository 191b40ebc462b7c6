/*
 * Runs a query screen for margin-trading records, and the integer category decides how it behaves.
 * createConfig picks the date-range mode, finishRequest adds fields to the outgoing query, and
 * onSetupViews and onAdapterReady choose the list style and click handlers. A row tap goes through
 * onDetailRow to one of three places. It can return the picked contract to the calling activity,
 * through setResult or static fields of other screens. It can open a cancel dialog that sends a
 * cancel packet, or a close-out confirmation that sends a submit packet. handleResponse matches
 * each reply by identity against the two stored request objects, shows the outcome and refreshes
 * the data. After a cancel-and-trade, it can also open the buy or sell entrust screen, using
 * stockCode, shareAccount and cancelFlag that the dialogs stored before sending.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataRow;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.adapter.QueryListAdapter;
import com.android.dazhihui.ui.delegate.model.screen.TradeQueryScreen;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MarginContractScreen extends TradeQueryScreen {
   /**
    * Direction of the row in the most recent cancel dialog: key "1026" in showCancelDialog, or the
    * row flag in showCancelConfirm. It is read later when the cancel reply succeeds, so opening
    * another dialog before the reply arrives replaces it.
    */
   private String cancelFlag;
   /**
    * Most recent cancel request built by sendCancelRequest. handleResponse compares replies to it
    * with ==, so only the reply to this exact object is treated as a cancel reply. Its tag carries
    * the cancel-and-trade Boolean.
    */
   private TradeRequest confirmRequest;
   /**
    * Field ids, filled in two places: in onAdapterReady for category 12958 from the field list of
    * category + 1, and in onColumnsReady when rangeType is 7.
    */
   private String[] fieldIds;
   /**
    * From the "gotoFlag" argument. For categories 12154 and 12252, showDetailPopup uses it to
    * choose between updating the hosting MarginCommonScreen in place and starting a new screen.
    */
   private boolean gotoFlag = false;
   /**
    * Copy of the activity intent extra "hk_type", which is 0 when absent. onResume and show use it
    * to decide whether category 12416 gets the view mode. finishWithRepayment reads the extra
    * again itself.
    */
   private int hkType = 0;
   /**
    * Text of field "6084" in the first row of a multi-select reply. When it is null or empty,
    * confirmContractChoice checks no selection limit.
    */
   private String maxSelectCount;
   /**
    * Created in initColumns only when rangeType is 7, and null otherwise. onColumnsReady appends
    * field "1221" of every reply row to it. It is passed to getSelectedRows to resolve the checked
    * rows.
    */
   private List<String> serialNumbers;
   /**
    * From the "special_flag" argument. For categories 12368 and 12370, finishRequest adds field
    * "6207" = "2" only when this is true.
    */
   private boolean specialFlag = false;
   /**
    * From the "CHOICE_TYPE" argument. For category 12368, true makes createConfig use the
    * multi-select rangeType 7.
    */
   private boolean choiceType = false;
   /**
    * Most recent close-out request from sendContractRequest. handleResponse matches its reply by
    * identity and shows the returned entrust number.
    */
   private TradeRequest submitRequest;
   /**
    * Set from key "1036" by the cancel-and-buy or cancel-and-sell button before the cancel is
    * sent. shareAccount is set the same way from key "1019". Both are handed to openBuyScreen or
    * openSellScreen when the confirm button of the success dialog is pressed.
    */
   private String stockCode;
   private String shareAccount;
   private String stockName;
   private String cancelPrice;

   /**
    * Adds hint views to the screen. Under one app flag with category 12148, a fixed text tip goes
    * at the bottom. For category 2, a top banner shows how many contracts are still open. It runs
    * from initColumns before data arrives, and again from onColumnsReady for category 2, so the
    * banner is inflated again with the count from the latest reply.
    */
   private void showTips() {
      if(com.android.dazhihui.util.AppConfig.getFlag() == 8661 && this.category == 12148) {
         LinearLayout bottomLayout = (LinearLayout)this.layoutInflater.inflate(R.layout.zjls_tip_layout, null);
         this.setBottomView(bottomLayout);
         ((TextView)bottomLayout.findViewById(R.id.tip_tv)).setText("\u201c\u624b\u7eed\u8d39\u201d=\u201c\u4f63\u91d1\u201d+\u201c\u4ea4\u6613\u6240\u89c4\u8d39\u201d\uff0c\u5ba2\u6237\u5b9e\u9645\u652f\u4ed8\u7684\u624b\u7eed\u8d39\u4ee5\u201c\u4f63\u91d1\u201d+\u201c\u4ea4\u6613\u6240\u89c4\u8d39\u201d\u4e4b\u548c\u4e3a\u51c6");
      }

      if(this.category == 2) {
         LinearLayout topLayout = (LinearLayout)this.layoutInflater.inflate(R.layout.hylj_tip_layout, null);
         this.setTopView(topLayout);
         TextView tipsView = (TextView)topLayout.findViewById(R.id.tv_tips);
         Object[] formatArgs = new Object[1];
         // A totalCount of -1 is shown as 0. Any other value is shown as is, so a total of 3 makes
         // the banner say 3 contracts.
         if(this.totalCount == -1) {
            formatArgs[0] = Integer.valueOf(0);
         } else {
            formatArgs[0] = Integer.valueOf(this.totalCount);
         }

         tipsView.setText(String.format("当前有%s个合约未了结", formatArgs));
      }

   }

   /**
    * Hands the tapped contract back to whoever opened this activity, then finishes the activity.
    * The intent extra "hk_type" chooses how the data travels. An index outside the table's data
    * model does nothing at all, not even finish.
    */
   private void finishWithRepayment(int index) {
      if(index >= 0 && index < this.tableLayout.getDataModel().size()) {
         Hashtable rowValues = this.getRowData(index);
         // The activity is finished below even when there are no extras or hk_type is not 0, 1 or
         // 2; in that case no result is set.
         Bundle extras = this.getActivity().getIntent().getExtras();
         if(extras != null) {
            Bundle bundle;
            // hk_type 0: the result intent carries back index 1 and the row's amounts, contract
            // number, serial number and code, each passed through Functions.nonNull, with result
            // code 1.
            if(extras.getInt("hk_type") == 0) {
               bundle = new Bundle();
               bundle.putInt("also_assi_back_index", 1);
               bundle.putString("total_repayment", Functions.nonNull((String)rowValues.get("1463")));
               // Under this app flag, the principal and interest values come from keys "1512" and
               // "1986" instead of "1830" and "1921".
               if(com.android.dazhihui.util.AppConfig.getFlag() == 8662) {
                  bundle.putString("principal_repayment", Functions.nonNull((String)rowValues.get("1512")));
                  bundle.putString("interest_repayment", Functions.nonNull((String)rowValues.get("1986")));
               } else {
                  bundle.putString("principal_repayment", Functions.nonNull((String)rowValues.get("1830")));
                  bundle.putString("interest_repayment", Functions.nonNull((String)rowValues.get("1921")));
               }

               bundle.putString("alsocontractnum_repayment", Functions.nonNull((String)rowValues.get("1911")));
               bundle.putString("alsoserialnum_repayment", Functions.nonNull((String)rowValues.get("1221")));
               // Key "1469" is the fallback when "1463" is null or empty. For example, "1463" = ""
               // and "1469" = "50" puts "50" in the bundle.
               if(!TextUtils.isEmpty((CharSequence)rowValues.get("1463"))) {
                  bundle.putString("aslsosssineed_repayment", Functions.nonNull((String)rowValues.get("1463")));
               } else {
                  bundle.putString("aslsosssineed_repayment", Functions.nonNull((String)rowValues.get("1469")));
               }

               bundle.putString("code_repayment", Functions.nonNull((String)rowValues.get("1036")));
               Intent intent = new Intent();
               intent.putExtras(bundle);
               this.getActivity().setResult(1, intent);
            } else if(extras.getInt("hk_type") == 1) {
               MarginEntrustScreen.contractName = (String)rowValues.get("1911");
               MarginEntrustScreen.contractCode = (String)rowValues.get("1221");
               MarginEntrustScreen.assiNeedRepayment = (String)rowValues.get("1463");
               if(TextUtils.isEmpty(MarginEntrustScreen.assiNeedRepayment)) {
                  MarginEntrustScreen.assiNeedRepayment = (String)rowValues.get("1469");
               }

               MarginEntrustScreen.contractCodeText = (String)rowValues.get("1036");
            } else if(extras.getInt("hk_type") == 2) {
               // hk_type 2 returns only the serial number from key "1221", with result code 1.
               bundle = new Bundle();
               bundle.putString("alse_serialnum", Functions.nonNull((String)rowValues.get("1221")));
               Intent intent = new Intent();
               intent.putExtras(bundle);
               this.getActivity().setResult(1, intent);
            }
         }

         this.getActivity().finish();
      }

   }

   @Override
   public void readArguments() {
      // Fragment arguments give the category and the three flags, each with a default when
      // missing. hk_type comes from the activity intent instead, because the caller supplies it
      // there.
      Bundle arguments = this.getArguments();
      if(arguments != null) {
         this.category = arguments.getInt("category", 0);
         this.gotoFlag = arguments.getBoolean("gotoFlag", false);
         this.specialFlag = arguments.getBoolean("special_flag", false);
         this.choiceType = arguments.getBoolean("CHOICE_TYPE", false);
      }

      Bundle extras = this.getActivity().getIntent().getExtras();
      if(extras != null) {
         this.hkType = extras.getInt("hk_type");
      }

   }

   @Override
   public void initColumns() {
      // The multi-select list must exist before onColumnsReady appends serial numbers to it. That
      // is why it is created here, right after the base class sets up the columns.
      super.initColumns();
      if(this.queryConfig.rangeType == 7) {
         this.serialNumbers = new ArrayList<>();
      }

      // The category 2 banner shown here still has no reply data. onColumnsReady calls showTips
      // again once rows arrive.
      this.showTips();
   }

   @Override
   public void onSetup() {
      // The sort key matches the extra key that onAdapterReady gives the adapter for the same
      // category: "1046" for 12142 and "1039" for 12138.
      if(this.category == 12142) {
         this.sortOrder = "1046";
      } else if(this.category == 12138) {
         this.sortOrder = "1039";
      }

   }

   @Override
   public void onSetupViews() {
      // The first group of categories turns on isOptionMode, and 12148 and 12412 turn on
      // isSpecialMode. Any other category leaves both as they were. Nothing here sets them back to
      // false.
      switch(this.category) {
      case 12028:
      case 12126:
      case 12322:
      case 12324:
      case 12074:
      case 12138:
      case 12140:
      case 12142:
      case 12144:
      case 12146:
      case 12152:
      case 12154:
      case 12180:
      case 12252:
      case 12254:
      case 12368:
      case 12370:
      case 12892:
         this.isOptionMode = true;
         break;
      case 12148:
      case 12412:
         this.isSpecialMode = true;
      }

   }

   @Override
   public void confirmContractChoice() {
      // Two views of the selection are used together. The row objects come from matching the
      // stored serial numbers, and the row data comes from the checked indexes.
      List<String> serialNumbers = this.serialNumbers;
      List<TableLayoutGroup.TableRow2> selectedRows = this.tableLayout.getSelectedRows(serialNumbers);
      List<Integer> checkedIndex = this.tableLayout.getSelectedId();
      ArrayList records = new ArrayList();

      for(int i = 0; i < checkedIndex.size(); ++i) {
         Hashtable rowValues = this.getRowData(checkedIndex.get(i).intValue());
         records.add(rowValues);
      }

      // An empty or null selection only shows a message, and the activity stays open.
      if(selectedRows != null && selectedRows.size() != 0) {
         // The limit is checked only under one app flag and only when a limit was received. For
         // example, limit "5" with 6 checked rows shows the error, and nothing is returned.
         if(com.android.dazhihui.util.AppConfig.getFlag() == 8626 && !TextUtils.isEmpty(this.maxSelectCount) && records.size() > Functions.parseInt(this.maxSelectCount)) {
            this.showMessage("选择合约数超过最大限制" + this.maxSelectCount + "条，请重新选择");
         } else {
            // Both lists go into static fields of MarginRepayEntrustFragment. The result intent
            // carries back index 0 and code 1.
            MarginRepayEntrustFragment.selectedContractData = records;
            MarginRepayEntrustFragment.selectedContracts = selectedRows;
            Bundle bundle = new Bundle();
            bundle.putInt("also_assi_back_index", 0);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            this.getActivity().setResult(1, intent);
            this.getActivity().finish();
         }
      } else {
         this.showMessage("请选择合约");
      }

   }

   @Override
   public void handleResponse(NetRequest request, NetResponse response) {
      // The base class handles the reply first. The cast below requires every response passed here
      // to be a TradeResponse2.
      super.handleResponse(request, response);
      CryptoPacket tradePack = ((TradeResponse2)response).getTradePack();
      // Replies are told apart by object identity with the stored requests. A reply that matches
      // neither gets only the base handling.
      if(request == this.confirmRequest) {
         TradePacket packet = TradePacket.parse(tradePack.getPayload());
         // The Boolean tag was attached in sendCancelRequest before sending.
         final boolean cancelAndTrade = ((Boolean)this.confirmRequest.getTag()).booleanValue();
         if(packet.isSuccess()) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle(this.getResources().getString(R.string.warn));
            // The dialog text is field "1208" of the first reply row.
            dialog.setContentText(packet.getField(0, "1208"));
            dialog.setConfirmButton(this.getResources().getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
               @Override
               public void onListener() {
                  // After a successful cancel, reopen the entrust screen on the same side ("0" buy, "1" sell)
                  if(cancelAndTrade) {
                     if(TextUtils.isEmpty(MarginContractScreen.this.cancelFlag)) {
                        return;
                     }

                     if(MarginContractScreen.this.cancelFlag.equals("0")) {
                        MarginContractScreen.this.openBuyScreen(MarginContractScreen.this.stockCode, MarginContractScreen.this.shareAccount);
                     } else if(MarginContractScreen.this.cancelFlag.equals("1")) {
                        MarginContractScreen.this.openSellScreen(MarginContractScreen.this.stockCode, MarginContractScreen.this.shareAccount);
                     }
                  }

               }
            });
            // The dialog cannot be dismissed by back or an outside touch, so the user must press
            // confirm. That is where a cancel-and-trade goes on to the entrust screen.
            dialog.setCancelable(false);
            dialog.showIn(this.getActivity());
            // The list is reloaded at once so the cancelled order leaves the table while the
            // dialog is still showing.
            this.refreshData();
         } else {
            this.showMessage(packet.getErrorMessage());
         }
      } else if(request == this.submitRequest) {
         TradePacket packet = TradePacket.parse(tradePack.getPayload());
         if(packet.isSuccess()) {
            // The new entrust number is field "1042" of the first reply row. It is shown in the
            // success message, then the list is reloaded.
            String entrustNumber = packet.getField(0, "1042");
            this.showMessage("提交成功，委托编号为" + entrustNumber);
            this.refreshData();
         } else {
            this.showMessage(packet.getErrorMessage());
         }
      }

   }

   @Override
   public void onResume() {
      super.onResume();
      // This exclusion list must match the one in show(). Category 12416 is excluded only when
      // hkType is 2; with any other hkType it still gets the view mode.
      if(this.category != 12152 && this.category != 12154 && this.category != 12252 && this.category != 12254 && this.category != 12368 && this.category != 12892 && this.category != 12370 && (this.category != 12416 || this.hkType != 2)) {
         this.viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
         this.onScreenSelected(this.viewMode);
      }

   }

   @Override
   public void show() {
      super.show();
      if(this.tableLayout != null) {
         // The data is reloaded every time the screen is shown, but only once the table layout
         // exists.
         this.refreshData();
         // Keep in step with the condition in onResume(). The view mode is only applied again when the
         // table layout exists.
         if(this.category != 12152 && this.category != 12154 && this.category != 12252 && this.category != 12254 && this.category != 12368 && this.category != 12892 && this.category != 12370 && (this.category != 12416 || this.hkType != 2)) {
            this.viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
            this.onScreenSelected(this.viewMode);
         }

      }
   }

   /**
    * Opens MarginCommonScreen with type 1 plus the stock code and account, then finishes the
    * current activity. Nothing happens when the fragment has no activity.
    */
   private void openSellScreen(String code, String account) {
      Activity activity = this.getActivity();
      if(activity != null) {
         Intent intent = new Intent();
         Bundle bundle = new Bundle();
         bundle.putString("scode", code);
         bundle.putString("saccount", account);
         bundle.putInt("type", 1);
         intent.setClass(activity, MarginCommonScreen.class);
         intent.putExtras(bundle);
         activity.startActivity(intent);
         activity.finish();
      }

   }

   @Override
   public TradePacket finishRequest(TradePacket packet) {
      switch(this.category) {
      case 12028:
         packet.setField("1019", "");
         packet.setField("1036", "");
         break;
      case 12126:
         packet.setFieldInt("1028", 0);
         break;
      case 12138:
         packet.setField("1026", "2");
         packet.setField("1206", "");
         packet.setField("1277", "");
         break;
      case 12140:
         packet.setField("1036", "");
         packet.setField("1026", "");
         break;
      case 12142:
         packet.setField("1026", "2");
         packet.setFieldInt("1217", 1);
         packet.setField("1206", "");
         packet.setField("1277", "");
         break;
      case 12148:
         // Under this app flag, field "1028" is sent empty; otherwise it is "0".
         if(com.android.dazhihui.util.AppConfig.getFlag() == 8647) {
            packet.setField("1028", "");
         } else {
            packet.setField("1028", "0");
         }
         break;
      case 12180:
         packet.setField("1214", "1");
         packet.setField("1036", "");
         packet.setField("1026", "");
         break;
      case 12320:
         // The date fields are added only under this app flag. createConfig uses rangeType 2 for
         // the same case.
         if(com.android.dazhihui.util.AppConfig.getFlag() == 8624) {
            // Both ends of the date range get the same TradeUtils.getDate(0) value.
            packet.setField("1022", TradeUtils.getDate(0));
            packet.setField("1023", TradeUtils.getDate(0));
         }
         break;
      case 12368:
      case 12370:
         if(this.specialFlag) {
            packet.setField("6207", "2");
         }
         break;
      case 12892:
         packet.setField("1026", "1");
         packet.setField("2315", "0");
         packet.setFieldInt("1028", 0);
         break;
      // Categories 22016 and 22018 set the same three fields.
      case 22016:
         packet.setField("6207", "2");
         packet.setField("2315", "0");
         packet.setField("9006", "");
         break;
      case 22018:
         packet.setField("6207", "2");
         packet.setField("2315", "0");
         packet.setField("9006", "");
         break;
      // 22052 is the category that mapCategory produces for 1. Unlike 12320, it gets both date
      // fields with no flag check.
      case 22052:
         packet.setField("1022", TradeUtils.getDate(0));
         packet.setField("1023", TradeUtils.getDate(0));
         break;
      default:
         break;
      }

      return packet;
   }

   @Override
   public void showDetailPopup(TableLayoutGroup.TableRow2 row, int index, String[] columns, String[] fields) {
      // With gotoFlag set, the stock is handed to the hosting MarginCommonScreen and its first
      // tab is selected. This assumes the activity is that class.
      if(this.category == 12154 && this.gotoFlag) {
         // The stock code "1036" and name "6187" are written straight into the hosting screen's
         // fields before its first tab is selected, so that tab sees the tapped stock.
         Hashtable rowValues = this.getRowData(index);
         ((MarginCommonScreen)this.getActivity()).stockCode = (String)rowValues.get("1036");
         ((MarginCommonScreen)this.getActivity()).stockName = (String)rowValues.get("6187");
         ((MarginCommonScreen)this.getActivity()).selectTab(0);
      } else if(this.category == 12252 && this.gotoFlag) {
         Hashtable rowValues = this.getRowData(index);
         ((MarginCommonScreen)this.getActivity()).stockCode = (String)rowValues.get("1036");
         ((MarginCommonScreen)this.getActivity()).selectTab(0);
      } else if(this.category == 12154 && !this.gotoFlag) {
         Hashtable rowValues = this.getRowData(index);
         String code = (String)rowValues.get("1036");
         Bundle bundle = new Bundle();
         bundle.putString("scode", code);
         bundle.putInt("mode", 1);
         this.startScreen(MarginCommonScreen.class, bundle);
      } else {
         super.showDetailPopup(row, index, columns, fields);
      }

   }

   @Override
   public void onAdapterReady(QueryListAdapter adapter) {
      super.onAdapterReady(adapter);
      adapter.setShowIcons(true);
      if(this.category == 12148 || this.category == 12412) {
         adapter.setQueryType(2);
      } else if(this.category != 12140 && this.category != 12180) {
         if(this.category == 12958) {
            // Field list of the next category id, so 12958 looks up "12959", taking the second
            // array of the result.
            this.fieldIds = StockRequestFields.lookupCodeLists(String.valueOf(this.category + 1))[1];
            boolean hasEndDate = false;

            for(int i = 0; i < this.fieldIds.length; ++i) {
               if(this.fieldIds[i].equals("1598")) {
                  hasEndDate = true;
                  break;
               }
            }

            // The end-date coloring and icon are used only when field "1598" is in that list.
            if(hasEndDate) {
               adapter.setColorEnabled(true);
               adapter.setExtraKey("1598");
               adapter.setIconResId(R.drawable.icon_enddate);
            }

            adapter.setQueryType(6);
         } else if(this.category == 12422) {
            adapter.setColorEnabled(true);
            adapter.setExtraKey("1442");
            adapter.setQueryType(6);
         } else if(this.category != 12142 && this.category != 12138) {
            if(this.category == 2) {
               adapter.setQueryType(14);
               adapter.setOnItemClickListener(new QueryListAdapter.ItemClickListener() {
                  @Override
                  public void onItemClick(DataRow row, String[] columns, String[] fields) {
                     // For category 2, a list click asks to close the contract, the same path
                     // onDetailRow takes in table mode.
                     MarginContractScreen.this.showRepayConfirm(row.getValues(), columns, fields);
                  }
               });
            } else if(this.category == 22050) {
               adapter.setQueryType(3);
               adapter.setOnItemClickListener(new QueryListAdapter.ItemClickListener() {
                  @Override
                  public void onItemClick(DataRow row, String[] columns, String[] fields) {
                     // For category 22050, a click opens the same cancel dialog as a table row
                     // tap.
                     MarginContractScreen.this.showConfirmDialog(row.getValues(), columns, fields);
                  }
               });
            } else {
               adapter.setQueryType(0);
            }
         } else {
            adapter.setQueryType(0);
            adapter.setColorEnabled(true);
            if(this.category == 12138) {
               adapter.setExtraKey("1039");
            } else {
               adapter.setExtraKey("1046");
            }
         }
      } else {
         adapter.setShowIcons(true);
         adapter.setQueryType(3);
         adapter.setOnItemClickListener(new QueryListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(DataRow row, String[] columns, String[] fields) {
               // For categories 12140 and 12180, a list click opens showCancelConfirm, which takes
               // the direction from the row's flag rather than key "1026".
               MarginContractScreen.this.showCancelConfirm(row, columns, fields);
            }
         });
      }

   }

   /**
    * Pairs columns[i] with fields[i], so columns must be at least as long as fields. Each value is
    * formatted by field key, and the label and value pairs are passed to showCancelDialog along
    * with the raw row values.
    */
   private void showConfirmDialog(Hashtable<String, String> values, String[] columns, String[] fields) {
      DialogModel model = DialogModel.create();

      for(int i = 0; i < fields.length; ++i) {
         model.add(columns[i] + ":", TradeUtils.formatValue(fields[i], values.get(fields[i])));
      }

      ArrayList<String[]> list = model.getTableList();
      this.showCancelDialog(list, values);
   }

   @Override
   public TradeQueryScreen.QueryConfig createConfig(TradeQueryScreen.QueryConfig config) {
      // rangeType 16 with offsets -6 to 0 covers seven days including today. rangeType 7 is the
      // multi-select mode used in confirmContractChoice and onColumnsReady.
      switch(this.category) {
      case 1:
         config.rangeType = 16;
         config.startOffset = -6;
         config.endOffset = 0;
         break;
      case 2:
         config.rangeType = 3;
         break;
      case 12028:
      case 12126:
         config.rangeType = 2;
         break;
      case 12140:
      case 12180:
      case 12370:
      case 12416:
      case 22050:
         config.rangeType = 3;
         break;
      case 12144:
      case 12146:
      case 12148:
      case 12322:
      case 12324:
      case 12412:
      case 12422:
      case 12510:
      case 12522:
      case 12958:
         config.rangeType = 16;
         config.startOffset = -6;
         config.endOffset = 0;
         break;
      case 12152:
         config.rangeType = 4;
         break;
      case 12154:
      case 12252:
      case 12254:
         config.rangeType = 4;
         // These three categories also reset the search type to 0 while choosing rangeType 4.
         this.setSearchType(0);
         break;
      case 12320:
         if(com.android.dazhihui.util.AppConfig.getFlag() == 8624) {
            config.rangeType = 2;
         } else {
            config.rangeType = 16;
            config.startOffset = -6;
            config.endOffset = 0;
         }
         break;
      case 12368:
         // For example, choiceType true gives 7 under any flag, and app flag 8613 gives 7 even
         // with choiceType false. Only other flags with choiceType false give 3.
         if(com.android.dazhihui.util.AppConfig.getFlag() != 8613 && !this.choiceType) {
            config.rangeType = 3;
         } else {
            config.rangeType = 7;
         }
         break;
      case 12892:
         config.rangeType = 7;
         break;
      default:
         config.rangeType = 2;
      }

      // Under this app flag, the range choices become one week, half a month and one month, with
      // offsets -6, -15 and -30 days.
      if(com.android.dazhihui.util.AppConfig.getFlag() == 8661) {
         this.setRangeLabels("近一周", "近半月", "近一月", -6, -15, -30);
      }

      return config;
   }

   @Override
   public void onDetailRow(TableLayoutGroup.TableRow2 row, int index, String[] columns, String[] fields) {
      // The base class runs first. Category 2 then goes to the close-out confirmation. 12140,
      // 12180 and 22050 open a cancel dialog. 12368, 12370 and 12416 return the contract and close
      // the activity. Any other category goes to showDetailPopup.
      super.onDetailRow(row, index, columns, fields);
      if(this.category != 2) {
         if(this.category == 12140 || this.category == 12180) {
            this.showConfirmDialog(this.getRowData(index), columns, fields);
            return;
         }

         if(this.category == 12368 || this.category == 12370 || this.category == 12416) {
            this.finishWithRepayment(index);
            return;
         }

         if(this.category != 22050) {
            this.showDetailPopup(row, index, columns, fields);
            return;
         }

         this.showConfirmDialog(this.getRowData(index), columns, fields);
         return;
      }

      Hashtable rowValues = this.getRowData(index);
      this.showRepayConfirm(rowValues, columns, fields);
   }

   /**
    * Same as openSellScreen but with type 0, which gives the buy side.
    */
   private void openBuyScreen(String code, String account) {
      Activity activity = this.getActivity();
      if(activity != null) {
         Intent intent = new Intent();
         Bundle bundle = new Bundle();
         bundle.putString("scode", code);
         bundle.putString("saccount", account);
         bundle.putInt("type", 0);
         intent.setClass(activity, MarginCommonScreen.class);
         intent.putExtras(bundle);
         activity.startActivity(intent);
         activity.finish();
      }

   }

   /**
    * Builds the close-out text with one "column:value" line per field, each value formatted by key
    * and made non-null. A blank line and the question follow. The confirm button sends the
    * close-out request. The cancel button has no listener.
    */
   private void showRepayConfirm(final Hashtable<String, String> values, String[] columns, String[] fields) {
      StringBuffer buffer = new StringBuffer();
      int size = fields.length;

      for(int i = 0; i < size; ++i) {
         String key = fields[i];
         buffer.append(columns[i]);
         buffer.append(":");
         String value = TradeUtils.formatValue(key, (String)values.get(key));
         value = Functions.nonNull(value);
         buffer.append(value);
         buffer.append("\n");
      }

      StringBuffer message = buffer.append("\n").append("确认了结合约？");
      ConfirmDialog confirm = new ConfirmDialog();
      confirm.setTitle("了结确认");
      confirm.setContentText(message.toString());
      confirm.setConfirmButton(this.getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
         @Override
         public void onListener() {
            MarginContractScreen.this.sendContractRequest(values);
         }
      });
      confirm.setCancelButton(this.getString(R.string.cancel), null);
      confirm.showIn(this.getActivity());
   }

   /**
    * Missing keys are sent as "". Field "2601" gets the contract number from "1911" and "1040"
    * gets the serial from "2591"; four more fields are sent empty.
    */
   private void sendContractRequest(Hashtable<String, String> values) {
      String contractNumber;
      if(values.get("1911") != null) {
         contractNumber = (String)values.get("1911");
      } else {
         contractNumber = "";
      }

      String serialNumber;
      if(values.get("2591") != null) {
         serialNumber = (String)values.get("2591");
      } else {
         serialNumber = "";
      }

      TradePacket packet = TradeUtils.createPacket("22056");
      packet.setField("2601", contractNumber);
      packet.setField("1040", serialNumber);
      packet.setField("1038", "");
      packet.setField("2600", "");
      packet.setField("2577", "");
      packet.setField("2580", "");
      CryptoPacket[] packets = new CryptoPacket[]{new CryptoPacket(packet.toBytes())};
      // Stored before sending, so handleResponse can recognise the reply by identity.
      this.submitRequest = new TradeRequest(packets);
      this.registRequestListener(this.submitRequest);
      this.sendRequest(this.submitRequest, true);
   }

   private void showCancelDialog(ArrayList<String[]> list, final Hashtable<String, String> values) {
      ConfirmDialog dialog = new ConfirmDialog();
      dialog.setTitle(this.getString(R.string.ifwantcancel));
      dialog.setListData(list);
      dialog.setConfirmButton(this.getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
         @Override
         public void onListener() {
            MarginContractScreen.this.sendCancelRequest(values, false);
         }
      });
      // cancelFlag is replaced each time a dialog opens, even when the user only presses cancel. A
      // "0" adds a cancel-and-buy button and a "1" adds a cancel-and-sell button. An empty or
      // other value adds no second button.
      this.cancelFlag = (String)values.get("1026");
      if(!TextUtils.isEmpty(this.cancelFlag)) {
         if(this.cancelFlag.equals("0")) {
            dialog.setConfirm2Button(this.getString(R.string.cancelandbuy), new ConfirmDialog.ConfirmListener() {
               @Override
               public void onListener() {
                  // The stock and account are stored before the cancel is sent, because the reply
                  // handler reads them to open the entrust screen.
                  MarginContractScreen.this.stockCode = Functions.nonNull((String)values.get("1036"));
                  MarginContractScreen.this.cancelPrice = Functions.nonNull((String)values.get("1041"));
                  MarginContractScreen.this.stockName = Functions.nonNull((String)values.get("1021"));
                  MarginContractScreen.this.shareAccount = Functions.nonNull((String)values.get("1019"));
                  MarginContractScreen.this.sendCancelRequest(values, true);
               }
            });
         } else if(this.cancelFlag.equals("1")) {
            dialog.setConfirm2Button(this.getString(R.string.cancelandsell), new ConfirmDialog.ConfirmListener() {
               @Override
               public void onListener() {
                  MarginContractScreen.this.stockCode = Functions.nonNull((String)values.get("1036"));
                  MarginContractScreen.this.cancelPrice = Functions.nonNull((String)values.get("1041"));
                  MarginContractScreen.this.stockName = Functions.nonNull((String)values.get("1021"));
                  MarginContractScreen.this.shareAccount = Functions.nonNull((String)values.get("1019"));
                  MarginContractScreen.this.sendCancelRequest(values, true);
               }
            });
         }
      }

      dialog.setCancelButton(this.getString(R.string.cancel), null);
      dialog.showIn(this.getActivity());
   }

   /**
    * Same flow as showCancelDialog, but the direction comes from the row flag. A missing field
    * shows as "" without formatting, so formatValue never gets a null.
    */
   private void showCancelConfirm(final DataRow row, String[] columns, String[] fields) {
      final Hashtable values = row.getValues();
      DialogModel model = DialogModel.create();

      for(int i = 0; i < fields.length; ++i) {
         String value;
         if(values.get(fields[i]) == null) {
            value = "";
         } else {
            value = TradeUtils.formatValue(fields[i], (String)values.get(fields[i]));
         }

         model.add(columns[i] + ":", value);
      }

      ConfirmDialog dialog = new ConfirmDialog();
      dialog.setTitle(this.getString(R.string.confirmcancel));
      dialog.setListData(model.getTableList());
      dialog.setContentText(this.getString(R.string.ifwantcancel));
      dialog.setConfirmButton(this.getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
         @Override
         public void onListener() {
            MarginContractScreen.this.sendCancelRequest(values, false);
         }
      });
      this.cancelFlag = row.getFlag();
      if(!TextUtils.isEmpty(this.cancelFlag)) {
         if(this.cancelFlag.equals("0")) {
            dialog.setConfirm2Button(this.getString(R.string.cancelandbuy), new ConfirmDialog.ConfirmListener() {
               @Override
               public void onListener() {
                  // The values are read from the row again when the button is pressed rather than
                  // taken from the map captured when the dialog was built.
                  Hashtable<String, String> rowValues = row.getValues();
                  MarginContractScreen.this.stockCode = Functions.nonNull(rowValues.get("1036"));
                  MarginContractScreen.this.cancelPrice = Functions.nonNull(rowValues.get("1041"));
                  MarginContractScreen.this.stockName = Functions.nonNull(rowValues.get("1021"));
                  MarginContractScreen.this.shareAccount = Functions.nonNull(rowValues.get("1019"));
                  MarginContractScreen.this.sendCancelRequest(rowValues, true);
               }
            });
         } else if(this.cancelFlag.equals("1")) {
            dialog.setConfirm2Button(this.getString(R.string.cancelandsell), new ConfirmDialog.ConfirmListener() {
               @Override
               public void onListener() {
                  Hashtable<String, String> rowValues = row.getValues();
                  MarginContractScreen.this.stockCode = Functions.nonNull(rowValues.get("1036"));
                  MarginContractScreen.this.cancelPrice = Functions.nonNull(rowValues.get("1041"));
                  MarginContractScreen.this.stockName = Functions.nonNull(rowValues.get("1021"));
                  MarginContractScreen.this.shareAccount = Functions.nonNull(rowValues.get("1019"));
                  MarginContractScreen.this.sendCancelRequest(rowValues, true);
               }
            });
         }
      }

      dialog.setCancelButton(this.getString(R.string.cancel), null);
      dialog.setTitleColor(this.getActivity().getResources().getColor(R.color.dialog_blue));
      dialog.showIn(this.getActivity());
   }

   /**
    * Reads eight row keys, with any missing key becoming "", and builds a cancel packet whose id
    * depends on the category. 12140 sends "12136" with the most fields, 12180 sends "12182", and
    * 22050 sends "22048" with only the entrust number and "1800".
    */
   private void sendCancelRequest(Hashtable<String, String> values, boolean cancelAndTrade) {
      String code;
      if(values.get("1036") == null) {
         code = "";
      } else {
         code = (String)values.get("1036");
      }

      String name;
      if(values.get("1037") == null) {
         name = "";
      } else {
         name = (String)values.get("1037");
      }

      String direction;
      if(values.get("1026") == null) {
         direction = "";
      } else {
         direction = (String)values.get("1026");
      }

      String entrustNumber;
      if(values.get("1042") == null) {
         entrustNumber = "";
      } else {
         entrustNumber = (String)values.get("1042");
      }

      String account;
      if(values.get("1019") == null) {
         account = "";
      } else {
         account = (String)values.get("1019");
      }

      String accountType;
      if(values.get("1021") == null) {
         accountType = "";
      } else {
         accountType = (String)values.get("1021");
      }

      String field1003;
      if(values.get("1003") != null) {
         field1003 = (String)values.get("1003");
      } else {
         field1003 = "";
      }

      String field1800;
      if(values.get("1800") == null) {
         field1800 = "";
      } else {
         field1800 = (String)values.get("1800");
      }

      TradePacket packet;
      if(this.category == 12140) {
         packet = TradeUtils.createPacket("12136");
         packet.setField("1212", "1");
         packet.setField("1036", code);
         packet.setField("1037", name);
         packet.setField("1026", direction);
         packet.setField("1042", entrustNumber);
         packet.setField("1019", account);
         packet.setField("1003", field1003);
         packet.setField("1800", field1800);
      } else if(this.category == 12180) {
         packet = TradeUtils.createPacket("12182");
         packet.setField("1036", code);
         packet.setField("1042", entrustNumber);
         packet.setField("1019", account);
         packet.setField("1021", accountType);
         packet.setField("1800", field1800);
      } else {
         // Any other category returns here without sending, and confirmRequest keeps its previous
         // value.
         if(this.category != 22050) {
            return;
         }

         packet = TradeUtils.createPacket("22048");
         packet.setField("1042", entrustNumber);
         packet.setField("1800", field1800);
      }

      CryptoPacket[] packets = new CryptoPacket[]{new CryptoPacket(packet.toBytes())};
      this.confirmRequest = new TradeRequest(packets);
      // The tag tells the response handler whether to open the entrust screen afterwards
      this.confirmRequest.setTag(Boolean.valueOf(cancelAndTrade));
      this.registRequestListener(this.confirmRequest);
      this.sendRequest(this.confirmRequest, true);
   }

   @Override
   public void onColumnsReady(TradePacket packet, String[] fields, int rowCount) {
      // Builds the category 2 banner again, now that the reply has set the total count.
      if(this.category == 2) {
         this.showTips();
      }

      // In multi-select mode, the reply's field list is kept and each row's "1221" serial is
      // appended for confirmContractChoice. The limit is read from row 0 even when rowCount is 0.
      if(this.queryConfig.rangeType == 7) {
         this.fieldIds = fields;

         for(int i = 0; i < rowCount; ++i) {
            this.serialNumbers.add(packet.getField(i, "1221"));
         }

         this.maxSelectCount = packet.getField(0, "6084");
      }

   }

   @Override
   public int mapCategory(int category) {
      if(category == 1) {
         category = 22052;
      } else if(category == 2) {
         category = 22054;
      }

      return category;
   }
}
