/*
 * Binds convertible bond rows in one of two layouts chosen by the type field. In type 0 the row
 * shows bond and stock price with their ratios, colored from data.colors, and tapping the rate
 * area opens the stock chart. Any other type hides those views and shows bondPrice and stockPrice
 * in the two space columns instead. jumpStockChart builds a StockVo for every item in the adapter
 * and opens the chart at the tapped row's position.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.adapters;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.adapter.BaseRecyclerAdapter;
import com.android.dazhihui.adapter.BaseViewHolder2;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.bond.BondDetailItem;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhNewTffTextView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.List;
import java.util.Vector;

public class BondConvertibleAdapter extends BaseRecyclerAdapter<BondDetailItem, BondConvertibleAdapter.ViewHolder> {

    private Context context;

    /**
     * It starts at 0, so rows use the price and ratio layout until setType sets another value.
     */
    private int type;

    public BondConvertibleAdapter(Context context) {
        super(R.layout.item_bond_convertible);
        this.context = context;
    }

    class ViewHolder extends BaseViewHolder2 {

        private DzhNewTffTextView tvStockName;
        private DzhNewTffTextView tvStockCode;

        private LinearLayout llPriceRatio;

        private DzhNewTffTextView tvBondPrice;
        private DzhNewTffTextView tvBondRatio;
        private DzhNewTffTextView tvBondSpace;

        private LinearLayout llRateRoot;
        private LinearLayout llRoot;
        private DzhNewTffTextView tvStockPrice;
        private DzhNewTffTextView tvStockRatio;
        private DzhNewTffTextView tvBondSpaceRate;


        public ViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            llRoot = (LinearLayout) itemView.findViewById(R.id.ll_root);
            tvStockName = (DzhNewTffTextView) itemView.findViewById(R.id.tv_stock_name);
            tvStockCode = (DzhNewTffTextView) itemView.findViewById(R.id.tv_stock_code);
            llPriceRatio = (LinearLayout) itemView.findViewById(R.id.ll_price_ratio);
            tvBondPrice = (DzhNewTffTextView) itemView.findViewById(R.id.tv_bond_price);
            tvBondRatio = (DzhNewTffTextView) itemView.findViewById(R.id.tv_bond_ratio);
            tvBondSpace = (DzhNewTffTextView) itemView.findViewById(R.id.tv_bond_space);
            llRateRoot = (LinearLayout) itemView.findViewById(R.id.ll_rate_root);
            tvStockPrice = (DzhNewTffTextView) itemView.findViewById(R.id.tv_stock_price);
            tvStockRatio = (DzhNewTffTextView) itemView.findViewById(R.id.tv_stock_ratio);
            tvBondSpaceRate = (DzhNewTffTextView) itemView.findViewById(R.id.tv_bond_space_rate);
        }
    }

    /**
     * The adapter is not refreshed here, so a new type only affects rows bound after the call.
     */
    public void setType(int type) {
        this.type = type;
    }

    // -1 means no color given; fall back to the default text color
    private int getColor(int color) {
        return color == -1 ? context.getResources().getColor(R.color.text_color) : color;
    }

    @Override
    protected void convert(ViewHolder holder, BondDetailItem data) {
        LookFace lookFace = AppConfig.getInstance().getLookFace();
        holder.tvStockName.setText(data.name);
        holder.tvStockCode.setText(Functions.formatStockCode(data.code));

        // Both branches set all four visibilities, since a recycled holder may still show the
        // other layout.
        if (type == 0) {
            holder.llPriceRatio.setVisibility(View.VISIBLE);
            holder.llRateRoot.setVisibility(View.VISIBLE);
            holder.tvBondSpace.setVisibility(View.GONE);
            holder.tvBondSpaceRate.setVisibility(View.GONE);
            holder.tvBondPrice.setText(data.bondPrice);
            holder.tvBondRatio.setText(data.bondRatio);
            holder.tvStockPrice.setText(data.stockPrice);
            holder.tvStockRatio.setText(data.stockRatio);
            // This branch reads colors[1] and colors[2] with no length check, so each item needs
            // at least three entries. Index 0 is not read by this adapter.
            int []colors = data.colors;
            holder.tvBondPrice.setTextColor(getColor(colors[1]));
            holder.tvBondRatio.setTextColor(getColor(colors[1]));
            holder.tvStockPrice.setTextColor(getColor(colors[2]));
            holder.tvStockRatio.setTextColor(getColor(colors[2]));
            // The position is read when the click happens, not at bind time, so it matches the
            // row's current place in the list.
            holder.llRateRoot.setOnClickListener(v -> jumpStockChart(getData(), holder.getLayoutPosition()));
        } else {
            holder.llPriceRatio.setVisibility(View.GONE);
            holder.llRateRoot.setVisibility(View.GONE);
            holder.tvBondSpace.setVisibility(View.VISIBLE);
            holder.tvBondSpaceRate.setVisibility(View.VISIBLE);
            // In this layout bondPrice and stockPrice fill the space and space-rate columns.
            holder.tvBondSpace.setText(data.bondPrice);
            holder.tvBondSpaceRate.setText(data.stockPrice);
            int [] colors = data.colors;
            // Colors are set only when at least three entries exist. Otherwise the text keeps the
            // color the recycled view last had.
            if (colors.length > 2) {
                holder.tvBondSpace.setTextColor(getColor(colors[1]));
                holder.tvBondSpaceRate.setTextColor(getColor(colors[2]));
            }
        }
        // The name and code colors and the background come from the current theme on each bind.
        holder.tvStockName.setTextColor(context.getResources().getColor(lookFace == LookFace.BLACK ? R.color.back_color_black : R.color.gray55));
        holder.tvStockCode.setTextColor(context.getResources().getColor(lookFace == LookFace.BLACK ? R.color.back_color_black : R.color.gray55));
        holder.llRoot.setBackground(context.getResources().getDrawable(lookFace == LookFace.BLACK ? R.drawable.theme_black_selfstock_item_bg : R.drawable.theme_white_selfstock_item_bg));
    }

    private void jumpStockChart(List<BondDetailItem> data, int position) {
        // A null or empty list opens nothing.
        if (data != null && data.size() > 0) {
            Vector<StockVo> vector = new Vector<StockVo>();
            for (int i = 0; i < data.size(); i++) {
                // The chart list uses each item's stockCode, while the rows display code. 12 and
                // false are passed the same way for every entry.
                vector.add(new StockVo(data.get(i).name, data.get(i).stockCode, 12, false));
            }
            // The whole list and the tapped index are passed, so the chart opens on that row's
            // entry.
            StockNavigator.openStockChart(context, vector, position, null);
        }
    }

}
