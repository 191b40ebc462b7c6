/*
 * Holds one offer record decoded from a binary packet and turns its fields into display strings
 * keyed by Chinese column names. A subclass is built with a protocol number. parseHeader reads the
 * decimal places, the field bitmask and, for protocol 3332 only, the total and count. parseContent
 * then reads just the fields whose bits are set. getData formats those fields on demand, and
 * getColor and getFullName are hooks that subclasses can override.
 */
package com.android.dazhihui.ui.model.stock;

import android.graphics.Color;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 份额转让,配股等要约
 */
public abstract class SanBanYaoYue {
    /**
     * Highest bit index parseContent checks, inclusive, so bits 0 through 8 map onto the nine
     * cases of parseData.
     */
    private static final int MAX_VALID_BIT = 8;

    protected String yaoYueCode;
    private String yaoYueName;
    private String biaoDiCode;
    private int yaoYueState;
    private long yaoYueVolume;
    protected int yaoYueDirection;
    private long dateStart;
    private long dateEnd;
    private long shouGouPrice;
    private long huiGouPrice;
    private long price;

    private int priceDecimal;
    private int rateDecimal;
    private int total;
    private int count;

    /**
     * Field presence bitmask read by parseHeader; bit i set means the value for parseData case i
     * follows in the content, in ascending bit order.
     */
    private long sign;
    private int protocol;
    protected static final String TAG = "SanBanYaoYue";

    /**
     * The protocol number decides in parseHeader whether total and count follow the bitmask.
     */
    SanBanYaoYue(int protocol) {
        this.protocol = protocol;
    }

    /**
     * True only when Functions treats the market type as SanBan and the first entry of data2939 is
     * 41; a null or empty array gives false.
     */
    public static boolean isSanBanYaoYue(StockVo vo) {
        int[] data2939 = vo.getmData2939();
        if (Functions.isSanBanMarket(vo.getMarketType())
                && data2939 != null
                && data2939.length > 0
                && data2939[0] == 41) {
            return true;
        }
        return false;
    }

    /**
     * Reads the value or values for one bit from the reader's current position; cases 6 and 7 each
     * consume two ints, so the stream layout must follow this order exactly or every later field
     * is misread.
     */
    private void parseData(PacketReader reader, int bit) {
        switch (bit) {
            case 0:
                yaoYueCode = reader.readString();
                break;
            case 1:
                yaoYueName = reader.readString();
                break;
            case 2:
                biaoDiCode = reader.readString();
                break;
            case 3:
                yaoYueState = reader.readByte();
                break;
            case 4:
                yaoYueVolume = reader.readLong();
                break;
            case 5:
                yaoYueDirection = reader.readByte();
                break;
            case 6:
                dateStart = reader.readInt();
                dateEnd = reader.readInt();
                break;
            case 7:
                // Both prices are raw fixed-point integers that getData scales by priceDecimal.
                shouGouPrice = reader.readInt();
                huiGouPrice = reader.readInt();
                break;
            case 8:
                price = reader.readInt();
                break;
            default:
                Functions.log(TAG, "data for bit " + bit + " did not parse");
                break;
        }
    }

    /**
     * With these values reset, each of these fields reads as "--" in getData until it is parsed
     * again.
     */
    protected void clear() {
        yaoYueCode = null;
        yaoYueName = null;
        biaoDiCode = null;
        yaoYueState = 0;
        yaoYueVolume = 0;
        yaoYueDirection = 0;
        dateStart = 0;
        dateEnd = 0;
    }

    public String getCode() {
        return getData("要约代码");
    }

    public int getCount() {
        return count;
    }

