package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Issue data parsed from a packet; a header with a bit mask says which fields follow.
 */
public abstract class SanBanFaXing {
    protected static final String TAG = "SanBanFaXing";
    private static final int MAX_VALID_BIT = 9;
    private String biaoDiCode;
    private int count;
    private long dateEnd;
    private long dateStart;
    private String faXingCode;
    private long faXingDate;
    private long faXingJia;
    protected int faXingState;
    private long faXingVolume;
    private String faxingName;
    private int priceDecimal;
    private long priceMax;
    private long priceMin;
    private int protocol;
    private int rateDecimal;
    private long sign;
    private int total;
    private long volumeMax;
    private long volumeMin;

    public static boolean isSanBanFaXing(StockVo stock) {
        int[] visits2939 = stock.getmData2939();
        int marketCode = stock.getMarketType();
        // True only for a stock in a SanBan market whose first 2939 entry is 40.
        if (!Functions.isSanBanMarket(marketCode) || visits2939 == null || visits2939.length <= 0 || visits2939[0] != 40) {
            return false;
        }
        return true;
    }

    SanBanFaXing(int protocol) {
        this.protocol = protocol;
    }

    protected String getFullName(String name) {
        return name;
    }

    protected int getColor(String name) {
        return -1;
    }

    /**
     * Maps a display label to its formatted value; unknown or null labels and null fields give
     * "--".
     */
    public String getData(String name) {
        String data = "--";
        if (name != null) {
            int i;
            data = "--";
            switch (name) {
                case "标的代码":
                case "标的券代码":
                    data = this.biaoDiCode;
                    break;
                case "发行代码":
                    data = this.faXingCode;
                    break;
                case "发行状态":
                    i = this.faXingState;
                    // State 73 shows as 询价 and 70 as 申购; any other value shows "--".
                    if (i != 73) {
                        if (i != 70) {
                            data = "--";
                            break;
                        }
                        data = "申购";
                        break;
                    }
                    data = "询价";
                    break;
                case "发行数量":
                    // Zero or negative volumes show as "--" rather than 0.
                    i = (this.faXingVolume > 0 ? 1 : (this.faXingVolume == 0 ? 0 : -1));
                    if (i > 0) {
                        data = Functions.formatNumber(String.valueOf(this.faXingVolume));
                        break;
                    }
                    data = "--";
                    break;
                case "发行价格":
                    data = NumberFormatter.formatLongPrice(this.faXingJia, this.priceDecimal);
                    break;
                case "发行日期":
                    data = getDate(this.faXingDate);
                    break;
                case "询价价格区间":
                    data = NumberFormatter.formatLongPrice(this.priceMin, this.priceDecimal) + " / " + NumberFormatter.formatLongPrice(this.priceMax, this.priceDecimal);
                    break;
                case "询价开始日期":
                    data = getDate(this.dateStart);
                    break;
                case "询价数量下限":
                case "申购数量下限":
                    i = (this.volumeMin > 0 ? 1 : (this.volumeMin == 0 ? 0 : -1));
                    if (i > 0) {
                        data = Functions.formatNumber(String.valueOf(this.volumeMin));
                        break;
                    }
                    data = "--";
                    break;
                case "申购价格下限":
                case "询价价格下限":
                case "询价最小价格":
                    data = NumberFormatter.formatLongPrice(this.priceMin, this.priceDecimal);
                    break;
                case "申购价格上限":
                case "询价价格上限":
                case "询价最大价格":
                    data = NumberFormatter.formatLongPrice(this.priceMax, this.priceDecimal);
                    break;
                default:
                    String str = "PRW";
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("getData error, name = ");
                    stringBuilder.append(name);
                    Functions.log(str, stringBuilder.toString());
                    break;
                case "申购数量上限":
                case "询价数量上限":
                    i = (this.volumeMax > 0 ? 1 : (this.volumeMax == 0 ? 0 : -1));
                    if (i > 0) {
                        data = Functions.formatNumber(String.valueOf(this.volumeMax));
                        break;
                    }
                    data = "--";
                    break;
                case "发行简称":
                    data = this.faxingName;
                    break;
                case "询价结束日期":
                    data = getDate(this.dateEnd);
                    break;
                case "募资总额":
                    if (this.faXingVolume > 0 && this.faXingJia > 0) {
                        // The product keeps priceDecimal places, for example volume 1000 times
                        // price 1250 with 2 decimals gives 12500.00.
                        data = NumberFormatter.formatLongPrice(this.faXingVolume * this.faXingJia, this.priceDecimal);
                        break;
                    }
                    data = "--";
                    break;
                case "募资总额上限":
                    // Scales the product down by 10^priceDecimal before formatting as an amount,
                    // for example 1000 × 1250 / 100 = 12500.
                    data = this.faXingVolume > 0 && this.priceMax > 0 ? QuoteFormatter.formatLargeFloat((float) (((double) (this.faXingVolume * this.priceMax)) / Math.pow(10.0d, (double) this.priceDecimal))) : "--";
                    break;
                case "募资总额下限":
                    data = this.faXingVolume > 0 && this.priceMin > 0 ? QuoteFormatter.formatLargeFloat((float) (((double) (this.faXingVolume * this.priceMin)) / Math.pow(10.0d, (double) this.priceDecimal))) : "--";
                    break;
            }
        }
        if (data == null) {
            data = "--";
        }
        return data;
    }

