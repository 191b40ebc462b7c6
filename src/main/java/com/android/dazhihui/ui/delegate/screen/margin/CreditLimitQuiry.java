/*
 * Shows a margin account's credit-limit figures as a read-only list of label and value rows. On
 * start it builds the view, loads matching label and field-code arrays, then sends one trade
 * query. When the reply to that query succeeds with rows, each code is read from row 0 into the
 * value slot at the same index, and a fresh adapter pairs labels and values by position. The
 * header calls back into this class for its title, and a child click with tag 0 closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class CreditLimitQuiry extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    /**
     * Kept so handleResponse can match replies by identity and ignore other requests' responses.
     */
    private TradeRequest request;
    /**
     * Row captions, indexed in step with codes and values; it must have at least as many entries
     * as codes, because the adapter reads labels at every value position.
     */
    private String[] labels = null;
    private String[] values = null;
    private String[] codes = null;
    private LayoutInflater inflater = null;
    private ListView listView = null;
    private CreditLimitAdapter adapter = null;
    // 头部
    private DzhHeader header;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.trade_credit_limit_inquiry);

        // Views, then data, then the request: the reply handler writes into values and the
        // listView, both of which must already exist.
        initViews();
        initData();
        requestCreditLimit();
    }


    private void initViews() {
        header = findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);

        listView = findViewById(R.id.lv_credit_limit);
    }

    private void initData() {
        // Element 0 holds the labels and element 1 the field codes.
        String[][] data = StockRequestFields.lookupCodeLists("12353");
        labels = data[0];
        codes = data[1];

        // If either array is missing, both are replaced together so the labels and codes stay
        // matched one to one.
        if (labels == null || codes == null) {
            labels = new String[]{"融资金额", " 融券金额", "融资额度",
                    "融券额度", "融资授信额度", "融券授信额度", " 融资已用信用额度",
                    "融券已用信用额度", "可用信用额度", "授信额度",
                    "已用信用额度", "币种"};
            codes = new String[]{"1730", "1652", "1776",
                    "1781", "1475", "1485", "1836",
                    "1835", "1532", "1705", "1533",
                    "1028"};
        }
        // One slot per code, all null until a successful reply fills them, so getCount equals
        // codes.length.
        values = new String[codes.length];
        // Needed by the adapter's getView, so it must be set before setupAdapter runs.
        inflater = LayoutInflater.from(this);
    }


    private void requestCreditLimit() {
        TradePacket creditLimitPacket = TradeUtils.createPacket("12352");
        CryptoPacket[] creditLimitPackets = new CryptoPacket[1];
        // The query goes out as an array holding one encrypted packet.
        creditLimitPackets[0] = new CryptoPacket(creditLimitPacket.encode());
        request = new TradeRequest(creditLimitPackets);
        // Registering routes the reply to handleResponse below.
        this.registRequestListener(request);
        sendRequest(request, true);
    }


    @Override
    public void handleResponse(NetRequest aRequest, NetResponse aResponse) {
        super.handleResponse(aRequest, aResponse);
        CryptoPacket packet = ((TradeResponse2) aResponse).getPacket();
        // A reply without a packet is dropped with no message.
        if (packet == null)
            return;

        if (aRequest == request) {
            TradePacket tp = TradePacket.parse(packet.getPayload());
            if (!tp.isSuccess()) {
                promptTrade(tp.getMessage());
                return;
            }
            // A count of 0 shows a no-records toast; a positive count fills values from row 0
            // only, for example values[0] = row 0's field codes[0]; a negative count does nothing.
            int count = tp.getRowCount();
            if (count == 0) {
                showShortToast("无记录");
            } else if (count > 0) {
                for (int i = 0; i < codes.length; i++) {
                    values[i] = tp.getString(0, codes[i]);
                }
                // Each successful reply builds a new adapter rather than refreshing the old one.
                setupAdapter();
            }
        }
    }

    private void setupAdapter() {
        if (values != null && labels != null) {
            adapter = new CreditLimitAdapter();
            listView.setAdapter(adapter);
        }
    }


    /**
     * Caches the two text views of one row so recycled rows skip findViewById.
     */
    class ItemHolder {
        private TextView nameView = null;
        private TextView dataView = null;

        public ItemHolder(View parent) {
            nameView = parent.findViewById(R.id.tv_name);
            dataView = parent.findViewById(R.id.tv_data);
        }

        public void setValue(String value) {
            dataView.setText(value);
        }

        public void setName(String name) {
            nameView.setText(name);
            try {
                // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the caption shrinks from 16sp down to
                // 1sp in 1sp steps to fit; a rejected configuration is only logged and the text
                // keeps its size.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(nameView, 1, 16, 1, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class CreditLimitAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count follows values, so labels must be at least this long.
            return values.length;
        }

        @Override
        public Object getItem(int position) {
            return values[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            // A new row is inflated only when there is no view to reuse; a reused row carries its
            // holder in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.credit_adapter_layout, null);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.setName(labels[position]);
            holder.setValue(values[position]);
            return convertView;
        }

    }

    @Override
    protected void changeLookFace(LookFace aLookFace) {
        super.changeLookFace(aLookFace);
        header.refreshLookFace();
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        // Replaces the stored header with the one the header widget passes in.
        this.header = dzhHeader;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.title = getResources().getString(R.string.MarginCommonQueryMenu_XYSXCX);
        titleConfig.style = 40;
        titleConfig.listener = this;
    }

    @Override
    public boolean OnChildClick(View v) {
        // The tag must be an Integer; only 0 closes the screen, and false is returned in every
        // case.
        int id = ((Integer) v.getTag()).intValue();
        if (id == 0) {
            finish();
        }
        return false;
    }


}
