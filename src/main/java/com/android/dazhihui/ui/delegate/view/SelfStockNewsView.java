/*
 * Shows up to two news rows for the user's self-selected stocks, each with its stock's price
 * change, and refreshes those changes on a timer. loadNews sends one request carrying up to 50
 * self-selected codes. handleResponse parses the JSON reply into newsItems, shows or hides the
 * view, and calls startAutoRequest, which registers a quote request for the first two news stocks
 * with the HomeFragment so it is sent repeatedly. Each quote reply goes through parseQuoteResponse
 * into applyQuotes, which copies the changes into newsItems, keeps the matched quotes in stockVos
 * and rebinds the adapter. Row clicks read back the news item and the matched quote that
 * onBindViewHolder stores as view tags.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.BodyField;
import com.android.dazhihui.ui.model.stock.HeaderField;
import com.android.dazhihui.ui.model.stock.JsonHeader;
import com.android.dazhihui.ui.model.stock.JsonNewsItem;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.HomeFragment;
import com.android.dazhihui.ui.screen.stock.MoreNewsListScreen;
import com.android.dazhihui.ui.screen.stock.NewsDetailInfo;
import com.android.dazhihui.ui.screen.stock.PlateListScreen;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ResponseListener for both its requests and tells the replies apart by comparing the
 * request object with newsRequest and autoRequest.
 */
public class SelfStockNewsView extends LinearLayout implements ResponseListener {
    /**
     * Schedules and sends the periodic quote request. It is set from the first loadNews call and
     * kept after that, so loadNews must run before startAutoRequest.
     */
    private HomeFragment requestManager;
    /**
     * Kept so handleResponse can recognise the news reply by identity; each loadNews replaces it.
     */
    private BatchRequest newsRequest;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private TextView nameView;
    private TextView moreButton;
    private RelativeLayout titleLayout;

    private SelfStockAdapter adapter;
    private LookFace theme;
    /**
     * Quotes matched to news items by stock code, rebuilt by applyQuotes; rows look up their quote
     * here by code.
     */
    private List<MarketStockVo> stockVos = new ArrayList<>();
    /**
     * News rows the adapter reads; the adapter shows at most the first two.
     */
    private ArrayList<JsonNewsItem> newsItems = new ArrayList<>();
    private Context context;

    public SelfStockNewsView(Context context) {
        this(context, null);
    }

