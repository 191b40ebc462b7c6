/*
 * Holds one security's quote as many string fields on top of StockQuote, turns the raw inherited
 * values into derived and display strings, and carries the whole record across Android Parcels.
 * refreshDerivedFields works out change, ratios, amounts, turnover, amplitude, reference-period
 * percentages and option price bands from the raw fields and the extras map. formatFields2 runs
 * the inherited formatFields and then copies raw prices and volumes into formatted fields using
 * decimals and unit. Both methods end with updateOptionPrices. trimDepthLists shortens depth lists
 * when decimals is "hk". The Parcel constructor and writeToParcel must handle the same fields in
 * the same order, and clone gives a copy its own order-quantity and up/down price lists.
 */
package com.drateto.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.core.auth2.MarketLevelManager;
import com.drateto.core.bean.StockQuote;
import com.drateto.core.log.NetLog;
import com.drateto.core.parser.EmptyChecks;
import com.drateto.core.util.MarketCodeUtils;
import com.drateto.core.util.NumberUtil;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Inherits symbol, decimals, unit, lastRaw, prevRaw, extras and the other raw inputs used below.
 * This class keeps the derived and formatted results next to them and handles its own parcelling
 * through the CREATOR, the Parcel constructor and writeToParcel.
 */
public class QuoteItem extends StockQuote implements Parcelable {

    /**
     * Not written by writeToParcel or read by the Parcel constructor, so it is always null on an
     * item rebuilt from a Parcel.
     */
    public String[][] tableRows;

    /**
     * Starts with 76 entries, but the Parcel constructor replaces it with whatever array was
     * written, so after a round trip its length follows the sender.
     */
    public boolean[] flags = new boolean[76];
    /**
     * Chooses the option band type in updateOptionPrices: "01", "02" and "03" map to types O, C
     * and T, and any other value clears optionValues and optionRefs.
     */
    public String status;
    public String datetime;
    public String pinyin;
    /**
     * formatFields2 fills this from stateRaw. It is kept apart from the inherited highPrice, which
     * formatFields2 scales into volume.
     */
    public String highPrice2;
    public String lowPrice;
    public String openPrice;
    public String srcPreClosePrice;
    public String volume;
    public String nowVolume;
    /**
     * For symbols ending in "bj", refreshDerivedFields recomputes this as highPrice over
     * circulatingShares. For all other symbols it only passes the existing value through
     * padDecimals with 2.
     */
    public String turnoverRate;
    public String averageValue;
    /**
     * Parcelled and printed by toString; none of the methods here sets it.
     */
    public String amount2;
    public String volumeRatio;
    public String buyPrice;
    public String sellPrice;
    public String buyVolume;
    public String sellVolume;
    public String totalValue;
    public String totalValueRatio;
    public String flowValue;
    public String netAsset;
    /**
     * refreshDerivedFields overwrites this with the current price divided by receipts and the
     * price scale, padded to 2 decimals, or null when either input is missing.
     */
    public String pe;
    public String pe2;
    @Deprecated
    private String roe;
    public String capitalization;
    public String circulatingShares;
    /**
     * trimDepthLists removes entries from the front of this list, and clone gives the copy its own
     * list holding the same strings.
     */
    public ArrayList<String> upPrices;
    /**
     * trimDepthLists removes entries from the end of this list, so it keeps its first entries,
     * which is the opposite of upPrices.
     */
    public ArrayList<String> downPrices;
    /**
     * For "bj" symbols this is computed from stateRaw, sellRaw and prevRaw. Otherwise the value
     * already present is padded to 2 decimals.
     */
    public String amplitudeRate;
    public String receipts;
    /**
     * Parcelled as one byte, 1 for true and 0 for false, together with hasSoundPlay.
     */
    public boolean soundOn;
    public boolean hasSoundPlay;
    public String upCount;
    public String sameCount;
    public String downCount;
    public String contractID;
    public String objectID;

    public String stockSymbol;
    public String stockType;
    public String stockUnit;

    public String exePrice;
    public String startDate;
    public String endDate;
    public String exeDate;
    public String delDate;
    public String expDate;
    public String version;
    /**
     * formatFields2 formats this from extras entry "51".
     */
    public String presetPrice;
    public String setPrice;
    public String stockClose;
    public String stockLast;
    public String isLimit;
    public String marginUnit;
    public String roundLot;
    public String preInterest;
    public String openInterest;
    public String tradePhase;
    public String remainDate;
    /**
     * For "bj" symbols calcBuySellRatio fills this. For all other symbols the existing value is
     * only padded to 2 decimals.
     */
    public String orderRatio;
    public String hkParamStatus;

    public String fundType;

    public String sumBuy;
    public String sumSell;
    public String averageBuy = null;
    public String averageSell = null;

    public String zh;
    public String hh;
    public String st;
    public String bu;
    public String su;
    public String hs;
    public String ac;
    public String qf;
    public String qc;
    public String rp;
    public String cd;
    public String hg;
    public String sg;
    public String fx;
    public String ts;

    public String reservedH1;
    public String reservedI1;
    public String reservedJ1;
    public String reservedK1;
    public String reservedL1;
    public String reservedM1;

    public String addOptionAvgPrice;
    public String addOptionAvgPb;
    public String addOptionAvgClose;
    public String pe2Unit;
    public String hkVolumForEveryHand;
    public String buyCancelCount;
    public String buyCancelNum;
    public String buyCancelAmount;
    public String sellCancelCount;
    public String sellCancelNum;
    public String sellCancelAmount;
    public String addValueStr;
    public String IOPV;
    public String preIOPV;
    public String reservedB2;
    public String reservedC2;
    public String reservedD2;
    public String reservedE2;

    public String tradingDay;
    public String settlementGroupID;
    public String settlementID;
    @Deprecated
    public String preSettlement;
    public String positionChg;
    public String close2;

    public String settlement;

    public String preDelta;

    public String currDelta;

    public String updateMillisec;
    public String entrustDiff;
    public String posDiff;
    public String currDiff;

    @Deprecated
    public String underlyingType;
    @Deprecated
    public String underlyingLastPx;
    public String reservedU2;
    @Deprecated
    public String underlyingPreClose;
    public String underlyingChg;
    @Deprecated
    public String underlyingSymbol;

