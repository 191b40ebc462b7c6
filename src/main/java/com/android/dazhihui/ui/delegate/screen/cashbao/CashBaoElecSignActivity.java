/*
 * Presents the contracts of a sign request and records which ones the user has opened. The
 * ElecSignInfo from the intent supplies the list. One entry is handled at once, in finishing mode;
 * several become clickable links. Opening an entry with type "0" sends a sign packet chosen by
 * signType, while types "1" and "5" open its URL. The opened names persist between visits through
 * static lists per sign type. On pause, the opened count sets a read state in
 * CashBaoOneKeySignActivity: 0 when all are opened, 2 when some are, and 1 when none are.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.otc.TradeBrowser;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子签名页面
 */
public class CashBaoElecSignActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    /**
     * 电子合同阅读状态
     */
    public static List<String> savedTypeTwoNames = new ArrayList<String>();
    /**
     * Static, so the opened names survive this activity being closed and reopened; one list per
     * sign type.
     */
    public static List<String> savedTypeOneNames = new ArrayList<String>();
    private ElecSignInfo signInfo = null;
    private ArrayList<SignDomin> domins = null;

    private DzhHeader header;
    private LinearLayout container = null;
    private TradeRequest signRequestType1;
    private TradeRequest signRequestType2;
    /**
     * Comes from the intent: 1 and 2 select the request packet and the saved list, and other
     * values do neither.
     */
    private int signType = 0;
    private int totalCount;
    /**
     * Distinct names opened in this visit, seeded from the static list for signType.
     */
    private List<String> selectedNames = new ArrayList<String>();

    /**
     * 读取页面数据
     */
    private void readIntent() {
        Intent intent = this.getIntent();
        if (intent != null) {
            // The parcelable is only read when extras exist; its signDomins list drives the whole
            // page.
            Bundle data = intent.getExtras();
            if (data != null) {
                signInfo = data.getParcelable("ElecSignInfo");
                domins = signInfo.signDomins;
                signType = data.getInt("SignType");
            }
        }
    }

    private void initViews() {
        container = (LinearLayout) findViewById(R.id.ll_main);
        buildSignLinks();
    }

    private void restoreSelection() {
        // Must run before initViews so already-opened links are drawn grey.
        switch (signType) {
            case 1:
                selectedNames.addAll(savedTypeOneNames);
                break;
            case 2:
                selectedNames.addAll(savedTypeTwoNames);
                break;
            default:
                break;
        }
    }

    private void requestSignType2(SignDomin dm, boolean isFinish) {
        // Type 2 signing sends the product code, contract id and sign account.
        TradePacket trade = TradeUtils.createPacket(String.valueOf(12378));
        trade.set("1864", signInfo.productCode);
        trade.set("1868", dm.contractId);
        trade.set("1800", signInfo.signAccount);

        CryptoPacket[] cp = new CryptoPacket[1];
        cp[0] = new CryptoPacket(trade.getData());
        signRequestType2 = new TradeRequest(cp);
        // The tag carries isFinish into handleResponse, since the reply arrives separately from
        // this call.
        signRequestType2.setTag(Boolean.valueOf(isFinish));
        registRequestListener(signRequestType2);
        sendRequest(signRequestType2, true);
    }

    private void requestSignType1(SignDomin dm, boolean isFinish) {

        // Type 1 signing sends the fund code and fund company code instead of a product code.
        TradePacket trade = TradeUtils.createPacket(String.valueOf(12384));
        trade.set("1090", signInfo.fundCode);
        trade.set("1115", signInfo.fundCompanyCode);
        trade.set("1868", dm.contractId);
        trade.set("1800", signInfo.signAccount);

        CryptoPacket[] cp = new CryptoPacket[1];
        cp[0] = new CryptoPacket(trade.getData());
        signRequestType1 = new TradeRequest(cp);
        signRequestType1.setTag(Boolean.valueOf(isFinish));
        registRequestListener(signRequestType1);
        sendRequest(signRequestType1, true);
    }

    private void buildSignLinks() {
        if (domins != null) {
            totalCount = domins.size();
            // A single contract skips the link list: its read state is set to 0 and it is
            // processed at once with isFinish true, so a URL entry closes the page.
            if (totalCount == 1) {
                switch (signType) {
                    case 1:
                        CashBaoOneKeySignActivity.elecContractReadState = 0;
                        break;
                    case 2:
                        CashBaoOneKeySignActivity.elecSignReadState = 0;
                        break;
                    default:
                        break;
                }
                handleDominClick(null, domins.get(0), true);
            } else {
                for (int i = 0; i < totalCount; i++) {
                    final TextView link = new TextView(this);
                    final int position = i;
                    link.setTextSize(22.0f);
                    // Names already opened are drawn grey (0xffcccccc), the rest blue and
                    // underlined.
                    if (selectedNames.contains(domins.get(i).name)) {
                        link.setTextColor(0xffcccccc);
                    } else {
                        link.setTextColor(0xff0000ff);// blue
                    }
                    link.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    link.setClickable(true);
                    link.setText(domins.get(i).name);

                    link.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The captured position selects the entry at click time, and the link
                            // is passed so it turns grey.
                            handleDominClick(link, domins.get(position), false);
                        }
                    });

                    container.addView(link);
                }
            }
        }
    }

    @Override
    public boolean OnChildClick(View v) {
        int tag = (Integer) v.getTag();
        if (tag == 0) {
            finish();
        }
        // Unlike the other header handlers, this one reports the click as not handled.
        return false;
    }

    @Override
    protected void changeLookFace(LookFace skin) {
        super.changeLookFace(skin);
        header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleObj) {
        titleObj.title = getResources().getString(R.string.CashBao_HTXZ);
        titleObj.style = 40;
        titleObj.listener = this;
    }

    @Override
    public void getTitle(DzhHeader titleObj) {
        header = titleObj;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        final CryptoPacket cp = ((TradeResponse2) response).getTradePack();
        if (CryptoPacket.checkConnected(cp, this)) {
            // Both sign requests share one handler; only requests registered by this page are
            // processed.
            if (request == signRequestType2 || request == signRequestType1) {

                boolean isFinished = false;
                // Defaults to false when the tag is missing or not a Boolean.
                if (request.getTag() != null && request.getTag() instanceof Boolean) {
                    isFinished = (Boolean) request.getTag();
                }
                TradePacket trade = TradePacket.parse(cp.getPayload());
                String msg = "";
                if (!trade.isOk()) {
                    msg = trade.getMessage();
                } else {
                    // On success the message is the first row's field, or empty when there are no
                    // rows; on failure it is the packet's error message.
                    int count = trade.getRowCount();
                    if (count > 0) {
                        msg = trade.getString(0, "1208");
                    } else {
                        msg = "";
                    }
                }

                showMessage(msg, isFinished);
            }
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_cashbao_elec_sign_layout);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        // Order matters: the intent must be read before restoring, and restoring before links are
        // built.
        readIntent();
        restoreSelection();
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        super.onPause();
        // Example: with 3 contracts and 1 opened, readCount 1 is between 0 and 3, so the state
        // becomes 2.
        int readCount = selectedNames.size();
        switch (signType) {
            case 1:
                if (readCount == totalCount) {
                    CashBaoOneKeySignActivity.elecContractReadState = 0;
                } else if (readCount < totalCount && readCount > 0) {
                    CashBaoOneKeySignActivity.elecContractReadState = 2;
                } else if (readCount == 0) {
                    CashBaoOneKeySignActivity.elecContractReadState = 1;
                }
                // Replaces rather than appends, so the saved list equals the current selection.
                savedTypeOneNames.clear();
                savedTypeOneNames.addAll(selectedNames);
                break;
            case 2:
                if (readCount == totalCount) {
                    CashBaoOneKeySignActivity.elecSignReadState = 0;
                } else if (readCount < totalCount && readCount > 0) {
                    CashBaoOneKeySignActivity.elecSignReadState = 2;
                } else if (readCount == 0) {
                    CashBaoOneKeySignActivity.elecSignReadState = 1;
                }
                savedTypeTwoNames.clear();
                savedTypeTwoNames.addAll(selectedNames);
                break;
            default:
                break;
        }

    }

    private void handleDominClick(TextView link, SignDomin dm, boolean isFinish) {
        if (link != null) {
            link.setTextColor(0xffcccccc);
        }
        // Duplicates are skipped, so reopening a link does not inflate readCount.
        if (!selectedNames.contains(dm.name)) {
            selectedNames.add(dm.name);
        }

        // Only type "0" sends a sign request; types "1" and "5" just open dm.url, and other types
        // are only marked as opened.
        if (dm.type.equals("0")) {
            dispatchSign(dm, isFinish);
        } else if (dm.type.equals("1")) {
            // 网址
            TradeBrowser.openUrl(this, dm.url);
            // Only URL entries of type "1" close the page in finishing mode.
            if (isFinish) {
                finish();
            }
        } else if (dm.type.equals("5")) {
            TradeUtils.openLink(this, dm.url);
        }
    }

    private void dispatchSign(SignDomin dm, boolean isFinish) {
        // Types other than 1 or 2 send nothing.
        switch (this.signType) {
            case 1:
                requestSignType1(dm, isFinish);
                break;
            case 2:
                requestSignType2(dm, isFinish);
                break;
            default:
                break;
        }
    }
}
