package com.android.dazhihui.ui.delegate.screen.newstock;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.R;

import java.util.LinkedList;

/**
 * 新股优先级设置页面
 */
public class NewStockPrioritySetting extends DelegateFragment {
  /**
   * 未设置优先级的值
   */
  static int unsetPriority = 0;
  String[] priorityLabels;
  /**
   * Static, so it is shared across instances and outlives this page.
   */
  static SharedPriorityList<String> sharedPriorityItems = null;

  private ListView priorityList;
  private Button submitButton;

  //是否已绑定视图
  private boolean viewsBound = false;
  PriorityAdapter priorityAdapter;
  private View rootView;

  private TradeRequest queryRequest;
  private TradeRequest submitRequest;

  /**
   * 校验所有的优先级是否合法
   *
   * @return 是否合法
   */
  final boolean validatePriorities() {
    // Returns false when there is no adapter or the list is empty, and shows no message in those
    // cases.
    if (null != priorityAdapter) {
      LinkedList<PriorityItem> items = priorityAdapter.getItems();
      if (null == items || items.size() == 0) {
        return false;
      }

      int itemsCount = items.size();
      for (int i = 0; i < itemsCount; i++) {
        PriorityItem item1 = items.get(i);
        // Each item must have a priority other than unsetPriority (0), and no two items may share
        // a value. The pairwise scan is O(n²); three items need three comparisons.
        if (item1.priority == unsetPriority) {
          showMessage("有部分优先级尚未设置，请设置完整");
          return false;
        }

        for (int j = i + 1; j < itemsCount; j++) {
          PriorityItem item2 = items.get(j);
          if (item1.priority == item2.priority) {
            showMessage("优先级数字设置相同，请设置不同的数字");
            return false;
          }
        }
      }
    } else {
      return false;
    }

    return true;
  }

  private void requestPriorityList() {
    // The function id depends on the account type: 12940 for margin (1), otherwise 12926. The
    // field values are sent as given.
    TradePacket sendRequest = TradeUtils
        .createPacket(TradeUtils.tradeType == 1
            ? "12940" : "12926")
        .put("1206", 0).put("1277", 100).put("6133", 0).put("2315", "4")
        .put("1972", "");
    CryptoPacket[] requestPackets = { new CryptoPacket(sendRequest.build()) };
    queryRequest = new TradeRequest(requestPackets);
    registRequestListener(queryRequest);
    sendRequestWithDialog(queryRequest, true);
  }

  final void submitPriorities() {
    TradePacket sendRequest = TradeUtils
        .createPacket(TradeUtils.tradeType == 1
            ? "18408" : "18406");

    // Assumes that priorityAdapter exists; it is reached only after validatePriorities has passed,
    // which needs a non-null adapter.
    LinkedList<PriorityItem> items = priorityAdapter.getItems();
    int itemsCount = items.size();
    sendRequest.beginTable(itemsCount);
    for (int i = 0; i < itemsCount; i++) {
      PriorityItem item = items.get(i);
      sendRequest.beginRow(i);
      // The priority number is used as an index into priorityLabels, so every priority must be a
      // valid index of that array.
      sendRequest.putCell("3204", priorityLabels[item.priority])
          .putCell("1800", item.itemId).putCell("2315", "0");
      sendRequest.endRow(i);
    }
    sendRequest.endTable(itemsCount);

    CryptoPacket[] requestPackets = { new CryptoPacket(sendRequest.buildTable()) };
    submitRequest = new TradeRequest(requestPackets);
    registRequestListener(submitRequest);
    sendRequestWithDialog(submitRequest, true);
  }

  final void showConfirmDialog() {
    // Builds one line per item in the form "code name 优先级label"; null items are skipped.
    StringBuilder sb = new StringBuilder();
    int count = priorityAdapter.getCount();
    for (int i = 0; i < count; i++) {
      PriorityItem item = (PriorityItem) priorityAdapter.getItem(i);
      if (null != item) {
        sb.append(item.code).append(" ")
            .append(item.name).append(" ")
            .append("优先级").append(priorityLabels[item.priority])
            .append("\n");
      }
    }

    ConfirmDialog dialog = new ConfirmDialog();
    dialog.setTitle("设置优先级确认");
    dialog.setContentText(sb.toString());
    dialog.setConfirmButton(a(R.string.confirm),
        new ConfirmPositiveListener(this));
    dialog.setCancelButton(a(R.string.cancel),
        new ConfirmCancelListener(this));
    // The dialog cannot be cancelled, so the user must choose confirm or cancel.
    dialog.setCancelable(false);
    dialog.showIn(getActivity());
  }

  private void bindViews(View parent) {
    if (!viewsBound) {
      viewsBound = true;
      priorityList =
          (ListView) parent.findViewById(R.id.priorityListView);
      submitButton =
          (Button) parent.findViewById(R.id.prioritySubmitButton);
      submitButton.setOnClickListener(new PrioritySubmitListener(this));
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(
        R.layout.trade_newshare_prioritysetting_layout,
        container, false);
    bindViews(rootView);

    // Queries the list each time a view is created; resumeAutoRequest queries it again once
    // rootView exists.
    requestPriorityList();
    return rootView;
  }

  @Override
  public void stopRequests() {
    super.stopRequests();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void resumeAutoRequest() {
    super.resumeAutoRequest();
    if (rootView != null) {
      requestPriorityList();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void e(boolean hidden) {
    super.e(hidden);
  }

  @Override
  public void handleResponse(NetRequest request, NetResponse response) {
    super.handleResponse(request, response);

    // A null response is ignored, and the cast below assumes that every response is a
    // TradeResponse2.
    if (response == null) {
      return;
    }

    TradePacket trResponse = TradePacket
        .parse(((TradeResponse2) response).getPacket().getPayload());

    if (request == queryRequest) {
      if (trResponse.isSuccess()) {
        // When the query returns zero rows, a "no record" background is shown and the old adapter
        // is kept, along with the submit button's previous state.
        if (trResponse.getRowCount() == 0) {
          priorityList.setBackgroundResource(
              R.drawable.norecord);
          return;
        } else {
          priorityList.setBackgroundResource(
              R.drawable.white_shadow_bg);
          priorityAdapter =
              new PriorityAdapter(this, trResponse);
          priorityList.setAdapter(priorityAdapter);
          // Submitting becomes possible only once a non-empty list has been loaded.
          submitButton.setEnabled(true);
        }
      } else {
        Toast toast = Toast.makeText(getActivity(),
            trResponse.getMessage(), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
      }
    }

    if (request == submitRequest) {
      if (trResponse.isSuccess()) {
        // A successful submit with zero rows shows nothing and does not refresh; otherwise it
        // shows field 1273 of row 0 and queries the list again.
        if (trResponse.getRowCount() != 0) {
          showMessage(trResponse.getString(0, "1273"));

          //重新刷新列表
          requestPriorityList();
        }
      } else {
        // 失败
        Toast toast = Toast.makeText(getActivity(),
            trResponse.getMessage(), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
      }
    }
  }

  @Override
  public void handleTimeout(NetRequest request) {
    super.handleTimeout(request);
  }

  @Override
  public void netException(NetRequest request, Exception e) {
    super.netException(request, e);
  }

}
