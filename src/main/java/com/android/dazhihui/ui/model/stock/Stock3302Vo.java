/*
 * Keeps one stock's after-hours figures: state, price, cumulative volume and amount, a single best
 * buy and sell quote, a trade count, and cancel volumes and amounts. decode(byte[]) resets the
 * price, volume and quote fields, then reads total and state. It reads the body only for state 'T'
 * or 'E', and then updates the owning StockVo through setKeChuangPoint(). While the state is 'T',
 * the quote is also written into StockVo's 10-row keChuangPanHouFiveRange table. String getters
 * show "--" for zero values. The static testState and generate flags let debug builds force a
 * state or fill in random values.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.FormatModeManager;

import java.lang.reflect.Array;
import java.util.Random;

public class Stock3302Vo {
    private static final String KECHUANG_TAG = "KeChuang";
    public static boolean generate = false;
    /**
     * A non-zero value replaces the decoded state in debug builds; it is applied after the body is
     * read, so the packet layout still follows the real state.
     */
    public static char testState;
    private long amount;
    protected long buyCancelAmount;
    private long buyCancelVolume;
    private long buyPrice;
    private long buyVolume;
    private long chengJiao;
    private long price;
    protected StockVo stockVo;
    protected long sellCancelAmount;
    private long sellCancelVolume;
    private long sellPrice;
    private long sellVolume;
    private char state;
    /**
     * Read from an unsigned short into a short; getTotal() reports any negative value as 0.
     */
    private short total;
    protected String tag = KECHUANG_TAG;
    private long volume;

    Stock3302Vo(StockVo stockVo) {
        this.stockVo = stockVo;
        generateTestData();
    }

    /**
     * Runs only while total is still 0, so it never overwrites a packet that reported a non-zero
     * total. It sets total to 25 and state to 'T', and takes prices as random fractions of
     * getZxj().
     */
    private void generateTestData() {
        if (generate && AppConfig.getInstance().isDebug() && this.total == 0) {
            Random random = new Random(System.currentTimeMillis());
            this.total = (short) 25;
            this.state = 'T';
            this.price = (long) (random.nextFloat() * this.stockVo.getZxj());
            this.volume = random.nextInt(1000000);
            this.amount = random.nextInt(1000000);
            this.buyPrice = (long) (random.nextFloat() * this.stockVo.getZxj());
            this.buyVolume = random.nextInt(1000000);
            this.sellPrice = (long) (random.nextFloat() * this.stockVo.getZxj());
            this.sellVolume = random.nextInt(1000000);
        }
    }

    /**
     * The first loop clears the price and volume columns of rows i and 9 - i, so i = 0 clears rows
     * 0 and 9 and all ten rows are cleared after five passes. Only one row then gets a quote: the
     * sell side in row 4 if sellVolume is non-zero, otherwise the buy side in row 5. Column 2 of
     * every row, including the zeroed rows, is set by NumberFormatter.comparePrice against
     * getCp(). A new 10x3 array is created when StockVo has none, and the array is stored back on
     * StockVo.
     */
    private void setAfterHoursTrading() {
        if (isAfterHoursTrading()) {
            int[][] fiveRange = this.stockVo.keChuangPanHouFiveRange;
            if (fiveRange == null) {
                fiveRange = (int[][]) Array.newInstance(Integer.TYPE, 10, 3);
            }
            int multiple = this.stockVo.getCp();
            for (int i = 0; i < 5; i++) {
                fiveRange[i][0] = 0;
                fiveRange[i][1] = 0;
                fiveRange[9 - i][0] = 0;
                fiveRange[9 - i][1] = 0;
            }
            if (this.sellVolume != 0) {
                fiveRange[4][0] = (int) this.sellPrice;
                if (KECHUANG_TAG.equals(this.tag)) {
                    fiveRange[4][1] = ((int) this.sellVolume) * this.stockVo.getUnit();
                } else {
                    fiveRange[4][1] = (int) this.sellVolume;
                }
            } else if (this.buyVolume != 0) {
                fiveRange[5][0] = (int) this.buyPrice;
                if (KECHUANG_TAG.equals(this.tag)) {
                    fiveRange[5][1] = ((int) this.buyVolume) * this.stockVo.getUnit();
                } else {
                    fiveRange[5][1] = (int) this.buyVolume;
                }
            }
            for (int i2 = 0; i2 < 10; i2++) {
                fiveRange[i2][2] = NumberFormatter.comparePrice(fiveRange[i2][0], multiple);
            }
            this.stockVo.keChuangPanHouFiveRange = fiveRange;
        }
    }

    /**
     * state, total, chengJiao and the four cancel fields are not reset here. When the state is
     * neither 'T' nor 'E', those fields keep the previous packet's values.
     */
    void clear() {
        this.price = 0L;
        this.volume = 0L;
        this.amount = 0L;
        this.buyPrice = 0L;
        this.buyVolume = 0L;
        this.sellPrice = 0L;
        this.sellVolume = 0L;
    }

    /**
     * result turns true as soon as parsing succeeds, so it stays true even if setKeChuangPoint()
     * or setAfterHoursTrading() then throws. Neither follow-up runs when parsing throws.
     */
    public boolean decode(byte[] b) {
        boolean result = false;
        PacketReader pr = new PacketReader(b);
        try {
            decode(pr);
            result = true;
            this.stockVo.setKeChuangPoint();
            setAfterHoursTrading();
        } catch (Exception e) {
            e.printStackTrace();
        }
        pr.close();
        return result;
    }

    public long getAmount() {
        return this.amount;
    }

    /**
     * Multiplies by StockVo.getUnit(stockVo) before formatting; Stock3312Vo overrides this to
     * format the raw amount instead.
     */
    public String getBuyCancelAmount() {
        return this.buyCancelAmount == 0 ? "--" : FormatModeManager.formatVolume(String.valueOf(this.buyCancelAmount * StockVo.getUnit(this.stockVo)), true);
    }

    public String getBuyCancelVolume() {
        return this.buyCancelVolume == 0 ? "--" : String.valueOf(this.buyCancelVolume);
    }

    public long getBuyVolume() {
        return this.buyVolume;
    }

    public String getChengJiao() {
        return this.chengJiao == 0 ? "--" : String.valueOf(this.chengJiao);
    }

    public int getPrice() {
        return (int) this.price;
    }

    public String getSellCancelAmount() {
        return this.sellCancelAmount == 0 ? "--" : FormatModeManager.formatVolume(String.valueOf(this.sellCancelAmount * StockVo.getUnit(this.stockVo)), true);
    }

    public String getSellCancelVolume() {
        return this.sellCancelVolume == 0 ? "--" : String.valueOf(this.sellCancelVolume);
    }

    public long getSellVolume() {
        return this.sellVolume;
    }

    /**
     * 'E' gives after-hours ended and 'T' gives after-hours trading; 'N', 'O' and any other value,
     * including an unset state of 0, give after-hours not started.
     */
    public String getState() {
        switch (this.state) {
            case 'E':
                return "盘后结束";
            case 'N':
            case 'O':
            default:
                return "盘后未开始";
            case 'T':
                return "盘后交易";
        }
    }

    int getTotal() {
        return this.total < 0 ? 0 : this.total;
    }

    public long getVolume() {
        return this.volume;
    }

    public boolean isAfterHoursTrading() {
        return this.state == 'T';
    }

    /**
     * Covers the same two states for which decode reads the body fields.
     */
    public boolean needAfterHoursTradingData() {
        return this.state == 'T' || this.state == 'E';
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setBuyCancelAmount(long buyCancelAmount) {
        this.buyCancelAmount = buyCancelAmount;
    }

    public void setBuyCancelVolume(long buyCancelVolume) {
        this.buyCancelVolume = buyCancelVolume;
    }

    public void setBuyPrice(long buyPrice) {
        this.buyPrice = buyPrice;
    }

    public void setBuyVolume(long buyVolume) {
        this.buyVolume = buyVolume;
    }

    public void setChengJiao(long chengJiao) {
        this.chengJiao = chengJiao;
    }

    public void setSellCancelAmount(long sellCancelAmount) {
        this.sellCancelAmount = sellCancelAmount;
    }

    public void setSellCancelVolume(long sellCancelVolume) {
        this.sellCancelVolume = sellCancelVolume;
    }

    public void setSellPrice(long sellPrice) {
        this.sellPrice = sellPrice;
    }

    public void setSellVolume(long sellVolume) {
        this.sellVolume = sellVolume;
    }

    public void setTotal(short total) {
        this.total = total;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    /**
     * Layout: unsigned short total, one byte state, then for 'T' or 'E' only: int price through
     * decodePrice, packed volume, packed amount, uint32 buy price, buy volume, sell price, sell
     * volume and trade count, uint32 buy cancel volume, packed buy cancel amount, uint32 sell
     * cancel volume, packed sell cancel amount. Only price goes through decodePrice; the buy and
     * sell prices are stored as read.
     */
    public void decode(PacketReader pr) {
        clear();
        this.total = (short) pr.readUnsignedShort();
        this.state = (char) pr.readByte();
        Functions.log(KECHUANG_TAG, "3302 total:" + ((int) this.total) + ",state:" + this.state);
        if (this.state == 'T' || this.state == 'E') {
            this.price = NumberFormatter.decodePrice(pr.readInt());
            this.volume = pr.readPackedLong();
            this.amount = pr.readPackedLong();
            this.buyPrice = pr.readUInt32();
            this.buyVolume = pr.readUInt32();
            this.sellPrice = pr.readUInt32();
            this.sellVolume = pr.readUInt32();
            this.chengJiao = pr.readUInt32();
            this.buyCancelVolume = pr.readUInt32();
            this.buyCancelAmount = pr.readPackedLong();
            this.sellCancelVolume = pr.readUInt32();
            this.sellCancelAmount = pr.readPackedLong();
        }
        if (testState != 0 && AppConfig.getInstance().isDebug()) {
            this.state = testState;
        }
        generateTestData();
    }
}
