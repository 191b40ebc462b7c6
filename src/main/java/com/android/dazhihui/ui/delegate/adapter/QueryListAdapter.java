/*
 * Shows the rows of trade query replies as expandable list cards. appendItems copies each packet
 * row into a DataRow whose Hashtable maps field names to trimmed values, merging in any pending
 * extra values. getView builds each card: a title chosen from a field pair, a status view whose
 * content depends on queryType and the colour settings, a grid of the remaining columns, and a
 * detail section that is shown only when the row is expanded. setColumns must be called before the
 * first getView or fillPopup, because both read the column arrays. The adapter is its own default
 * detail listener, and it answers detail clicks with a popup of all popup columns.
 */
package com.android.dazhihui.ui.delegate.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.t.b.listener.ActionListener;
import com.android.dazhihui.trade.protocol.DataRow;
import com.android.dazhihui.trade.protocol.PairList;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.blankj.utilcode.util.SizeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Implements ActionListener so that the constructor can register the adapter itself as the detail
 * listener; onItemEvent then opens the field popup.
 */
public class QueryListAdapter extends BaseAdapter implements ActionListener {
    /**
     * Type codes are matched as exact strings by bindRow to choose the buy or sell icon when
     * showIcons is set; a row's type code is recorded only for query types 1, 3 and 11.
     */
    private final String[] buyTypeCodes = new String[]{"0", "38", "39", "40", "52", "53", "54", "55", "56", "57", "64", "66", "68", "81", "83", "85", "87", "89", "91", "93", "95", "97"};
    private final String[] sellTypeCodes = new String[]{"1", "58", "59", "60", "61", "62", "63", "65", "67", "69", "82", "84", "86", "88", "90", "92", "94", "96", "98"};
    private BaseActivity activity;
    private ActionListener detailListener;
    private int displayType;
    private int[] detailIds;
    private int textColor;
    private SelfPopwindow popWindow;
    private String buttonText;
    private String extraKey;
    private ArrayList<Map<String, String>> extraRows;
    private boolean showIcons;
    private Resources resources;
    /**
     * Colours indexed by list position; only element 0 is used, as the status text colour when
     * highlightEnabled is set, and it takes precedence over rowColorList.
     */
    private int[][] rowColors;
    private Vector<Integer> rowColorList;
    private List<String> buyTypes;
    private List<String> sellTypes;
    private ActionClickListener onActionClickListener;
    private ItemClickListener onItemClickListener;
    public interface ActionClickListener {
        void onActionClick(DataRow row, String[] labels, String[] keys);
    }

    public interface ItemClickListener {
        void onItemClick(DataRow row, String[] labels, String[] keys);
    }

    /**
     * Any value of 0 or less means no action icon; bindRow shows the arrow view only for a
     * positive id, and query types 3, 5, 11 and 13 also use it as the status view background.
     */
    private int iconResId = -1;

    private LayoutInflater inflater;

    /**
     * Created once together with the popup and refilled on every later fillPopup call.
     */
    private CustomTextView[] valueViews;

    /**
     * Selects the title keys, the status view content, and whether field "1065" is read as the
     * row's type code.
     */
    private int queryType = 0;

    /**
     * When set, its pairs replace the per-type title key rules in getView.
     */
    private PairList fieldProvider;

    /**
     * Reassigned for every row inside getView, so the value only holds for the row being bound.
     */
    private String primaryKey;

    private String secondaryKey;

    /**
     * One DataRow per list position; getItemId returns the same position.
     */
    private ArrayList<DataRow> items = new ArrayList<DataRow>();
    private String[] columnLabels;
    private String codeKey;
    private String[] columnKeys;
    /**
     * Optional status text per position, used when the colour rule does not apply; getTexts hands
     * out this same list, and only clear() empties it here.
     */
    private ArrayList<String> texts = new ArrayList<String>();
    /**
     * Set together with the grid columns by setColumns, passed to the item and action listeners,
     * and read by fillPopup.
     */
    private String[] popupLabels;
    private String[] popupKeys;

    /**
     * A value of 0 disables the detail section; the constructor sets item_detail, so every row
     * gets one unless a caller replaces it.
     */
    private int detailLayoutId = 0;

