/*
 * Holds one bond's quote, trade, order and profile data decoded from a binary packet, and turns it
 * into display strings for detail screens. parseBondItem always reads a fixed header. Then, for
 * each bit set in the property mask, it reads one block of fields in a fixed order through the
 * private parse helpers. The same mask is kept on the item, so getDetail and getMarketDate can
 * tell which blocks were actually present. getData and getNewPriceData walk a list of row labels,
 * map each label to a field and a formatter, and write the text and a color into caller-supplied
 * arrays, passing any label they do not know to getDetail.
 */
package com.android.dazhihui.ui.model.stock.bond;

import android.text.TextUtils;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QuoteFormatter;

public class BondDetailItem {

    /**
     * Single-bit mask applied after shifting property right by one of the SHIFT_ constants; a
     * block is present when the result is non-zero.
     */
    private static final int BIT = 1;

    /**
     * Bit positions in the property mask for the blocks read after the other-fields block. Because
     * parseBondItem tests the bits in ascending order, the position also fixes where the block
     * sits in the packet. Bit 0 (base data), bit 10 and bit 11 are tested with literal numbers
     * instead of constants.
     */
    private static final int SHIFT_EXTEND_1 = 5;
    private static final int SHIFT_EXTEND_2 = 6;
    private static final int SHIFT_DELEGATE_DEAL = 7;
    private static final int SHIFT_EXTEND_3 = 8;
    private static final int SHIFT_EXTEND_4 = 9;

    /**
     * Bit positions for the match, deal-summary, state and other-fields blocks, which follow the
     * base block in the packet in this order.
     */
    private static final int SHIFT_MATCH = 1;
    private static final int SHIFT_DEAL_DELEGATE = 2;
    private static final int SHIFT_DEAL_STATE = 3;
    private static final int SHIFT_OTHER = 4;

    /**
     * Header fields read unconditionally by parseBondItem; priceDecimal is the decimal count
     * handed to the price formatters.
     */
    public String code;
    public String name;
    public byte type;
    public byte priceDecimal;
    /**
     * Decimal count used when formatting couponRate and interestPerHundred; parseBondItem does not
     * assign it, so it holds 0 unless set from outside this class.
     */
    public byte rateDecimal;

    /**
     * Base block (bit 0): prices are raw integers interpreted with priceDecimal, and volume and
     * amount are read as variable-length longs.
     */
    public int closePrice;
    public int openPrice;
    public int maxPrice;
    public int minPrice;
    public int latestPrice;
    public int averagePrice;
    public int limitUp;
    public int limitDown;
    public long volume;
    public long amount;

    /**
     * Match block (bit 1) fields; the tag, yield, interest, period, coupon, balance and rating
     * fields below belong to the other-fields block (bit 4).
     */
    public int matchPrice;
    public long matchAmount;
    public long matchVolume;
    public byte propertyTag;
    public int yieldRate;
    public int interestPerHundred;
    public long leftPeriod;
    public long couponRate;
    public long bondBalance;
    public String subjectRating;
    public String bondRating;

    /**
     * The mask passed to parseBondItem, kept so later lookups can check whether a block was
     * decoded; fields of an absent block keep their Java defaults (0 or null).
     */
    public long property;

    /**
     * State block (bit 3): dealState is the overall state, and the six bytes below are per
     * interaction type, chosen by getDealState.
     */
    public byte dealState;// 交易状态
    public long recordTime;

    public byte matchDealState;
    public byte consultDealState;
    public byte clickDealState;
    public byte inquiryDealState;
    public byte biddingDealState;
    public byte intentionDealState;

    /**
     * Publisher block (bit 6), read inline by parseBondItem together with publisherName.
     */
    public int publisherCode;

    // 交易信息
    public long dealTime;
    /**
     * Deal-summary block (bit 2). getDetail shows dealCount, buyDeclareCount and sellDeclareCount
     * only when this bit is set and the count is positive.
     */
    public byte dealType;
    public byte valuationType;
    public long latestDealPrice;
    public long dealCount;
    public long buyDeclareCount;
    public long sellDeclareCount;

    public String publisherName;

    /**
     * Bit 10 block; holdDate is read as an unsigned 16-bit value, while the other two are 32-bit
     * ints.
     */
    public int usableDate;
    public int gainDate;
    public int holdDate;

    /**
     * Bit 11 block; read through getMarketDate, which returns 0 when the bit is absent.
     */
    public int marketDate;

