/*
 * Binds each BondDealItem to a bond_deal_history_item row. Price and volume share one color, found
 * by comparing the trade price with the close price. Rate is colored from its own value, and time
 * is plain black or white by theme. setData swaps in the caller's list and changeLookFace redraws
 * only on a real theme change.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.bond.BondDealItem;
import com.android.dazhihui.ui.model.stock.bond.BondVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.QuoteFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部历史-成交信息的列表：每行成交价、收益率、成交量与时间，价格与昨收比较定颜色。
 */
public class BondDealAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * Close price as an integer, scaled by decimalLength decimal places.
     */
    private final int closePrice;
    private final int decimalLength;
    /**
     * setData keeps the caller's list itself, so the caller's later edits show at the next
     * refresh.
     */
    private List<BondDealItem> items = new ArrayList<>();
    private LookFace theme;

    public BondDealAdapter(Activity activity, int closePrice, int decimalLength, LookFace theme) {
        this.activity = activity;
        this.closePrice = closePrice;
        this.decimalLength = decimalLength;
        this.theme = theme;
    }

    public void setData(List<BondDealItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void changeLookFace(LookFace theme) {
        // The same theme again causes no redraw.
        if (this.theme != theme) {
            this.theme = theme;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BondDealItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row view is inflated once and then reused; its four text views are looked up again on
        // each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.bond_deal_history_item, parent, false);
        }
        BondDealItem item = getItem(position);
        TextView price = (TextView) convertView.findViewById(R.id.price_text_view);
        TextView rate = (TextView) convertView.findViewById(R.id.rate_text_view);
        TextView value = (TextView) convertView.findViewById(R.id.value_text_view);
        TextView time = (TextView) convertView.findViewById(R.id.time_text_view);
        // 成交价按本条的小数位、昨收按本页的小数位放大到同一刻度再比较，同 BondHistoryAdapter
        long refer = (long) (item.price * Math.pow(10, decimalLength));
        long current = (long) (closePrice * Math.pow(10, item.priceDecimal));
        int priceColor = QuoteFormatter.diffColorLongAlt(refer, current);
        // Opaque black on the white theme, opaque white otherwise.
        int defaultColor = theme == LookFace.WHITE ? 0xFF000000 : 0xFFFFFFFF;
        price.setText(BondVo.formatPrice(item.price, item.priceDecimal));
        price.setTextColor(priceColor);
        rate.setText(BondVo.formatYieldRate(item.price, item.rate));
        rate.setTextColor(QuoteFormatter.changeColorFromInt(item.rate));
        value.setText(BondVo.formatVolume(item.volume));
        // Volume takes the price color, so the two columns always agree.
        value.setTextColor(priceColor);
        time.setText(BondVo.formatTime(item.time));
        time.setTextColor(defaultColor);
        return convertView;
    }
}
