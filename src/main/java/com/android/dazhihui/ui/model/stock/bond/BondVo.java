/*
 * Holds the latest bond quote packets for one StockVo and turns them into display text. Each
 * packet type has its own slot. Update methods ignore null, store the first packet they get, and
 * for the paged types (3353, 3356, 3357, 3358, 3373) merge later packets into the stored one. The
 * needRequestMore methods report count below total so the caller keeps fetching pages; getBond3353
 * and getBond3356 return a packet only once count equals total. onDealTypeChange drops the packets
 * that depend on the deal type, and the static helpers turn codes and scaled numbers into labels,
 * showing "--" for absent values.
 */
package com.android.dazhihui.ui.model.stock.bond;

import android.text.TextUtils;

import com.android.dazhihui.ui.model.stock.RangeDisplayData;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.stockchart.bond.left.MoveManager;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;
import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.util.StockChartDetails;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BondVo {
    /**
     * Used by fillRangeData as the number of rows in one half of the price ladder.
     */
    private static final int DIGITAL_COUNT_WAN = 5;
    /**
     * Placeholder text returned by most formatters when the value is zero, negative or unknown.
     */
    private static final String EMPTY = "--";
    private static final int FIVE_RANGE_ITEM_COUNT = 10;
    private static final long TIMES_SECOND_TO_MILLISECOND = 1000;
    private static final int UNIT_WAN = 10000;
    private static final int UNIT_YI = 100000000;
    /**
     * Keeps at most one fractional digit; formatVolume uses it for values in the wan range.
     */
    private static final DecimalFormat VOLUME = new DecimalFormat(".#");
    private static final DecimalFormat RATE = new DecimalFormat("0.00");
    private static final DecimalFormat YIELD_RATE = new DecimalFormat("0.0000%");
    /**
     * Shared with the caller; onDealTypeChange also writes the current deal type into it.
     */
    public final StockVo stockVo;
    private Bond3352 bond3352;
    private Bond3353 bond3353;
    /**
     * The only slot for 3354 packets, replaced whole by each non-null update3354.
     */
    private Bond3354 right3354;
    private Bond3355 bond3355;
    private Bond3356 bond3356;
    private Bond3357 bond3357;
    private Bond3358 bond3358;
    private Bond3360 bond3360;
    private Bond3372 bond3372;
    /**
     * buy3373 collects 3373 packets of type 3 and sell3373 those of types 0 to 2; see update3373.
     */
    private Bond3373 buy3373;
    private Bond3373 sell3373;
    private Bond3374 bond3374;
    /**
     * Rebuilt by updateDealData only when the query scope or deal type differs from the one it was
     * built for.
     */
    private BaseLeftData leftDealData;
    /**
     * Stays 0 until setMarketDate receives a positive date, and isDateChanged reports false while
     * it is 0.
     */
    private int marketDate;
    /**
     * Starts as null, so the first onDealTypeChange call with a non-null type clears the
     * deal-dependent packets.
     */
    private InteractionType bondDeal;

    public BondVo(StockVo stockVo) {
        this.stockVo = stockVo;
        this.bondDeal = null;
        Functions.debug("DebugBondQuote", "BondVo create current:" + stockVo.bondDeal);
    }

    public void cleanMinData() {
        this.stockVo.cleanMinData();
    }

    /**
     * Drops the level-2 packets and 3360 as well; 3357, 3358, leftDealData and marketDate are
     * kept.
     */
    public void clearData() {
        clearLevel2Data();
        this.bond3360 = null;
    }

    /**
     * Leaves 3357, 3358 and 3360 in place, so those survive a level-2 reset.
     */
    public void clearLevel2Data() {
        this.bond3352 = null;
        this.bond3353 = null;
        this.right3354 = null;
        this.bond3355 = null;
        this.bond3356 = null;
        this.bond3372 = null;
        this.buy3373 = null;
        this.sell3373 = null;
        this.bond3374 = null;
    }

    /**
     * With ten labels, ladder rows 0 to 9 go to slots 0 to 9 in order. Any other label count uses
     * a 20-slot layout that mixes the level-2 ladder with the five-level ladder, so the prices,
     * volumes and priceColors arrays must then hold at least 20 entries. Rows the source array
     * lacks leave their slots untouched, so earlier text stays.
     */
    public void fillRangeData(RangeDisplayData data) {
        int i = 0;
        int i2 = 0;
        if (data.labels.length == FIVE_RANGE_ITEM_COUNT) {
            int cp = this.stockVo.getCp();
            int decimalLen = this.stockVo.getmDecimalLen();
            int i3 = 0;
            int[][] mFiveRange = this.stockVo.getMinFiveRange();
            // A missing ladder counts as empty: no slot is written and none is cleared.
            if (mFiveRange == null) {
                mFiveRange = new int[0][];
            }
            // Rows 0 to 4 go to slots 0 to 4. Each row holds a price in column 0 and a volume in
            // column 1, and the price colour compares the row price with cp.
            while (i3 < DIGITAL_COUNT_WAN) {
                if (i3 < mFiveRange.length) {
                    data.prices[i3] = NumberFormatter.formatPrice(mFiveRange[i3][0], decimalLen);
                    data.volumes[i3] = NumberFormatter.formatVolume(mFiveRange[i3][1]);
                    data.priceColors[i3] = NumberFormatter.getPriceColor(mFiveRange[i3][0], cp);
                }
                i3++;
            }
            // Rows 5 to 9 go to slots 5 to 9.
            while (i < DIGITAL_COUNT_WAN) {
                int index = i + DIGITAL_COUNT_WAN;
                if (index < mFiveRange.length) {
                    data.prices[index] = NumberFormatter.formatPrice(mFiveRange[index][0], decimalLen);
                    data.volumes[index] = NumberFormatter.formatVolume(mFiveRange[index][1]);
                    data.priceColors[index] = NumberFormatter.getPriceColor(mFiveRange[index][0], cp);
                }
                i++;
            }
            return;
        }
        // 20-slot layout; both ladders default to empty when absent.
        int[][] mFiveRange2 = this.stockVo.getMinFiveRange();
        int[][] mLevel2Range = this.stockVo.getMinLevel2Range();
        int cp2 = this.stockVo.getCp();
        int decimalLen = this.stockVo.getmDecimalLen();
        if (mFiveRange2 == null) {
            mFiveRange2 = new int[0][];
        }
        if (mLevel2Range == null) {
            mLevel2Range = new int[0][];
        }
        int i4 = 0;
        // First pass: slots 0 to 4 take level-2 rows 0 to 4, and slots 5 to 9 take five-level rows
        // 0 to 4 (slot i4 reads row i4 - 5).
        while (i4 < FIVE_RANGE_ITEM_COUNT) {
            if (i4 < DIGITAL_COUNT_WAN) {
                if (i4 < mLevel2Range.length) {
                    data.prices[i4] = NumberFormatter.formatPrice(mLevel2Range[i4][0], decimalLen);
                    data.volumes[i4] = NumberFormatter.formatVolume(mLevel2Range[i4][1]);
                    data.priceColors[i4] = NumberFormatter.getPriceColor(mLevel2Range[i4][0], cp2);
                }
            } else {
                int index2 = i4 - 5;
                if (index2 < mFiveRange2.length) {
                    data.prices[i4] = NumberFormatter.formatPrice(mFiveRange2[index2][0], decimalLen);
                    data.volumes[i4] = NumberFormatter.formatVolume(mFiveRange2[index2][1]);
                    data.priceColors[i4] = NumberFormatter.getPriceColor(mFiveRange2[index2][0], cp2);
                }
            }
            i4++;
        }
        // Second pass: for i2 below 5, slot i2 + 10 takes five-level row i2 + 5 (i2 = 2 reads row
        // 7 into slot 12). For i2 of 5 to 9, slot i2 + 10 takes level-2 row i2, so slots 15 to 19
        // hold level-2 rows 5 to 9.
        while (i2 < FIVE_RANGE_ITEM_COUNT) {
            if (i2 < DIGITAL_COUNT_WAN) {
                int index3 = i2 + DIGITAL_COUNT_WAN;
                if (index3 < mFiveRange2.length) {
                    data.prices[index3 + DIGITAL_COUNT_WAN] = NumberFormatter.formatPrice(mFiveRange2[index3][0], decimalLen);
                    data.volumes[index3 + DIGITAL_COUNT_WAN] = NumberFormatter.formatVolume(mFiveRange2[index3][1]);
                    data.priceColors[index3 + DIGITAL_COUNT_WAN] = NumberFormatter.getPriceColor(mFiveRange2[index3][0], cp2);
                }
            } else if (i2 < mLevel2Range.length) {
                data.prices[i2 + 10] = NumberFormatter.formatPrice(mLevel2Range[i2][0], decimalLen);
                data.volumes[i2 + 10] = NumberFormatter.formatVolume(mLevel2Range[i2][1]);
                data.priceColors[i2 + 10] = NumberFormatter.getPriceColor(mLevel2Range[i2][0], cp2);
            }
            i2++;
        }
    }

    public Bond3352 getBond3352() {
        return this.bond3352;
    }

    /**
     * Returns the deal list only when every page has arrived. With count 40 and total 100 it
     * returns null, while getLatestBond3353 returns the partial list.
     */
    public Bond3353 getBond3353() {
        if (this.bond3353 != null && this.bond3353.count == this.bond3353.total) {
            return this.bond3353;
        }
        return null;
    }

    public Bond3354 getBond3354(boolean right) {
        return this.right3354;
    }

    public Bond3355 getBond3355() {
        return this.bond3355;
    }

    /**
     * Same full-load rule as getBond3353, applied to the 3356 list; getLatestBond3356 skips the
     * check.
     */
    public Bond3356 getBond3356() {
        if (this.bond3356 != null && this.bond3356.count == this.bond3356.total) {
            return this.bond3356;
        }
        return null;
    }

    public Bond3357 getBond3357() {
        return this.bond3357;
    }

    public Bond3358 getBond3358() {
        return this.bond3358;
    }

    public Bond3360 getBond3360() {
        return this.bond3360;
    }

    public Bond3372 getBond3372() {
        return this.bond3372;
    }

    public Bond3374 getBond3374() {
        return this.bond3374;
    }

    public Bond3373 getBuy3373() {
        return this.buy3373;
    }

    public BaseLeftData getDealData() {
        return this.leftDealData;
    }

    /**
     * -1 means no deal list is held yet; otherwise the start position comes from the stored 3353
     * packet.
     */
    public int getDealPosition() {
        if (this.bond3353 != null) {
            return this.bond3353.getStartPosition();
        }
        return -1;
    }

    /**
     * Passes the deal type to the 3360 item to get a state code, then labels it with
     * formatDealState; returns "--" when 3360 or its item is absent.
     */
    public String getDealState(InteractionType bondDeal) {
        if (!(this.bond3360 == null || this.bond3360.item == null)) {
            return formatDealState(this.bond3360.item.getDealState(bondDeal));
        }
        return EMPTY;
    }

    /**
     * Looks up the field in the 3360 item, or returns "--" when none is held.
     */
    public String getDetail(String field) {
        if (!(this.bond3360 == null || this.bond3360.item == null)) {
            return this.bond3360.item.getDetail(field);
        }
        return EMPTY;
    }

    public Bond3353 getLatestBond3353() {
        return this.bond3353;
    }

    public Bond3356 getLatestBond3356() {
        return this.bond3356;
    }

    public int getMatchDealPosition() {
        if (this.bond3357 != null) {
            return this.bond3357.getStartPosition();
        }
        return -1;
    }

    public int getQuotePosition() {
        if (this.bond3356 != null) {
            return this.bond3356.getStartPosition();
        }
        return -1;
    }

    public Bond3373 getSell3373() {
        return this.sell3373;
    }

    /**
     * True only when both the stored and the given date are positive and differ. For example,
     * stored 0 and given a positive date gives false.
     */
    public boolean isDateChanged(int date) {
        if (this.marketDate <= 0 || date <= 0 || date == this.marketDate) {
            return false;
        }
        return true;
    }

    /**
     * Stays true while fewer items than total have been received. Paired with getBond3353, the
     * caller requests pages until this turns false, and the full list then becomes visible.
     */
    public boolean needRequestMoreDealData() {
        return this.bond3353 != null && this.bond3353.count < this.bond3353.total;
    }

    public boolean needRequestMoreMatchDealData() {
        return this.bond3357 != null && this.bond3357.count < this.bond3357.total;
    }

    public boolean needRequestMoreQuoteData() {
        return this.bond3356 != null && this.bond3356.count < this.bond3356.total;
    }

    /**
     * A different deal type (including the first non-null one) clears 3353, 3354, 3356 and 3358;
     * 3357, 3360 and the level-2 ask and bid lists are kept.
     */
    public void onDealTypeChange(InteractionType bondDeal) {
        if (bondDeal != this.bondDeal) {
            this.bond3353 = null;
            this.right3354 = null;
            this.bond3356 = null;
            this.bond3358 = null;
        }
        // Mirrored into stockVo so code reading the stock sees the same deal type.
        this.stockVo.bondDeal = bondDeal;
        Functions.debug("DebugBondQuote", "BondVo onDealTypeChange previous:" + this.bondDeal + ",current:" + bondDeal);
        this.bondDeal = bondDeal;
    }

    public void setBond3353(Bond3353 bond3353) {
        this.bond3353 = bond3353;
    }

    public void setBond3372(Bond3372 bond3372) {
        this.bond3372 = bond3372;
    }

    public void setBond3374(Bond3374 bond3374) {
        this.bond3374 = bond3374;
    }

    /**
     * Zero or negative dates are ignored, so a bad packet cannot erase a known market date.
     */
    public void setMarketDate(int marketDate) {
        if (marketDate > 0) {
            this.marketDate = marketDate;
        }
    }

    public void update3352(Bond3352 bond3352) {
        if (bond3352 != null) {
            this.bond3352 = bond3352;
        }
    }

    /**
     * The first packet becomes the held object and later ones merge into it in place, so anyone
     * holding the earlier reference sees the merged list.
     */
    public void update3353(Bond3353 bond3353) {
        if (bond3353 != null) {
            if (this.bond3353 == null) {
                this.bond3353 = bond3353;
            } else {
                this.bond3353.update(bond3353);
            }
        }
    }

    public void update3354(Bond3354 bond3354, InteractionType dealType, boolean isZH) {
        if (bond3354 != null) {
            this.right3354 = bond3354;
        }
    }

    public void update3355(Bond3355 bond3355) {
        if (bond3355 != null) {
            this.bond3355 = bond3355;
        }
    }

    public void update3356(Bond3356 bond3356) {
        if (bond3356 != null) {
            if (this.bond3356 == null) {
                this.bond3356 = bond3356;
            } else {
                this.bond3356.update(bond3356);
            }
        }
    }

    public void update3357(Bond3357 bond3357) {
        if (bond3357 != null) {
            if (this.bond3357 == null) {
                this.bond3357 = bond3357;
            } else {
                this.bond3357.update(bond3357);
            }
        }
    }

    /**
     * Stores or merges as the other paged types do, then validates the held packet against the
     * offset used for the request.
     */
    public void update3358(Bond3358 bond3358, int requestOffset) {
        if (bond3358 != null) {
            if (this.bond3358 == null) {
                this.bond3358 = bond3358;
            } else {
                this.bond3358.update(bond3358);
            }
            if (this.bond3358 != null) {
                this.bond3358.checkValid(requestOffset);
            }
        }
    }

    public void update3360(Bond3360 bond3360) {
        if (bond3360 != null) {
            this.bond3360 = bond3360;
        }
    }

    /**
     * Types 0, 1 and 2 merge into the sell list and type 3 into the buy list; any other type is
     * dropped.
     */
    public void update3373(Bond3373 bond) {
        if (bond != null) {
            if (bond.getType() == 0 || bond.getType() == 1 || bond.getType() == 2) {
                if (this.sell3373 == null) {
                    this.sell3373 = bond;
                } else {
                    this.sell3373.update(bond);
                }
            } else if (bond.getType() == 3) {
                if (this.buy3373 == null) {
                    this.buy3373 = bond;
                } else {
                    this.buy3373.update(bond);
                }
            }
        }
    }

    /**
     * Reuses the existing left deal data unless the scope or deal type changed, notifies the move
     * manager, then computes max and min over the visible window only.
     */
    public void updateDealData(QueryScope bondMode, InteractionType dealType, MoveManager moveManager) {
        if (this.leftDealData == null || this.leftDealData.dealType != dealType || this.leftDealData.bondMode != bondMode) {
            this.leftDealData = BaseLeftData.getDealData(bondMode, dealType, this);
        }
        moveManager.onDataChange(this.leftDealData);
        // Window length is the smaller of the items left after start and the display size. For
        // example, 100 items, start 90 and displayPoint 30 give min(10, 30) = 10.
        this.leftDealData.calcMaxAndMin(moveManager.getStart(), Math.min(this.leftDealData.getItemCount() - moveManager.getStart(), moveManager.getDisplayPoint()));
    }

    /**
     * Codes 1 to 6 map to trading method labels; anything else returns "--".
     */
    public static String formatBondDealType(int bondDealType) {
        switch (bondDealType) {
            case 1:
                return "匹配方式";
            case 2:
                return "协商方式";
            case 3:
                return "点击方式";
            case 4:
                return "询价方式";
            case 5:
                return "竞价方式";
            case 6:
                return "意向方式";
            default:
                return EMPTY;
        }
    }

    public static String getBiddingType(int typeId) {
        switch (typeId) {
            case 1:
                return "单一主体中标";
            case 2:
                return "多主体单一价格中标";
            case 3:
                return "多主体多重价格中标";
            default:
                return EMPTY;
        }
    }

    public static String formatSettlementType(int type) {
        switch (type) {
            case 103:
                return "多边净额";
            case 104:
                return "逐笔全额";
            default:
                return EMPTY;
        }
    }

    public static String formatSettlementPeriod(long period) {
        if (period >= 0) {
            return "T+" + period;
        }
        return EMPTY;
    }

    /**
     * Codes 5 and 6 share one label; codes outside 1 to 13 return "--".
     */
    public static String formatDealState(int type) {
        switch (type) {
            case 1:
                return "开盘前";
            case 2:
                return "开盘集合竞价";
            case 3:
                return "连续交易";
            case 4:
                return "收盘集合竞价";
            case 5:
            case 6:
                return "熔断";
            case 7:
                return "已闭市";
            case 8:
                return "休市";
            case 9:
                return "盘后交易";
            case 10:
                return "波动性中政";
            case 11:
                return "临时停牌";
            case 12:
                return "全天停牌";
            case 13:
                return "停牌";
            default:
                return EMPTY;
        }
    }

    /**
     * Input is in seconds and is multiplied by 1000 for Date. The output shows hours and minutes
     * in the device's default time zone; zero or negative input gives "--".
     */
    public static String formatTime(long unixTime) {
        if (unixTime <= 0) {
            return EMPTY;
        }
        return new SimpleDateFormat("HH:mm", Locale.CHINESE).format(new Date(TIMES_SECOND_TO_MILLISECOND * unixTime));
    }

    /**
     * Only zero maps to "--"; any other value is printed as its digits unchanged.
     */
    public static String formatDate(long yyyyMMdd) {
        return yyyyMMdd == 0 ? EMPTY : String.valueOf(yyyyMMdd);
    }

    /**
     * Zero means no price; other values are scaled by the number of decimals cp.
     */
    public static String formatPrice(long price, int cp) {
        if (price == 0) {
            return EMPTY;
        }
        return NumberFormatter.formatLongPrice(price, cp);
    }

    /**
     * Divides by 10^cp and keeps two decimals. For example, rate 345 with cp 2 gives "3.45%".
     */
    public static String formatRate(long rate, int cp) {
        if (rate == 0) {
            return EMPTY;
        }
        return RATE.format(((double) rate) / Math.pow(10.0d, (double) cp)) + "%";
    }

    /**
     * The yield is scaled by one million. For example, 3450000 gives "3.45".
     */
    public static String formatYield(long yield) {
        if (yield == 0) {
            return EMPTY;
        }
        return RATE.format(((double) yield) / 1000000.0d);
    }

    public static String formatYieldRate(long yield, int cp) {
        if (yield == 0 && cp == 0) {
            return EMPTY;
        }
        return YIELD_RATE.format(((double) cp) / 1000000.0d);
    }

    /**
     * Converts days to years with two decimals. For example, 730 gives "2.00".
     */
    public static String formatYear(long days) {
        if (days == 0) {
            return EMPTY;
        }
        return String.format("%.2f", new Object[]{Float.valueOf((((float) days) * 1.0f) / 365.0f)});
    }

    /**
     * Formats in wan units first. When that text is five or more characters long, it is rescaled
     * by StockChartDetails.formatWan and suffixed with the yi unit; otherwise it gets the wan
     * unit.
     */
    public static String formatAmount(long amount) {
        if (amount == 0) {
            return EMPTY;
        }
        String amounMyunit = NumberFormatter.formatToWan(amount);
        if (amounMyunit.length() >= 5) {
            return StockChartDetails.formatWan(amounMyunit, false) + "亿";
        }
        return amounMyunit + "万";
    }

    /**
     * Values from 10000 up to 100000000 become wan with one decimal (25000 gives "2.5万"). Values
     * of 100000000 and above use integer division by yi, so 250000000 gives "2亿". Zero gives "--"
     * and smaller values print as plain digits.
     */
    public static String formatVolume(long volume) {
        if (volume < UNIT_WAN || volume >= UNIT_YI) {
            if (volume >= UNIT_YI) {
                return (volume / UNIT_YI) + "亿";
            }
        } else {
            return VOLUME.format((1.0f * ((float) volume)) / 10000.0f) + "万";
        }
        if (volume == 0) {
            return EMPTY;
        }
        return String.valueOf(volume);
    }

    /**
     * Multiplies volume by price, divides by 10^cp and truncates. Below 10000 the result prints as
     * is, below 100000000 in wan, above that in yi. For example, volume 100, price 12345 and cp 2
     * give 12345, which prints as "1.23万".
     */
    public static String formatAmount(long volume, long i, int cp) {
        if (volume == 0 || i == 0) {
            return EMPTY;
        }
        long dealAmount = (long) (((double) (volume * i)) / Math.pow(10.0d, (double) cp));
        if (dealAmount < UNIT_WAN) {
            return String.valueOf(dealAmount);
        }
        if (dealAmount < UNIT_YI) {
            return RATE.format(((double) dealAmount) / 10000.0d) + "万";
        }
        return RATE.format((((double) dealAmount) / 10000.0d) / 10000.0d) + "亿";
    }

    /**
     * Empty or non-numeric input leaves t at 0 (the parse error is only printed), so it falls to
     * "--"; codes 1 to 4 map to subject labels.
     */
    public static String formatSubjectType(String type) {
        int t = 0;
        try {
            if (!TextUtils.isEmpty(type)) {
                t = Integer.parseInt(type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (t) {
            case 1:
                return "自营";
            case 2:
                return "资管";
            case 3:
                return "机构经纪";
            case 4:
                return "个人经纪";
            default:
                return EMPTY;
        }
    }

    /**
     * Unlike the other formatters, an unknown code returns an empty string, not "--".
     */
    public static String formatUrbanInvestment(int type) {
        switch (type) {
            case 0:
                return "否";
            case 1:
                return "是";
            case 2:
                return "全部";
            default:
                return "";
        }
    }

    /**
     * Days divided by 365 with two decimals plus the year unit. For example, 548 gives "1.50年".
     */
    public static String formatLeftPeriod(long days) {
        if (days > 0) {
            return RATE.format(((double) days) / 365.0d) + "年";
        }
        return EMPTY;
    }

    /**
     * Scales by cp, parses back to a float and reprints with two decimals plus the yi unit; any
     * exception on the way falls through to "--".
     */
    public static String formatMainBalance(long principalBalance, int cp) {
        if (principalBalance > 0) {
            try {
                return String.format("%.2f", new Object[]{Float.valueOf(Functions.toFloat(QuoteFormatter.formatFixedLong(principalBalance, cp)))}) + "亿";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return EMPTY;
    }

    public static String formatBalance(long price, int cp) {
        if (price > 0) {
            return QuoteFormatter.formatFixedLong(price, cp) + "亿";
        }
        return EMPTY;
    }

    /**
     * The value is in units of 1/10000 year. For example, 35000 gives "3.50年"; zero or less gives
     * "--".
     */
    public static String formatBondPeriod(long time) {
        double period = ((double) time) / 10000.0d;
        if (period > 0.0d) {
            return RATE.format(period) + "年";
        }
        return EMPTY;
    }

    /**
     * Reads the first two letters, ignoring case: BH and SH give 1, BZ and SZ give 2, and anything
     * else, including strings shorter than two characters, gives 0.
     */
    public static int getBondMarket(String secuid) {
        if (secuid.length() < 2) {
            return 0;
        }
        String market = secuid.substring(0, 2).toUpperCase();
        char c = 65535;
        // Each hash code is checked with equals to select its two-letter prefix; c stays 65535 for
        // unknown prefixes and reaches the default branch.
        switch (market.hashCode()) {
            case 2118:
                if (market.equals("BH")) {
                    c = 0;
                    break;
                }
                break;
            case 2136:
                if (market.equals("BZ")) {
                    c = 2;
                    break;
                }
                break;
            case 2645:
                if (market.equals("SH")) {
                    c = 1;
                    break;
                }
                break;
            case 2663:
                if (market.equals("SZ")) {
                    c = 3;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
            case 1:
                return 1;
            case 2:
            case 3:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Codes 0, 1 and 9 have labels; any other byte returns "--".
     */
    public static String formatValuation(byte valuationType) {
        switch (valuationType) {
            case 0:
                return "净价";
            case 1:
                return "全价";
            case 9:
                return "无披露";
            default:
                return EMPTY;
        }
    }
}
