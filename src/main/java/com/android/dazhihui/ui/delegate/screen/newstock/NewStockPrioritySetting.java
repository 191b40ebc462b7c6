/*
 * Loads the new shares with their current priorities through a query request and shows each one in
 * a row with a spinner of the choices blank and 1..n. Every row must get a distinct, non-blank
 * value, which is checked on submit. After a confirm dialog, all rows are sent as one table
 * request, and a successful reply reloads the list. Each PriorityAdapter build rewrites
 * priorityLabels and the static sharedPriorityItems. The confirm text, the submit rows and every
 * row spinner then read these, so the query reply has to be handled before the rows can be set or
 * submitted.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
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

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * 新股优先级设置页面
 */
public class NewStockPrioritySetting extends DelegateFragment {
  /**
   * 未设置优先级的值
   */
  static int unsetPriority = 0;
  /**
   * Entry i holds the text of i and entry 0 is blank, so a priority maps straight to its label:
   * priority 3 gives "3".
   */
  String[] priorityLabels;
  /**
   * Static and replaced by each adapter build; every row's spinner shares this one instance.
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
    // Returns false with no message when no list has loaded or it is empty. Each pair is compared
    // once, and an unset value in the outer item is reported before that item's duplicates:
    // priorities 1, 1, 0 stop at the first pair with the duplicate message.
    if (null != priorityAdapter) {
      LinkedList<PriorityItem> items = priorityAdapter.getItems();
      if (null == items || items.size() == 0) {
        return false;
      }

      int itemsCount = items.size();
      for (int i = 0; i < itemsCount; i++) {
        PriorityItem item1 = items.get(i);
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
    // tradeType 1 selects the second id and any other value the first. Each call replaces
    // queryRequest, so a reply to an older query no longer matches it in handleResponse.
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

    // Rows go out in the adapter's sorted order, each carrying the label of its priority and the
    // share's itemId; a loaded adapter is needed, which the confirm path ensures.
    LinkedList<PriorityItem> items = priorityAdapter.getItems();
    int itemsCount = items.size();
    sendRequest.beginRows(itemsCount);
    for (int i = 0; i < itemsCount; i++) {
      PriorityItem item = items.get(i);
      sendRequest.beginRow(i);
      sendRequest.putRowString("3204", priorityLabels[item.priority])
          .putRowString("1800", item.itemId).putRowString("2315", "0");
      sendRequest.endRow(i);
    }
    sendRequest.endRows(itemsCount);

    // The multi-row request is sent as table bytes, not build() as in the query.
    CryptoPacket[] requestPackets = { new CryptoPacket(sendRequest.getTableBytes()) };
    submitRequest = new TradeRequest(requestPackets);
    registRequestListener(submitRequest);
    sendRequestWithDialog(submitRequest, true);
  }

  final void showConfirmDialog() {
    StringBuilder sb = new StringBuilder();
    // One line per row, in the form code, name and 优先级 followed by the label.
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
    dialog.setConfirmButton(getString(R.string.confirm),
        new ConfirmPositiveListener(this));
    dialog.setCancelButton(getString(R.string.cancel),
        new ConfirmCancelListener(this));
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
    viewsBound = false;
    rootView = inflater.inflate(
        R.layout.trade_newshare_prioritysetting_layout,
        container, false);
    bindViews(rootView);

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
    // rootView is null until onCreateView, so nothing is requested before the view exists.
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
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
  }

  @Override
  public void handleResponse(NetRequest request, NetResponse response) {
    super.handleResponse(request, response);

    // A null response is ignored, and the cast below assumes that every response is a
    // TradeResponse2.
    if (response == null) {
      return;
    }

    // The payload is parsed once, then routed by which stored request it answers.
    TradePacket trResponse = TradePacket
        .parse(((TradeResponse2) response).getPacket().getPayload());

    if (request == queryRequest) {
      if (trResponse.isSuccess()) {
        // An empty successful reply only shows the no-record background; no adapter is built and
        // the submit button is not enabled here.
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
        // A successful submit with no rows shows no message and does not reload.
        if (trResponse.getRowCount() != 0) {
          // The message comes from column 1273 of the first row.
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


  /** One new share of the list: its priority is the index of its label in priorityLabels. */
  static class PriorityItem {
    String name;
    String code;
    String winNumber;
    String itemId;
    int priority;

    /** A priority outside 1..count, or one that is no number, is unset. */
    PriorityItem(Hashtable<String, String> row, int count) {
      name = valueOf(row, "1037");
      code = valueOf(row, "1036");
      // A missing column becomes "--".
      winNumber = valueOf(row, "1219");
      itemId = valueOf(row, "1800");
      try {
        // A missing 3204 column yields "--", which fails to parse and so becomes unset; with count
        // 3, "2" stays 2 while "5" is reset.
        priority = Integer.parseInt(valueOf(row, "3204"));
      } catch (NumberFormatException e) {
        priority = unsetPriority;
      }
      if (priority < 1 || priority > count) {
        priority = unsetPriority;
      }
    }

