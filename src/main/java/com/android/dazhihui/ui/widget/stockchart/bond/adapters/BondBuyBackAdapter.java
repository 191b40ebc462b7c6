/*
 * Binds buy-back bond rows: name, formatted code, the rate shown with three decimals, an income
 * per 10,000 worked out from that rate and the holding days, the day count and the usable date.
 * The theme picks the default text color and the row background. The rate and income take their
 * color from the sign of latest minus close price, and BondDetailItem.getColor chooses between
 * that color and the default from the shown text. All colors and the background are set on every
 * bind, so recycled rows don't keep earlier values.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.adapters;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.adapter.BaseRecyclerAdapter;
import com.android.dazhihui.adapter.BaseViewHolder2;
import com.android.dazhihui.ui.model.stock.bond.BondDetailItem;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhNewTffTextView;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

public class BondBuyBackAdapter extends BaseRecyclerAdapter<BondDetailItem, BondBuyBackAdapter.ViewHolder> {

    private Context context;

    public BondBuyBackAdapter(Context context) {
        super(R.layout.item_bond_buy_back);
        this.context = context;
    }

    class ViewHolder extends BaseViewHolder2 {

        private DzhNewTffTextView tvStockName, tvStockCode, tvYieldRatio, tvYield, tvCount, tvDate;
        private LinearLayout llRoot;

        public ViewHolder(View itemView) {
            super(itemView);
            tvStockName = (DzhNewTffTextView) itemView.findViewById(R.id.tv_stock_name);
            tvStockCode = (DzhNewTffTextView) itemView.findViewById(R.id.tv_stock_code);
            tvYieldRatio = (DzhNewTffTextView) itemView.findViewById(R.id.tv_yield_ratio);
            tvYield = (DzhNewTffTextView) itemView.findViewById(R.id.tv_yield);
            tvCount = (DzhNewTffTextView) itemView.findViewById(R.id.tv_count);
            tvDate = (DzhNewTffTextView) itemView.findViewById(R.id.tv_date);
            llRoot = (LinearLayout) itemView.findViewById(R.id.ll_root);
        }
    }

    /**
     * 计算收益
     */
    private String formatValue(float rate, int date) {
        // A zero rate or zero days gives "--" instead of 0.0000. Otherwise it is simple interest
        // on 10,000 over date days of a 365-day year. For example, rate 0.025 and 7 days give
        // 10000*0.025*7/365, which shows as 4.7945.
        if (rate == 0 || date == 0) {
            return "--";
        }
        float result = 10000 * rate * date / 365;
        return String.format("%.4f", result);
    }

    @Override
    protected void convert(ViewHolder holder, BondDetailItem data) {
        LookFace lookFace = AppConfig.getInstance().getLookFace();
        holder.tvStockName.setText(data.name);
        holder.tvStockCode.setText(Functions.formatStockCode(data.code));
        // When latestPrice is zero, the close price is shown instead.
        int newPrice = data.latestPrice == 0 ? data.closePrice : data.latestPrice;
        String tvYieldText = QuoteFormatter.formatDecimal(newPrice, 3);
        holder.tvYieldRatio.setText(tvYieldText);

        // The color is based on latestPrice and its change from close, even when the close price
        // is the value on screen.
        int rateColor = QuoteFormatter.changeColorBySign(data.latestPrice, data.latestPrice - data.closePrice);
        int defaultColor = context.getResources().getColor(lookFace == LookFace.BLACK ? R.color.monitor_text_1_black : R.color.gray55);
        // The rate is parsed back from the shown three-decimal text and divided by 100 to turn a
        // percent into a fraction. For example, "2.500" becomes 0.025, so the income matches what
        // is on screen.
        float rate = Functions.parseFloat(tvYieldText) / 100f;
        String yields = formatValue(rate, data.holdDate);
        holder.tvYield.setText(yields);
        // The day count is followed by the character for days.
        holder.tvCount.setText(data.holdDate + "天");
        holder.tvDate.setText(NumberFormatter.formatDate(data.usableDate));
        holder.llRoot.setBackground(context.getResources().getDrawable(lookFace == LookFace.BLACK ? R.drawable.theme_black_selfstock_item_bg : R.drawable.theme_white_selfstock_item_bg));
        holder.tvYieldRatio.setTextColor(BondDetailItem.getColor(tvYieldText, defaultColor, rateColor));
        holder.tvYield.setTextColor(BondDetailItem.getColor(yields, defaultColor, rateColor));
        holder.tvStockName.setTextColor(defaultColor);
        holder.tvStockCode.setTextColor(defaultColor);
        holder.tvCount.setTextColor(defaultColor);
        holder.tvDate.setTextColor(defaultColor);
    }

}
