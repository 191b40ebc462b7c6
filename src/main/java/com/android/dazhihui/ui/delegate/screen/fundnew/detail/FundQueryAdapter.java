/*
 * Shows fund and trade query results as expandable cards in a RecyclerView. setColumns supplies
 * the field titles and keys, and appendData turns each TradePacket row into a DataRow whose map
 * backs every later bind. onBindViewHolder chooses the name and code keys by mode. bindCell fills
 * the top-right view and icons, and the remaining fields go into label/value slots; slots beyond
 * four sit in a collapsible area. Both ItemClickListener and onBindViewHolder read the expanded
 * flag stored on each DataRow. setColumns must run before the first view holder is created,
 * because holders size their slot arrays from it.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.detail;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.t.b.listener.ActionListener;
import com.android.dazhihui.trade.protocol.DataRow;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock2;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.util.Functions;
import com.blankj.utilcode.util.SizeUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FundQueryAdapter extends RecyclerView.Adapter<FundQueryAdapter.ViewHolder> implements ActionListener {
    /**
     * Each ViewHolder constructor overwrites this with its own listener, so it refers only to the
     * most recently created holder's listener.
     */
    ItemClickListener clickListener;
    /**
     * Parses eight-character compact dates for formatDate, which then re-emits them through
     * dateFormat.
     */
    SimpleDateFormat compactDateFormat;
    SimpleDateFormat dateFormat;
    private BaseActivity activity;
    /**
     * Optional per-row overrides, indexed by packet row, applied by the next appendData and then
     * dropped.
     */
    private ArrayList<Map<String, String>> extraData;
    private String[] extraKeys;
    private String[] extraTitles;
    private String[] fieldKeys;
    /**
     * Field key whose value appendData copies into each row's sort value; it only affects rows
     * appended after it is set.
     */
    private String sortKey;
    private String[] titles;
    private boolean useRowColors;
    private boolean showProfit;
    private boolean enabled = false;
    private boolean showIcons;
    /**
     * Per-position colours for the top-right view; onBindViewHolder prefers these over
     * rowColorList when useRowColors is set.
     */
    private int[][] rowColors;
    private Vector<Integer> rowColorList;
    private int defaultTextColor;
    /**
     * Category codes that bindCell matches exactly against a row's category to choose the buy
     * icon; sellTypes plays the same role for the sell icon.
     */
    private final String[] buyTypes = {"0", "38", "39", "40", "53", "54", "55", "56", "57", "64", "66", "68",
                                       "81", "83", "85", "87", "89", "91", "93", "95", "97"};
    private final String[] sellTypes = {"1", "59", "60", "61", "62", "63", "65", "67", "69", "82", "84", "86",
                                        "88", "90", "92", "94", "96", "98"};
    private int[] clickIds;
    private List<String> buyTypeList;
    private List<String> sellTypeList;
    private Resources resources;
    /**
     * A value of -1 means no action icon; bindCell also overwrites this field in profit mode, so
     * the choice carries over to later binds.
     */
    private int iconRes = -1;
    DataRow currentItem;
    /**
     * Selects which field keys name a row and what the top-right view shows; set it before
     * appending data, because appendData also branches on it.
     */
    private int mode = 0;
    /**
     * Holds a layout resource id rather than a count; a positive value makes every bind inflate
     * that layout into the card's content area.
     */
    private int columnCount = 0;
    private CustomTextView[] detailViews;
    /**
     * Column index of the category field in the packet, recorded by appendData in modes 1, 3 and
     * 11.
     */
    private int sortColumn;
    private LayoutInflater inflater;
    private ActionListener eventListener;
    private OnItemActionListener itemActionListener;
    private SelfPopwindow popWindow;
    /**
     * Backing list for the adapter; positions in it are the RecyclerView positions.
     */
    private ArrayList<DataRow> items = new ArrayList<>();
    /**
     * Optional per-position messages; when any exist, there must be one for every bound position.
     */
    private ArrayList<String> itemMessages = new ArrayList<>();

    public interface OnItemActionListener {
        void onAction(DataRow item, String[] titles, String[] fieldKeys);
    }

    /**
     * 委托查询列表的适配器
     * activity 当前的activity的上下文
     */
    public FundQueryAdapter(BaseActivity activity) {
        // Both formats use the platform default locale and are not thread-safe, which is fine
        // because they are only used during binding on the UI thread.
        compactDateFormat = new SimpleDateFormat("yyyyMMdd");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        resources = activity.getResources();
        mode = 0;
        buyTypeList = Arrays.asList(buyTypes);
        sellTypeList = Arrays.asList(sellTypes);
        // Registers the adapter itself as the detail-layout listener, so a tap on the tv_detail
        // view reaches onItemEvent and opens the popup; Android resource ids are positive, so the
        // content area is filled on every bind.
        setDetailLayout(R.layout.item_detail, this, R.id.tv_detail);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    //显示详情对话框
    private void showDetail(final int position) {
        // Builds one dialog line per entry in titles, reading fieldKeys at the same index, so
        // fieldKeys must be at least as long as titles.
        final Hashtable<String, String> info = items.get(position).getData();
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("详情");
        DialogModel dialogModel = DialogModel.create();
        for (int i = 0; i < titles.length; i++) {
            String title = titles[i] + ":";
            String content;
            // Blank or whitespace-only values show as "--" instead of being passed to the
            // formatter.
            if (TextUtils.isEmpty(Functions.nullToEmpty(info.get(fieldKeys[i])).trim())) {
                content = "--";
            } else {
                content = TradeUtils.formatValue(fieldKeys[i], info.get(fieldKeys[i]));
            }
            dialogModel.add(title, content);
        }
        dialog.setListData(dialogModel.getTableList());
        dialog.setConfirmButton("去交易", new ConfirmDialog.ConfirmListener() {

            @Override
            public void onListener() {
                // The host activity must be a TradeCommonStock2 or these casts throw; the row's
                // 1036 value is handed over as the stock code before switching to the first tab.
                String code = info.get("1036");
                ((TradeCommonStock2) activity).stockCode = code;
                ((TradeCommonStock2) activity).selectTab(0);
            }
        });
        dialog.setCancelButton("确定", null);
        dialog.showIn(activity);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with the parent's context and does not attach to the parent, as RecyclerView
        // requires.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fund_query_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * An eight-character yyyyMMdd value is reparsed and returned as yyyy-MM-dd; any other length,
     * or a value that fails to parse, is returned unchanged.
     */
    private String formatDate(String timestamp) {
        if (timestamp.length() == 8) {
            try {
                Date date = compactDateFormat.parse(timestamp);
                return dateFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                return timestamp;
            }
        } else {
            return timestamp;
        }
    }

    @Override
    public void onItemEvent(DataRow item, int eventId) {
        // Reached from the click handler that fillDetailLayout installs, because the constructor
        // registered this adapter as the event listener.
        fillPopup(item);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The position is captured at bind time; a tap opens the detail dialog only when enabled
        // is true and mode is neither 3 nor 11.
        holder.titleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //模式3和11以外弹出详情框
                if (mode != 3 && mode != 11 && enabled) {
                    showDetail(position);
                }
            }
        });
        // Also stored in a field, so the last bound row is visible outside this method.
        currentItem = items.get(position);
        bindCell(position, holder, currentItem);

        // Hidden first so that a recycled holder does not keep a previous row's expanded content;
        // the expanded-state block below sets the final visibility.
        holder.contentLayout.setVisibility(View.GONE);
        if (columnCount > 0) {//columnCount 表明是自定义布局，需要具体的行使用自己定义的布局
            fillDetailLayout(holder.contentLayout, currentItem);
        }

        // Name and code keys default to these values, which modes 8 and 13 keep; an empty key
        // later leaves that header view untouched.
        String mainNameKey = "2363";//名称
        String mainCodeKey = "6002";//代码

        switch (mode) {
            case 4:
            case 5:
                mainNameKey = "1091";
                mainCodeKey = "1090";
                break;

            case 6:
                mainNameKey = "1042";
                mainCodeKey = "";
                break;

            case 2:
                // Uses the 1036/1037 pair only when both values are present; otherwise the mode's
                // fallback key names the row and no code is set.
                if ( !TextUtils.isEmpty(currentItem.getData().get("1037"))
                        && !TextUtils.isEmpty(currentItem.getData().get("1036"))) {
                    mainCodeKey = "1036";
                    mainNameKey = "1037";
                } else {
                    mainNameKey = "1083";
                    mainCodeKey = "";
                }
                break;

            case 9:
                if ( !TextUtils.isEmpty(currentItem.getData().get("1037"))
                        && !TextUtils.isEmpty(currentItem.getData().get("1036"))) {
                    mainCodeKey = "1036";
                    mainNameKey = "1037";
                } else {
                    mainNameKey = "1738";
                    mainCodeKey = "";
                }
                break;
            case 10:
            case 11:
                if ( !TextUtils.isEmpty(currentItem.getData().get("1037"))
                        && !TextUtils.isEmpty(currentItem.getData().get("1036"))) {
                    mainCodeKey = "1036";
                    mainNameKey = "1037";
                } else {
                    mainNameKey = "2533";
                    mainCodeKey = "";
                }

                break;
            case 8:
            case 13:
                break;
            case 12:
                mainNameKey = "1195";
                mainCodeKey = "1196";
                break;

            default: {
                // Chooses keys from which of 1037 and 1036 are present; the name key always ends
                // up non-empty, so the text set from getTitle in the else branch is replaced at
                // the next step.
                if (!TextUtils.isEmpty(currentItem.getData().get("1037"))) {
                    if (TextUtils.isEmpty(currentItem.getData().get("1036"))) {
                        mainNameKey = "1037";
                        mainCodeKey = "";
                    } else {
                        mainCodeKey = "1036";
                        mainNameKey = "1037";
                    }
                } else {
                    holder.nameView.setText(currentItem.getTitle());
                    if(TextUtils.isEmpty(currentItem.getData().get("1036"))) {
                        mainNameKey = "1083";
                        mainCodeKey = "";
                    } else {
                        mainCodeKey = "1036";
                        mainNameKey = "1083";
                    }

                }
            }
        }


        if (!TextUtils.isEmpty(mainNameKey)) {
            holder.nameView.setText(currentItem.getData().get(mainNameKey));
        }
        if (!TextUtils.isEmpty(mainCodeKey)) {
            holder.codeView.setText(currentItem.getData().get(mainCodeKey));
        }

        if (useRowColors) {
            // The colour array takes precedence; the list is used only when the array has no entry
            // for this position and the list is long enough.
            if (rowColors != null && rowColors[position] != null && rowColors[position].length > 0) {
                holder.dateView.setTextColor(rowColors[position][0]);
            } else if (rowColorList != null && rowColorList.size() > position) {
                holder.dateView.setTextColor(rowColorList.get(position));
            }
        }

        //空出主标题部分,下部分布局依次填充
        int index = 0;
        // Compacts the remaining fields into consecutive slots and skips the keys already shown as
        // name or code; for example, with keys A, 2363, B and the default name key, A fills slot
        // 0, B fills slot 1, and slot 2 stays hidden.
        for (int i = 0; i < extraTitles.length; i++) {
            holder.labelViews[i].setVisibility(View.GONE);
            holder.valueViews[i].setVisibility(View.GONE);
            if (TextUtils.isEmpty(mainNameKey) || !mainNameKey.equals(extraKeys[i])) {
                if (TextUtils.isEmpty(mainCodeKey) || !mainCodeKey.equals(extraKeys[i])) {
                    // index never exceeds i, so this check always passes and the slot arrays,
                    // sized from extraTitles, are never overrun.
                    if (index < extraTitles.length) {
                        holder.labelViews[index].setVisibility(View.VISIBLE);
                        holder.valueViews[index].setVisibility(View.VISIBLE);
                        holder.labelViews[index].setText(extraTitles[i]);
                        String text = TradeUtils.formatValue(extraKeys[i], currentItem.getData().get(extraKeys[i]));
                        text = Functions.nullToEmpty(text);
                        if (text.trim().equals("")) {
                            text = "--";
                        }
                        holder.valueViews[index].setText(text);
                    }
                    index++;
                    // Slots 0 to 3 sit in the always-visible rows, so the arrow appears once a
                    // fifth field lands in the collapsible rows.
                    if (index > 4) {
                        holder.arrowIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.arrowIcon.setVisibility(View.GONE);
                    }
                }
            }
        }

        //底部箭头状态切换
        if (currentItem.isExpanded()) {
            holder.arrowIcon.setImageResource(R.drawable.list_arrow_up_selector);
            holder.goneLayout.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.VISIBLE);
        } else {
            holder.arrowIcon.setImageResource(R.drawable.list_arrow_down_selector);
            holder.goneLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.GONE);
        }
        // The holder's single listener is re-pointed at every bind, so a tap toggles whichever row
        // the holder currently shows.
        holder.itemClickListener.position = position;
        holder.itemClickListener.holder = holder;

    }

    /**
     * Toggles expansion in place by flipping the views and the row's flag without notifying the
     * adapter; onBindViewHolder restores the same state from that flag when the row is rebound.
     */
    class ItemClickListener implements View.OnClickListener {

        int position;
        ViewHolder holder;

        @Override
        public void onClick(View v) {
            if (items.get(position).isExpanded()) {
                holder.goneLayout.setVisibility(View.GONE);
                holder.contentLayout.setVisibility(View.GONE);
                holder.arrowIcon
                        .setImageResource(R.drawable.list_arrow_down_selector);
                items.get(position).setExpanded(false);
            } else {
                holder.goneLayout.setVisibility(View.VISIBLE);
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.arrowIcon.setImageResource(R.drawable.list_arrow_up_selector);
                items.get(position).setExpanded(true);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout titleLayout;
        public TextView nameView;
        public TextView codeView;
        public ImageView actionIcon;
        public TextView dateView;
        public LinearLayout showLayout;
        public LinearLayout showLayout1;
        public LinearLayout showLayout2;
        public LinearLayout goneLayout;
        public LinearLayout goneLayout1;
        public LinearLayout goneLayout2;
        public FrameLayout contentLayout;
        public TextView[] labelViews;
        public TextView[] valueViews;
        public ImageView arrowIcon;//更多
        public ItemClickListener itemClickListener;

        public ViewHolder(View itemView) {
            super(itemView);

            titleLayout = (LinearLayout) itemView.findViewById(R.id.ll_title);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            codeView = (TextView) itemView.findViewById(R.id.tv_code);
            //标题部分动作按钮，如撤单
            actionIcon = (ImageView) itemView.findViewById(R.id.img_action);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);//右上角时间，也作了其他显示之用
            showLayout = (LinearLayout) itemView.findViewById(R.id.ll_show);
            showLayout1 = (LinearLayout) itemView.findViewById(R.id.ll_show1);
            showLayout2 = (LinearLayout) itemView.findViewById(R.id.ll_show2);
            goneLayout = (LinearLayout) itemView.findViewById(R.id.ll_gone);
            goneLayout1 = (LinearLayout) itemView.findViewById(R.id.ll_gone1);
            goneLayout2 = (LinearLayout) itemView.findViewById(R.id.ll_gone2);
            contentLayout = (FrameLayout) itemView.findViewById(R.id.content_fl);//自定义部分布局
            arrowIcon = (ImageView) itemView.findViewById(R.id.iv);
            // Creates one label/value pair per column, so a holder created before setColumns, or
            // before a later change in column count, has slot arrays of the wrong size.
            View[] divs = new View[extraTitles.length];
            labelViews = new TextView[extraTitles.length];
            valueViews = new TextView[extraTitles.length];
            for (int i = 0; i < divs.length; i++) {
                divs[i] = inflater.inflate(R.layout.info_query_item, null);
                labelViews[i] = (TextView) divs[i].findViewById(R.id.tv_name);
                valueViews[i] = (TextView) divs[i].findViewById(R.id.tv_source);
                // Even slots go to the left column and odd slots to the right; for example, slots
                // 0 and 2 land in showLayout1, 1 and 3 in showLayout2, 4 in goneLayout1 and 5 in
                // goneLayout2.
                if (i < 4) {
                    if (i % 2 == 0) {
                        showLayout1.addView(divs[i]);
                    } else {
                        showLayout2.addView(divs[i]);
                    }
                } else {
                    if (i % 2 == 0) {
                        goneLayout1.addView(divs[i]);
                    } else {
                        goneLayout2.addView(divs[i]);
                    }
                }
            }
            itemClickListener = new ItemClickListener();
            clickListener = itemClickListener;
            // The arrow, the visible block and the collapsible block all toggle expansion through
            // the same listener.
            arrowIcon.setOnClickListener(clickListener);
            showLayout.setOnClickListener(clickListener);
            goneLayout.setOnClickListener(clickListener);

        }
    }

    /**
     * 设置表头文字,初始化列表第一列字段以及对应内容
     *
     * @param titles 要显示的列的列头
     * @param keys   要显示的列头对应的key
     */
    public void setColumns(String[] titles, String[] keys) {
        // The arrays are stored as given and serve both the detail dialog and popup (titles,
        // fieldKeys) and the card slots (extraTitles, extraKeys).
        this.titles = titles;
        this.fieldKeys = keys;
        this.extraTitles = titles;
        this.extraKeys = keys;
    }

    /**
     * 显示数据
     *
     * @param packet
     * @param offset 的首位置
     */
    public void appendData(TradePacket packet, int offset) {
        // A null packet or one with zero rows returns before anything else happens: pending
        // extraData is kept and no refresh is issued.
        if (packet == null) {
            return;
        }
        int count = packet.getRowCount();//获取单页中的成员总数
        if (count == 0) {
            return;
        }
        // Rows are written only when offset does not leave a gap; for example, with 20 items,
        // offset 10 and 15 rows, positions 10 to 19 are replaced and five rows are appended, while
        // offset 30 skips the packet but still clears extraData and refreshes.
        if (items.size() >= offset) {
            // The field names of the first row are used as the column list for every row in the
            // packet.
            String[] keys = packet.getFieldNames(0);//获取有效的fieldList
            for (int i = 0; i < count; i++) {
                DataRow item = new DataRow();
                Hashtable<String, String> map = new Hashtable<String, String>();
                Map<String, String> values = null;
                if (extraData != null) {
                    values = extraData.get(i);
                }
                for (int j = 0; j < keys.length; j++) {
                    //获取的value 已经trim
                    String value = packet.getString(i, keys[j], "").trim();
                    // A non-null override from extraData for this row and key replaces the packet
                    // value.
                    if (values != null) {
                        if (values.get(keys[j]) != null) {
                            value = values.get(keys[j]);
                        }
                    }
                    map.put(keys[j], value);//将key,value填充到map
                    // In modes 1, 3 and 11 the 1065 value becomes the row's category, which drives
                    // the icon choice in bindCell.
                    if ((mode == 1 || mode == 3 || mode == 11) && keys[j].equals("1065")) {
                        sortColumn = j;
                        item.setCategory(value);
                    }
                    if (keys[j].equals("1036")) {
                        item.setCodeIndex(j);
                    } else if (keys[j].equals("1037")) {
                        item.setNameIndex(j);
                    }

                }
                // Copied for every row, even when it is absent from the packet's field list.
                map.put("1021", packet.getString(i, "1021", ""));
                if (mode == 2) {
                    // Only mode 2 sets the compare value that priceComparator reads.
                    item.setCompareValue(Functions.nullToEmpty(packet.getValue(i, "1083")));
                }
                if (!TextUtils.isEmpty(sortKey)) {
                    item.setSortKeyValue(packet.getString(i, sortKey, ""));
                }

                item.setData(map);
                // The 1026 value becomes the row's value, which bindCell shows and sign-tests in
                // profit mode.
                item.setValue(packet.getValue(i, "1026"));
                if (offset + i < items.size()) {
                    items.set(offset + i, item);
                } else {
                    items.add(item);
                }
            }
        }
        // Overrides apply to a single append only.
        extraData = null;
        // Sorting reorders the whole list, including rows from earlier appends, before the
        // refresh.
        if (mode == 1 && sortColumn != -1) {
            Collections.sort(items, priceComparator);
        }
        notifyDataSetChanged();
    }

    public Comparator<DataRow> priceComparator = new Comparator<DataRow>() {

        // Orders rows by compareValue, larger first. A null row or an empty value sorts ahead of
        // the other row; two such rows count as equal.
        @Override
        public int compare(DataRow object1, DataRow object2) {
            boolean empty1 = object1 == null || TextUtils.isEmpty(object1.getCompareValue());
            boolean empty2 = object2 == null || TextUtils.isEmpty(object2.getCompareValue());
            if (empty1 || empty2) {
                return empty1 == empty2 ? 0 : (empty1 ? -1 : 1);
            }
            // Arguments are swapped so that larger values come first; for example, "10" sorts
            // ahead of "2.5". A non-numeric value makes Double.valueOf throw
            // NumberFormatException.
            return Double.compare(Double.valueOf(object2.getCompareValue()), Double
                    .valueOf(object1.getCompareValue()));
        }

    };

    /**
     * 设置是否在右上角显示数值
     *
     * @param show
     */
    public void setShowProfit(boolean show) {
        // When set, this takes priority over every other top-right display in bindCell.
        showProfit = show;
    }

    /**
     * 设置撤单小图片样式
     *
     * @param resId
     */
    public void setIconRes(int resId) {
        // A positive id shows the action icon on every row; bindCell may replace it in profit
        // mode.
        iconRes = resId;
    }

    public void setSortKey(String value) {
        sortKey = value;
    }

    public void setItemActionListener(OnItemActionListener listener) {
        itemActionListener = listener;
    }

    public void clear() {
        // Dropping the rows also discards their expanded flags.
        items.clear();
        itemMessages.clear();
        notifyDataSetChanged();
    }

    /**
     * @param position 位置
     * @param holder
     * @param item     数据模型对象
     */
    private void bindCell(final int position, ViewHolder holder, final DataRow item) {
        // The top-right view is chosen by priority: profit value first, then a per-position
        // message, then the mode-specific button, date or badge, and otherwise hidden.
        if (showProfit) {
            if (mode == 1) {
                // The sign of the row value picks the profit, loss or fair icon; the choice is
                // written to the shared iconRes field and later shown by the actionIcon block.
                if (Functions.parseFloat(item.getValue()) > 0) {
                    iconRes = R.drawable.profit;
                } else if (Functions.parseFloat(item.getValue()) < 0) {
                    iconRes = R.drawable.loss;
                } else {
                    iconRes = R.drawable.fair;
                }
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.actionIcon.getLayoutParams();
                param.rightMargin = 5;
            } else if (mode == 4) {
                holder.dateView.setTextColor(activity.getResources().getColor(R.color.card_item_net_value));//基金净值的颜色设置
            }
            holder.dateView.setBackgroundColor(Color.WHITE);
            holder.dateView.setVisibility(View.VISIBLE);
            //去掉数字后面的0，如1.508000去掉为1.508
            String temp = (mode == 4 && !TextUtils.isEmpty(Functions.nullToEmpty(item.getValue()).trim())) ? (new BigDecimal(item.getValue()).stripTrailingZeros().toPlainString()) : (item.getValue());
            holder.dateView.setText(temp);//右上角
        } else if (itemMessages.size() > 0 && !TextUtils.isEmpty(itemMessages.get(position))) {
            holder.dateView.setBackgroundColor(Color.WHITE);
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setTextColor(defaultTextColor);
            holder.dateView.setText(itemMessages.get(position));
        } else if (mode == 3 || mode == 5 || mode == 11) {
            // The view serves as a cancel button with no text, using the configured icon when one
            // is set.
            if (iconRes > 0) {//根据iconRes来设置右边撤单按钮的背景
                holder.dateView.setBackgroundResource(iconRes);
            } else {
                holder.dateView.setBackgroundResource(R.drawable.fund_chedan);
            }
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText("");
        } else if (mode == 8) {
            holder.dateView.setBackgroundResource(R.drawable.selector_cancel_order);
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setTextColor(Color.WHITE);
            holder.dateView.setTextSize(14);
            holder.dateView.setText("赎回");
        } else if(mode == 0) {
            holder.dateView.setVisibility(View.VISIBLE);
            // Prefers the 1045 value over 1038, and hides the view when both are empty.
            if (!TextUtils.isEmpty(item.getData().get("1045"))) {
                holder.dateView.setText(formatDate(item.getData().get("1045")));
            } else if (!TextUtils.isEmpty(item.getData().get("1038"))) {
                holder.dateView.setText(formatDate(item.getData().get("1038")));
            } else {
                holder.dateView.setVisibility(View.GONE);
            }
        } else if (mode == 13){

            // Restyles the code view as a tinted badge; this branch does not change the top-right
            // view's visibility.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.codeView.getLayoutParams();
            params.rightMargin = SizeUtils.dp2px(16.0F);
            params.weight = 0;
            holder.codeView.setLayoutParams(params);
            holder.codeView.setPadding(SizeUtils.dp2px(4.0F),SizeUtils.dp2px(2.0F),SizeUtils.dp2px(4.0F),SizeUtils.dp2px(2.0F));
            holder.codeView.setBackgroundResource(R.drawable.shape_otc_code);
            holder.codeView.setTextColor(Color.parseColor("#F64B04"));
        }
        else {
            holder.dateView.setVisibility(View.GONE);
        }

        // Re-registered on every bind so the listener receives the current row together with the
        // column titles and keys.
        holder.dateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemActionListener != null) {
                    itemActionListener.onAction(item, titles, fieldKeys);
                }
            }
        });

        // Unknown or empty categories leave icon null, which clears any left drawable a recycled
        // holder carried.
        if (showIcons) {//是否显示位图
            Drawable icon = null;
            if (!TextUtils.isEmpty(item.getCategory())) {
                if (buyTypeList.contains(item.getCategory())) {
                    icon = resources.getDrawable(R.drawable.icon_buy);
                } else if (sellTypeList.contains(item.getCategory())) {
                    icon = resources.getDrawable(R.drawable.icon_sell);
                } else if (item.getCategory().equals("5")) {
                    icon = resources.getDrawable(R.drawable.icon_ren);
                } else if (item.getCategory().equals("10")) {
                    icon = resources.getDrawable(R.drawable.icon_shen);
                } else if (item.getCategory().equals("11")) {
                    icon = resources.getDrawable(R.drawable.icon_shu);
                } else if (item.getCategory().equals("4") || item.getCategory().equals("6") || item.getCategory().equals("18")) {
                    icon = resources.getDrawable(R.drawable.icon_che);
                } else if (item.getCategory().equals("16")) {
                    icon = resources.getDrawable(R.drawable.icon_fen);
                } else if (item.getCategory().equals("17")) {
                    icon = resources.getDrawable(R.drawable.icon_zhuan);
                }
            }
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            holder.nameView.setCompoundDrawablePadding(20);
        }

        // Runs after the profit branch, so the icon chosen there is the one displayed.
        if (iconRes > 0) {
            if (showProfit) {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.actionIcon.getLayoutParams();
                param.rightMargin = 5;
            }
            holder.actionIcon.setVisibility(View.VISIBLE);
            holder.actionIcon.setImageResource(iconRes);
        } else {
            holder.actionIcon.setVisibility(View.GONE);
        }


    }

    /**
     * 设置用户自定义的详情布局columnCount = R.layout.item_detail;
     *
     * @param res     布局资源id
     * @param listener
     * @param btnIds
     */
    public void setDetailLayout(int res, ActionListener listener, int... btnIds) {
        // Stores a layout resource id, which fillDetailLayout inflates on every bind; each id in
        // btnIds must exist in that layout, or findViewById returns null and the listener call
        // fails.
        columnCount = res;
        eventListener = listener;
        clickIds = btnIds;
    }

    /**
     * 采用自定义内容
     * frameLayout 要往其中填充自定义的内容或者布局
     * item 数据
     */
    private void fillDetailLayout(FrameLayout lay, final DataRow item) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clears the previous row's content because holders are recycled; a fresh view is inflated
        // on each bind.
        lay.removeAllViews();
        final View view = inflater.inflate(columnCount, null);
        for (int id : clickIds) {
            // Each listed view reports the row and its own id, which is how onItemEvent learns
            // which control was tapped.
            view.findViewById(id).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (eventListener != null) {
                        eventListener.onItemEvent(item, v.getId());
                    }
                }
            });
        }
        lay.addView(view, params);
        if (eventListener != null) {
            // Called after the view is attached so the listener can fill it with the row's data;
            // this adapter's own implementation leaves it unchanged.
            eventListener.onViewEvent(view, item);
        }
    }

    /**
     * 显示弹出框
     *
     * @param item
     */
    private void fillPopup(DataRow item) {
        Hashtable<String, String> map = item.getData();
        // A row with no data shows nothing.
        if (map != null && map.size() > 0) {
            int length = titles.length;
            // The popup and its rows are built once, sized to titles at that time; if titles later
            // grows, detailViews is too short and the refresh loop below overruns it.
            if (popWindow == null) {
                LinearLayout view = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.fund_detail_popwin, null);
                TableLayout table = (TableLayout) view.findViewById(R.id.auto_table);
                TableRow[] row = new TableRow[length];
                CustomTextView[] titleViews = new CustomTextView[length];
                detailViews = new CustomTextView[length];
                for (int i = 0; i < titles.length; i++) {
                    row[i] = new TableRow(activity);
                    row[i].setGravity(Gravity.CENTER);
                    titleViews[i] = new CustomTextView(activity);
                    titleViews[i].setWidth(0);
                    titleViews[i].setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
                    titleViews[i].setTextColor(0xFF6478B5);
                    titleViews[i].setGravity(Gravity.LEFT);
                    titleViews[i].setMaxSize(50);
                    titleViews[i].setPadding(50, 5, 10, 5);
                    row[i].addView(titleViews[i]);
                    titleViews[i].setText(titles[i]);
                    detailViews[i] = new CustomTextView(activity);
                    detailViews[i].setWidth(0);
                    detailViews[i].setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT,
                            TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
                    detailViews[i].setTextColor(activity.getResources().getColor(R.color.black));
                    detailViews[i].setGravity(Gravity.LEFT);
                    detailViews[i].setMaxSize(50);
                    detailViews[i].setPadding(50, 5, 50, 5);
                    row[i].addView(detailViews[i]);
                    detailViews[i].setText("--");
                    table.addView(row[i]);
                }
                popWindow = new SelfPopwindow(activity);
                popWindow.setContent(view);
                popWindow.setTitle("详情");
            }
            // Refreshes only the value cells on each call, so the same popup shows whichever row
            // was tapped last; blank values show "--".
            for (int i = 0; i < length; i++) {
                String content = map.get(fieldKeys[i]);
                content = Functions.nullToEmpty(content);
                if (TextUtils.isEmpty(content.trim())) {
                    detailViews[i].setText("--");
                } else {
                    detailViews[i].setText(TradeUtils.formatValue(fieldKeys[i], map
                            .get(fieldKeys[i])));
                }

            }
            // Anchored to the activity's decor view, so the popup is positioned relative to the
            // whole window.
            popWindow.showAt(activity.getWindow().getDecorView());
        }

    }

    /**
     * Empty because the inflated detail layout needs no per-row setup when this adapter acts as
     * its own listener.
     */
    @Override
    public void onViewEvent(View view, DataRow item) {}

}
