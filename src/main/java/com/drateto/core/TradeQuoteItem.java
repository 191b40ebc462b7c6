/*
 * Extends StockQuote with price fields that arrive as pipe-separated strings, and moves the whole
 * object, inherited fields included, through a Parcel. setState, setLastPrices and
 * setHighLowPrices each split one string into a pair of fields. applyPrecision computes the
 * change, trims lists when decimals is "hk" and formats the fields. writeToParcel and the Parcel
 * constructor share one fixed order: fourteen of the fields declared here, then the inherited
 * ones. A field added on one side must be added at the same position on the other.
 */
package com.drateto.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.bean.StockQuote;
import com.drateto.core.log.NetLog;

public class TradeQuoteItem extends StockQuote implements Parcelable {

    public String quoteDate;
    /** Fields the push handlers and the quote factory fill. */
    public String id;
    /**
     * These four fields, like id, are neither written nor read by the Parcel code, so an instance
     * rebuilt through CREATOR has them null, while a clone keeps them.
     */
    public String subtype;
    public String stopCode;
    public String askQueueVolume;
    public String bidQueueVolume;

    public String bidPrices;

    public String askPrices;

    public String openPrices;

    public String closePrices;

    /**
     * 漲停板價格
     */
    public String ceilingPrices;

    /**
     * 跌停板價格
     */
    public String floorPrices;

    /**
     * 昨收
     */
    public String prevClosePrices;

    /**
     * 總成交金額
     */
    public String amounts;

    /**
     * 總成交量
     */
    public String volumes;

    public String highPrices;

    public String lowPrices;

    public String lastPrices;

    public String lastPriceRange;

    public TradeQuoteItem() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. String lists go through
     * createStringArrayList, which returns null when writeStringList was given null, so null lists
     * stay null rather than becoming empty.
     */
    protected TradeQuoteItem(Parcel in) {
        quoteDate = in.readString();
        bidPrices = in.readString();
        askPrices = in.readString();
        openPrices = in.readString();
        closePrices = in.readString();
        ceilingPrices = in.readString();
        floorPrices = in.readString();
        prevClosePrices = in.readString();
        amounts = in.readString();
        volumes = in.readString();
        highPrices = in.readString();
        lowPrices = in.readString();
        lastPrices = in.readString();
        lastPriceRange = in.readString();

        // fields inherited from StockQuote
        symbol = in.readString();
        exchange = in.readString();
        decimals = in.readString();
        unit = in.readString();
        priceText = in.readString();
        prevCloseText = in.readString();
        openText = in.readString();
        closeText = in.readString();
        changeText = in.readString();
        priceListText = in.createStringArrayList();
        priceTicksText = in.createStringArrayList();
        volumeListText = in.createStringArrayList();
        volumeTicksText = in.createStringArrayList();
        change = in.readString();
        lastRaw = in.readString();
        stateRaw = in.readString();
        sellRaw = in.readString();
        askRaw = in.readString();
        prevRaw = in.readString();
        openRaw = in.readString();
        closeRaw = in.readString();
        tag = in.readString();
        source = in.readString();
        code = in.readString();
        priceList = in.createStringArrayList();
        volumeList = in.createStringArrayList();
        name = in.readString();
        market = in.readString();
        open = in.readString();
        highPrice = in.readString();
        priceTicks = in.createStringArrayList();
        volumeTicks = in.createStringArrayList();
        low = in.readString();
        close = in.readString();
        ceiling = in.readString();
        floor = in.readString();
        prevClose = in.readString();
        amount = in.readString();
        changeRate = in.readString();
    }

    /**
     * Splits on a literal pipe, which is escaped because split takes a regex. With two parts, ask
     * is set and then bid: "10.5|10.6" gives askPrices 10.5 and bidPrices 10.6. With one part,
     * both fields get it, and because split drops trailing empty strings, "10.5|" also counts as
     * one part. Three or more parts, or empty input, leave both fields unchanged.
     */
    @Override
    public void setState(String state) {
        if (!TextUtils.isEmpty(state)) {
            String[] split = state.split("\\|");
            if (split.length == 2) {
                askPrices = split[0];
                bidPrices = split[1];
            } else if (split.length == 1) {
                askPrices = split[0];
                bidPrices = split[0];
            }
        }
    }

    /**
     * Uses the same splitting as setState but fills lastPrices and lastPriceRange. "12.3|+0.4"
     * sets them to 12.3 and +0.4, while a single value such as "12.3" is copied into both fields.
     */
    public void setLastPrices(String state) {
        if (!TextUtils.isEmpty(state)) {
            String[] split = state.split("\\|");
            if (split.length == 2) {
                lastPrices = split[0];
                lastPriceRange = split[1];
            } else if (split.length == 1) {
                lastPrices = split[0];
                lastPriceRange = split[0];
            }
        }
    }

