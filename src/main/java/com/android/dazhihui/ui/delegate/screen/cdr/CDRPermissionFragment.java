package com.android.dazhihui.ui.delegate.screen.cdr;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMenuGpNew;
import com.android.dazhihui.ui.screen.stock.PDFView;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.ui.widget.SimpleAgreementDialog;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

public class CDRPermissionFragment extends DelegateFragment implements AppropriatenessFlow.FlowListener {
    public static final int TYPE_DEPOSITORY_VOUCHER = 0x1001;
    public static final int TYPE_INNOVATE_STOCK = 0x1002;

    private static final int TYPE_BLOCK = 0x1004;
    private static final int TYPE_WEIGHTED_VOTE = 0x1005;

    private LinearLayout contentLayout;
    private LinearLayout accountLayout;
    private Button confirmButton;

    private LayoutInflater inflater;
    private ArrayList<AccountItem> items;
    private CheckBox[] checkBoxes;
    private TextView[] marketViews;
    private TextView[] accountViews;
    private ImageView[] statusViews;

    private int type;
    private String pin;

    private TradeRequest listRequest;
    private TradeRequest accountRequest;
    private TradeRequest signRequest = null;

    public void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", TYPE_DEPOSITORY_VOUCHER);
        }
    }

    private void requestList() {
        String businessCode = "13";
        if (type == TYPE_DEPOSITORY_VOUCHER) {
            businessCode = "13";
        } else if (type == TYPE_INNOVATE_STOCK) {
            businessCode = "14";
        } else if (type == TYPE_BLOCK) {
            businessCode = "18";
        } else if (type == TYPE_WEIGHTED_VOTE) {
            businessCode = "20";
        }
        TradePacket packet = TradeUtils.createPacket("12376");
        packet.setString("1026", businessCode);
        CryptoPacket[] packets = {new CryptoPacket(packet.getData())};
        listRequest = new TradeRequest(packets);
        registRequestListener(listRequest);
        sendRequest(listRequest, true);
    }

    private ArrayList<AgreementItem> parseDetails(String details) {
        ArrayList<AgreementItem> agreements = new ArrayList<>();
        // Fields are separated by \u0002, four fields per agreement
        String[] split = details.split("\\" + (char) 0x02, -1);

        int size = split.length / 4;
        final int ITEM_SIZE = 4;
        for (int i = 0; i < size; i++) {
            AgreementItem item = new AgreementItem();
            item.agreementId = split[i * ITEM_SIZE + 0];
            item.url = split[i * ITEM_SIZE + 1];
            item.agreementType = split[i * ITEM_SIZE + 2];
            item.title = split[i * ITEM_SIZE + 3];
            agreements.add(item);
        }
        return agreements;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        TradeResponse2 response2 = (TradeResponse2) response;
        CryptoPacket pack = response2.getTradePack();
        if (!CryptoPacket.checkConnected(pack, getActivity()))
            return;
        TradePacket packet = TradePacket.parse(pack.getPayload());
        if (request == listRequest) {
            if (!packet.isSuccess()) {
                showMessage(packet.getErrorMessage());
            } else {
                int length = packet.getRowCount();
                if (length > 0) {
                    String accounts = Functions.nonNull(packet.getString(0, "1326"));
                    String businessCode = Functions.nonNull(packet.getString(0, "1864"));
                    String details = Functions.nonNull(packet.getString(0, "1867"));
                    String extraInfo = Functions.nonNull(packet.getString(0, "1800"));

                    String[] split = accounts.split("\\|");
                    ArrayList<AccountItem> items = new ArrayList<>();
                    for (String account : split) {
                        AccountItem item = new AccountItem();
                        if (!TextUtils.isEmpty(account)) {
                            String[] s = account.split(",");
                            item.market = s[0];
                            item.account = s[1];
                            item.openStatus = s[2];
                            item.businessCode = businessCode;
                            item.agreements = parseDetails(details);
                            item.extraInfo = extraInfo;
                            items.add(item);
                        }
                    }
                    this.items = items;
                    showAccounts(items);
                }
            }
        } else if (request == accountRequest) {
            if (!packet.isSuccess()) {
                showMessage(packet.getErrorMessage());
            } else {
                ArrayList<AccountItem> items = (ArrayList<AccountItem>) request.getTag();
                String url = Functions.nonNull(packet.getString(0, "1208"));
                showAgreementDialog(items.get(0).agreements.get(0).agreementId,
                        url, "", items);
            }
        } else if (request == signRequest) {
            if (!packet.isSuccess()) {
                showMessage(packet.getErrorMessage());
            } else {
                if (type == TYPE_WEIGHTED_VOTE) {
                    TradeMenuGpNew.weightedVotePermit = "1";
                }
                showResultDialog(Functions.nonNull(packet.getString(0, "1208")), true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.trade_cdr_permission_layout, container, false);
        readArguments();
        bindViews(view);
        requestList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppConfig.isNewAppropriateness()
                && AppConfig.isSupportCdrAppropriateness()
                && AppropriatenessFlow.getInstance().isCurrentListener(this)
                && AppropriatenessFlow.getInstance().isNavigating()) {
            AppropriatenessFlow.getInstance().proceedNext();
        }
    }

    @Override
    public void onFailure() {
        showMessage("网络或接口异常，适当性检查中断");
    }

    @Override
    public void onError(String msg) {
        if (msg != null) {
            showMessage(msg);
        }
    }

    @Override
    public void onResult(String pin) {
        this.pin = pin;
        if (items == null || items.isEmpty()) {
            return;
        }
        ArrayList<AccountItem> arrayList = new ArrayList<>();
        for (int i = 0; i < checkBoxes.length; i++) {
            if (checkBoxes[i].isChecked()) {
                arrayList.add(items.get(i));
            }
        }
        submitSelection(arrayList);
    }

    private void submitSelection(ArrayList<AccountItem> selectedItems) {
        if (selectedItems.get(0).agreements.isEmpty()) {
            showAgreementDialog("", "", "", selectedItems);
            return;
        }
        if ("0".equals(selectedItems.get(0).agreements.get(0).agreementType)) {
            TradePacket packet = TradeUtils.createPacket("12378");
            packet.setString("1864", selectedItems.get(0).businessCode);
            packet.setString("1868", selectedItems.get(0).agreements.get(0).url);
            packet.setString("1800", selectedItems.get(0).extraInfo);
            CryptoPacket[] packets = {new CryptoPacket(packet.getData())};
            accountRequest = new TradeRequest(packets);
            accountRequest.setTag(selectedItems);
            registRequestListener(accountRequest);
            sendRequest(accountRequest, true);
        } else {
            showAgreementDialog(selectedItems.get(0).agreements.get(0).agreementId,
                    selectedItems.get(0).agreements.get(0).url, "", selectedItems);
        }
    }

    private void bindViews(View view) {
        contentLayout = (LinearLayout) view.findViewById(R.id.llContent);
        accountLayout = (LinearLayout) view.findViewById(R.id.llAccount);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        contentLayout.setVisibility(View.INVISIBLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items == null || items.isEmpty())
                    return;
                ArrayList<AccountItem> selectedItems = new ArrayList<>();
                for (int i = 0; i < checkBoxes.length; i++) {
                    if (checkBoxes[i].isChecked()) {
                        selectedItems.add(items.get(i));
                    }
                }
                if (!selectedItems.isEmpty()) {
                    if (AppConfig.isNewAppropriateness()
                            && (type == TYPE_BLOCK || type == TYPE_WEIGHTED_VOTE)) {
                        StringBuilder stringBuilder1 = new StringBuilder();
                        StringBuilder stringBuilder2 = new StringBuilder();
                        for (int i = 0; i < selectedItems.size(); i++) {
                            stringBuilder1.append(selectedItems.get(i).market);
                            stringBuilder2.append(selectedItems.get(i).account);
                            if (i < selectedItems.size() - 1) {
                                stringBuilder1.append(",");
                                stringBuilder2.append(",");
                            }
                        }
                        AppropriatenessFlow.getInstance().reset();
                        AppropriatenessFlow.getInstance().start(getActivity(), CDRPermissionFragment.this,
                                "", stringBuilder1.toString(), stringBuilder2.toString(), "23",
                                type == TYPE_BLOCK ? "36" : "37", "0");
                        return;
                    } else if (AppConfig.isNewAppropriateness()
                            && AppConfig.isSupportCdrAppropriateness()) {
                        AppropriatenessFlow.getInstance().reset();
                        AppropriatenessFlow.getInstance().start(getActivity(), CDRPermissionFragment.this,
                                "", null, null, "23",
                                type == TYPE_DEPOSITORY_VOUCHER ? "29" : "30", "0");
                        return;
                    }
                    submitSelection(selectedItems);
                } else {
                    showMessage("请勾选需要开通的账号！");
                }
            }
        });
    }

    private void requestSign(String businessCode, String markets, String accounts, String extraInfos) {
        TradePacket packet = TradeUtils.createPacket("12380");
        packet.setInt("1026", 0);
        packet.setString("1864", businessCode);
        packet.setString("1021", markets);
        packet.setString("1019", accounts);
        packet.setString("1800", extraInfos);
        if (!TextUtils.isEmpty(pin)) {
            packet.setString("6225", pin);
        }
        CryptoPacket[] packets = {new CryptoPacket(packet.getData())};
        signRequest = new TradeRequest(packets);
        registRequestListener(signRequest);
        sendRequest(signRequest, true);
    }

    private void showAgreementDialog(String agreementId, String url, String tag, final ArrayList<AccountItem> arrayList) {
        final SimpleAgreementDialog dialog = new SimpleAgreementDialog();

        if (arrayList.get(0).agreements.isEmpty()) {
            dialog.setContentText(url);
        } else {
            if ("1".equals(arrayList.get(0).agreements.get(0).agreementType)) {
                LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dialog_webview, null);
                MyWebVeiw myWebView = (MyWebVeiw) view.findViewById(R.id.webview);
                myWebView.loadUrl(url);
                dialog.setCustomContentView(view);
            } else if ("5".equals(arrayList.get(0).agreements.get(0).agreementType)) {
                LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dialog_pdfview, null);
                PDFView pdfView = (PDFView) view.findViewById(R.id.mypdfview);
                pdfView.setPdfUrl(url);
                dialog.setCustomContentView(view);
            } else {
                dialog.setContentText(url);
            }
        }
        dialog.setTitle(agreementId);
        dialog.setHintText("<font color='#FFC382'>我已阅读并同意</font><font color='#4992F7'>" + tag + "</font>");
        dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                StringBuilder stringBuilder1 = new StringBuilder();
                StringBuilder stringBuilder2 = new StringBuilder();
                StringBuilder stringBuilder3 = new StringBuilder();
                for (int i = 0; i < arrayList.size(); i++) {
                    stringBuilder1.append(arrayList.get(i).market);
                    stringBuilder2.append(arrayList.get(i).account);
                    stringBuilder3.append(arrayList.get(i).extraInfo);
                    if (i < arrayList.size() - 1) {
                        stringBuilder1.append(",");
                        stringBuilder2.append(",");
                        stringBuilder3.append(",");
                    }
                }
                requestSign(arrayList.get(0).businessCode, stringBuilder1.toString(), stringBuilder2.toString(), stringBuilder3.toString());
            }
        });
        dialog.setCancelButton("取消", null);
        dialog.setCancelable(false);
        dialog.showIn(getActivity());
    }

    private void showAccounts(ArrayList<AccountItem> items) {
        accountLayout.removeAllViews();
        if (items.isEmpty()) {
            contentLayout.setVisibility(View.INVISIBLE);
            return;
        }
        checkBoxes = new CheckBox[items.size()];
        marketViews = new TextView[items.size()];
        accountViews = new TextView[items.size()];
        statusViews = new ImageView[items.size()];
        for (int i = 0; i < items.size(); i++) {
            View view = inflater.inflate(R.layout.trade_cdr_account_item_layout, null);
            checkBoxes[i] = (CheckBox) view.findViewById(R.id.cb);
            marketViews[i] = (TextView) view.findViewById(R.id.tvMarket);
            marketViews[i].setText(TradeUtils.getMarketName(items.get(i).market));
            accountViews[i] = (TextView) view.findViewById(R.id.tvAccount);
            accountViews[i].setText(items.get(i).account);
            statusViews[i] = (ImageView) view.findViewById(R.id.ivOpen);
            if ("0".equals(items.get(i).openStatus)) {
                checkBoxes[i].setEnabled(true);
                checkBoxes[i].setChecked(true);
                statusViews[i].setImageResource(R.drawable.trade_cdr_unopen);
            } else {
                checkBoxes[i].setEnabled(false);
                checkBoxes[i].setChecked(false);
                statusViews[i].setImageResource(R.drawable.trade_cdr_open);
            }
            if (i == 0) {
                view.findViewById(R.id.vLine).setVisibility(View.GONE);
            }
            accountLayout.addView(view);
        }
        contentLayout.setVisibility(View.VISIBLE);
    }

    static class AccountItem {
        String market;
        String account;
        String openStatus;
        String businessCode;
        ArrayList<AgreementItem> agreements;
        String extraInfo;
    }

    static class AgreementItem {
        String agreementId;
        String url;
        String agreementType;
        String title;
    }
}
