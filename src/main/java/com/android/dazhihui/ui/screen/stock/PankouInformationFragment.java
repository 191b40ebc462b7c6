/*
 * Shows a stock's quote panel and trade-tick list by sending one batch of packets keyed by the
 * stock code and decoding each reply by its protocol number. onCreate reads name, code, type and
 * position from the fragment arguments, then requestData has buildRequest assemble the batch and
 * sends it with this fragment as listener. handleResponse passes ResponsePacket payloads to
 * updateData, where 2939 and 2206 replies only store fields that the 2940 reply later uses when it
 * fills the info view. The 2941 reply fills the tick list and seeds the paging fields currentIndex
 * and baseValue, which onTimerTick moves before each new request. A refresh timer built in
 * onCreate is started in onResume and stopped in onPause.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.PankouInformationView;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.lang.reflect.Array;

public class PankouInformationFragment extends BaseFragment implements ResponseListener {
    /**
     * Built in onCreate with this fragment and a 5000 argument; onResume and onPause call it, so
     * onCreate must have run before either.
     */
    RefreshTimer refreshTimer;
    /**
     * Latest value taken from a 2941 reply while currentIndex was not yet seeded; onTimerTick
     * resets paging once currentIndex reaches it.
     */
    private int baseValue;
    private int headerFlag;
    private String stockName;
    private String stockCode;
    private int pageType;
    /**
     * Written as a short into the 2942 packet.
     */
    private int position;
    private BaseActivity baseActivity;
    /**
     * Replaced on every requestData call, so each send carries the current currentIndex and
     * scrollStep.
     */
    private BatchRequest request;
    private PankouInformationView pankouView;
    private ScrollView scrollView;
    private Button previousButton;
    private Button nextButton;
    /**
     * onTimerTick compares this with 3 to choose between jumping to latestValue and stepping
     * currentIndex forward.
     */
    int mode;
    /**
     * Second field of every 2941 reply; onTimerTick copies it into currentIndex when mode is 3.
     */
    private int latestValue;
    /**
     * Sent as an int in the 2941 packet; any value of 0 or less counts as unseeded, so the next
     * 2941 reply sets it and baseValue to that reply's latest value.
     */
    private int currentIndex = -1;
    /**
     * Sent as a short right after currentIndex; onTimerTick sets it to -20 or 20.
     */
    private int scrollStep = -20;
    /**
     * Decoded from the 2939 reply; divided by 100 to scale slot 14 on page type 1.
     */
    private long changePercent = 0;
    private int volumeA = 0;
    private int volumeB = 0;
    /**
     * From the 2939 reply; passed as the reference value for price colors and change text, and
     * shown itself in slot 5.
     */
    private int unitScale = 0;
    private long turnover = 0;
    /**
     * Stays 2 until a 2939 reply arrives; sets the decimal places of formatted prices and the
     * divisor 10^digits in the 2940 branch.
     */
    private int decimalDigits = 2;
    /**
     * Both are set only by 2206 replies, which page type 1 never requests; other page types show
     * them in slots 14 and 15.
     */
    private String totalValueText = "";
    private String floatValueText = "";

       /**
        * Both branches write the same four packets in the same order; other page types add a 2206
        * packet right after 2939, so type 1 yields four packets and any other type five.
        */
       public BatchRequest buildRequest() {
        PacketWriter[] packets;
        if (pageType == 1) {
            packets = new PacketWriter[4];
            packets[0] = new PacketWriter(2939);
            packets[0].writeString(stockCode);
            packets[1] = new PacketWriter(2940);
            packets[1].writeString(stockCode);
            packets[2] = new PacketWriter(2942);
            packets[2].writeString(stockCode);
            // The 2942 packet carries the position argument after the code.
            packets[2].writeShort(position);
            packets[3] = new PacketWriter(2941);
            packets[3].writeString(stockCode);
            // The 2941 packet carries the paging start and step, so a timer tick changes only this
            // packet.
            packets[3].writeInt(currentIndex);
            packets[3].writeShort(scrollStep);
        } else {
            packets = new PacketWriter[5];
            packets[0] = new PacketWriter(2939);
            packets[0].writeString(stockCode);
            packets[1] = new PacketWriter(2206);
            packets[1].writeString(stockCode);
            packets[2] = new PacketWriter(2940);
            packets[2].writeString(stockCode);
            packets[3] = new PacketWriter(2942);
            packets[3].writeString(stockCode);
            packets[3].writeShort(position);
            packets[4] = new PacketWriter(2941);
            packets[4].writeString(stockCode);
            packets[4].writeInt(currentIndex);
            packets[4].writeShort(scrollStep);
        }
        request = new BatchRequest(packets);
        return this.request;
    }

    /**
     * Builds a fresh batch each call, registers this fragment so replies reach handleResponse,
     * sends it through the shared NetworkManager, then records a user action with the code and
     * 1143.
     */
    public void requestData() {
        buildRequest();
        request.setListener(this);
        NetworkManager.getInstance().sendRequest(this.request);
        Functions.statisticsUserAction(stockCode, 1143);
}
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup view, Bundle bundle) {
            View pankouView = inflater.inflate(R.layout.pankou_information_fragment, view, false);
            this.pankouView = (PankouInformationView) pankouView.findViewById(R.id.pankou_information_view);
            scrollView = (ScrollView) pankouView.findViewById(R.id.pankou_scrollview);
            this.pankouView.setOwnScrollView(scrollView);
            previousButton = (Button) pankouView.findViewById(R.id.previous_page_btn);
            nextButton = (Button) pankouView.findViewById(R.id.next_page_btn);
            previousButton.setOnClickListener(new PreviousPageListener(this));
            nextButton.setOnClickListener(new NextPageListener(this));
            return pankouView;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Throws ClassCastException if the host activity is not a BaseActivity.
            baseActivity = (BaseActivity) activity;
        }

        /**
         * Chooses a branch by protocol number; a null body or an unknown number changes nothing.
         * Each branch reads fields in wire order, and the reads whose values are dropped are still
         * needed to move the reader onto later fields.
         */
        public void updateData(ResponsePacket.Payload response) {
            String[] texts = new String[20];
            int[] colors = new int[20];
            String emptyText = "";
            String[] extraTexts = new String[14];
            int[] extraColors = new int[14];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = emptyText;
            }
            for (int i = 0; i < extraTexts.length; i++) {
                extraTexts[i] = emptyText;
            }
            int id = response.protocol;
            byte[] datas = response.data;
            if (id == 2939) {
                if (datas != null) {
                    PacketReader reader = new PacketReader(datas);
                    // The two strings, and the short after the two bytes, are read only to step
                    // past them.
                    reader.readString();
                    reader.readString();
                    this.headerFlag = reader.readByte();
                    this.decimalDigits = reader.readByte();
                    reader.readShort();
                    this.unitScale = reader.readInt();
                    this.volumeA = reader.readInt();
                    this.volumeB = reader.readInt();
                    // The last two ints pass through decodeLong before being stored as turnover
                    // and changePercent.
                    this.turnover = NumberFormatter.decodeLong(reader.readInt());
                    this.changePercent = NumberFormatter.decodeLong(reader.readInt());
                    reader.close();
                    return;
                }
                return;
            } else if (id == 2940) {
                if (datas != null) {
                    PacketReader reader = new PacketReader(datas);
                    int flags = reader.readByte();
                    int price = reader.readInt();
                    int openPrice = reader.readInt();
                    int highestPrice = reader.readInt();
                    int lowestPrice = reader.readInt();
                    long volume = NumberFormatter.decodeLong(reader.readInt());
                    long totalVolume = NumberFormatter.decodeLong(reader.readInt());
                    int innerVolume = reader.readInt();
                    int askVolume = reader.readInt();
                    int avgPrice = reader.readInt();
                    // When flags is 1 the body has three more ints before volumeRatio; skipping
                    // them keeps the later reads aligned.
                    if (flags == 1) {
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                    }
                    int volumeRatio = reader.readShort();
                    // pairCount pairs of ints are read and dropped; a count of 0 reads none.
                    int pairCount = reader.readShort();
                    for (int i = 0; i < pairCount; i++) {
                        reader.readInt();
                        reader.readInt();
                    }
                    texts[0] = NumberFormatter.formatDecimal(price, this.decimalDigits);
                    colors[0] = NumberFormatter.getPriceColor(price, this.unitScale);
                    texts[1] = NumberFormatter.formatDecimal(avgPrice, this.decimalDigits);
                    colors[1] = -1;
                    texts[2] = NumberFormatter.formatChange(price, this.unitScale, this.decimalDigits);
                    colors[2] = NumberFormatter.getPriceColor(price, this.unitScale);
                    texts[3] = NumberFormatter.formatChangePercent(price, this.unitScale);
                    colors[3] = NumberFormatter.getPriceColor(price, this.unitScale);
                    texts[4] = NumberFormatter.formatDecimal(openPrice, this.decimalDigits);
                    colors[4] = NumberFormatter.getPriceColor(openPrice, this.unitScale);
                    texts[5] = NumberFormatter.formatDecimal(this.unitScale, this.decimalDigits);
                    colors[5] = -1;
                    texts[6] = NumberFormatter.formatVolume(volume);
                    colors[6] = -11403265;
                    texts[7] = NumberFormatter.formatLong(askVolume);
                    colors[7] = -11403265;
                    // Slot 8 rates volume plus turnover against turnover; a leading plus sign is
                    // cut off and any other text kept as is.
                    texts[8] = NumberFormatter.formatRate((int) volume + this.turnover, this.turnover);
                    if (texts[8].startsWith("+")) {
                        texts[8] = texts[8].substring(1);
                    }
                    colors[8] = -256;
                    // Slot 9 formats the day's high minus low against unitScale.
                    texts[9] = NumberFormatter.formatAmplitude(highestPrice - lowestPrice, this.unitScale);
                    colors[9] = -1;
                    texts[10] = Functions.formatLargeNumber(totalVolume);
                    colors[10] = -256;
                    texts[11] = NumberFormatter.formatDecimal(volumeRatio, 2);
                    colors[11] = -1;
                    texts[12] = NumberFormatter.formatLong(innerVolume);
                    colors[12] = -16711936;
                    // Slot 13 is total volume minus innerVolume, narrowed to int; volume 5000 with
                    // innerVolume 3200 gives 1800.
                    texts[13] = NumberFormatter.formatLong((int) (volume - ((long) innerVolume)));
                    colors[13] = -65536;
                    // decimalDigits 2 gives 100. A negative digit count gives a fraction that
                    // casts to 0, so the divisor falls back to 1.
                    int scale = (int) Math.pow(10.0d, (double) this.decimalDigits);
                    if (scale <= 0) {
                        scale = 1;
                    }
                    // Price over the divisor times changePercent over 100, done in float and
                    // truncated; price 1234 with divisor 100 and changePercent 5000 gives 12.34 ×
                    // 50 = 617.
                    long marketValue = (long) (((((float) price) * 1.0f) / ((float) scale)) * ((((float) this.changePercent) * 1.0f) / 100.0f));
                    // Slots 14 and 15 are worked out here only for page type 1. Other pages show
                    // the values their 2206 reply brought.
                    if (this.pageType == 1) {
                        texts[14] = Functions.formatLargeNumber(marketValue);
                        colors[14] = -256;
                        // Same formula as slot 14 with turnover in place of changePercent.
                        texts[15] = Functions.formatLargeNumber((long) (((((float) price) * 1.0f) / ((float) scale)) * ((((float) this.turnover) * 1.0f) / 100.0f)));
                        colors[15] = -256;
                    } else {
                        texts[14] = this.totalValueText;
                        colors[14] = -256;
                        texts[15] = this.floatValueText;
                        colors[15] = -256;
                    }
                    texts[16] = NumberFormatter.formatDecimal(highestPrice, this.decimalDigits);
                    colors[16] = NumberFormatter.getPriceColor(highestPrice, this.unitScale);
                    texts[17] = NumberFormatter.formatDecimal(lowestPrice, this.decimalDigits);
                    colors[17] = NumberFormatter.getPriceColor(lowestPrice, this.unitScale);
                    // Slots 18 and 19 show the two 2939 values volumeA and volumeB, formatted and
                    // colored like prices.
                    texts[18] = NumberFormatter.formatDecimal(this.volumeA, this.decimalDigits);
                    colors[18] = NumberFormatter.getPriceColor(this.volumeA, this.unitScale);
                    texts[19] = NumberFormatter.formatDecimal(this.volumeB, this.decimalDigits);
                    colors[19] = NumberFormatter.getPriceColor(this.volumeB, this.unitScale);
                    // Only this branch pushes info data to the view, so values stored from 2939
                    // and 2206 replies reach the screen at the next 2940 reply.
                    this.pankouView.setInfoData(texts, colors);
                    reader.close();
                    return;
                }
                return;
            } else if (id == 2206) {
                if (datas != null) {
                    PacketReader reader = new PacketReader(datas);
                    StringBuilder stringBuilder = new StringBuilder(String.valueOf(""));
                    int value = reader.readShort();
                    stringBuilder.append(value);
                    extraTexts[9] = stringBuilder.toString();
                    stringBuilder = new StringBuilder(String.valueOf(""));
                    value = reader.readShort();
                    stringBuilder.append(value);
                    extraTexts[11] = stringBuilder.toString();
                    stringBuilder = new StringBuilder(String.valueOf(""));
                    value = reader.readShort();
                    stringBuilder.append(value);
                    extraTexts[13] = stringBuilder.toString();
                    extraColors[9] = -65536;
                    extraColors[11] = -11337729;
                    extraColors[13] = -16711936;
                    // Two ints are skipped to reach the two value fields.
                    reader.readInt();
                    reader.readInt();
                    // The earlier field is slot 15 and the later one slot 14. They are kept for the
                    // 2940 reply, which hands the info slots to the view.
                    this.floatValueText = Functions.formatLargeNumber(reader.readInt());
                    this.totalValueText = Functions.formatLargeNumber(reader.readInt());
                    reader.close();
                    return;
                }
                return;
            } else if (id == 2942) {
                if (datas != null) {
                    PacketReader reader = new PacketReader(datas);
                    // Three bytes and a short come before the level count.
                    reader.readByte();
                    reader.readByte();
                    reader.readByte();
                    reader.readShort();
                    // Allocates count rows of four; each level reads four ints, the third stored
                    // in column 3 and the fourth in column 2.
                    int[][] levels = (int[][]) Array.newInstance(Integer.TYPE, new int[] { reader.readShort(), 4 });
                    for (int i = 0; i < levels.length; i++) {
                        levels[i][0] = reader.readInt();
                        levels[i][1] = reader.readInt();
                        levels[i][3] = reader.readInt();
                        levels[i][2] = reader.readInt();
                    }
                    reader.close();
                    return;
                }
                return;
            } else if (id == 2941 && datas != null) {
                PacketReader reader = new PacketReader(datas);
                // When the flag is 1 each tick record holds a fourth int, skipped below.
                int tickFlag = reader.readByte();
                int latest = reader.readInt();
                this.latestValue = latest;
                // Seeds paging on the first reply or after onTimerTick reset currentIndex to -1.
                if (this.currentIndex <= 0) {
                    this.baseValue = latest;
                    this.currentIndex = latest;
                }
                int count = reader.readShort();
                int[] prices = new int[count];
                String[] times = new String[count];
                // Record 0 only gives the previous price for record 1, so rows is count minus 1,
                // floored at 0; a count of 0 or 1 yields empty arrays.
                int rows = (count - 1) > 0 ? count - 1 : 0;
                String[][] tickTexts = (String[][]) Array.newInstance(String.class, new int[]{rows, 3});
                int[][] tickColors = (int[][]) Array.newInstance(Integer.TYPE, new int[]{rows, 3});
                for (int i = 0; i < count; i++) {
                    int time = reader.readInt();
                    int priceField = reader.readInt();
                    // the top bit of the price field marks the trade side
                    int side = priceField >> 31;
                    // The arithmetic shift makes side 0 when the top bit is clear and -1 when set;
                    // the mask keeps the low 31 bits, so 0x80000000 | 1234 gives side -1 and price
                    // 1234.
                    int tickPrice = priceField & Integer.MAX_VALUE;
                    prices[i] = tickPrice;
                    int tickVolume = reader.readInt();
                    if (tickFlag == 1) {
                        reader.readInt();
                    }
                    if (i > 0) {
                        // i runs from 1 to rows, so the row index counts down and the last record
                        // lands in row 0; with count 4, i 1, 2, 3 fill rows 2, 1, 0.
                        int abs = Math.abs(i - rows);
                        times[i] = NumberFormatter.formatTime(time);
                        tickTexts[abs][0] = times[i];
                        tickColors[abs][0] = -1;
                        String priceText = NumberFormatter.formatPrice(tickPrice, this.decimalDigits);
                        tickColors[abs][1] = NumberFormatter.getPriceColor(tickPrice, this.unitScale);
                        // An up or down arrow follows the price when it rose or fell against the
                        // previous record; an equal price gets none.
                        int diff = prices[i] - prices[i - 1];
                        if (diff > 0) {
                            priceText = priceText + "\u2191";
                        } else if (diff < 0) {
                            priceText = priceText + "\u2193";
                        }
                        tickTexts[abs][1] = priceText;
                        tickTexts[abs][2] = String.valueOf(tickVolume);
                        // The volume color follows the side bit of the price field.
                        if (side == 0) {
                            tickColors[abs][2] = -16711936;
                        } else {
                            tickColors[abs][2] = -65536;
                        }
                    }
                }
                this.pankouView.setTickData(tickTexts, tickColors);
                reader.close();
            }
        }

        /**
         * Outside mode 3 each tick advances currentIndex by 20 and sets the step to 20; with
         * baseValue 100, an index of 60 becomes 80, then 100, which resets it to -1 with step -20
         * so the next 2941 reply reseeds. The method returns false on every path.
         */
        public boolean onTimerTick() {
            if (mode == 3) {
                currentIndex = latestValue;
                scrollStep = -20;
                requestData();
            } else {
                currentIndex += Math.abs(scrollStep);
                scrollStep = 20;
                if (currentIndex >= baseValue) {
                    currentIndex = -1;
                    scrollStep = -20;
                }
                requestData();
            }
            return false;
        }

        @Override
        public void onLoadData() {
            requestData();
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            if (!isVisibleToUser) {
                Bundle arguments = getArgs();
                stockName = arguments.getString("name");
                stockCode = arguments.getString("code");
                pageType = arguments.getInt("type");
                position = arguments.getInt("position");
                requestData();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The argument fields are set before requestData because buildRequest writes stockCode
            // and position into the packets.
            Bundle arguments = getArgs();
            stockName = arguments.getString("name");
            stockCode = arguments.getString("code");
            pageType = arguments.getInt("type");
            position = arguments.getInt("position");
            requestData();
            this.refreshTimer = new RefreshTimer(this, 5000);
        }

        @Override
        public void handleResponse(NetRequest request, NetResponse response) {
            // Any other response type is ignored.
            if (response instanceof ResponsePacket) {
                updateData(((ResponsePacket) response).getPayload());
            }
        }

        @Override
        public void handleTimeout(NetRequest request) {
        }

        @Override
        public void netException(NetRequest request, Exception e) {
        }

        @Override
        public void onResume() {
            super.onResume();
            // The timer runs only between onResume and onPause.
            refreshTimer.start();
        }

        @Override
        public void onPause() {
            super.onPause();
            refreshTimer.stop();
        }
}
