/*
 * Shows a fund's text in a scrolling TextView. It sends request 2315 with the code from the
 * arguments, reads the reply as one string and formats it with Functions.formatText. Requests go
 * out on every resume and through onLoadData when attached, and there is no pull-down trigger. The
 * header's refresh indicator runs from each request until the response, timeout or network
 * failure.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.PageTheme;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

public class FundTextFragment extends BaseFragment implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private TextView textView;
    private DzhHeader header;
    protected String stockCode;
    protected String stockName;
    private View rootView;
    private ScrollView scrollView;

    /**
     * Registers this fragment for the reply before sending, and starts the header indicator only
     * when a header has been handed over.
     */
    private void requestTextData() {
        PacketWriter request = new PacketWriter(2315);
        request.writeString(this.stockCode);
        BatchRequest cNetRequest = new BatchRequest(request);
        registRequestListener(cNetRequest);
        sendRequest(cNetRequest);
        if (this.header != null) {
            this.header.setMoreRefresh(true);
            this.header.startRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fundtext_layout, null);
        this.scrollView = (ScrollView) this.rootView.findViewById(R.id.fund_ScrollView);
        this.textView = (TextView) this.rootView.findViewById(R.id.fund_TextView);
        return this.rootView;
    }

    @Override
    public void createTitleObj(Context ctx, DzhHeader.TitleConfig headerConfig) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        this.stockCode = bundle.getString("code");
        this.stockName = bundle.getString("name");
    }

    @Override
    public void setCurrentPage(PageTheme theme) {
        super.setCurrentPage(theme);
        switch (theme) {
            case WHITE:
                this.rootView.setBackgroundColor(-789513);
                this.textView.setTextColor(-14540254);
                return;
            case BLACK:
                this.rootView.setBackgroundColor(-15657703);
                this.textView.setTextColor(-1);
                return;
            default:
                return;
        }
    }

    @Override
    public boolean OnChildClick(View view) {
        return false;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void onLoadData() {
        if (isAdded()) {
            requestTextData();
        }
    }

    @Override
    public void handleResponse(NetRequest aRequest, NetResponse aResponse) {
        try {
            ResponsePacket listResponse = (ResponsePacket) aResponse;
            if (listResponse == null) {
                return;
            }
            ResponsePacket.Payload response = listResponse.getPayload();
            if (response != null) {
                PacketReader reader = new PacketReader(response.data);
                this.textView.setText(Functions.formatText(reader.readString()));
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (this.header != null) {
                this.header.stopRefresh();
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest aRequest) {
        super.handleTimeout(aRequest);
        if (this.header != null) {
            this.header.stopRefresh();
        }
    }

    @Override
    public void netException(NetRequest aRequest, Exception e) {
        super.netException(aRequest, e);
        if (this.header != null) {
            this.header.stopRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        requestTextData();
    }
}