    /**
     * When true, getView applies the per-row colours after bindRow, so they override the status
     * text colour bindRow set.
     */
    private boolean highlightEnabled;
    private boolean colorEnabled;
    private ChildClickListener onChildClickListener;

    /**
     * Registers this adapter as the detail listener with the item_detail layout and a single
     * clickable tv_detail view, so by default tapping that view in an expanded row opens the field
     * popup.
     */
    public QueryListAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        resources = activity.getResources();
        queryType = 0;
        buyTypes = Arrays.asList(buyTypeCodes);
        sellTypes = Arrays.asList(sellTypeCodes);

        setDetailListener(R.layout.item_detail, this, R.id.tv_detail);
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

    /**
     * Reassigned on every getView call; each RowExpandListener keeps its own reference to its
     * holder.
     */
    ViewHolder holder;

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        RowExpandListener listener;
        if (view == null) {
            view = inflater.inflate(R.layout.info_query_layout, null);
            holder = new ViewHolder();
            holder.titleLayout = (LinearLayout) view.findViewById(R.id.ll_title);
            // For query type 16 an extra view from the displayType layout is appended to the
            // title; bindRow later takes the title's last child and wires click listeners onto
            // each of its children.
            if(this.queryType==16) {
                View titleItemView = inflater.inflate(getDisplayType(), null);
                holder.titleLayout.addView(titleItemView);
            }

            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.codeView = (TextView) view.findViewById(R.id.tv_code);
            holder.arrowView = (ImageView) view.findViewById(R.id.img_action);
            holder.dateView = (TextView) view.findViewById(R.id.tv_date);
            holder.showLayout = (LinearLayout) view.findViewById(R.id.ll_show);
            holder.showLayout1 = (LinearLayout) view.findViewById(R.id.ll_show1);
            holder.showLayout2 = (LinearLayout) view.findViewById(R.id.ll_show2);
            holder.hiddenLayout = (LinearLayout) view.findViewById(R.id.ll_gone);
            holder.hiddenLayout1 = (LinearLayout) view.findViewById(R.id.ll_gone1);
            holder.hiddenLayout2 = (LinearLayout) view.findViewById(R.id.ll_gone2);
            holder.detailFrame = (FrameLayout) view.findViewById(R.id.content_fl);
            holder.arrowIcon = (ImageView) view.findViewById(R.id.iv);

            // One name/value view per column, alternating between the two sub-layouts. With six
            // columns, j=0 and 2 go to showLayout1, j=1 and 3 go to showLayout2, j=4 goes to
            // hiddenLayout1 and j=5 goes to hiddenLayout2.
            View itemView[] = new View[columnLabels.length];
            holder.itemNameViews = new TextView[columnLabels.length];
            holder.itemSourceViews = new TextView[columnLabels.length];
            for (int j = 0; j < itemView.length; j++) {
                itemView[j] = inflater.inflate(R.layout.info_query_item, null);
                holder.itemNameViews[j] = (TextView) itemView[j].findViewById(R.id.tv_name);
                holder.itemSourceViews[j] = (TextView) itemView[j].findViewById(R.id.tv_source);
                // The first four columns are always shown, the rest only when expanded
                if (j < 4) {
                    if (j % 2 == 0) {
                        holder.showLayout1.addView(itemView[j]);
                    } else {
                        holder.showLayout2.addView(itemView[j]);
                    }
                } else {
                    if (j % 2 == 0) {
                        holder.hiddenLayout1.addView(itemView[j]);
                    } else {
                        holder.hiddenLayout2.addView(itemView[j]);
                    }
                }
            }

            // One expand listener serves the arrow, the visible block and the hidden block of each
            // inflated view; its position and holder are refreshed at the end of every getView.
            listener = new RowExpandListener();
            holder.arrowIcon.setOnClickListener(listener);
            holder.showLayout.setOnClickListener(listener);
            holder.hiddenLayout.setOnClickListener(listener);

            // A keyed tag needs a resource id as its key, so the arrow icon's id is used to store
            // the listener next to the holder tag.
            view.setTag(holder.arrowIcon.getId(), listener);
            view.setTag(holder);


        } else {
            holder = (ViewHolder) view.getTag();
            listener = (RowExpandListener) view.getTag(holder.arrowIcon.getId());
        }

