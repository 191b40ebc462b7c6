package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;

/**
 * 自选股（表 self_stock 的一行）：名称、代码、类型、小数位、昨收、最新价、融资融券标的、公告标志、
 * 自选类别、成交量、成交笔数、置顶。价格为放大 10^decLen 的整数。
 */
public class SelfStock {

    /** 白色风格下的涨、跌颜色。 */
    public static final int UP_WHITE = -1099463;
    public static final int DOWN_WHITE = -11753174;

    public String name;
    public String code;
    public int type;
    public int decLen;
    public int closePrice;
    public int latestPrice;
    public boolean loan;
    public int bulletin;
    public int selfType;
    public int tradeVolumn;
    public int tradeNumbers;
    public boolean pingTop;
    /** 最高价、最低价。 */
    public int up;
    public int down;

    public SelfStock() {
    }

    public SelfStock(String name, String code, int selfType) {
        this.name = name;
        this.code = code;
        this.selfType = selfType;
    }

    public SelfStock(String name, String code, int type, int decLen, int closePrice, int latestPrice, boolean loan,
                     int bulletin, int selfType, int tradeVolumn, int tradeNumbers, boolean pingTop) {
        this.name = name;
        this.code = code;
        this.type = type;
        this.decLen = decLen;
        this.closePrice = closePrice;
        this.latestPrice = latestPrice;
        this.loan = loan;
        this.bulletin = bulletin;
        this.selfType = selfType;
        this.tradeVolumn = tradeVolumn;
        this.tradeNumbers = tradeNumbers;
        this.pingTop = pingTop;
    }

    public String getName() {
        return name;
    }

    public String getStockName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getStockCode() {
        return code;
    }

    public int getType() {
        return type;
    }

    public int getDecLen() {
        return decLen;
    }

    public int getClosePrice() {
        return closePrice;
    }

    public int getLatestPrice() {
        return latestPrice;
    }

    public boolean isLoan() {
        return loan;
    }

    public int getBulletin() {
        return bulletin;
    }

    public int getSelfType() {
        return selfType;
    }

    public void setSelfType(int selfType) {
        this.selfType = selfType;
    }

    public int getTradeVolumn() {
        return tradeVolumn;
    }

    public int getTradeNumbers() {
        return tradeNumbers;
    }

    public boolean getPingTop() {
        return pingTop;
    }

    /** 最新价文字；无数据为 "--"。 */
    public String getSelfLatestPrice() {
        return NumberFormatter.formatPrice(latestPrice, decLen);
    }

    /** 涨跌幅文字。 */
    public String getSelfGrowthRate() {
        return NumberFormatter.formatChange(latestPrice, closePrice);
    }

    /** 涨跌额文字。 */
    public String getSelfUpDown() {
        return NumberFormatter.formatChange(latestPrice, closePrice, decLen);
    }

    public String getUp() {
        return NumberFormatter.formatPrice(up, decLen);
    }

    public String getDown() {
        return NumberFormatter.formatPrice(down, decLen);
    }
}
