/*
 * Shows a panel of daily quota figures for the four markets named in marketNames. It fetches them
 * with a binary packet request and refreshes every 15 seconds while the list is open. The
 * constructor builds a ListView with a column header and four fixed rows, applies the current
 * theme, and prefetches a detail-page link through a JSON request. Both requests go through the
 * inner RequestAdapter, which tells replies apart by comparing the request with the volumeRequest
 * and newsRequest fields. Volume packets are decoded into HHStkVo records and copied into the row
 * for their market type. The refresh handler, setVisibility, hideVolumeList and
 * onDetachedFromWindow together start and cancel the polling message.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ParamRequest;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.model.gson.AllMessageBean;
import com.android.dazhihui.ui.model.stock.market.HHStkVo;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.Functions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情页-港股通额度等信息
 */
public class GGTVolumeDataView extends RelativeLayout implements View.OnClickListener, IRequestAdapterListener {

    /**
     * Drawable ids for the expand arrow, set by applyTheme for the current look; they stay 0 if
     * applyTheme never handles BLACK or WHITE.
     */
    private int upArrowRes;
    private int downArrowRes;

    /**
     * One display row; each numeric field starts as the "--" placeholder, which getView treats as
     * having no value and draws in the name color.
     */
    class VolumeItem {
        public String label;
        public String flowInVol = "--"; // 资金流入
        public String curVol = "--"; // 剩余额度
        public String initVol = "--"; // 每日总额度
        public VolumeItem(String label) {
            this.label = label;
        }
    }