        // Clicking the title returns the row's code to the calling screen
        holder.titleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((queryType != 3) && (queryType != 11)) {
                    if ((codeKey != null)) {
                        String stockCode = (String) items.get(position).getData().get(codeKey);
                        Intent intent = new Intent();
                        Bundle b = new Bundle();
                        b.putString("code", stockCode);
                        intent.putExtras(b);
                        activity.setResult(2, intent);
                        activity.finish();
                    }
                }
            }
        });

        // Kept in a field so the row bound last stays reachable after getView returns.
        currentItem = items.get(position);
        bindRow(position, holder, currentItem);

        // The detail frame is rebuilt on every bind, and its visibility then follows the row's
        // expanded flag.
        holder.detailFrame.setVisibility(View.GONE);
        if (detailLayoutId > 0) {
            inflateDetail(holder.detailFrame, currentItem);
        }

        // The expanded flag is stored on the DataRow rather than on the view, so a recycled view
        // shows the state of the row it now holds.
        if (currentItem.isExpanded()) {
            holder.arrowIcon.setImageResource(R.drawable.list_arrow_up_selector);
            holder.hiddenLayout.setVisibility(View.VISIBLE);
            holder.detailFrame.setVisibility(View.VISIBLE);
        } else {
            holder.arrowIcon.setImageResource(R.drawable.list_arrow_down_selector);
            holder.hiddenLayout.setVisibility(View.GONE);
            holder.detailFrame.setVisibility(View.GONE);
        }

        // Pick the title keys: the first provided pair that has a value in this row, else by query type
        if (fieldProvider != null) {
            ArrayList<String[]> arr = fieldProvider.getEntries();
            // Each row checks the provided pairs in the order they were added (last entry first)
            // without removing them. When no pair matches, the keys stay empty and the first
            // column is used below.
            primaryKey = "";
            secondaryKey = "";
            for (int i = arr.size() - 1; i >= 0; i--) {
                String[] pair = arr.get(i);
                // A pair matches when either of its keys is non-empty and has a non-empty value in
                // this row. Example: with entries [A,B] then [C,""], a row holding only C gets
                // primaryKey C and secondaryKey "".
                if ((!TextUtils.isEmpty(pair[0]) && !TextUtils.isEmpty(currentItem.getData().get(pair[0])))
                        || (!TextUtils.isEmpty(pair[1]) && !TextUtils.isEmpty(currentItem.getData().get(pair[1])))) {
                    primaryKey = pair[0];
                    secondaryKey = pair[1];
                    break;
                }
            }
        } else {
            // The defaults "1037"/"1036" hold unless a query type below overrides them. For types
            // 2, 9, 10 and 11 the defaults are kept when either has a value; otherwise a single
            // alternative key is used.
            primaryKey = "1037";
            secondaryKey = "1036";
            if (queryType == 4 || queryType == 5) {
                primaryKey = "1091";
                secondaryKey = "1090";
            } else if (queryType == 6) {
                primaryKey = "1042";
                secondaryKey = "";
            } else if (queryType == 2) {
                if (!TextUtils.isEmpty(currentItem.getData().get("1037")) || !TextUtils.isEmpty(currentItem.getData().get("1036"))) {
                } else {
                    primaryKey = "1083";
                    secondaryKey = "";
                }
            }else if(queryType==9){
                if (!TextUtils.isEmpty(currentItem.getData().get("1037")) || !TextUtils.isEmpty(currentItem.getData().get("1036"))) {
                } else {
                    primaryKey = "1738";
                    secondaryKey = "";
                }
            } else if (queryType == 10 || queryType == 11) {
                if (!TextUtils.isEmpty(currentItem.getData().get("1037")) || !TextUtils.isEmpty(currentItem.getData().get("1036"))) {

                } else {
                    primaryKey = "2533";
                    secondaryKey = "";
                }
            } else if (queryType == 8||queryType==13) {
                primaryKey = "2363";
                secondaryKey = "6002";
            } else if(queryType== 12){
                // For type 12 the key pair depends on the application flag returned by
                // AppConfig.getFlag().
                if(AppConfig.getFlag()==8661){
                    primaryKey = "1045";
                    secondaryKey = "1046";
                }else {
                    primaryKey = "1195";
                    secondaryKey = "1196";
                }
            }else if (TextUtils.isEmpty(currentItem.getData().get("1037"))) {
                primaryKey = "1083";
                holder.nameView.setText(currentItem.getTitle());
                if (TextUtils.isEmpty(currentItem.getData().get("1036"))) {
                    secondaryKey = "";
                }
            } else {
                primaryKey = "1037";
                if (TextUtils.isEmpty(currentItem.getData().get("1036"))) {
                    secondaryKey = "";
                }
            }
        }

        // Fall back to the first column when neither key has a value
        if (TextUtils.isEmpty(currentItem.getData().get(primaryKey)) && TextUtils.isEmpty(currentItem.getData().get(secondaryKey))) {
            primaryKey = columnKeys[0];
            secondaryKey = "";
        }

        if (!TextUtils.isEmpty(primaryKey)) {
            holder.nameView.setText(currentItem.getData().get(primaryKey));
        }

        if (!TextUtils.isEmpty(secondaryKey)) {
            holder.codeView.setText(currentItem.getData().get(secondaryKey));
        } else {
            holder.codeView.setText("");
        }

        // Runs after bindRow, so these colours replace whatever text colour bindRow gave the
        // status view.
        if (highlightEnabled) {
            if (rowColors != null && rowColors[position] != null && rowColors[position].length > 0) {
                holder.dateView.setTextColor(rowColors[position][0]);
            } else if (rowColorList != null && rowColorList.size() > position) {
                holder.dateView.setTextColor(rowColorList.get(position));
            }
        }

        // Show every column except the ones already used in the title
        int index = 0;
        for (int n = 0; n < columnLabels.length; n++) {
            holder.itemNameViews[n].setVisibility(View.GONE);
            holder.itemSourceViews[n].setVisibility(View.GONE);
            if ((TextUtils.isEmpty(primaryKey) || !primaryKey.equals(columnKeys[n]))
                    && (TextUtils.isEmpty(secondaryKey) || !secondaryKey.equals(columnKeys[n]))) {
                if (index < columnLabels.length) {
                    holder.itemNameViews[index].setVisibility(View.VISIBLE);
                    holder.itemSourceViews[index].setVisibility(View.VISIBLE);
                    holder.itemNameViews[index].setText(columnLabels[n]);
                    String text = TradeUtils.formatValue(columnKeys[n], currentItem.getData().get(columnKeys[n]));
                    text = Functions.safeString(text);
                    // A value that is blank after formatting is shown as "--".
                    if (text.trim().equals("")) {
                        text = "--";
                    }
                    holder.itemSourceViews[index].setText(text);
                }
                index++;
            }
        }
        // Updated after binding so that an expand click toggles the item now at this position, not
        // the one the recycled view held before.
        listener.position = position;
        listener.holder = holder;

        return view;
    }

    public void setCodeKey(String codeKey) {
        this.codeKey = codeKey;
    }

    public ArrayList<String> getTexts() {
        return texts;
    }

    public void setColorEnabled(boolean colorEnabled) {
        this.colorEnabled = colorEnabled;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    /**
     * Only eight-character strings are parsed. The output uses dashes between year, month and day;
     * any other input, or input that fails to parse, is returned unchanged.
     */
    SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyyMMdd");

    SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private String formatDate(String date) {
        if (!TextUtils.isEmpty(date) && date.length() == 8)
            try {
                Date parse = inputDateFormat.parse(date);
                return outputDateFormat.format(parse);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        return date;
    }

    /**
     * The grid and the popup share the same arrays, but the popup's label rows are built from
     * popupLabels only on the first fillPopup call.
     */
    public void setColumns(String[] labels, String[] keys) {
        popupLabels = labels;
        popupKeys = keys;
        columnLabels = labels;
        columnKeys = keys;
    }

    public void setHighlightEnabled(boolean highLightEnabled) {
        highlightEnabled = highLightEnabled;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setExtraKey(String extraKey) {
        this.extraKey = extraKey;
    }

    public int getDisplayType() {
        return this.displayType;
    }

    /**
     * Places packet rows starting at list position index, replacing existing items and appending
     * past the end. Example: with 5 items, index 3 and 4 rows, positions 3 and 4 are replaced and
     * positions 5 and 6 are added. With index 7 nothing is added, because the rows would leave a
     * gap. Field names come from the packet's first row.
     */
    public void appendItems(TradePacket tradePacket, int index) {
        // These early returns leave any pending extraRows in place for the next call.
        if (tradePacket == null) {
            return;
        }
        int count = tradePacket.getRowCount();
        if (count == 0) {
            return;
        }
        if (items.size() >= index) {
            String[] field = tradePacket.getFieldNames(0);
            for (int i = 0; i < count; i++) {
                DataRow item = new DataRow();
                String value = "";
                int colorIndex = 0;
                Hashtable<String, String> data = new Hashtable<String, String>();
                Map<String, String> extra = null;
                // extraRows is indexed by packet row, so it must hold one map per row of this
                // packet.
                if (extraRows != null) {
                    extra = extraRows.get(i);
                }
                for (int j = 0; j < field.length; j++) {
                    value = tradePacket.getString(i, field[j], "").trim();
                    // Values supplied through setExtraRows override the packet's values
                    if (extra != null && extra.get(field[j]) != null) {
                        value = extra.get(field[j]);
                    }
                    data.put(field[j], value);
                    // The type code that drives the row icon is recorded only for these query
                    // types; for others, showIcons finds no type code and clears the name's icon.
                    if ((queryType == 1 || queryType == 3 || queryType == 11) && field[j].equals("1065")) {
                        item.setTypeCode(value);
                    }
                    // If a field name repeats, the last matching column index wins.
                    if (field[j].equals("1036")) {
                        colorIndex = j;
                        item.setCodeIndex(colorIndex);
                    } else if (field[j].equals("1037")) {
                        colorIndex = j;
                        item.setNameIndex(colorIndex);
                    }

                }
                // "1021" is always stored, even when it is not among the field names, and
                // extraRows values never replace it.
                data.put("1021", tradePacket.getString(i, "1021", ""));
                if (queryType == 2) {
                    // Only query type 2 gets a sort value, taken from field "1083".
                    item.setSortValue(Functions.safeString(tradePacket.getValue(i, "1083")));
                }
                if (!TextUtils.isEmpty(extraKey)) {
                    item.setExtraValue(tradePacket.getString(i, extraKey, ""));
                }
                item.setData(data);
                // the status view shows the screen's extra column (a time, a date, the profit), not the raw buy/sell code
                item.setHighlightText(item.getExtraValue());
                int itemPos = index + i;
                if (itemPos < items.size()) {
                    items.set(itemPos, item);
                } else {
                    items.add(item);
                }
            }
        }
        // Pending extra values are used by a single call, and the list is refreshed once after all
        // rows are placed.
        extraRows = null;
        notifyDataSetChanged();
    }

    public void setExtraRows(ArrayList<Map<String, String>> extraRows) {
        this.extraRows = extraRows;
    }

    public void setRowColors(int[][] colors) {
        rowColors = colors;
    }

    /**
     * Unlike setRowColors, this also refreshes the list.
     */
    public void setRowColorList(Vector<Integer> colors) {
        rowColorList = colors;
        notifyDataSetChanged();
    }


    public void setFieldProvider(PairList provider) {
        this.fieldProvider = provider;
    }

    public void setShowIcons(boolean flag) {
        this.showIcons = flag;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnActionClickListener(ActionClickListener listener) {
        this.onActionClickListener = listener;
    }

    public void setOnChildClickListener(ChildClickListener listener){
        this.onChildClickListener = listener;
    }

    /**
     * Colours, pending extra values and the popup are left unchanged.
     */
    public void clear() {
        items.clear();
        texts.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onViewEvent(View view, DataRow dataRow) {
    }

    @Override
    public void onItemEvent(DataRow dataRow,int itemID) {
        fillPopup(dataRow);
    }

    /**
     * Fills the status view and the action arrow. Precedence: the highlight text when colorEnabled
     * is set, then a non-empty entry in texts, then the rule for queryType. The action icon is a
     * local copy, so a per-row choice never changes iconResId.
     */
    private void bindRow(final int position, ViewHolder holder, final DataRow row) {
        int rowIconResId = iconResId;
        if (colorEnabled && !TextUtils.isEmpty(row.getHighlightText())) {


            if (queryType == 1) {
                // For query type 1 the sign of the highlight value picks the icon: "12.5" gives
                // profit, "-3" gives loss and "0" gives fair. A positive id is always chosen here,
                // so the arrow shows even when iconResId is unset.
                if (Functions.parseFloat(row.getHighlightText()) > 0) {
                    // The icon chosen here applies to this row only, including in the arrow view
                    // below.
                    rowIconResId = R.drawable.profit;
                } else if (Functions.parseFloat(row.getHighlightText()) < 0) {
                    rowIconResId = R.drawable.loss;
                } else {
                    rowIconResId = R.drawable.fair;
                }

                ((LinearLayout.LayoutParams) holder.arrowView.getLayoutParams()).rightMargin = 5;
            }

            holder.dateView.setBackgroundColor(Color.WHITE);
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(row.getHighlightText());
            if (textColor > 0) {
                holder.dateView.setTextColor(textColor);
            }
        } else if (texts.size() > 0 && !TextUtils.isEmpty(texts.get(position))) {
            holder.dateView.setBackgroundColor(Color.WHITE);
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setTextColor(textColor);
            holder.dateView.setText(texts.get(position));
        } else {
            // These types show a drawable with no text: iconResId if positive, otherwise
            // fund_chedan.
            if (queryType == 3 || queryType == 5 || queryType == 11||queryType==13) {
                if (iconResId > 0) {
                    holder.dateView.setBackgroundResource(iconResId);
                } else {
                    holder.dateView.setBackgroundResource(R.drawable.fund_chedan);
                }
                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateView.setText("");
            } else if (queryType == 8) {
                holder.dateView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty((String) row.getData().get("1045"))) {
                    holder.dateView.setText(formatDate((String) row.getData().get("1045")));
                } else if (!TextUtils.isEmpty((String) row.getData().get("1038"))) {
                    holder.dateView.setText(formatDate((String) row.getData().get("1038")));
                } else if (!TextUtils.isEmpty((String) row.getData().get("3126"))) {
                    holder.dateView.setText(formatDate((String) row.getData().get("3126")));
                } else {
                    holder.dateView.setVisibility(View.GONE);
                }
            } else if (queryType == 0 || queryType == 2) {
                holder.dateView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty((String) row.getData().get("1045"))) {
                    holder.dateView.setText(formatDate((String) row.getData().get("1045")));
                } else if (!TextUtils.isEmpty((String) row.getData().get("1038"))) {
                    holder.dateView.setText(formatDate((String) row.getData().get("1038")));
                } else if (!TextUtils.isEmpty((String) row.getData().get("3126"))) {
                    holder.dateView.setText(formatDate((String) row.getData().get("3126")));
                } else {
                    holder.dateView.setVisibility(View.GONE);
                }
            } else if (queryType == 14) {
                // A fixed label on a cancel-order background, in white text at size 14.
                holder.dateView.setBackgroundResource(R.drawable.selector_cancel_order);
                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateView.setTextColor(0xFFFFFFFF);
                holder.dateView.setTextSize(14);
                holder.dateView.setText("\u4e86\u7ed3");
            } else if(15==queryType){
                // Shows the caller's buttonText as a button, padded by 6 dp sideways and 2 dp
                // vertically.
                holder.dateView.setBackgroundResource(R.drawable.btn_green_selector);
                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateView.setTextColor(Color.parseColor("#1688fd"));
                holder.dateView.setTextSize(14);
                holder.dateView.setPadding(SizeUtils.dp2px(6), SizeUtils.dp2px(2), SizeUtils.dp2px(6), SizeUtils.dp2px(2));
                holder.dateView.setText(buttonText);
            }else if(queryType==16){
                // The last child of the title is the view appended in getView for type 16; each of
                // its children reports clicks together with this row and the grid columns.
                ViewGroup group = (ViewGroup) holder.titleLayout.getChildAt(holder.titleLayout.getChildCount()-1);
                for (int i = 0; i<group.getChildCount();i++){
                    View childView = group.getChildAt(i);
                    childView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(onChildClickListener!=null){
                                onChildClickListener.onChildClick(v,row,columnLabels,columnKeys);
                            }
                        }
                    });
                }
            }else {
                holder.dateView.setVisibility(View.GONE);
            }
        }

        // Set whatever the status view shows, so even a hidden or icon-only status view sends the
        // row and the popup columns to the item listener.
        holder.dateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(row, popupLabels, popupKeys);
                }
            }
        });

        // Icon in front of the name, chosen by the row's type code
        if (showIcons) {
            Drawable icon = null;
            if (!TextUtils.isEmpty(row.getTypeCode())) {
                // Buy and sell lists are checked first, then single codes; a code matching none of
                // them clears the icon, because null is passed below.
                if (buyTypes.contains(row.getTypeCode())) {
                    icon = resources.getDrawable(R.drawable.icon_buy);
                } else if (sellTypes.contains(row.getTypeCode())) {
                    icon = resources.getDrawable(R.drawable.icon_sell);
                } else if (row.getTypeCode().equals("5")) {
                    icon = resources.getDrawable(R.drawable.icon_ren);
                } else if (row.getTypeCode().equals("10")) {
                    icon = resources.getDrawable(R.drawable.icon_shen);
                } else if (row.getTypeCode().equals("11")) {
                    icon = resources.getDrawable(R.drawable.icon_shu);
                } else if (row.getTypeCode().equals("4") || row.getTypeCode().equals("6") || row.getTypeCode().equals("18")) {
                    icon = resources.getDrawable(R.drawable.icon_che);
                } else if (row.getTypeCode().equals("16")) {
                    icon = resources.getDrawable(R.drawable.icon_fen);
                } else if (row.getTypeCode().equals("17")) {
                    icon = resources.getDrawable(R.drawable.icon_zhuan);
                }
            }

            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            holder.nameView.setCompoundDrawablePadding(20);
        }

        // The arrow is shown only when this row has a positive icon id; a click sends the row and
        // the popup columns to the action listener.
        if (rowIconResId > 0) {
            if (colorEnabled) {
                ((LinearLayout.LayoutParams) holder.arrowView.getLayoutParams()).rightMargin = 5;
            }

            holder.arrowView.setVisibility(View.VISIBLE);
            holder.arrowView.setImageResource(rowIconResId);
            holder.arrowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onActionClickListener != null) {
                        onActionClickListener.onActionClick(row, popupLabels, popupKeys);
                    }
                }
            });
        } else {
            holder.arrowView.setVisibility(View.GONE);
        }
    }

    /**
     * A layoutId of 0 turns the detail section off. Every id must exist in the layout, because
     * inflateDetail sets a click listener on each one.
     */
    public void setDetailListener(int layoutId, ActionListener listener, int... ids) {
        detailLayoutId = layoutId;
        detailListener = listener;
        detailIds = ids;
    }

    /**
     * Old content is removed first so that rebinding a recycled view does not stack detail views.
     * onViewEvent is called after the view is attached, so the listener can fill it in for this
     * row.
     */
    private void inflateDetail(FrameLayout container, final DataRow row) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.removeAllViews();
        View view = inflater.inflate(detailLayoutId, null);

        for (int id : detailIds) {
            view.findViewById(id).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detailListener != null) {
                        detailListener.onItemEvent(row, v.getId());
                    }
                }
            });
        }
        container.addView(view, params);
        if (detailListener != null) {
            detailListener.onViewEvent(view, row);
        }
    }

    /**
     * Shows a popup listing all fields of the row.
     *
     * @param row the row to show
     */
    private void fillPopup(DataRow row) {
        Hashtable<String, String> h = row.getData();
        if (h == null || h.size() <= 0) {
            return;
        }

        // The popup is built on the first call with one row per popup label; later calls only
        // refresh the values of the existing rows.
        int column = popupLabels.length;
        if (popWindow == null) {
            LinearLayout mLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.fund_detail_popwin, null);
            TableLayout mTable = (TableLayout) mLayout.findViewById(R.id.auto_table);

            TableRow newRow[] = new TableRow[column];

            CustomTextView labelViews[] = new CustomTextView[column];
            valueViews = new CustomTextView[column];
            for (int i = 0; i < popupLabels.length; i++) {
                newRow[i] = new TableRow(activity);
                newRow[i].setGravity(Gravity.CENTER);

                labelViews[i] = new CustomTextView(activity);
                labelViews[i].setWidth(0);
                labelViews[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
                labelViews[i].setTextColor(0xff6478b5);
                labelViews[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                labelViews[i].setMaxSize(50);
                labelViews[i].setPadding(50, 3, 10, 3);
                newRow[i].addView(labelViews[i]);
                labelViews[i].setText(popupLabels[i]);
                valueViews[i] = new CustomTextView(activity);
                valueViews[i].setWidth(0);
                valueViews[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 2));
                valueViews[i].setTextColor(activity.getResources().getColor(R.color.black));
                valueViews[i].setGravity(Gravity.LEFT);
                valueViews[i].setMaxSize(50);
                valueViews[i].setPadding(50, 3, 50, 3);
                newRow[i].addView(valueViews[i]);
                valueViews[i].setText("--");

                mTable.addView(newRow[i]);
            }
            popWindow = new SelfPopwindow(activity);
            popWindow.setContent(mLayout);
            popWindow.setTitle("\u8be6\u60c5");
        }

        for (int i = 0; i < column; i++) {
            // Values that are blank after trimming show "--"; the rest are formatted per key by
            // TradeUtils.formatValue.
            if (!TextUtils.isEmpty(Functions.safeString(h.get(popupKeys[i])).trim())) {
                valueViews[i].setText(TradeUtils.formatValue(popupKeys[i], h.get(popupKeys[i])));
            } else {
                valueViews[i].setText("--");
            }
        }
        // The popup is anchored to the activity's decor view.
        popWindow.showAt(activity.getWindow().getDecorView());
    }

    /**
     * Toggles the expanded flag of the item at the position recorded by the last bind, and updates
     * the holder's views directly instead of refreshing the whole list.
     */
    class RowExpandListener implements View.OnClickListener {
        ViewHolder holder;
        int position;

        @Override
        public void onClick(View v) {
            if (items.get(position).isExpanded()) {
                holder.hiddenLayout.setVisibility(View.GONE);
                holder.detailFrame.setVisibility(View.GONE);

                holder.arrowIcon.setImageResource(R.drawable.list_arrow_down_selector);
                items.get(position).setExpanded(false);
            } else {
                holder.hiddenLayout.setVisibility(View.VISIBLE);
                holder.detailFrame.setVisibility(View.VISIBLE);

                holder.arrowIcon.setImageResource(R.drawable.list_arrow_up_selector);
                items.get(position).setExpanded(true);
            }
        }
    }

    /**
     * The row bound by the most recent getView call.
     */
    DataRow currentItem;

    /**
     * Caches the views of one inflated card so that a recycled view is not searched again; the
     * show and hidden layouts hold the grid's name/value views.
     */
    static class ViewHolder {
        TextView nameView;
        TextView codeView;

        LinearLayout showLayout;
        LinearLayout showLayout1;
        LinearLayout showLayout2;

        LinearLayout hiddenLayout;
        LinearLayout hiddenLayout1;
        LinearLayout hiddenLayout2;

        TextView itemNameViews[];
        TextView itemSourceViews[];

        TextView dateView;
        FrameLayout detailFrame;
        ImageView arrowIcon;
        ImageView arrowView;
        LinearLayout titleLayout;
    }

    /**
     * Used only by query type 16, for clicks on the children of the extra title view.
     */
    public interface ChildClickListener{
        void onChildClick(View v,DataRow row,String[] columnLabels,String[] columnKeys);
    }

}