    /**
     * Delegate-and-deal block (bit 7) starts with this trade type; tradePrice, the buy order and
     * the sell order fields are filled by parseDelegateAndState.
     */
    public byte tradeType;

    // 买入委托
    public long buyClearingForm;
    public String buyMerchantCode; //备用码
    public long buyEntrustPrice;//委托价格
    public long buySettlementPeriod;//结算周期
    public long buyTradeAmount;//交易数量
    public String buyThemeStyle; //主题风格
    public String buyTraderCode; //分位码
    public long buyEntrustYield;//委托收益率

    // 本次付息起息日
    public long currDateOfValue;

    public long tradeAmount;//成交数量（面额）
    public long settlementPeriod;//结算周期
    public long tradePrice;//成交价
    public long clearingForm;
    public long turnoverRate;//收益率

    // 卖出委托
    public long sellClearingForm;
    public String sellMerchantCode;//备用码
    public long sellEntrustPrice;//委托价格
    public long sellSettlementPeriod;//结算周期
    public long sellTradeAmount;//交易数量
    public String sellThemeStyle;//主题风格
    public String sellTraderCode;//分位码
    public long sellEntrustYield;//委托收益率

    /**
     * Extend block 1 (bit 5) fields; urbanInvestment is a flag byte turned into text by
     * BondVo.formatUrbanInvestment.
     */
    public String industry;//所属行业
    public String region;//所属地区
    public String propertyName;//企业性质
    public String typeName;//债券分类
    public byte urbanInvestment;//是否城投

    /**
     * Extend block 3 (bit 8) dates, read as unsigned 32-bit values and turned into text by
     * BondVo.formatDate.
     */
    public long dateOfValue;//发行起息日
    public long dateDue;//到期日
    public long bondDate;//债券期限

    /**
     * Extend block 4 (bit 9); latestYieldRate is stored already multiplied by 100 at read time.
     */
    public long latestYieldRatePrice;//收益率计算价格
    public long latestYieldRate;//最新收益率
    public long latestSettlementPeriod;//收益率结算周期

    public String bondPrice;
    public String bondRatio;
    public String stockCode;
    public String stockName;
    public String stockPrice;
    public String stockRatio;
    public int[] colors;

    /**
     * Returns defaultColor when the text is exactly the placeholder "--", and valueColor
     * otherwise. TextUtils.equals(null, "--") is false, so a null value gets valueColor.
     */
    public static int getColor(String value, int defaultColor, int valueColor) {
        return TextUtils.equals(value, "--") ? defaultColor : valueColor;
    }

