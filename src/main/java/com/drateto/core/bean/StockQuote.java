/*
 * Mutable quote snapshot for one instrument that parsers fill through public fields and setters,
 * keeping raw values next to their display text. Raw integer strings such as lastRaw and prevRaw
 * feed computeChange, which derives change, changeSign and changePercentText. formatFields then
 * turns the raw prices and the four price and volume lists into text using decimals and unit.
 * trimLists bounds the raw lists, copyFrom takes formatting data and text from another quote, and
 * clone gives a copy whose text lists can be changed independently.
 */
package com.drateto.core.bean;

import android.text.TextUtils;

import com.drateto.core.parser.EmptyChecks;
import com.drateto.core.util.NumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 报价实体<br>
 * 用于装载行情数据包。
 */
public class StockQuote implements Cloneable {
    public String lastPrice;
    public String bid; /** 买价 */
    public String ask; /** 卖价 */
    public String open; /** 开盘价 */
    public String close; /** 收盘价 */
    public String floor; /** 跌停价 */
    public String ceiling; /** 涨停价 */
    public String highPrice; /** 最高价 */
    public String low; /** 最低价 */
    public String totalVolume; /** 总量 */
    public String turnover; /** 成交笔数 */
    public String changeRate; /** 涨跌百分比 */
    public String state; /** 类型 */
    public String prevClose; /** 昨收 */
    public String change; /** 涨跌值 */
    public String previousPrice; /** 昨收价 */
    public String amount; /** 成交额 */
    public String code; /** 代码 */
    public String timeText; /** 时间 */
    public String dateText; /** 日期 */
    public String name;
    public String market;
    /**
     * Raw depth and tick lists. The setters refill them in place, trimLists caps their length, and
     * formatFields renders each element into the matching Text list at the same position.
     */
    public ArrayList<String> priceList;
    public ArrayList<String> volumeList;
    public ArrayList<String> priceTicks;
    public ArrayList<String> volumeTicks;

    public String priceText;
    public String prevCloseText;
    public String changeText;
    public String openText;
    public String closeText;

    /**
     * Display counterparts of the raw lists, rebuilt by formatFields and set to null when the
     * matching raw list is null.
     */
    public ArrayList<String> priceListText;
    public ArrayList<String> volumeListText;
    public ArrayList<String> priceTicksText;
    public ArrayList<String> volumeTicksText;

    public String symbol;
    public String exchange;
    /**
     * decimals and unit are passed to every NumberUtil call in formatFields, so they must be set
     * before formatting. copyFrom carries them over along with symbol and exchange.
     */
    public String decimals;
    public String unit;

    /**
     * Set by computeChange to "!" when there is no last price, to "=" when the price is unchanged
     * or there is no previous close, and otherwise to "+" or "-" by the direction of the move.
     */
    public String changeSign;
    public String changePercentText;
    /**
     * Created on first use by getExtras. As a ConcurrentHashMap it rejects null keys and null
     * values.
     */
    public ConcurrentHashMap<String, String> extras;
    public String source;
    /** 预留自定义数据字段 */
    public String extraA;
    public String extraB;

    public void setLastPrice(String lastPrice) {
        this.lastPrice = lastPrice;
    }

    public void setBid(String lastPrice) {
        this.bid = lastPrice;
    }

