/*
 * Shows a dialog for adding a counterparty: three searchable code fields, their matching name
 * fields and a type dropdown, filled from trade queries whose replies arrive through
 * handleResponse. Opening the view sends a category-1 query for the dealer list. Typing a full
 * six-character dealer code sends a category-3 query for that dealer's traders, and its reply in
 * turn sends the category-2 query for trading entities. Selecting a suggestion copies the matching
 * name (and, for entities, the type) out of dealerNames, manNameMap or partMap. Confirm validates
 * the three codes, then either hands a locally built record to the listener or submits it and
 * waits for the submit reply.
 */
package com.android.dazhihui.ui.delegate.screen.newbond;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 添加交易对象
 */
public class DealObjectDialog extends DialogFragment implements ResponseListener {
    /**
     * Dismiss and confirm buttons; confirm is also the anchor passed to each search layout's
     * bindScrollView.
     */
    private TextView cancelView;
    private TextView confirmView;

    private DealerSearchLayout businessCodeLayout;
    private EditText businessNameEdit;
    private DealerSearchLayout manCodeLayout;
    private EditText manNameEdit;
    private DealerSearchLayout mainPartCodeLayout;
    private EditText mainPartNameEdit;
    private DropDownEditTextView typeSpinner;

    /**
     * Suggestion strings in the form "name code", filled by the category-1 reply and split back
     * apart in the dealer selection callback.
     */
    private List<String> dealerNames;
    /**
     * Entity code to a record holding only its name and type, rebuilt on each category-2 reply;
     * its keys are the entity suggestions.
     */
    private LinkedHashMap<String, BondRecord> partMap;
    /**
     * Trader number to trader name, rebuilt on each category-3 reply; its keys are the trader
     * suggestions.
     */
    private LinkedHashMap<String, String> manNameMap;
    private OnDealListener listener;
    /**
     * Most recent request of each kind; handleResponse routes a reply by identity against these,
     * so a reply to an older query is ignored once a newer one has been sent.
     */
    private TradeRequest submitRequest = null;
    private TradeRequest queryRequest = null;

    public DealObjectDialog() {
        setStyle(STYLE_NORMAL, R.style.real_name_dialog);
    }

    /**
     * 添加提示
     */
    private boolean validateInputs() {
        // Checks run in screen order and stop at the first empty code, so only one toast shows;
        // the name fields and the type are not checked.
        if (TextUtils.isEmpty(businessCodeLayout.getText())) {
            ToastUtils.showShort("请输入对方交易商代码");
            return false;
        } else if (TextUtils.isEmpty(manCodeLayout.getText())) {
            ToastUtils.showShort("请输入交易员代码");
            return false;
        } else if (!TextUtils.isEmpty(mainPartCodeLayout.getText())) {
            return true;
        } else {
            ToastUtils.showShort("请输入交易主体代码");
            return false;
        }
    }

    /**
     * Packs every field plus the selected type item into one string; the confirm path uses it both
     * for the local record and as the submitted payload.
     */
    private String buildRequestParams() {
        return BondRecordStore.buildQuery("1", businessCodeLayout.getText(), businessNameEdit.getText().toString(), manCodeLayout.getText(),
                manNameEdit.getText().toString(), mainPartCodeLayout.getText(), mainPartNameEdit.getText().toString(), typeSpinner.getCurrentItem());
    }

    public static DealObjectDialog newInstance() {
        return new DealObjectDialog();
    }

    @Override // com.android.dazhihui.network.protocol.ResponseListener
    public void handleResponse(NetRequest netRequest, NetResponse netResponse) {
        // The connection check is computed for every reply but only gates the submit branch; query
        // replies are parsed whatever it returns.
        CryptoPacket cryptoPacket = ((TradeResponse2) netResponse).getTradePack();
        boolean checkConnected = CryptoPacket.checkConnected(cryptoPacket, getContext());
        TradePacket packet = TradePacket.parse(cryptoPacket.getPayload());
        if (netRequest == submitRequest) {
            if (checkConnected) {
                //添加交易对象提交确认
                if (packet.isSuccess()) {
                    // On success the message comes from the reply's "1208" field; the listener is
                    // told before the dialog closes.
                    showMessage(packet.getString("1208"));
                    if (listener != null) {
                        listener.onSubmitted();
                    }
                    dismiss();
                    return;
                }
                showMessage(packet.getMessage());
                return;
            }
            return;
        }

        if (netRequest == queryRequest) {
            // The tag set in requestDealers says which list this reply fills.
            handleQueryResult(((Integer) netRequest.getTag()).intValue(), packet);
        }
    }

    @Override // com.android.dazhihui.network.protocol.ResponseListener
    public void handleTimeout(NetRequest netRequest) {
    }

    @Override // com.android.dazhihui.network.protocol.ResponseListener
    public void netException(NetRequest netRequest, Exception exc) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // A window feature can only be requested before content is attached, which
        // super.onActivityCreated does, so this call has to come first.
        getDialog().getWindow().requestFeature(1);
        super.onActivityCreated(savedInstanceState);

        getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams attributes = window.getAttributes();
        // Dialog width is three quarters of the screen, e.g. 1080 px gives 810 px.
        attributes.width = com.blankj.utilcode.util.ScreenUtils.getScreenWidth() * 3 / 4;
        window.setAttributes(attributes);
    }

    @Override // 父类 Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_match_add_deal_object, container, false);

        businessCodeLayout = (DealerSearchLayout) view.findViewById(R.id.edt_business_code);
        businessCodeLayout.inflateDefaultLayout();
        businessCodeLayout.getEdtReferrer().setBackgroundColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.color_fcfcfc));
        businessCodeLayout.getEdtReferrer().setHint("请输入交易商代码");
        businessCodeLayout.getEdtReferrer().setTextSize(12.0f);
        // Limits the code to six characters, so the watcher below fires its lookup at most once
        // per completed code.
        businessCodeLayout.getEdtReferrer().setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        businessCodeLayout.getEdtReferrer().addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Only a complete code triggers the trader query; shorter text sends nothing and
                // leaves the old trader and entity lists in place.
                if (charSequence.length() == 6) {
                    requestDealers(3);
                }
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable editable) {
            }
        });
        businessCodeLayout.setOnSelectItemListener(new DealerSearchLayout.OnSelectItemListener() {
            //交易商列表的交易商代码
            @Override
            public String formatSelected(String str) {
                // Items here are the "name code" strings built for category 1, e.g. "ABC 123456":
                // the name goes to the name field and "123456" becomes the field text.
                String[] split = str.split(" ");
                businessNameEdit.setText(split[0]);
                return split[1];
            }
        });
        businessNameEdit = (EditText) view.findViewById(R.id.edt_business_name);

        manCodeLayout = (DealerSearchLayout) view.findViewById(R.id.edt_man_code);
        manCodeLayout.inflateDefaultLayout();
        manCodeLayout.getEdtReferrer().setBackgroundColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.color_fcfcfc));
        manCodeLayout.getEdtReferrer().setHint("请输入交易员代码");
        manCodeLayout.getEdtReferrer().setTextSize(12.0f);
        manCodeLayout.getEdtReferrer().setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        manCodeLayout.setOnSelectItemListener(new DealerSearchLayout.OnSelectItemListener() {
            //交易员列表的交易员名称
            @Override
            public String formatSelected(String str) {
                // The selected item is a trader number from manNameMap's keys, so the lookup
                // yields its name.
                manNameEdit.setText(manNameMap.get(str));
                return str;
            }
        });
        manNameEdit = (EditText) view.findViewById(R.id.edt_man_name);

        /**
         * 交易主体的输入
         */
        mainPartCodeLayout = (DealerSearchLayout) view.findViewById(R.id.edt_main_part_code);
        mainPartCodeLayout.inflateDefaultLayout();
        mainPartCodeLayout.getEdtReferrer().setBackgroundColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.color_fcfcfc));
        mainPartCodeLayout.getEdtReferrer().setHint("请输入交易主体代码");
        mainPartCodeLayout.getEdtReferrer().setTextSize(12.0f);
        mainPartCodeLayout.setOnSelectItemListener(new DealerSearchLayout.OnSelectItemListener() {
            //交易主体列表的交易主体名称和类型
            @Override
            public String formatSelected(String str) {
                BondRecord bondRecordBean = (BondRecord) partMap.get(str);
                mainPartNameEdit.setText(bondRecordBean.getTraderName());
                // The stored type is taken as a 1-based position in the dropdown, whose items are
                // BondDictionary.businessTypes keys in order; type "2" selects index 1.
                typeSpinner.setSelection(Integer.parseInt(bondRecordBean.getMainType()) - 1, true);
                return str;
            }
        });
        mainPartNameEdit = (EditText) view.findViewById(R.id.edt_main_part_name);

        typeSpinner = (DropDownEditTextView) view.findViewById(R.id.spinner_select_type);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        confirmView = (TextView) view.findViewById(R.id.tv_confirm);
        cancelView.setOnClickListener(new View.OnClickListener() {
            // 取消
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        //确定提交
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInputs()) {
                    // With this flag value nothing is sent: the record is parsed locally and
                    // passed through onItemAdded, and onSubmitted is never called. Otherwise the
                    // submit reply decides what happens.
                    if (com.android.dazhihui.util.AppConfig.getFlag() == 8661) {
                        if (listener != null) {
                            BondRecord bondRecordBean = new BondRecord();
                            bondRecordBean.parseWithFlag(buildRequestParams(), "0");
                            listener.onItemAdded(bondRecordBean);
                        }
                        dismiss();
                        return;
                    }
                    submitDeal(buildRequestParams());
                }
            }
        });

        typeSpinner.setEditable(false);
        ArrayList arrayList = new ArrayList(BondDictionary.businessTypes.keySet());
        typeSpinner.setDataList(arrayList, 0, true);
        businessCodeLayout.bindScrollView(view.findViewById(R.id.root), confirmView);
        businessCodeLayout.getEdtReferrer().setDropDownHeight(com.blankj.utilcode.util.ScreenUtils.getScreenHeight() / 3);
        manCodeLayout.bindScrollView(view.findViewById(R.id.root), confirmView);
        manCodeLayout.getEdtReferrer().setDropDownHeight(com.blankj.utilcode.util.ScreenUtils.getScreenHeight() / 3);
        mainPartCodeLayout.bindScrollView(view.findViewById(R.id.root), confirmView);
        mainPartCodeLayout.getEdtReferrer().setDropDownHeight(com.blankj.utilcode.util.ScreenUtils.getScreenHeight() / 3);
        // Containers are created before the first query is sent, so the reply handler always has a
        // list or map to fill.
        dealerNames = new ArrayList();
        partMap = new LinkedHashMap<>();
        manNameMap = new LinkedHashMap<>();
        requestDealers(1);
        return view;
    }

    @Override // 父类 Fragment
    public void onDestroy() {
        super.onDestroy();
        // Only the submit request has its packets cleared; a pending query is left alone.
        BatchRequest batchRequest = submitRequest;
        if (batchRequest != null) {
            batchRequest.clearPackets();
        }
    }

    //交易对象提交
    private void submitDeal(String str) {
        // Without a login nothing is sent and the user gets no feedback.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket packet = TradeUtils.createPacket("13136");
        packet.setString("9030", "0");
        packet.setString("9031", "0");
        packet.setString("9032", TradeUtils.getAccount());
        packet.setString("9034", TradeUtils.userName);
        // The string from buildRequestParams travels as the "9037" field of the submit packet.
        packet.setString("9037", str);
        TradeRequest tradeRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.getBytes())});
        submitRequest = tradeRequest;
        tradeRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(submitRequest);
    }

    /**
     * The argument is the list category (1 dealers, 2 entities, 3 traders). It is sent as "1026"
     * and kept as the request tag, and the current dealer code is always sent as "6747".
     */
    private void requestDealers(int i) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket packet = TradeUtils.createPacket("22204");
        packet.setString("1206", "");
        packet.setString("1277", "");
        packet.setString("1972", "");
        packet.setString("1021", "");
        packet.setInt("1026", i);
        packet.setString("6747", businessCodeLayout.getText());
        TradeRequest tradeRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(packet.getBytes())});
        queryRequest = tradeRequest;
        tradeRequest.setListener(this);
        queryRequest.setTag(Integer.valueOf(i));
        NetworkManager.getInstance().sendRequest(queryRequest);
    }

    /**
     * Shows a warning dialog whose confirm button has no action beyond closing it.
     */
    public void showMessage(String str) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(getResources().getString(R.string.warn));
        confirmDialog.setContentText(str);
        confirmDialog.setConfirmButton(getResources().getString(R.string.confirm), null);
        confirmDialog.showIn(getActivity());
    }



    public void setListener(OnDealListener onDealListener) {
        listener = onDealListener;
    }

    private void handleQueryResult(int category, TradePacket packet) {
        // Rows are read by index and field key, so an empty reply leaves category 1 unchanged and
        // clears the map for categories 2 and 3.
        int count = packet.getRowCount();
        int index = 0;
        if (category == 1) {

            //交易商列表
            //名字      代码
            for (int i = 0; i < count; i++) {
                String traderName = packet.getString(i, "3145");
                String traderCode = packet.getString(i, "6747");
                // The dealer's name falls back to field "1018" when "3145" is empty.
                if (TextUtils.isEmpty(traderName)) {
                    traderName = packet.getString(i, "1018");
                }
                // dealerNames is appended to and never cleared, because the category-1 query runs
                // only once per created view.
                dealerNames.add(String.format("%s %s", traderName, traderCode));
            }
            businessCodeLayout.setData(dealerNames);
        } else if (category == 2) {
            partMap.clear();
            while (index < count) {
                //交易主体
                String traderName = packet.getString(index, "1018");
                String mainCode = packet.getString(index, "6748");
                String mainType = packet.getString(index, "6749");
                BondRecord bondRecordBean = new BondRecord();
                bondRecordBean.setTraderName(traderName);
                bondRecordBean.setMainType(mainType);
                // A repeated entity code overwrites the earlier record but keeps its first
                // position in the suggestions.
                partMap.put(mainCode, bondRecordBean);
                index++;
            }
            mainPartCodeLayout.setData(new ArrayList(partMap.keySet()));
        } else if (category == 3) {

            //交易员
            //名字     编号
            requestDealers(2);
            manNameMap.clear();
            while (index < count) {
                String traderName = packet.getString(index, "1018");
                String traderNumber = packet.getString(index, "1389");
                manNameMap.put(traderNumber, traderName);
                index++;
            }
            manCodeLayout.setData(new ArrayList(manNameMap.keySet()));
        }
    }

    /**
     * Callbacks to the host: onSubmitted after a successful network submit, onItemAdded when the
     * flag path builds the record locally.
     */
    public interface OnDealListener {
        void onSubmitted();

        void onItemAdded(BondRecord bondRecordBean);
    }
}