    public String reservedY2;
    public String reservedZ2;
    public String reservedA2;
    /**
     * formatFields2 divides this field in place by NumberUtil.maxDigits. Each further call divides
     * the already divided value again.
     */
    public String reservedB2b;
    public String reservedC2b;
    /**
     * formatFields2 reformats this field in place with formatWithExchangeRules, so its input is
     * whatever the previous call left.
     */
    public String reservedD2b;
    public String reservedE2b;
    public String reservedF2;
    public String reservedG2;
    public String reservedH2;
    public String reservedI2;
    public String reservedJ2;
    public String reservedK2;
    public String reservedL2;
    public String reservedM2;
    public String reservedN2;
    public String reservedO2;
    public String reservedP2;
    public String reservedQ2;
    public String reservedR2;
    public String reservedS2;
    public String reservedT2;
    public String reservedU2b;
    public String reservedV2;
    public String reservedW2;
    public String reservedX2;
    /**
     * Set only by formatFields2, and only when unit is "1311" and change is non-null.
     */
    public String reservedY2b;
    /**
     * When this and stockType are both non-empty, formatFields2 fills exePrice from extras entry
     * "44".
     */
    public String reservedZ2b;
    public String reservedA3;
    public String reservedB3;
    public String reservedC3;
    public String reservedD3;
    public String reservedE3;
    public String reservedF3;
    public String reservedG3;
    public String reservedH3;
    public String reservedI3;
    public String reservedJ3;
    public String reservedK3;
    public String reservedL3;
    public String invalue;
    public String timeValue;
    public String reservedO3;
    public String reservedP3;
    public String leverageRatio;
    public String premiumRate;
    public String reservedS3;
    public String reservedT3;
    public String reservedU3;
    public String reservedV3;
    public String reservedW3;
    public String reservedX3;
    public String reservedY3;
    public String reservedZ3;
    public String reservedA3b;
    public String reservedB3b;
    public String reservedC3b;
    public String reservedD3b;
    public String reservedE3b;
    public String reservedF3b;
    public String reservedG3b;
    public String reservedH3b;
    public String reservedI3b;
    /**
     * Written as a typed list and rebuilt through OrderQuantityItem.CREATOR. clone replaces it
     * with a list of cloned items, so a copy's entries can change without affecting the original.
     */
    public ArrayList<OrderQuantityItem> orderBuyQuantities;
    public ArrayList<OrderQuantityItem> orderSellQuantities;
    public String reservedL3b;
    public String reservedN3;
    public String reservedO3b;
    public String reservedP3b;
    public String reservedQ3;
    public String reservedR3;
    public String reservedS3b;
    public String reservedT3b;
    public String reservedU3b;
    public String reservedV3b;
    public String reservedW3b;
    public String reservedX3b;
    public String reservedY3b;
    public String reservedM3;
    /** Fields the parsers, push handlers and option calculations fill. */
    public String amplitude;
    /**
     * From amplitude down to sellVolumes, writeToParcel writes none of these fields and the Parcel
     * constructor reads none, so they come back null after a Parcel round trip.
     */
    public String averageBidPrice;
    public String averageOfferPrice;
    public String averagePrice;
    public String callOrPut;
    public String change1;
    public String changeFlag;
    public String currentVolume;
    public String dailyIncrease;
    public String decimalDigits;
    public String deliveryDay;
    public String delta;
    public String equalCount;
    public String exerciseMode;
    public String gamma;
    public String id;
    public String impliedVolatility;
    public String innerVolume;
    public String intersectionNum;
    public String intrinsicValue;
    public String iopv;
    public String iopvPre;
    public String leverage;
    public String limitDownPrice;
    public String limitUpPrice;
    public String optionName;
    public String optionType;
    public String orderDifference;
    public String outerVolume;
    public String period;
    public String positionChange;
    public String preClosePrice;
    public String preSettlementPrice;
    public String premiumRate4;
    public String priceRule;
    public String realLeverage;
    public String referencePrice;
    public String rho;
    public String riskFreeInterestRate;
    public String riskValue0;
    public String riskValue1;
    public String riskValue2;
    public String riskValue3;
    public String riskValue4;
    public String settlementPrice;
    public String subtype;
    public String theoreticalPrice;
    public String theta;
    public String totalAsk;
    public String totalBid;
    public String totalBidVolume;
    public String totalOfferVolume;
    public String type;
    public String vega;
    public String volatility;
    public String volumeRule;
    public String volumeUnit;
    public ArrayList<String> buyPrices;
    public ArrayList<String> buyVolumes;
    public ArrayList<String> sellPrices;
    public ArrayList<String> sellVolumes;
    /** Kept with the item when it is written to a Parcel. */
    public String changeValue;
    public String rawValue;
    public String extraValue;
    /**
     * refreshDerivedFields sets this to the signed percent change of lastRaw against extras
     * "mref". yearRef, lastMonthRef and lastYearRef use "yref", "lmref" and "lyref" in the same
     * way.
     */
    public String monthRef;
    public String yearRef;
    public String lastMonthRef;
    public String lastYearRef;
    public String reservedD4;
    public String reservedE4;
    public String reservedF4;
    public String reservedG4;
    public String reservedH4;
    public String reservedI4;
    public String reservedJ4;
    public String reservedK4;
    public String reservedL4;
    public String reservedM4;
    /**
     * A JSON array of objects read by updateOptionPrices. In each object, "t" names a type, "al"
     * must be 1, "ar" picks the rule, and "au" is the fraction applied to the reference price.
     */
    public String optionJson;

    /**
     * Two entries set by updateOptionPrices, or null when no band applies. For types O and C,
     * index 0 is the lower bound and index 1 the upper bound. For type T, index 0 is closeRaw
     * formatted.
     */
    public String[] optionValues;
    /**
     * Parallel to optionValues. For types O and C it is a copy of optionValues. For type T, index
     * 0 is a derived lower reference and index 1 is openRaw formatted. It can be null
     * independently of optionValues.
     */
    public String[] optionRefs;

    public String reservedQ4;
    public String reservedR4;
    public String reservedS4;
    public String reservedT4;
    public String reservedU4;
    public String reservedV4;

    /**
     * The Parcelable contract requires this. createFromParcel delegates to the protected
     * constructor, and newArray only allocates the array.
     */
    public static final Creator<QuoteItem> CREATOR = new Creator<QuoteItem>() {
        @Override
        public QuoteItem createFromParcel(Parcel source) {
            return new QuoteItem(source);
        }

        @Override
        public QuoteItem[] newArray(int size) {
            return new QuoteItem[size];
        }
    };

    /**
     * Leaves every field at its declared default, including the 76-entry flags array.
     */
    public QuoteItem() {
    }

