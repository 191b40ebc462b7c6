/*
 * Draws one row per MarketStockVo for the Shanghai/Shenzhen lists and reuses inflated rows through
 * a Holder kept in the view tag. Prices come from the item and are formatted with QuoteFormatter.
 * The third column is picked by the type given at construction. Its color falls back to the
 * price's up/down color unless that column carries its own color. A tap reports the group's
 * tabPosition and the row position to the listener.
 */
package com.android.dazhihui.ui.model.stock.market;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseScreen;
import com.android.dazhihui.util.QuoteFormatter;

import java.util.List;

/**
 * 沪深行情列表的行：名称、代码、最新价，第三列按 type 显示：0 涨幅，1 五分钟涨跌幅，2 资金净流入，
 * 3 换手率，6 成交额，8 量比，其余为涨幅。mode 为 1 时不显示代码（指数行）。
 */
public class MarketHSListAdapter extends MarketListAdapter {
    private final int type;
    private final int mode;
    private boolean isAdjust;
    private MarketBaseScreen mMarketBaseFragment;

    public MarketHSListAdapter(List<MarketStockVo> data, int type, Context context,
            MarketAdapterItmeOnClickListener listener, int mode) {
        // type is also handed to the base class as its tabPosition, so clicks report that value
        // until setTabPosition changes it.
        super(data, type, context, listener);
        this.type = type;
        this.mode = mode;
    }

    /** 为 true 时第三列文字按格宽缩小，长数值不被截断。 */
    public MarketHSListAdapter setIsAdjust(boolean isAdjust) {
        this.isAdjust = isAdjust;
        return this;
    }

    /** 行所在的列表页：颜色跟随它的风格。 */
    public MarketHSListAdapter setmMarketBaseFragment(MarketBaseScreen fragment) {
        this.mMarketBaseFragment = fragment;
        return this;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Only a freshly inflated row looks up its four TextViews; a recycled row gets them back
        // from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.market_list_item, parent, false);
            holder = new Holder();
            holder.name = (TextView) convertView.findViewById(R.id.stock_name);
            holder.code = (TextView) convertView.findViewById(R.id.stock_code);
            holder.price = (TextView) convertView.findViewById(R.id.stock_price);
            holder.value = (TextView) convertView.findViewById(R.id.stock_value);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        MarketStockVo vo = getItem(position);
        // Without an attached screen, the dark-look name color is used.
        boolean white = mMarketBaseFragment != null && mMarketBaseFragment.getLookFace() == LookFace.WHITE;
        holder.name.setText(vo.getStockName());
        holder.name.setTextColor(white ? 0xff333333 : 0xffdddddd);
        holder.code.setText(vo.getStockCode());
        holder.code.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
        String price = QuoteFormatter.formatPlainNumber(vo.getLatestPrice(), vo.getDecl());
        int color = QuoteFormatter.diffColor(vo.getLatestPrice(), vo.getClosePrice());
        holder.price.setText(price);
        holder.price.setTextColor(color);
        String value;
        // Columns without a color of their own (turnover amount, volume ratio and the default
        // change percent) keep the price color.
        int valueColor = color;
        switch (type) {
            case 1:
                value = vo.getFiveZf();
                valueColor = vo.getFiveColor();
                break;
            case 2:
                value = vo.getJe();
                valueColor = vo.getJeColor();
                break;
            case 3:
                value = vo.getHsl();
                valueColor = vo.getHslColor();
                break;
            case 6:
                value = QuoteFormatter.formatLargeAmount(QuoteFormatter.decodeShiftedLong(vo.getCje()));
                break;
            case 8:
                // A volume ratio of zero is treated as no data; any other value is shown with two
                // decimals.
                value = vo.getLb() == 0 ? "--" : QuoteFormatter.formatDecimal(vo.getLb(), 2);
                break;
            default:
                value = QuoteFormatter.formatPercentChange(vo.getLatestPrice(), vo.getClosePrice());
                break;
        }
        // The strings for columns 1 to 3 are set on the item from outside and may still be null,
        // so null shows as "--".
        holder.value.setText(value == null ? "--" : value);
        holder.value.setTextColor(valueColor);
        // The text then scales between 8sp and 16sp in 1sp steps to fit the cell.
        if (isAdjust) {
            holder.value.setAutoSizeTextTypeUniformWithConfiguration(8, 16, 1, TypedValue.COMPLEX_UNIT_SP);
        }
        // A fresh listener is set on every bind so the captured position matches the row's current
        // item after recycling.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.gotoMinute(tabPosition, position);
                }
            }
        });
        return convertView;
    }

    private static class Holder {
        TextView name;
        TextView code;
        TextView price;
        TextView value;
    }
}
