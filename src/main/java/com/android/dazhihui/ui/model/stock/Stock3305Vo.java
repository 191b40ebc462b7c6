/*
 * Decodes a small packet holding a state, a buy or sell sign and a list of volumes, and turns it
 * into string lists for display. getResult() rebuilds one cached Result on every call. When
 * getCount() is positive, which needs state 'T', it fills buyList for sign 0 or sellList for sign
 * 1 with formatted volumes, and sets that side's data array to an empty array. For any other sign
 * or state, all four arrays stay null.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.FormatModeManager;

import java.util.Arrays;

public class Stock3305Vo {
    /**
     * These match the sign byte from the packet; clear() sets SIGN_INVALID until a packet is read.
     */
    public static final int SIGN_BUY = 0;
    public static final int SIGN_INVALID = -1;
    public static final int SIGN_SELL = 1;
    protected int count;
    private Result result;
    private int sign;
    private char state;
    protected long[] vol;

    public class Result {
        public String[] buyList;
        public String[] buydata;
        public String[] sellList;
        public String[] selldata;

        public Result() {
        }

        private void clear() {
            this.selldata = null;
            this.sellList = null;
            this.buydata = null;
            this.buyList = null;
        }

        /**
         * Example: state 'T', sign 1 and volumes [1200, 800] give a two-entry sellList of
         * formatted values and an empty selldata; both buy arrays stay null.
         */
        void generate(Stock3305Vo vo) {
            clear();
            int numOfItem = vo.getCount();
            if (numOfItem > 0) {
                if (vo.sign == 0) {
                    this.buydata = new String[0];
                    String[] buylst = new String[Stock3305Vo.this.count];
                    this.buyList = buylst;
                    Stock3305Vo.this.fillVol(vo, buylst);
                } else if (vo.sign == 1) {
                    this.selldata = new String[0];
                    String[] selllst = new String[Stock3305Vo.this.count];
                    this.sellList = selllst;
                    Stock3305Vo.this.fillVol(vo, selllst);
                }
            }
        }
    }

    private void clear() {
        this.state = (char) 0;
        this.sign = -1;
        this.count = 0;
        this.vol = null;
    }

    /**
     * Layout is one byte state, one byte sign, a packed long count cast to int, then count packed
     * long volumes. Since clear() runs first, a failed read leaves the fields reset or partly
     * filled and returns false.
     */
    public boolean decode(byte[] b) {
        boolean result = false;
        clear();
        PacketReader pr = new PacketReader(b);
        try {
            this.state = (char) pr.readByte();
            this.sign = pr.readByte();
            this.count = (int) pr.readPackedLong();
            Functions.log("KeChuang", "3305 state:" + this.state + ",sign:" + this.sign + ",count:" + this.count);
            if (this.count > 0) {
                this.vol = new long[this.count];
                for (int i = 0; i < this.count; i++) {
                    this.vol[i] = pr.readPackedLong();
                }
                Functions.log("KeChuang", "3305 " + Arrays.toString(this.vol));
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        pr.close();
        return result;
    }

    protected void fillVol(Stock3305Vo vo, String[] vols) {
        for (int i = 0; i < vo.count; i++) {
            vols[i] = FormatModeManager.formatLongValue(vo.vol[i]);
        }
    }

    /**
     * Reports 0 outside state 'T' even when volumes were decoded, which keeps getResult() from
     * building lists then.
     */
    public int getCount() {
        return isAfterHoursTradeTime() ? this.count : 0;
    }

    /**
     * Returns the same Result object each time and regenerates it in place, so a Result kept by a
     * caller changes on the next call.
     */
    public Result getResult() {
        if (this.result == null) {
            this.result = new Result();
        }
        this.result.generate(this);
        return this.result;
    }

    public int getSign() {
        return this.sign;
    }

    public boolean isAfterHoursTradeTime() {
        return this.state == 'T';
    }
}
