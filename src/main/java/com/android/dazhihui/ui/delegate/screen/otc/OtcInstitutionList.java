/*
 * Lists institutions from query 12898, sent with 1011 "0" and 1026 "1", and opens
 * RiskEvaluationNew with type 7 for the tapped one. init finds the views, binds the item click and
 * the header, then sends the query once. A successful reply fills jgdmArray with 6110 codes and
 * shows numbered 3195 names through ChildItemAdapter. A successful reply with no rows shows a
 * message instead. A tapped row's position indexes jgdmArray, so list order and array order must
 * stay the same.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.adapter.ChildItemAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.widget.DzhHeader;

public class OtcInstitutionList extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    /**
     * Kept so handleResponse can match the reply to this query by reference.
     */
    private TradeRequest queryRequest;

    private ListView listview;
    private DzhHeader header;
    /**
     * Codes in the same order as the list rows. Filled only by a successful reply with rows.
     */
    private String[] jgdmArray;

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        listview = (ListView) findViewById(R.id.listView);

    }

    private void bindListener() {
        listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 7);
                // The list has rows only after jgdmArray was filled in the same reply, so position
                // arg2 finds the tapped row's code.
                bundle.putString("otcinstitutioncode", jgdmArray[arg2]);
                startScreen(RiskEvaluationNew.class, bundle);
            }
        });
    }

    @Override
    protected void changeLookFace(com.android.dazhihui.ui.screen.LookFace newLookFace) {
        super.changeLookFace(newLookFace);
        header.refreshLookFace();
    }

    /**
     * 标题栏相关
     */
    @Override
    public void createTitleObj(Context mContext, DzhHeader.TitleConfig txtTitle) {
        txtTitle.style = 40;
        txtTitle.title = getResources().getString(R.string.HZ_OTCLCFXCP);
        txtTitle.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean OnChildClick(View v) {
        int childId = ((Integer) v.getTag()).intValue();
        switch (childId) {
            case 0:
                finish();
                break;
            default:
                break;
        }
        return false;
    }

    private void bindHeader() {
        // Must run after initViews, which looks up the header.
        header.setup(this, this);
    }

    private void requestInstitutions() {
        // With no network nothing is sent and the list stays empty.
        if (!com.android.dazhihui.util.Functions.isNetworkAvailable(this)) {
            return;
        }

        TradePacket inPacket = TradeUtils.createPacket("12898");
        inPacket.setField("1011", "0");
        inPacket.setField("1026", "1");
        inPacket.setField("2315", "2");
        CryptoPacket packet = new CryptoPacket(inPacket.toBytes());
        queryRequest = new TradeRequest(new CryptoPacket[]{packet});
        registRequestListener(queryRequest);
        sendRequest(queryRequest);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // 记录查询
        if (request == queryRequest) {
            TradeResponse2 frame = (TradeResponse2) response;
            CryptoPacket packet = frame.getTradePack();
            // If checkConnected fails, handling stops here.
            if (!CryptoPacket.checkConnected(packet, this)) {
                return;
            }
            byte[] content = packet.getPayload();
            TradePacket outPacket = TradePacket.parse(content);

            // An unsuccessful reply is not handled further in this method.
            if (outPacket.isSuccess()) {
                int recordCount = outPacket.getRowCount();

                if (recordCount > 0) {
                    jgdmArray = new String[recordCount];
                    String[] jgmcArray = new String[recordCount];
                    for (int i = 0; i < recordCount; i++) {
                        jgdmArray[i] = outPacket.getString(i, "6110");
                        // Null codes and names become empty strings, so every row still gets an
                        // entry.
                        if (jgdmArray[i] == null) {
                            jgdmArray[i] = "";
                        }
                        jgmcArray[i] = outPacket.getString(i, "3195");
                        if (jgmcArray[i] == null) {
                            jgmcArray[i] = "";
                        }
                    }
                    for (int i = 0; i < recordCount; i++) {
                        // Names are numbered from 1; for example, the name at index 0 is shown as
                        // "1." followed by the name.
                        jgmcArray[i] = (i + 1) + "." + jgmcArray[i];
                    }
                    listview.setAdapter(new ChildItemAdapter(OtcInstitutionList.this, jgmcArray));
                } else {
                    // A successful reply with no rows shows this message instead of a list.
                    showMessage("无可做的风险测评", true);
                }
            }

        }
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.otc_institution_list);
        // Views are found before the listener and header are bound, and the query is sent last.
        initViews();
        bindListener();
        bindHeader();
        requestInstitutions();
    }
}