    /**
     * Turns a yyyyMMdd number into yyyy/MM/dd, for example 20190315 gives 2019/03/15; 0 gives "--"
     * and an unparseable value comes back as its digits.
     */
    public String getDate(long date) {
        if (date == 0) {
            return "--";
        }
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            Date dt = inputFormat.parse(String.valueOf(date));
            // Reuses the same formatter for output after parsing.
            inputFormat.applyLocalizedPattern("yyyy/MM/dd");
            return inputFormat.format(dt);
        } catch (ParseException e) {
            e.printStackTrace();
            return String.valueOf(date);
        }
    }

    public int getCount() {
        return this.count;
    }

    public int getTotal() {
        return this.total;
    }

    public String getCode() {
        return getData("发行代码");
    }

    /**
     * Reads the two decimal counts and the field mask; total and count are present only in
     * protocol 3330 packets.
     */
    public boolean parseHeader(PacketReader reader) {
        try {
            this.priceDecimal = reader.readByte();
            this.rateDecimal = reader.readByte();
            this.sign = reader.readLong();
            if (this.protocol == 3330) {
                this.total = reader.readShort();
                this.count = reader.readShort();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads fields in bit order 0 to 9, the order they appear in the packet; a field whose bit is
     * clear is skipped and keeps its old value.
     */
    public boolean parseContent(PacketReader reader) {
        int i = 0;
        while (i <= 9) {
            try {
                if (((1 << i) & this.sign) != 0) {
                    parseData(reader, i);
                }
                i++;
            } catch (Exception e) {
                e.printStackTrace();
                // A failed read stops parsing and leaves fields already read in place.
                return false;
            }
        }
        return true;
    }

    /**
     * Each bit consumes a fixed set of reads; bits 5, 6 and 7 each read two ints.
     */
    private void parseData(PacketReader reader, int pos) {
        switch (pos) {
            case 0:
                this.faXingCode = reader.readString();
                return;
            case 1:
                this.faxingName = reader.readString();
                return;
            case 2:
                this.biaoDiCode = reader.readString();
                return;
            case 3:
                this.faXingState = reader.readByte();
                return;
            case 4:
                this.faXingVolume = reader.readLong();
                return;
            case 5:
                this.priceMin = reader.readInt();
                this.priceMax = reader.readInt();
                return;
            case 6:
                this.dateStart = reader.readInt();
                this.dateEnd = reader.readInt();
                return;
            case 7:
                this.volumeMin = reader.readInt();
                this.volumeMax = reader.readInt();
                return;
            case 8:
                this.faXingDate = reader.readInt();
                return;
            case 9:
                this.faXingJia = reader.readInt();
                return;
            default:
                Functions.log(TAG, "data for bit " + pos + " did not parse");
                return;
        }
    }

    /**
     * Resets parsed fields so a clear bit in the next packet shows "--"; faXingJia, the header
     * values and the counts are not reset.
     */
    protected void clear() {
        this.faXingCode = null;
        this.faxingName = null;
        this.biaoDiCode = null;
        this.faXingState = 0;
        this.faXingVolume = 0;
        this.priceMin = 0;
        this.priceMax = 0;
        this.dateStart = 0;
        this.dateEnd = 0;
        this.volumeMin = 0;
        this.volumeMax = 0;
        this.faXingDate = 0;
    }
}
