/*
 * Lists contracts from a paged trade query, lets the user tick some of them and, once a
 * confirmation dialog is accepted, sends one extension request for the ticked contracts.
 * onCreateView binds the views, wires the listeners and calls tryLoad, which loads the column
 * config and queries page 0. handleResponse turns each reply row into a ContractItem in
 * contractList, and ContractAdapter draws those items with tick boxes and expandable field rows.
 * The confirm button gathers the ticked rows into selectedCodes; confirming the dialog shows a
 * risk notice, starts the appropriateness flow (which reports back through onResult) or calls
 * requestExtend directly. A successful extension or a newly picked date range resets paging and
 * selection and reloads from page 0.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataRow;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.t.b.listener.ActionListener;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.ui.delegate.domain.TipJson;
import com.android.dazhihui.ui.delegate.model.screen.LazyFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.fund.HistoryDateSelecteActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.push.AppContext;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own ActionListener for the row detail layout and as the appropriateness flow
 * listener, so onItemEvent, onViewEvent, onResult, onFailure and onError all arrive here.
 */
public class ContractExtensionFragment extends LazyFragment implements AppropriatenessFlow.FlowListener, ActionListener {
    private Button confirmButton;
    private ContractAdapter adapter;
    /**
     * Number of ticked contracts counted by the last confirm tap; requestExtend writes exactly
     * this many rows and reads selectedCodes by index, so the two are filled together.
     */
    private int selectedCount = 0;
    /**
     * Values of field 1800 from the ticked rows, in list order, collected by the confirm button
     * and sent one per row by requestExtend.
     */
    private List<String> selectedCodes = new ArrayList<String>();
    /**
     * Rows asked for by the next query; the first page uses 20 and each pull-up load switches to
     * 10.
     */
    public int pageSize = 20;
    /**
     * Total row count read from field 1289 of the last query reply; -1 makes pull-up paging rely
     * on hasMore instead of comparing against a total.
     */
    protected int totalCount = -1;
    /**
     * Number of rows covered once the pending page arrives; a pull-up moves pageStart to this
     * value and then adds pageSize to it.
     */
    int pageCount = 20;
    /**
     * Rows currently shown; a reply for pageStart 0 replaces it and replies for later pages append
     * to it.
     */
    private List<ContractItem> contractList = new ArrayList<ContractItem>();
    /**
     * Layout inflated into each row's content frame; a value of 0 makes getView skip the frame.
     */
    private int detailLayoutId;
    private String startDate;
    private String sourceName;
    private String endDate;
    private View rootView;
    private DzhRefreshListView refreshList;
    private ListView listView;
    private ImageView emptyIcon1;
    private TextView tipText;
    private ImageView selectAllIcon;
    /**
     * Offset of the next query page; 0 marks a first page, which both clears contractList and
     * decides whether an empty reply shows the empty icon.
     */
    private int pageStart;
    /**
     * Updated only when a reply gives no total: true if the last page came back full, so another
     * page may exist.
     */
    private boolean hasMore;
    /**
     * Field 1010 of the last row read from a query reply; the confirm button and the dialog title
     * compare it with "1" under flag 8661.
     */
    private String contractFlag;
    /**
     * Mirrors whether every contract is ticked; both the per-row tick and the select-all icon keep
     * it in step.
     */
    private boolean allSelected;
    /**
     * Column titles and the matching reply field keys from the 12953 field config; index i of one
     * pairs with index i of the other.
     */
    private String[] headerNames;
    private String[] fieldKeys;
    private LayoutInflater inflater;
    /**
     * Last query and extension requests sent; handleResponse tells replies apart by comparing the
     * reply's request with these two by reference.
     */
    private TradeRequest queryRequest;
    private TradeRequest extendRequest;
    private String requestKey;
    /**
     * Receives taps on the detail layout and each newly inflated detail view; the adapter sets it
     * to this fragment.
     */
    private ActionListener detailCallback;
    private int[] detailClickIds;
    /**
     * Built on first use and then reused; detailValueViews are refreshed on each show.
     */
    private SelfPopwindow detailPopup;
    private TextView dateText;
    private LinearLayout dateLayout;
    private ImageView iv;

    /**
     * Draws contractList; each row has a tick box, name and code, up to four always-visible fields
     * and an expandable part holding the remaining fields and the detail layout.
     */
    class ContractAdapter extends BaseAdapter {
        ItemToggleListener listener;
        ContractViewHolder holder;

        public ContractAdapter() {
            // Runs when tryLoad creates the adapter and replaces the 0 set by the fragment
            // constructor, so every row gets the item_detail frame, whose tv_detail tap reaches
            // onItemEvent.
            setDetailLayout(R.layout.item_detail, ContractExtensionFragment.this, R.id.tv_detail);
        }

        /**
         * 设置行详情布局
         */
        public void setDetailLayout(int layoutId, ActionListener listener, int... clickIds) {
            // These are fragment fields, so the fragment constructor and fillDetailLayout share
            // them with the adapter.
            detailLayoutId = layoutId;
            detailCallback = listener;
            detailClickIds = clickIds;
        }

