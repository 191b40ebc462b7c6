/*
 * Holds one row of a market list. decode reads the raw integer prices and amounts, while display
 * strings and colors for optional columns are set from outside through setters. decode reads a
 * fixed head, then an extra short for some list kinds, then one field group for each set bit of
 * mask from bit 0 upward. Of those groups only the volume ratio and the lending flag are stored;
 * the rest are skipped by size. The formatting helpers turn the latest price and previous close
 * into text and colors through QuoteFormatter, passing decl along.
 */
package com.android.dazhihui.ui.model.stock.market;

import com.android.dazhihui.network.protocol.PacketReader;

/**
 * 行情列表中的一行：代码、名称、小数位、类型、昨收、最新、成交额，以及列表按列显示的文字与颜色。
 * decode 读 2955/2990/3402 列表包中的一条记录（与 Stock3402Vo.decode 同一格式）。
 */
public class MarketStockVo {
    public String code;
    public String name;
    public String bkZf;
    public String bkZfColor;
    /** 板块异动的时间（3001/401 的 time）。 */
    public String yd_time;
    /** 板块的模块号（2990 的 cfg）。 */
    private int moduleId;
    private int decl;
    private int type;
    private int zs;
    private int zxData;
    private int cje;
    private boolean loanable;
    private String fiveZf;
    private int fiveColor;
    private String hsl;
    private int hslColor;
    private String je;
    private int jeColor;
    private int bkColor;
    private int lb;
    private String moduleCode;
    private String cfgZx;
    private String cfgZf;
    private String cfgName;
    /** 个股说明位、板块与市场标记，随列表包一起给出。 */
    public int ggss;
    public boolean isKStock;
    public boolean isBJStock;
    public boolean isChuangYe;
    public boolean isChuangYeZhuCe;
    public boolean isCDR;
    public boolean gdr;
    /** 是否在自选股里，由 checkIsSelfStock 查得。 */
    public boolean isSelfStock;

    /**
     * 读一条记录；kind 为列表类别（市场号），mask 为请求的字段位。记录先是固定部分（代码、名称、小数位、
     * 类型、昨收、开、最新、高、低、成交额），部分市场另有一个 cfg 短整数，然后按位从低到高是各字段组。
     * 读失败返回 false。
     */
    public MarketStockVo() {
    }

    /** 只有名称、代码、类型的一行（行情未到时先占位）。 */
    public MarketStockVo(String name, String code, int type) {
        this.name = name;
        this.code = code;
        this.type = type;
    }

