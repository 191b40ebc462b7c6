/*
 * Shows a fund's share table. requestShareData sends request 2313 for the code taken from the
 * arguments, and handleResponse turns the reply into rows of a TableLayoutGroup. Requests go out
 * on every resume, on pull-down through the loading listener and through onLoadData from the host
 * screen. Each request starts the header's refresh indicator, and a response, timeout or network
 * failure stops it. Each reply replaces the whole table.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.PageTheme;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.QueryTable;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

public class FundShareFragment extends BaseFragment implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    /**
     * Holds the rows and is created in onCreateView, so it is null before the view exists.
     */
    TableLayoutGroup tableGroup;
    private DzhHeader header;
    protected String stockCode;
    protected String stockName;
    private View rootView;
    /**
     * Column titles from fund_table_header_4; their count sets the length of each row's value and
     * color arrays.
     */
    private String[] headerColumns = null;

    /**
     * Writes the stock code into a request of type 2313 and registers this fragment as listener
     * before sending, so the reply reaches handleResponse. If getTitle has not run yet, the header
     * is null and no indicator is shown.
     */
    final void requestShareData() {
        PacketWriter request = new PacketWriter(2313);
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
        // The table loads in one go: continuous loading is off, and only pull-down asks for the
        // data again.
        this.rootView = inflater.inflate(R.layout.fundshare_layout, null);
        this.tableGroup = (TableLayoutGroup) this.rootView.findViewById(R.id.fundshare_table);
        this.headerColumns = getResources().getStringArray(R.array.fund_table_header_4);
        this.tableGroup.setContinuousLoading(false);
        this.tableGroup.setPullDownLoading(true);
        this.tableGroup.setHeaderColumn(this.headerColumns);
        this.tableGroup.setOnLoadingListener(new FundShareLoadingListener(this));
        return this.rootView;
    }

    @Override
    public void createTitleObj(Context ctx, DzhHeader.TitleConfig headerConfig) {
    }

    /**
     * The arguments must carry code and name; a fragment created without arguments throws here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        this.stockCode = bundle.getString("code");
        this.stockName = bundle.getString("name");
    }

    /**
     * The table is rethemed as soon as it exists; the background is set only once the root view
     * exists.
     */
    @Override
    public void setCurrentPage(PageTheme theme) {
        super.setCurrentPage(theme);
        if (this.tableGroup != null) {
            this.tableGroup.changeLookFace(theme == PageTheme.WHITE ? LookFace.WHITE : LookFace.BLACK);
        }
        if (this.rootView == null) {
            return;
        }
        switch (theme) {
            case WHITE:
                this.rootView.setBackgroundColor(-789513);
                return;
            case BLACK:
                this.rootView.setBackgroundColor(-15657703);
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
        // Reloads only once the fragment is attached; onResume requests unconditionally.
        if (isAdded()) {
            requestShareData();
        }
    }

    /**
     * Only payloads with protocol 2313 are read: a short row count, then four ints per row, from
     * which two more columns are derived. Any exception, such as one from a payload that ends
     * early, is printed and leaves the table unchanged. The finally block stops the refresh
     * indicator even after the early return on a null response.
     */
    @Override
    public void handleResponse(NetRequest aRequest, NetResponse aResponse) {
        try {
            ResponsePacket listResponse = (ResponsePacket) aResponse;
            if (listResponse == null) {
                return;
            }
            ResponsePacket.Payload response = listResponse.getPayload();
            if (response != null && response.protocol == 2313) {
                PacketReader reader = new PacketReader(response.data);
                int count = reader.readShort();
                List<QueryTable> list = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    // Indices 0 to 5 are written, so the header needs at least six columns; any
                    // extra columns stay null.
                    String[] value = new String[this.headerColumns.length];
                    int[] color = new int[this.headerColumns.length];
                    QueryTable table = new QueryTable();
                    int m_nDate = reader.readInt();
                    int m_nJinER = reader.readInt();
                    int m_nJieChuER = reader.readInt();
                    int m_nZhangYe = reader.readInt();
                    value[0] = String.valueOf(m_nDate);
                    color[0] = -1;
                    value[1] = String.valueOf(m_nJinER);
                    color[1] = -1;
                    value[2] = String.valueOf(m_nJieChuER);
                    color[2] = -1;
                    value[3] = String.valueOf(m_nZhangYe);
                    color[3] = -1;
                    // Both derived columns use int arithmetic. With 100, 40 and 30 in the second
                    // to fourth fields, column 4 is 100 + 40 - 30 = 110 and column 5 is 40 - 30 =
                    // 10.
                    value[4] = String.valueOf((m_nJinER + m_nJieChuER) - m_nZhangYe);
                    color[4] = -1;
                    value[5] = String.valueOf(m_nJieChuER - m_nZhangYe);
                    color[5] = -1;
                    table.data = value;
                    table.colors = color;
                    list.add(table);
                }
                // Clearing first makes each reply replace the earlier rows rather than add to
                // them.
                this.tableGroup.clearData();
                this.tableGroup.refreshData(list, 0);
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
        requestShareData();
    }

    /** 表格下拉时重新请求；数据一次取全，滚到底部不再请求。 */
    static class FundShareLoadingListener implements TableLayoutGroup.LoadingListener {
        private final FundShareFragment fragment;

        FundShareLoadingListener(FundShareFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void loadingUp() {
            fragment.requestShareData();
        }

        @Override
        public void loadingDown(int counter) {
        }
    }
}
