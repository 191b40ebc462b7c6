/*
 * Binds cash bond rows: price in the item's price decimals, latest yield with a percent sign,
 * coupon rate, remaining period in years, balance, and the subject and bond ratings. The price
 * uses latest, or close when latest is zero. The theme picks the default text color and the row
 * background. Price, yield and coupon take colors from QuoteFormatter sign checks, and
 * BondDetailItem.getColor chooses between each sign color and the default from the shown text.
 * Every view's color is set on each bind because holders are reused across rows.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.adapter.BaseRecyclerAdapter;
import com.android.dazhihui.adapter.BaseViewHolder2;
import com.android.dazhihui.ui.model.stock.bond.BondDetailItem;
import com.android.dazhihui.ui.model.stock.bond.BondVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhNewTffTextView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

public class BondCashAdapter extends BaseRecyclerAdapter<BondDetailItem, BondCashAdapter.ViewHolder> {

    private final Context context;

    public BondCashAdapter(Context context) {
        super(R.layout.item_bond_cash);
        this.context = context;
    }

    class ViewHolder extends BaseViewHolder2 {

        private final DzhNewTffTextView tvStockName;
        private final DzhNewTffTextView tvStockCode;
        private final DzhNewTffTextView tvNewPrice;
        private final DzhNewTffTextView tvYieldRatio;
        private final DzhNewTffTextView tvInst;
        private final DzhNewTffTextView tvDeadline;
        private final DzhNewTffTextView tvUsableMoney;
        private final DzhNewTffTextView tvRank;

        private final LinearLayout llRoot;

        public ViewHolder(View itemView) {
            super(itemView);
            tvStockName = itemView.findViewById(R.id.tv_stock_name);
            tvStockCode = itemView.findViewById(R.id.tv_stock_code);
            tvNewPrice = itemView.findViewById(R.id.tv_new_price);
            tvYieldRatio = itemView.findViewById(R.id.tv_yield_ratio);
            tvInst = itemView.findViewById(R.id.tv_inst);
            tvDeadline = itemView.findViewById(R.id.tv_deadline);
            tvUsableMoney = itemView.findViewById(R.id.tv_usable_money);
            tvRank = itemView.findViewById(R.id.tv_rank);
            llRoot = itemView.findViewById(R.id.ll_root);
        }
    }

    private String getValue(String value) {
        // A null or empty rating becomes "--", so a missing subject rating next to a bond rating
        // of AAA shows "--/AAA".
        return TextUtils.isEmpty(value) ? "--" : value;
    }

    @Override
    protected void convert(ViewHolder holder, BondDetailItem data) {
        LookFace lookFace = AppConfig.getInstance().getLookFace();
        // This color comes from latestPrice and its change from close, worked out before the
        // close-price fallback below.
        int newPriceColor = QuoteFormatter.changeColorBySign(data.latestPrice, data.latestPrice - data.closePrice);
        int defaultColor = context.getResources().getColor(lookFace == LookFace.BLACK ? R.color.monitor_text_1_black : R.color.gray55);
        holder.tvStockName.setText(data.name);
        holder.tvStockCode.setText(Functions.formatStockCode(data.code));
        // When latestPrice is zero, the close price is shown instead.
        int newPrice = data.latestPrice == 0 ? data.closePrice : data.latestPrice;
        String value = QuoteFormatter.formatPlainNumber(newPrice, data.priceDecimal);
        holder.tvNewPrice.setText(value);
        holder.tvNewPrice.setTextColor(newPriceColor);

        String yieldRatio = BondVo.formatYield(data.latestYieldRate);
        int yieldRatioColor = QuoteFormatter.signColor(data.latestYieldRate);
        // The percent sign is added only when the text is not the "--" placeholder, so a missing
        // yield reads "--" and not "--%".
        holder.tvYieldRatio.setText(TextUtils.equals(yieldRatio, "--") ? yieldRatio : yieldRatio + "%");
        // getColor receives the text without the percent sign.
        holder.tvYieldRatio.setTextColor(BondDetailItem.getColor(yieldRatio, defaultColor, yieldRatioColor));

        // The coupon is formatted from its rateDecimal scale and shown to two places.
        String inst = QuoteFormatter.formatScaledWithPrecisionB(data.couponRate, data.rateDecimal, 2);
        holder.tvInst.setText(inst + "%");
        // The int cast is applied before the sign is taken, so the color follows the truncated
        // value.
        int instColor = QuoteFormatter.signColorInt((int) data.couponRate);
        holder.tvInst.setTextColor(BondDetailItem.getColor(inst, defaultColor, instColor));
        // The remaining period is followed by the character for year.
        holder.tvDeadline.setText(BondVo.formatYear(data.leftPeriod) + "年");
        // The balance is formatted with priceDecimal, not rateDecimal.
        String usableMoneyValue = BondVo.formatMainBalance(data.bondBalance, data.priceDecimal);
        holder.tvUsableMoney.setText(usableMoneyValue);
        String bondRatingValue = getValue(data.subjectRating) + "/" + getValue(data.bondRating);
        holder.tvRank.setText(bondRatingValue);

        // The background is set on every bind so a recycled row follows the current theme.
        holder.llRoot.setBackground(context.getResources().getDrawable(lookFace == LookFace.BLACK ? R.drawable.theme_black_selfstock_item_bg : R.drawable.theme_white_selfstock_item_bg));
        holder.tvStockName.setTextColor(defaultColor);
        holder.tvStockCode.setTextColor(defaultColor);
        holder.tvDeadline.setTextColor(defaultColor);
        holder.tvUsableMoney.setTextColor(defaultColor);
        holder.tvRank.setTextColor(defaultColor);
    }
}