    public void setAsk(String lastPrice) {
        this.ask = lastPrice;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setCeiling(String ceiling) {
        this.ceiling = ceiling;
    }

    public void setHighPrice(String lastPrice) {
        this.highPrice = lastPrice;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public void setTotalVolume(String totalVolume) {
        this.totalVolume = totalVolume;
    }

    public void setTurnover(String turnover) {
        this.turnover = turnover;
    }

    public void setChangeRate(String changeRate) {
        this.changeRate = changeRate;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPrevClose(String prevClose) {
        this.prevClose = prevClose;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public void setPreviousPrice(String previousPrice) {
        this.previousPrice = previousPrice;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCode(String productId) {
        this.code = productId;
    }

    public void setTimeText(String time) {
        this.timeText = time;
    }

    public void setDateText(String date) {
        this.dateText = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    /**
     * Keeps the existing list object when there is one and only replaces its contents, so
     * references held elsewhere see the new values. A null array makes Collections.addAll throw
     * NullPointerException.
     */
    public void setPriceList(String[] priceList) {
        if (this.priceList == null) {
            this.priceList = new ArrayList<>();
        } else {
            this.priceList.clear();
        }
        Collections.addAll(this.priceList, priceList);
    }

    public void setVolumeList(String[] volumeList) {
        if (this.volumeList == null) {
            this.volumeList = new ArrayList<>();
        } else {
            this.volumeList.clear();
        }
        Collections.addAll(this.volumeList, volumeList);
    }

    public void setPriceTicks(String[] priceTicks) {
        if (this.priceTicks == null) {
            this.priceTicks = new ArrayList<String>();
        } else {
            this.priceTicks.clear();
        }
        Collections.addAll(this.priceTicks, priceTicks);
    }

    public void setVolumeTicks(String[] volumeTicks) {
        if (this.volumeTicks == null) {
            this.volumeTicks = new ArrayList<String>();
        } else {
            this.volumeTicks.clear();
        }
        Collections.addAll(this.volumeTicks, volumeTicks);

    }

    /**
     * changeText is formatted from the change field, so running computeChange first makes it
     * reflect the current raw prices.
     */
    protected void formatFields() {
        changeText = NumberUtil.formatWithRules(change, decimals, unit);
        // The main price texts come from lastRaw and prevRaw, not from the lastPrice or prevClose
        // string fields.
        priceText = NumberUtil.formatWithExchangeRules(lastRaw, decimals, unit);
        prevCloseText = NumberUtil.formatWithExchangeRules(prevRaw, decimals, unit);
        // An empty open or close string is kept as the empty string rather than formatted. Null
        // and non-empty values both go through NumberUtil.
        openText = this.openRaw != null && this.openRaw.equals("") ?
                this.openRaw :
                NumberUtil.formatWithExchangeRules(this.openRaw, decimals, unit);
        closeText = this.closeRaw != null && this.closeRaw.equals("") ?
                this.closeRaw :
                NumberUtil.formatWithExchangeRules(this.closeRaw, decimals, unit);
        // Without a symbol the list texts are left as they were, neither rebuilt nor cleared,
        // while the single-value texts above have already been updated.
        if (TextUtils.isEmpty(symbol)) {
            return;
        }

        if (priceList != null) {
            if (priceListText == null) {
                priceListText = new ArrayList<>();
            } else {
                priceListText.clear();
            }
            for (int i = 0; i < priceList.size(); i++) {
                String s = priceList.get(i);
                String scaledPrice = NumberUtil.formatWithExchangeRules(s, decimals, unit);
                priceListText.add(i, scaledPrice);
            }
        } else {
            priceListText = null;
        }
        if (volumeList != null) {
            if (volumeListText == null) {
                volumeListText = new ArrayList<>();
            } else {
                volumeListText.clear();
            }
            for (int i = 0; i < volumeList.size(); i++) {
                String s = volumeList.get(i);
                String scaledVolume = NumberUtil.formatWithExchangeRules(s, decimals, unit);
                volumeListText.add(i, scaledVolume);
            }
        } else {
            volumeListText = null;
        }

        if (priceTicks != null) {
            if (priceTicksText == null) {
                priceTicksText = new ArrayList<>();
            } else {
                priceTicksText.clear();
            }
            for (int i = 0; i < priceTicks.size(); i++) {
                String s = priceTicks.get(i);
                // Tick lists are formatted with NumberUtil.scaleWithField, not with the
                // formatWithExchangeRules used for the depth lists above.
                String scaledPrice = NumberUtil.scaleWithField(s, decimals, unit);
                priceTicksText.add(i, scaledPrice);
            }
        } else {
            priceTicksText = null;
        }
        if (volumeTicks != null) {
            if (volumeTicksText == null) {
                volumeTicksText = new ArrayList<>();
            } else {
                volumeTicksText.clear();
            }
            for (int i = 0; i < volumeTicks.size(); i++) {
                String s = volumeTicks.get(i);
                String scaledVolume = NumberUtil.scaleWithField(s, decimals, unit);
                volumeTicksText.add(i, scaledVolume);
            }
        } else {
            volumeTicksText = null;
        }

    }

    /**
     * Raw values as received. computeChange parses lastRaw and prevRaw with Long.parseLong, so
     * when they are not empty they must be whole-number strings, or a NumberFormatException is
     * thrown.
     */
    protected String lastRaw;
    protected String openRaw;
    protected String closeRaw;
    protected String sellRaw;
    protected String askRaw;
    protected String prevRaw;
    protected String stateRaw;
    protected String buyRaw;
    protected String tag;

    public void setLastRaw(String lastRaw) {
        this.lastRaw = lastRaw;
    }

    public void setOpenRaw(String openRaw) {
        this.openRaw = openRaw;
    }

    public void setCloseRaw(String closeRaw) {
        this.closeRaw = closeRaw;
    }

    public void setSellRaw(String sellRaw) {
        this.sellRaw = sellRaw;
    }

    public void setAskRaw(String askRaw) {
        this.askRaw = askRaw;
    }

    public void setPrevRaw(String prevRaw) {
        this.prevRaw = prevRaw;
    }

    public void setStateRaw(String stateRaw) {
        this.stateRaw = stateRaw;
    }

    /**
     * Caps each raw list at dataSize entries, trimming from different ends. Price lists and price
     * ticks drop entries from the front; volume lists and volume ticks drop them from the back.
     * With seven entries and dataSize 5, priceList loses its first two and volumeList its last
     * two. A null list is skipped, and a dataSize of zero empties every list.
     */
    protected void trimLists(int dataSize) {
        if (priceList != null) {
            while (priceList.size() > dataSize) {
                priceList.remove(0);
            }
        }
        if (volumeList != null) {
            while (volumeList.size() > dataSize) {
                volumeList.remove(dataSize);
            }
        }
        if (priceTicks != null) {
            while (priceTicks.size() > dataSize) {
                priceTicks.remove(0);
            }
        }
        if (volumeTicks != null) {
            while (volumeTicks.size() > dataSize) {
                volumeTicks.remove(dataSize);
            }
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public String getHighPrice() {
        return highPrice;
    }

    /**
     * Copies symbol metadata, the formatted texts, the change sign and the percent text from
     * another quote. It copies none of the raw prices, raw lists or the change value. The four
     * text lists are assigned by reference, so both quotes share them, and formatFields on either
     * quote clears and refills the shared lists in place.
     */
    public void copyFrom(StockQuote another) {
        symbol = another.symbol;
        exchange = another.exchange;
        decimals = another.decimals;
        unit = another.unit;
        priceText = another.priceText;
        prevCloseText = another.prevCloseText;
        openText = another.openText;
        closeText = another.closeText;
        changeText = another.changeText;

        priceListText = another.priceListText;
        priceTicksText = another.priceTicksText;
        volumeListText = another.volumeListText;
        volumeTicksText = another.volumeTicksText;

        changePercentText = another.changePercentText;
        changeSign = another.changeSign;
    }

    /**
     * Derives the change from raw integer prices. With lastRaw "1050" and prevRaw "1000" the
     * difference is 50, giving changeSign "+" and change "+50". With lastRaw "970" the result is
     * changeSign "-" and change "-30". When either raw value is empty, change and
     * changePercentText end up null.
     */
    protected void computeChange() {
        if (EmptyChecks.isEmpty(lastRaw)) {
            priceText = null;
            changeSign = "!";
        } else {
            if (!EmptyChecks.isEmpty(prevRaw)) {
                long changeValue = Long.parseLong(lastRaw) - Long.parseLong(prevRaw);
                if (changeValue == 0) {
                    changeSign = "=";
                    change = "0";
                } else {
                    if (changeValue > 0) {
                        changeSign = "+";
                    } else {
                        changeSign = "-";
                    }
                    change = Long.toString(changeValue);
                    // Only positive changes get an explicit "+", because Long.toString already
                    // puts "-" on negative values.
                    if (changeValue > 0) {
                        change = "+" + change;
                    }
                }

                // The percent is the ratio of change to prevRaw times 100. It is stored as an
                // absolute value because changeSign carries the direction, then passed to
                // NumberUtil.padDecimals with 2.
                double percent = NumberUtil.toDouble(change) / NumberUtil.toDouble(prevRaw) * 100;
                changePercentText = Double.toString(percent < 0 ? -1 * percent : percent);
                changePercentText = NumberUtil.padDecimals(changePercentText, 2);
                return;
            } else {
                // Without a previous close there is no base for a change, so prevCloseText is
                // cleared and the sign becomes "=".
                prevCloseText = null;
                changeSign = "=";
            }
        }
        change = null;
        changePercentText = null;
    }



    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone copies every field by reference. The four text lists are then replaced with
        // ArrayList copies so the clone can change them without touching the original. The raw
        // lists and extras are still shared with the original.
        StockQuote clone = (StockQuote) super.clone();
        if (clone.priceListText != null) {
            clone.priceListText = (ArrayList<String>) clone.priceListText.clone();
        }
        if (clone.priceTicksText != null) {
            clone.priceTicksText = (ArrayList<String>) clone.priceTicksText.clone();
        }
        if (clone.volumeListText != null) {
            clone.volumeListText = (ArrayList<String>) clone.volumeListText.clone();
        }
        if (clone.volumeTicksText != null) {
            clone.volumeTicksText = (ArrayList<String>) clone.volumeTicksText.clone();
        }

        return clone;
    }

    /**
     * Returns the live map, creating it on the first call, so entries the caller adds stay on this
     * quote.
     */
    public ConcurrentHashMap<String, String> getExtras() {
        if (this.extras == null) {
            this.extras = new ConcurrentHashMap<>();
        }
        return this.extras;
    }

    public void setSource(String source) {
        this.source = source;
    }

}