    @SuppressWarnings("unchecked")
    protected QuoteItem(Parcel in) {
        flags = in.createBooleanArray();
        status = in.readString();
        datetime = in.readString();
        pinyin = in.readString();
        highPrice2 = in.readString();
        lowPrice = in.readString();
        openPrice = in.readString();
        srcPreClosePrice = in.readString();
        volume = in.readString();
        nowVolume = in.readString();
        turnoverRate = in.readString();
        averageValue = in.readString();
        amount2 = in.readString();
        volumeRatio = in.readString();
        buyPrice = in.readString();
        sellPrice = in.readString();
        buyVolume = in.readString();
        sellVolume = in.readString();
        totalValue = in.readString();
        totalValueRatio = in.readString();
        flowValue = in.readString();
        netAsset = in.readString();
        pe = in.readString();
        pe2 = in.readString();
        roe = in.readString();
        capitalization = in.readString();
        circulatingShares = in.readString();
        // createStringArrayList returns null when writeStringList was given null, so a null list
        // stays null.
        upPrices = in.createStringArrayList();
        downPrices = in.createStringArrayList();
        amplitudeRate = in.readString();
        receipts = in.readString();
        // Any non-zero byte reads back as true.
        soundOn = in.readByte() != 0;
        hasSoundPlay = in.readByte() != 0;
        upCount = in.readString();
        sameCount = in.readString();
        downCount = in.readString();
        contractID = in.readString();
        objectID = in.readString();
        stockSymbol = in.readString();
        stockType = in.readString();
        stockUnit = in.readString();
        exePrice = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        exeDate = in.readString();
        delDate = in.readString();
        expDate = in.readString();
        version = in.readString();
        presetPrice = in.readString();
        setPrice = in.readString();
        stockClose = in.readString();
        stockLast = in.readString();
        isLimit = in.readString();
        marginUnit = in.readString();
        roundLot = in.readString();
        preInterest = in.readString();
        openInterest = in.readString();
        tradePhase = in.readString();
        remainDate = in.readString();
        orderRatio = in.readString();
        hkParamStatus = in.readString();
        fundType = in.readString();
        sumBuy = in.readString();
        sumSell = in.readString();
        averageBuy = in.readString();
        averageSell = in.readString();
        zh = in.readString();
        hh = in.readString();
        st = in.readString();
        bu = in.readString();
        su = in.readString();
        hs = in.readString();
        ac = in.readString();
        qf = in.readString();
        qc = in.readString();
        rp = in.readString();
        cd = in.readString();
        hg = in.readString();
        sg = in.readString();
        fx = in.readString();
        ts = in.readString();
        reservedH1 = in.readString();
        reservedI1 = in.readString();
        reservedJ1 = in.readString();
        reservedK1 = in.readString();
        reservedL1 = in.readString();
        reservedM1 = in.readString();
        addOptionAvgPrice = in.readString();
        addOptionAvgPb = in.readString();
        addOptionAvgClose = in.readString();
        pe2Unit = in.readString();
        hkVolumForEveryHand = in.readString();
        buyCancelCount = in.readString();
        buyCancelNum = in.readString();
        buyCancelAmount = in.readString();
        sellCancelCount = in.readString();
        sellCancelNum = in.readString();
        sellCancelAmount = in.readString();
        addValueStr = in.readString();
        IOPV = in.readString();
        preIOPV = in.readString();
        reservedB2 = in.readString();
        reservedC2 = in.readString();
        reservedD2 = in.readString();
        reservedE2 = in.readString();
        tradingDay = in.readString();
        settlementGroupID = in.readString();
        settlementID = in.readString();
        preSettlement = in.readString();
        positionChg = in.readString();
        close2 = in.readString();

        settlement = in.readString();

        preDelta = in.readString();

        currDelta = in.readString();

        updateMillisec = in.readString();
        entrustDiff = in.readString();
        posDiff = in.readString();
        currDiff = in.readString();
        underlyingType = in.readString();
        underlyingLastPx = in.readString();
        reservedU2 = in.readString();
        underlyingPreClose = in.readString();
        underlyingChg = in.readString();
        underlyingSymbol = in.readString();
        reservedY2 = in.readString();
        reservedZ2 = in.readString();
        reservedA2 = in.readString();
        reservedB2b = in.readString();
        reservedC2b = in.readString();
        reservedD2b = in.readString();
        reservedE2b = in.readString();
        reservedF2 = in.readString();
        reservedG2 = in.readString();
        reservedH2 = in.readString();
        reservedI2 = in.readString();
        reservedJ2 = in.readString();
        reservedK2 = in.readString();
        reservedL2 = in.readString();
        reservedM2 = in.readString();
        reservedN2 = in.readString();
        reservedO2 = in.readString();
        reservedP2 = in.readString();
        reservedQ2 = in.readString();
        reservedR2 = in.readString();
        reservedS2 = in.readString();
        reservedT2 = in.readString();
        reservedU2b = in.readString();
        reservedV2 = in.readString();
        reservedW2 = in.readString();
        reservedX2 = in.readString();
        reservedY2b = in.readString();
        reservedZ2b = in.readString();
        reservedA3 = in.readString();
        reservedB3 = in.readString();
        reservedC3 = in.readString();
        reservedD3 = in.readString();
        reservedE3 = in.readString();
        reservedF3 = in.readString();
        reservedG3 = in.readString();
        reservedH3 = in.readString();
        reservedI3 = in.readString();
        reservedJ3 = in.readString();
        reservedK3 = in.readString();
        reservedL3 = in.readString();
        invalue = in.readString();
        timeValue = in.readString();
        reservedO3 = in.readString();
        reservedP3 = in.readString();
        leverageRatio = in.readString();
        premiumRate = in.readString();
        reservedS3 = in.readString();
        reservedT3 = in.readString();
        reservedU3 = in.readString();
        reservedV3 = in.readString();
        reservedW3 = in.readString();
        reservedX3 = in.readString();
        reservedY3 = in.readString();
        reservedZ3 = in.readString();
        reservedA3b = in.readString();
        reservedB3b = in.readString();
        reservedC3b = in.readString();
        reservedD3b = in.readString();
        reservedE3b = in.readString();
        reservedF3b = in.readString();
        reservedG3b = in.readString();
        reservedH3b = in.readString();
        reservedI3b = in.readString();
        // Typed lists need OrderQuantityItem.CREATOR to rebuild each element. The element type
        // must match what writeTypedList wrote.
        orderBuyQuantities = in.createTypedArrayList(OrderQuantityItem.CREATOR);
        orderSellQuantities = in.createTypedArrayList(OrderQuantityItem.CREATOR);
        reservedL3b = in.readString();
        reservedN3 = in.readString();
        reservedO3b = in.readString();
        reservedP3b = in.readString();
        reservedQ3 = in.readString();
        reservedR3 = in.readString();
        reservedS3b = in.readString();
        reservedT3b = in.readString();
        reservedU3b = in.readString();
        // From here on, inherited fields are read between fields of this class. Their order must
        // still match writeToParcel line for line.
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
        changeSign = in.readString();
        changePercentText = in.readString();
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
        changeValue = in.readString();
        rawValue = in.readString();
        state = in.readString();
        bid = in.readString();
        ask = in.readString();
        previousPrice = in.readString();
        timeText = in.readString();
        dateText = in.readString();
        turnover = in.readString();
        totalVolume = in.readString();
        extraA = in.readString();
        reservedV3b = in.readString();
        reservedW3b = in.readString();
        reservedX3b = in.readString();
        reservedY3b = in.readString();
        reservedM3 = in.readString();
        extraValue = in.readString();
        monthRef = in.readString();
        yearRef = in.readString();
        lastMonthRef = in.readString();
        lastYearRef = in.readString();
        // Unchecked cast of what writeSerializable stored from extras. If extras held any other
        // Serializable map type, this line would throw ClassCastException.
        extras = (ConcurrentHashMap<String, String>) in.readSerializable();
        reservedD4 = in.readString();
        reservedE4 = in.readString();
        reservedF4 = in.readString();
        reservedG4 = in.readString();
        reservedH4 = in.readString();
        reservedI4 = in.readString();
        reservedJ4 = in.readString();
        reservedK4 = in.readString();
        reservedL4 = in.readString();
        reservedM4 = in.readString();

        optionJson = in.readString();

        // createStringArray returns null when null was written, which is how a cleared
        // optionValues or optionRefs survives the round trip.
        optionValues = in.createStringArray();
        optionRefs = in.createStringArray();
        reservedQ4 = in.readString();
        reservedR4 = in.readString();
        reservedS4 = in.readString();
        reservedT4 = in.readString();
        reservedU4 = in.readString();
        reservedV4 = in.readString();
    }

    /**
     * Returns a whole-number amount: the price times numerator, divided by the price scale from
     * decimals and unit. It returns null when numerator is empty or when both price sources are
     * empty. Non-numeric strings throw NumberFormatException to the caller, because nothing here
     * catches it.
     */
    private String calcAmount(String numerator, String latestPrice, String denominator) {
        String result = null;
        if (EmptyChecks.isEmpty(numerator)
                || (EmptyChecks.isEmpty(latestPrice) && EmptyChecks.isEmpty(denominator))) {
            return null;
        }
        // latestPrice wins. denominator is used only as the fallback price when latestPrice is
        // empty.
        double base;
        if (EmptyChecks.isEmpty(latestPrice))
            base = Double.parseDouble(denominator);
        else
            base = Double.parseDouble(latestPrice);
        double amountValue = Double.parseDouble(numerator);
        // Example: latestPrice "1250", numerator "1000" and a priceScale of 100 give 1250 * 1000 /
        // 100 = 12500.
        double d = base * amountValue / EmptyChecks.priceScale(decimals, unit);
        // Math.round yields a long, so the string never has a decimal part; 12499.6 becomes
        // "12500".
        result = Math.round(d) + "";
        return result;
    }

    /**
     * Returns the price divided by numerator and by the price scale, passed through padDecimals
     * with num. Its empty-input rules and price fallback are the same as calcAmount. A numerator
     * of "0" makes Double.toString produce "Infinity" before padding.
     */
    private String calcRatio(String numerator, String latestPrice, String denominatior,
            int num) {
        String result = null;
        if (EmptyChecks.isEmpty(numerator)
                || (EmptyChecks.isEmpty(latestPrice) && EmptyChecks.isEmpty(denominatior))) {
            return null;
        }
        double dou, amountValue;
        if (EmptyChecks.isEmpty(latestPrice))
            dou = Double.parseDouble(denominatior);
        else
            dou = Double.parseDouble(latestPrice);
        amountValue = Double.parseDouble(numerator);
        // Example: price 1250, numerator "50" and a priceScale of 100 give 1250 / 50 / 100 = 0.25,
        // which goes to padDecimals as "0.25".
        dou = dou / amountValue / EmptyChecks.priceScale(decimals, unit);
        result = Double.toString(dou);
        result = NumberUtil.padDecimals(result, num);
        return result;
    }

