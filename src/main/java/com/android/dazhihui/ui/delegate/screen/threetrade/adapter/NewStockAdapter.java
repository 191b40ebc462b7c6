/*
 * Shows a list of ThreeTradeNewStock entries as rows with name, code, price or price range,
 * quantity range and status. Each row has one button that opens ThreeTradeIPOPurchase for that
 * row's stock. The purchaseType given at construction is fixed for the adapter's life and decides
 * the price display, the button label and the page the purchase screen starts on. setStocks
 * replaces the whole list and redraws it. Each bind writes the row's stock into its holder, and
 * the click listener reads it from there when tapped.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeIPOPurchase;

import java.util.List;

public class NewStockAdapter extends RecyclerView.Adapter<NewStockAdapter.StockViewHolder> {

    private List<ThreeTradeNewStock> stocks;
    private Context context;
    private LayoutInflater inflater;
    private int purchaseType;

    public NewStockAdapter(int purchaseType, Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.purchaseType = purchaseType;
    }


    /**
     * Keeps the caller's list reference rather than a copy, then refreshes every row. A null list
     * shows no rows, because getItemCount then reports 0.
     */
    public void setStocks(List<ThreeTradeNewStock> stocks) {
        this.stocks = stocks;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return stocks == null ? 0 : stocks.size();
    }

    @Override
    public StockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.three_trade_stock_transfer_item_layout, parent, false);

        StockViewHolder stockViewHolder = new StockViewHolder(v);
        // 按钮监听
        stockViewHolder.bindOperateAction(purchaseType);
        // context is assigned after the listener is attached. This still works because the
        // listener reads the field only at click time, not when it is created.
        stockViewHolder.context = this.context;
        return stockViewHolder;
    }

    @Override
    public void onBindViewHolder(StockViewHolder holder, int position) {
        ThreeTradeNewStock threeTradeNewStock = stocks.get(position);
        // The listener is attached once per holder in onCreateViewHolder, not on each bind.
        // Storing the stock here makes a recycled holder launch the purchase screen for the stock
        // it now shows.
        holder.stock = threeTradeNewStock;

        holder.stockNameView.setText(threeTradeNewStock.getStockName());
        holder.stockCodeView.setText("(" + threeTradeNewStock.getStockCode() + ")");
        // With purchaseType 4098 the range is always shown. For other types, a single purchase
        // price replaces the range only when the cap and limit strings are equal. For example,
        // limit "10.00" and cap "12.00" give "10.00-12.00".
        if (purchaseType == 4098) {
            holder.priceLabelView.setText("价格区间(元)");
            holder.priceView.setText(threeTradeNewStock.getPriceLimit() + "-" + threeTradeNewStock.getPriceCap());
        } else {
            if (threeTradeNewStock.getPriceCap().equals(threeTradeNewStock.getPriceLimit())) {
                holder.priceLabelView.setText("申购价格(元)");
                holder.priceView.setText(threeTradeNewStock.getPurchasePrice());
            } else {
                holder.priceLabelView.setText("价格区间(元)");
                holder.priceView.setText(threeTradeNewStock.getPriceLimit() + "-" + threeTradeNewStock.getPriceCap());
            }
        }
        // Hidden on every bind, so no row ever shows this icon, even after recycling.
        holder.transferTypeIcon.setVisibility(View.GONE);
        holder.countView.setText(threeTradeNewStock.getPurchaseLimit() + "-" + threeTradeNewStock.getPurchaseCap());
        // Only the exact string "1" selects the inquiry status. Any other value, including null,
        // shows the plain purchase status.
        if ("1".equals(threeTradeNewStock.getTransferStatus())) {
            holder.statusView.setText("询价认购");
        } else {
            holder.statusView.setText("申购");
        }
    }

    static class StockViewHolder extends RecyclerView.ViewHolder {

        TextView stockNameView;
        TextView stockCodeView;
        TextView priceLabelView;
        TextView priceView;
        TextView countView;
        TextView statusView;
        ImageView transferTypeIcon;
        Button operateButton;
        Context context;
        ThreeTradeNewStock stock;


        public StockViewHolder(View itemView) {
            super(itemView);
            stockNameView = itemView.findViewById(R.id.tvStockName);
            stockCodeView = itemView.findViewById(R.id.tvStockCode);
            priceLabelView = itemView.findViewById(R.id.tvPriceName);
            priceView = itemView.findViewById(R.id.tvPrice);
            countView = itemView.findViewById(R.id.tvCount);
            statusView = itemView.findViewById(R.id.tvStatus);
            transferTypeIcon = itemView.findViewById(R.id.ivTransferType);
            operateButton = itemView.findViewById(R.id.btnOperate);
        }

        public void bindOperateAction(int purchaseType) {
            // Type 4097 opens the purchase screen at page 0 with a purchase label. Every other
            // type opens it at page 1 with an inquiry label.
            if (purchaseType == 4097) {
                operateButton.setText("立即申购");
                operateButton.setOnClickListener(view -> {
                    Intent intent = new Intent(context, ThreeTradeIPOPurchase.class);
                    // 携带参数
                    Bundle bundle = new Bundle();
                    bundle.putInt("first_show_position", 0);// 申购
                    bundle.putParcelable("new_stock", stock);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                });
            } else {
                operateButton.setText("立即询价");
                operateButton.setOnClickListener(view -> {
                    Intent intent = new Intent(context, ThreeTradeIPOPurchase.class);
                    // 携带参数
                    Bundle bundle = new Bundle();
                    bundle.putInt("first_show_position", 1);// 配售
                    bundle.putParcelable("new_stock", stock);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                });
            }

        }
    }
}
