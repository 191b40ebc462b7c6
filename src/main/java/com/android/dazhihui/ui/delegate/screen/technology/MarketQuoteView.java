/*
 * Displays a MarketQuote as a trade-screen panel. The constructor inflates the layout, binds its
 * text views and fills every one with "--", after which an Observable pushes quotes in through
 * update. setData paints each quote: it colours price, change and ratio by the quote's trend,
 * re-formats buy, sell and volumes when the quote is realtime, and fills five time/volume rows.
 * bindPriceClick needs the views bound first and lets a tap on the price copy it into an
 * order-entry EditText.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.FormatModeManager;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MarketQuoteView extends LinearLayout implements Observer {
    private int downColor;
    private DecimalFormat volumeFormat;
    private TextView buyView;
    private TextView[] countViews;
    private TextView gainView;
    private TextView priceView;
    private TextView ratioView;
    private TextView sellView;
    private MarketQuote technologyMarket;
    private TextView[] timeViews;
    private int neutralColor = -7829368;
    private int upColor = -65536;

    public MarketQuoteView(Context context) {
        super(context);
        // Allows one optional fractional digit; formatVolume uses it after dividing by ten
        // thousand.
        volumeFormat = new DecimalFormat(".#");
        initView();
    }

    private void bindViews() {
        priceView = (TextView) findViewById(R.id.tvCurPrice);
        gainView = (TextView) findViewById(R.id.tvGain);
        ratioView = (TextView) findViewById(R.id.tvRatio);
        sellView = (TextView) findViewById(R.id.tvSell);
        buyView = (TextView) findViewById(R.id.tvBuy);
        timeViews = new TextView[5];
        countViews = new TextView[5];
        timeViews[0] = (TextView) findViewById(R.id.tvTime1);
        timeViews[1] = (TextView) findViewById(R.id.tvTime2);
        timeViews[2] = (TextView) findViewById(R.id.tvTime3);
        timeViews[3] = (TextView) findViewById(R.id.tvTime4);
        timeViews[4] = (TextView) findViewById(R.id.tvTime5);
        countViews[0] = (TextView) findViewById(R.id.tvCount1);
        countViews[1] = (TextView) findViewById(R.id.tvCount2);
        countViews[2] = (TextView) findViewById(R.id.tvCount3);
        countViews[3] = (TextView) findViewById(R.id.tvCount4);
        countViews[4] = (TextView) findViewById(R.id.tvCount5);
    }

    /**
     * Order matters here. downColor must be read before clearData paints the sell view with it.
     * The layout must be inflated before bindViews can find its children, and clearData needs the
     * bound views.
     */
    private void initView() {
        downColor = getResources().getColor(R.color.dzh_green);
        LayoutInflater.from(getContext()).inflate(R.layout.technology_trade_market_layout, this);
        bindViews();
        clearData();
    }

    private void setData(MarketQuote marketPriceSummary) {
        if (marketPriceSummary == null) {
            return;
        }

        // Each of getTrend's three results picks one colour for price, change and ratio together;
        // buy and sell keep the colours clearData gave them.
        switch (marketPriceSummary.getTrend()) {
            case -1: {
                priceView.setTextColor(downColor);
                gainView.setTextColor(downColor);
                ratioView.setTextColor(downColor);
                break;
            }
            case 0: {
                priceView.setTextColor(neutralColor);
                gainView.setTextColor(neutralColor);
                ratioView.setTextColor(neutralColor);
                break;
            }
            case 1: {
                priceView.setTextColor(upColor);
                gainView.setTextColor(upColor);
                ratioView.setTextColor(upColor);
                break;
            }
        }

        // The price text shows the quote's formatted close, not its price field.
        priceView.setText(marketPriceSummary.getClose());
        gainView.setText(marketPriceSummary.getChange());
        ratioView.setText(marketPriceSummary.getChangePercent());
        String sell = marketPriceSummary.getSell();
        // For realtime quotes, buy and sell are re-formatted through FormatModeManager; the "--"
        // placeholder is left as it is.
        if (!"--".equals(sell) && marketPriceSummary.isRealtime()) {
            sell = FormatModeManager.formatValue(sell);
        }

        sellView.setText(sell);
        String buy = marketPriceSummary.getBuy();
        if (!"--".equals(buy) && marketPriceSummary.isRealtime()) {
            buy = FormatModeManager.formatValue(buy);
        }

        buyView.setText(buy);
        List<int[]> list = marketPriceSummary.getLevels();
        // A null list leaves all five rows showing whatever they held before.
        if (list != null) {
            for (int p = 0; p < this.timeViews.length; p++) {
                // Rows past the list's length are reset. For example, with three entries, rows 0
                // to 2 show entries 2, 1 and 0, and rows 3 and 4 show "--".
                if (p < list.size()) {
                    // newest entries first
                    int pos = list.size() - p - 1;
                    timeViews[p].setText(NumberFormatter.formatTime((long) list.get(pos)[0]));
                    String count = NumberFormatter.formatNumber(list.get(pos)[1]);
                    if (!"--".equals(count) && marketPriceSummary.isRealtime()) {
                        count = FormatModeManager.formatValue(count);
                    }

                    String text = formatVolume(count);
                    countViews[p].setText(text);
                    // A direction flag of 0 colours the volume with downColor; any other value
                    // uses upColor.
                    if (list.get(pos)[2] == 0) {
                        countViews[p].setTextColor(downColor);
                    } else {
                        countViews[p].setTextColor(upColor);
                    }
                } else {
                    timeViews[p].setText("--");
                    countViews[p].setText("--");
                    countViews[p].setTextColor(neutralColor);
                }
            }
        }
    }

    public MarketQuote getTechnologyMarket() {
        return this.technologyMarket;
    }

    /**
     * Objects that are not a MarketQuote are ignored. Null only drops the stored quote and leaves
     * the panel's text as it is.
     */
    public void update(Observable observable, Object object) {
        if (object != null && !(object instanceof MarketQuote)) {
            return;
        }

        if (object == null) {
            technologyMarket = null;
        } else {
            technologyMarket = (MarketQuote) object;
            setData(technologyMarket);
        }
    }

    /**
     * Direction 0 gives the price view the buy background, and any other value gives it the sell
     * background. The listener reads the view's text at click time, so it copies whatever setData
     * last wrote, skipping empty text and "--".
     */
    public void bindPriceClick(final int direction, final EditText editText) {
        if (direction == 0) {
            priceView.setBackgroundResource(R.drawable.xc_buy);
        } else {
            priceView.setBackgroundResource(R.drawable.xc_sell);
        }

        priceView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String price = priceView.getText().toString();
                if (!TextUtils.isEmpty(price) && !"--".equals(price)) {
                    editText.setText(price);
                }
            }
        });
    }

    /**
     * Buy and sell get their colours, upColor and downColor, only here, since setData never
     * recolours them.
     */
    public void clearData() {
        int i = 0;
        priceView.setText("--");
        priceView.setTextColor(neutralColor);
        gainView.setText("--");
        gainView.setTextColor(neutralColor);
        ratioView.setText("--");
        ratioView.setTextColor(neutralColor);
        buyView.setText("--");
        buyView.setTextColor(upColor);
        sellView.setText("--");
        sellView.setTextColor(downColor);
        while (i < this.timeViews.length) {
            timeViews[i].setText("--");
            timeViews[i].setTextColor(neutralColor);
            countViews[i].setText("--");
            countViews[i].setTextColor(neutralColor);
            i++;
        }
    }

    /**
     * Shortens a whole-number volume: 123456 becomes 12.3456 and then "12.3万", and 250000000
     * becomes "2亿" by integer division. Values under 10000 are kept, and text that does not parse
     * as a long is returned unchanged.
     */
    private String formatVolume(String volumeString) {
        try {
            long volume = Long.parseLong(volumeString);
            if (volume >= 10000 && volume < 100000000) {
                volumeString = volumeFormat.format((((float) volume) * 1.0f) / 10000.0f) + "万";
            } else if (volume >= 100000000) {
                volumeString = (volume / 100000000) + "亿";
            }
        } catch (Exception e) {
        }
        return volumeString;
    }
}