    /**
     * Fills values and colors in place, one entry per row label, for the quote detail view. Index
     * 0 always gets the bond name, whatever names[0] says. Each later label is matched to a
     * numeric case and formatted, and labels with no case fall through to getDetail. names and
     * colors must be at least as long as values. Every names[i] after index 0 must be non-null,
     * because a switch on a null String throws NullPointerException. Any null or empty result
     * becomes "--".
     */
    public static void getData(String[] names, String[] values, int[] colors,
                               BondDetailItem item) {
        int length = values.length;
        for (int i = 0; i < length; i++) {
            // -1 means no special color; only the latest-price and yield rows overwrite it.
            colors[i] = -1;
            if (i == 0) {
                values[i] = item.name;
            } else {
                // Two-step lookup: the first switch turns the label into a number and the second
                // picks the field and formatter. A label that matches no case keeps -1 and reaches
                // the default branch.
                int type = -1;
                String name = names[i];
                switch (name) {
                    case "沪深债券":
                        type = 0;
                        break;
                    case "最新":
                        type = 1;
                        break;
                    case "收益率":
                        type = 2;
                        break;
                    case "收益率计算价格":
                        type = 3;
                        break;
                    case "收益率结算周期":
                        type = 4;
                        break;
                    case "交易状态":
                        type = 5;
                        break;
                    case "开盘":
                        type = 6;
                        break;
                    case "昨收":
                        type = 7;
                        break;
                    case "发债公司":
                        type = 8;
                        break;
                    case "是否城投":
                        type = 9;
                        break;
                    case "所属行业":
                        type = 10;
                        break;
                    case "行业":
                        type = 11;
                        break;
                    case "地区":
                        type = 12;
                        break;
                    case "所属地区":
                        type = 13;
                        break;
                    case "企业性质":
                        type = 14;
                        break;
                    case "发行起息日":
                        type = 15;
                        break;
                    case "本次付息起息日":
                        type = 16;
                        break;
                    case "到期日":
                        type = 17;
                        break;
                    case "票面利率":
                        type = 18;
                        break;
                }
                switch (type) {
                    case 0://沪深债券
                        values[i] = item.name;
                        break;
                    case 1://最新
                        String price;
                        // If the formatted latest price is "--", the previous close is shown
                        // instead through formatPlainNumber. The color is still computed from
                        // latestPrice and its change from closePrice. For example, latestPrice
                        // 10050 against closePrice 10000 passes a change of +50.
                        price = QuoteFormatter.formatFixedDecimal(item.latestPrice, item.priceDecimal);
                        //如果最新价没数据，显示昨收
                        if (price.equals("--")) {
                            price = QuoteFormatter.formatPlainNumber(item.closePrice, item.priceDecimal);
                        }
                        values[i] = price;
                        colors[i] = QuoteFormatter.changeColorBySign(item.latestPrice, item.latestPrice - item.closePrice);
                        break;
                    case 2://收益率
                        // latestYieldRate was multiplied by 100 when parsed, and the row color
                        // depends only on its sign.
                        values[i] = BondVo.formatYield(item.latestYieldRate);
                        colors[i] = QuoteFormatter.signColor(item.latestYieldRate);
                        break;
                    case 3://收益率计算价格
                        values[i] = BondVo.formatPrice(item.latestYieldRatePrice, item.priceDecimal);
                        break;
                    case 4://收益率结算周期
                        values[i] = BondVo.formatSettlementPeriod(item.latestSettlementPeriod);
                        break;
                    case 5://交易状态
                        values[i] = BondVo.formatDealState(item.dealState);
                        break;
                    case 6://开盘
                        values[i] = QuoteFormatter.formatPlainNumber(item.openPrice, item.priceDecimal);
                        break;
                    case 7://昨收
                        values[i] = QuoteFormatter.formatPlainNumber(item.closePrice, item.priceDecimal);
                        break;
                    case 8://发债公司
                        values[i] = item.publisherName;
                        break;
                    // 是否城投 row: the flag byte is turned into text by BondVo.
                    case 9:
                        values[i] = BondVo.formatUrbanInvestment(item.urbanInvestment);
                        break;
                    case 10://所属行业
                    // Two labels share each of the industry and region fields.
                    case 11://行业
                        values[i] = item.industry;
                        break;
                    case 12://地区
                    case 13://所属地区
                        values[i] = item.region;
                        break;
                    case 14://企业性质
                        values[i] = item.propertyName;
                        break;
                    case 15://发行起息日
                        values[i] = BondVo.formatDate(item.dateOfValue);
                        break;
                    case 16://本次付息起息日
                        values[i] = BondVo.formatDate(item.currDateOfValue);
                        break;
                    case 17://到期日
                        values[i] = BondVo.formatDate(item.dateDue);
                        break;
                    case 18://票面利率
                        values[i] = BondVo.formatRate(item.couponRate, item.rateDecimal);
                        break;
                    default:
                        // Labels such as 均价 or 最高 are resolved by getDetail, which returns "--"
                        // for a name it does not know.
                        values[i] = item.getDetail(name);
                }
                // 处理空串
                if (TextUtils.isEmpty(values[i])) {
                    values[i] = "--";
                }
            }
        }
    }