    /**
     * Follows the same rules for highPrices and lowPrices: "13.0|12.1" sets high to 13.0 and low
     * to 12.1. A leading pipe, as in "|12.1", still yields two parts, so highPrices becomes an
     * empty string.
     */
    public void setHighLowPrices(String state) {
        if (!TextUtils.isEmpty(state)) {
            String[] split = state.split("\\|");
            if (split.length == 2) {
                highPrices = split[0];
                lowPrices = split[1];
            } else if (split.length == 1) {
                highPrices = split[0];
                lowPrices = split[0];
            }
        }
    }

    /**
     * Stores the argument in quoteDate without splitting it and without calling the superclass
     * version.
     */
    @Override
    public void setLastPrice(String state) {
        this.quoteDate = state;
    }

    /**
     * Only the superclass copy runs, so none of the fields declared in this class are changed by
     * it.
     */
    @Override
    public void copyFrom(StockQuote copy) {
        super.copyFrom(copy);
    }

    /**
     * Casts the superclass clone to this type. If CloneNotSupportedException is thrown, it is
     * logged and null is returned, so callers must handle a null result.
     */
    @Override
    public Object clone() {

        TradeQuoteItem cloneObj = null;
        try {
            cloneObj = (TradeQuoteItem) super.clone();
        } catch (CloneNotSupportedException e) {
            NetLog.logException(e);
        }
        return cloneObj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns this so calls can be chained, and computeChange runs first in every case. When
     * decimals equals "hk" ignoring case, the symbol is resolved through MarketLevelManager, and
     * the resolved code's last character picks the value passed to trimLists. A code ending in 5
     * gives 5, one ending in 1 gives 1, and any other ending, such as 3, gives 10. Other decimals
     * values skip trimming.
     */
    public TradeQuoteItem applyPrecision() {
        try {

            computeChange();
            // The early return skips the hk branch. This formatFields call is inside the try, so
            // if it throws, the catch logs the exception and formatFields runs once more below.
            if (TextUtils.isEmpty(decimals) || TextUtils.isEmpty(symbol)) {
                formatFields();
                return this;
            }

            if (decimals.equalsIgnoreCase("hk")) {

                String realCode = MarketLevelManager.getInstance().resolveCode(symbol);
                int point;
                if (realCode.endsWith("5")) {
                    point = 5;
                } else if (realCode.endsWith("1")) {
                    point = 1;
                } else {
                    point = 10;
                }
                trimLists(point);
            }
        } catch (Exception e) {
            NetLog.logException(e);
        }
        // Runs after both the normal path and the exception path, so the fields are formatted even
        // when resolving the code or trimming failed.
        formatFields();

        return this;
    }

    /**
     * Writes in the order the Parcel constructor reads: the fourteen local price and date fields
     * first, then symbol through changeRate from StockQuote. Lists go through writeStringList,
     * which records null separately from an empty list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(quoteDate);
        dest.writeString(bidPrices);
        dest.writeString(askPrices);
        dest.writeString(openPrices);
        dest.writeString(closePrices);
        dest.writeString(ceilingPrices);
        dest.writeString(floorPrices);
        dest.writeString(prevClosePrices);
        dest.writeString(amounts);
        dest.writeString(volumes);
        dest.writeString(highPrices);
        dest.writeString(lowPrices);
        dest.writeString(lastPrices);
        dest.writeString(lastPriceRange);

        // fields inherited from StockQuote
        dest.writeString(symbol);
        dest.writeString(exchange);
        dest.writeString(decimals);
        dest.writeString(unit);
        dest.writeString(priceText);
        dest.writeString(prevCloseText);
        dest.writeString(openText);
        dest.writeString(closeText);
        dest.writeString(changeText);
        dest.writeStringList(priceListText);
        dest.writeStringList(priceTicksText);
        dest.writeStringList(volumeListText);
        dest.writeStringList(volumeTicksText);
        dest.writeString(change);
        dest.writeString(lastRaw);
        dest.writeString(stateRaw);
        dest.writeString(sellRaw);
        dest.writeString(askRaw);
        dest.writeString(prevRaw);
        dest.writeString(openRaw);
        dest.writeString(closeRaw);
        dest.writeString(tag);
        dest.writeString(source);
        dest.writeString(code);
        dest.writeStringList(priceList);
        dest.writeStringList(volumeList);
        dest.writeString(name);
        dest.writeString(market);
        dest.writeString(open);
        dest.writeString(highPrice);
        dest.writeStringList(priceTicks);
        dest.writeStringList(volumeTicks);
        dest.writeString(low);
        dest.writeString(close);
        dest.writeString(ceiling);
        dest.writeString(floor);
        dest.writeString(prevClose);
        dest.writeString(amount);
        dest.writeString(changeRate);
    }

    public static final Creator<TradeQuoteItem> CREATOR = new Creator<TradeQuoteItem>() {
        @Override
        public TradeQuoteItem createFromParcel(Parcel in) {
            return new TradeQuoteItem(in);
        }

        @Override
        public TradeQuoteItem[] newArray(int size) {
            return new TradeQuoteItem[size];
        }
    };

}
