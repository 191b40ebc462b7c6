/*
 * Feeds a RecyclerView with trade menu rows, each an icon and a text label, taken from one of two
 * string arrays. The three-argument constructor uses display names in items, chosen by tradeMode;
 * the two-argument one uses function ids in altItems and sets useAltItems. onCreateViewHolder
 * inflates a row and wires a click that reports the holder's last bound position to an
 * AdapterView.OnItemClickListener, and onBindViewHolder stores that position and fills the row. On
 * non-NORMAL screens, unless AppConfig.getFlag() is 8606, bindTradeLabel first tries to show the
 * entry as text only; otherwise getIconRes picks the icon. The setters call no notify method, so
 * changes show only on the next bind.
 */
package com.android.dazhihui.ui.delegate.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.screen.ScreenSize;
import com.android.dazhihui.util.AppConfig;

public class TradeMenuAdapter extends RecyclerView.Adapter<TradeMenuAdapter.TradeViewHolder> {
    private Context context;
    /**
     * Display names, used while useAltItems is false; they are matched exactly against string
     * resources and passed to TradeUtils.getMenuIcon.
     */
    private String[] items;
    /**
     * Function ids, used while useAltItems is true; shown through TradeUtils.getFunctionName and
     * matched to icons with TradeUtils.getFunctionIcon.
     */
    private String[] altItems;
    private LayoutInflater inflater;
    private AdapterView.OnItemClickListener onItemClickListener;
    private ScreenSize screen;
    /**
     * Picks which resource strings bindTradeLabel and getIconRes compare items with; only 0 and 1
     * are handled, and any other value gets no text-only label and an icon id of -1.
     */
    private int tradeMode;
    /**
     * When true, getIconRes shows trade_function_xgxzsg_point for the TradeMenuCommon_NewStockBond
     * entry, or for the trade_function_id_80008 and trade_function_id_90009 ids in id mode.
     */
    private boolean showNewStockBond;
    /**
     * Label size for icon rows. TextView.setTextSize reads it as scaled pixels, and it stays 12
     * unless setTextSize changes it.
     */
    private int textSize = 12;

    /**
     * Makes every lookup use altItems instead of items; only the two-argument constructor sets it.
     */
    boolean useAltItems = false;


    public TradeMenuAdapter(Context context, String[] items,int tradeMode) {
        this.context = context;
        this.items = items;
        this.tradeMode = tradeMode;
        this.inflater = LayoutInflater.from(context);
        // Screen size comes from the singleton in the com.android.dazhihui package, not from the
        // imported util AppConfig, and setScreen can replace it.
        this.screen = com.android.dazhihui.AppConfig.getInstance().getScreenSize();
        this.textSize = 12;
    }

    public TradeMenuAdapter(Context context, String[] items) {
        this.context = context;
        // Only altItems is filled in this mode, so items stays null and getItems returns null.
        this.altItems = items;
        this.useAltItems = true;
        this.tradeMode = tradeMode;
        this.inflater = LayoutInflater.from(context);
        this.screen = com.android.dazhihui.AppConfig.getInstance().getScreenSize();
        this.textSize = 12;
    }


    /**
     * Takes effect only for rows bound after the call. A NORMAL value makes every row use the icon
     * layout.
     */
    public void setScreen(ScreenSize screen) {
        this.screen = screen;
    }

    public String[] getAltItems() {
        return altItems;
    }

    @Override
    public int getItemCount() {
        // Counts only the array for the current mode, which must be non-null.
        return useAltItems ? altItems.length : items.length;
    }

    // Returns true when the item has been set up as a text label
    private boolean bindTradeLabel(TradeViewHolder holder, int position) {

        // Each candidate resource string is fetched again on every bind and compared with equals,
        // so an entry must match the resource text exactly. In id mode, ids 80001 to 80003 become
        // size-30 coloured one-character labels with the icon hidden, while 90001 to 90004 become
        // size-16 labels and leave the icon's visibility unchanged.
        Resources resources = context.getResources();
        if(useAltItems){
            if (altItems[position].equals(resources.getString(R.string.trade_function_id_80001))) {
                holder.icon.setVisibility(View.GONE);
                // Size 30 replaces textSize here. Returning true stops onBindViewHolder from
                // overwriting it.
                holder.label.setTextSize(30);
                holder.label.setTextColor(resources.getColor(R.color.color_ec4f4f));
                holder.label.setText("买");
                return true;
            } else if (altItems[position].equals(resources.getString(R.string.trade_function_id_80002))) {
                holder.icon.setVisibility(View.GONE);
                holder.label.setTextSize(30);
                holder.label.setTextColor(resources.getColor(R.color.color_60ba62));
                holder.label.setText("卖");
                return true;
            } else if (altItems[position].equals(resources.getString(R.string.trade_function_id_80003))) {
                holder.icon.setVisibility(View.GONE);
                holder.label.setTextSize(30);
                holder.label.setTextColor(resources.getColor(R.color.color_5893fb));
                holder.label.setText("撤");
                return true;
            }else if (altItems[position].equals(resources.getString(R.string.trade_function_id_90001))) {
                holder.label.setTextSize(16);
                holder.label.setText("买入");
                return true;
            }else if (altItems[position].equals(resources.getString(R.string.trade_function_id_90002))) {
                holder.label.setTextSize(16);
                holder.label.setText("卖出");
                return true;
            }else if (altItems[position].equals(resources.getString(R.string.trade_function_id_90003))) {
                holder.label.setTextSize(16);
                holder.label.setText("融买");
                return true;
            }else if (altItems[position].equals(resources.getString(R.string.trade_function_id_90004))) {
                holder.label.setTextSize(16);
                holder.label.setText("融卖");
                return true;
            }
        }else{
            // Only tradeMode 0 and 1 have text-only entries; any other mode falls through to
            // false.
            if (tradeMode == 0) {
                if (items[position].equals(resources.getString(R.string.TradeMenuCommon_Buy))) {
                    holder.icon.setVisibility(View.GONE);
                    holder.label.setTextSize(30);
                    holder.label.setTextColor(resources.getColor(R.color.color_ec4f4f));
                    holder.label.setText("买");
                    return true;
                } else if (items[position].equals(resources.getString(R.string.TradeMenuCommon_Sell))) {
                    holder.icon.setVisibility(View.GONE);
                    holder.label.setTextSize(30);
                    holder.label.setTextColor(resources.getColor(R.color.color_60ba62));
                    holder.label.setText("卖");
                    return true;
                } else if (items[position].equals(resources.getString(R.string.TradeMenuCommon_Cancel))) {
                    holder.icon.setVisibility(View.GONE);
                    holder.label.setTextSize(30);
                    holder.label.setTextColor(resources.getColor(R.color.color_5893fb));
                    holder.label.setText("撤");
                    return true;
                }
            } else if (tradeMode == 1) {
                if (items[position].equals(resources.getString(R.string.MarginMenuCommon_Buy))) {
                    holder.label.setTextSize(16);
                    holder.label.setText("买入");
                    return false;
                } else if (items[position].equals(resources.getString(R.string.MarginMenuCommon_Sell))) {
                    holder.label.setTextSize(16);
                    holder.label.setText("卖出");
                    return false;
                } else if (items[position].equals(resources.getString(R.string.MarginMenuCommon_RZBuy))) {
                    holder.label.setTextSize(16);
                    holder.label.setText("融买");
                    return false;
                } else if (items[position].equals(resources.getString(R.string.MarginMenuCommon_RQSell))) {
                    holder.label.setTextSize(16);
                    holder.label.setText("融卖");
                    return false;
                }
            }
        }

        // No match, so the caller draws the icon row instead.
        return false;
    }

