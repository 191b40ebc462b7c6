/*
 * Keeps per-time volume and amount records from a packet and lines them up with the owning
 * StockVo's K-line rows. decode(byte[]) loads the records into a SparseArray keyed by time and
 * then always calls update(), even when parsing failed. update() rebuilds a parallel array that
 * holds, for each K-line row, the record whose time matches that row or null. getItem() returns
 * one shared EMPTY item in place of null, so callers can read zeros without checks. With the
 * static generate flag, debug builds add random records taken from the K-line volumes and amounts.
 */
package com.android.dazhihui.ui.model.stock;

import android.util.SparseArray;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.util.Functions;

import java.util.Random;

public class Stock3303Vo {
    public static boolean generate = false;
    /**
     * Parallel to getKData(): slot i belongs to K-line row i and is null when no record has that
     * row's time.
     */
    private Item[] array;
    private int count;
    private SparseArray<Item> items;
    private StockVo stockVo;
    protected String tag = "KeChuang";
    private int time;
    /**
     * The same instance is returned for every missing index, so its amount and volume read as 0.
     */
    private Item EMPTY = new Item();

    public class Item {
        long amount;
        int time;
        long volume;

        public Item() {
        }

        public long getAmount() {
            return this.amount;
        }

        public long getVolume() {
            return this.volume;
        }

        public void setAmount(long amount) {
            this.amount = amount;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public void setVolume(long volume) {
            this.volume = volume;
        }

        public String toString() {
            return "3303 {time:" + this.time + ",volume:" + this.volume + ",amount:" + this.amount + "}";
        }
    }

    Stock3303Vo(StockVo stockVo) {
        this.stockVo = stockVo;
        generateTestData();
    }

    /**
     * Record layout is int time, packed volume, packed amount. A positive count replaces the whole
     * map. A count of 0 keeps the old records, while getCount() reports 0.
     */
    private void decode(PacketReader pr) {
        this.count = pr.readUnsignedShort();
        Functions.log("KeChuang", "3303 count:" + this.count);
        if (this.count > 0) {
            if (this.items == null) {
                this.items = new SparseArray<>();
            } else {
                this.items.clear();
            }
            for (int i = 0; i < this.count; i++) {
                Item item = new Item();
                item.time = pr.readInt();
                item.volume = pr.readPackedLong();
                item.amount = pr.readPackedLong();
                this.items.put(item.time, item);
                Functions.log("KeChuang", item.toString());
            }
        }
        generateTestData();
    }

    /**
     * Runs only when no records were decoded and all three K-line arrays are present. It scales
     * each chosen row's volume and amount by a random factor in [0, 1).
     */
    private void generateTestData() {
        if (generate && AppConfig.getInstance().isDebug() && this.count == 0) {
            int[][] data = this.stockVo.getKData();
            long[] amountData = this.stockVo.getKAmountData();
            long[] volData = this.stockVo.getKVolData();
            if (data != null && amountData != null && volData != null) {
                int length = data.length;
                Random random = new Random(System.currentTimeMillis());
                for (int i = random.nextInt(length); i < random.nextInt(length); i++) {
                    Item item = new Item();
                    item.time = data[i][0];
                    item.amount = (long) (amountData[i] * random.nextFloat());
                    item.volume = (long) (volData[i] * random.nextFloat());
                    this.items.put(item.time, item);
                }
            }
        }
    }

    void clear() {
        this.count = 0;
        this.time = 0;
        if (this.items != null) {
            this.items.clear();
        }
        this.array = null;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Returns EMPTY when update() has not built the array, when the index is past its end, or when
     * the slot has no record.
     */
    public Item getItem(int index) {
        return (this.array == null || index >= this.array.length || this.array[index] == null) ? this.EMPTY : this.array[index];
    }

    public SparseArray<Item> getItems() {
        return this.items;
    }

    public int getTime() {
        return this.time;
    }

    public void setItems(SparseArray<Item> items) {
        this.items = items;
    }

    // Lines the decoded items up with the K-line data by time.
    void update() {
        int[][] data = this.stockVo.getKData();
        if (data != null && this.items != null) {
            // The array is reallocated only when the K-line length changes; otherwise every slot
            // is overwritten. With row times 930, 931, 932 and one record at 931, the array
            // becomes [null, record, null].
            if (this.array == null || this.array.length != data.length) {
                this.array = new Item[data.length];
            }
            for (int i = 0; i < data.length; i++) {
                this.array[i] = this.items.get(data[i][0]);
            }
        }
    }

    public boolean decode(byte[] b) {
        boolean result = true;
        PacketReader pr = new PacketReader(b);
        try {
            decode(pr);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        pr.close();
        // Runs after close whatever the parse result, so the alignment always reflects the current
        // map.
        update();
        return result;
    }
}