    /**
     * Same contract as getData, for the latest-trade view: index 0 is the name, colors default to
     * -1, unmatched labels go to getDetail, and empty results become "--". The label set adds the
     * trade row and the buy and sell order rows from the delegate-and-deal block (bit 7), plus the
     * bond-period and left-period rows. The case numbers differ from getData's and have meaning
     * only inside this method.
     */
    public static void getNewPriceData(String[] names, String[] values, int[] colors,
                                       BondDetailItem item) {
        int length = values.length;
        for (int i = 0; i < length; i++) {
            colors[i] = -1;
            if (i == 0) {
                values[i] = item.name;
            } else {
                // Case numbers are not in label order; for example, 收益率结算周期 maps to 14 and 交易方式 to
                // 0, so a new label needs a number not used in the second switch.
                int type = -1;
                String name = names[i];
                switch (name) {
                    case "记录时间":
                        type = 1;
                        break;
                    case "成交价":
                        type = 2;
                        break;
                    case "收益率结算周期":
                        type = 14;
                        break;
                    case "收益率":
                        type = 3;
                        break;
                    case "成交价收益率":
                        type = 4;
                        break;
                    case "成交量":
                        type = 5;
                        break;
                    case "成交量（面额）":
                        type = 6;
                        break;
                    case "成交金额":
                        type = 7;
                        break;
                    case "报买价":
                        type = 8;
                        break;
                    case "报卖价":
                        type = 11;
                        break;
                    case "报买量（面额）":
                        type = 10;
                        break;
                    case "报卖量（面额）":
                        type = 13;
                        break;
                    case "交易状态":
                        type = 15;
                        break;
                    case "开盘":
                        type = 16;
                        break;
                    case "昨收":
                        type = 17;
                        break;
                    case "报买价收益率":
                        type = 9;
                        break;
                    case "报卖价收益率":
                        type = 12;
                        break;
                    case "发债公司":
                        type = 18;
                        break;
                    case "是否城投":
                        type = 19;
                        break;
                    case "所属行业":
                        type = 20;
                        break;
                    case "行业":
                        type = 21;
                        break;
                    case "所属地区":
                        type = 23;
                        break;
                    case "地区":
                        type = 22;
                        break;
                    case "企业性质":
                        type = 24;
                        break;
                    case "发行起息日":
                        type = 25;
                        break;
                    case "本次付息起息日":
                        type = 26;
                        break;
                    case "到期日":
                        type = 27;
                        break;
                    case "债券期限":
                        type = 28;
                        break;
                    case "剩余期限":
                        type = 29;
                        break;
                    case "票面利率":
                        type = 30;
                        break;
                    case "交易方式":
                        type = 0;
                        break;
                }
                switch (type) {
                    case 0://交易方式
                        values[i] = BondVo.formatBondDealType(item.tradeType);
                        break;
                    case 1://记录时间
                        values[i] = BondVo.formatTime(item.recordTime);
                        break;
                    case 2://成交价
                        // tradePrice is formatted as a long with priceDecimal, and its color comes
                        // from tradePrice minus closePrice; tradePrice 10020 against closePrice
                        // 10000 gives +20.
                        values[i] = QuoteFormatter.formatFixedLong(item.tradePrice, item.priceDecimal);
                        colors[i] = QuoteFormatter.changeColorBySignLong(item.tradePrice, item.tradePrice - item.closePrice);
                        break;
                    case 3:   //收益率
                    case 4:   //成交价收益率
                        // turnoverRate is multiplied by 100 here, which is the same scaling
                        // parseExtendData4 applies to latestYieldRate; 收益率 and 成交价收益率 show the
                        // same value.
                        values[i] = BondVo.formatYield(item.turnoverRate * 100L);
                        break;
                    case 5:   //成交量
                    case 6:   //成交量（面额）
                        // Both volume labels read tradeAmount.
                        values[i] = BondVo.formatVolume(item.tradeAmount);
                        break;
                    case 7://成交金额
                        // BondVo derives the amount from tradeAmount and tradePrice with the price
                        // decimal count.
                        values[i] = BondVo.formatAmount(item.tradeAmount, item.tradePrice, item.priceDecimal);
                        break;
                    case 8://报买价
                        // The order price is multiplied by 100 before it is formatted and compared
                        // with closePrice. A raw buyEntrustPrice of 100 therefore becomes 10000
                        // for both the text and the color.
                        long buyPrice = item.buyEntrustPrice*100;
                        values[i] = QuoteFormatter.formatFixedLong(buyPrice, item.priceDecimal);
                        colors[i] = QuoteFormatter.changeColorBySignLong(buyPrice, buyPrice - item.closePrice);
                        break;
                    case 9://报买价收益率
                        // The order yields are passed to formatYield as read.
                        values[i] = BondVo.formatYield(item.buyEntrustYield);
                        break;
                    case 10://报买量（面额）
                        values[i] = BondVo.formatVolume(item.buyTradeAmount);
                        break;
                    case 11://报卖价
                        // The sell price gets the same ×100 scaling as the buy price before
                        // formatting and coloring.
                        long sellPrice = item.sellEntrustPrice*100;
                        values[i] = QuoteFormatter.formatFixedLong(sellPrice, item.priceDecimal);
                        colors[i] = QuoteFormatter.changeColorBySignLong(sellPrice, sellPrice - item.closePrice);
                        break;
                    case 12://报卖价收益率
                        values[i] = BondVo.formatYield(item.sellEntrustYield);
                        break;
                    case 13://报卖量（面额）
                        values[i] = BondVo.formatVolume(item.sellTradeAmount);
                        break;
                    case 14://收益率结算周期
                        values[i] = BondVo.formatSettlementPeriod(item.latestSettlementPeriod);
                        break;
                    case 15://交易状态
                        values[i] = BondVo.formatDealState(item.dealState);
                        break;
                    case 16://开盘
                        values[i] = QuoteFormatter.formatPlainNumber(item.openPrice, item.priceDecimal);
                        break;
                    case 17://昨收
                        values[i] = QuoteFormatter.formatPlainNumber(item.closePrice, item.priceDecimal);
                        break;
                    case 18://发债公司
                        values[i] = item.publisherName;
                        break;
                    // 是否城投 row, formatted the same way as in getData.
                    case 19:
                        values[i] = BondVo.formatUrbanInvestment(item.urbanInvestment);
                        break;
                    case 20://所属行业
                    case 21:
                        values[i] = item.industry;
                        break;
                    case 22://地区
                    case 23:
                        values[i] = item.region;
                        break;
                    case 24://企业性质
                        values[i] = item.propertyName;
                        break;
                    case 25://发行起息日
                        values[i] = BondVo.formatDate(item.dateOfValue);
                        break;
                    case 26://本次付息起息日
                        values[i] = BondVo.formatDate(item.currDateOfValue);
                        break;
                    case 27://到期日
                        values[i] = BondVo.formatDate(item.dateDue);
                        break;
                    case 28://债券期限
                        values[i] = BondVo.formatBondPeriod(item.bondDate);
                        break;
                    case 29://剩余期限
                        values[i] = BondVo.formatLeftPeriod(item.leftPeriod);
                        break;
                    case 30://票面利率
                        values[i] = BondVo.formatRate(item.couponRate, item.rateDecimal);
                        break;
                    default:
                        // Labels without a case, such as 均价 or 债项评级, are resolved by getDetail.
                        values[i] = item.getDetail(name);
                }
                // 处理空串
                if (TextUtils.isEmpty(values[i])) {
                    values[i] = "--";
                }
            }
        }
    }

