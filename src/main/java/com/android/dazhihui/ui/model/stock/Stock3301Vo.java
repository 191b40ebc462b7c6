/*
 * Keeps a series of price and cumulative-volume points, read from a binary packet, and works out
 * per-point volume changes plus price and volume extremes for a chart. decode(byte[]) reads a
 * position and a list of records into a SparseArray keyed by time, points index at the last item,
 * then runs calc() to refill maxPrice, minPrice, maxVol and each item's delta. Records from
 * successive packets build up in the same map until clear() empties it. Screen lookups are shifted
 * by the owning StockVo's getMinTotalPoint(). In debug builds with the static generate flag,
 * random points are added after each decode.
 */
package com.android.dazhihui.ui.model.stock;

import android.util.SparseArray;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;

import java.util.Random;

public class Stock3301Vo {
    private static final String KECHUANG_TAG = "KeChuang";
    public static boolean generate = false;
    private int index;
    private SparseArray<Item> items;
    private int maxPrice;
    private int maxVol;
    private int minPrice;
    private int position;
    private StockVo stockVo;
    protected String tag = KECHUANG_TAG;

    /**
     * One point in the series; volum holds the raw cumulative value and delta is filled in by
     * calc(), not by the packet.
     */
    public class Item {
        long delta;
        long price;
        int time;
        long volum;

        public Item() {
        }

        public int getDeltaVol() {
            return (int) this.delta;
        }

        /**
         * Integer division drops the last two digits, so a time of 1430 gives 14.
         */
        public int getMinTime() {
            return this.time / 100;
        }

        public int getPrice() {
            return (int) this.price;
        }

        public int getTime() {
            return this.time;
        }

        public int getVolumn() {
            return (int) this.volum;
        }

        public void setDelta(long vol) {
            this.delta = vol;
        }

        public void setPrice(long price) {
            this.price = price;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public void setVolum(long volum) {
            this.volum = volum;
        }

        public String toString() {
            return "3301 {time:" + this.time + ",price:" + this.price + ",volum:" + this.volum + "}";
        }
    }

    /**
     * Starts empty with position -1; items stays null until a decode with records or generated
     * test data creates it.
     */
    Stock3301Vo(StockVo stockVo) {
        this.stockVo = stockVo;
        clear();
        generateTestData();
    }

    /**
     * Record layout is unsigned short time, int price passed through NumberFormatter.decodePrice,
     * then packed long volume. Old items are not cleared, and a record whose time is already
     * present replaces the earlier one. SparseArray keeps keys sorted, so valueAt order is time
     * order whatever order records arrive in.
     */
    private void decode(PacketReader pr) {
        this.position = pr.readUnsignedShort();
        int count = pr.readUnsignedShort();
        Functions.log(KECHUANG_TAG, "3301 position:" + this.position + ",count:" + count);
        // A count of zero leaves items as it was, which may still be null.
        if (count > 0) {
            if (this.items == null) {
                this.items = new SparseArray<>();
            }
            for (int i = 0; i < count; i++) {
                Item item = new Item();
                item.time = pr.readUnsignedShort();
                item.price = NumberFormatter.decodePrice(pr.readInt());
                item.volum = pr.readPackedLong();
                this.items.put(item.time, item);
                Functions.log(KECHUANG_TAG, item.toString());
            }
        }
        generateTestData();
    }

    /**
     * Adds a random number of points in [0, total + 10), using the total from the owning
     * Stock3302Vo. Keys continue from the current size, so with 3 items the next key is 1503. Each
     * point takes the current getZxj() as its price, and calc() then refreshes the extremes.
     */
    private void generateTestData() {
        if (generate && AppConfig.getInstance().isDebug()) {
            Random random = new Random();
            int count = random.nextInt(this.stockVo.getStock3302Vo().getTotal() + 10);
            if (this.items == null) {
                this.items = new SparseArray<>();
            }
            for (int i = 0; i < count; i++) {
                Item item = new Item();
                item.time = this.items.size() + 1500;
                item.price = this.stockVo.getZxj();
                item.volum = random.nextInt(10000);
                this.items.put(item.time, item);
            }
            calc();
        }
    }