    public String[] getItems() {
        return items;
    }

    @Override
    public TradeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.trade_menu_item, parent, false);
        final TradeViewHolder holder = new TradeViewHolder(view);
        // The listener holds the holder rather than a position, so after recycling it reports
        // whatever position onBindViewHolder stored last.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // There is no AdapterView here, so null is passed as the parent and the row
                    // view's id is passed as the id argument.
                    onItemClickListener.onItemClick(null, view, holder.position, view.getId());
                }
            }
        });
        return holder;
    }

    public void setAltItems(String[] altItems) {
        this.altItems = altItems;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setShowNewStockBond(boolean showNewStockBond) {
        this.showNewStockBond = showNewStockBond;
    }

    /**
     * Applies only to icon rows, since text-only labels set their own size.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * The lint warning is suppressed because the bound position is kept in the holder for the
     * click listener.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(TradeViewHolder holder, int position) {
        holder.position = position;
        // Text-only labels are tried only when both conditions hold. For example, a NORMAL screen
        // always takes the else branch and shows an icon row.
        if (screen != ScreenSize.NORMAL && AppConfig.getFlag() != 8606) {
            if (!bindTradeLabel(holder, position)) {
                // Visibility is reset because a recycled holder may still have its icon hidden by
                // bindTradeLabel.
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(getIconRes(position));
                holder.label.setTextSize(textSize);
                // In id mode the label shows the name TradeUtils maps the id to, not the id
                // itself.
                holder.label.setText(useAltItems ? TradeUtils.getFunctionName(altItems[position]) : items[position]);
            }
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(getIconRes(position));
            holder.label.setTextSize(textSize);
            // Colour is reset to black here because a recycled row may still carry a text-only
            // label colour.
            holder.label.setTextColor(context.getResources().getColor(R.color.black));
            holder.label.setText(useAltItems ? TradeUtils.getFunctionName(altItems[position]) : items[position]);
        }
    }

    /**
     * Returns the subscription marker when showNewStockBond is set and the entry matches;
     * otherwise it uses the TradeUtils lookup by id or by name. It returns -1 only in name mode
     * with a tradeMode other than 0 or 1.
     */
    private int getIconRes(int position) {
        Resources resources = context.getResources();
        if(useAltItems){
            if (showNewStockBond && (altItems[position].equals(resources.getString(R.string.trade_function_id_80008)) || altItems[position].equals(resources.getString(R.string.trade_function_id_90009)))) {
                return R.drawable.trade_function_xgxzsg_point;
            } else {
                return TradeUtils.getFunctionIcon(altItems[position]);
            }
        } else {
            if (tradeMode == 0) {
                if (showNewStockBond && items[position].equals(resources.getString(R.string.TradeMenuCommon_NewStockBond))) {
                    return R.drawable.trade_function_xgxzsg_point;
                } else {
                    return TradeUtils.getMenuIcon(items[position]);
                }
            } else if (tradeMode == 1) {
                if (showNewStockBond && items[position].equals(resources.getString(R.string.TradeMenuCommon_NewStockBond))) {
                    return R.drawable.trade_function_xgxzsg_point;
                } else {
                    return TradeUtils.getMenuIcon(items[position]);
                }
            }
        }

        return -1;
    }

    /**
     * Caches one row's icon and label views and the position the row was last bound to.
     */
    class TradeViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView label;

        /**
         * Written on every bind and read by the click listener set up in onCreateViewHolder.
         */
        private int position;

        private TradeViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.trade_iv);
            label = (TextView) itemView.findViewById(R.id.trade_tv);
        }
    }
}