    /**
     * Reads the base block: eight 32-bit prices in the fixed order close, open, high, low, latest,
     * average, limit up and limit down, then volume and amount as variable-length longs. The
     * reader is sequential, so this order must match the packet.
     */
    private static void parseBaseData(PacketReader reader, BondDetailItem item) {
        item.closePrice = reader.readInt();
        item.openPrice = reader.readInt();
        item.maxPrice = reader.readInt();
        item.minPrice = reader.readInt();
        item.latestPrice = reader.readInt();
        item.averagePrice = reader.readInt();
        item.limitUp = reader.readInt();
        item.limitDown = reader.readInt();
        item.volume = reader.readVarLong();
        item.amount = reader.readVarLong();
    }

    /**
     * Decodes one bond from the reader's current position. It always reads code, name, type and
     * priceDecimal. It then tests bits 0 to 11 of property in ascending order and reads each block
     * that is present. The order is fixed, because an extra or skipped read shifts every later
     * field. For example, property 529 (bits 0, 4 and 9) reads the base block, then the
     * other-fields block, then extend block 4, and every other field keeps its default.
     */
    public static BondDetailItem parseBondItem(PacketReader reader, long property) {
        BondDetailItem item = new BondDetailItem();
        // Stored before parsing so that getDetail and getMarketDate can later check which blocks
        // exist.
        item.property = property;
        item.code = reader.readString();
        item.name = reader.readString();
        // The cast keeps only the low 8 bits of what readByte returns.
        item.type = (byte) reader.readByte();
        item.priceDecimal = (byte) reader.readByte();

        // 基础字段
        if ((property & 1) != 0) {
            parseBaseData(reader, item);
        }
        // 含有匹配字段
        if (((property >> SHIFT_MATCH) & BIT) != 0) {
            parseMatchData(reader, item);
        }
        // 含有成交交易信息
        if (((property >> SHIFT_DEAL_DELEGATE) & BIT) != 0) {
            parseDealDelegateData(reader, item);
        }
        // 含有状态信息
        if (((property >> SHIFT_DEAL_STATE) & BIT) != 0) {
            parseDealStateData(reader, item);
        }
        // 其他字段
        if (((property >> SHIFT_OTHER) & BIT) != 0) {
            parseOtherData(reader, item);
        }
        // 扩展字段1
        if (((property >> SHIFT_EXTEND_1) & BIT) != 0) {
            parseExtendData1(reader, item);
        }
        // 扩展字段2
        if (((property >> SHIFT_EXTEND_2) & BIT) != 0) {
            // Bit 6 carries the publisher code and name inline rather than through a helper.
            item.publisherCode = reader.readInt();
            item.publisherName = reader.readString();
        }
        // 委托明细和交易明细
        if(((property >> SHIFT_DELEGATE_DEAL) & BIT) != 0)
        {
            // Bit 7 comes after bits 5 and 6 in the stream and before bit 8, matching the
            // ascending test order.
            parseDelegateAndState(reader, item);
        }
        // 扩展字段3
        if (((property >> SHIFT_EXTEND_3) & BIT) != 0) {
            parseExtendData3(reader, item);
        }
        // 扩展字段4
        if (((property >> SHIFT_EXTEND_4) & BIT) != 0) {
            parseExtendData4(reader, item);
        }
        // 扩展字段5
        if ((property >> 10 & BIT) != 0) {
            item.usableDate = reader.readInt();
            item.gainDate = reader.readInt();
            item.holdDate = reader.readUnsignedShort();
        }
        // 市场时间字段
        if ((property >>> 11 & BIT) != 0) {
            item.marketDate = reader.readInt();
        }
        return item;
    }