    /**
     * Picks the reference price for the type T band. With preferOpposite the order is code, then
     * source; without it the order is source, then code. Both orders then fall back to lastRaw and
     * finally prevRaw, which may itself be empty.
     */
    private String selectRefPrice(boolean preferOpposite) {
        if (preferOpposite) {
            if (!TextUtils.isEmpty(code))
                return code;
            if (!TextUtils.isEmpty(source))
                return source;
        } else {
            if (!TextUtils.isEmpty(source))
                return source;
            if (!TextUtils.isEmpty(code))
                return code;
        }
        if (!TextUtils.isEmpty(lastRaw))
            return lastRaw;
        return prevRaw;
    }

    private boolean hasValidLimits(String[] values) {
        return !TextUtils.isEmpty(values[0]) && !"\u4e00".equals(values[0])
                && !TextUtils.isEmpty(values[1]) && !"\u4e00".equals(values[1]);
    }

    /**
     * Sets changeSign, change and changePercentText from lastRaw against extras "51", and records
     * that entry in srcPreClosePrice. refreshDerivedFields calls this only when isSmeBoard holds.
     * extras must be non-null, or the first get throws NullPointerException.
     */
    private void updateChangeRate() {
        String pre;
        pre = extras.get("51");
        srcPreClosePrice = pre;
        // With no latest price, every display field is cleared and the sign becomes "!", which is
        // distinct from "=" for an unchanged price.
        if (EmptyChecks.isEmpty(lastRaw)) {
            priceText = null;
            changeSign = "!";
            change = null;
            changePercentText = null;
        } else {
            if (!EmptyChecks.isEmpty(pre)) {
                // Both strings must be whole numbers. Long.parseLong throws NumberFormatException
                // on a decimal point, and this method does not catch it.
                long last = Long.parseLong(lastRaw);
                long previous = Long.parseLong(pre);
                long swap = last - previous;
                if (swap == 0) {
                    change = "0";
                    changeSign = "=";
                } else {
                    if (swap > 0)
                        changeSign = "+";
                    else
                        changeSign = "-";
                    change = Long.toString(swap);
                    // Example: last 1050 and previous 1000 give a difference of 50, so change
                    // becomes "+50" and changeSign "+". A negative difference keeps the minus sign
                    // that Long.toString puts in.
                    if (swap > 0)
                        change = "+" + change;
                }
                // Example: last 950 and previous 1000 give change "-50" and d = -5.0, which is
                // stored as 5.0. The percentage is always unsigned, so the direction is carried
                // only by changeSign.
                double d = NumberUtil.toDouble(change)
                        / NumberUtil.toDouble(pre);
                d = d * 100;
                changePercentText = NumberUtil.padDecimals(Double.toString(d < 0 ? d * -1 : d), 2);
            } else {
                // Without a previous price there is nothing to compare against, so the sign is "="
                // and change and percent are cleared.
                presetPrice = null;
                changeSign = "=";
                change = null;
                changePercentText = null;
            }
        }
    }

