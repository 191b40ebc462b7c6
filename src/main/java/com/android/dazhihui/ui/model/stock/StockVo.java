/*
 * Gathers the quote, minute-chart, K-line and extension data for one security. Protocol handlers
 * outside this class write through the setters, and chart and detail code reads through the
 * getters. Only name, code, type and loanable pass through a Parcel or the copy constructor, so
 * every other field starts empty in the receiving instance. Several sub-objects are created lazily
 * in synchronized getters and given this so they can read its fields back, while others are final
 * and created with the instance. Limit prices, commission ratio, turnover and market value are
 * computed on demand from mData2939, minFiveRange, zxj and mDecimalLen.
 */
package com.android.dazhihui.ui.model.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 一只证券的行情数据：代码名称（2939 静态数据）、实时行情与五档（2940）、分时（2942）和 K 线（2944）。
 * 价格均为整数，单位 10^-mDecimalLen。
 */
public class StockVo implements Parcelable {
    private String name;
    private String code;
    private int type;
    private boolean loanable;

    // 2939
    private StockStatic stockStatic;
    /**
     * Raw 2939 values read by index: [2] multiplies share counts, [4] and [5] are the limit-up and
     * limit-down prices, and [6] and [7] are the circulating and total shares. While the array is
     * null, each of those getters returns 0.
     */
    private int[] mData2939;
    private int mDecimalLen;
    private int cp;
    private int reallyCp;
    /**
     * Starts at 1, and setUnit keeps it positive, so code that divides by the unit never sees
     * zero.
     */
    private int unit = 1;
    private String riseLimit;
    private String downLimit;
    private int mStockStatus;
    private int stockExtendRank;
    private int mRatioAH;
    private String mCodeAH;
    private short mTraderNumber;
    private char mTransferType;
    /**
     * Bit 2 drives isProfit and bit 3 drives isVoteDifference; setStockExtendedStatus also
     * recomputes isKStock and isCyb from this value.
     */
    private long stockExtendedStatus;
    private short delayMinutes;
    private char stockDealState;

    // 2940
    private int ccTag;
    /**
     * Scaled like the other prices; getCurrentValue, getZf, getZfValue and worth all read it
     * together with mDecimalLen.
     */
    private int zxj;
    private int mOp;
    private int mUp;
    private int mDp;
    private long mVol;
    private int mTotalAmount;
    private long mNpVol;
    private int mXsVol;
    private int mJj;
    private int mJs;
    private int mCc;
    private int mZc;
    private int mLb;
    private int[] deals2940;
    /**
     * Rows are read as [price, volume]. getmWb sums column 1, treating the first half of the rows
     * as the sell side and the rest as the buy side.
     */
    private int[][] minFiveRange;
    private BuySellPriceVolume buySellPriceVolume;

    // 2942
    private int minIndex;
    private int minTotalPoint;
    /**
     * getLastVol reads only row minLength - 1, so the rows counted by minLength are the ones
     * treated as filled.
     */
    private int[][] minData;
    private int minLength;
    private int minOffset;
    private long[] minTradeVolum;
    private int[] minTime;
    private int minFirstOpen;
    private int latestClose;
    private int[] mAveragePrice;
    private int[] currentData;
    private int[] tradeVolum;
    private int mMaxVol;
    private int drawMax;
    private int drawMin;
    /**
     * Final and public, so callers write its three fields directly; the holder object itself is
     * never replaced.
     */
    public final ApiDoubleVol mApiDoubleVol = new ApiDoubleVol();

    // 2944
    private int[][] kData;
    private long[] kVolData;
    private long[] kAmountData;
    private int[][] prototypeKData;
    private long[] prototypeKVolData;
    private int kIndexDay;
    private int kNowDay;
    private int issuePrice;

    /** 分时图上标出的位置：最高价所在点和两个拐点。 */
    public static class ApiDoubleVol {
        public int dayHight;
        public int firstTpPosition;
        public int secondTpPosition;
    }

    public StockVo() {
    }

    /**
     * Fills only the identity fields, so all quote data stays at its defaults until the setters
     * run.
     */
    public StockVo(String name, String code, int type, boolean loanable) {
        this.name = name;
        this.code = code;
        this.type = type;
        this.loanable = loanable;
    }

    /** 在界面之间传递时只带代码、名称、类型和融资融券标记，行情由打开的界面重新请求。 */
    protected StockVo(Parcel in) {
        // The reads must match writeToParcel exactly: name, code, type, then one byte where any
        // non-zero value means loanable. Java evaluates arguments left to right, so the two
        // strings are taken in the order they were written.
        this(in.readString(), in.readString(), in.readInt(), in.readByte() != 0);
    }

