/*
 * Lists self-selected stocks with name, code, latest price, gain, up/down and the values from
 * getUp and getDown, coloring each value against the close price. When grouping is on in
 * AppConfig, the list comes from the first self group; otherwise it comes from the self-selected
 * stock manager. In both cases it passes through filterStocks. The list is read in the constructor
 * and again only on refresh, so quote updates made elsewhere appear only after refresh is called.
 * Clicks are forwarded with the position recorded at bind time.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupManager;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

import java.util.Vector;

public class SelfStockAdapter extends RecyclerView.Adapter<SelfStockAdapter.SelfStockViewHolder> {
    /**
     * Read only in filterStocks. It stays false through the one-argument constructor, so that path
     * keeps every stock of an allowed type.
     */
    private boolean filterEnabled;
    private AdapterView.OnItemClickListener itemClickListener;
    private LayoutInflater inflater;
    /**
     * With the filter on, 0 keeps codes starting with "HH" and 1 keeps codes starting with "HZ";
     * any other value keeps nothing.
     */
    private int marketType;
    /**
     * Set to the stock of the most recent bind and read for the rest of that onBindViewHolder
     * call.
     */
    private SelfStock selectedStock;
    private Vector<SelfStock> stocks;

    public SelfStockAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.stocks = loadStocks();
    }

    private Vector<SelfStock> loadStocks() {
        return AppConfig.isSelfGrouping() ? filterStocks(
                SelfGroupManager.getInstance().getFirstGroupStocks())
                : filterStocks(
                        SelfSelectedStockManager.getInstance().getSelfStockVec());
    }

    public Vector<SelfStock> getStocks() {
        return this.stocks;
    }

    /**
     * Re-reads and re-filters the source list, then redraws everything; list and quote changes
     * appear only after this call.
     */
    public void refresh() {
        this.stocks = loadStocks();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.stocks.size();
    }

    /**
     * Indexes the vector as last loaded, so position must be below getItemCount().
     */
    public SelfStock getItem(int position) {
        return this.stocks.get(position);
    }

    @Override
    public SelfStockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.trade_self_item_layout, parent, false);
        final SelfStockViewHolder holder = new SelfStockViewHolder(view);
        // Reads holder.position when clicked, which gives the row this holder was last bound to.
        view.setOnClickListener(v -> {
            if (SelfStockAdapter.this.itemClickListener != null) {
                SelfStockAdapter.this.itemClickListener.onItemClick(null, view,
                        holder.position, v.getId());
            }
        });
        return holder;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    static class SelfStockViewHolder extends RecyclerView.ViewHolder {
        int position;
        TextView codeView;
        TextView curPriceView;
        TextView gainView;
        TextView nameView;
        TextView highestView;
        TextView lowestView;
        TextView upDownView;

        public SelfStockViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.tvName);
            this.codeView = (TextView) view.findViewById(R.id.tvCode);
            this.curPriceView = (TextView) view.findViewById(R.id.tvCurPrice);
            this.gainView = (TextView) view.findViewById(R.id.tvGain);
            this.upDownView = (TextView) view.findViewById(R.id.tvUpDown);
            this.highestView = (TextView) view.findViewById(R.id.tvHighest);
            this.lowestView = (TextView) view.findViewById(R.id.tvLowest);
        }
    }

    /**
     * The fields are set before loadStocks because filterStocks reads filterEnabled and marketType
     * while it builds the first list.
     */
    public SelfStockAdapter(Context context, boolean filterEnabled, int marketType) {
        this.inflater = LayoutInflater.from(context);
        this.filterEnabled = filterEnabled;
        this.marketType = marketType;
        this.stocks = loadStocks();
    }

    // Drops the excluded stock types; with the filter on, keeps only "HH" codes (market 0) or "HZ" codes (market 1).
    private Vector<SelfStock> filterStocks(Vector<SelfStock> source) {
        Vector<SelfStock> filtered = new Vector<>();
        for (int i = 0; i < source.size(); i++) {
            int type = source.get(i).getType();
            // For example, with the filter on and marketType 1, a stock of type 1 whose code
            // starts with "HZ" is kept, while one starting with "HH" is dropped.
            if (type != 0 && type != 6 && type != 7 && type != 5 && type != 8 && type != 13
                    && type != 17 && type != 21) {
                if (this.filterEnabled) {
                    if (this.marketType == 0 && source.get(i).code.startsWith("HH")) {
                        filtered.add(source.get(i));
                    } else if (this.marketType == 1 && source.get(i).code.startsWith("HZ")) {
                        filtered.add(source.get(i));
                    }
                } else {
                    filtered.add(source.get(i));
                }
            }
        }
        return filtered;
    }

    @Override
    public void onBindViewHolder(SelfStockViewHolder holder, int position) {
        SelfStock selfStock = this.stocks.get(position);
        this.selectedStock = selfStock;
        holder.position = position;
        holder.nameView.setText(selfStock.name);
        holder.codeView.setText(Functions.getDisplayCode(this.selectedStock.code));
        holder.curPriceView.setText(this.selectedStock.getSelfLatestPrice());
        String gain = this.selectedStock.getSelfGrowthRate();
        holder.gainView.setText(gain);
        holder.upDownView.setText(this.selectedStock.getSelfUpDown());
        holder.highestView.setText(this.selectedStock.getUp());
        holder.lowestView.setText(this.selectedStock.getDown());
        // diffColor compares the latest price with the close price, and that one color goes to the
        // first five columns.
        SelfStock selfStock2 = this.selectedStock;
        int color = QuoteFormatter.diffColor(selfStock2.latestPrice,
                selfStock2.closePrice);
        holder.nameView.setTextColor(color);
        holder.codeView.setTextColor(color);
        holder.curPriceView.setTextColor(color);
        holder.gainView.setTextColor(color);
        holder.upDownView.setTextColor(color);
        TextView textView = holder.highestView;
        SelfStock selfStock3 = this.selectedStock;
        // The last two columns are colored separately: the first compares up with the close price,
        // the second compares down with it.
        textView.setTextColor(QuoteFormatter.diffColor(selfStock3.up, selfStock3.closePrice));
        TextView textView2 = holder.lowestView;
        SelfStock selfStock4 = this.selectedStock;
        textView2.setTextColor(QuoteFormatter.diffColor(selfStock4.down, selfStock4.closePrice));
    }
}
