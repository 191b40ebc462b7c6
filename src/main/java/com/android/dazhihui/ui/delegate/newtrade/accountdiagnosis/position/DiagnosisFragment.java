/*
 * Lists the user's stock holdings and keeps them refreshed. Creation builds the views, starts a
 * background counting thread and sends a first request. Each matching trade reply is parsed into
 * holdings, filtered to six-character codes starting with 0, 3 or 6, and drawn with colors set by
 * the sign of profit or loss. The thread re-requests about every 15 seconds while the fragment is
 * shown and has holdings; the shared hidden flag pauses it and threadStopped ends it. Each row's
 * button opens a web diagnosis page for its stock.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.position;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model.StockHolding2;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;

public class DiagnosisFragment extends DelegateFragment {

    private View rootView;
    private NoScrollListView listView;
    private ImageView emptyImage;
    private LayoutInflater inflater;
    private ArrayList<StockHolding2> holdings;
    private StockAdapter adapter;
    private PriceRefreshThread priceThread;
    /**
     * threadStopped starts true, so initData starts the thread; onDestroy sets it back to end the
     * loop. hidden pauses the thread's counting.
     */
    private boolean threadStopped = true,hidden = false;
    private int redColor,blueColor,grayColor;
    /**
     * Keeps the latest request so handleResponse can tell its reply from replies to other
     * requests.
     */
    private TradeRequest request;

    /**
     * initViews must run before initData, which wires the adapter to listView. The adapter and
     * holdings must also exist before the first request, because its reply rebuilds them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.stock_diagosis_fragment, container, false);
        initViews();
        initData();
        requestData(true);
        return rootView;
    }

    private void initData() {
        redColor = getResources().getColor(R.color.single_stock_diagosis_red);
        blueColor = getResources().getColor(R.color.single_stock_diagosis_blue);
        grayColor = getResources().getColor(R.color.captial_stock_gray);
        inflater = LayoutInflater.from(this.getActivity());
        holdings = new ArrayList<>();
        listView.setDivider(null);
        adapter = new StockAdapter();
        listView.setAdapter(adapter);
        priceThread = new PriceRefreshThread();
        if (threadStopped) {
            priceThread.start();
            threadStopped = false;
        }

    }

    private void initViews() {
        listView = (NoScrollListView) rootView.findViewById(R.id.listview);
        emptyImage = (ImageView) rootView.findViewById(R.id.img_norecord);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            this.hidden = true;
        } else {
            resumeRefresh();
        }
    }

    /**
     * Polling is un-paused only when there is at least one holding; with an empty list, hidden
     * keeps its value and the thread keeps skipping its count. Resetting tickCount delays the next
     * automatic refresh by a full cycle of about 15 seconds.
     */
    private void resumeRefresh() {
        if (holdings != null && holdings.size() > 0) {
            hidden = false;
            priceThread.tickCount = 0;
        }
    }

    /**
     * 股票点击事件
     */
     class StockClickListener implements View.OnClickListener {

        private int position;

        private void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Ignores the click when the stored row index is no longer inside holdings, which can
            // happen after a refresh shrinks the list. getView rewrites this index each time a row
            // is bound.
            if(position>=holdings.size()){
                return;
            }
            String loadUrl = "http://stock-diagnosis.example/index.php?c=robot&DZHSPECIAL=36&a=index&stock=";
            // Appends the market-qualified code, built from the holding's code and market value,
            // to the page address before StockNavigator opens it.
            loadUrl += Functions.getMarketStockCode(holdings.get(position).getCode(),holdings.get(position).getMarketValue());
            StockNavigator.openUrl(loadUrl,getActivity(),null,null);
        }
    }

    class StockAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return holdings.size();
        }

        @Override
        public Object getItem(int position) {
            return holdings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows reuse a view holder kept in the default tag, and a click listener kept in
         * a second tag keyed by the button's id. A recycled row therefore needs only its listener
         * position and texts updated.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            StockViewHolder holder;
            StockClickListener listener;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.stock_holding_item_layout, null);
                holder = new StockViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_stock_name);
                holder.codeText = (TextView) convertView.findViewById(R.id.tv_stock_code);
                holder.positionText = (TextView) convertView.findViewById(R.id.tv_cc);
                holder.profitText = (TextView) convertView.findViewById(R.id.tv_yk);
                holder.costText = (TextView) convertView.findViewById(R.id.tv_cb);
                holder.priceText = (TextView) convertView.findViewById(R.id.tv_xj);
                holder.detailButton = (Button) convertView.findViewById(R.id.btn_ggzd);
                listener = new StockClickListener();
                holder.detailButton.setOnClickListener(listener);
                convertView.setTag(holder);
                convertView.setTag(holder.detailButton.getId(), listener);
            } else {
                holder = (StockViewHolder) convertView.getTag();
                listener = (StockClickListener) convertView.getTag(holder.detailButton.getId());
            }
            listener.setPosition(position);
            holder.nameText.setText(holdings.get(position).getName());
            holder.codeText.setText(holdings.get(position).getCode());
            String valueStr = holdings.get(position).getProfitLoss();
            // A single color, chosen from the profit or loss value, is applied alike to the
            // profit, cost, price and position texts.
            int color = getValueColor(valueStr);
            holder.profitText.setTextColor(color);
            holder.profitText.setText(valueStr);
            holder.costText.setTextColor(color);
            holder.costText.setText(holdings.get(position).getCostPrice());
            holder.priceText.setTextColor(color);
            holder.priceText.setText(holdings.get(position).getPrice());
            holder.positionText.setTextColor(color);
            holder.positionText.setText(holdings.get(position).getPosition());
            return convertView;
        }
    }

    /**
     * Parses the value with Functions.toFloat, passing "0" as its default, and maps the sign to a
     * color: "12.3" gives red, "0.00" gives gray and "-5" gives blue.
     */
    private int getValueColor(String value) {
        int color;
        float cost = Functions.toFloat(value, "0");
        if (cost > 0) {
            color = redColor;
        } else if (cost == 0) {
            color = grayColor;
        } else {
            color = blueColor;
        }
        return color;
    }
    private class StockViewHolder {
        TextView nameText;
        TextView codeText;
        TextView costText;
        TextView profitText;
        TextView positionText;
        TextView priceText;
        Button detailButton;
    }

    /**
     * Counts on a 500 ms tick. Each tick while not hidden adds one to tickCount; once it reaches
     * 30 with holdings present, a refresh is sent and the count restarts, so refreshes come about
     * every 15 seconds.
     */
    class PriceRefreshThread extends Thread {
        public int tickCount = 0;

        @Override
        public void run() {
            Thread.currentThread().setName("PriceheartThread");
            // 每500毫秒计数一次，计满30次且有持仓时重新请求
            while (!threadStopped) {
                if (!hidden) {
                    if (tickCount >= 30) {
                        // With no holdings the count keeps rising past 30, so once holdings exist
                        // the next visible tick sends a refresh at once.
                        if (holdings != null && holdings.size() > 0) {
                            requestData(false);
                            tickCount = 0;
                        }
                    }
                    tickCount++;
                }
                // An interrupt is swallowed and the loop goes on. The thread ends only when
                // threadStopped becomes true, which it sees at most one sleep later.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
        }

    }

    /**
     * The packet type depends on TradeUtils.tradeType. Four fields are sent empty, the packet
     * bytes are wrapped in a single CryptoPacket, and fullData is passed straight to sendRequest.
     */
    private void requestData(boolean fullData) {
        TradePacket tradePacket;
        if (TradeUtils.tradeType == 1) {
            tradePacket = TradeUtils.createPacket("12130");
        } else {
            tradePacket = TradeUtils.createPacket("11146");
        }
        tradePacket.setValue("1019", "");
        tradePacket.setValue("1036", "");
        tradePacket.setValue("1206", "");
        tradePacket.setValue("1277", "");
        CryptoPacket[] cryptoPackets = new CryptoPacket[1];
        cryptoPackets[0] = new CryptoPacket(tradePacket.toBytes());

        request = new TradeRequest(cryptoPackets);
        registRequestListener(request);
        sendRequest(request, fullData);
    }

    @Override
    public void handleResponse(NetRequest request0, NetResponse response) {
        // Does nothing when the activity is gone or finishing, or the fragment is not added, since
        // the code below touches views and shows toasts.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (!isAdded()) {
                return;
            }
            super.handleResponse(request0, response);
            // Matches by identity, and requestData replaces this field on every call. A reply to
            // an earlier pending request therefore reaches only super and is not parsed.
            if (request0 == request) {
                TradeResponse2 response2 = (TradeResponse2) response;
                CryptoPacket resPacket = response2.getTradePack();
                if (CryptoPacket.checkConnected(resPacket,getActivity())) {
                    TradePacket tradePacket =  TradePacket.fromBytes(resPacket.getPayload());

                    // On a failed reply the message is shown centered, and the existing holdings
                    // and list stay unchanged because the return comes before holdings.clear().
                    if (!tradePacket.isSuccess()) {
                        Toast toast = Toast.makeText(getActivity(), tradePacket.getMessage(),
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    holdings.clear();
                    int holdingsCount = tradePacket.getRowCount();
                    if (holdingsCount != 0) {
                        for (int i = 0; i < holdingsCount; i++) {
                            String stockCode = Functions.safeString(tradePacket.getValue(i, "1036"));//股票代码
                            // Keeps only six-character codes that start with 0, 3 or 6: "600000"
                            // and "300750" are kept, while "510300" or a five-character code is
                            // dropped.
                            if (stockCode.length() == 6 && (stockCode.startsWith("0") || stockCode.startsWith("3") || stockCode.startsWith("6"))) {
                                String stockName = Functions.safeString(tradePacket.getValue(i, "1037"));
                                String marketValue = Functions.safeString(tradePacket.getValue(i, "1021"));
                                String position = Functions.safeString(tradePacket.getValue(i, "1060"));
                                String profitLoss = Functions.safeString(tradePacket.getValue(i, "1064"));
                                String price = Functions.safeString(tradePacket.getValue(i, "1181"));
                                String costPrice = Functions.safeString(tradePacket.getValue(i, "1062"));
                                StockHolding2 holding = new StockHolding2(stockName, stockCode, marketValue, position, profitLoss,price,costPrice);
                                holdings.add(holding);
                            }
                        }
                    }
                    // An empty result, including one where every row was filtered out, hides the
                    // list and shows the no-record image.
                    if(holdings.size()==0){
                        listView.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.VISIBLE);
                    }else{
                        listView.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the refresh loop exit at its next check and drops the fragment's reference to the
        // thread.
        threadStopped = true;
        priceThread = null;
    }
}
