/*
 * Keeps one index selected from three fixed codes and at most one quote request in flight. refresh
 * detaches the listener from any previous request, sends a new 2955 request for the current code
 * and keeps it. handleResponse accepts only that request, parses the first row, and passes the
 * name, the formatted price and change, and a color to the DpIndexListener. Choosing from the
 * popup changes current and refreshes; release drops the pending request so a late reply reaches
 * nobody. LookFace only affects the popup colors.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;

/**
 * 个股页底部栏左侧的大盘指数条：取所选指数的名称、昨收与最新价（2955 按代码取行情），交给监听方
 * 显示；点指数条弹出指数列表换一个指数。
 */
public class DpIndexFrameWidget extends FrameLayout implements ResponseListener {

    /** 指数行情的接收方。 */
    public interface DpIndexListener {
        /**
         * Called once per accepted reply with the index name, the formatted latest price, the
         * code, the formatted change from close, and a red, green or gray color.
         */
        void setQuoteInfo(String name, String price, String productCode, String diff, int color);
    }

    /**
     * The two arrays are parallel: the code at index i is named by INDEX_NAMES[i], and current
     * indexes both, so they must keep the same length and order.
     */
    static final String[] INDEX_CODES = {"SH000001", "SZ399001", "SZ399006"};
    static final String[] INDEX_NAMES = {"上证指数", "深证成指", "创业板指"};

    private DpIndexListener listener;
    /**
     * Index into both arrays; it starts at 0, the first code.
     */
    private int current;
    /**
     * The only request whose reply is accepted; replaced on every refresh and cleared by release.
     */
    private BatchRequest request;
    private PopupWindow popup;
    private LookFace lookFace = LookFace.BLACK;

    public DpIndexFrameWidget(Context context) {
        this(context, null);
    }

    public DpIndexFrameWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDpIndexDataReceiverListener(DpIndexListener listener) {
        this.listener = listener;
    }

    public String getIndexCode() {
        return INDEX_CODES[current];
    }

    /** 取当前指数的名称与最新价。 */
    public void refresh() {
        if (request != null) {
            // Detaching the old request keeps a slow earlier reply from overwriting the quote of
            // the newly chosen index.
            request.setListener((ResponseListener) null);
        }
        PacketWriter quote = new PacketWriter(2955);
        // The header is the same as in the watchlist request: category 107, then 0, then one code.
        quote.writeShort(107);
        quote.writeShort(0);
        quote.writeStringArray(new String[]{INDEX_CODES[current]});
        request = new BatchRequest(quote);
        request.setTag(INDEX_CODES[current]);
        request.setListener(this);
        NetworkManager.getInstance().sendRequest(request);
    }

    /** 弹出或收起指数列表。 */
    public void toggleIndex() {
        // A second tap while the list is open only closes it.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            return;
        }
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < INDEX_NAMES.length; i++) {
            TextView item = new TextView(getContext());
            item.setText(INDEX_NAMES[i]);
            item.setPadding(30, 20, 30, 20);
            item.setTextColor(lookFace == LookFace.WHITE ? 0xff222222 : 0xffc0c0c0);
            // Copied into a final local so the click listener can capture it.
            final int index = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectIndex(index);
                }
            });
            list.addView(item);
        }
        // A new popup is built each time the list opens. It is focusable and has a background, so
        // it closes on back or on a touch outside.
        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(lookFace == LookFace.WHITE ? 0xffffffff : 0xff272a31));
        popup.showAsDropDown(this);
    }

    public void selectIndex(int index) {
        // The choice is stored before refresh, which reads current to pick the code.
        current = index;
        dismissPopup();
        refresh();
    }

    public void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /** 页面离开时丢弃未回的请求。 */
    public void release() {
        dismissPopup();
        if (request != null) {
            request.setListener((ResponseListener) null);
            request = null;
        }
    }

    public void changeLookFace(LookFace lookFace) {
        this.lookFace = lookFace;
    }

    @Override
    public void handleResponse(NetRequest req, NetResponse response) {
        // Replies to any other request are ignored, including ones superseded by refresh or
        // dropped by release.
        if (req != request || !(response instanceof ResponsePacket)) {
            return;
        }
        ResponsePacket.Payload payload = ((ResponsePacket) response).getPayload();
        if (payload == null || payload.data == null || payload.data.length == 0) {
            return;
        }
        if (payload.protocol != 2955 || listener == null) {
            return;
        }
        // [u16 类别][u16 字段][u16 总数][u16 行数]，每行：代码、名称、小数位、类别、昨收、今开、最新 …
        PacketReader in = new PacketReader(payload.data);
        // Category, field and total are skipped; only the row count is used.
        in.readUnsignedShort();
        in.readUnsignedShort();
        in.readUnsignedShort();
        int rows = in.readUnsignedShort();
        // An empty reply closes the reader and leaves the last shown quote in place.
        if (rows < 1) {
            in.close();
            return;
        }
        String code = in.readString();
        String name = in.readString();
        // Follows the row layout above: decimals, skip type, close, skip open, latest. Fields
        // after latest are never read.
        int decimals = in.readByte();
        in.readByte();
        int close = in.readInt();
        in.readInt();
        int latest = in.readInt();
        in.close();
        // The reply must still be for the current code; otherwise it is dropped.
        if (!INDEX_CODES[current].equals(code)) {
            return;
        }
        // Red above close; green below it; gray when equal or when latest is 0. For example, close
        // 3000 with latest 0 gives gray, not green.
        int color = latest > close ? 0xffdd0000 : (latest < close && latest != 0 ? 0xff0db800 : 0xff989898);
        // The price is formatted with the reply's own decimal count.
        listener.setQuoteInfo(name, NumberFormatter.formatPrice(latest, decimals), code,
                NumberFormatter.formatChange(latest, close), color);
    }

    /**
     * Timeouts and errors are ignored, so the bar keeps showing the previous quote until the next
     * refresh.
     */
    @Override
    public void handleTimeout(NetRequest req) {
    }

    @Override
    public void netException(NetRequest req, Exception e) {
    }
}
