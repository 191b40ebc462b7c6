/*
 * Fetches tender-offer records for the logged-in trading account and shows them in a searchable
 * list whose rows can expand. onCreateView inflates the layout, binds views, sends one trade
 * request and attaches listeners. handleResponse drops rows by market according to AppConfig,
 * formats each field listed by the "12339" lookup and passes the resulting OfferItems to the
 * adapter. Typing in the search box runs the adapter's filter over item titles, and the clear icon
 * empties the box, which restores the full list. The adapter copies its items into a snapshot on
 * the first filter run, and each recycled row view keeps one click listener that is rebound to the
 * row it currently shows.
 */
package com.android.dazhihui.ui.delegate.screen.tenderoffer;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

/**
 * 要约收购信息查询
 *
 */
public class TenderOfferInfoFragment extends DelegateFragment {
    private View rootView;
    private ListView listView;
    private RelativeLayout searchLayout;
    private EditText searchInput;
    private ImageView clearButton;
    private TenderOfferAdapter adapter;
    /**
     * Holds the request handleResponse accepts; stays null when the user is not logged in, so no
     * response can match it.
     */
    private TradeRequest request = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.trade_tender_offer_info_layout, container, false);
        bindViews();
        requestData();
        // Must run after bindViews, because the listeners dereference listView, searchInput and
        // clearButton.
        setListeners();
        return rootView;
    }

    private void bindViews() {
        listView = (ListView) rootView.findViewById(R.id.lv);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.rl_search);
        searchInput = (EditText) rootView.findViewById(R.id.et_search);
        clearButton = (ImageView) rootView.findViewById(R.id.img_clear);
    }

    private void setListeners() {
        // A fling or a touch-scroll on the list hides the soft keyboard from whatever view
        // currently has focus.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        // getCurrentFocus is null when no view has focus, and then there is no
                        // window token to hide from.
                        if (getActivity().getCurrentFocus() != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if (getActivity().getCurrentFocus() != null) {
                            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Each change re-filters with the whole current text; before the first successful response
        // the adapter is null, so typing only toggles the clear icon.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Setting empty text fires onTextChanged with length 0, which hides this icon and filters
        // with an empty prefix, giving back every snapshot item.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
    }

    /**
     * Sends one packet for function "12338" with field "1036" empty; each returned row's "1036"
     * later becomes that item's title. When not logged in nothing is sent and request stays null.
     */
    private void requestData() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket tradePacket = TradeUtils.createPacket("12338");
        tradePacket.setField("1036", "");
        CryptoPacket[] packets = new CryptoPacket[]{new CryptoPacket(tradePacket.getBytes())};
        request = new TradeRequest(packets);
        request.setTradePacket(tradePacket);
        // Registered before sending so the reply is routed back to handleResponse.
        registRequestListener(request);
        sendRequest(request, true);
    }

    @Override
    public void handleResponse(NetRequest requester, NetResponse respond) {
        super.handleResponse(requester, respond);
        if (respond == null) {
            return;
        }
        CryptoPacket pack = ((TradeResponse2) respond).getTradePack();
        // The connection check and the parse run for any response before the requester is
        // compared.
        boolean connected = CryptoPacket.checkConnected(pack, getActivity());
        TradePacket packet = TradePacket.parse(pack.getPayload());
        // Responses to other requests, or on a failed connection, are ignored here.
        if (connected && requester == request) {
            if (!packet.isSuccess()) {
                showToast(packet.getMessage());
                return;
            }
            if (packet.getRowCount() > 0) {
                searchLayout.setVisibility(View.VISIBLE);
                // The lookup gives two parallel arrays: index 0 supplies the label texts the
                // adapter shows, index 1 the field keys read from each row.
                String[][] codeLists = StockRequestFields.lookupCodeLists("12339");
                String[] codes = codeLists[0];
                String[] names = codeLists[1];
                // Returning here leaves the search bar visible but the list unchanged.
                if (codes == null || names == null) {
                    return;
                }
                List<OfferItem> values = new ArrayList<OfferItem>();
                for (int i = 0; i < packet.getRowCount(); ++i) {
                    String marketCode = Functions.safeString(packet.getField(i, "1021"));
                    // Type 3 skips Shanghai-market rows and type 2 skips Shenzhen-market rows,
                    // judged by field "1021"; any other type keeps every row. With type 3, a row
                    // whose market code is Shanghai never reaches the list.
                    if ((AppConfig.getTenderOfferType() == 3 && TenderOfferMarketUtil.isShanghaiMarket(marketCode))
                            || (AppConfig.getTenderOfferType() == 2 && TenderOfferMarketUtil.isShenzhenMarket(marketCode))) {
                        continue;
                    }
                    // Values sit in the same order as the field keys; getView reads one value for
                    // each label, so names needs at least as many entries as codes.
                    String[] strValues = new String[names.length];
                    for (int j = 0; j < names.length; j++) {
                        strValues[j] = Functions.safeString(packet.getField(i, names[j]));
                        strValues[j] = TradeUtils.formatValue(names[j], strValues[j]);
                    }
                    String name = Functions.safeString(packet.getField(i, "1036"));
                    OfferItem item = new OfferItem(strValues);
                    item.title = name;
                    values.add(item);
                }
                // The adapter and its labels are fixed by the first successful response; later
                // responses only replace its items.
                if (adapter == null) {
                    adapter = new TenderOfferAdapter(codes);
                    listView.setAdapter(adapter);
                }
                // Replaces the shown list directly, without reapplying any text already in the
                // search box.
                adapter.setItems(values);
            } else {
                showToast("抱歉，未查询到要约收购信息。");
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest requester) {
        // Shown for any timed-out request, not only the one sent by requestData.
        super.handleTimeout(requester);
        showToast("网络请求超时，请稍候再试。");
    }

    @Override
    public void netException(NetRequest requester, Exception e) {
        super.netException(requester, e);
        showToast("网络请求异常，请稍候再试。");
    }

    /**
     * Shows one row per OfferItem and filters them by title; getView expects the label array to
     * hold at least two entries.
     */
    class TenderOfferAdapter extends BaseAdapter implements Filterable {

        private LayoutInflater inflater;
        private List<OfferItem> items = new ArrayList<OfferItem>();
        private ContentFilter filter;
        /**
         * Null until the first filter run, which copies the items shown at that moment; all later
         * filtering works from that copy.
         */
        private List<OfferItem> originalItems = null;
        /**
         * android.widget.Filter runs performFiltering on a worker thread, so copies of
         * originalItems are taken under this lock.
         */
        private final Object lock = new Object();

        /**
         * Entries from index 2 on label the extra value views; the first two have no label view,
         * since rows show values 0 and 1 alone.
         */
        final String[] headers;

        public TenderOfferAdapter(String[] headers) {
            this.headers = headers;
            this.inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new ContentFilter();
            }
            return filter;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new row builds headers.length - 2 label/value pairs. Pairs 0 to 4 go into the
                // always-visible layout, the rest into the collapsible one. For 9 labels that is 7
                // pairs, 5 shown and 2 hidden, so the arrow is visible; with 7 or fewer labels
                // nothing is hidden and the arrow is gone.
                convertView = inflater.inflate(R.layout.trade_tender_offer_info_item_layout, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_1);
                holder.valueView = (TextView) convertView.findViewById(R.id.tv_2);
                holder.arrowIcon = (ImageView) convertView.findViewById(R.id.iv);
                clickListener = new ExpandClickListener();
                holder.arrowIcon.setOnClickListener(clickListener);
                // The listener is stored under a tag keyed by the arrow's id, separate from the
                // holder tag, so a recycled view gets back the same listener.
                convertView.setTag(holder.arrowIcon.getId(), clickListener);
                holder.showLayout = (LinearLayout) convertView.findViewById(R.id.ll_show);
                holder.hideLayout = (LinearLayout) convertView.findViewById(R.id.ll_gone);
                View[] views = new View[headers.length - 2];
                holder.extraNameViews = new TextView[headers.length - 2];
                holder.extraValueViews = new TextView[headers.length - 2];
                for (int i = 0; i < views.length; i++) {
                    views[i] = inflater.inflate(R.layout.trade_tender_offer_info_text_layout, null);
                    holder.extraNameViews[i] = (TextView) views[i].findViewById(R.id.tv_name);
                    holder.extraValueViews[i] = (TextView) views[i].findViewById(R.id.tv_source);
                    if (i <= 4) {
                        holder.showLayout.addView(views[i]);
                    } else {
                        holder.hideLayout.addView(views[i]);
                    }
                }
                if (headers.length <= 7) {
                    holder.arrowIcon.setVisibility(View.GONE);
                } else {
                    holder.arrowIcon.setVisibility(View.VISIBLE);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                clickListener = (ExpandClickListener) convertView.getTag(holder.arrowIcon.getId());
            }
            // row, holder and clickListener are adapter fields reused as scratch by every getView
            // call, not state kept per view.
            row = items.get(position);
            // The expanded flag lives on the item, so a recycled view is reset to match whichever
            // item it now shows.
            if (row.expanded) {
                holder.arrowIcon.setImageResource(R.drawable.list_arrow_up_selector);
                holder.hideLayout.setVisibility(View.VISIBLE);
            } else {
                holder.arrowIcon.setImageResource(R.drawable.list_arrow_down_selector);
                holder.hideLayout.setVisibility(View.GONE);
            }
            holder.nameView.setText(row.values[0]);
            holder.valueView.setText(row.values[1]);
            for (int i = 0; i < headers.length - 2; i++) {
                holder.extraNameViews[i].setText(headers[i + 2]);
                holder.extraValueViews[i].setText(row.values[i + 2]);
            }
            // Rebinding on each call makes the view's one listener toggle the item now shown, not
            // the one the view was created for.
            clickListener.position = position;
            clickListener.holder = holder;
            return convertView;
        }

        public void setItems(List<OfferItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        private class ContentFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                // Matching ignores case and accepts a title containing the typed text anywhere;
                // for example "abc" matches the title "Xabc Ltd".
                FilterResults results = new FilterResults();

                // The first run snapshots the current items, so clearing the search later returns
                // to this set.
                if (originalItems == null) {
                    synchronized (lock) {
                        originalItems = new ArrayList<OfferItem>(items);
                    }
                }

                // An empty or null prefix yields a fresh copy of the whole snapshot.
                if (prefix == null || prefix.length() == 0) {
                    List<OfferItem> list;
                    synchronized (lock) {
                        list = new ArrayList<OfferItem>(originalItems);
                    }
                    results.values = list;
                    results.count = list.size();
                } else {
                    String prefixString = prefix.toString().toLowerCase();
                    List<OfferItem> values;
                    synchronized (lock) {
                        values = new ArrayList<OfferItem>(originalItems);
                    }

                    int count = values.size();
                    List<OfferItem> newValues = new ArrayList<OfferItem>();

                    for (int i = 0; i < count; i++) {
                        OfferItem value = values.get(i);
                        String valueText = value.title.toLowerCase();

                        // First match against the whole, non-splitted value
                        if (valueText.startsWith(prefixString) || valueText.indexOf(prefixString) != -1) {
                            newValues.add(value);
                        } else {
                            String[] words = valueText.split(" ");
                            int wordCount = words.length;
                            for (int k = 0; k < wordCount; k++) {
                                if (words[k].startsWith(prefixString)) {
                                    newValues.add(value);
                                    break;
                                }
                            }
                        }
                    }
                    results.values = newValues;
                    results.count = newValues.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence s, FilterResults result) {
                // noinspection unchecked
                items = (List<OfferItem>) result.values;
                if (result.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }


        /**
         * Shared scratch state written by getView; see the note there.
         */
        OfferItem row;
        ExpandClickListener clickListener;
        ViewHolder holder;

        /**
         * Flips the item's expanded flag and updates the row's views directly, without notifying
         * the adapter.
         */
        class ExpandClickListener implements View.OnClickListener {
            int position;
            ViewHolder holder;

            @Override
            public void onClick(View v) {
                if (items.get(position).expanded) {
                    holder.hideLayout.setVisibility(View.GONE);
                    holder.arrowIcon.setImageResource(R.drawable.list_arrow_down_selector);
                    items.get(position).expanded = false;
                } else {
                    holder.hideLayout.setVisibility(View.VISIBLE);
                    holder.arrowIcon.setImageResource(R.drawable.list_arrow_up_selector);
                    items.get(position).expanded = true;
                }
            }
        }
    }


    /**
     * Caches a row's views; the extra arrays hold headers.length - 2 entries, split between
     * showLayout and hideLayout.
     */
    static class ViewHolder {
        TextView nameView;
        TextView valueView;
        TextView[] extraNameViews;
        TextView[] extraValueViews;
        ImageView arrowIcon;
        LinearLayout showLayout;
        LinearLayout hideLayout;
    }

    /**
     * One result row: values follow the field-key order, title comes from field "1036" and is what
     * the search matches, and expanded starts false, so a new response collapses every row.
     */
    class OfferItem {
        String title;
        String[] values;
        boolean expanded;

        public OfferItem(String[] values) {
            this.values = values;
            expanded = false;
        }
    }
}
