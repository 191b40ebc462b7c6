/*
 * Shows a stock's price header, fed by two network requests. init reads the "code" extra and sends
 * the static request 2939. Its response sets precision and previous close, and only then starts
 * the auto-repeating dynamic request 2940. Each dynamic response updates lastPrice and redraws the
 * header through refreshHeader. A failure or timeout on the static request resends it; the dynamic
 * request is not retried here.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.ui.widget.stockchart.StockChartHeaderTitleView;

public class DetailTradeQueueScreen extends BaseActivity{
    private String stockCode;
    private ListView leftListView;
    private int prevClose;
    /**
     * Digits after the decimal point, used for price formatting; stays 2 until the static response
     * supplies the server's price unit.
     */
    private int precision = 2;
    private View selectedView;
    private int lastPrice;
    private StockChartHeaderTitleView headerTitleView;
    private ImageView backImage;
    /**
     * List adapter for the left queue list; it reports zero rows, so the list stays empty.
     */
    public class QueueAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        public QueueAdapter(Context context)  {
            this.inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (view  == null) {
                view = inflater.inflate(R.layout.thousands_trade_queue_list_item, null);
                viewHolder = new ViewHolder();
                TextView text1 = (TextView) view.findViewById(R.id.text1);
                TextView text2 = (TextView) view.findViewById(R.id.text2);
                TextView text3 = (TextView) view.findViewById(R.id.text3);
                TextView text4 = (TextView) view.findViewById(R.id.text4);
                TextView text5 = (TextView) view.findViewById(R.id.text5);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) view.getTag();
            }
            return view;
        }
        class ViewHolder{
        }
    }
    BatchRequest queueRequest;
    /**
     * Stores the request in a field so that handleResponse and the error callbacks can recognise
     * its replies by reference.
     */
    private void requestStaticQueue(){
        queueRequest = new BatchRequest();
        queueRequest.setUrl("千档买卖队列——2939静态数据");
        PacketWriter packet = new PacketWriter(2939);
        packet.writeString(this.stockCode);
        queueRequest.setPacketArray(new PacketWriter[]{packet});
        registRequestListener(queueRequest);
        sendRequest(queueRequest);
    }
    BatchRequest dynamicRequest;
    /**
     * Sent only after the static reply, so precision and prevClose are already set when lastPrice
     * arrives. setAutoRequest makes it repeat.
     */
    private void requestDynamicQueue(){
        dynamicRequest = new BatchRequest();
        dynamicRequest.setUrl("千档买卖队列——2940动态数据");
        PacketWriter packet = new PacketWriter(2940);
        packet.writeString(this.stockCode);
        dynamicRequest.setPacketArray(new PacketWriter[]{packet});
        registRequestListener(dynamicRequest);
        setAutoRequest(dynamicRequest);
        sendRequest(dynamicRequest);
    }
    private void refreshHeader(){
        // Either value is zero until its response has arrived, so the header is left untouched
        // until both are known.
        if (prevClose == 0 || lastPrice == 0) {
            return;
        }
        //现价显示
        String remain = NumberFormatter.formatPrice(lastPrice, precision);
        //涨跌显示
        String ticks;
        if (lastPrice == prevClose) {
            ticks = "0.00";
        } else {
            ticks = NumberFormatter.formatChange(lastPrice, prevClose, precision);
        }
        //涨幅
        String upRange = NumberFormatter.formatChangePercent(lastPrice, prevClose);
        // Leaves "--" as it is and adds signs and percent marks otherwise: "5.00" becomes
        // "+5.00%", "-2.10" becomes "-2.10%", and "0.00" becomes "0.00%".
        if (!upRange.equals("--")) {
            if (!upRange.contains("-") && !upRange.equals("0.00")) {
                if (!upRange.equals("-")) {
                    upRange = "+" + upRange + "%";
                }
            } else {
                upRange = upRange + "%";
            }
        }
        headerTitleView.setPriceInfo(remain, upRange, ticks);
    }
    @Override
    public void netException(NetRequest netRequest, Exception e) {
        // Only the static request is resent. That replaces queueRequest, so later replies are
        // matched against the new object.
        if(queueRequest == netRequest){
            requestStaticQueue();
        }
    }
    @Override
    public void handleTimeout(NetRequest netRequest) {
        if(queueRequest == netRequest){
            requestStaticQueue();
        }
    }
    @Override
    public void handleResponse(NetRequest netRequest, NetResponse response) {
        ResponsePacket pack = null;
        if(response instanceof ResponsePacket){
            pack = (ResponsePacket) response;
        }else{
            return;
        }
        ResponsePacket.Payload payload = pack.getPayload();
        byte[] buf;
        if(payload != null){
            buf = payload.data;
        }else{
            return;
        }
        // Empty payloads are ignored, and the request reference alone decides which layout to
        // parse.
        if(buf != null && buf != null && buf.length > 0){
            if(netRequest == queueRequest){
                PacketReader packetReader = new PacketReader(buf);
                // The two leading strings are skipped; only the numeric block that follows is
                // used.
                packetReader.readString();
                packetReader.readString();
                int[] staticItems = new int[]{
                        packetReader.readByte(), //0
                        packetReader.readByte(), //1//价格单位
                        packetReader.readUnsignedShort(), //2
                        packetReader.readInt(), //3//昨收
                        packetReader.readInt(), //4
                        packetReader.readInt(), //5
                        packetReader.readInt(), //6
                        packetReader.readInt() //7
                };
                // The price unit from item 1 becomes the formatting precision for every price
                // shown afterwards.
                precision = staticItems[1];
                // These trailing fields must still be consumed in order, even though their values
                // are unused.
                packetReader.readByte();
                packetReader.readInt();
                packetReader.readByte();
                packetReader.readUnsignedShort();
                prevClose = staticItems[3];
                // for these type values the close price is taken from item 7 when it is set
                if ((staticItems[0] == 7 || staticItems[0] == 8
                        || staticItems[0] == 17 || staticItems[0] == 5) && staticItems[7] != 0) {
                    prevClose = staticItems[7];
                }
                packetReader.close();
                // The dynamic request is chained here so that it never starts before the static
                // fields are parsed.
                requestDynamicQueue();
            }else if(netRequest == dynamicRequest){
                PacketReader packetReader = new PacketReader(buf);
                // This flag byte decides the record length: when it is 1, three extra ints follow
                // item 9 and must be skipped.
                byte timeMotion = (byte) packetReader.readByte();//0
                lastPrice = packetReader.readInt();//1
                packetReader.readInt();//2
                packetReader.readInt();//3
                packetReader.readInt();//4
                packetReader.readInt();//5
                packetReader.readInt();//6
                packetReader.readInt();//7
                packetReader.readInt();//8
                packetReader.readInt();//9
                if (timeMotion == 1) {
                    packetReader.readInt();//10
                    packetReader.readInt();//11
                    packetReader.readInt();//12
                }
                packetReader.readUnsignedShort();
                // The tape is a count followed by pairs of ints, so a count of 3 reads six ints
                // into a six-slot array.
                int tapeCount = packetReader.readUnsignedShort();
                int tapeLen = tapeCount * 2;
                int[] tapeItems = new int[tapeLen];
                for(int i = 0;i < tapeCount;i ++){
                    tapeItems[i * 2] = packetReader.readInt();
                    tapeItems[i * 2 + 1] = packetReader.readInt();
                }
                packetReader.close();
                // Called on every dynamic reply, so the header follows each new lastPrice.
                refreshHeader();
            }

        }

    }
    @Override
    protected void init(Bundle savedInstanceState) {
        // Wires up the views first, then fetches data only if a stock code was passed in.
        setContentView(R.layout.thousands_trade_queue_screen);
        leftListView = (ListView)findViewById(R.id.detail_queue_listview_left);
        ListView rightListView = (ListView)findViewById(R.id.detail_queue_listview_right);
        headerTitleView = (StockChartHeaderTitleView) findViewById(R.id.stock_info);
        headerTitleView.setShowPrice(true);
        backImage = (ImageView) findViewById(R.id.trade_queue_back_img);
        backImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        leftListView.setAdapter(new QueueAdapter(DetailTradeQueueScreen.this));
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedView = view;
                // A ColorDrawable with colour 0 is fully transparent, so the clicked row's
                // background is cleared.
                selectedView.setBackgroundDrawable(new ColorDrawable(0));
            }
        });
        Intent startIntent = getIntent();
        // Both the intent and its extras are checked, because either may be absent.
        if(startIntent != null && startIntent .getExtras() != null){
            stockCode = getIntent().getExtras().getString("code");
        }
        // Without a code no request is sent, and the header keeps its initial state.
        if(!TextUtils.isEmpty(stockCode)) {
            requestStaticQueue();
        }
    }
}
