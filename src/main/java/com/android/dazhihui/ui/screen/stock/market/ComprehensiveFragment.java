/*
 * Shows a plain text list of rows fetched with protocol 3328. refresh builds the request from the
 * default market info, registers it for responses and as the auto request, and sends it;
 * onActivityCreated and show both call refresh. handleResponse decodes the reply with Stock3328Vo
 * into one string per row and swaps those strings into the list behind the ArrayAdapter.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.Stock3328Vo;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.util.HeaderConfigFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 可转债综合分析：3328 可转债列表（转债、转债报价、正股报价、转股溢价率，与股债联动底部的“综合分析”同一表头），
 * 按表头的默认列从大到小，一行一只转债。
 */
public class ComprehensiveFragment extends ScreenFragment {
    private static final int PAGE_SIZE = 20;
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private BatchRequest listRequest;

    public static ComprehensiveFragment newInstance(Bundle bundle) {
        ComprehensiveFragment fragment = new ComprehensiveFragment();
        // The arguments are a copy of the given bundle, or an empty bundle for null, so later
        // changes to the caller's bundle do not reach the fragment.
        fragment.setArguments(bundle == null ? new Bundle() : new Bundle(bundle));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        // The adapter wraps the same rows list that handleResponse refills, so
        // notifyDataSetChanged is enough to show new data.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refresh();
    }

    @Override
    public void refresh() {
        super.refresh();
        HeaderConfigFactory.MarketInfo info = HeaderConfigFactory.getDefaultMarketInfo();
        PacketWriter out = new PacketWriter(3328);
        // Body order: start 0, count PAGE_SIZE, the sequence id at the default sort column, the
        // value 1, then the sequence key.
        out.writeShort(0);
        out.writeShort(PAGE_SIZE);
        out.writeInt(info.getSequenceIds()[info.getDefaultSortColumn()]);
        out.writeInt(1);
        out.writeLong(info.getSequenceKey());
        // Each refresh replaces listRequest, so a reply to an earlier request fails the identity
        // check in handleResponse and is dropped.
        listRequest = new BatchRequest(out);
        registRequestListener(listRequest);
        setAutoRequest(listRequest);
        sendRequest(listRequest);
    }

    @Override
    public void show() {
        super.show();
        refresh();
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        if (request != listRequest || !(response instanceof ResponsePacket)) {
            return;
        }
        ResponsePacket.Payload payload = ((ResponsePacket) response).getPayload();
        if (payload == null || payload.protocol != 3328 || payload.data == null) {
            return;
        }
        String[] titles = HeaderConfigFactory.getDefaultMarketInfo().getHeaderNames();
        Stock3328Vo vo = new Stock3328Vo("");
        PacketReader reader = new PacketReader(payload.data);
        List<String> list = new ArrayList<>();
        // If the header fails to decode, no rows are built and the displayed list is cleared to
        // empty.
        if (vo.decodeHeader(reader)) {
            for (int i = 0; i < vo.getCount(); i++) {
                String[] values = new String[titles.length];
                vo.parseContent(reader);
                // Rows are parsed one after another from the shared reader. getData fills values
                // in title order, and the int array it is also given is discarded.
                vo.getData(titles, values, new int[titles.length]);
                StringBuilder row = new StringBuilder();
                for (int k = 0; k < titles.length; k++) {
                    // The first value is shown bare, and each later one follows two spaces, its
                    // title and a space. For titles {A, B} and values {a, b} the row reads "a  B
                    // b".
                    row.append(k == 0 ? "" : "  ").append(k == 0 ? "" : titles[k] + " ").append(values[k]);
                }
                list.add(row.toString());
            }
        }
        reader.close();
        rows.clear();
        rows.addAll(list);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