    public SelfStockNewsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelfStockNewsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        theme = AppConfig.getInstance().getLookFace();
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.selfstock_news_view, this);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        titleLayout = (RelativeLayout) findViewById(R.id.relTitle);
        nameView = (TextView) findViewById(R.id.home_news_name);
        moreButton = (TextView) findViewById(R.id.home_news_more_button);
        adapter = new SelfStockAdapter();
        recyclerView.setAdapter(adapter);
        // Vertical scrolling is turned off, so the list does not scroll on its own and only shows
        // its rows in place.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        moreButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records click event 1148, then opens MoreNewsListScreen with the self-news title
                // and the self_news_all flag set.
                Functions.recordClickEvent("", 1148 );
                Intent intent = new Intent(context, MoreNewsListScreen.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", ""+ 1);
                bundle.putInt("type", 2 );
                bundle.putString("name", context.getResources().getString(R.string.stock_self_news));
                bundle.putBoolean("self_news_all", true );
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }



    /**
     * Only one quote request is registered with requestManager at a time; handleResponse also uses
     * this field to recognise quote replies.
     */
    private BatchRequest autoRequest;

    /**
     * Called after each non-empty news reply, so the set of quoted stocks follows the latest news
     * list.
     */
    private void startAutoRequest(ArrayList<JsonNewsItem> items) {

        // Unregisters the previous quote request before the new one replaces it.
        if (autoRequest != null) {
            requestManager.removeRequest(autoRequest);
        }

        autoRequest = new BatchRequest();
        autoRequest.setUrl("资讯-快讯-股票-自动请求-NioRequest");
        autoRequest.setPageType(BatchRequest.PageType.BEFRORE_LOGIN );
        autoRequest.setPacketList(buildQuoteRequests(items));
        autoRequest.setListener(this);
        // Passes a period of 10 * 1000 = 10000 to the manager before registering the request, then
        // reloads and sends the request once directly.
        requestManager.setAutoRequestPeriod(10 * 1000);
        requestManager.setAutoRequest(autoRequest);
        requestManager.reloadRequest();
        requestManager.sendRequest(autoRequest);
    }


    @Override
    public void handleTimeout(NetRequest request) {
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // Reply to the request sent by loadNews.
        if(request == newsRequest) {

            byte[] data = ((ResponsePacket) response).getPayload().data;
            if (data != null && data.length > 0) {
                try {
                    // The first payload byte is skipped and the rest is decoded as a JSON array
                    // whose first element holds a header object and a data array.
                    String json = new String(data, 1, (short) (data.length -1));
                    JSONArray jsonArray = new JSONArray(json);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    Gson jsonParser = new Gson();
                    JsonHeader header = jsonParser.fromJson(jsonObject.getJSONObject(
                            "header").toString(), JsonHeader.class);
                    // An error header of "1" only shows a toast; parsing still goes on with the
                    // data array.
                    if ("1".equals(header.getError())) {
                        Toast.makeText(context, getResources().getString(R.string.data_Loading_error), Toast.LENGTH_SHORT).show();
                    }
                    // A reply for service "100" whose type is anything but "0" is dropped, and the
                    // view stays hidden as loadNews left it.
                    if ("100".equals(header.getService()) && !"0".equals(header.getType())) {
                        return;
                    }
                    Type memberType = new TypeToken<ArrayList<JsonNewsItem>>() {
                    }.getType();
                    ArrayList<JsonNewsItem> newsList = jsonParser.fromJson(
                            jsonObject.getJSONArray("data").toString(), memberType);
                    // A non-empty list replaces newsItems and shows the view, while an empty or
                    // missing list keeps the view hidden. The adapter is not notified here; rows
                    // are rebound when a quote reply reaches applyQuotes.
                    if (newsList != null && newsList.size() > 0) {
                        setVisibility(VISIBLE);
                        newsItems.clear();
                        newsItems.addAll(newsList);

                        // 去请求行情数据
                        startAutoRequest(newsList);
                    } else {
                        setVisibility(GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (request == autoRequest) { // 自动请求返回
            // Each periodic quote reply; a reply without a payload is ignored.
            ResponsePacket.Payload payload = ((ResponsePacket) response).getPayload();

            if (payload == null) {
                return;
            }

            parseQuoteResponse(payload);
        }
    }

    @Override
    public void netException(NetRequest request, Exception e) {
    }

    /**
     * Binds newsItems, capped at two rows. Each row gets its change badge, its theme colours and
     * the tags that the click listeners read.
     */
    private class SelfStockAdapter extends RecyclerView.Adapter<SelfStockAdapter.NewsViewHolder> {

        public SelfStockAdapter() {

        }

        @Override
        public void onBindViewHolder(NewsViewHolder holder, int position) {
            String time = Functions.formatNewsTime(newsItems.get(position).getOtime());
            holder.timeView.setText(time);
            holder.titleView.setText(newsItems.get(position).getTitle());
            holder.stockNameView.setText(newsItems.get(position).getStockname());
            // The prefix of the change text picks the badge colour. For example, "+1.25%" gets
            // #ff6060, "0.00%" or "--" gets #8d8d8d, and anything else, such as "-0.40%", gets
            // #289b09.
            String zf = newsItems.get(position).getZf();
            if (zf.startsWith("+")) {
                holder.zfView.setBackgroundColor(Color.parseColor("#ff6060"));
            } else if (zf.startsWith("0.0") || zf.equals("--")) {
                holder.zfView.setBackgroundColor(Color.parseColor("#8d8d8d"));
            } else {
                holder.zfView.setBackgroundColor(Color.parseColor("#289b09"));
            }
            // Both branches set the visibility because holders are reused for other rows.
            if (TextUtils.isEmpty(newsItems.get(position).getSource())) {
                holder.sourceView.setVisibility(GONE);
            } else {
                holder.sourceView.setVisibility(VISIBLE);
                holder.sourceView.setText(newsItems.get(position).getSource());
            }
            holder.zfView.setText(newsItems.get(position).getZf());
            // The news item is stored as the row's tag, and both click listeners read it back.
            holder.itemView.setTag(newsItems.get(position));

            // stockVos is filled only with matched quotes, so the row's quote is looked up by its
            // stock code rather than by index.
            MarketStockVo matchedVo = null;
            for (MarketStockVo vo : stockVos) {
                if (newsItems.get(position).getStockcode().equals(vo.getStockCode())) {
                    matchedVo = vo;
                    break;
                }
            }
            // Null until a quote for this code has arrived; until then the stock-area click does
            // nothing for codes without "BI".
            holder.itemView.setTag(R.id.stock, matchedVo);

            // Row colours follow the theme field, which setTheme changes before rebinding.
            if (theme == LookFace.WHITE) {
                holder.line.setBackgroundColor(0xFFDDDDDD);
                holder.topLine.setBackgroundColor(0xFFDDDDDD);
                holder.titleView.setTextColor(0xFF343434);
                holder.stockNameView.setTextColor(0xFF343434);
                holder.stockLayout.setBackgroundResource(R.drawable.bg_white);
                holder.itemView.setBackgroundResource(R.drawable.bg_white);
            } else {
                holder.line.setBackgroundColor(0xFF13232C);
                holder.topLine.setBackgroundColor(0xFF13232C);
                holder.titleView.setTextColor(0xFFB4BFCC);
                holder.stockNameView.setTextColor(0xFFB4BFCC);
                holder.stockLayout.setBackgroundResource(R.drawable.functions_item_black_bg);
                holder.itemView.setBackgroundResource(R.drawable.functions_item_black_bg);
            }
        }

        @Override
        public int getItemCount() {
            if (newsItems == null) {
                return 0;
            } else {
                // At most two rows: a list of 5 items shows 2 and a list of 1 shows 1. This
                // matches buildQuoteRequests, which asks for quotes for the first two codes only.
                return newsItems.size() <= 2 ? newsItems.size() : 2;
            }
        }

        @Override
        public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the layout params on the XML root are not applied.
            View itemView = inflater.inflate(R.layout.selfstock_news_item, null);
            return new NewsViewHolder(itemView);
        }

        /**
         * Finds the row's views once and sets both click listeners. The listeners read the bound
         * item from the tags at click time, so they always act on the row's current data.
         */
        public class NewsViewHolder extends RecyclerView.ViewHolder {

            private TextView timeView;
            private TextView zfView;
            private TextView stockNameView;
            private TextView titleView;
            private TextView sourceView;
            private LinearLayout stockLayout;
            private View line;
            private View topLine;

            public NewsViewHolder(final View itemView) {
                super(itemView);
                line = itemView.findViewById(R.id.line);
                topLine = itemView.findViewById(R.id.topLine);
                stockLayout = (LinearLayout) itemView.findViewById(R.id.layStock);
                zfView = (TextView) itemView.findViewById(R.id.tvZf);
                timeView = (TextView) itemView.findViewById(R.id.tvTime);
                titleView = (TextView) itemView.findViewById(R.id.tvTitle);
                sourceView = (TextView) itemView.findViewById(R.id.tvSource);
                stockNameView = (TextView) itemView.findViewById(R.id.tvStockName);
                stockLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        JsonNewsItem newsItem = (JsonNewsItem) itemView.getTag();
                        MarketStockVo stockVo = (MarketStockVo) itemView.getTag(R.id.stock);


                        String stockcode = newsItem.getStockcode();
                        // Codes containing "BI" open the plate list with a MarketVo built from the
                        // code; other codes open the stock chart from the matched quote.
                        if (stockcode.contains("BI")) {
                            MarketVo vo = new MarketVo(newsItem.getStockcode(), false, false, -1);
                            Bundle bundle = new Bundle();
                            bundle.putString("code", stockcode);
                            bundle.putParcelable("market_vo", vo);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(context, PlateListScreen.class);
                            context.startActivity(intent);
                        } else {
                            // No quote has arrived for this code yet, so there is nothing to build
                            // the chart from and the click is ignored.
                            if (stockVo == null) {
                                return;
                            }
                            // The chart opens on a one-element list at index 0, built from the
                            // quote's name, code, type and loanable flag; parseQuoteResponse
                            // always sets that flag to false.
                            StockVo stockVo2 = new StockVo(stockVo.getStockName(), stockVo.getStockCode(), stockVo.getType(), stockVo.isLoanable());
                            Vector<StockVo> stockList = new Vector<StockVo>();
                            stockList.add(stockVo2);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("stock_vo", stockList.get(0));
                            StockNavigator.openStockChart(context, stockList, 0, bundle);
                        }
                    }
                });
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        JsonNewsItem newsItem = (JsonNewsItem) itemView.getTag();

                        String url = newsItem.getUrl();
                        String type = newsItem.getType();
                        int startIndex = url.indexOf("wap");
                        // The detail address is a fixed prefix followed by the part of the item's
                        // url from its first "wap" onward.
                        String newUrl = "https://news.example/" + url.substring(startIndex, url.length());
                        String name = "";

                        // Types "1" to "5" pick the detail page's title; any other type leaves the
                        // title empty.
                        if (type.equals("1")) {
                            name = getResources().getString(R.string.news_xxdl);
                        } else if (type.equals("2")) {
                            name = getResources().getString(R.string.news_yjbg);
                        } else if (type.equals("3")) {
                            name = getResources().getString(R.string.news_gsxw);
                        } else if (type.equals("4")) {
                            name = getResources().getString(R.string.news_gsgg);
                        } else if (type.equals("5")) {
                            name = getResources().getString(R.string.news_zxyq);
                        }

                        // A click is recorded only for items with a non-empty id.
                        if (newsItem.getId() != null && !newsItem.getId().isEmpty()) {
                            Functions.recordClickEvent(newsItem.getId(), 0);
                        }

                        NewsDetailInfo.launchWithAdvType(context, newUrl, newsItem.getId(), newsItem.getTitle(), name, "", "", "", newsItem.getAdvTypeShare());
                    }
                });
            }
        }
    }

    /**
     * For each news item, takes the first quote with the same stock code, copies its change into
     * the item and keeps the quote in the stockVos field. The parameter shadows the field, so
     * this.stockVos is the field. Example: items for codes A, B and C with quotes for A and B keep
     * two quotes, and C keeps its old change text. An empty quote list clears the field, so
     * stock-area clicks do nothing until quotes match again.
     */
    private void applyQuotes(ArrayList<MarketStockVo> stockVos) {
        this.stockVos.clear();
        for (JsonNewsItem newsItem : newsItems) {
            for (MarketStockVo marketStockVo : stockVos) {
                if (newsItem.getStockcode().equals(marketStockVo.getStockCode())) {
                    newsItem.setZf(marketStockVo.getZf());
                    this.stockVos.add(marketStockVo);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Self-selected stocks from the shared manager; the list may be null or empty, and loadNews
     * handles both cases.
     */
    private Vector<SelfStock> getFirstSelfStockVector() {
        return SelfSelectedStockManager.getInstance().getSelfStockVec();
    }

    /**
     * Hides the view until a news reply with items arrives. Only the first HomeFragment passed in
     * is kept; later ones are ignored.
     */
    public void loadNews(HomeFragment requestManager) {
        this.setVisibility(GONE);
        if (this.requestManager == null) {
            this.requestManager = requestManager;
        }
        // The request always asks for page 1.
        String pn = "1";
        int pageNo = Integer.parseInt(pn);
        Vector<SelfStock> selfStockList = getFirstSelfStockVector();
        // With no self-selected stocks, the method clears the manager's requests, sends nothing
        // and keeps the view hidden.
        if (selfStockList == null || selfStockList.size() == 0) {
            this.requestManager.clearRequests();
            this.setVisibility(GONE);
            return;
        }
        GsonBuilder model = new GsonBuilder();
        model.disableHtmlEscaping();
        Gson jsonParser = model.create();
        Map<String, Object> param = new LinkedHashMap<String, Object>();
        StringBuilder stockcodes = new StringBuilder();
        // Takes at most the first 50 codes, joined by commas: codes A and B give "A,B" after the
        // trailing comma is removed. There is at least one code here, so a trailing comma is
        // always there to remove.
        int length = selfStockList.size() > 50 ? 50 : selfStockList.size();
        for (int i = 0; i < length; i++) {
            stockcodes.append(selfStockList.get(i).getCode()).append(",");
        }
        stockcodes.deleteCharAt(stockcodes.length() - 1);
        // LinkedHashMap keeps data before header in the JSON, and the body is a one-element array
        // holding that map.
        param.put("data",
                new BodyField(0, pageNo, stockcodes.toString()));
        param.put("header", new HeaderField(100));
        ArrayList<Map<String, Object>> requestParams = new ArrayList<Map<String, Object>>(
                1);
        requestParams.add(param);
        String body = jsonParser.toJson(requestParams);
        // Packet 0xBBD carries a leading byte 2 and then the JSON bytes; handleResponse skips one
        // leading byte of the reply before parsing.
        PacketWriter packet = new PacketWriter(0xBBD);
        packet.writeByte(2);
        String tag = "3005自选新闻=" + body;
        packet.writeBytes(body.getBytes());
        newsRequest = new BatchRequest(packet);
        newsRequest.setListener(this);
        // Sent once through NetworkManager rather than registered with requestManager.
        NetworkManager.getInstance().sendRequest(newsRequest);

    }

    /**
     * Builds a single packet 2955 that holds the shorts 107 and 0, followed by the codes of the
     * first two news items, or fewer if the list is shorter. parseQuoteResponse accepts only
     * replies headed 107 and 0. The returned list always has one element, tagged with index 0 and
     * the code count.
     */
    private List<PacketWriter> buildQuoteRequests(ArrayList<JsonNewsItem> selfStockList) {

        Vector<String> stocks = new Vector<String>();
        for (int i = 0; i < selfStockList.size(); i++) {
            if (i >= 2) {
                break;
            }
            stocks.add(selfStockList.get(i).getStockcode());
        }
        ArrayList<PacketWriter> stockRequests = new ArrayList<PacketWriter>();
        int total = stocks.size();

        PacketWriter quotePackWriter = new PacketWriter(2955);

        quotePackWriter.writeShort(107);
        quotePackWriter.writeShort(0);
        quotePackWriter.writeStringVector(stocks);
        quotePackWriter.setTag("资讯-快讯-股票-自动请求-index="
                + 0 + " total=" + total);

        stockRequests.add(quotePackWriter);
        return stockRequests;
    }

    /**
     * Reads four unsigned shorts: the first two must be 107 and 0, the third is skipped and the
     * fourth is the stock count. It then reads one fixed record per stock. Any other header yields
     * an empty list, which applyQuotes uses to clear the kept quotes. An exception while reading
     * skips applyQuotes, so the previous quotes stay.
     */
    private void parseQuoteResponse(ResponsePacket.Payload payload) {
        try {
            PacketReader presponse = new PacketReader(payload.data);
            int packIndex = presponse.readUnsignedShort();
            int packSubIndex = presponse.readUnsignedShort();
            presponse.readUnsignedShort();
            int stockNum = presponse.readUnsignedShort();
            ArrayList<MarketStockVo> vos = new ArrayList<MarketStockVo>();
            if (packIndex == 107) {
                if (107 == packIndex && packSubIndex == 0)
                {
                    for (int i = 0; i < stockNum; i++) {
                        MarketStockVo marketStockVo = new MarketStockVo();
                        String code = presponse.readString();
                        String name = presponse.readString();
                        marketStockVo.setStockCode(code);
                        marketStockVo.setStockName(name);
                        marketStockVo.setDecl(presponse.readByte());
                        marketStockVo.setType(presponse.readByte());
                        marketStockVo.setZs(presponse.readInt());
                        // Skipped field; each record must be read in full so the next record
                        // starts at the right place.
                        presponse.readInt();
                        int zxj = presponse.readInt();
                        marketStockVo.setZxData(zxj);
                        presponse.readInt();
                        presponse.readInt();
                        marketStockVo.setCje(presponse.readInt()); // 成交额
                        marketStockVo.setLoanable(false);
                        vos.add(marketStockVo);
                    }

                }
                presponse.close();
            }
            applyQuotes(vos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the theme for the row colours, but picks the title colours from the app-wide look
     * face in AppConfig: BLACK gets fixed dark colours and any other value gets the white-theme
     * resources. Rows are then rebound.
     */
    public void setTheme(LookFace theme) {
        this.theme = theme;
        if (AppConfig.getInstance().getLookFace() == LookFace.BLACK) {
            titleLayout.setBackgroundColor(0xFF262D38);
            nameView.setTextColor(0xFFD6E0ED);
            moreButton.setTextColor(0xFF939495);
        } else {
            titleLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_main_screen_tab_bg_white));
            nameView.setTextColor(getResources().getColor(R.color.theme_white_main_screen_tab_text));
            moreButton.setTextColor(getResources().getColor(R.color.theme_white_main_screen_tab_text));
        }
        adapter.notifyDataSetChanged();
    }
}