    /**
     * Walks the items in key order. Zero-volume items get delta 0 and do not move lastVol. With
     * volumes 100, 0, 250, tag "KeChuang" and unit 100, the deltas are 10000, 0, 15000 and maxVol
     * is 15000; with another tag they are 100, 0, 150. maxVol starts at 0, so a negative delta
     * never becomes the maximum. With no items, maxPrice stays Integer.MIN_VALUE and minPrice
     * stays Integer.MAX_VALUE.
     */
    public void calc() {
        this.maxPrice = Integer.MIN_VALUE;
        this.minPrice = Integer.MAX_VALUE;
        this.maxVol = 0;
        long lastVol = 0;
        if (this.items != null) {
            int i = 0;
            while (i < this.items.size()) {
                Item item = this.items.valueAt(i);
                if (this.maxPrice < item.price) {
                    this.maxPrice = (int) item.price;
                }
                if (this.minPrice > item.price) {
                    this.minPrice = (int) item.price;
                }
                if (item.volum == 0) {
                    item.delta = 0L;
                } else {
                    // volum is cumulative; delta is the change since the previous non-zero item
                    if (i == 0) {
                        // Only the "KeChuang" tag scales by stockVo.getUnit(); subclasses that set
                        // another tag keep the raw difference.
                        if (KECHUANG_TAG.equals(this.tag)) {
                            item.delta = item.volum * this.stockVo.getUnit();
                        } else {
                            item.delta = item.volum;
                        }
                    } else if (KECHUANG_TAG.equals(this.tag)) {
                        item.delta = (item.volum - lastVol) * this.stockVo.getUnit();
                    } else {
                        item.delta = item.volum - lastVol;
                    }
                    if (this.maxVol < item.delta) {
                        this.maxVol = (int) item.delta;
                    }
                    lastVol = item.volum;
                }
                i++;
            }
        }
    }

    /**
     * Keeps the map object but empties it; position -1 marks that no packet has been read since.
     */
    void clear() {
        this.maxPrice = Integer.MIN_VALUE;
        this.minPrice = Integer.MAX_VALUE;
        this.position = -1;
        this.index = 0;
        this.maxVol = 0;
        if (this.items != null) {
            this.items.clear();
        }
    }

    public int getCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * The index is a position in time order, not a time key; any position outside 0..size-1 gives
     * null.
     */
    public Item getItem(int index) {
        if (index >= 0 && this.items != null && index < this.items.size()) {
            return this.items.valueAt(index);
        }
        return null;
    }

    /**
     * Chart positions start at getMinTotalPoint(). With that value at 240 and 5 items, screen
     * indexes 240 to 244 map to items 0 to 4, and every other index gives null.
     */
    public Item getItemByScreenIndex(int index) {
        if (index >= this.stockVo.getMinTotalPoint() && index < this.stockVo.getMinTotalPoint() + getCount()) {
            return getItem(index - this.stockVo.getMinTotalPoint());
        }
        return null;
    }

    public int getMaxPrice() {
        return this.maxPrice;
    }

    public int getMaxVol() {
        return this.maxVol;
    }

    public int getMinPrice() {
        return this.minPrice;
    }

    public int getPosition() {
        return this.position;
    }

    public int getPrice(int index) {
        Item item = getItem(index);
        return item != null ? item.getPrice() : 0;
    }

    /**
     * The extremes and deltas are not recomputed here; call calc() after replacing the map.
     */
    public void setItems(SparseArray<Item> items) {
        this.items = items;
    }

    /**
     * Returns false if any read throws, but records already put into the map stay there. index and
     * the extremes are only updated when parsing finishes without an exception.
     */
    public boolean decode(byte[] b) {
        boolean result = true;
        PacketReader pr = new PacketReader(b);
        try {
            decode(pr);
            if (this.items != null && this.items.size() > 0) {
                this.index = this.items.size() - 1;
            }
            calc();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        pr.close();
        return result;
    }
}
