package com.android.dazhihui.ui.model.stock.market;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.ui.model.stock.Stock3402Vo;

/**
 * 行情列表中的一行：代码、名称、小数位、类型、昨收、最新、成交额，以及列表按列显示的文字与颜色。
 * decode 读 2955/2990 列表包中的一条记录（Stock3402Vo 的记录格式）。
 */
public class MarketStockVo {
    public String code;
    public String name;
    public String bkZf;
    public int bkZfColor;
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

    /** 读一条记录；kind 为列表类别（市场号），mask 为请求的字段位。读失败返回 false。 */
    public boolean decode(PacketReader reader, int kind, int mask) {
        Stock3402Vo row = new Stock3402Vo();
        if (!row.decode(reader, kind, mask & 0xffffffffL)) {
            return false;
        }
        code = row.code;
        name = row.name;
        decl = row.decLen;
        type = row.type;
        zs = row.zshou;
        zxData = row.zx;
        cje = row.cje;
        lb = row.lb;
        loanable = row.isLoanable;
        return true;
    }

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
}