    /**
     * Deal-summary block (bit 2): the time, the deal-type and valuation bytes, and the latest deal
     * price as a signed int. Three unsigned 32-bit counts follow; they are widened to long, so
     * values above Integer.MAX_VALUE stay positive.
     */
    private static void parseDealDelegateData(PacketReader reader, BondDetailItem item) {
        item.dealTime = reader.readUnsignedInt();
        item.dealType = (byte) reader.readByte();
        item.valuationType = (byte) reader.readByte();
        item.latestDealPrice = reader.readInt();
        item.dealCount = reader.readUnsignedInt();
        item.buyDeclareCount = reader.readUnsignedInt();
        item.sellDeclareCount = reader.readUnsignedInt();
    }

    /**
     * State block (bit 3): seven bytes, the overall state first, then match, consult, click,
     * inquiry, bidding and intention, in this order.
     */
    private static void parseDealStateData(PacketReader reader, BondDetailItem item) {
        item.dealState = (byte) reader.readByte();
        item.matchDealState = (byte) reader.readByte();
        item.consultDealState = (byte) reader.readByte();
        item.clickDealState = (byte) reader.readByte();
        item.inquiryDealState = (byte) reader.readByte();
        item.biddingDealState = (byte) reader.readByte();
        item.intentionDealState = (byte) reader.readByte();
    }

    /**
     * Delegate-and-deal block (bit 7): the last trade, then the buy order, then the sell order.
     * Each order reads price, yield, settlement period, clearing form and amount as 32-bit values,
     * then three strings. The buy side must be read fully before the sell side. Yields are read
     * signed; prices, periods and amounts are read unsigned.
     */
    private static void parseDelegateAndState(PacketReader reader , BondDetailItem item)
    {
        //成交明细数据
        item.tradeType = (byte) reader.readByte();  //成交方式
        // recordTime is read as a signed int; getNewPriceData formats it with BondVo.formatTime.
        item.recordTime  = reader.readInt();//记录时间
        item.tradePrice  = reader.readUnsignedInt();//成交价
        item.turnoverRate = reader.readInt();//收益率
        item.tradeAmount = reader.readUnsignedInt();//成交量（面额）
        item.settlementPeriod = reader.readUnsignedInt();//结算周期
        item.clearingForm     = reader.readUnsignedInt();

        //买入委托明细数据
        item.buyEntrustPrice  = reader.readUnsignedInt();//委托价格
        item.buyEntrustYield  = reader.readInt();//委托收益率
        item.buySettlementPeriod  = reader.readUnsignedInt(); //结算周期
        item.buyClearingForm      = reader.readUnsignedInt();
        item.buyTradeAmount       = reader.readUnsignedInt();  //成交量（面额）
        item.buyThemeStyle = reader.readString();  //主题风格
        item.buyMerchantCode = reader.readString();  //备用码
        item.buyTraderCode = reader.readString();  //分位码

        //卖出委托明细数据
        item.sellEntrustPrice  = reader.readUnsignedInt();//委托价格
        item.sellEntrustYield  = reader.readInt();//委托收益率
        item.sellSettlementPeriod   = reader.readUnsignedInt(); //结算周期
        item.sellClearingForm       = reader.readUnsignedInt();
        item.sellTradeAmount        = reader.readUnsignedInt();  //成交量（面额）

        item.sellThemeStyle = reader.readString();  //主题风格
        item.sellMerchantCode = reader.readString();//备用码
        item.sellTraderCode = reader.readString();  //分位码
    }