    /**
     * Rebuilds optionValues and optionRefs from optionJson, status, the raw prices and the
     * closeText and openText limits. It returns at once when optionJson is empty, leaving the
     * arrays as they were.
     */
    private void updateOptionPrices() {
        if (TextUtils.isEmpty(optionJson))
            return;
        try {
            JSONArray arr = new JSONArray(optionJson);
            String type;
            // Only three status values pick a band type. Any other status means no band, so both
            // arrays are cleared.
            if ("01".equals(status)) {
                type = "O";
            } else if ("03".equals(status)) {
                type = "T";
            } else if ("02".equals(status)) {
                type = "C";
            } else {
                optionValues = null;
                optionRefs = null;
                return;
            }
            JSONObject obj = null;
            // Takes the first object whose "t" equals the chosen type. If no object matches, or
            // its "al" is not 1, the method returns without touching optionValues or optionRefs,
            // so earlier values stay.
            for (int i = 0; i < arr.length(); i++) {
                JSONObject data = arr.optJSONObject(i);
                if (data.optString("t").equals(type)) {
                    obj = arr.optJSONObject(i);
                    break;
                }
            }
            if (obj != null) {
                int al = obj.optInt("al");
                if (al == 1) {
                    // ar defaults to -1 when missing. That fails both support checks below and
                    // clears the bands.
                    int ar = obj.optInt("ar", -1);
                    boolean support = false;
                    // Rule 1 applies only to types O and C, and rule 2 only to type T. Any other
                    // pairing clears both arrays.
                    if (ar == 1 && ("O".equals(type) || "C".equals(type))) {
                        support = true;
                    } else if (ar == 2 && "T".equals(type)) {
                        support = true;
                    }
                    if (!support) {
                        optionValues = null;
                        optionRefs = null;
                        return;
                    }
                    double bound;
                    double limit;
                    // New arrays are allocated before any value is computed, so a band from an
                    // earlier call is never mixed with new entries.
                    optionValues = new String[2];
                    optionRefs = new String[2];
                    // au stays a string and is fed to NumberUtil's string arithmetic as 1 - au and
                    // 1 + au.
                    String au = obj.optString("au");
                    if (ar == 1) {
                        String pre;
                        // Type O bands around the previous price in prevRaw, and type C bands
                        // around the latest price in lastRaw.
                        if ("O".equals(type)) {
                            pre = prevRaw;
                        } else {
                            pre = lastRaw;
                        }
                        // Example: pre 10.00 and au 0.1 give 10 * 0.9 = 9 and 10 * 1.1 = 11, both
                        // formatted by decimals and unit.
                        optionValues[0] = NumberUtil.formatWithExchangeRules(
                                NumberUtil.multiply2(pre,
                                        NumberUtil.subtract3("1", au)),
                                decimals, unit);
                        optionValues[1] = NumberUtil.formatWithExchangeRules(
                                NumberUtil.multiply2(pre,
                                        NumberUtil.add2("1", au)),
                                decimals, unit);
                        // If either bound is unusable, both arrays are dropped, so the view sees
                        // no band at all rather than half of one.
                        if (!hasValidLimits(optionValues)) {
                            optionValues = null;
                            optionRefs = null;
                            return;
                        }
                        // limit here holds the lower limit closeText; taking Math.max keeps the
                        // low bound at or above it.
                        bound = NumberUtil.toDouble(optionValues[0]);
                        limit = NumberUtil.toDouble(closeText);
                        // String.valueOf(double) drops the formatting applied above, so a bound
                        // formatted as 9.00 comes out as "9.0".
                        optionValues[0] = String.valueOf(Math.max(bound, limit));

                        bound = NumberUtil.toDouble(optionValues[1]);
                        limit = NumberUtil.toDouble(openText);
                        // Mirrors the lower-bound step: the upper bound is capped at openText with
                        // Math.min. Example: 11.0 against an openText of 10.5 gives "10.5".
                        optionValues[1] = String.valueOf(Math.min(bound, limit));

                        // Types O and C use a single band, so the reference pair is the same two
                        // strings as the value pair.
                        optionRefs[0] = optionValues[0];
                        optionRefs[1] = optionValues[1];
                    } else {
                        // Type T: the low value is closeRaw formatted as is. Only the high value
                        // is derived, from the code-first reference price times 1 + au.
                        optionValues[0] = NumberUtil.formatWithExchangeRules(
                                closeRaw,
                                decimals, unit);
                        optionValues[1] = NumberUtil.formatWithExchangeRules(
                                NumberUtil.multiply2(selectRefPrice(true),
                                        NumberUtil.add2("1", au)),
                                decimals, unit);
                        // Unlike rule 1, an unusable value pair nulls only optionValues.
                        // optionRefs is still computed below and can survive on its own.
                        if (!hasValidLimits(optionValues)) {
                            optionValues = null;
                        } else {
                            bound = NumberUtil.toDouble(optionValues[1]);
                            limit = NumberUtil.toDouble(openText);
                            optionValues[1] = String.valueOf(Math.min(bound, limit));
                        }

                        // The low reference uses the source-first order of selectRefPrice times 1
                        // - au. The high reference is openRaw formatted.
                        optionRefs[0] = NumberUtil.formatWithExchangeRules(
                                NumberUtil.multiply2(selectRefPrice(false),
                                        NumberUtil.subtract3("1", au)),
                                decimals, unit);
                        optionRefs[1] = NumberUtil.formatWithExchangeRules(
                                openRaw,
                                decimals, unit);
                        if (!hasValidLimits(optionRefs)) {
                            optionRefs = null;
                        } else {
                            // Raises the low reference to closeText at most, in the same way as
                            // the rule 1 lower bound.
                            bound = NumberUtil.toDouble(optionRefs[0]);
                            limit = NumberUtil.toDouble(closeText);
                            optionRefs[0] = String.valueOf(Math.max(bound, limit));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // This catch covers malformed optionJson, array entries that are not objects, and
            // arithmetic failures. A non-object entry makes optJSONObject return null, and the
            // next call on it throws. The error is logged, and the arrays keep whatever was
            // assigned before the throw.
            NetLog.logException(ex);
        }
    }

    /**
     * Returns the signed percent change of price against ref, passed through padDecimals with 2,
     * or null when either input is empty. Both inputs must be whole-number strings, or
     * Long.parseLong throws.
     */
    public String calcChangePercent(String price, String ref) {
        long swap;
        String result = null;
        if (EmptyChecks.isEmpty(price) || EmptyChecks.isEmpty(ref))
            return null;
        long last = Long.parseLong(price);
        long previous = Long.parseLong(ref);
        swap = last - previous;
        String tmp;
        if (swap == 0) {
            tmp = "0";
        } else {
            tmp = Long.toString(swap);
        }
        // Example: price 1100 and ref 1000 give 100 / 1000 * 100 = 10.0. Price 900 gives -10.0, so
        // the sign is kept here, unlike updateChangeRate.
        double d = NumberUtil.toDouble(tmp) / NumberUtil.toDouble(ref);
        d = d * 100;
        result = NumberUtil.padDecimals(Double.toString(d), 2);
        return result;
    }

    @Override
    public Object clone() {
        QuoteItem item = null;
        try {
            item = (QuoteItem) super.clone();
            if (item.orderBuyQuantities != null) {
                ArrayList<OrderQuantityItem> list = new ArrayList<>();
                for (OrderQuantityItem quantity : item.orderBuyQuantities) {
                    // Each OrderQuantityItem is cloned as well, so changing a quantity in the copy
                    // leaves the original's entry alone.
                    list.add((OrderQuantityItem) quantity.clone());
                }
                item.orderBuyQuantities = list;
            }
            if (item.orderSellQuantities != null) {
                ArrayList<OrderQuantityItem> list = new ArrayList<>();
                for (OrderQuantityItem quantity : item.orderSellQuantities) {
                    list.add((OrderQuantityItem) quantity.clone());
                }
                item.orderSellQuantities = list;
            }
            if (item.upPrices != null) {
                // Strings are immutable, so a shallow ArrayList copy is enough to separate the
                // price lists.
                item.upPrices = (ArrayList<String>) item.upPrices.clone();
            }
            if (item.downPrices != null) {
                item.downPrices = (ArrayList<String>) item.downPrices.clone();
            }
        } catch (CloneNotSupportedException ex) {
            // On CloneNotSupportedException the error is logged and null is returned, so callers
            // must handle a null copy.
            NetLog.logException(ex);
        }
        return item;
    }

    /**
     * Recomputes the derived fields from the current raw values. Nothing here catches exceptions,
     * so a non-numeric input throws NumberFormatException out of this method, and later steps,
     * including the option bands, are skipped for that call.
     */
    public void refreshDerivedFields() {
        // When isSmeBoard(symbol, unit) holds, the change comes from extras "51" through
        // updateChangeRate. Otherwise the inherited computeChange is used, and prevRaw becomes the
        // pre-close source.
        if (MarketCodeUtils.isSmeBoard(symbol, unit)) {
            updateChangeRate();
        } else {
            computeChange();
            srcPreClosePrice = prevRaw;
        }
        if (MarketCodeUtils.isHkStock(symbol)) {
            // totalValueRatio is computed only when MarketCodeUtils.isHkStock(symbol) holds.
            // Otherwise it keeps its previous value.
            totalValueRatio = calcAmount(hs, lastRaw, prevRaw);
        }

        // pe, pe2 and extraA each divide the current price by a different figure (receipts,
        // pe2Unit and name) and keep 2 decimals.
        pe = calcRatio(receipts, lastRaw, prevRaw, 2);
        pe2 = calcRatio(pe2Unit, lastRaw, prevRaw, 2);
        extraA = calcRatio(name, lastRaw, prevRaw, 2);
        // totalValue and flowValue multiply the same price by capitalization and circulatingShares
        // and round the results to whole numbers.
        totalValue = calcAmount(capitalization, lastRaw, prevRaw);
        flowValue = calcAmount(circulatingShares, lastRaw, prevRaw);

        // Symbols ending in "bj" get turnover, amplitude and order ratio computed here. All other
        // symbols only get their existing values padded.
        if (!TextUtils.isEmpty(symbol) && symbol.endsWith("bj")) {
            if (true == EmptyChecks.isEmpty(highPrice)
                    || true == EmptyChecks.isEmpty(circulatingShares)) {
                turnoverRate = null;
            } else {
                // Example: highPrice 5000 and circulatingShares 100000 give 5000 / 100000 * 100 =
                // 5.0, padded to 2 decimals.
                double a = Double.parseDouble(highPrice) / Double.parseDouble(circulatingShares) * 100;
                turnoverRate = NumberUtil.padDecimals(Double.toString(a), 2);
            }

            if (true == EmptyChecks.isEmpty(prevRaw)) {
                amplitudeRate = null;
            } else {
                if (this.stateRaw != null && sellRaw != null && prevRaw != null &&
                        !this.stateRaw.equals("\u4e00") &&
                        !sellRaw.equals("\u4e00") &&
                        !prevRaw.equals("\u4e00")) {
                    double a = Double.parseDouble(this.stateRaw);
                    double b = Double.parseDouble(sellRaw);
                    double c = Double.parseDouble(prevRaw);
                    // Example: stateRaw 1100, sellRaw 1000 and prevRaw 1050 give 100 / 1050 * 100
                    // = 9.5238…, padded to 2 decimals. A zero difference gives null rather than
                    // "0".
                    double d = a - b;
                    if (d != 0)
                        amplitudeRate = NumberUtil.padDecimals(Double
                                .toString(Math.abs(d) / c * 100), 2);
                    else
                        amplitudeRate = null;
                } else {
                    amplitudeRate = null;
                }
            }
            orderRatio = calcBuySellRatio();

        } else {
            // For these symbols the three values come from elsewhere and only pass through
            // padDecimals with 2.
            turnoverRate = NumberUtil.padDecimals(turnoverRate, 2);
            amplitudeRate = NumberUtil.padDecimals(amplitudeRate, 2);
            orderRatio = NumberUtil.padDecimals(orderRatio, 2);
        }

        // Each reference percentage is null when lastRaw or its extras entry is empty, because
        // calcChangePercent returns null for empty input.
        monthRef = calcChangePercent(lastRaw, extras.get("mref"));
        yearRef = calcChangePercent(lastRaw, extras.get("yref"));
        lastMonthRef = calcChangePercent(lastRaw, extras.get("lmref"));
        lastYearRef = calcChangePercent(lastRaw, extras.get("lyref"));

        updateOptionPrices();
    }

    /**
     * Returns (d1 - d2) / (d1 + d2) * 100, where d1 sums priceTicks and d2 sums volumeTicks,
     * formatted to 2 decimals. It returns null when both lists are null or the total is zero. A
     * null list counts as 0.
     */
    public String calcBuySellRatio() {
        if (priceTicks != null || volumeTicks != null) {
            double d1 = 0.0, d2 = 0.0;

            if (priceTicks != null) {
                for (int i = 0; i < priceTicks.size(); i++) {
                    double e = Double.parseDouble(priceTicks.get(i));
                    d1 = d1 + e;
                }
            }

            if (volumeTicks != null) {
                for (int i = 0; i < volumeTicks.size(); i++) {
                    double e = Double.parseDouble(volumeTicks.get(i));
                    d2 = d2 + e;
                }
            }

            // Example: d1 300 and d2 100 give 200 / 400 * 100 = 50.0. With non-negative entries
            // the result stays between -100 and 100.
            double d3 = d1 + d2;

            if (d3 != 0) {
                String d = Double.toString((d1 - d2) / d3 * 100);
                return ("" + NumberUtil.formatToBuilder(d, 2));
            }
        }

        return null;
    }

    /**
     * Runs the inherited formatFields, then fills this class's display fields from the raw
     * inherited ones, and returns this so calls can be chained.
     */
    public QuoteItem formatFields2() {
        try {
            // Runs first so that changeText and the other fields it sets are ready for the steps
            // below.
            formatFields();
            if ("1311".equals(unit) && change != null)
                reservedY2b = NumberUtil.formatFloat(
                        NumberUtil.toFloat(changeText) * 100.0F, 99);

            // Price-like inputs go through formatWithExchangeRules and volume-like inputs through
            // scaleWithField, both driven by decimals and unit. The raw inherited fields are only
            // read here.
            highPrice2 = NumberUtil.formatWithExchangeRules(stateRaw, decimals, unit);
            lowPrice = NumberUtil.formatWithExchangeRules(sellRaw, decimals, unit);
            openPrice = NumberUtil.formatWithExchangeRules(askRaw, decimals, unit);
            averageValue = NumberUtil.formatWithExchangeRules(tag, decimals, unit);
            buyPrice = NumberUtil.formatWithExchangeRules(source, decimals, unit);
            sellPrice = NumberUtil.formatWithExchangeRules(code, decimals, unit);

            // netAsset is not scaled by decimals and unit; name is only passed through padDecimals
            // with 2.
            netAsset = NumberUtil.padDecimals(name, 2);

            buyVolume = NumberUtil.scaleWithField(market, decimals, unit);
            sellVolume = NumberUtil.scaleWithField(open, decimals, unit);
            volume = NumberUtil.scaleWithField(highPrice, decimals, unit);
            nowVolume = NumberUtil.scaleWithField(amount, decimals, unit);
            entrustDiff = NumberUtil.scaleWithField(changeRate, decimals, unit);
            addOptionAvgPrice = NumberUtil.formatWithExchangeRules(low, decimals, unit);
            addOptionAvgClose = NumberUtil.formatWithExchangeRules(close, decimals, unit);
            addOptionAvgPb = NumberUtil.formatWithExchangeRules(ceiling, decimals, unit);

            buyCancelNum = NumberUtil.scaleWithField(floor, decimals, unit);
            sellCancelNum = NumberUtil.scaleWithField(prevClose, decimals, unit);

            IOPV = NumberUtil.formatWithExchangeRules(turnover, decimals, unit);
            preIOPV = NumberUtil.formatWithExchangeRules(totalVolume, decimals, unit);
            reservedD2b = NumberUtil.formatWithExchangeRules(reservedD2b, decimals, unit);
            reservedB2b = NumberUtil.divideByInt(reservedB2b, NumberUtil.maxDigits(decimals, unit));

            reservedA3b = NumberUtil.scaleWithField(bid, decimals, unit);
            reservedC3b = NumberUtil.scaleWithField(ask, decimals, unit);
            reservedW3 = NumberUtil.scaleWithField(previousPrice, decimals, unit);
            reservedD3b = NumberUtil.scaleWithField(timeText, decimals, unit);
            reservedE3b = NumberUtil.scaleWithField(dateText, decimals, unit);

            // Four extras entries are formatted directly. extras must be non-null, or the catch
            // below stops the method at this point.
            presetPrice = NumberUtil.formatWithExchangeRules(extras.get("51"), decimals, unit);
            setPrice = NumberUtil.formatWithExchangeRules(extras.get("52"), decimals, unit);
            // stockClose and stockLast use stockType in place of unit for the formatting rule.
            stockClose = NumberUtil.formatWithExchangeRules(extras.get("53"), decimals, stockType);
            stockLast = NumberUtil.formatWithExchangeRules(extras.get("54"), decimals, stockType);

            if (!TextUtils.isEmpty(reservedZ2b) && !TextUtils.isEmpty(stockType)) {
                exePrice = NumberUtil.formatWithPrecisionPair(extras.get("44"), decimals, unit, stockType);
            }
            // Runs again here so the bands reflect this call's state even when
            // refreshDerivedFields is not called.
            updateOptionPrices();
        } catch (Exception ex) {
            // Any exception stops the remaining assignments. Fields already set keep their new
            // values, and the item is still returned.
            NetLog.logException(ex);
        }

        return this;
    }

    /**
     * Shortens the depth lists when decimals is "hk", using the level MarketLevelManager resolves
     * for symbol. It returns this unchanged when decimals or symbol is empty or decimals is
     * anything else.
     */
    public QuoteItem trimDepthLists() {
        try {
            if (TextUtils.isEmpty(decimals) || TextUtils.isEmpty(symbol))
                return this;
            if (decimals.equalsIgnoreCase("hk")) {
                String level = MarketLevelManager.getInstance().resolveCode(symbol);
                // The level string's last character picks the depth: "5" keeps 5 entries, "1"
                // keeps 1, and anything else keeps 10.
                int remain = 10;
                if (level.endsWith("5"))
                    remain = 5;
                else if (level.endsWith("1"))
                    remain = 1;
                // The inherited lists are cut by trimLists. The two lists of this class are cut
                // below.
                trimLists(remain);
                if (upPrices != null) {
                    // Removing index 0 repeatedly keeps the last remain entries. Example: ten
                    // entries and remain 5 keep the old indexes 5 to 9.
                    while (upPrices.size() > remain)
                        upPrices.remove(0);
                }
                if (downPrices != null) {
                    // Removing at index remain repeatedly keeps the first remain entries. Example:
                    // ten entries and remain 5 keep the old indexes 0 to 4.
                    while (downPrices.size() > remain)
                        downPrices.remove(remain);
                }
            }
        } catch (Exception ex) {
            // A failure here, such as a null level from resolveCode, is logged and leaves the
            // lists as far as they were trimmed.
            NetLog.logException(ex);
        }
        return this;
    }

    @Override
    public String toString() {
        return "QuoteItem{" +
                "status='" + status + '\'' +
                ", id='" + symbol + '\'' +
                ", name='" + exchange + '\'' +
                ", datetime='" + datetime + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", market='" + decimals + '\'' +
                ", subtype='" + unit + '\'' +
                ", lastPrice='" + priceText + '\'' +
                ", highPrice='" + highPrice2 + '\'' +
                ", lowPrice='" + lowPrice + '\'' +
                ", openPrice='" + openPrice + '\'' +
                ", preClosePrice='" + prevCloseText + '\'' +
                ", srcPreClosePrice='" + srcPreClosePrice + '\'' +
                ", changeRate='" + changePercentText + '\'' +
                ", volume='" + volume + '\'' +
                ", nowVolume='" + nowVolume + '\'' +
                ", turnoverRate='" + turnoverRate + '\'' +
                ", limitUP='" + openText + '\'' +
                ", limitDown='" + closeText + '\'' +
                ", averageValue='" + averageValue + '\'' +
                ", change='" + changeText + '\'' +
                ", amount='" + amount2 + '\'' +
                ", volumeRatio='" + volumeRatio + '\'' +
                ", buyPrice='" + buyPrice + '\'' +
                ", sellPrice='" + sellPrice + '\'' +
                ", buyVolume='" + buyVolume + '\'' +
                ", sellVolume='" + sellVolume + '\'' +
                ", totalValue='" + totalValue + '\'' +
                ", flowValue='" + flowValue + '\'' +
                ", netAsset='" + netAsset + '\'' +
                ", pe='" + pe + '\'' +
                ", pe2='" + pe2 + '\'' +
                ", roe='" + roe + '\'' +
                ", capitalization='" + capitalization + '\'' +
                ", circulatingShares='" + circulatingShares + '\'' +
                ", amplitudeRate='" + amplitudeRate + '\'' +
                ", receipts='" + receipts + '\'' +
                ", upDownFlag='" + changeSign + '\'' +
                ", soundOn=" + soundOn +
                ", hasSoundPlay=" + hasSoundPlay +
                ", upCount='" + upCount + '\'' +
                ", sameCount='" + sameCount + '\'' +
                ", downCount='" + downCount + '\'' +
                ", contractID='" + contractID + '\'' +
                ", objectID='" + objectID + '\'' +
                ", stockSymble='" + stockSymbol + '\'' +
                ", stockType='" + stockType + '\'' +
                ", stockUnit='" + stockUnit + '\'' +
                ", exePrice='" + exePrice + '\'' +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", exeDate='" + exeDate + '\'' +
                ", delDate='" + delDate + '\'' +
                ", expDate='" + expDate + '\'' +
                ", version='" + version + '\'' +
                ", presetPrice='" + presetPrice + '\'' +
                ", setPrice='" + setPrice + '\'' +
                ", stockClose='" + stockClose + '\'' +
                ", stockLast='" + stockLast + '\'' +
                ", isLimit='" + isLimit + '\'' +
                ", marginUnit='" + marginUnit + '\'' +
                ", roundLot='" + roundLot + '\'' +
                ", invalue='" + invalue + '\'' +
                ", timeValue='" + timeValue + '\'' +
                ", preInterest='" + preInterest + '\'' +
                ", openInterest='" + openInterest + '\'' +
                ", tradePhase='" + tradePhase + '\'' +
                ", remainDate='" + remainDate + '\'' +
                ", leverageRatio='" + leverageRatio + '\'' +
                ", premiumRate='" + premiumRate + '\'' +
                ", orderRatio='" + orderRatio + '\'' +
                ", hk_paramStatus='" + hkParamStatus + '\'' +
                ", fundType='" + fundType + '\'' +
                ", sumBuy='" + sumBuy + '\'' +
                ", sumSell='" + sumSell + '\'' +
                ", averageBuy='" + averageBuy + '\'' +
                ", averageSell='" + averageSell + '\'' +
                ", zh='" + zh + '\'' +
                ", hh='" + hh + '\'' +
                ", st='" + st + '\'' +
                ", bu='" + bu + '\'' +
                ", su='" + su + '\'' +
                ", hs='" + hs + '\'' +
                ", ac='" + ac + '\'' +
                ", qf='" + qf + '\'' +
                ", qc='" + qc + '\'' +
                ", rp='" + rp + '\'' +
                ", cd='" + cd + '\'' +
                ", hg='" + hg + '\'' +
                ", sg='" + sg + '\'' +
                ", fx='" + fx + '\'' +
                ", ts='" + ts + '\'' +
                ", add_option_avg_price='" + addOptionAvgPrice + '\'' +
                ", add_option_avg_pb='" + addOptionAvgPb + '\'' +
                ", add_option_avg_close='" + addOptionAvgClose + '\'' +
                ", pe2_unit='" + pe2Unit + '\'' +
                ", hk_volum_for_every_hand='" + hkVolumForEveryHand + '\'' +
                ", buy_cancel_count='" + buyCancelCount + '\'' +
                ", buy_cancel_num='" + buyCancelNum + '\'' +
                ", buy_cancel_amount='" + buyCancelAmount + '\'' +
                ", sell_cancel_count='" + sellCancelCount + '\'' +
                ", sell_cancel_num='" + sellCancelNum + '\'' +
                ", sell_cancel_amount='" + sellCancelAmount + '\'' +
                ", addValueStr='" + addValueStr + '\'' +
                ", IOPV='" + IOPV + '\'' +
                ", preIOPV='" + preIOPV + '\'' +
                ", tradingDay='" + tradingDay + '\'' +
                ", settlementGroupID='" + settlementGroupID + '\'' +
                ", settlementID='" + settlementID + '\'' +
                ", preSettlement='" + preSettlement + '\'' +
                ", position_chg='" + positionChg + '\'' +
                ", close='" + close2 + '\'' +
                ", settlement='" + settlement + '\'' +
                ", preDelta='" + preDelta + '\'' +
                ", currDelta='" + currDelta + '\'' +
                ", updateMillisec='" + updateMillisec + '\'' +
                ", entrustDiff='" + entrustDiff + '\'' +
                ", posDiff='" + posDiff + '\'' +
                ", currDiff='" + currDiff + '\'' +
                ", underlyingType='" + underlyingType + '\'' +
                ", underlyingLastPx='" + underlyingLastPx + '\'' +
                ", underlyingPreClose='" + underlyingPreClose + '\'' +
                ", underlyingchg='" + underlyingChg + '\'' +
                ", underlyingSymbol='" + underlyingSymbol + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags parameter hides the field, so this.flags is needed to write the boolean array.
        dest.writeBooleanArray(this.flags);
        dest.writeString(status);
        dest.writeString(datetime);
        dest.writeString(pinyin);
        dest.writeString(highPrice2);
        dest.writeString(lowPrice);
        dest.writeString(openPrice);
        dest.writeString(srcPreClosePrice);
        dest.writeString(volume);
        dest.writeString(nowVolume);
        dest.writeString(turnoverRate);
        dest.writeString(averageValue);
        dest.writeString(amount2);
        dest.writeString(volumeRatio);
        dest.writeString(buyPrice);
        dest.writeString(sellPrice);
        dest.writeString(buyVolume);
        dest.writeString(sellVolume);
        dest.writeString(totalValue);
        dest.writeString(totalValueRatio);
        dest.writeString(flowValue);
        dest.writeString(netAsset);
        dest.writeString(pe);
        dest.writeString(pe2);
        dest.writeString(roe);
        dest.writeString(capitalization);
        dest.writeString(circulatingShares);
        // writeStringList accepts null and writes a marker that createStringArrayList turns back
        // into null.
        dest.writeStringList(upPrices);
        dest.writeStringList(downPrices);
        dest.writeString(amplitudeRate);
        dest.writeString(receipts);
        dest.writeByte((byte) (soundOn ? 1 : 0));
        dest.writeByte((byte) (hasSoundPlay ? 1 : 0));
        dest.writeString(upCount);
        dest.writeString(sameCount);
        dest.writeString(downCount);
        dest.writeString(contractID);
        dest.writeString(objectID);
        dest.writeString(stockSymbol);
        dest.writeString(stockType);
        dest.writeString(stockUnit);
        dest.writeString(exePrice);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(exeDate);
        dest.writeString(delDate);
        dest.writeString(expDate);
        dest.writeString(version);
        dest.writeString(presetPrice);
        dest.writeString(setPrice);
        dest.writeString(stockClose);
        dest.writeString(stockLast);
        dest.writeString(isLimit);
        dest.writeString(marginUnit);
        dest.writeString(roundLot);
        dest.writeString(preInterest);
        dest.writeString(openInterest);
        dest.writeString(tradePhase);
        dest.writeString(remainDate);
        dest.writeString(orderRatio);
        dest.writeString(hkParamStatus);
        dest.writeString(fundType);
        dest.writeString(sumBuy);
        dest.writeString(sumSell);
        dest.writeString(averageBuy);
        dest.writeString(averageSell);
        dest.writeString(zh);
        dest.writeString(hh);
        dest.writeString(st);
        dest.writeString(bu);
        dest.writeString(su);
        dest.writeString(hs);
        dest.writeString(ac);
        dest.writeString(qf);
        dest.writeString(qc);
        dest.writeString(rp);
        dest.writeString(cd);
        dest.writeString(hg);
        dest.writeString(sg);
        dest.writeString(fx);
        dest.writeString(ts);
        dest.writeString(reservedH1);
        dest.writeString(reservedI1);
        dest.writeString(reservedJ1);
        dest.writeString(reservedK1);
        dest.writeString(reservedL1);
        dest.writeString(reservedM1);
        dest.writeString(addOptionAvgPrice);
        dest.writeString(addOptionAvgPb);
        dest.writeString(addOptionAvgClose);
        dest.writeString(pe2Unit);
        dest.writeString(hkVolumForEveryHand);
        dest.writeString(buyCancelCount);
        dest.writeString(buyCancelNum);
        dest.writeString(buyCancelAmount);
        dest.writeString(sellCancelCount);
        dest.writeString(sellCancelNum);
        dest.writeString(sellCancelAmount);
        dest.writeString(addValueStr);
        dest.writeString(IOPV);
        dest.writeString(preIOPV);
        dest.writeString(reservedB2);
        dest.writeString(reservedC2);
        dest.writeString(reservedD2);
        dest.writeString(reservedE2);
        dest.writeString(tradingDay);
        dest.writeString(settlementGroupID);
        dest.writeString(settlementID);
        dest.writeString(preSettlement);
        dest.writeString(positionChg);
        dest.writeString(close2);
        dest.writeString(settlement);
        dest.writeString(preDelta);
        dest.writeString(currDelta);
        dest.writeString(updateMillisec);
        dest.writeString(entrustDiff);
        dest.writeString(posDiff);
        dest.writeString(currDiff);
        dest.writeString(underlyingType);
        dest.writeString(underlyingLastPx);
        dest.writeString(reservedU2);
        dest.writeString(underlyingPreClose);
        dest.writeString(underlyingChg);
        dest.writeString(underlyingSymbol);
        dest.writeString(reservedY2);
        dest.writeString(reservedZ2);
        dest.writeString(reservedA2);
        dest.writeString(reservedB2b);
        dest.writeString(reservedC2b);
        dest.writeString(reservedD2b);
        dest.writeString(reservedE2b);
        dest.writeString(reservedF2);
        dest.writeString(reservedG2);
        dest.writeString(reservedH2);
        dest.writeString(reservedI2);
        dest.writeString(reservedJ2);
        dest.writeString(reservedK2);
        dest.writeString(reservedL2);
        dest.writeString(reservedM2);
        dest.writeString(reservedN2);
        dest.writeString(reservedO2);
        dest.writeString(reservedP2);
        dest.writeString(reservedQ2);
        dest.writeString(reservedR2);
        dest.writeString(reservedS2);
        dest.writeString(reservedT2);
        dest.writeString(reservedU2b);
        dest.writeString(reservedV2);
        dest.writeString(reservedW2);
        dest.writeString(reservedX2);
        dest.writeString(reservedY2b);
        dest.writeString(reservedZ2b);
        dest.writeString(reservedA3);
        dest.writeString(reservedB3);
        dest.writeString(reservedC3);
        dest.writeString(reservedD3);
        dest.writeString(reservedE3);
        dest.writeString(reservedF3);
        dest.writeString(reservedG3);
        dest.writeString(reservedH3);
        dest.writeString(reservedI3);
        dest.writeString(reservedJ3);
        dest.writeString(reservedK3);
        dest.writeString(reservedL3);
        dest.writeString(invalue);
        dest.writeString(timeValue);
        dest.writeString(reservedO3);
        dest.writeString(reservedP3);
        dest.writeString(leverageRatio);
        dest.writeString(premiumRate);
        dest.writeString(reservedS3);
        dest.writeString(reservedT3);
        dest.writeString(reservedU3);
        dest.writeString(reservedV3);
        dest.writeString(reservedW3);
        dest.writeString(reservedX3);
        dest.writeString(reservedY3);
        dest.writeString(reservedZ3);
        dest.writeString(reservedA3b);
        dest.writeString(reservedB3b);
        dest.writeString(reservedC3b);
        dest.writeString(reservedD3b);
        dest.writeString(reservedE3b);
        dest.writeString(reservedF3b);
        dest.writeString(reservedG3b);
        dest.writeString(reservedH3b);
        dest.writeString(reservedI3b);
        // writeTypedList writes each element through its own writeToParcel. The constructor reads
        // it back with OrderQuantityItem.CREATOR.
        dest.writeTypedList(orderBuyQuantities);
        dest.writeTypedList(orderSellQuantities);
        dest.writeString(reservedL3b);
        dest.writeString(reservedN3);
        dest.writeString(reservedO3b);
        dest.writeString(reservedP3b);
        dest.writeString(reservedQ3);
        dest.writeString(reservedR3);
        dest.writeString(reservedS3b);
        dest.writeString(reservedT3b);
        dest.writeString(reservedU3b);
        // From here on, inherited fields are written between fields of this class, mirroring the
        // constructor.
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
        dest.writeString(changeSign);
        dest.writeString(changePercentText);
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
        dest.writeString(changeValue);
        dest.writeString(rawValue);
        dest.writeString(state);
        dest.writeString(bid);
        dest.writeString(ask);
        dest.writeString(previousPrice);
        dest.writeString(timeText);
        dest.writeString(dateText);
        dest.writeString(turnover);
        dest.writeString(totalVolume);
        dest.writeString(extraA);
        dest.writeString(reservedV3b);
        dest.writeString(reservedW3b);
        dest.writeString(reservedX3b);
        dest.writeString(reservedY3b);
        dest.writeString(reservedM3);
        dest.writeString(extraValue);
        dest.writeString(monthRef);
        dest.writeString(yearRef);
        dest.writeString(lastMonthRef);
        dest.writeString(lastYearRef);
        // The map goes through Java serialization. The constructor casts it back to
        // ConcurrentHashMap<String, String>.
        dest.writeSerializable(extras);
        dest.writeString(reservedD4);
        dest.writeString(reservedE4);
        dest.writeString(reservedF4);
        dest.writeString(reservedG4);
        dest.writeString(reservedH4);
        dest.writeString(reservedI4);
        dest.writeString(reservedJ4);
        dest.writeString(reservedK4);
        dest.writeString(reservedL4);
        dest.writeString(reservedM4);
        dest.writeString(optionJson);
        // A null array is written as null and comes back null, keeping a cleared band cleared.
        dest.writeStringArray(optionValues);
        dest.writeStringArray(optionRefs);
        dest.writeString(reservedQ4);
        dest.writeString(reservedR4);
        dest.writeString(reservedS4);
        dest.writeString(reservedT4);
        dest.writeString(reservedU4);
        dest.writeString(reservedV4);
    }
}