    private static String valueOf(Hashtable<String, String> row, String key) {
      String value = row.get(key);
      return value == null ? "--" : value;
    }
  }

  /** The priority choices "", "1" … "n" of the row spinners; the blank one is left out of the drop-down. */
  static class SharedPriorityList<T> extends ArrayAdapter<T> {
    SharedPriorityList(Context context, T[] labels) {
      super(context, android.R.layout.simple_spinner_item, labels);
      setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
      // The blank choice turns into a zero-height, gone view, so it cannot be picked from the
      // drop-down but can still be shown as the selection.
      if (position == 0) {
        TextView blank = new TextView(getContext());
        blank.setHeight(0);
        blank.setVisibility(View.GONE);
        return blank;
      }
      // A null convertView stops the gone blank view from being recycled into a real choice.
      return super.getDropDownView(position, null, parent);
    }
  }

  /** The rows of the 12926/12940 reply, ordered by priority with the unset ones last. */
  static class PriorityAdapter extends BaseAdapter {
    private final NewStockPrioritySetting fragment;
    private final LinkedList<PriorityItem> items = new LinkedList<>();

    PriorityAdapter(NewStockPrioritySetting fragment, TradePacket reply) {
      this.fragment = fragment;
      // Insertion sort keeps set priorities ascending, with unset ones appended. For [2, unset,
      // 1]: 2 goes to index 0, unset is appended, and 1 breaks at index 0, giving [1, 2, unset].
      // Equal priorities stay in reply order, since only a strictly smaller value stops the loop.
      int count = reply.getRowCount();
      for (int i = 0; i < count; i++) {
        PriorityItem item = new PriorityItem(reply.getRow(i), count);
        int index = items.size();
        if (item.priority != unsetPriority) {
          for (index = 0; index < items.size(); index++) {
            PriorityItem other = items.get(index);
            if (other.priority == unsetPriority || item.priority < other.priority) {
              break;
            }
          }
        }
        items.add(index, item);
      }
      // Labels cover blank plus 1..count, matching the range PriorityItem accepts.
      fragment.priorityLabels = new String[count + 1];
      fragment.priorityLabels[0] = "";
      for (int i = 1; i <= count; i++) {
        fragment.priorityLabels[i] = String.valueOf(i);
      }
      sharedPriorityItems = new SharedPriorityList<>(fragment.getActivity(), fragment.priorityLabels);
    }

    LinkedList<PriorityItem> getItems() {
      return items;
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int position) {
      // Out-of-range positions return null, which showConfirmDialog skips.
      return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_newshare_prioritysetting_item, parent, false);
      }
      final PriorityItem item = items.get(position);
      ((TextView) convertView.findViewById(R.id.stockNameTextView)).setText(item.name);
      ((TextView) convertView.findViewById(R.id.stockCodeTextView)).setText(item.code);
      ((TextView) convertView.findViewById(R.id.winNumberCodeTextView)).setText(item.winNumber);
      Spinner spinner = (Spinner) convertView.findViewById(R.id.prioritySpinner);
      // The old listener is cleared first so that setting the adapter and selection for this row
      // cannot write into the item a recycled view showed before.
      spinner.setOnItemSelectedListener(null);
      spinner.setAdapter(sharedPriorityItems);
      spinner.setSelection(item.priority);
      spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int selected, long id) {
          // The spinner position equals the priority, because label i is the text of i.
          item.priority = selected;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
      });
      return convertView;
    }
  }

  /** 提交: the confirm dialog opens once every priority is set and no two are the same. */
  static class PrioritySubmitListener implements View.OnClickListener {
    private final NewStockPrioritySetting fragment;

    PrioritySubmitListener(NewStockPrioritySetting fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
      if (fragment.validatePriorities()) {
        fragment.showConfirmDialog();
      }
    }
  }

  static class ConfirmPositiveListener implements ConfirmDialog.ConfirmListener {
    private final NewStockPrioritySetting fragment;

    ConfirmPositiveListener(NewStockPrioritySetting fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onListener() {
      // Sends the already checked priorities.
      fragment.submitPriorities();
    }
  }

  static class ConfirmCancelListener implements ConfirmDialog.ConfirmListener {
    /**
     * The fragment argument is not kept; cancelling only closes the dialog with nothing sent.
     */
    ConfirmCancelListener(NewStockPrioritySetting fragment) {
    }

    @Override
    public void onListener() {
    }
  }
}
