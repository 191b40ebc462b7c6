/*
 * Shows a fund's intraday trend chart. Each load sends one batch of protocol 2310 and 2311 for
 * stockCode: the 2310 reply supplies the number of decimal digits, and the 2311 reply is handed as
 * raw bytes to FundLineView together with that precision. The header's refresh icon spins from
 * each request until a response, timeout or network error arrives. The header is known only after
 * getTitle has been called. If the hosting activity implements FundLineView.OnDataChangeListener,
 * the chart reports the values under its crosshair to it.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.FundLineView;

/**
 * 基金走势页签：2310 取小数位数，2311 取走势点（时间、现价、均价；货币基金为两列），画在 FundLineView 上。
 * 所在页面实现 FundLineView.OnDataChangeListener 时，十字光标处的数值交给它显示。
 */
public class MinuteChartFragment extends BaseFragment implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    /**
     * Read from the "code" argument in onCreate and written into both packets of every request.
     */
    protected String stockCode;
    /**
     * From the "is_currency" argument; the chart is told about it before any data arrives.
     */
    private boolean isCurrency;
    private FundLineView lineView;
    private DzhHeader header;
    /**
     * -1 means the 2310 reply has not arrived yet; while it stays -1, every 2311 payload is
     * dropped.
     */
    private int decimalDigits = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are assumed present: a fragment created without a Bundle fails here on
        // getString.
        Bundle bundle = getArguments();
        stockCode = bundle.getString("code");
        isCurrency = bundle.getBoolean("is_currency");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fund_minute_chart, container, false);
        lineView = (FundLineView) rootView.findViewById(R.id.fund_line_view);
        // The currency flag and theme go to the chart before the first request is sent, so the
        // first payload is already drawn with the right layout and colours.
        lineView.setIsCurrency(isCurrency);
        lineView.setTheme(mLookFace);
        if (getActivity() instanceof FundLineView.OnDataChangeListener) {
            lineView.setOnChangeListener((FundLineView.OnDataChangeListener) getActivity());
        }
        // Requesting from onCreateView means every time the view is recreated the data is fetched
        // again, not only on first creation.
        requestTrend();
        return rootView;
    }

    /**
     * Also reached from onLoadData. Both packets carry the same code, so the precision and the
     * trend always refer to one fund.
     */
    private void requestTrend() {
        PacketWriter quote = new PacketWriter(2310);
        quote.writeString(stockCode);
        PacketWriter trend = new PacketWriter(2311);
        trend.writeString(stockCode);
        // Both queries go in one batch so a single refresh fetches the precision and the points
        // together.
        BatchRequest request = new BatchRequest(new PacketWriter[]{quote, trend});
        registRequestListener(request);
        sendRequest(request);
        // header is null until getTitle runs, so the first request from onCreateView may start
        // without the spinner.
        if (header != null) {
            header.setMoreRefresh(true);
            header.startRefresh();
        }
    }

    @Override
    public void onLoadData() {
        requestTrend();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean OnChildClick(View view) {
        return false;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // The spinner is stopped on any response, including unusable ones, so it never keeps
        // spinning after the server answers.
        if (header != null) {
            header.stopRefresh();
        }
        if (!(response instanceof ResponsePacket)) {
            return;
        }
        ResponsePacket.Payload data = ((ResponsePacket) response).getPayload();
        if (data == null || data.data == null) {
            return;
        }
        // A 2310 body is read as two strings and a byte that are skipped, then the byte that
        // becomes decimalDigits; the reader is closed because only that one field is needed.
        if (data.protocol == 2310) {
            PacketReader in = new PacketReader(data.data);
            in.readString();
            in.readString();
            in.readByte();
            decimalDigits = in.readByte();
            in.close();
        } else if (data.protocol == 2311 && decimalDigits > -1 && lineView != null) {
            lineView.setData(data.data, (byte) decimalDigits);
            // postInvalidate is used instead of invalidate, so the redraw request does not depend
            // on which thread delivers the response.
            lineView.postInvalidate();
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        // The base handling runs first, then the spinner is stopped so a timed-out refresh does
        // not leave it running.
        super.handleTimeout(request);
        if (header != null) {
            header.stopRefresh();
        }
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        // Same as the timeout path: the base class handles the exception, then the refresh icon is
        // stopped.
        super.netException(request, e);
        if (header != null) {
            header.stopRefresh();
        }
    }
}
