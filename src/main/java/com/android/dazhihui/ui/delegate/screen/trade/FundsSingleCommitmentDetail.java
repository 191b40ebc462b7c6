package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.domain.FundCommitmentData;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundEntrustNew;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

public class FundsSingleCommitmentDetail extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private String accountId;
    private String accountType;
    private DzhHeader header;
    private TextView titleView;
    private TextView contentView;
    private WebView webView;
    private ScrollView scrollView;
    private Button confirmButton;
    private CheckBox checkBox;
    private String generalInfo;
    private String callArg;
    private String qsCode;
    private String fundCode;
    private String protocolId;
    private String signType;
    private boolean needSign;
    private TradeRequest openRequest;
    private TradeRequest signRequest;
    private int confirmTimes = 1;
    private String bankCard;
    private TradeRequest protocolRequest;
    private TradeRequest contentRequest;
    private int markId;
    private boolean isElectric;
    private int exchangeType;
    private String keyMarks;
    private FundsCommitmentDetail.CommitmentItem document;

    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.funds_single_commitment_detail);
        initViews();
        initListeners();
        initData();
    }

    private void initViews() {
        this.header = (DzhHeader) findViewById(R.id.header);
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.contentView = (TextView) findViewById(R.id.tv_content);
        this.checkBox = (CheckBox) findViewById(R.id.checkbox);
        this.confirmButton = (Button) findViewById(R.id.btn_confirm);
        this.webView = (WebView) findViewById(R.id.webview);
        this.scrollView = (ScrollView) findViewById(R.id.scroll_content);
    }

    private void initListeners() {
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!FundsSingleCommitmentDetail.this.checkBox.isChecked() && FundsSingleCommitmentDetail.this.needSign) {
                    FundsSingleCommitmentDetail.this.promptTrade("\t\t请仔细阅读并接受相关条款");
                    return;
                }
                if (!FundsSingleCommitmentDetail.this.needSign) {
                    FundsSingleCommitmentDetail.this.finish();
                } else if (FundsSingleCommitmentDetail.this.markId == 12376) {
                    FundsSingleCommitmentDetail.this.sendSignRequest(FundsSingleCommitmentDetail.this.bankCard);
                } else {
                    FundsSingleCommitmentDetail.this.sendOpenRequest();
                }
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Download links are handed to an external viewer
                if (url.contains("download")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    FundsSingleCommitmentDetail.this.startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                FundsSingleCommitmentDetail.this.setProgress(progress * 100);
            }
        });
        this.webView.getSettings().setDefaultTextEncodingName("UTF-8");
        this.webView.setScrollBarStyle(33554432);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
        this.webView.removeJavascriptInterface("accessibility");
        this.webView.removeJavascriptInterface("accessibilityTraversal");
        this.webView.getSettings().setSavePassword(false);
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.needSign = extras.getBoolean("isneedsign", true);
            FundCommitmentData fundCommitmentData = (FundCommitmentData) extras.getSerializable("data");
            if (fundCommitmentData != null) {
                this.generalInfo = fundCommitmentData.getGeneralInfo();
                this.callArg = fundCommitmentData.getCallArg();
                this.qsCode = fundCommitmentData.getQsCode();
                this.fundCode = fundCommitmentData.getFundCode();
            }
            this.protocolId = extras.getString("id_protocol");
            this.signType = extras.getString("id_signtype");
            this.markId = extras.getInt("id_Mark");
            this.accountId = extras.getString("id_account");
            this.accountType = extras.getString("id_accounttype");
            this.bankCard = extras.getString("str6225");
            this.isElectric = extras.getBoolean("iselectric", false);
            exchangeType = extras.getInt("sh_sz_type");
            keyMarks = extras.getString("key_marks",null);
            this.document = (FundsCommitmentDetail.CommitmentItem) extras.getSerializable("document");
            String str = "无相关协议，不能正常开通沪港通权限。";
            if (this.document == null && !TextUtils.isEmpty(this.generalInfo)) {
                this.document = parseDocument(this.generalInfo);
            } else if (this.document == null && TextUtils.isEmpty(this.generalInfo)
                    && (AppConfig.getFlag() == 8659 || AppConfig.getFlag() == 8664)
                    && this.markId == 12376) {
                if (exchangeType != 0) {
                    str = "无相关协议，不能正常开通深港通权限。";
                }
                showMessage(str, true);
                return;
            }
            if (this.document != null) {
                this.titleView.setText(this.document.title);
            }
            if (this.document != null && this.document.kind.equals("0")) {
                if (this.markId == 12376) {
                    requestProtocolContent(this.document);
                } else {
                    requestContent(this.document);
                }
            } else if (this.document != null && this.document.kind.equals("1")) {
                this.scrollView.setVisibility(View.GONE);
                this.webView.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(this.document.url) && AppConfig.getFlag() == 8659 && this.markId == 12376) {
                    if (exchangeType != 0) {
                        str = "无相关协议，不能正常开通深港通权限。";
                    }
                    showMessage(str, true);
                } else {
                    this.webView.loadUrl(this.document.url);
                }
            }
        }
        if (!this.needSign) {
            this.checkBox.setVisibility(View.GONE);
        }
        this.header.setup(this, this);
    }

    // Fields of the general info are separated by the \u0002 character
    private static FundsCommitmentDetail.CommitmentItem parseDocument(String info) {
        String[] parts = info.split("\\" + String.valueOf('\u0002'), -1);
        FundsCommitmentDetail.CommitmentItem item = new FundsCommitmentDetail.CommitmentItem();
        item.title = parts[0];
        item.code = parts[1];
        item.kind = parts[2];
        item.url = parts[3];
        return item;
    }

    private void sendOpenRequest() {
        TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(12386));
        tradePacket.setString("1090", Functions.safeString(this.fundCode));
        tradePacket.setString("1115", Functions.safeString(this.qsCode));
        tradePacket.setString("1026", "0");
        tradePacket.setString("1800", Functions.safeString(this.callArg));
        tradePacket.setInt("1396", this.confirmTimes);
        CryptoPacket[] cryptoPacketArr = new CryptoPacket[]{new CryptoPacket(tradePacket.getData())};
        this.openRequest = new TradeRequest(cryptoPacketArr);
        registRequestListener(this.openRequest);
        sendRequest(this.openRequest, true);
    }

    private void sendSignRequest(String bankCard) {
        String protocol = Functions.safeString(this.protocolId);
        Functions.safeString(this.signType);
        String arg = Functions.safeString(this.callArg);
        TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(12380));
        tradePacket.setString("1864", protocol);
        tradePacket.setString("1026", "0");
        tradePacket.setString("1021", this.accountType + "");
        tradePacket.setString("1019", this.accountId + "");
        tradePacket.setString("1800", arg);
        if (bankCard != null) {
            tradePacket.setString("6225", bankCard);
        }
        CryptoPacket[] cryptoPacketArr = new CryptoPacket[]{new CryptoPacket(tradePacket.getData())};
        this.signRequest = new TradeRequest(cryptoPacketArr);
        registRequestListener(this.signRequest);
        sendRequest(this.signRequest, true);
    }

    private void requestContent(FundsCommitmentDetail.CommitmentItem item) {
        TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(12384));
        tradePacket.setString("1090", Functions.safeString(this.fundCode));
        tradePacket.setString("1115", Functions.safeString(this.qsCode));
        tradePacket.setString("1868", Functions.safeString(item.code));
        tradePacket.setString("1800", Functions.safeString(this.callArg));
        if (this.keyMarks != null) {
            tradePacket.setString("1025", this.keyMarks);
        }
        CryptoPacket[] cryptoPacketArr = new CryptoPacket[]{new CryptoPacket(tradePacket.getData())};
        this.contentRequest = new TradeRequest(cryptoPacketArr);
        registRequestListener(this.contentRequest);
        sendRequest(this.contentRequest, true);
    }

    private void requestProtocolContent(FundsCommitmentDetail.CommitmentItem item) {
        TradePacket tradePacket = TradeUtils.createPacket(String.valueOf(12378));
        tradePacket.setString("1864", Functions.safeString(this.protocolId));
        tradePacket.setString("1868", Functions.safeString(item.code));
        tradePacket.setString("1800", Functions.safeString(this.callArg));
        CryptoPacket[] cryptoPacketArr = new CryptoPacket[]{new CryptoPacket(tradePacket.getData())};
        this.protocolRequest = new TradeRequest(cryptoPacketArr);
        registRequestListener(this.protocolRequest);
        sendRequest(this.protocolRequest, true);
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }

    @Override
    public void onBackPressed() {
        FundEntrustNew.returnFlag = 1;
        FundEntrustNew.returnFlag = 1;
        finish();
    }

    @Override
    public boolean OnChildClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
            FundEntrustNew.returnFlag = 1;
            FundEntrustNew.returnFlag = 1;
            finish();
        }
        return false;
    }

    @Override
    public void handleResponse(NetRequest netRequest, NetResponse netResponse) {
        super.handleResponse(netRequest, netResponse);
        CryptoPacket cryptoPacket = ((TradeResponse2) netResponse).getTradePack();
        if (CryptoPacket.checkConnected(cryptoPacket, this)) {
            if (netRequest == this.protocolRequest || netRequest == this.contentRequest) {
                TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
                if (tradePacket.isSuccess()) {
                    String content = tradePacket.getString(0, "1208");
                    this.contentView.setText(content);
                    return;
                }
                promptTrade(tradePacket.getMessage());
            } else if (netRequest == this.openRequest) {
                TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
                if (!tradePacket.isSuccess()) {
                    promptTrade(tradePacket.getMessage());
                    return;
                }
                handleOpenResult(tradePacket);
            } else if (netRequest == this.signRequest) {
                TradePacket tradePacket = TradePacket.parse(cryptoPacket.getPayload());
                if (tradePacket.isSuccess()) {
                    String message = tradePacket.getString(0, "1208");
                    ConfirmDialog dialog = new ConfirmDialog();
                    dialog.setTitle(getResources().getString(R.string.warn));
                    dialog.setContentText(message);
                    dialog.setCancelable(false);
                    dialog.setConfirmButton(getResources().getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            if (FundsSingleCommitmentDetail.this.isElectric) {
                                FundsSingleCommitmentDetail.this.setResult(2);
                            } else {
                                FundsSingleCommitmentDetail.this.setResult(3);
                            }
                            FundsSingleCommitmentDetail.this.finish();
                        }
                    });
                    dialog.showIn(this);
                    return;
                }
                promptTrade(tradePacket.getMessage());
            }
        }
    }

    private void handleOpenResult(TradePacket tradePacket) {
        String message = tradePacket.getString(0, "1208");
        String confirmText = tradePacket.getString(0, "1947");
        if (confirmText == null || TextUtils.isEmpty(confirmText.trim())) {
            if (message != null) {
                if (TextUtils.isEmpty(message.trim())) {
                    showMessage("电子产品开通成功!", true);
                } else {
                    showMessage(message, true);
                }
            } else {
                showMessage("电子产品开通成功!", true);
            }
            return;
        }
        // The server asks for another confirmation; resend with an increased count
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setContentText(confirmText);
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                FundsSingleCommitmentDetail.this.confirmTimes++;
                FundsSingleCommitmentDetail.this.sendOpenRequest();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                FundsSingleCommitmentDetail.this.confirmTimes = 1;
            }
        });
        dialog.setDismissListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                FundsSingleCommitmentDetail.this.confirmTimes = 1;
            }
        });
        dialog.showIn(this);
    }

    @Override
    public void handleTimeout(NetRequest netRequest) {
        super.handleTimeout(netRequest);
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = "协议";
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }
}