    /**
     * Returns true only when no exception occurred and a code was read. Any exception from the
     * reader, such as running out of data, gives false and leaves the fields read so far in place.
     */
    public boolean decode(PacketReader reader, int kind, int mask) {
        try {
            code = reader.readString();
            name = reader.readString();
            decl = reader.readByte();
            type = reader.readByte();
            zs = reader.readInt();
            // Open is read only to advance; high and low below are skipped the same way.
            reader.readInt();
            zxData = reader.readInt();
            reader.readInt();
            reader.readInt();
            cje = reader.readInt();
            // List kinds 105, 113 to 119 and 145 carry an extra unsigned short after the fixed
            // part, which is read and dropped.
            if (kind == 105 || (kind >= 113 && kind <= 119) || kind == 145) {
                reader.readUnsignedShort();
            }
            // Reset first so a reused object doesn't keep true from an earlier record when bit 15
            // is absent.
            loanable = false;
            for (int bit = 0; bit < 32; bit++) {
                // Groups follow each other in bit order. With mask 0b1001, group 0 (6 bytes) is
                // skipped and then group 3 is read as the volume ratio.
                if ((mask >>> bit & 1) == 0) {
                    continue;
                }
                if (bit == 3) {
                    lb = reader.readUnsignedShort();
                } else if (bit == 15) {
                    // Only the lowest bit of this byte marks the stock as loanable.
                    loanable = (reader.readByte() & 1) == 1;
                } else if (bit == 20 || bit == 21) {
                    reader.readString();
                    reader.readString();
                    // Groups 20 and 21 are two strings followed by 9 fixed bytes, so their size
                    // can't come from the table.
                    reader.skipBytes(9);
                } else if (bit == 28) {
                    // Group 28 is a count followed by that many 8-byte entries; a count of 3 skips
                    // 24 bytes.
                    reader.skipBytes(reader.readUnsignedShort() * 8);
                } else {
                    reader.skipBytes(GROUP_SIZES[bit]);
                }
            }
            return code != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** 各字段组的字节数（第 20、21、28 组长度可变，另行读取）。 */
    public static final int[] GROUP_SIZES = {6, 4, 4, 2, 2, 2, 2, 1, 8, 8, 16, 18, 32, 16, 12, 1,
            2, 2, 6, 8, 0, 0, 10, 12, 17, 32, 4, 4, 0, 8, 2, 13};

    public String getStockCode() {
        return code;
    }

    public void setStockCode(String code) {
        this.code = code;
    }

    public String getStockName() {
        return name;
    }

    public void setStockName(String name) {
        this.name = name;
    }

    public int getDecl() {
        return decl;
    }

    public void setDecl(int decl) {
        this.decl = decl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** 昨收。 */
    public int getClosePrice() {
        return zs;
    }

    public void setZs(int zs) {
        this.zs = zs;
    }

    /** 最新价。 */
    public int getLatestPrice() {
        return zxData;
    }

    public void setZxData(int zxData) {
        this.zxData = zxData;
    }

    public int getCje() {
        return cje;
    }

    public void setCje(int cje) {
        this.cje = cje;
    }

    public boolean isLoanable() {
        return loanable;
    }

    public void setLoanable(boolean loanable) {
        this.loanable = loanable;
    }

    public String getFiveZf() {
        return fiveZf;
    }

    public void setFiveZf(String fiveZf) {
        this.fiveZf = fiveZf;
    }

    public int getFiveColor() {
        return fiveColor;
    }

    public void setFiveColor(int fiveColor) {
        this.fiveColor = fiveColor;
    }

    public String getHsl() {
        return hsl;
    }

    public void setHsl(String hsl) {
        this.hsl = hsl;
    }

    public int getHslColor() {
        return hslColor;
    }

    public void setHslColor(int hslColor) {
        this.hslColor = hslColor;
    }

    public String getJe() {
        return je;
    }

    public void setJe(String je) {
        this.je = je;
    }

    public int getJeColor() {
        return jeColor;
    }

    public void setJeColor(int jeColor) {
        this.jeColor = jeColor;
    }

    public String getBkZf() {
        return bkZf;
    }

    public void setBkZf(String bkZf) {
        this.bkZf = bkZf;
    }

    public int getBkColor() {
        return bkColor;
    }

    public void setBkColor(int bkColor) {
        this.bkColor = bkColor;
    }

    public int getLb() {
        return lb;
    }

    public void setLb(int lb) {
        this.lb = lb;
    }

    public void setModule_id(int moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public String getCfgZx() {
        return cfgZx;
    }

    public void setCfgZx(String cfgZx) {
        this.cfgZx = cfgZx;
    }

    public String getCfgZf() {
        return cfgZf;
    }

    public void setCfgZf(String cfgZf) {
        this.cfgZf = cfgZf;
    }

    public String getCfgName() {
        return cfgName;
    }

    public void setCfgName(String cfgName) {
        this.cfgName = cfgName;
    }

    /** 按代码查自选股，记在 isSelfStock。 */
    public void checkIsSelfStock() {
        // A row without a code stays not self-selected; otherwise the shared
        // SelfSelectedStockManager instance decides.
        isSelfStock = code != null && com.android.dazhihui.ui.model.stock.SelfSelectedStockManager.getInstance().isSelfStock(code);
    }

    /** 最新价文字（按小数位）。 */
    public String getZx() {
        return com.android.dazhihui.util.QuoteFormatter.formatPlainNumber(zxData, decl);
    }

    /** 涨跌额文字。 */
    public String getZd() {
        return com.android.dazhihui.util.QuoteFormatter.formatDiff(zxData, zs, decl);
    }

    /** 涨跌幅文字。 */
    public String getZf() {
        return com.android.dazhihui.util.QuoteFormatter.formatPercentChange(zxData, zs);
    }

    /** 按涨跌取的颜色。 */
    public int getColor() {
        return com.android.dazhihui.util.QuoteFormatter.diffColor(zxData, zs);
    }

    /** 指数行左边的色条：涨红、跌绿，平或无数据为灰。 */
    public int getResForMarketIndexIndicator() {
        if (zxData == 0 || zs == 0 || zxData == zs) {
            return com.android.dazhihui.R.color.gray55;
        }
        return zxData > zs ? com.android.dazhihui.R.color.red : com.android.dazhihui.R.color.green;
    }
}
