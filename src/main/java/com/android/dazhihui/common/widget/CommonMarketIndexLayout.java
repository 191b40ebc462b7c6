/*
 * A strip of market-index quotes shown in a RecyclerView, laid out as a three-column grid or a
 * horizontal row depending on a styled attribute. Callers pass index codes to setStockVoList,
 * which shows placeholder rows. start() creates a Handler that sends a 3402 batch request every
 * autoPeriod milliseconds. handleResponse parses each reply into rows and replaces the adapter
 * data. onPause, onResume and stop cancel or restart the polling message, changeLookFace recolours
 * the view for the current theme, and scrolling the list asks an enclosing MyViewPager not to
 * intercept the gesture.
 */
package com.android.dazhihui.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.adapter.BaseRecyclerAdapter;
import com.android.dazhihui.adapter.BaseViewHolder2;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.Stock3402Wrap;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.MarketIndexAutoScaleView;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CommonMarketIndexLayout extends LinearLayout implements ResponseListener {
    public static final int HOR_TYPE = 1;
    public static final int NORMAL_TYPE = 0;
    /**
     * The only message code the polling handler reacts to; it is used both to cancel and to
     * reschedule the poll.
     */
    private static final int REQUEST_AUTO = 137;
    private static final String TAG = "CommonMarketIndexLayout=>";
    /**
     * Poll interval in milliseconds, 15000 unless start() passes another value.
     */
    private int autoPeriod;
    /**
     * Stays null until start() and is set back to null by stop(), so onPause and onResume do
     * nothing outside that window.
     */
    private Handler mHandler;
    private int layoutType;
    private Context mContext;
    private boolean showBottomIndicator;
    private RecyclerView rvBanner;
    private NoramlAdapter noramlAdapter;
    /**
     * The latest request sent; handleResponse compares by identity and drops replies to any other
     * request, such as an older poll answered after a newer one went out.
     */
    private BatchRequest nioRequest;

    private SeekBar slideIndicator;

    /**
     * Placeholder rows built by setStockVoList; the list is only ever appended to, never cleared.
     */
    private List<MarketStockVo> stockVoList = new ArrayList<>();

    /**
     * Codes sent on every poll; setStockVoList replaces its contents.
     */
    private Vector<String> indexList = new Vector<>();

    public CommonMarketIndexLayout(Context context) {
        this(context, null);
    }

    public CommonMarketIndexLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonMarketIndexLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.autoPeriod = 15000;
        this.mContext = context;
        setOrientation(VERTICAL);
        // Missing attributes fall back to the normal grid layout and a visible bottom indicator.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonMarketIndexLayout, defStyleAttr, 0);
        layoutType = a.getInt(R.styleable.CommonMarketIndexLayout_layoutType, NORMAL_TYPE);
        showBottomIndicator = a.getBoolean(R.styleable.CommonMarketIndexLayout_showBottomIndicator, true);
        a.recycle();
        // With attachToRoot true, inflate returns this layout itself, so the finds in initView
        // search this layout's children.
        View view = LayoutInflater.from(context).inflate(R.layout.common_market_indexlayout, this, true);
        // initView must run first, because initData sets the layout manager and adapter on
        // rvBanner, which initView looks up.
        initView(view);
        initData(context);
    }

    private PacketWriter getRequest(Vector<String> stockList) {
        // Built again on every poll from the current contents of indexList.
        return Stock3402Wrap.getStockListWrapBuilder(107).setProperty(0).setVector(stockList).setWhat("通用-顶部指数控件").buildWrap();
    }

    /**
     * Recursively walks up the parent chain and returns the nearest MyViewPager ancestor, or null
     * once the top of the hierarchy is passed.
     */
    private MyViewPager getViewPage(ViewParent parent) {
        if (parent != null) {
            if (parent instanceof MyViewPager) {
                return (MyViewPager) parent;
            } else {
                return getViewPage(parent.getParent());
            }
        } else {
            return null;
        }
    }

    private void initData(Context ctx) {
        // A layoutType other than 0 or 1 sets no layout manager or adapter and leaves
        // noramlAdapter null, so later data updates are skipped.
        if (layoutType == NORMAL_TYPE) {
            rvBanner.setLayoutManager(new GridLayoutManager(ctx, 3));
            rvBanner.setHasFixedSize(true);
            noramlAdapter = new NoramlAdapter(ctx);
            rvBanner.setAdapter(noramlAdapter);
            noramlAdapter.setOnItemClickListener((adapter, view, position) -> {
                List data = adapter.getData();
                // Guards against a click position that is past the current data, for example after
                // the data was replaced.
                if (data != null && data.size() > position) {
                    MarketStockVo vo = (MarketStockVo) data.get(position);
                    // Only the name and code are carried over; a placeholder row has an empty name
                    // here.
                    StockVo stockVo = new StockVo(vo.name, vo.code, 0, false);
                    StockNavigator.openStock(getContext(), stockVo, null);
                }
            });

        } else if (layoutType == HOR_TYPE) {
            // GridLayoutManager is a subclass of LinearLayoutManager, so setIndicator's instanceof
            // check passes for both layouts.
            rvBanner.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false));
            rvBanner.setHasFixedSize(true);
            noramlAdapter = new NoramlAdapter(ctx);
            rvBanner.setAdapter(noramlAdapter);
            noramlAdapter.setOnItemClickListener((adapter, view, position) -> {
                List data = adapter.getData();
                if (data != null && data.size() > position) {
                    MarketStockVo vo = (MarketStockVo) data.get(position);
                    StockVo stockVo = new StockVo(vo.name, vo.code, 0, false);
                    StockNavigator.openStock(getContext(), stockVo, null);
                }
            });
        }
    }

    private void initView(View view) {
        rvBanner = view.findViewById(R.id.rv_banner);
        slideIndicator = findViewById(R.id.slide_indicator);
        RecyclerView.OnScrollListener headerListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging and settling fall through to the same block; the idle state leaves the
                // pager alone.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING: {
                        MyViewPager pager = getViewPage(getParent());
                        if (pager != null) {
                            // Asks the pager to skip intercepting the next touch event, so a
                            // horizontal swipe scrolls the list instead of turning the page.
                            pager.preventInterceptTouchEventForNextTime = true;
                        }
                    }
                    break;
                }
            }
        };
        rvBanner.addOnScrollListener(headerListener);
    }

    private void setIndicator(int adapterSize) {
        if (rvBanner != null) {
            RecyclerView.LayoutManager layoutManager = rvBanner.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                // This is -1 when no item is fully visible, for example before the first layout
                // pass, and then any adapterSize passes the check; the scroll listener below hides
                // the indicator again once the content fits.
                int position = manager.findLastCompletelyVisibleItemPosition();
                if (adapterSize > position) {
                    slideIndicator.setVisibility(View.VISIBLE);
                    slideIndicator.setPadding(0, 0, 0, 0);
                    slideIndicator.setThumbOffset(0);
                    // A new listener is added on each call that reaches this branch, so repeated
                    // setStockVoList calls stack several listeners.
                    rvBanner.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            // Extent is the visible width, range is the full content width, and
                            // offset is how far the content has scrolled.
                            int extent = recyclerView.computeHorizontalScrollExtent();
                            int range = recyclerView.computeHorizontalScrollRange();
                            int offset = recyclerView.computeHorizontalScrollOffset();
                            //不需要滑动的情况
                            if (extent >= range) {
                                slideIndicator.setVisibility(View.GONE);
                                return;
                            }
                            ((GradientDrawable) slideIndicator.getThumb()).setSize(20, 10);
                            // Progress then maps offset onto 0..max; for example, range 1000 and
                            // extent 600 give max 400, and an offset of 250 puts the thumb at
                            // 62.5%.
                            slideIndicator.setMax(range - extent);
                            // RecyclerView also calls onScrolled with dx 0 after a layout, which
                            // resets the thumb to the start.
                            if (dx == 0) {
                                slideIndicator.setProgress(0);
                            } else if (dx > 0) {
                                slideIndicator.setProgress(offset);
                            } else if (dx < 0) {
                                slideIndicator.setProgress(offset);
                            }
                        }
                    });
                } else {
                    slideIndicator.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Does nothing if no look face is set; notifyDataSetChanged re-runs convert, which reads the
     * current look face for the name colour.
     */
    public void changeLookFace() {
        LookFace lookFace = AppConfig.getInstance().getLookFace();
        if (lookFace != null) {
            if (noramlAdapter != null) {
                noramlAdapter.notifyDataSetChanged();
            }
            if (slideIndicator != null) {
                slideIndicator.setProgressDrawable(mContext.getResources().getDrawable(
                        lookFace == LookFace.WHITE ? R.drawable.bg_fast_scroll_bar_track : R.drawable.bg_fast_scroll_bar_track_black));
            }
            setBackgroundResource(lookFace == LookFace.WHITE ? R.color.white : R.color.theme_black_header_bg);
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // Only ResponsePacket replies are parsed; an empty payload ends handling early.
        if (response instanceof ResponsePacket) {
            ResponsePacket packet = (ResponsePacket) response;
            ResponsePacket.Payload payload = packet.getPayload();
            byte[] dataBuffer = payload.data;
            if (dataBuffer == null || dataBuffer.length == 0) {
                return;
            }
            if (request == nioRequest) {
                if (dataBuffer != null && payload.protocol == 3402) {
                    PacketReader reader = new PacketReader(dataBuffer);
                    // The reader is sequential: a leading unsigned short and a long are skipped,
                    // then property and the record count are read, so these reads must stay in
                    // this order.
                    reader.readUnsignedShort();
                    reader.readLong();
                    int property = reader.readUnsignedShort();
                    int count = reader.readUnsignedShort();
                    List<MarketStockVo> res = new ArrayList<>();
                    for (int i = 0; i < count; ++i) {
                        MarketStockVo vo = new MarketStockVo();

                        // Each record is two strings, two bytes and six ints in fixed order; open,
                        // num and cjbs are read only to move the reader past them.
                        String stockCode = reader.readString();
                        String stockName = reader.readString();
                        vo.setStockCode(stockCode);
                        vo.setStockName(stockName);
                        // 检测是否是自选股
                        vo.checkIsSelfStock();

                        int decl = reader.readByte();
                        vo.setDecl(decl);
                        int stockType = reader.readByte();
                        vo.setType(stockType);
                        int zs = reader.readInt();
                        vo.setZs(zs);
                        int open = reader.readInt();
                        int zx = reader.readInt();
                        vo.setZxData(zx);

                        int num = reader.readInt();
                        int cjbs = reader.readInt();


                        int cje = reader.readInt();
                        vo.setCje(cje);
                        vo.setLoanable(false);
                        res.add(vo);
                    }
                    reader.close();
                    if (noramlAdapter != null) {
                        // Replaces all rows, including the placeholders from setStockVoList, with
                        // the parsed records in reply order.
                        noramlAdapter.setNewData(res);
                    }
                }
            }
        }
    }

    /**
     * Timeouts and errors are ignored; the next poll is already scheduled before each send, so
     * polling goes on.
     */
    @Override
    public void handleTimeout(NetRequest request) {

    }

    @Override
    public void netException(NetRequest request, Exception ex) {

    }


    /**
     * Keeps the handler, so a later onResume can restart polling.
     */
    public void onPause() {
        if (mHandler != null) {
            mHandler.removeMessages(REQUEST_AUTO);
        }
    }

    public void onResume() {
        if (mHandler != null) {
            // Removing first keeps a single chain of pending polls; the immediate send starts a
            // poll at once instead of waiting a full period.
            mHandler.removeMessages(REQUEST_AUTO);
            mHandler.sendEmptyMessage(REQUEST_AUTO);
        }
    }

    /**
     * Calling this twice appends again, so passing three codes twice leaves six placeholder rows
     * in stockVoList.
     */
    public void setStockVoList(Vector<String> indexList) {
        if (stockVoList == null) {
            return;
        }
        this.indexList.clear();
        this.indexList.addAll(indexList);

        for (int i = 0; i < indexList.size(); i++) {
            //初始化设置code
            stockVoList.add(new MarketStockVo("", indexList.get(i), 0));
        }

        if (noramlAdapter != null) {
            noramlAdapter.setNewData(stockVoList);
        }
        // The indicator decision uses the number of codes, not the number of rows in stockVoList.
        setIndicator(indexList.size());
    }

    /**
     * The handler is created only once; its lambda captures the autoPeriod parameter from that
     * first call, so later calls update the field but not the delay actually used.
     */
    public void start(int autoPeriod) {
        this.autoPeriod = autoPeriod;
        if (mHandler == null) {
            // Created on the calling thread's Looper; returning false lets the Handler's own
            // handleMessage run as well.
            mHandler = new Handler(msg -> {
                if (msg.what == REQUEST_AUTO) {
                    // With an empty code list the message is not rescheduled, so polling stops
                    // until onResume sends it again.
                    if (indexList.size() > 0) {
                        // Rescheduling before the send keeps the period steady and independent of
                        // whether a reply comes back.
                        mHandler.removeMessages(REQUEST_AUTO);
                        mHandler.sendEmptyMessageDelayed(REQUEST_AUTO, autoPeriod);
                        PacketWriter request = getRequest(indexList);
                        // A fresh BatchRequest each poll gives handleResponse a new identity to
                        // match against.
                        nioRequest = new BatchRequest();
                        nioRequest.addPacket(request);
                        nioRequest.setListener(CommonMarketIndexLayout.this);
                        NetworkManager.getInstance().sendRequest(nioRequest);
                    }
                }
                return false;
            });
        }

        // Triggers the first request at once.
        onResume();

    }

    /**
     * A later start() builds a new handler, because this one is dropped.
     */
    public void stop() {
        if (mHandler != null) {
            mHandler.removeMessages(REQUEST_AUTO);
            mHandler = null;
        }
    }

    /**
     * Used by both layouts; each bind reads the look face so that theme changes take effect on
     * rebind.
     */
    class NoramlAdapter extends BaseRecyclerAdapter<MarketStockVo, NoramlAdapter.ViewHolder> {
        private Context context;

        public NoramlAdapter(Context ctx) {
            super(R.layout.item_common_index);
            this.context = ctx;
        }

        @Override
        protected void convert(ViewHolder viewHolder, MarketStockVo vo) {
            LookFace lookFace = AppConfig.getInstance().getLookFace();
            viewHolder.indexView.setNameColor(context.getResources().getColor(lookFace == LookFace.WHITE ? R.color.theme_white_market_list_item_stock_name : R.color.theme_black_highlight_text));
            // An empty stock name shows "--"; price, change and percent are taken from the row as
            // they are.
            viewHolder.indexView.setData(TextUtils.isEmpty(vo.getStockName()) ? "--" : vo.getStockName(), vo.getZx(), vo.getZd(), vo.getZf());
            viewHolder.indexView.setPriceColor(vo.getColor());
            viewHolder.leftIndicator.setBackgroundResource(vo.getResForMarketIndexIndicator());
        }

        /**
         * Looks up the colour bar and the quote view once per item view, so convert does not
         * search for them on every bind.
         */
        class ViewHolder extends BaseViewHolder2 {
            private View leftIndicator;
            private MarketIndexAutoScaleView indexView;

            public ViewHolder(View itemView) {
                super(itemView);
                initView(itemView);
            }

            private void initView(View itemView) {
                leftIndicator = itemView.findViewById(R.id.left_indicator);
                indexView = (MarketIndexAutoScaleView) itemView.findViewById(R.id.index_view);
            }
        }

    }


}