    /**
     * 从本对象取数据
     */
    public String getData(String name) {

        // Maps a display column name to a formatted value; several aliases share one case, and a
        // null name, an unknown name or a null field all give "--".
        String all = null;

        if (name != null) {
            switch (name) {
                case "要约代码":
                    all = yaoYueCode;
                    break;
                case "要约简称":
                    all = yaoYueName;
                    break;
                case "标的代码":
                case "标的券代码":
                    all = biaoDiCode;
                    break;
                case "要约状态":
                    // Only state codes 84 and 70 have a label; any other value, including 0 after
                    // clear, shows "--".
                    if (yaoYueState == 84) {//ASCII,要约已截止
                        all = "要约已\ud83d\udd50截止";
                    } else if (yaoYueState == 70) {//ASCII,要约有效期
                        all = "要约有效期";
                    } else {
                        all = "--";
                    }
                    break;
                case "要约方向":
                case "要约类型":
                    if (yaoYueDirection == 1) {//收购
                        all = "收购";
                    } else if (yaoYueDirection == 2) {//回购
                        all = "回购";
                    } else {
                        all = "--";
                    }
                    break;
                case "拟收购数量":
                case "拟回购/收购数量":
                case "拟收购/回购数量":
                case "拟回购数量":
                case "要约数量":
                    if (yaoYueVolume > 0) {
                        all = Functions.formatNumber(String.valueOf(yaoYueVolume));
                    } else {
                        all = "--";
                    }
                    break;
                case "要约开始日期":
                    all = getDate(dateStart);
                    break;
                case "要约结束日期":
                    all = getDate(dateEnd);
                    break;
                case "回购/收购价格":
                    // The combined price column picks the price that matches the direction: 1 uses
                    // the purchase price, 2 the buyback price, anything else shows "--".
                    if (yaoYueDirection == 1) {//收购
                        all = QuoteFormatter.formatFixedLong(shouGouPrice, priceDecimal);
                    } else if (yaoYueDirection == 2) {//回购
                        all = QuoteFormatter.formatFixedLong(huiGouPrice, priceDecimal);
                    } else {
                        all = "--";
                    }
                    break;
                case "回购价格":
                    all = QuoteFormatter.formatFixedLong(huiGouPrice, priceDecimal);
                    break;
                case "收购价格":
                    all = QuoteFormatter.formatFixedLong(shouGouPrice, priceDecimal);
                    break;
                case "标的券最新价":
                    all = QuoteFormatter.formatFixedLong(price, priceDecimal);
                    break;
                case "溢价率":
                    long consignPrice = 0;
                    if (yaoYueDirection == 1) {
                        consignPrice = shouGouPrice;
                    } else if (yaoYueDirection == 2) {
                        consignPrice = huiGouPrice;
                    }

                    // Both prices share priceDecimal, so the scale cancels. For example, offer
                    // 1200 and latest 1000 give (1200 - 1000) * 100 / 1000 = 20, formatted with 2
                    // and followed by a percent sign. A zero or negative price on either side
                    // shows "--" instead of dividing by zero.
                    if (consignPrice > 0 && price > 0) {
                        float idx = (consignPrice - price) * 100.0F / price;
                        all = NumberFormatter.format(idx, 2) + "%";
                    } else {
                        all = "--";
                    }
                    break;
                default:
                    Functions.log("PRW", "getData error, name = " + name);
                    all = "--";
                    break;
            }
            return all != null ? all : "--";
        }

        return "--";
    }

    public String getDate(long date) {
        // Dates arrive as yyyyMMdd digits packed into a number, and 0 means unset.
        if (date == 0) {
            return "--";
        }

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            Date dateParsed = format.parse(String.valueOf(date));
            // The same formatter is reused: it parses with the digit pattern, then switches to a
            // slash pattern, so eight digits come out as year/month/day.
            format.applyLocalizedPattern("yyyy/MM/dd");
            return format.format(dateParsed);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable value falls back to its raw digits instead of failing.
            return String.valueOf(date);
        }
    }

    public String getTime(long time) {
        if (time == 0) {
            return "--";
        }
        return String.valueOf(time);
    }

    public int getTotal() {
        return total;
    }

    public boolean parseContent(PacketReader reader) {
        boolean ret = true;
        try {
            for (int i = 0; i <= MAX_VALID_BIT; ++i) {
                // Shift binds tighter than &, so this tests bit i of sign; sign 11 (binary 1011)
                // reads code, name and state, in that order.
                if ((1 << i & sign) != 0) {
                    parseData(reader, i);
                }
            }
        } catch (Exception ex) {
            // Any read failure stops the loop and reports false; fields read before the failure
            // keep their new values.
            ret = false;
            ex.printStackTrace();
        }
        return ret;
    }

    public boolean parseHeader(PacketReader reader) {
        boolean ret = true;
        try {
            // Must run before parseContent, which depends on sign; total and count are read and
            // changed only for protocol 3332.
            priceDecimal = reader.readByte();
            rateDecimal = reader.readByte();
            sign = reader.readLong();

            if (protocol == 3332) {
                total = reader.readShort();
                count = reader.readShort();
            }
        } catch (Exception ex) {
            ret = false;
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * 特别数据颜色显示
     */
    protected int getColor(String name) {
        // Default colour for every column; a subclass can override this to highlight particular
        // columns.
        return Color.WHITE;
    }

    /**
     * 要显示特殊的标示
     */
    protected String getFullName(String shortName) {
        // By default the short name is returned unchanged, and a subclass can add its own marker.
        return shortName;
    }
}
