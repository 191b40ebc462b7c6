/*
 * Shows one stock's trade price panel: the latest price with its change and change rate, the first
 * buy and sell level, and a reference area with turnover, first-level order count and floating
 * profit or percentage. bindSnapshot and bindDepth fill the price and level views from a
 * TradePacket or from depth arrays, while bindQuote fills the reference area. All of them share
 * subtract2, divide2 and colorFor for BigDecimal arithmetic and for red, green or gray coloring.
 * Every constructor runs init, which inflates the layout, finds the views and blanks them, and the
 * bind methods depend on that having happened.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.widget.SelfAdaptTextView;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MarketPriceListWidget extends LinearLayout implements View.OnClickListener {
    private Context context;// 所在的上下文
    private TextView buyPriceView;// 买入价格
    private TextView sellPriceView;// 卖出价格
    private SelfAdaptTextView buyCountView;// 买入数量
    private SelfAdaptTextView sellCountView;// 卖出数量
    private SelfAdaptTextView rateView;// 参考区的浮动收益和浮动比例
    private SelfAdaptTextView latestDealView;// 参考区的最新成交
    private SelfAdaptTextView turnoverView;// 参考区的总成交金额
    private SelfAdaptTextView mbgsView;// 参考区的买1委托数
    private TextView currentPriceView;// 当前价
    private TextView changeView;// 涨跌
    private TextView changeRateView;// 涨幅
    /**
     * Set through setClickListener and called from onClick; stays null until set.
     */
    private View.OnClickListener clickListener;

    public MarketPriceListWidget(Context context, boolean precisionFour) {
        super(context);
        this.context = context;
        init();
    }

    public MarketPriceListWidget(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MarketPriceListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MarketPriceListWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    // 绑定快照数据
    public void bindSnapshot(TradePacket packet) {
        // Empty or missing fields show "--" instead of a number.
        String current = packet.getString(0, "1181");// 最新价
        if (current == null || current.equals("")) {
            currentPriceView.setText("--");
        } else {
            currentPriceView.setText(current);
        }
        // An empty latest price becomes "0" so it can still be used in the arithmetic and coloring
        // below.
        if (current == null || current.equals("")) {
            current = "0";
        } else {
            String[] cc = current.split("\\.");
            if (cc.length == 1) {
            } else {
                cc[1].length();
            }
        }

        // Normalising close to "0" here keeps subtract2 from falling back to 1.00 for it.
        String close = packet.getString(0, "1178");// 昨收
        if (close == null || close.equals("")) {
            close = "0";
        }

        // Worked case: current "10.50" and close "10.00" give a diff of 0.50 and show "+0.50".
        if (current == null || current.equals("") || Functions.toFloat(current) == 0) {// 最新价为0
            changeView.setText("--");
            changeRateView.setText("--");
            current = "0";// 红绿
        } else {
            // 计算涨幅和涨跌
            BigDecimal diff = subtract2(current, close);
            // Only positive values get a '+'; zero and negative values use BigDecimal's own text,
            // e.g. "-0.30".
            if (Functions.toFloat(diff.toString()) > 0) {
                changeView.setText("+" + diff.toString());
            } else {
                changeView.setText(diff.toString());
            }

            if (Functions.toFloat(close) == 0) {
                changeRateView.setText("--%");
            } else {
                // divide2 keeps four decimals, and the '%' pattern multiplies by 100 with up to
                // two decimals: 0.50 / 10.00 = 0.0500, shown as "+5%".
                BigDecimal diffRate = divide2(diff.toString(), close);
                DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance();
                decimalFormat.applyPattern("##.##%");
                if (Functions.toFloat(diffRate.toString()) > 0) {
                    changeRateView.setText("+" + decimalFormat.format(diffRate));
                } else {
                    changeRateView.setText(decimalFormat.format(diffRate));
                }
            }

        }
        // 设置最新价、涨跌和涨幅的颜色
        currentPriceView.setTextColor(colorFor(current, close));
        // A latest price of "0" against a positive close compares as lower, so it is colored
        // green.
        changeView.setTextColor(colorFor(current, close));
        changeRateView.setTextColor(colorFor(current, close));

        // 买入价格
        String b1p = packet.getString(0, "1156");
        // For a zero or empty price the text becomes "--" and the color is left as the previous
        // bind set it.
        if (b1p == null || b1p.equals("") || Float.parseFloat(b1p) == 0) {
            buyPriceView.setText("--");
        } else {
            buyPriceView.setText(b1p);
            buyPriceView.setTextColor(colorFor(b1p, close));
        }
        // 买入数量
        String b1c = packet.getString(0, "1151");
        // Only null becomes "--"; an empty string shows as blank.
        buyCountView.setText(b1c == null ? "--" : b1c);
        // 卖出价格
        String s1p = packet.getString(0, "1167");
        if (s1p == null || s1p.equals("") || Float.parseFloat(s1p) == 0) {
            sellPriceView.setText("--");
        } else {
            sellPriceView.setText(s1p);
            sellPriceView.setTextColor(colorFor(s1p, close));
        }
        // 卖出数量
        String s1c = packet.getString(0, "1162");
        sellCountView.setText(s1c == null ? "--" : s1c);

    }

    /**
     * Unlike bindSnapshot, adds no '+' sign to positive changes and normalises close only after
     * the change is computed, so an empty close reaches subtract2 and counts as 1.00 there.
     */
    public void bindDepth(String newPrice, String close, int type, String[] buyPrice, String[] buyCount, int[] colors) {
        // newPrice 最新成交价格 close 昨收
        // 最新价
        if (newPrice == null || newPrice.equals("")) {
            currentPriceView.setText("--");
        } else {
            currentPriceView.setText(newPrice);
        }

        if (newPrice == null || newPrice.equals("") || Functions.toFloat(newPrice) == 0) {// 最新价为0
            changeView.setText("--");
            changeRateView.setText("--");
            newPrice = "0";// 红绿
        } else {
            // 计算涨幅和涨跌
            BigDecimal diff = subtract2(newPrice, close);
            changeView.setText(diff.toString());

            if (Functions.toFloat(close) == 0) {
                changeRateView.setText("--%");
            } else {
                BigDecimal diffRate = divide2(diff.toString(), close);
                DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance();
                decimalFormat.applyPattern("##.##%");
                changeRateView.setText(decimalFormat.format(diffRate));
            }

        }
        // Normalised only for coloring, so an empty close colors against 0 rather than 1.00.
        if (close == null || close.equals("") || Functions.toFloat(close) == 0) {
            close = "0";
        }
        // 设置最新价、涨跌和涨幅的颜色
        currentPriceView.setTextColor(colorFor(newPrice, close));
        changeView.setTextColor(colorFor(newPrice, close));
        changeRateView.setTextColor(colorFor(newPrice, close));

        // 深度行情
        for (int i = 0; i < type / 2; ++i) {
            if (i == 0) {// 设置深度信息
                sellPriceView.setText(buyPrice[type / 2 - 1 - i]);
                sellCountView.setText(buyCount[type / 2 - 1 - i]);
                sellPriceView.setTextColor(colors[type / 2 - 1 - i]);
                buyPriceView.setText(buyPrice[type / 2 + i]);
                buyCountView.setText(buyCount[type / 2 + i]);
                buyPriceView.setTextColor(colors[type / 2 + i]);
            }
        }
    }

    /**
     * An empty or null operand counts as 1.00, so subtract2("", "") is 0.00; text that is not a
     * number makes the BigDecimal constructor throw NumberFormatException.
     */
    public BigDecimal subtract2(String a, String b) {
        BigDecimal a1;
        BigDecimal a2;
        if (TextUtils.isEmpty(a)) {
            a1 = new BigDecimal("1.00");
        } else {
            a1 = new BigDecimal(a);
        }
        if (TextUtils.isEmpty(b)) {
            a2 = new BigDecimal("1.00");
        } else {
            a2 = new BigDecimal(b);
        }
        return a1.subtract(a2);
    }

    private int colorFor(String a, String b) {
        // A negative difference gives green, a positive one red and zero gray; comparing as float
        // can turn very small differences into zero.
        BigDecimal diff = subtract2(a, b);
        float c = diff.floatValue();
        return c < 0 ? 0xFF00FF00 : (c > 0 ? 0xFFFF0000 : Color.GRAY);
    }

    public void setBuySellType(int type) {
        // Type 0 gets the red frame, and any other value gets the blue one.
        if (type == 0) {
            setBackgroundResource(R.drawable.wt_frame_red);
        } else {
            setBackgroundResource(R.drawable.wt_frame_blue);
        }
    }

    public SelfAdaptTextView getmMbgsTv() {
        return mbgsView;
    }

    public TextView getmBuyPriceTv() {
        return buyPriceView;
    }

    public TextView getmSellPriceTv() {
        return sellPriceView;
    }

    public SelfAdaptTextView getRateTv() {
        return rateView;
    }

    public String getBuyPriceOne() {
        return "--";
    }

    public String getSellPriceOne() {
        return "--";
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setEnable(boolean enabled) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Must run after findViews, because it writes to every view field that findViews assigns.
     */
    public void clearViews() {
        rateView.setText("");
        latestDealView.setText("");
        mbgsView.setText("");
        turnoverView.setText("");
        currentPriceView.setText("");
        changeView.setText("");
        changeRateView.setText("");
        buyPriceView.setText("");
        buyCountView.setText("");
        sellPriceView.setText("");
        sellCountView.setText("");
    }

    public void setmZxjc(CharSequence text) {
        latestDealView.setText(text);
    }

    /**
     * Rounds half-up to four decimals; a zero divisor makes BigDecimal throw ArithmeticException,
     * so callers check close before calling.
     */
    public BigDecimal divide2(String a, String b) {
        BigDecimal a1 = new BigDecimal(a);
        BigDecimal a2 = new BigDecimal(b);
        return a1.divide(a2, 4, BigDecimal.ROUND_HALF_UP);
    }

    private void init() {
        // Inflates straight into this layout, so findViews can look the children up on this view.
        LayoutInflater.from(context).inflate(R.layout.market_price_list_layout, this);
        context.getResources().getColor(R.color.market_down_color);
        findViews();
        clearViews();
    }

    /**
     * A missing or non-numeric turnover makes parsing throw, and the view then shows "--".
     */
    public void bindQuote(int type, TradePacket packet) {
        // 成交金额
        String turnover = packet.getString(0, "6023");
        mbgsView.setText(packet.getString(0, "1224"));
        try {
            turnoverView.setText(formatAmount(Double.parseDouble(turnover)));
        } catch (Exception e) {
            turnoverView.setText("--");
        }

        // 浮动盈亏/浮动百分比
        String ffyk;// 浮动盈亏
        String ffbfb;// 浮动百分比
        String sign = packet.getString(0, "6068");// 买卖标志
        // A missing buy/sell flag is treated as "2".
        if (sign == null) {
            sign = "2";
        }
        // Type 0 shows floating profit when the flag is "2" and the percentage otherwise; any
        // other type swaps the two.
        if (type == 0) {
            if (sign.equals("2")) {
                ffyk = packet.getString(0, "6024");
                rateView.setText(ffyk);
            } else {
                ffbfb = packet.getString(0, "6025");
                rateView.setText(ffbfb);
            }
        } else {
            if (sign.equals("2")) {
                ffbfb = packet.getString(0, "6025");
                rateView.setText(ffbfb);
            } else {
                ffyk = packet.getString(0, "6024");
                rateView.setText(ffyk);
            }
        }

    }

    private void findViews() {
        currentPriceView = (TextView) findViewById(R.id.tv_current_price);// 当前价
        changeView = (TextView) findViewById(R.id.tv_zd);// 涨跌
        changeRateView = (TextView) findViewById(R.id.tv_zf);// 涨幅
        buyPriceView = (TextView) findViewById(R.id.tv_buy_price);// 买入价格
        buyCountView = (SelfAdaptTextView) findViewById(R.id.tv_buy_count);// 买入数量
        sellPriceView = (TextView) findViewById(R.id.tv_sell_price);// 卖出价格
        sellCountView = (SelfAdaptTextView) findViewById(R.id.tv_sell_count);// 卖出数量
        rateView = (SelfAdaptTextView) findViewById(R.id.tv_ll);// 参考区的浮动盈亏和浮动百分比
        latestDealView = (SelfAdaptTextView) findViewById(R.id.tv_zxcj);// 参考区的最新成交
        mbgsView = (SelfAdaptTextView) findViewById(R.id.tv_mbgs);// 参考区的买1委托数
        turnoverView = (SelfAdaptTextView) findViewById(R.id.tv_edye);// 参考区的总成交金额

    }

    /**
     * Worked values: 123456789 becomes ¥1.2346亿, 56789 becomes ¥5.68万, and 5000 becomes ¥5000.0.
     * Exactly 100000000 is not over the first bound, so it shows ¥10000.0万.
     */
    private String formatAmount(double doubleValue) {
        if (doubleValue > 100000000) {
            return "¥"
                    + new BigDecimal(doubleValue / 100000000).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue()
                    + "亿";
        } else if (doubleValue > 10000) {
            return "¥"
                    + new BigDecimal(doubleValue / 10000).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "万";
        } else {
            return "¥" + doubleValue;
        }
    }

    @Override
    public void onClick(View v) {
        // Forwards the click only when a listener has been set; otherwise it does nothing.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
}
