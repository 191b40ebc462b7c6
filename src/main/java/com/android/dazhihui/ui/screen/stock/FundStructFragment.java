/*
 * Shows a fund's structure table and follows the same flow as the share table. It sends request
 * 2314 for the code taken from the arguments and rebuilds a TableLayoutGroup from each reply. Each
 * reply row has five ints, shown as seven columns, two of them percentages. Requests go out on
 * resume, on pull-down and through onLoadData when the fragment is attached. Each request starts
 * the header's refresh indicator, and a response, timeout or network failure stops it.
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
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

public class FundStructFragment extends BaseFragment implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    TableLayoutGroup tableGroup;
    private DzhHeader header;
    protected String stockCode;
    protected String stockName;
    private View rootView;
    /**
     * Column titles from fund_table_header_5; their count sets the length of each row's arrays.
     */
    private String[] headerColumns = null;

    /**
     * Sends the stock code as request type 2314 after registering this fragment as listener; the
     * indicator starts only when a header has been handed over.
     */
    final void requestStructData() {
        PacketWriter request = new PacketWriter(2314);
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
        // Reuses the share layout and its table id, set up for a single load with pull-down
        // refresh.
        this.rootView = inflater.inflate(R.layout.fundshare_layout, null);
        this.tableGroup = (TableLayoutGroup) this.rootView.findViewById(R.id.fundshare_table);
        this.headerColumns = getResources().getStringArray(R.array.fund_table_header_5);
        this.tableGroup.setContinuousLoading(false);
        this.tableGroup.setPullDownLoading(true);
        this.tableGroup.setHeaderColumn(this.headerColumns);
        this.tableGroup.setOnLoadingListener(new FundStructLoadingListener(this));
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

    /**
     * The table is rethemed only when it exists, and the background color follows the white or
     * black theme.
     */
    @Override
    public void setCurrentPage(PageTheme theme) {
        super.setCurrentPage(theme);
        if (this.tableGroup != null) {
            this.tableGroup.changeLookFace(theme == PageTheme.WHITE ? LookFace.WHITE : LookFace.BLACK);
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
        if (isAdded()) {
            requestStructData();
        }
    }

    /**
     * Only payloads with protocol 2314 are read: a short row count, then five ints per row. A
     * parsing exception is printed and keeps the previous rows, and the finally block stops the
     * refresh indicator on every path, including the early null return.
     */
    @Override
    public void handleResponse(NetRequest aRequest, NetResponse aResponse) {
        try {
            ResponsePacket listResponse = (ResponsePacket) aResponse;
            if (listResponse == null) {
                return;
            }
            ResponsePacket.Payload response = listResponse.getPayload();
            if (response != null && response.protocol == 2314) {
                PacketReader reader = new PacketReader(response.data);
                int count = reader.readShort();
                List<QueryTable> list = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    // Indices 0 to 6 are written, so the header needs at least seven columns.
                    String[] value = new String[this.headerColumns.length];
                    int[] color = new int[this.headerColumns.length];
                    QueryTable table = new QueryTable();
                    int m_nDate = reader.readInt();
                    int m_nYu = reader.readInt();
                    int m_nZhang = reader.readInt();
                    int m_nZheng = reader.readInt();
                    int m_nZhe = reader.readInt();
                    value[0] = String.valueOf(m_nDate);
                    color[0] = -1;
                    value[1] = String.valueOf(m_nYu);
                    color[1] = -1;
                    value[2] = String.valueOf(m_nZhang);
                    color[2] = -1;
                    value[3] = String.valueOf(m_nZheng);
                    color[3] = -1;
                    // Both share columns use the sum of the third and fourth values as
                    // denominator, e.g. 30 and 70 give shares of 30 out of 100 and 70 out of 100;
                    // how a zero sum is shown depends on NumberFormatter.formatPercent.
                    value[4] = NumberFormatter.formatPercent(m_nZheng, m_nZheng + m_nZhe);
                    color[4] = -1;
                    // The raw fifth field sits between the two percentage columns, right after its
                    // own share.
                    value[5] = String.valueOf(m_nZhe);
                    color[5] = -1;
                    value[6] = NumberFormatter.formatPercent(m_nZhe, m_nZheng + m_nZhe);
                    color[6] = -1;
                    table.data = value;
                    table.colors = color;
                    list.add(table);
                }
                // Clearing before refreshing makes each reply replace the table instead of
                // appending.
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
        requestStructData();
    }

    /** 表格下拉时重新请求；数据一次取全，滚到底部不再请求。 */
    static class FundStructLoadingListener implements TableLayoutGroup.LoadingListener {
        private final FundStructFragment fragment;

        FundStructLoadingListener(FundStructFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void loadingUp() {
            fragment.requestStructData();
        }

        @Override
        public void loadingDown(int counter) {
        }
    }
}