    /**
     * Feeds the volumes list to the ListView; adapter positions equal list indices, which setData
     * relies on when it writes rows 0 to 3 by index.
     */
    class VolumeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return volumes == null ? 0 : volumes.size();
        }

        @Override
        public Object getItem(int index) {
            if (volumes == null || index >= volumes.size()) return null;
            return volumes.get(index);
        }

        @Override
        public long getItemId(int index) {
            // onItemClick ignores the id, so one value for every row is enough.
            return 0;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup arg2) {
            View view = null;
            VolumeViewHolder holder;
            // A row is built only when the ListView has none to recycle; recycled rows carry their
            // VolumeViewHolder in the tag, so their four TextViews are reused without lookups.
            if (convertView == null) {
                holder = new VolumeViewHolder();
                view = new LinearLayout(context);
                ((LinearLayout)view).setOrientation(LinearLayout.HORIZONTAL);

                // One LayoutParams with zero width and weight 1 is shared by all four cells,
                // splitting the row into four equal columns that line up with the four weight-1
                // cells of the header built in the constructor.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                params.topMargin = smallMargin;
                params.bottomMargin = smallMargin;

                TextView nameView = new TextView(context);
                nameView.setText("--");
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                nameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                ((LinearLayout)view).addView(nameView, params);
                holder.labelView = nameView;

                // 资金流入
                TextView inflowView = new TextView(context);
                inflowView.setText("--");
                inflowView.setTypeface(Typeface.DEFAULT_BOLD);
                inflowView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                inflowView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                // Right padding keeps right-aligned numbers off the next column; the last column
                // is centered and gets none.
                inflowView.setPadding(0, 0, smallMargin, 0);
                ((LinearLayout)view).addView(inflowView, params);
                holder.flowInView = inflowView;

                // 剩余额度
                TextView remainView = new TextView(context);
                remainView.setText("--");
                remainView.setTypeface(Typeface.DEFAULT_BOLD);
                remainView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                remainView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                remainView.setPadding(0, 0, smallMargin, 0);
                ((LinearLayout)view).addView(remainView, params);
                holder.curView = remainView;

                // 当日总额度
                TextView dailyView = new TextView(context);
                dailyView.setText("--");
                dailyView.setTypeface(Typeface.DEFAULT_BOLD);
                dailyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                dailyView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                ((LinearLayout)view).addView(dailyView, params);
                holder.initView = dailyView;

                view.setTag(holder);
            } else {
                view = convertView;
                // A recycled row keeps the colors and text of the row it showed last, so every
                // color and text below is set again on each bind.
                holder = (VolumeViewHolder) view.getTag();
            }

            // name
            holder.labelView.setTextColor(nameColor);

            // flowIn
            if (volumes.get(index).flowInVol.equals("--")
                    || TextUtils.isEmpty(volumes.get(index).flowInVol)) {
                // A placeholder or empty inflow stays in the neutral name color.
                holder.flowInView.setTextColor(nameColor);
            } else if (volumes.get(index).flowInVol.startsWith("-")) {
                // A leading minus marks an outflow, so "-12" is drawn in downColor while "12"
                // falls to the else branch and gets upColor.
                holder.flowInView.setTextColor(downColor);
            } else {
                holder.flowInView.setTextColor(upColor);
            }

            // cur
            holder.curView.setTextColor(nameColor);
            // init
            holder.initView.setTextColor(nameColor);

            // set data
            holder.labelView.setText(volumes.get(index).label);
            holder.flowInView.setText(volumes.get(index).flowInVol);
            holder.curView.setText(volumes.get(index).curVol);
            holder.initView.setText(volumes.get(index).initVol);

            return view;
        }

        /**
         * Caches the four cell views of one row; stored in the row view's tag.
         */
        class VolumeViewHolder {
            TextView labelView;
            TextView flowInView;
            TextView curView;
            TextView initView;
        }
    }

    private View bottomLayout;
    private ImageView upDownImage;

    private TextView dailyLimitText;
    private ImageView rightMoreImage;
    private TextView rightMoreText;
    private View dividerLine1;

    private View dividerLine2;

    private ListView listView;
    private VolumeAdapter volumeAdapter;
    /**
     * Click target that closes the list through hideVolumeList.
     */
    private View transparentView;

    /**
     * Row colors read by getView on every bind; nameColor comes from applyTheme, upColor and
     * downColor from fixed color resources in the constructor.
     */
    private int nameColor;
    private int upColor;
    private int downColor;

    private TextView inflowText;   // 资金流入
    private TextView remainText;   // 剩余额度
    private TextView dailyTotalText;   // 日总额度

    private int smallMargin;
    /**
     * Row labels in display order. setData writes market type 0 to index 0, 3 to 1, 1 to 2 and 2
     * to 3, so reordering this array would put figures under the wrong label.
     */
    private String[] marketNames = new String[]{ "港股通(沪市)", "港股通(深市)", "沪股通", "深股通" };
    /**
     * Filled once by initVolumeList with one item per market name; setData assumes indices 0 to 3
     * exist.
     */
    private List<VolumeItem> volumes;
    /**
     * Detail-page link from the JSON request; empty until that request succeeds, which
     * onRightMoreClick uses to choose between fetching and opening.
     */
    private String nextUrl;
    /**
     * Latest JSON request; the reply handler matches replies against this reference, so a reply to
     * an earlier, replaced request is ignored.
     */
    private ParamRequest newsRequest;

    private Context context;

    public GGTVolumeDataView(Context context) {
        this(context, null);
    }

    public GGTVolumeDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field initializers, including refreshHandler and requestAdapter, run before this body, so
     * the later calls to hideVolumeList and requestNextUrl find them set.
     */
    public GGTVolumeDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        smallMargin = getResources().getDimensionPixelOffset(R.dimen.dip5);
        // Inflates into this view itself, so rootView is this RelativeLayout and the lookups below
        // search its new children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.ggt_vol_view, this);

        bottomLayout = rootView.findViewById(R.id.bottom_layout);
        bottomLayout.setOnClickListener(this);
        upDownImage = (ImageView) rootView.findViewById(R.id.bottom_layout_up_down_image);
        dailyLimitText = (TextView) rootView.findViewById(R.id.ggt_daily_limit_text);
        rightMoreImage = (ImageView) rootView.findViewById(R.id.bottom_layout_right_more_image);
        rightMoreText = (TextView) rootView.findViewById(R.id.ggt_right_more_text);
        rightMoreText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onRightMoreClick();
            }
        });
        dividerLine1 = rootView.findViewById(R.id.divide_line_v1);
        dividerLine2 = rootView.findViewById(R.id.divide_line_v2);

        listView = (ListView) rootView.findViewById(R.id.list_view);
        transparentView = rootView.findViewById(R.id.transparent_view);
        transparentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideVolumeList();
            }
        });
        // Header row for the list: a weight-1 blank cell above the label column, then three column
        // titles sharing the same weight-1 params.
        LinearLayout topView = new LinearLayout(context);
        topView.setOrientation(LinearLayout.HORIZONTAL);
        View placeHolder = new View(context);
        LinearLayout.LayoutParams hoParams = new LinearLayout.LayoutParams(
                0, LayoutParams.MATCH_PARENT);
        hoParams.weight = 1;
        hoParams.topMargin = hoParams.bottomMargin = smallMargin;
        topView.addView(placeHolder, hoParams);

        // right part
        inflowText = new TextView(context);
        inflowText.setText("资金流入");
        inflowText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        inflowText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        inflowText.setEllipsize(TextUtils.TruncateAt.END);
        inflowText.setPadding(0, 0, smallMargin, 0);
        topView.addView(inflowText, hoParams);

        remainText = new TextView(context);
        remainText.setText("剩余额度");
        remainText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        remainText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        remainText.setEllipsize(TextUtils.TruncateAt.END);
        remainText.setPadding(0, 0, smallMargin, 0);
        topView.addView(remainText, hoParams);

        dailyTotalText = new TextView(context);
        dailyTotalText.setText("今日总额度");
        dailyTotalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        dailyTotalText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        dailyTotalText.setEllipsize(TextUtils.TruncateAt.END);
        topView.addView(dailyTotalText, hoParams);

        // Added before setAdapter, the order older platform versions require for header views.
        listView.addHeaderView(topView);

        volumeAdapter = new VolumeAdapter();
        listView.setAdapter(volumeAdapter);
        // volumeAdapter must already exist here because initVolumeList notifies it.
        initVolumeList();

        AnimationUtils.loadAnimation(getContext()
                .getApplicationContext(), R.anim.menu_bottom_in);
        AnimationUtils.loadAnimation(getContext()
                .getApplicationContext(), R.anim.menu_bottom_out);

        upColor = getResources().getColor(R.color.theme_ggt_vol_price_up);
        downColor = getResources().getColor(R.color.theme_ggt_vol_price_down);

        // Sets nameColor and the arrow ids; it has to run before hideVolumeList so the up arrow id
        // is known.
        applyTheme(AppConfig.getInstance().getLookFace());
        // A click on any row, whatever its position, opens the detail page the same way as the
        // "more" text.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRightMoreClick();
            }
        });

        // Leaves the list hidden and clears any pending refresh; the link is then prefetched with
        // flag false, so its reply only stores nextUrl.
        hideVolumeList();
        requestNextUrl(false);
    }

    /**
     * Opens the detail page when nextUrl is known; otherwise requests it with flag true, so the
     * reply handler opens the page once the link arrives.
     */
    private void onRightMoreClick() {
        if (TextUtils.isEmpty(nextUrl)) {
            requestNextUrl(true);
        } else {
            Functions.reportUserAction("", 20348);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // BrowserActivity gets the link from the "nexturl" extra; the reply handler builds the
            // same Intent.
            bundle.putString("nexturl", nextUrl);
            intent.putExtras(bundle);
            intent.setClass(context, BrowserActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Only a visible list is hidden and its arrow reset; the pending refresh is removed in every
     * case, which ends the 15-second polling.
     */
    private void hideVolumeList() {
        if (listView.getVisibility() == View.VISIBLE) {
            listView.setVisibility(View.GONE);
            transparentView.setVisibility(View.GONE);
            upDownImage.setImageResource(upArrowRes);
        }
        refreshHandler.removeMessages(0);
    }

    /**
     * Most recent volume request, matched by reference in the reply handler.
     */
    BatchRequest volumeRequest;
    /**
     * Fallback daily totals shown until a packet carries a non-empty initVol; each is then
     * replaced by the latest non-empty value and kept for later packets that leave it empty.
     */
    String shStockInitVol = "130亿";
    String hkShInitVol = "105亿";
    String szStockInitVol = "130亿";
    String hkSzInitVol = "105亿";
    /**
     * 15 * 1000 = 15000 ms between volume requests while the list is open.
     */
    private long refreshDelayMs = 15 * 1000;
    /**
     * Bound to the main looper, so requestVolumeData and the list updates it causes run on the UI
     * thread; what 0 is the only message used.
     */
    private Handler refreshHandler = new Handler(
            Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);
            if (m.what == 0) {
                requestVolumeData();
            }
        }
    };

    /**
     * Removing message 0 first keeps at most one refresh queued, however many callers trigger
     * this. Example: list open, a call at t=0 sends a request and queues the next for t=15000 ms;
     * this repeats until the list is hidden or the view detached.
     */
    public void requestVolumeData() {
        refreshHandler.removeMessages(0);
        PacketWriter writer;

        // Packet type 2989 with a single 255 byte as its body; the reply is decoded by
        // handleVolumeData.
        writer = new PacketWriter(2989);
        writer.setTag("港股通行情数据底部港股通额度等信息");
        writer.writeByte(255);

        volumeRequest = new BatchRequest(writer);
        registRequestListener(volumeRequest);
        sendRequest(volumeRequest);
        if (listView.getVisibility() == View.VISIBLE) {
            refreshHandler.sendEmptyMessageDelayed(0, refreshDelayMs);
        }
    }

    /**
     * The flag rides along as the request tag and tells the reply handler whether to open the
     * browser once the link is stored.
     */
    public void requestNextUrl(boolean flag) {
        newsRequest = new ParamRequest();
        newsRequest.setUrl(com.android.dazhihui.util.AppConfig.getOtherJson());
        newsRequest.setTag(flag);
        registRequestListener(newsRequest);
        sendRequest(newsRequest);
    }

    /**
     * Null data leaves the rows unchanged. The record count is the byte length divided by 29 with
     * integer division: 116 bytes give 4 records, and 120 bytes also give 4, leaving 4 bytes
     * unread.
     */
    private void handleVolumeData(ResponsePacket.Payload payload) {
        byte[] data = payload.data;
        if (data == null) return;
        PacketReader packetReader = new PacketReader(data);
        // each record is 29 bytes long
        List<HHStkVo> tmpList = HHStkVo.decode(packetReader, data.length / 29);
        setData(tmpList);
        packetReader.close();
    }

    /**
     * Applies every record, then notifies the adapter once, so the list redraws a single time per
     * packet.
     */
    private void setData(List<HHStkVo> tmpList) {
        for (HHStkVo ggt : tmpList) {
            setData(ggt);
        }
        volumeAdapter.notifyDataSetChanged();
    }

    /**
     * Routes a record to a fixed row by market type; null records and types other than 0 to 3 are
     * skipped. curVol and flowInVol are copied as given, while the total falls back to the kept
     * value when the record's initVol is empty.
     */
    private void setData(HHStkVo ggt) {
        if (ggt != null) {
            // check market
            if (ggt.type == 0) {
                // 港股通（沪市）
                if (!TextUtils.isEmpty(ggt.initVol)) {
                    hkShInitVol = ggt.initVol;
                }
                volumes.get(0).initVol = hkShInitVol;
                volumes.get(0).curVol = ggt.curVol;
                volumes.get(0).flowInVol = ggt.flowInVol;
            } else if (ggt.type == 1) {
                // 沪股通
                if (!TextUtils.isEmpty(ggt.initVol)) {
                    shStockInitVol = ggt.initVol;
                }
                volumes.get(2).initVol = shStockInitVol;
                volumes.get(2).curVol = ggt.curVol;
                volumes.get(2).flowInVol = ggt.flowInVol;
            }

            if (ggt.type == 3) {
                // 港股通（深市）
                if (!TextUtils.isEmpty(ggt.initVol)) {
                    hkSzInitVol = ggt.initVol;
                }
                volumes.get(1).initVol = hkSzInitVol;
                volumes.get(1).curVol = ggt.curVol;
                volumes.get(1).flowInVol = ggt.flowInVol;
            } else if (ggt.type == 2) {
                // 深股通
                if (!TextUtils.isEmpty(ggt.initVol)) {
                    szStockInitVol = ggt.initVol;
                }
                volumes.get(3).initVol = szStockInitVol;
                volumes.get(3).curVol = ggt.curVol;
                volumes.get(3).flowInVol = ggt.flowInVol;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending refresh so the main-looper handler stops requesting data for a view
        // that is no longer attached.
        refreshHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 应用主题
     *
     * @param look
     */
    public void applyTheme(LookFace look) {
        // A null look changes nothing. A look other than BLACK or WHITE leaves colors and arrow
        // ids unchanged, but the arrow image below is still set.
        if (look == null) {
            return;
        }
        switch (look) {
            case BLACK:
                bottomLayout.setBackgroundResource(R.color.theme_black_ggt_vol_bg);
                dividerLine1.setBackgroundResource(R.color.theme_black_ggt_vol_divider);
                dividerLine2.setBackgroundResource(R.color.theme_black_ggt_vol_divider);
                dailyLimitText.setTextColor(getResources().getColor(R.color.theme_black_ggt_vol_text));
                inflowText.setTextColor(getResources().getColor(R.color.theme_black_ggt_vol_text_sub));
                remainText.setTextColor(getResources().getColor(R.color.theme_black_ggt_vol_text_sub));
                dailyTotalText.setTextColor(getResources().getColor(R.color.theme_black_ggt_vol_text_sub));
                nameColor = getResources().getColor(R.color.theme_black_ggt_vol_text_name);

                rightMoreText.setTextColor(getResources().getColor(R.color.theme_black_ggt_vol_text_more));
                rightMoreImage.setImageResource(R.drawable.bottom_menu_arrow_right_black);
                upArrowRes = R.drawable.bottom_menu_arrow_up_black;
                downArrowRes = R.drawable.bottom_menu_arrow_down_black;
                break;
            case WHITE:
                bottomLayout.setBackgroundResource(R.color.theme_white_ggt_vol_bg);
                dividerLine1.setBackgroundResource(R.color.theme_white_ggt_vol_divider);
                dividerLine2.setBackgroundResource(R.color.theme_white_ggt_vol_divider);
                dailyLimitText.setTextColor(getResources().getColor(R.color.theme_white_ggt_vol_text));
                inflowText.setTextColor(getResources().getColor(R.color.theme_white_ggt_vol_text_sub));
                remainText.setTextColor(getResources().getColor(R.color.theme_white_ggt_vol_text_sub));
                dailyTotalText.setTextColor(getResources().getColor(R.color.theme_white_ggt_vol_text_sub));
                nameColor = getResources().getColor(R.color.theme_white_ggt_vol_text_name);
                upArrowRes = R.drawable.bottom_menu_arrow_up_white;
                downArrowRes = R.drawable.bottom_menu_arrow_down_white;
                rightMoreText.setTextColor(getResources().getColor(R.color.theme_white_ggt_vol_text_more));
                rightMoreImage.setImageResource(R.drawable.bottom_menu_arrow_right_white);
                break;
        }

        // Down arrow while the list is open, up arrow while it is closed, matching what
        // hideVolumeList sets.
        if (listView.getVisibility() == View.VISIBLE) {
            upDownImage.setImageResource(downArrowRes);
        } else {
            upDownImage.setImageResource(upArrowRes);
        }
    }

    /**
     * Appends one placeholder row per market name, in marketNames order; a second call would add
     * four more rows after the first four.
     */
    private void initVolumeList() {
        if (volumes == null) {
            volumes = new ArrayList<>();
        }
        for (int i = 0; i < marketNames.length; i++) {
            VolumeItem item = new VolumeItem(marketNames[i]);
            volumes.add(item);
        }
        volumeAdapter.notifyDataSetChanged();
    }

    /**
     * The IRequestAdapterListener methods forward to requestAdapter, whose handleResponseEx
     * receives the replies.
     */
    @Override
    public void sendRequest(NetRequest request) {
        requestAdapter.sendRequest(request);
    }

    @Override
    public void registRequestListener(NetRequest request) {
        requestAdapter.registRequestListener(request);
    }

    @Override
    public void removeRequest(NetRequest request) {
        requestAdapter.removeRequest(request);
    }

    @Override
    public void setAutoRequestPeriod(long periodMillis) {
        requestAdapter.setAutoRequestPeriod(periodMillis);
    }

    @Override
    public void setAutoRequest(NetRequest request) {
        requestAdapter.setAutoRequest(request);
    }

    /**
     * Reply handler for both requests; any exception, such as a failed cast or parse, is
     * swallowed, so a bad reply leaves the panel as it was.
     */
    protected RequestAdapter requestAdapter = new RequestAdapter() {
        @Override
        public void handleResponseEx(NetRequest request, NetResponse response) {
            try {
                if (request == volumeRequest) {
                    ResponsePacket reNews = (ResponsePacket) response;
                    if (reNews == null) return;
                    ResponsePacket.Payload p = reNews.getPayload();
                    handleVolumeData(p);
                } else if (request == newsRequest) {
                    RawResponse rawResponse = (RawResponse) response;
                    if (rawResponse == null)
                        return;
                    // The Boolean tag from requestNextUrl; true means a click is waiting for the
                    // link.
                    boolean flag = (Boolean) request.getTag();
                    try {
                        byte[] rawData = rawResponse.getData();
                        // The body is read as UTF-8 JSON, a list whose first element holds the url
                        // entries; the first entry with flag_id "hgt" supplies nextUrl.
                        String recJson = new String(rawData, "UTF-8");
                        List<AllMessageBean> getInfo = new Gson().fromJson(recJson, new TypeToken<List<AllMessageBean>>() {
                        }.getType());
                        List<AllMessageBean.Url> url = getInfo.get(0).getData().getUrl();
                        for (int j = 0; j < url.size(); j++) {
                            if (url.get(j).getFlag_id().equals("hgt")) {
                                nextUrl = url.get(j).getInfo();
                                break;
                            }
                        }
                        // Only a click-triggered request opens the page; the prefetch from the
                        // constructor just stores the link.
                        if (flag) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("nexturl", nextUrl);
                            intent.putExtras(bundle);
                            intent.setClass(context, BrowserActivity.class);
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            } catch (Exception e) {}
        }

        // Network errors and timeouts change nothing, so if nextUrl is still empty the next "more"
        // click requests it again.
        @Override
        public void netExceptionEx(NetRequest request, Exception exception) {
        }

        @Override
        public void handleTimeoutEx(NetRequest request) {
        }
    };

    /**
     * Becoming visible restarts polling only if the list is open; any other visibility cancels the
     * pending refresh.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            if (listView.getVisibility() == View.VISIBLE) {
                requestVolumeData();
            }
        } else {
            refreshHandler.removeMessages(0);
        }
    }
}
