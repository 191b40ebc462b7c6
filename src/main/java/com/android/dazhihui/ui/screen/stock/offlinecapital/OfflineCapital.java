/*
 * Carries a stored position and, once readFrom or merge has run, a live quote. Every derived value
 * (market value, profit, row color, texts) is computed on demand from these fields, so nothing has
 * to be refreshed after a quote arrives. Prices are compared as scaled ints and converted back to
 * decimals only to format money with two places.
 */
package com.android.dazhihui.ui.screen.stock.offlinecapital;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.ui.model.stock.Stock3402Vo;
import com.android.dazhihui.ui.screen.stock.profit.ProfitUtil;

import java.text.DecimalFormat;

/**
 * 离线持仓（表 offline_capital 的一行）：券商、股票、成本价、数量、可用数量、类型、盈亏与盈亏偏差。
 */
public class OfflineCapital {

    private String quanshangName;
    private String name;
    private String code;
    private String cost;
    private int amount;
    private int availableAmount;
    private int type;
    private String profitOrLoss;
    private String profitOrLossDeviation;

    // 行情（2955 回包）：价格按 decimal 位小数放大为整数；收到行情前现价与昨收都按成本价算
    private int decimal = 2;
    private int currentPrice;
    private int closePrice;
    /**
     * Set only by readFrom or merge; it decides whether the quote prices or the cost price are
     * used.
     */
    private boolean quoted;

    public OfflineCapital() {
    }

    public OfflineCapital(String quanshangName, String name, String code, String cost, int amount,
                          int availableAmount, int type, String profitOrLoss, String profitOrLossDeviation) {
        this.quanshangName = quanshangName;
        this.name = name;
        this.code = code;
        this.cost = cost;
        this.amount = amount;
        this.availableAmount = availableAmount;
        this.type = type;
        this.profitOrLoss = profitOrLoss;
        this.profitOrLossDeviation = profitOrLossDeviation;
    }

    public String getQuanshangName() {
        return quanshangName;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getCost() {
        return cost;
    }

    public int getAmount() {
        return amount;
    }

    public int getAvailableAmount() {
        return availableAmount;
    }

    public int getType() {
        return type;
    }

    public String getProfitOrLoss() {
        return profitOrLoss;
    }

    public String getProfitOrLossDeviation() {
        return profitOrLossDeviation;
    }

    public void setEntrustName(String entrustName) {
        this.quanshangName = entrustName;
    }

    public void setStockName(String name) {
        this.name = name;
    }

    public void setStockCode(String code) {
        this.code = code;
    }

    public void setStockType(int type) {
        this.type = type;
    }

    public void setCostPrice(String cost) {
        this.cost = cost;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getDecimalDigits() {
        return decimal;
    }

    /** 成本价，按 decimal 位小数放大；成本不是数字时为 0。 */
    public int getBuyPrice() {
        try {
            // With decimal 3, a cost of "9.8" gives 9800; a null or non-numeric cost ends in the
            // catch and gives 0.
            return (int) Math.round(Double.parseDouble(cost) * Math.pow(10, decimal));
        } catch (Exception e) {
            return 0;
        }
    }

    public int getCurrentPrice() {
        return quoted ? currentPrice : getBuyPrice();
    }

    public int getClosePrice() {
        return quoted ? closePrice : getBuyPrice();
    }

    private double scaled(int price) {
        // Reverses the scaling: 1234 with decimal 2 gives 12.34.
        return price / Math.pow(10, decimal);
    }

    /** 市值 = 现价 × 数量，两位小数。 */
    public String getMarketValue() {
        // For example, a current price of 1234 at decimal 2 with 300 shares gives 3702.00.
        return new DecimalFormat("0.00").format(scaled(getCurrentPrice()) * amount);
    }

    /** 持仓盈亏 = (现价 - 成本价) × 数量，两位小数。 */
    public String getProfitAmount() {
        // The scaled ints are subtracted first. A buy price of 1000 and a current price of 1234 at
        // decimal 2 with 100 shares gives 234.00; before a quote arrives the result is 0.00.
        return new DecimalFormat("0.00").format(scaled(getCurrentPrice() - getBuyPrice()) * amount);
    }

    /** 持仓盈亏的显示文字：收到行情前为 "--"，盈利带 "+"。 */
    public String getProfitAmountText() {
        return quoted ? ProfitUtil.profitText(this) : "--";
    }

    public String getProfitPercentText() {
        return quoted ? ProfitUtil.profitRate(this) : "--";
    }

    /** 行的颜色：盈红、亏绿、平灰。 */
    public int getRowColor() {
        // Uses the same difference as the profit, so an unquoted position always gets gray.
        int diff = getCurrentPrice() - getBuyPrice();
        return diff > 0 ? 0xffe4393c : diff < 0 ? 0xff2c9f3d : 0xff666666;
    }

    /** 读一行 2955 行情（Stock3402Vo 的读法，字段掩码 32897）。 */
    public void readFrom(PacketReader in) {
        Stock3402Vo vo = new Stock3402Vo();
        vo.decode(in, 0, 32897);
        // Code and name are overwritten from the quote row. decimal switches to the quote's digit
        // count, which also changes the scale getBuyPrice applies to the cost.
        code = vo.code;
        name = vo.name;
        decimal = vo.decLen;
        closePrice = vo.zshou;
        // 未成交时现价为 0，按昨收算
        currentPrice = vo.zx != 0 ? vo.zx : vo.zshou;
        quoted = true;
    }

    /** 把另一行（同一代码）的行情并入本持仓。 */
    public void merge(OfflineCapital quote) {
        // decimal is copied together with the prices, so the cost is rescaled to the quote's
        // digits and both sides of the profit stay comparable.
        decimal = quote.decimal;
        currentPrice = quote.currentPrice;
        closePrice = quote.closePrice;
        quoted = quote.quoted;
    }
}