    /**
     * Both factories go through the Parcel constructor, so every unparcelled object carries only
     * the four identity fields.
     */
    public static final Creator<StockVo> CREATOR = new Creator<StockVo>() {
        @Override
        public StockVo createFromParcel(Parcel in) {
            return new StockVo(in);
        }

        @Override
        public StockVo[] newArray(int size) {
            return new StockVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeInt(type);
        // Written as 1 or 0 and read back as non-zero, so loanable survives the round trip; no
        // other field is written.
        dest.writeByte((byte) (loanable ? 1 : 0));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStockName() {
        return name;
    }

    public void setStockName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getStockCode() {
        return code;
    }

    public void setStockCode(String code) {
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** 市场类型，由代码前缀得出（见 Functions.getMarketType）。 */
    public int getMarketType() {
        // Not stored: it is worked out from code on every call, so setStockCode also changes the
        // market type.
        return Functions.getMarketType(code);
    }

    public boolean isLoanable() {
        return loanable;
    }

    public void setLoanable(boolean loanable) {
        this.loanable = loanable;
    }

    // ---- 2939 ----

    public StockStatic getStockStatic() {
        return stockStatic;
    }

    public void setStockStatic(StockStatic stockStatic) {
        this.stockStatic = stockStatic;
    }

    public int[] getmData2939() {
        return mData2939;
    }

    public void setmData2939(int[] data) {
        this.mData2939 = data;
    }

    public int getmDecimalLen() {
        return mDecimalLen;
    }

    public void setmDecimalLen(int decimalLen) {
        this.mDecimalLen = decimalLen;
    }

    /** 昨收。 */
    public int getCp() {
        return cp;
    }

    public void setCp(int cp) {
        this.cp = cp;
    }

    public void setReallyCp(int reallyCp) {
        this.reallyCp = reallyCp;
    }

    public int getReallyCp() {
        return reallyCp;
    }

    /** 成交量单位（每手股数）；未知时为 1。 */
    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        // setUnit(0) and setUnit(-5) both store 1, while setUnit(100) stores 100.
        this.unit = unit <= 0 ? 1 : unit;
    }

    public String getRiseLimit() {
        return riseLimit;
    }

    public void setRiseLimit(String riseLimit) {
        this.riseLimit = riseLimit;
    }

    public String getDownLimit() {
        return downLimit;
    }

    public void setDownLimit(String downLimit) {
        this.downLimit = downLimit;
    }

    public int getmStockStatus() {
        return mStockStatus;
    }

    public void setmStockStatus(int status) {
        this.mStockStatus = status;
    }

    public int getStockExtendRank() {
        return stockExtendRank;
    }

    public void setStockExtendRank(int rank) {
        this.stockExtendRank = rank;
    }

    public int getmRatioAH() {
        return mRatioAH;
    }

    public void setmRatioAH(int ratioAH) {
        this.mRatioAH = ratioAH;
    }

    public String getmCodeAH() {
        return mCodeAH;
    }

    public void setmCodeAH(String codeAH) {
        this.mCodeAH = codeAH;
    }

    public short getmTraderNumber() {
        return mTraderNumber;
    }

    public void setmTraderNumber(short traderNumber) {
        this.mTraderNumber = traderNumber;
    }

    public char getmTransferType() {
        return mTransferType;
    }

    public void setmTransferType(char transferType) {
        this.mTransferType = transferType;
    }

    public long getStockExtendedStatus() {
        return stockExtendedStatus;
    }

    public void setStockExtendedStatus(long status) {
        this.stockExtendedStatus = status;
        // Because the flags are refreshed here, a direct write to isKStock or isCyb is overwritten
        // the next time the status is set.
        this.isKStock = Functions.isKeChuang(status);
        this.isCyb = Functions.isChuangYe(status);
    }

    public short getDelayMinutes() {
        return delayMinutes;
    }

    public void setDelayMinutes(short delayMinutes) {
        this.delayMinutes = delayMinutes;
    }

    public char getStockDealState() {
        return stockDealState;
    }

    public void setStockDealState(char state) {
        this.stockDealState = state;
    }

    // ---- 2940 ----

    /** 2940 的查询类型；1 表示带持仓（结算、持仓、增仓）字段。 */
    public int getCCTag() {
        return ccTag;
    }

    public void setCCTag(int ccTag) {
        this.ccTag = ccTag;
    }

    /** 最新价。 */
    public int getZxj() {
        return zxj;
    }

    public void setZxj(int zxj) {
        this.zxj = zxj;
    }

    /** 最新价的显示文字（按小数位数）。 */
    public String getCurrentValue() {
        return com.android.dazhihui.util.QuoteFormatter.formatDecimal(zxj, mDecimalLen);
    }

    /** 涨幅：最新价相对昨收，带符号的百分数（如 "+1.23%"），无价时 "--"。 */
    public String getZf() {
        return com.android.dazhihui.util.QuoteFormatter.formatPercentChange(zxj, cp);
    }

    public int getmOp() {
        return mOp;
    }

    public void setmOp(int op) {
        this.mOp = op;
    }

    public int getmUp() {
        return mUp;
    }

    public void setmUp(int up) {
        this.mUp = up;
    }

    public int getmDp() {
        return mDp;
    }

    public void setmDp(int dp) {
        this.mDp = dp;
    }

    public long getmVol() {
        return mVol;
    }

    public void setmVol(long vol) {
        this.mVol = vol;
    }

    public int getmTotalAmount() {
        return mTotalAmount;
    }

    public void setmTotalAmount(int totalAmount) {
        this.mTotalAmount = totalAmount;
    }

    public long getmNpVol() {
        return mNpVol;
    }

    public void setmNpVol(long npVol) {
        this.mNpVol = npVol;
    }

    public int getmXsVol() {
        return mXsVol;
    }

    public void setmXsVol(int xsVol) {
        this.mXsVol = xsVol;
    }

    public int getmJj() {
        return mJj;
    }

    public void setmJj(int jj) {
        this.mJj = jj;
    }

    public int getmJs() {
        return mJs;
    }

    public void setmJs(int js) {
        this.mJs = js;
    }

    public int getmCc() {
        return mCc;
    }

    public void setmCc(int cc) {
        this.mCc = cc;
    }

    public int getmZc() {
        return mZc;
    }

    public void setmZc(int zc) {
        this.mZc = zc;
    }

    public int getmLb() {
        return mLb;
    }

    public void setmLb(int lb) {
        this.mLb = lb;
    }

    /** 2940 的报价对（价、量交替），前一半卖盘（卖五到卖一），后一半买盘（买一到买五）。 */
    public int[] get2940DealsData() {
        return deals2940;
    }

    public void set2940DealsData(int[] data) {
        this.deals2940 = data;
    }

    public void set2940DealsData(int[] data, int protocol) {
        // Stores the array exactly as the one-argument form does, whatever the protocol value is.
        set2940DealsData(data);
    }

    public int[][] getMinFiveRange() {
        return minFiveRange;
    }

    public void setMinFiveRange(int[][] range) {
        this.minFiveRange = range;
    }

    public BuySellPriceVolume getBuySellPriceVolume() {
        // Built on the first call and given this, so it reads the five-range data from this
        // object; later calls return the same instance.
        if (buySellPriceVolume == null) {
            buySellPriceVolume = new BuySellPriceVolume(this);
        }
        return buySellPriceVolume;
    }

    /** 五档变化后重算买卖盘合计与均价。 */
    public void resetDetailData(int type) {
        // Does nothing until getBuySellPriceVolume has created the object.
        if (buySellPriceVolume != null) {
            buySellPriceVolume.onFiveRangeChange();
        }
    }

    // ---- 2942 ----

    public int getMinIndex() {
        return minIndex;
    }

    public void setMinIndex(int minIndex) {
        this.minIndex = minIndex;
    }

    public int getMinTotalPoint() {
        return minTotalPoint;
    }

    public void setMinTotalPoint(int minTotalPoint) {
        this.minTotalPoint = minTotalPoint;
    }

    /** 分时点：[时间 hhmm, 价格, 均价, 成交量]（第 5 列为持仓量）。 */
    public int[][] getMinData() {
        return minData;
    }

    public void setMinData(int[][] minData) {
        this.minData = minData;
    }

    public int getMinLength() {
        return minLength;
    }

    /**
     * 主力成本（筹码分布）的一个时点：分时按分钟（hhmm）、K 线按日期记。本工程中没有描述这份回包（3010）的
     * 协议，也没有填这两张表的代码：图表查不到时显示“--”。
     */
    public static class Api3010Item {
        public int time;
        /** 价格小数位。 */
        public int delen;
        /** 获利比例（%）。 */
        public int profit_rate;
        public String averageCost;
        public String bigAverageCost;
        public String nineLowLimite;
        public String nineUpLimite;
        public String senvenLowLimite;
        public String senvenUpLimite;
        /** 主力动向：NumberFormatter.getResultText 的代码，大于 0 时有吸筹或派发。 */
        public int result;
        public long vol;
        public long amount;
        public int avPrice;
        public ArrayList<Api3010PriceItem> priceList;
    }

    /** 筹码分布的一档价格：该价位的筹码量与其中主力的量。 */
    public static class Api3010PriceItem {
        public int price;
        public int vol;
        public int bigVol;
    }

    /**
     * One map is keyed by hhmm minute for the minute chart and the other by date for the K chart;
     * looking up an absent key returns null.
     */
    private final HashMap<Integer, Api3010Item> minChart3010Items = new HashMap<>();
    private final HashMap<Integer, Api3010Item> kChart3010Items = new HashMap<>();

    public Api3010Item getMinChart3010Item(int time) {
        return minChart3010Items.get(time);
    }

    public Api3010Item getKChart3010Item(int date) {
        return kChart3010Items.get(date);
    }

    /** K 线显示区（自 kLineOffset 起）的最高价与最低价。 */
    public int getKChartMaxShowPrice() {
        int max = 0;
        // Scans kData, whose rows hold high in column 2 and low in column 3. A negative offset is
        // clamped to 0, and max starts at 0, so null or empty data gives 0. Highs of 1050, 1100
        // and 1080 from the offset give 1100.
        for (int i = Math.max(kLineOffset, 0); kData != null && i < kData.length; i++) {
            max = Math.max(max, kData[i][2]);
        }
        return max;
    }

    public int getKChartMinShowPrice() {
        // Integer.MAX_VALUE marks that no row was seen and is turned into 0. Lows of 980 and 1010
        // give 980.
        int min = Integer.MAX_VALUE;
        for (int i = Math.max(kLineOffset, 0); kData != null && i < kData.length; i++) {
            min = Math.min(min, kData[i][3]);
        }
        return min == Integer.MAX_VALUE ? 0 : min;
    }

    /** 相关股票（3214）的列表。 */
    private final java.util.ArrayList<Stock3214Vo> stock3214List = new java.util.ArrayList<>();

    public java.util.ArrayList<Stock3214Vo> getStock3214List() {
        return stock3214List;
    }

    /** 逐笔资金（资金先锋）的分时序列，指标服务推来。 */
    public ZhuBiDataVo mZhuBiDataVo = new ZhuBiDataVo();
    /** level2 分时指标：逐分钟的买卖量 [买, 卖]、DDX、成交差量（本工程中没有填它们的回包，全为 0）。 */
    private int[][] minBSVol;
    private int[] minDDX;
    private int[] minDealChaLiang;

    public int[][] getMinBSVol() {
        // Sized to the larger of minTotalPoint and minLength. Whenever the array is too short it
        // is replaced by a zeroed one, dropping earlier values, and it never shrinks. With
        // minTotalPoint 241 and minLength 120 it holds 241 rows of [buy, sell].
        if (minBSVol == null || minBSVol.length < Math.max(minTotalPoint, minLength)) {
            minBSVol = new int[Math.max(minTotalPoint, minLength)][2];
        }
        return minBSVol;
    }

    public int[] getMinDDX() {
        // Grows and resets by the same rule as getMinBSVol.
        if (minDDX == null || minDDX.length < Math.max(minTotalPoint, minLength)) {
            minDDX = new int[Math.max(minTotalPoint, minLength)];
        }
        return minDDX;
    }

    public int[] getMinDealChaLiang() {
        // Same sizing rule again, so all three level-2 arrays keep the same length.
        if (minDealChaLiang == null || minDealChaLiang.length < Math.max(minTotalPoint, minLength)) {
            minDealChaLiang = new int[Math.max(minTotalPoint, minLength)];
        }
        return minDealChaLiang;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public int getMinOffset() {
        return minOffset;
    }

    public void setMinOffset(int minOffset) {
        this.minOffset = minOffset;
    }

    public long[] getMinTradeVolum() {
        return minTradeVolum;
    }

    public void setMinTradeVolum(long[] volumes) {
        this.minTradeVolum = volumes;
    }

    public int[] getMinTime() {
        return minTime;
    }

    public void setMinTime(int[] minTime) {
        this.minTime = minTime;
    }

    public int getMinFirstOpen() {
        return minFirstOpen;
    }

    public void setMinFirstOpen(int minFirstOpen) {
        this.minFirstOpen = minFirstOpen;
    }

    public int getLatestColse() {
        return latestClose;
    }

    public void setLatestColse(int latestClose) {
        this.latestClose = latestClose;
    }

    public int[] getmAveragePrice() {
        return mAveragePrice;
    }

    public void setmAveragePrice(int[] averagePrice) {
        this.mAveragePrice = averagePrice;
    }

    public int[] getCurrentData() {
        return currentData;
    }

    public void setCurrentData(int[] currentData) {
        this.currentData = currentData;
    }

    public int[] getTradeVolum() {
        return tradeVolum;
    }

    public void setTradeVolum(int[] tradeVolum) {
        this.tradeVolum = tradeVolum;
    }

    public int getmMaxVol() {
        return mMaxVol;
    }

    public void setmMaxVol(int maxVol) {
        this.mMaxVol = maxVol;
    }

    /** 分时图纵轴的上下界。 */
    public void setStockDrawMaxMin(int max, int min) {
        // getMinChartMaxShowPrice and getMinChartMinShowPrice return these same two values.
        this.drawMax = max;
        this.drawMin = min;
    }

    public int getStockDrawMax() {
        return drawMax;
    }

    public int getStockDrawMin() {
        return drawMin;
    }

    /** 换日或换股时清空分时数据，下次从第 0 点起请求。 */
    public void cleanMinData() {
        // minTotalPoint, drawMax, drawMin, minFirstOpen and latestClose are not touched here and
        // keep their values across this call.
        minIndex = 0;
        minLength = 0;
        minOffset = 0;
        minData = null;
        minTradeVolum = null;
        minTime = null;
        mAveragePrice = null;
        currentData = null;
        tradeVolum = null;
        mMaxVol = 0;
    }

    // ---- 2944 ----

    /** K 线：[日期, 开, 高, 低, 收, 量/10000, 额/100, (持仓)]。 */
    public int[][] getKData() {
        return kData;
    }

    public void setKData(int[][] kData) {
        this.kData = kData;
    }

    public long[] getKVolData() {
        return kVolData;
    }

    public void setKVolData(long[] kVolData) {
        this.kVolData = kVolData;
    }

    public long[] getKAmountData() {
        return kAmountData;
    }

    public void setKAmountData(long[] kAmountData) {
        this.kAmountData = kAmountData;
    }

    public int[][] getPrototypeKData() {
        return prototypeKData;
    }

    public void setPrototypeKData(int[][] data) {
        this.prototypeKData = data;
    }

    public long[] getPrototypeKVolData() {
        return prototypeKVolData;
    }

    public void setPrototypeKVolData(long[] data) {
        this.prototypeKVolData = data;
    }

    /** 已加载的最早一根 K 线的日期；向前翻页时作为请求的起点。 */
    public int getKIndexDay() {
        return kIndexDay;
    }

    public void setKIndexDay(int day) {
        this.kIndexDay = day;
    }

    public int getKNowDay() {
        return kNowDay;
    }

    public void setKNowDay(int day) {
        this.kNowDay = day;
    }

    public int getIssuePrice() {
        return issuePrice;
    }

    public void setIssuePrice(int issuePrice) {
        this.issuePrice = issuePrice;
    }

    // ---- 各扩展包的数据（stockvo） ----

    private final Api2955_4416 api2955_4416Data = new Api2955_4416();
    /**
     * Created with the instance and never replaced, so callers can keep these references across
     * updates; the 3303 and 3313 holders receive this when they are built.
     */
    private final Api2990 api2990Data = new Api2990();
    private final Api2994 api2994Data = new Api2994();
    private final Api2206 api2206Data = new Api2206();
    private final Stock3304Vo stock3304Vo = new Stock3304Vo();
    private final Stock3314Vo stock3314Vo = new Stock3314Vo();
    private final Stock3303Vo stock3303Vo = new Stock3303Vo(this);
    private final Stock3313Vo stock3313Vo = new Stock3313Vo(this);
    private final java.util.List<int[]> minDealData = new java.util.ArrayList<>();
    /**
     * This class only holds the map; callers fill and read it through the returned reference.
     */
    private final java.util.Map<Integer, Integer> sanBanReferencesPriceMap = new java.util.HashMap<>();
    private DealTime dealTime;
    private int[][] minLevel2Range;
    private int[] hsZdNum;
    private long totalMarketValue;
    private long circulationValue;
    private int ztTradeValue;
    private int dtTradeValue;
    private String market;
    /** 盘后固定价格交易的点数，画在分时之后。 */
    int keChuangPoint;
    /** 盘后固定价格交易的买卖盘（10 行：价、量、比较色），由 3302 填写。 */
    int[][] keChuangPanHouFiveRange;

    /** 2955 的 4416 属性（StockBondRequestManager.handleApi2955 填写）。 */
    public static class Api2955_4416 {
        public int decLen;
        public int type;
        public int cp;
        public int kp;
        public int lp;
        public int up;
        public int dp;
        public int cje;
        public int wb;
        public int syl;
        public int sjl;
        public int zjlrDay;
        public int zjlcDay;
        public int zjlrDay5;
        public int zjlcDay5;
        public int zjcjeDay5;
        public int zjlrDay30;
        public int zjlcDay30;
        public int zjcjeDay30;
    }

    /** 2990 回购与财务数据（StockBondRequestManager.handleStockDetail 填写）；-1 表示无。 */
    public static class Api2990 {
        public int kyr = -1;
        public int kqr = -1;
        public int sjzyts = -1;
        public int jqjj = -1;
        public int jqzs = -1;
        public int jqjjbp = -1;
        public float ttmsyl;
        public float jtsyl;
    }

    /** 分级基金的 2994 数据，均为显示用文字。 */
    public static class Api2994 {
        public String hideProfit = "--";
        public String premiumPrice = "--";
        public String priceLeverage = "--";
        public String montherFundRealTimeValue = "--";
        public String upMontherFundRise = "--";
        public String downMontherFundDown = "--";
    }

    /** 2206 的均价、总市值与流通市值。 */
    public static class Api2206 {
        public int avgPrice;
        public int sumValue;
        public int sumCirculationValue;
    }

    public Api2955_4416 getApi2955_4416Data() {
        return api2955_4416Data;
    }

    public Api2990 getApi2990Data() {
        return api2990Data;
    }

    public Api2994 getApi2994Data() {
        return api2994Data;
    }

    public Api2206 getApi2206Data() {
        return api2206Data;
    }

    /**
     * These start as null and are created by their synchronized getters on first use.
     */
    private Stock3301Vo stock3301Vo;
    private Stock3302Vo stock3302Vo;
    private Stock3312Vo stock3312Vo;
    private Stock3329Vo stock3329Vo;
    private com.android.dazhihui.ui.model.stock.bond.BondVo bondVo;
    /** 债券行情页当前选的成交方式（BondVo 切换时写入）。 */
    public com.android.dazhihui.util.InteractionType bondDeal;

    /** 科创板盘后分时（3301）。 */
    public synchronized Stock3301Vo getStock3301Vo() {
        // The check and the creation both run under the instance lock, so two threads calling at
        // the same time get the same object.
        if (stock3301Vo == null) {
            stock3301Vo = new Stock3301Vo(this);
        }
        return stock3301Vo;
    }

    /** 科创板盘后行情（3302）。 */
    public synchronized Stock3302Vo getStock3302Vo() {
        if (stock3302Vo == null) {
            stock3302Vo = new Stock3302Vo(this);
        }
        return stock3302Vo;
    }

    /** 创业板盘后行情（3312）。 */
    public synchronized Stock3312Vo getStock3312Vo() {
        if (stock3312Vo == null) {
            stock3312Vo = new Stock3312Vo(this);
        }
        return stock3312Vo;
    }

    /** 可转债数据（3329）。 */
    public synchronized Stock3329Vo getStock3329Vo() {
        if (stock3329Vo == null) {
            stock3329Vo = new Stock3329Vo(this);
        }
        return stock3329Vo;
    }

    /** 同 {@link #getStock3329Vo()}。 */
    public Stock3329Vo getApi3329Data() {
        return getStock3329Vo();
    }

    // ---- 图下详情字段（ui.screen.stock.fillers）----
    private Stock3216Vo stock3216Vo;
    private Stock3217Vo stock3217Vo;

    /** GDR/CDR 的标的数据（3216）。 */
    public synchronized Stock3216Vo getmStock3216Vo() {
        // Created without a reference back to this object, unlike the 3301 and 3302 holders.
        if (stock3216Vo == null) {
            stock3216Vo = new Stock3216Vo();
        }
        return stock3216Vo;
    }

    /** CDR 的存托数据（3217）。 */
    public synchronized Stock3217Vo getStock3217Vo() {
        if (stock3217Vo == null) {
            stock3217Vo = new Stock3217Vo();
        }
        return stock3217Vo;
    }

    /** 涨停价（2939）。 */
    public int getmZt() {
        // Index 4 of the 2939 array; before setmData2939 has been called it returns 0.
        return mData2939 == null ? 0 : mData2939[4];
    }

    /** 跌停价（2939）。 */
    public int getmDt() {
        return mData2939 == null ? 0 : mData2939[5];
    }

    /** 流通股数：2939 的流通股乘以单位。 */
    public long getmFlowStockNum() {
        // A circulating count of 50000 at index 6 and a multiplier of 100 at index 2 give
        // 5,000,000.
        return mData2939 == null ? 0 : com.android.dazhihui.ui.widget.stockchart.NumberFormatter.toLong(mData2939[6]) * mData2939[2];
    }

    /** 总股本：2939 的总股本乘以单位。 */
    public long getmTotalStock() {
        // Same calculation as getmFlowStockNum, but using index 7.
        return mData2939 == null ? 0 : com.android.dazhihui.ui.widget.stockchart.NumberFormatter.toLong(mData2939[7]) * mData2939[2];
    }

    /** 委比（万分之一）：五档买量减卖量，占两者之和。 */
    public int getmWb() {
        if (minFiveRange == null || minFiveRange.length == 0) {
            return 0;
        }
        long sell = 0;
        long buy = 0;
        // half rounds down, so with an odd number of rows the middle row falls in the buy half.
        int half = minFiveRange.length / 2;
        for (int i = 0; i < minFiveRange.length; i++) {
            if (i < half) {
                sell += minFiveRange[i][1];
            } else {
                buy += minFiveRange[i][1];
            }
        }
        // Sell 300 and buy 700 give (700 - 300) * 10000 / 1000 = 4000, that is 40.00%. When both
        // sides are zero it returns 0 instead of dividing by zero, and the product is taken in
        // long before the cast back to int.
        return buy + sell == 0 ? 0 : (int) ((buy - sell) * 10000L / (buy + sell));
    }

    /** 换手率（万分之一）：成交量占流通股。 */
    public int getmHs() {
        long flow = getmFlowStockNum();
        // A volume of 50,000 against 5,000,000 circulating shares gives 100, that is 1.00%. With
        // no share data it returns 0.
        return flow == 0 ? 0 : (int) (getmVol() * 10000L / flow);
    }

    /** 静态市盈率（2955/4416）。 */
    public int getmSyl() {
        // Read from the eagerly created 2955/4416 holder, so it is 0 until that handler has
        // written syl.
        return getApi2955_4416Data().syl;
    }

    /** 市净率（2955/4416）。 */
    public int getmSjl() {
        return getApi2955_4416Data().sjl;
    }

    /** 新三板的成交笔数：本工程读的行情包里没有这一项，为 0。 */
    public int getTradeNumForNewThreeMarket() {
        return 0;
    }

    /** 五日分时的一天：日期、收盘价与分钟数据（每分钟 [时间, 价格, 均价, 成交量]）。 */
    public static class FiveDayData {
        public int dateTime;
        public int closePrice;
        public int[][] mMinData;
        public int minLen;
    }

    /** 五日分时，最早一天在前；本工程没有取五日分时的请求，各日为空。 */
    private final FiveDayData[] fiveDayDatas = new FiveDayData[5];

    public FiveDayData[] getFiveDayDatas() {
        return fiveDayDatas;
    }

    public boolean getHasFiveDayData() {
        // Returns true as soon as one day has minute data; slots that were never filled are null
        // and are passed over.
        for (FiveDayData day : fiveDayDatas) {
            if (day != null && day.minLen > 0) {
                return true;
            }
        }
        return false;
    }

    /** 五日图的基准价：昨收。 */
    public int getFiveCp() {
        return getCp();
    }

    /** 扩展详情的字段名：本工程读的行情包里没有，为 null（详情按证券类别取字段）。 */
    public String[] getStockChartDetailLabels() {
        return null;
    }

    /** 债券的成交、报价与走势数据。 */
    public synchronized com.android.dazhihui.ui.model.stock.bond.BondVo getBondVo() {
        // Created with this so the bond data can read this stock's fields, under the same lock as
        // the other lazy getters.
        if (bondVo == null) {
            bondVo = new com.android.dazhihui.ui.model.stock.bond.BondVo(this);
        }
        return bondVo;
    }

    public Stock3304Vo getStock3304Vo() {
        return stock3304Vo;
    }

    public Stock3314Vo getStock3314Vo() {
        return stock3314Vo;
    }

    /** 科创板盘后 K 线（3303）。 */
    public Stock3303Vo getStock3303Vo() {
        return stock3303Vo;
    }

    /** 港股盘后 K 线（3313）。 */
    public Stock3313Vo getStock3313Vo() {
        return stock3313Vo;
    }

    /** 市盈率（静），两位小数；无数据为 "--"。 */
    public String getJtsyl() {
        // A stored 0 is read as no data, so a ratio that really is zero also shows "--".
        return api2990Data.jtsyl == 0 ? "--" : Functions.formatDecimal(api2990Data.jtsyl, 2);
    }

    /** 市盈率（TTM），两位小数；无数据为 "--"。 */
    public String getTtmsyl() {
        return api2990Data.ttmsyl == 0 ? "--" : Functions.formatDecimal(api2990Data.ttmsyl, 2);
    }

    /** 最近的逐笔成交（每行见 Stock2978Linkage：时间、价、量、颜色、增仓、性质、持仓、点买卖），最多 20 条。 */
    public java.util.List<int[]> getMinDealData() {
        return minDealData;
    }

    public DealTime getDealTime() {
        return dealTime;
    }

    public void setDealTime(DealTime dealTime) {
        this.dealTime = dealTime;
    }

    public int[][] getMinLevel2Range() {
        return minLevel2Range;
    }

    public void setMinLevel2Range(int[][] range) {
        this.minLevel2Range = range;
    }

    public int[] getHsZdNum() {
        return hsZdNum;
    }

    /** 分时图纵轴上界，即 setStockDrawMaxMin 设的值。 */
    public int getMinChartMaxShowPrice() {
        return drawMax;
    }

    public int getMinChartMinShowPrice() {
        return drawMin;
    }

    public void setTotalMarketValue(long value) {
        this.totalMarketValue = value;
    }

    public void setCirculationValue(long value) {
        this.circulationValue = value;
    }

    /** 总市值文字（2940 末尾的值，没有时为 2939 的总股本乘最新价）；无数据为 "--"。 */
    public String getTotalMarketValue() {
        // A non-zero value from setTotalMarketValue wins. Otherwise the value is derived from
        // total shares and the latest price, and if both give zero the result is "--".
        long value = totalMarketValue != 0 ? totalMarketValue : worth(getmTotalStock());
        return value == 0 ? "--" : Functions.formatLargeNumber(value);
    }

    public String getCirculationValue() {
        // Same fallback as getTotalMarketValue, but using circulating shares.
        long value = circulationValue != 0 ? circulationValue : worth(getmFlowStockNum());
        return value == 0 ? "--" : Functions.formatLargeNumber(value);
    }

    private long worth(long shares) {
        // Undoes the price scaling: 1,000,000 shares at zxj 1234 with two decimals give 1,000,000
        // * 12.34 = 12,340,000. The cast to long drops any fraction.
        return (long) (shares * (double) getZxj() / Math.pow(10, getmDecimalLen()));
    }

    /** 交易状态文字，由 2939 的交易状态得出。 */
    public String getTransactionStatus() {
        return Functions.getDealStateText(stockDealState, '\0');
    }

    /** 上市时已盈利：扩展状态第 2 位未置（与 StockChartDetails 的另一分支同一来源）。 */
    public boolean isProfit() {
        // A status of 0 gives true; only a set bit 2 gives false.
        return ((stockExtendedStatus >>> 2) & 1L) == 0L;
    }

    /** 投票权差异：扩展状态第 3 位。 */
    public boolean isVoteDifference() {
        // A status of 8 (binary 1000) gives true.
        return ((stockExtendedStatus >>> 3) & 1L) == 1L;
    }

    public int getKeChuangPoint() {
        return keChuangPoint;
    }

    /** 转让方式（2939 的 mTransferType，如 'C' 集合竞价）。 */
    public int getTransferWay() {
        // Returns the char's numeric code, so 'C' comes back as 67.
        return mTransferType;
    }

    /** 交易时段最晚的收市时间 hhmm（即 setLatestColse 设的值）。 */
    public int getMinLatestColse() {
        return latestClose;
    }

    /** 最后一分钟的成交量（分时第 3 列，解析后为每分钟的量）。 */
    public int getLastVol() {
        // Returns 0 when there is no data, when minLength is not positive or runs past the array,
        // or when the last counted row is null.
        if (minData == null || minLength <= 0 || minLength > minData.length || minData[minLength - 1] == null) {
            return 0;
        }
        return minData[minLength - 1][3];
    }

    /** 三板股分时时间（hhmm）到参考收盘价的对应。 */
    public java.util.Map<Integer, Integer> getSanBanReferencesPriceMap() {
        return sanBanReferencesPriceMap;
    }

    /** K 线的复权方式，所有股票共用（0、1、2；用户设置同步时存取）。 */
    private static int exRights;

    public static int getExRights() {
        return exRights;
    }

    /**
     * exRights is static, so setting it for one stock changes it for every StockVo instance.
     */
    public static void setExRights(int value) {
        exRights = value;
    }

    /** 成交量单位；stock 为空时为 1。 */
    public static int getUnit(StockVo stock) {
        // Lets callers ask for a unit even when they hold no stock at all.
        return stock == null ? 1 : stock.getUnit();
    }

    public int getZtTradeValue() {
        return ztTradeValue;
    }

    public void setZtTradeValue(int value) {
        this.ztTradeValue = value;
    }

    public int getDtTradeValue() {
        return dtTradeValue;
    }

    public void setDtTradeValue(int value) {
        this.dtTradeValue = value;
    }

    public void setMarket(String market) {
        this.market = market;
    }
    /** 3302/3312 解码后：盘后点数取其总点数。 */
    public void setKeChuangPoint() {
        // Calling this creates the 3302 and 3312 holders if they are missing, and the larger of
        // their two totals is kept.
        keChuangPoint = Math.max(getStock3302Vo().getTotal(), getStock3312Vo().getTotal());
    }

    /** 盘后（3301）最后一笔的成交量，作盘后现手。 */
    public int getKeChuangXsVol() {
        int count = getStock3301Vo().getCount();
        // With no items it returns 0; otherwise it uses the last item's volume change. The 3301
        // holder is created if it is missing.
        return count > 0 ? getStock3301Vo().getItem(count - 1).getDeltaVol() : 0;
    }

    // ---------------------------------------------------------------- 股债联动（linkage）所用

    /** 复牌类型（3344 无字段时由它给出停复牌说明）。 */
    public char resumptionType;
    /** 科创板、创业板（随扩展状态更新）。 */
    public boolean isKStock;
    public boolean isCyb;

    /**
     * Shared with the K-chart high and low getters, which start scanning at this index.
     */
    private int kLineOffset;
    private com.android.dazhihui.ui.widget.stockchart.KLineSettings.KLinePeriod kLinePeriod;
    private int kDrawMax;
    private int kDrawMin;
    private int[] exRightsId;
    private int[] bsTag;
    private boolean continueRequest;
    private boolean selfIndex;
    private int sanBanIndex;
    private int[] preIOPVArray;
    private LocalMinParamBundle localMinParam;
    private Stock3344Vo stock3344Vo;
    private Stock3345Vo stock3345Vo;
    private Stock3404Vo stock3404Vo;
    private StockHistoryDealDetailVo stockMinDealDetail;
    private Stock3320Vo stock3320Vo;
    private boolean storeMinDealData;
    private final Api2917 api2917Data = new Api2917();
    private boolean register2978Push;
    private long cjl2978;
    private long np2978;
    private int pushTime;

    /** 打开另一界面时的副本：同 Parcel，只带代码、名称、类型和融资融券标记。 */
    public StockVo(StockVo other) {
        // Quote, chart and extension data are not carried over, so the new object starts as empty
        // as one read from a Parcel.
        this(other.name, other.code, other.type, other.loanable);
    }

    /** 2917 十档队列请求的队列号。 */
    public static class Api2917 {
        public int queueId;
    }

    /** K 线首根可见 K 的下标。 */
    public int getKLineOffset() {
        return kLineOffset;
    }

    public void setKLineOffset(int offset) {
        this.kLineOffset = offset;
    }

    /** K 线周期（2944 请求的周期）。 */
    public void setPeriod(com.android.dazhihui.ui.widget.stockchart.KLineSettings.KLinePeriod period) {
        this.kLinePeriod = period;
    }

    /** K 线区域当前所画的最高、最低价。 */
    public void setKChartStockDrawMaxMin(int max, int min) {
        this.kDrawMax = max;
        this.kDrawMin = min;
    }

    /** 每根 K 线是否除权（1 为除权），与 K 线数据同下标。 */
    public int[] getExRightsId() {
        return exRightsId;
    }

    public int[] getBsTag() {
        return bsTag;
    }

    /** K 线翻页：上一页满 150 根且左侧不足 50 根时继续请求更早的一页。 */
    public void setContinueRequest(boolean continueRequest) {
        this.continueRequest = continueRequest;
    }

    public boolean isSelfIndex() {
        return selfIndex;
    }

    /** 三板行情 3212 请求的序号。 */
    public int getSanBanIndex() {
        return sanBanIndex;
    }

    /** 临时停牌（交易状态 'S'）。 */
    public boolean isTemporarySuspension() {
        // Any other deal state, including the default zero character, counts as not suspended.
        return stockDealState == 'S';
    }

    /** 涨跌：最新价减昨收，按小数位数；无价时 "--"。 */
    public String getZfValue() {
        return com.android.dazhihui.util.QuoteFormatter.formatDiff(zxj, cp, mDecimalLen);
    }

    public int[] getPreIOPVArray() {
        return preIOPVArray;
    }

    public void setPreIOPVArray(int[] array) {
        this.preIOPVArray = array;
    }

    public synchronized LocalMinParamBundle getLocalMinParam() {
        if (localMinParam == null) {
            localMinParam = new LocalMinParamBundle(this);
        }
        return localMinParam;
    }

    public synchronized Stock3344Vo getStock3344Vo() {
        if (stock3344Vo == null) {
            stock3344Vo = new Stock3344Vo(this);
        }
        return stock3344Vo;
    }

    public synchronized Stock3345Vo getStock3345Vo() {
        if (stock3345Vo == null) {
            stock3345Vo = new Stock3345Vo(this);
        }
        return stock3345Vo;
    }

    public Stock3404Vo getStock3404Vo() {
        return stock3404Vo;
    }

    public void setStock3404Vo(Stock3404Vo vo) {
        this.stock3404Vo = vo;
    }

    /** 分时成交明细（当日推送与历史分页）。 */
    public synchronized StockHistoryDealDetailVo getStockMinDealDetail() {
        if (stockMinDealDetail == null) {
            // saveMinDealData reaches the detail object through this getter, so the first stored
            // pushed row also creates it.
            stockMinDealDetail = new StockHistoryDealDetailVo(this);
        }
        return stockMinDealDetail;
    }

    public synchronized Stock3320Vo getStock3320Vo() {
        if (stock3320Vo == null) {
            stock3320Vo = new Stock3320Vo(this);
        }
        return stock3320Vo;
    }

    /** 已收到历史分笔后，之后推送的成交也存入分时成交明细。 */
    public void setStoreMinDealData(boolean store) {
        this.storeMinDealData = store;
    }

    /** 2978 推送的一笔成交：存分时成交明细时存入。 */
    public void saveMinDealData(int[] row) {
        // With the flag false the row is dropped; with it true the row goes to the detail object,
        // which is created if needed.
        if (storeMinDealData) {
            getStockMinDealDetail().addMinDealData(row);
        }
    }

    public Api2917 getApi2917Data() {
        return api2917Data;
    }

    /** 注册 2978 推送后尚未收到首次推送。 */
    public boolean getRegister2978Push() {
        return register2978Push;
    }

    public void setRegister2978Push(boolean register2978Push) {
        this.register2978Push = register2978Push;
    }

    /** 上一次 2978 推送时的成交量。 */
    public long getCjl2978() {
        return cjl2978;
    }

    public void setCjl2978(long cjl) {
        this.cjl2978 = cjl;
    }

    /** 上一次 2978 推送时的内盘。 */
    public long getNP2978() {
        return np2978;
    }

    public void setNP2978(long np) {
        this.np2978 = np;
    }

    /** 最近一次 2978 推送的时间。 */
    public void savePushTime(int time) {
        this.pushTime = time;
    }

    public int getPushTime() {
        return pushTime;
    }
}
