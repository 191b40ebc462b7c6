package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.util.Functions;

/**
 * 一只证券的行情数据：代码名称（2939 静态数据）、实时行情与五档（2940）、分时（2942）和 K 线（2944）。
 * 价格均为整数，单位 10^-mDecimalLen。
 */
public class StockVo {
    private String name;
    private String code;
    private int type;
    private boolean loanable;

    // 2939
    private StockStatic stockStatic;
    private int[] mData2939;
    private int mDecimalLen;
    private int cp;
    private int reallyCp;
    private int unit = 1;
    private String riseLimit;
    private String downLimit;
    private int mStockStatus;
    private int stockExtendRank;
    private int mRatioAH;
    private String mCodeAH;
    private short mTraderNumber;
    private char mTransferType;
    private long stockExtendedStatus;
    private short delayMinutes;
    private char stockDealState;

    // 2940
    private int ccTag;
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
    private int[][] minFiveRange;
    private BuySellPriceVolume buySellPriceVolume;

    // 2942
    private int minIndex;
    private int minTotalPoint;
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

    public StockVo(String name, String code, int type, boolean loanable) {
        this.name = name;
        this.code = code;
        this.type = type;
        this.loanable = loanable;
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
        set2940DealsData(data);
    }

    public int[][] getMinFiveRange() {
        return minFiveRange;
    }

    public void setMinFiveRange(int[][] range) {
        this.minFiveRange = range;
    }

    public BuySellPriceVolume getBuySellPriceVolume() {
        if (buySellPriceVolume == null) {
            buySellPriceVolume = new BuySellPriceVolume(this);
        }
        return buySellPriceVolume;
    }

    /** 五档变化后重算买卖盘合计与均价。 */
    public void resetDetailData(int type) {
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
}