    /**
     * Extend block 1 (bit 5): industry, region, property name and type name as strings, then the
     * urban-investment flag byte, in this order.
     */
    private static void parseExtendData1(PacketReader reader, BondDetailItem item) {
        item.industry = reader.readString();
        item.region = reader.readString();
        item.propertyName = reader.readString();
        item.typeName   = reader.readString();
        item.urbanInvestment = (byte)reader.readByte();
    }

    /**
     * Extend block 3 (bit 8): issue value date, due date, current value date, then bond period;
     * currDateOfValue comes after dateDue in the stream.
     */
    private static void parseExtendData3(PacketReader reader, BondDetailItem item) {
        item.dateOfValue = reader.readUnsignedInt();    //发行起息日
        item.dateDue     = reader.readUnsignedInt();    //到期日
        item.currDateOfValue = reader.readUnsignedInt();//本次付息起息日
        item.bondDate    = reader.readUnsignedInt();
    }

    /**
     * Extend block 4 (bit 9): the yield is multiplied by 100 as a long after reading, so a raw 350
     * is stored as 35000; the price and settlement period are read unsigned.
     */
    private static void parseExtendData4(PacketReader reader, BondDetailItem item) {
        item.latestYieldRatePrice = reader.readUnsignedInt();
        item.latestYieldRate = reader.readInt() * 100L;    //收益率
        item.latestSettlementPeriod = reader.readUnsignedInt();
    }

    /**
     * Match block (bit 1): the price as an int, then amount and volume as variable-length longs,
     * amount first.
     */
    private static void parseMatchData(PacketReader reader, BondDetailItem item) {
        item.matchPrice = reader.readInt();
        item.matchAmount = reader.readVarLong();
        item.matchVolume = reader.readVarLong();
    }

    /**
     * Other-fields block (bit 4): a tag byte, five 32-bit numbers and two rating strings.
     * leftPeriod is read unsigned. couponRate and bondBalance are read signed and widened to long,
     * so a value with the top bit set becomes negative.
     */
    private static void parseOtherData(PacketReader reader, BondDetailItem item) {
        item.propertyTag = (byte) reader.readByte();
        item.yieldRate = reader.readInt();
        item.interestPerHundred = reader.readInt();
        item.leftPeriod = reader.readUnsignedInt();
        item.couponRate = reader.readInt();
        item.bondBalance = reader.readInt();
        item.subjectRating = reader.readString();
        item.bondRating = reader.readString();
    }

    /**
     * Returns the state byte for the given interaction type, sign-extended to int. Types with no
     * case here fall back to the overall dealState. A null interactionType throws
     * NullPointerException from the enum switch.
     */
    public int getDealState(InteractionType interactionType) {
        int stage = dealState;
        switch (interactionType) {
            case MATCH: // 匹配
                stage = matchDealState;
                break;
            case CONSULT: // 协商
                stage = consultDealState;
                break;
            case BIDDING: // 竞价
                stage = biddingDealState;
                break;
            case ASK: // 询价
                stage = inquiryDealState;
                break;
            case CLICK: // 点击
                stage = clickDealState;
                break;
        }
        return stage;
    }