        @Override
        public int getCount() {
            return contractList.size();
        }

        @Override
        public Object getItem(int position) {
            return contractList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view gets its holder, field slots and toggle listener once; a recycled
            // view reuses them through its tags.
            View resultView = convertView;
            if (resultView == null) {
                holder = new ContractViewHolder();
                resultView = inflater.inflate(R.layout.magincontract_item, null);
                holder.titleLayout = (RelativeLayout) resultView.findViewById(R.id.titleRL);
                holder.selectLayout = (LinearLayout) resultView.findViewById(R.id.select_ll);
                holder.selectIcon = (ImageView) resultView.findViewById(R.id.selectIv);
                holder.nameText = (TextView) resultView.findViewById(R.id.nameTv);
                holder.codeText = (TextView) resultView.findViewById(R.id.tv_code);
                holder.detailsLayout = (RelativeLayout) resultView.findViewById(R.id.detailsRL);
                holder.showContainer = (LinearLayout) resultView.findViewById(R.id.ll_show);
                holder.showRow1 = (LinearLayout) resultView.findViewById(R.id.ll_show1);
                holder.showRow2 = (LinearLayout) resultView.findViewById(R.id.ll_show2);
                holder.hiddenContainer = (LinearLayout) resultView.findViewById(R.id.ll_gone);
                holder.hiddenRow1 = (LinearLayout) resultView.findViewById(R.id.ll_gone1);
                holder.hiddenRow2 = (LinearLayout) resultView.findViewById(R.id.ll_gone2);
                holder.contentFrame = (FrameLayout) resultView.findViewById(R.id.content_fl);
                holder.arrowIcon = (ImageView) resultView.findViewById(R.id.iv);
                // One name/value slot is made for each configured header, so the slot count
                // follows headerNames even though the name and code headers are skipped later.
                View[] info_item = new View[headerNames.length];
                holder.nameViews = new TextView[headerNames.length];
                holder.valueViews = new TextView[headerNames.length];
                for (int i = 0; i < info_item.length; i++) {
                    info_item[i] = inflater.inflate(R.layout.info_query_item, null);
                    holder.nameViews[i] = (TextView) info_item[i].findViewById(R.id.tv_name);
                    holder.valueViews[i] = (TextView) info_item[i].findViewById(R.id.tv_source);
                    // Slots 0 to 3 go into the always-visible area and the rest into the hidden
                    // area, alternating between the two rows of each: slots 0 and 2 in showRow1, 1
                    // and 3 in showRow2, 4 and 6 in hiddenRow1, 5 in hiddenRow2, and so on.
                    if (i < 4) {
                        if (i % 2 == 0) {
                            holder.showRow1.addView(info_item[i]);
                        } else {
                            holder.showRow2.addView(info_item[i]);
                        }
                    } else {
                        if (i % 2 == 0) {
                            holder.hiddenRow1.addView(info_item[i]);
                        } else {
                            holder.hiddenRow2.addView(info_item[i]);
                        }
                    }
                }

                // The listener is made once per row view and stored as a tag keyed by the arrow
                // icon's id, which leaves the plain tag free for the holder.
                listener = new ItemToggleListener();
                holder.detailsLayout.setOnClickListener(listener);


                resultView.setTag(holder.arrowIcon.getId(), listener);
                resultView.setTag(holder);
            } else {
                holder = (ContractViewHolder) resultView.getTag();
            }
            final ContractItem item = contractList.get(position);
            Hashtable<String, String> hq = item.data;
            // The detail frame is rebuilt from this item's data on every bind, then shown or
            // hidden below to match the holder's expanded state.
            holder.contentFrame.setVisibility(View.GONE);
            if (detailLayoutId > 0) {
                DataRow dataRow = new DataRow();
                dataRow.setValues(hq);
                fillDetailLayout(holder.contentFrame, dataRow);
            }
            if (holder.expanded) {
                holder.arrowIcon.setImageResource(R.drawable.list_arrow_up_selector);
                holder.hiddenContainer.setVisibility(View.VISIBLE);
                holder.contentFrame.setVisibility(View.VISIBLE);
            } else {
                holder.arrowIcon.setImageResource(R.drawable.list_arrow_down_selector);
                holder.hiddenContainer.setVisibility(View.GONE);
                holder.contentFrame.setVisibility(View.GONE);
            }
            // A new click listener is made on each bind and captures this item, so a recycled row
            // toggles the contract it currently shows.
            holder.selectLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // After this item is flipped, the list is scanned up to the first unticked
                    // item; allSelected and the select-all icon follow the result, so ticking the
                    // last unticked row also ticks select-all.
                    item.selected = !item.selected;
                    Iterator<ContractItem> iterator = contractList.iterator();
                    boolean isAllSelected = true;
                    while (iterator.hasNext()) {
                        if (!iterator.next().selected) {
                            isAllSelected = false;
                            break;
                        }
                    }
                    if (isAllSelected) {
                        allSelected = true;
                        selectAllIcon.setImageResource(R.drawable.check_select);
                    } else {
                        allSelected = false;
                        selectAllIcon.setImageResource(R.drawable.check_unselect);
                    }
                    // Redraws the list so this row's tick image follows item.selected, which
                    // getView applies further down.
                    ContractAdapter.this.notifyDataSetChanged();
                }
            });
            if (item.selected) {
                holder.selectIcon.setImageResource(R.drawable.check_select);
            } else {
                holder.selectIcon.setImageResource(R.drawable.check_unselect);
            }
            // Fields 1037 and 1036 fill the title line, so the loop below leaves them out of the
            // field slots.
            holder.nameText.setText(hq.get("1037"));
            holder.codeText.setText(hq.get("1036"));

            // index counts the fields actually placed, so slots fill from 0 without gaps when the
            // name or code header is skipped. Because index never exceeds i, hiding slot i never
            // hides a slot filled earlier, and unused trailing slots stay hidden. Example: seven
            // headers that include 1037 and 1036 give five placed fields, so index ends at 5 and
            // the arrow is shown to reveal slot 4.
            int index = 0;
            for (int i = 0; i < headerNames.length; i++) {
                holder.nameViews[i].setVisibility(View.GONE);
                holder.valueViews[i].setVisibility(View.GONE);
                if ("1037".equals(fieldKeys[i]) || "1036".equals(fieldKeys[i])) {
                    continue;
                } else {
                    if (index < fieldKeys.length) {
                        holder.nameViews[index].setVisibility(View.VISIBLE);
                        holder.valueViews[index].setVisibility(View.VISIBLE);
                        holder.nameViews[index].setText(headerNames[i]);
                        // Values are formatted by field key; a null or blank result shows as --.
                        String value = Functions.nullToEmpty(TradeUtils.formatValue(fieldKeys[i], hq.get(fieldKeys[i])));
                        if (value.trim().equals("")) {
                            value = "--";
                        }
                        holder.valueViews[index].setText(value);
                    }

                    index++;
                    // The arrow and the expand tap are enabled only when more than four fields
                    // were placed, that is once a hidden slot is used; the state set for the last
                    // placed field is the one that stays.
                    if (index > 4) {
                        holder.arrowIcon.setVisibility(View.VISIBLE);
                        holder.detailsLayout.setEnabled(true);
                    } else {
                        holder.arrowIcon.setVisibility(View.GONE);
                        holder.detailsLayout.setEnabled(false);
                    }
                }
            }

            // The row view's own listener is pointed at the row being bound each time. The expand
            // tap therefore acts on whichever holder this view shows now.
            ItemToggleListener rowListener = (ItemToggleListener) resultView.getTag(holder.arrowIcon.getId());
            rowListener.position = position;
            rowListener.holder = holder;
            return resultView;
        }

        /**
         * 填充详情布局
         */
        private void fillDetailLayout(FrameLayout frame, final DataRow dataRow) {
            ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Clearing first stops repeated binds of a recycled row from stacking detail views.
            frame.removeAllViews();
            View view = inflater.inflate(detailLayoutId, null);
            // Each listed id in the detail layout passes its taps, with this row's DataRow and the
            // tapped view's id, to detailCallback.
            for (int i : detailClickIds) {
                view.findViewById(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (detailCallback != null) {
                            detailCallback.onItemEvent(dataRow, v.getId());
                        }
                    }
                });
            }
            frame.addView(view, layout);
            // detailCallback also receives the newly inflated view so it can fill it; this
            // fragment's onViewEvent leaves it as it is.
            if (detailCallback != null) {
                detailCallback.onViewEvent(view, dataRow);
            }
        }
    }

    /**
     * Expand/collapse handler for one row view; getView points position and holder at the row
     * being bound each time.
     */
    class ItemToggleListener implements View.OnClickListener {
        int position;
        ContractViewHolder holder;

        @Override
        public void onClick(View arg0) {
            // Flips the visible state directly, then notifyDataSetChanged rebinds the rows, and
            // getView applies the same state again from holder.expanded.
            if (holder.expanded) {
                holder.hiddenContainer.setVisibility(View.GONE);
                holder.contentFrame.setVisibility(View.GONE);
                holder.arrowIcon.setImageResource(R.drawable.list_arrow_down_selector);
                holder.expanded = false;
            } else {
                holder.hiddenContainer.setVisibility(View.VISIBLE);
                holder.contentFrame.setVisibility(View.VISIBLE);
                holder.arrowIcon.setImageResource(R.drawable.list_arrow_up_selector);
                holder.expanded = true;
            }
            adapter.notifyDataSetChanged();
        }
    }

    class ContractViewHolder {
        RelativeLayout titleLayout;
        LinearLayout selectLayout;
        ImageView selectIcon;
        TextView nameText;
        TextView codeText;
        RelativeLayout detailsLayout;
        LinearLayout showContainer;
        LinearLayout showRow1;
        LinearLayout showRow2;
        LinearLayout hiddenContainer;
        LinearLayout hiddenRow1;
        LinearLayout hiddenRow2;
        FrameLayout contentFrame;
        TextView[] nameViews;
        TextView[] valueViews;
        ImageView arrowIcon;
        /**
         * The expanded state lives on the holder, so it belongs to the row view rather than to a
         * ContractItem.
         */
        boolean expanded;
    }

    /**
     * One query reply row: its tick state and its field values keyed by reply field key, including
     * 1800, 1621 and 1911 beyond the configured columns.
     */
    class ContractItem {
        boolean selected;
        Hashtable<String, String> data;
    }

    public ContractExtensionFragment() {
        // 查询按钮的点击处理，创建后未被使用
        new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_query:
                        // 检测日期
                        if (startDate.compareTo(endDate) > 0) {
                            showMessage("　　起始日期不能比结束日期晚。");
                            return;
                        }
                        updateDateText();
                        requestList();
                        break;

                }
            }

        };
        // The adapter constructor later replaces this with the item_detail layout.
        this.detailLayoutId = 0;
    }
    private LinearLayout tipLayout;

    /**
     * Reads the activity's sdxjym extra into sourceName, loads the column config, sets the default
     * date range, attaches the adapter and sends the first query.
     */
    private void tryLoad() {
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            sourceName = extras.getString("sdxjym");
        }
        // Element 0 holds the column titles and element 1 the matching field keys.
        String[][] arrays = StockRequestFields.lookupCodeLists("12953");
        headerNames = arrays[0];
        fieldKeys = arrays[1];
        // 字段配置缺失时使用空数组
        if (headerNames == null || fieldKeys == null) {
            // A one-element pair keeps every loop over headerNames and fieldKeys running with one
            // blank column instead of failing on null.
            headerNames = new String[]{""};
            fieldKeys = new String[]{""};
        }

        // The default range runs from TradeUtils.getDate(0) to getDate(10), or to getDate(30)
        // under flag 8646; updateDateText reads both as eight-digit year-month-day strings.
        startDate = TradeUtils.getDate(0);
        endDate = TradeUtils.getDate(10);
        if (AppConfig.getFlag() == 8646) {
            endDate = TradeUtils.getDate(30);
        }
        boolean isChange = false;
        // With false, openDatePicker opens nothing, so the first load uses the default range.
        openDatePicker(isChange);
        updateDateText();
        adapter = new ContractAdapter();
        listView.setAdapter(adapter);
        requestList();
    }

    private void initViews() {
        inflater = LayoutInflater.from(getActivity());
        // These configurations hide the date range because requestList sends empty dates for them;
        // the others hide the host activity's divideLine, which requires the host to be a
        // MarginContractExtensionMain.
        if (AppConfig.getMarginGtFlag() == 10
                || AppConfig.getFlag() == 8662
                || AppConfig.getFlag() == 8650) {
            dateLayout.setVisibility(View.GONE);
        } else {
            ((MarginContractExtensionMain)getActivity()).divideLine.setVisibility(View.GONE);
        }


        refreshList.setScrollingWhileRefreshingEnabled(true);
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // A pull-up loads the next page: the page size drops to 10, pageStart moves to the number
        // of rows covered so far and pageCount grows by 10. Example: after the first 20 rows, the
        // next load asks for rows from offset 20 with size 10, and pageCount becomes 30.
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without a total, another page is requested only if the last page was full; with
                // a total, only while pageCount is below it.
                if (totalCount == -1) {
                    if (hasMore) {
                        pageSize = 10;
                        pageStart = pageCount;
                        pageCount += pageSize;
                        requestList();
                    } else {
                        // With nothing more to load, the refresh indicator is stopped after a 100
                        // ms delay rather than inside this callback.
                        Handler handler = new Handler();

                        handler.postDelayed(new Runnable() {
                            public void run() {
                                refreshList.onRefreshComplete(true);
                            }
                        }, 100);

                    }
                } else {
                    if (pageCount < totalCount) {
                        pageSize = 10;
                        pageStart = pageCount;
                        pageCount += pageSize;
                        requestList();
                    } else {
                        Handler handler = new Handler();

                        handler.postDelayed(new Runnable() {
                            public void run() {
                                refreshList.onRefreshComplete(true);
                            }
                        }, 100);
                    }
                }
            }
        });
        // listView is the list inside the pull-to-refresh wrapper; tryLoad sets the adapter on it.
        listView = (ListView) refreshList.getRefreshableView();
        // The tip text depends on the app configuration and scrolls inside its own view.
        if (AppConfig.getFlag() == 8628) {
            tipText.setText(getString(R.string.margin_contract_tip1));
        } else if (AppConfig.getFlag() == 8624) {
            tipText.setText(getString(R.string.nanjing_margin_contract_tip1));
        } else if (AppConfig.getFlag() == 8627) {
            tipText.setText(getResources().getString(R.string.extension_tips_xiangcai));
        } else {
            tipText.setText(getResources().getString(R.string.margin_contract_tip));
        }
        tipText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The tip row is shown only under flag 8606, and tapping it opens the extension_url
        // resource.
        if (AppConfig.getFlag() == 8606) {
            tipLayout.setVisibility(View.VISIBLE);
            tipLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StockNavigator.openUrl(getResources().getString(R.string.extension_url), getActivity(), null, null);
                }
            });
        }
        // Select-all flips allSelected, sets every item to match and redraws; with an empty list
        // only the icon changes.
        selectAllIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!allSelected) {
                    allSelected = true;
                    selectAllIcon.setImageResource(R.drawable.check_select);
                    for (int i = 0; i < contractList.size(); i++) {
                        contractList.get(i).selected = true;
                    }
                } else {
                    allSelected = false;
                    selectAllIcon.setImageResource(R.drawable.check_unselect);
                    for (int i = 0; i < contractList.size(); i++) {
                        contractList.get(i).selected = false;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Collects the ticked contracts into both the dialog rows and selectedCodes, then asks for
        // confirmation; nothing is sent until the dialog is confirmed.
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The counters are reset on each tap, so a cancelled dialog leaves no stale
                // selection behind.
                selectedCount = 0;
                selectedCodes.clear();
                String message = "";
                DialogModel dh = DialogModel.create();
                for (int i = 0; i < contractList.size(); i++) {
                    ContractItem item = contractList.get(i);
                    if (item.selected) {
                        dh.add("证券名称:", item.data.get("1037"));
                        // Each ticked contract adds its name, its due date (except under flags
                        // 8662 and 8650), its contract number (with the post-extension due date
                        // under 8628 when 6188 has a value) and a blank separator row.
                        if (AppConfig.getFlag() != 8662
                                && AppConfig.getFlag() != 8650) {
                            dh.add("归还截止日期:", item.data.get("1621"));
                        }
                        if (AppConfig.getFlag() == 8628
                                && !TextUtils.isEmpty(Functions.nullToEmpty(item.data.get("6188")))) {
                            dh.add("合约编号: ", Functions.nullToEmpty(item.data.get("1911")));
                            dh.add("展期后负债到期日期: ", Functions.nullToEmpty(item.data.get("6188")));
                        } else {
                            dh.add("合约编号:", item.data.get("1911"));
                        }

                        dh.add(" ", " ");
                        selectedCodes.add(item.data.get("1800"));
                        selectedCount++;
                    }
                }
                // With nothing ticked, the user is asked to choose a contract and no dialog opens.
                if (selectedCount == 0) {
                    showToast("请选择您要展期的合约");
                    return;
                }

                // message stays empty except under flag 8661 when the last row's 1010 was "1", and
                // under flag 8628.
                if (AppConfig.getFlag() == 8661 && contractFlag.equals("1")) {
                    message = getResources().getString(R.string.extension_tips_guoyuan);
                } else if (AppConfig.getFlag() == 8628) {
                    message = getResources().getString(R.string.margin_contract_tip1);
                }
                showConfirmDialog(dh.getTableList(), message);
            }
        });
        // The date icon opens the date picker; its result comes back through onActivityResult.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePicker(true);
            }
        });
    }

    /**
     * Sends one page query for the current date range and paging fields; does nothing when
     * TradeUtils reports no login.
     */
    private void requestList() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // 这些配置下不按日期查询
        int marginGtFlag = AppConfig.getMarginGtFlag();
        // The fields themselves are blanked, so under these configurations every later query also
        // carries empty dates.
        if (marginGtFlag == 10 || AppConfig.getFlag() == 8662
                || AppConfig.getFlag() == 8650 ) {
            startDate = "";
            endDate = "";
        }
        // 1022 and 1023 carry the start and end date, 1206 the start offset, 1277 the page size,
        // and 1972 requestKey or an empty string.
        TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(12952));
        // 12952
        tradePacket.putValue("1022", startDate);
        tradePacket.putValue("1023", endDate);
        tradePacket.putInt("1206", pageStart);
        tradePacket.putInt("1277", pageSize);
        tradePacket.putValue("1972", requestKey != null ? requestKey : "");
        // 1010 is added, with value 1, only under these three configurations.
        if (AppConfig.getFlag() == 8628
                || AppConfig.getFlag() == 8662
                || AppConfig.getFlag() == 8650) {
            tradePacket.putInt("1010", 1);
        }
        CryptoPacket[] packets = { new CryptoPacket(tradePacket.build()) };
        // Registering before sending lets handleResponse receive the reply; because queryRequest
        // is replaced, only the newest query's reply is treated as a query reply.
        queryRequest = new TradeRequest(packets);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, true);
    }

    /**
     * Turns the eight-digit start and end dates into a year-month-day display; Integer.parseInt
     * drops leading zeros, so month 03 shows as 3.
     */
    private void updateDateText() {
        int start_date_year = Integer.parseInt(startDate.substring(0, 4));
        int start_date_month = Integer.parseInt(startDate.substring(4, 6));
        int start_date_day = Integer.parseInt(startDate.substring(6, 8));
        int end_date_year = Integer.parseInt(endDate.substring(0, 4));
        int end_date_month = Integer.parseInt(endDate.substring(4, 6));
        int end_date_day = Integer.parseInt(endDate.substring(6, 8));
        dateText.setText(start_date_year + "-" + start_date_month + "-" + start_date_day + "至" +end_date_year + "-" + end_date_month + "-" + end_date_day );
    }

    /**
     * Shows a risk notice whose title and text come from the first entry of the stored TIP_JSON
     * list; confirming it starts the appropriateness flow or sends the extension at once.
     */
    private void showRiskTip() {
        String json = AppPreferences.getInstance(getActivity()).getString("TIP_JSON");
        List<TipJson> list = null;
        String tip = "";
        String title = null;
        try {
            // A parse failure, an empty list or missing nested data is logged and leaves tip empty
            // and title null.
            list = new Gson().fromJson(json, new TypeToken<List<TipJson>>() {}.getType());
            if (list != null && list.size() > 0) {
                TipJson.Content content = (TipJson.Content) list.get(0).getData().getHyzq().get(0);
                tip = content.getInfo();
                title = content.getFlag_id();
            }
        } catch (Exception e) {
            Functions.log(e);
        }
        ConfirmDialog dialog = new AgreementDialog();
        // If parsing or the lookup failed, the default title is used.
        if (title == null) {
            dialog.setTitle("合约展期风险提示");
        } else {
            dialog.setTitle(title);
        }
        dialog.setContentText(tip);
        dialog.setCancelButton("取消", null);
        dialog.setConfirmButton("确认", new ConfirmDialog.ConfirmListener() {

            @Override
            public void onListener() {
                if (AppConfig.isNewAppropriateness()) {
                    AppropriatenessFlow.getInstance().reset();
                    AppropriatenessFlow.getInstance().start(getActivity(), ContractExtensionFragment.this, "", null, null, "9", "7", "0");
                } else {
                    // This path sends no source value, while the confirm dialog's direct path
                    // passes sourceName.
                    requestExtend(null);
                }

            }
        });
        dialog.showIn(getActivity());
    }

    /**
     * Resets paging, selection and rows to their first-load state and shows the empty icon; after
     * a successful extension and after a new date range, requestList follows and loads page 0.
     */
    public void onUserInvisible() {
        contractList.clear();
        selectedCodes.clear();
        pageSize = 20;
        pageStart = 0;
        pageCount = 20;
        requestKey = null;
        adapter.notifyDataSetChanged();
        allSelected = false;
        selectAllIcon.setImageResource(R.drawable.check_unselect);
        emptyIcon1.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // The refresh indicator is stopped for every reply, so a pull-up never keeps spinning.
        super.handleResponse(request, response);
        refreshList.onRefreshComplete(true);
        if (response == null) {
            return;
        }
        if (request == queryRequest) {
            TradeResponse2 tresponse = (TradeResponse2) response;
            CryptoPacket cpack = tresponse.getTradePack();
            if (CryptoPacket.checkConnected(cpack, getActivity())) {
                TradePacket tradePacket = TradePacket.parse(cpack.getPayload());
                if (tradePacket.isSuccess()) {
                    int rowCount = tradePacket.getRowCount();
                    // Every reply overwrites totalCount; hasMore is updated only when the reply
                    // has no total (-1).
                    totalCount = tradePacket.getIntValue("1289");
                    if (totalCount == -1) {
                        if (rowCount == pageSize) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                    }
                    Functions.log("totalCount = " + totalCount);
                    Functions.log("dh = " + tradePacket.toString());
                    // An empty first page shows the empty icon but leaves the previous contractList
                    // in place; an empty later page leaves the rows loaded so far.
                    if (rowCount <= 0 && pageStart == 0) {
                        emptyIcon1.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        return;
                    }
                    emptyIcon1.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // The first page replaces the whole list; a later page is appended to it.
                    if (pageStart == 0) {
                        contractList.removeAll(contractList);
                    }
                    // Each row copies the configured columns plus 1800, 1621 and 1911, which the
                    // confirm dialog and requestExtend need even when they are not configured;
                    // every new item starts unticked.
                    for (int i = 0; i < rowCount; i++) {
                        // Overwritten for each row, so after the loop contractFlag holds the last
                        // row's value.
                        contractFlag = tradePacket.getValue(i, "1010", "");
                        ContractItem item = new ContractItem();
                        Hashtable<String, String> hq = new Hashtable<String, String>();
                        for (String element : fieldKeys) {
                            hq.put(element, tradePacket.getValue(i, element, ""));
                        }
                        hq.put("1800", tradePacket.getValue(i, "1800", ""));
                        hq.put("1621", tradePacket.getValue(i, "1621", ""));
                        hq.put("1911", tradePacket.getValue(i, "1911", ""));
                        item.data = hq;
                        item.selected = false;
                        contractList.add(item);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    String error = tradePacket.getErrorMessage();
                    Toast toast = Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    emptyIcon1.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        } else if (request == extendRequest) {
            TradeResponse2 tresponse = (TradeResponse2) response;
            CryptoPacket cpack = tresponse.getTradePack();

            TradePacket tp = TradePacket.parse(cpack.getPayload());
            if (tp.isSuccess()) {

                // The message starts with field 1273 of row 0, then adds field 6147 of each row
                // whose 6146 is 0, one per line.
                String msg = tp.getValue(0, "1273", "") + "\n";
                for (int i = 0; i < tp.getRowCount(); i++) {
                    if (tp.getInt(i, "6146") == 0) {
                        msg += tp.getString(i, "6147") + "\n";
                    }
                }
                showMessage(msg);
                // After a success, state is reset and the list is reloaded from page 0.
                onUserInvisible();
                requestList();
            } else {
                String error = tp.getErrorMessage();
                Toast toast = Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        // Stops the refresh indicator when a request times out, as handleResponse does for
        // replies.
        super.handleTimeout(request);
        refreshList.onRefreshComplete(true);
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        // Stops the refresh indicator when a request fails with an exception.
        super.netException(request, e);
        refreshList.onRefreshComplete(true);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is handled; its extras carry the chosen range as dash-separated
        // dates, which formatDate converts.
        switch (resultCode) {
            case 1: {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    String startDate = extras.getString("startdate");
                    String endDate = extras.getString("enddate");
                    this.startDate = formatDate(startDate);
                    this.endDate = formatDate(endDate);
                    // Login is checked through AppContext only when the host is a BaseActivity;
                    // then the list is reset and queried again for the new range.
                    if (getActivity()!=null&&getActivity() instanceof BaseActivity){
                        AppContext.getInstance().checkLogin((BaseActivity)getActivity());
                    }
                    onUserInvisible();
                    updateDateText();
                    requestList();
                }
            }
            break;
        }
    }

    /**
     * The order matters: bindViews sets the fields that initViews wires, and initViews sets the
     * listView and inflater that tryLoad and the adapter need.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.margin_contractextension_xiangcai, null);
        bindViews(rootView);
        initViews();
        tryLoad();
        super.onViewReady();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When this fragment is the flow's current listener and the flow is navigating, the flow
        // moves on to its next step as the fragment resumes.
        if (AppConfig.isNewAppropriateness()) {
            if (AppropriatenessFlow.getInstance().isCurrentListener(this) && AppropriatenessFlow.getInstance().isNavigating()) {
                AppropriatenessFlow.getInstance().proceedNext();
            }
        }
    }

    @Override
    public void show() {
        // Each time the lazy fragment is shown, the list is queried again with the current paging
        // setup.
        super.show();
        requestList();
    }

    /**
     * Converts a dash-separated year-month-day string to the eight-digit form as year*10000 +
     * month*100 + day, so single-digit months and days gain a zero (month 3 and day 5 end in
     * 0305); the input needs at least three parts.
     */
    private String formatDate(String date) {
        String[] dates = date.split("-");
        String yearStr = dates[0];
        int year = Functions.toInt(yearStr);
        String monthStr = dates[1];
        int month = Functions.toInt(monthStr);
        String dayStr = dates[2];
        int day = Functions.toInt(dayStr);
        int newDate = year * 10000 + month * 100 + day;
        return String.valueOf(newDate);
    }

    /**
     * Builds one extension packet with a row per ticked contract, each carrying its 1800 value
     * with 1552 set to 1 and 2315 set to 0; the 6225 source value is added only when non-null.
     */
    private void requestExtend(String sourceName) {
        TradePacket tradePacket = TradeUtils.createPacket("18404");
        if (sourceName != null) {
            tradePacket.putValue("6225", sourceName);
        }
        tradePacket.setRecordCount(selectedCount);
        for (int i = 0; i < selectedCount; i++) {
            tradePacket.beginRow(i);
            tradePacket.putField("1800", selectedCodes.get(i));
            tradePacket.putField("1552", "1");
            tradePacket.putField("2315", "0");
            tradePacket.endRow(i);
        }
        tradePacket.setRowCount(selectedCount);
        CryptoPacket[] cryptoPackets = {new CryptoPacket(tradePacket.build())};
        Functions.log("18404dh = " + tradePacket.toString());
        extendRequest = new TradeRequest(cryptoPackets);
        registRequestListener(extendRequest);
        sendRequest(extendRequest, true);
    }

    /**
     * Opens the date picker with the current range in short form; with false it does nothing.
     */
    public void openDatePicker(boolean isChange) {
        if (isChange) {
            Intent intent = new Intent();
            intent.putExtra("parm_sDate", DataUtils.formatDateShort(startDate));
            intent.putExtra("parm_eDate", DataUtils.formatDateShort(endDate));
            // 跳转到指定日期选择界面
            intent.setClass(getActivity(), HistoryDateSelecteActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    private void bindViews(View view) {
        dateText = (TextView) view.findViewById(R.id.date_show_tv);
        dateLayout = (LinearLayout) view.findViewById(R.id.date_show_linear);
        refreshList = (DzhRefreshListView) view.findViewById(R.id.listView);
        emptyIcon1 = (ImageView) view.findViewById(R.id.norecordIv);
        tipText = (TextView) view.findViewById(R.id.tipsTv);
        selectAllIcon = (ImageView) view.findViewById(R.id.allSelectIv);
        confirmButton = (Button) view.findViewById(R.id.contractBtn);
        iv = (ImageView) view.findViewById(R.id.img_date);
        tipLayout = (LinearLayout) view.findViewById(R.id.ll_tip);
    }

    /**
     * Ends the appropriateness check with a message and resets the flow; no extension is sent.
     */
    @Override
    public void onFailure() {
        showMessage("网络或接口异常，适当性检查中断");
        AppropriatenessFlow.getInstance().reset();
    }

    @Override
    public void onError(String message) {
        if (message != null) {
            showMessage(message);
        }
    }

    /**
     * A successful appropriateness flow sends the extension with the source value the flow
     * supplies instead of the one read from the intent.
     */
    @Override
    public void onResult(String sourceName) {
        requestExtend(sourceName);
    }

    /**
     * Lists the ticked contracts with the optional message, and on confirm takes one of three
     * paths: the risk notice under flag 8646; the appropriateness flow, ending in onResult, when
     * the new appropriateness mode is on and the flag is not 8660; otherwise requestExtend with
     * the intent's sourceName.
     */
    private void showConfirmDialog(ArrayList<String[]> arrayList, String message) {
        final ConfirmDialog dialog = new ConfirmDialog();
        if (AppConfig.getFlag() == 8661 && contractFlag.equals("1")) {
            dialog.setTitle("展期客户复利协议");
        } else {
            dialog.setTitle("合约展期确认");
        }
        dialog.setListData(arrayList);
        dialog.setContentText(message);
        dialog.setConfirmButton("确认展期", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                if (AppConfig.getFlag() == 8646) {
                    showRiskTip();
                } else {
                    if (AppConfig.isNewAppropriateness() && AppConfig.getFlag() != 8660) {
                        AppropriatenessFlow.getInstance().reset();
                        AppropriatenessFlow.getInstance().start(getActivity(), ContractExtensionFragment.this, "", null, null, "9", "7", "0");
                    } else {
                        requestExtend(sourceName);
                    }
                    dialog.dismiss();
                }
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(getActivity());

    }

    /**
     * A tap on any listed detail-layout id opens the popup, whatever the event id.
     */
    @Override
    public void onItemEvent(DataRow dataRow, final int eventType) {
        showDetailPopup(dataRow.getValues());
    }

    private CustomTextView[] detailValueViews;

    /**
     * Popup rows follow headerNames, name and code included; the table is built once and its
     * values are refreshed on each call, with -- for empty values. Null or empty data opens
     * nothing.
     */
    private void showDetailPopup(Hashtable<String, String> values) {
        if (values == null || values.size() <= 0) {
            return;
        }
        int len = headerNames.length;
        if (detailPopup == null) {
            LinearLayout contentView = (LinearLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.fund_detail_popwin, null);
            TableLayout autoTable = (TableLayout) contentView.findViewById(R.id.auto_table);

            TableRow[] trs = new TableRow[len];
            CustomTextView[] textViews = new CustomTextView[len];
            detailValueViews = new CustomTextView[len];

            // Each row pairs a header label with a value view that is kept in detailValueViews for
            // later refreshes.
            for (int i = 0; i < headerNames.length; i++) {
                trs[i] = new TableRow(getActivity());
                trs[i].setGravity(Gravity.CENTER);

                textViews[i] = new CustomTextView(getActivity());
                textViews[i].setWidth(0);
                textViews[i].setLayoutParams(new TableRow.LayoutParams(
                        TableLayout.LayoutParams.WRAP_CONTENT,
                        TableLayout.LayoutParams.WRAP_CONTENT, 1));
                textViews[i].setTextColor(0xff6478b5);
                textViews[i].setGravity(Gravity.LEFT);
                textViews[i].setMaxSize(50);
                textViews[i].setPadding(50, 5, 10, 5);
                trs[i].addView(textViews[i]);
                textViews[i].setText(headerNames[i]);

                detailValueViews[i] = new CustomTextView(getActivity());
                detailValueViews[i].setWidth(0);
                detailValueViews[i].setLayoutParams(new TableRow.LayoutParams(
                        TableLayout.LayoutParams.WRAP_CONTENT,
                        TableLayout.LayoutParams.WRAP_CONTENT, 1));
                detailValueViews[i].setTextColor(getActivity().getResources().getColor(R.color.black));
                detailValueViews[i].setGravity(Gravity.LEFT);
                detailValueViews[i].setMaxSize(50);
                detailValueViews[i].setPadding(50, 5, 50, 5);
                trs[i].addView(detailValueViews[i]);
                detailValueViews[i].setText("--");

                autoTable.addView(trs[i]);
            }

            detailPopup = new SelfPopwindow(getActivity());
            detailPopup.setContent(contentView);
            detailPopup.setTitle("详情");
        }
        for (int i = 0; i < len; i++) {
            if (!TextUtils.isEmpty(Functions.nullToEmpty(values.get(fieldKeys[i])).trim())) {
                detailValueViews[i].setText(TradeUtils.formatValue(fieldKeys[i],
                        values.get(fieldKeys[i])));
            } else {
                detailValueViews[i].setText("--");
            }
        }
        detailPopup.showAt(getActivity().getWindow().getDecorView());
    }

    /**
     * Detail views are left as inflated.
     */
    @Override
    public void onViewEvent(View view, DataRow dataRow) {
    }
}
