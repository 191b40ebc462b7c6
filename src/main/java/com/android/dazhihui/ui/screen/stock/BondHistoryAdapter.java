/*
 * Renders each bond quote record as a list row showing declare time, interaction type, and buy and
 * sell price, yield rate and volume. getView recycles row views through a holder kept in the view
 * tag, and the holder's bind colours each side by comparing its price with the close price handed
 * to the constructor. Tapping a row opens a quote detail dialog for the record last bound to it.
 * setItems always refreshes the list through notifyDataSetChanged, while setTheme refreshes it
 * only when the face actually changes.
 */
package com.android.dazhihui.ui.screen.stock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.bond.BondQuoteItem;
import com.android.dazhihui.ui.model.stock.bond.BondVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.dialog.BondDialogsKt;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QuoteFormatter;

import java.util.List;

public class BondHistoryAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * Reference close price and the exponent used to scale item prices when colouring rows; both
     * are also passed unchanged to the detail dialog.
     */
    private final int closePrice;
    private final int decimalLength;

    /**
     * Held by reference, not copied, and read on every getCount and getItem call.
     */
    private List<BondQuoteItem> items;
    private LookFace theme;

    public BondHistoryAdapter(Activity activity, List<BondQuoteItem> items, LookFace theme,
                              int closePrice, int decimalLength) {
        this.activity = activity;
        setItems(items);
        this.theme = theme;
        this.closePrice = closePrice;
        this.decimalLength = decimalLength;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BondQuoteItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow a record when setItems swaps in a new
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // A fresh row gets a holder stored in its tag and a recycled row reuses that holder, so
        // bind must overwrite every text it shows, which it does for all eight text views.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .bond_quote_history_item, parent, false);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        holder.bind(getItem(position));
        return convertView;
    }

    public void setTheme(LookFace theme) {
        // Reassigning the same face skips the redraw.
        if (this.theme != theme) {
            this.theme = theme;
            notifyDataSetChanged();
        }
    }

    public void setItems(List<BondQuoteItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    private class ItemViewHolder implements View.OnClickListener {
        private final TextView sellPriceTextView;
        private final TextView sellRateTextView;
        private final TextView sellVolumeTextView;
        private final TextView buyPriceTextView;
        private final TextView buyRateTextView;
        private final TextView buyVolumeTextView;
        private final TextView typeTextView;
        private final TextView timeTextView;

        /**
         * Record last bound to this row; it stays null until the first bind, which the click
         * handler checks.
         */
        private BondQuoteItem item;

        private ItemViewHolder(View view) {
            typeTextView = (TextView) view.findViewById(R.id.type_text_view);
            buyPriceTextView = (TextView) view.findViewById(R.id.buy_price_text_view);
            buyRateTextView = (TextView) view.findViewById(R.id.buy_rate_text_view);
            sellPriceTextView = (TextView) view.findViewById(R.id.sell_price_text_view);
            sellRateTextView = (TextView) view.findViewById(R.id.sell_rate_text_view);
            buyVolumeTextView = (TextView) view.findViewById(R.id.buy_volume_text_view);
            sellVolumeTextView = (TextView) view.findViewById(R.id.sell_volume_text_view);
            timeTextView = (TextView) view.findViewById(R.id.time_text_view);
            view.setOnClickListener(this);
        }

        @SuppressLint("SetTextI18n")
        private void bind(BondQuoteItem item) {
            this.item = item;

            // Time text is black on the WHITE face and white on every other face.
            int defaultColor = theme == LookFace.WHITE ? 0xFF000000 : 0xFFFFFFFF;
            timeTextView.setTextColor(defaultColor);
            timeTextView.setText(BondVo.formatTime(item.declareTime));

            String type = InteractionType.symbolOf(item.declareType);
            typeTextView.setText(type);

            // Buy quote.

            double referBuyPrice = item.buyPrice * Math.pow(10, decimalLength);
            // Each price is scaled by the other's decimal count so both land on one scale: a buy
            // price 10050 with priceDecimal 3 against closePrice 1005 with decimalLength 2 gives
            // 10050 × 100 = 1005000 and 1005 × 1000 = 1005000, an equal pair.
            double referClosePrice = closePrice * Math.pow(10, item.priceDecimal);
            // Casting to long drops any fraction left by the double scaling before the two values
            // are compared.
            long refer = (long) referBuyPrice;
            long current = (long) referClosePrice;
            int buyPriceColor = QuoteFormatter.diffColorLongAlt(refer, current);
            // The yield rate is coloured from its own value alone, independent of the close price.
            int buyYieldRateColor = QuoteFormatter.changeColorFromInt(item.buyYieldRate);


            buyPriceTextView.setText(BondVo.formatPrice(item.buyPrice, item.priceDecimal));
            buyRateTextView.setText(BondVo.formatYieldRate(item.buyPrice, item.buyYieldRate));
            buyVolumeTextView.setText(BondVo.formatVolume(item.buyVolume));

            buyPriceTextView.setTextColor(buyPriceColor);
            buyRateTextView.setTextColor(buyYieldRateColor);
            // Volume takes the price colour rather than a colour of its own.
            buyVolumeTextView.setTextColor(buyPriceColor);

            // Sell quote.

            double referSellPrice = item.sellPrice * Math.pow(10, decimalLength);
            // The sell side repeats the buy-side scaling and comparison, using sellPrice against
            // the same close price.
            referClosePrice = closePrice * Math.pow(10, item.priceDecimal);
            refer = (long) referSellPrice;
            current = (long) referClosePrice;
            int sellPriceColor = QuoteFormatter.diffColorLongAlt(refer, current);
            int sellYieldRateColor = QuoteFormatter.changeColorFromInt(item.sellYieldRate);

            sellPriceTextView.setText(BondVo.formatPrice(item.sellPrice, item.priceDecimal));
            sellRateTextView.setText(BondVo.formatYieldRate(item.sellPrice, item.sellYieldRate));
            sellVolumeTextView.setText(BondVo.formatVolume(item.sellVolume));

            sellPriceTextView.setTextColor(sellPriceColor);
            sellRateTextView.setTextColor(sellYieldRateColor);
            sellVolumeTextView.setTextColor(sellPriceColor);
        }

        @Override
        public void onClick(View v) {
            if (item == null) {
                return;
            }

            // The dialog gets the app-wide look face from AppConfig rather than this adapter's
            // theme field, plus the same close price and decimal length used for colouring.
            BondDialogsKt.showQuoteDetail(activity, item, AppConfig.getInstance().getLookFace(), closePrice,
                    decimalLength);
        }
    }
}