    /**
     * Formats one field by its display label, and several labels share a case. Returns "--" for an
     * empty label, for an unknown label after logging it, and for a row whose block bit is off or
     * whose count or text is empty. typeName is returned as is and may be null. Some labels, such
     * as "成交: " and "买: ", end with a space, so the caller's label must match exactly.
     */
    public String getDetail(String name) {
        if (TextUtils.isEmpty(name)) {
            return "--";
        }
        String value = "--";
        switch (name) {
            case "均价":
            case "均价:":
                value = BondVo.formatPrice(averagePrice, priceDecimal);
                break;
            case "成交笔数":
            case "成交: ":
                // Counts appear only when the deal-summary bit was set and the value is positive,
                // so a zero count stays "--".
                if (((property >> SHIFT_DEAL_DELEGATE) & BIT) != 0 && dealCount > 0) {
                    value = String.valueOf(dealCount);
                }
                break;
            case "今开":
            case "今开:":
                value = BondVo.formatPrice(openPrice, priceDecimal);
                break;
            case "最高":
            case "最高:":
                value = BondVo.formatPrice(maxPrice, priceDecimal);
                break;
            case "最低":
            case "最低:":
                value = BondVo.formatPrice(minPrice, priceDecimal);
                break;
            case "涨停":
            case "涨停:":
                value = BondVo.formatPrice(limitUp, priceDecimal);
                break;
            case "跌停":
            case "跌停:":
                value = BondVo.formatPrice(limitDown, priceDecimal);
                break;
            case "总量":
                // A volume of 0 or less stays "--", while the amount below is formatted whatever
                // its value.
                if (volume > 0) {
                    value = BondVo.formatVolume(volume);
                }
                break;
            case "总额":
                value = BondVo.formatAmount(amount);
                break;
            case "最近成交价":
            case "成交价":
                value = QuoteFormatter.formatFixedLong(latestDealPrice, priceDecimal);
                break;
            case "债券评级":
            case "债项评级":
                if (!TextUtils.isEmpty(bondRating)) {
                    value = bondRating;
                }
                break;
            case "主体评级":
                if (!TextUtils.isEmpty(subjectRating)) {
                    value = subjectRating;
                }
                break;
            case "利率":
            case "利率:":
            case "票面利率":
                // Coupon rate, balance and left period need the other-fields block (bit 4);
                // without it the row shows "--" instead of a formatted 0.
                if ((property >> SHIFT_OTHER & BIT) != 0) {
                    value = BondVo.formatRate(couponRate, rateDecimal);
                }
                break;
            case "到期日期":
                value = BondVo.formatDate(dateDue);
                break;
            case "余额":
            case "余额:":
            case "债券余额":
                if ((property >> SHIFT_OTHER & BIT) != 0) {
                    value = BondVo.formatBalance(bondBalance, priceDecimal);//按价格精度显示
                }
                break;
            case "期限:":
            case "期限":
            case "剩余期限":
                if ((property >> SHIFT_OTHER & BIT) != 0) {
                    value = BondVo.formatLeftPeriod(leftPeriod);
                }
                break;
            case "成交方式":
            case "最近成交方式":
            case "交易方式":
                // Uses dealType from the deal-summary block, whereas the 交易方式 row in
                // getNewPriceData uses tradeType from the delegate-and-deal block.
                value = BondVo.formatBondDealType(dealType);
                break;
            case "债券类型":
            case "债券分类":
                value = typeName;
                break;
            case "买: ":
                if (((property >> SHIFT_DEAL_DELEGATE) & BIT) != 0 && buyDeclareCount > 0) {
                    value = String.valueOf(buyDeclareCount);
                }
                break;
            case "卖: ":
                if (((property >> SHIFT_DEAL_DELEGATE) & BIT) != 0 && sellDeclareCount > 0) {
                    value = String.valueOf(sellDeclareCount);
                }
                break;
            case "匹配成交量":
                value = BondVo.formatVolume(matchVolume);
                break;
            case "匹配成交额":
                value = BondVo.formatAmount(matchAmount);
                break;
            case "匹配最新价":
            case "匹配最近价":
                value = BondVo.formatPrice(matchPrice, priceDecimal);
                break;
            case "时间":
                value = BondVo.formatTime(dealTime);
                break;
            case "计价方式":
                value = BondVo.formatValuation(valuationType);
                break;
            case "应计利息":
            case "每百元应计利息":
                // Interest per hundred is formatted with rateDecimal, not priceDecimal.
                value = BondVo.formatPrice(interestPerHundred, rateDecimal);
                break;
            default:
                // Unknown labels are only logged, and value stays "--".
                Functions.log("DebugBondDetail", "BondDetailItem unimplemented name:" + name);
                break;
        }
        return value;
    }

    /**
     * Returns marketDate only when bit 11 was set in the parsed mask, and 0 otherwise.
     */
    public int getMarketDate() {
        if ((property >>> 11 & BIT) != 0) {
            return marketDate;
        }
        return 0;
    }
}
