/*
 * Lists convertible bonds open for subscription, lets the user tick rows, and submits the ticked
 * rows as one multi-row trade packet. Once the view is built, requestList sends a query. A
 * successful reply fills list with every row ticked and its quantity set to the available amount.
 * That handler then sends a second query whose comma-separated field 6203 becomes the adapter's
 * quantities before all rows are ticked again. The confirm button leads, through optional warning
 * and agreement checks, to a confirmation dialog and then to submitOrders, sometimes after an
 * appropriateness flow supplies a risk level. handleResponse tells the three requests apart by
 * object identity, and the subscription result is shown as coloured text before the list reloads.
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.LazyFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.model.StockBatchEntrust;
import com.android.dazhihui.ui.screen.FullScreenDialogActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 可转债申购
 */
public class ConvertibleBondSubscribeScreen extends LazyFragment implements AppropriatenessFlow.FlowListener {

    /**
     * Set in onCreateView; loadData and show treat it as the sign that views exist before they
     * refresh.
     */
    private View rootView = null;
    private LinearLayout llContent, ll_none;
    private ListView listView;
    private RelativeLayout all_rl;
    private ImageView all_iv;
    private Button btn_confirm;
    /**
     * Rows from the latest list query, cleared and refilled on each successful non-empty reply and
     * handed to the adapter. submitSubscription reads the tick state back from these same objects
     * through ischecked().
     */
    private ArrayList<StockBatchEntrust> list = new ArrayList<StockBatchEntrust>();
    /**
     * Mirrors the select-all icon: toggled by the header row, set by the adapter's callback, and
     * forced to true after each account reply.
     */
    private boolean allChecked;
    /**
     * Created on the first account reply and reused after that; while it is null the select-all
     * row ignores taps.
     */
    private BatchEntrustAdapter adapter = null;
    /**
     * Kept so handleResponse can match a reply to its request by identity.
     */
    private TradeRequest requestList;
    private TextView tvBrokerTip, tv_remind;
    private LinearLayout ll_kcbzztip;
    private TextView tv_kcbzz_hint;
    private ImageView img_kcbzz_hint;
    /**
     * The entrusts of the last submission; result row i is labelled with the code and name of
     * entry i.
     */
    private List<StockBatchEntrust> listStock;
    private TradeRequest requestSubscribe, requestHolderBondAccount;

    /**
     * Reloads through requestList; the account query and adapter update follow from its reply.
     */
    @Override
    public void refreshData() {
        super.refreshData();
        requestList();
    }

    /**
     * 勾选项中是否有类型为3的申购项
     */
    private boolean holdKcbzzFrame() {
        // Stops at the first row that is both ticked and of type "3"; an empty list gives false.
        for (int i = 0; i < list.size(); i++) {
            StockBatchEntrust stockBatchEntrust = list.get(i);
            if (stockBatchEntrust.ischecked() && "3".equals(stockBatchEntrust.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Must run before setupListeners and setupBrokerViews, which use these views.
     */
    private void bindViews(View view) {
        tvBrokerTip = (TextView) view.findViewById(R.id.tv_tip_for_guoyuan);
        llContent = (LinearLayout) view.findViewById(R.id.llContent);
        ll_none = (LinearLayout) view.findViewById(R.id.ll_none);
        listView = (ListView) view.findViewById(R.id.listview);

        all_rl = (RelativeLayout) view.findViewById(R.id.all_rl);
        all_iv = (ImageView) view.findViewById(R.id.all_iv);
        btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        ll_kcbzztip = (LinearLayout) view.findViewById(R.id.ll_kcbzztip);
        img_kcbzz_hint = view.findViewById(R.id.img_kcbzz_hint);
        tv_kcbzz_hint = (TextView) view.findViewById(R.id.tv_kcbzz_hint);
        tv_remind = view.findViewById(R.id.tv_remind);
    }

    private void requestList() {
        // Without a login no query is sent, so the list stays as it was.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // The function number depends on TradeUtils.tradeType: 12938 when it is 1, else 12924. The
        // same split picks the submit function in submitOrders.
        int tmpFunction = TradeUtils.tradeType == 1 ? 12938 : 12924;
        /*
         * 6001:类型；1037:中文名；1036:证券代码；2420:涨停价；2418:跌停价；
         * 1116:申购价；2323:可申购数量
         */
        TradePacket listPacket = TradeUtils.createPacket("" + tmpFunction);
        // The filter fields go out empty. Fields 2315 and 1026 take fixed values, and submitOrders
        // sends the same "4" in 2315 for each order row.
        listPacket.setValue("1036", "");//证券代码
        listPacket.setValue("1022", "");
        listPacket.setValue("1023", "");
        listPacket.setValue("1206", "");
        listPacket.setValue("1277", "");
        listPacket.setValue("2315", "4");
        listPacket.setValue("1972", "");
        listPacket.setValue("1026", "2");
        // The packet bytes are wrapped in a CryptoPacket inside the request; registering the
        // listener before sending routes the reply to handleResponse.
        requestList = new TradeRequest(new CryptoPacket[]{new CryptoPacket(listPacket.toBytes())});
        registRequestListener(requestList);
        sendRequest(requestList, true);
    }

    private void setupBrokerViews() {
        // Each AppConfig flag value turns on its own tweak: a tip text, the remind line, or hiding
        // select-all and renaming the button. Other values leave the layout as inflated.
        if (AppConfig.getFlag() == 8661) {
            tvBrokerTip.setVisibility(View.VISIBLE);
            tvBrokerTip.setText(getResources().getString(R.string.shengou_newsbond_tip_for_guoyuan));
        }
        if (AppConfig.getFlag() == 8627) {
            tv_remind.setVisibility(View.VISIBLE);
        }
        if (AppConfig.getFlag() == 8638) {
            all_rl.setVisibility(View.GONE);
            btn_confirm.setText("申购");
        }
    }

    /**
     * Swaps the content area for the empty view; used both for an empty result and for a failed
     * query.
     */
    private void noData() {
        llContent.setVisibility(View.GONE);
        ll_none.setVisibility(View.VISIBLE);
    }


    private void setupListeners() {
        /**
         * 全选
         */
        all_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The adapter exists only after the account reply, so taps before that do nothing.
                if (adapter == null) {
                    return;
                }
                // Flips the shared flag and pushes the new state to every row through the adapter.
                allChecked = !allChecked;
                if (allChecked) {
                    all_iv.setImageResource(R.drawable.check_select);
                    adapter.selectAll();
                } else {
                    all_iv.setImageResource(R.drawable.check_unselect);
                    adapter.deselectAll();
                }
            }
        });
        /**
         * 申购
         */
        btn_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The extra warning dialog appears only for flag 8627 when a ticked row has type
                // "3"; its confirm button then runs the same submitSubscription.
                if (holdKcbzzFrame() && AppConfig.getFlag() == 8627) {
                    showConfirmDialog();
                } else {
                    submitSubscription();
                }
            }
        });

        // The header starts unticked; the account reply later sets allChecked to true.
        allChecked = false;
        all_iv.setImageResource(R.drawable.check_unselect);
    }

    /**
     * 根据当前可转债的申购信息提交订单
     */
    private void submitSubscription() {
        // agreementChecked is true by default and becomes false only when showTip sets up a tick
        // box, so without that box the check passes.
        if (!agreementChecked) {
            showMessageDialog("提示", "请阅读协议并打勾");
            return;
        }
        List<StockBatchEntrust> postList = new ArrayList<StockBatchEntrust>();
        DialogModel contentModelForDialog = DialogModel.create();
        StringBuilder sb = new StringBuilder();
        // Each ticked row becomes an order and a dialog line of its name against its code and
        // quantity. For example, two ticked rows give two orders and two table lines.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).ischecked()) {
                postList.add(list.get(i));
                contentModelForDialog.add(list.get(i).getName(), list.get(i).getCode() + "    " + list.get(i).getNum());
            }
        }
        // With nothing ticked a toast is shown instead of a dialog and nothing is sent.
        if (postList.size() == 0) {
            showToast("请勾选申购项！");
            return;
        }

        // Flag 8659 puts an extra tip above the closing question.
        if (AppConfig.getFlag() == 8659) {
            sb.append(getString(R.string.trade_newstock_special_tip));
            sb.append("\n");
        }
        sb.append("\n是否确认申购?");

        showSubscribeConfirm(contentModelForDialog.getTableList(), sb.toString(), postList);
    }

    /**
     * 展示提示的确定弹框
     */
    private void showConfirmDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        String holderCode = "";
        // getRiskNotice may return plain text or a config array. Non-empty text is shown between
        // blank lines. Only an array of exactly four entries sets a protocol, with entries 2 and 3
        // read as "1" flags. Any other result leaves the text empty.
        Object object = TradeUtils.getRiskNotice(getActivity(), 0);
        if (object instanceof String) {
            holderCode = (String) object;
            if (!TextUtils.isEmpty(holderCode)) {
                holderCode = "\n" + holderCode + "\n";
            }
        } else if (object instanceof String[]) {
            String[] config = (String[]) object;
            if (config.length == 4) {
                confirmDialog.setProtocol(config[0], config[1], config[2].equals("1"), config[3].equals("1"));
            }
        }
        confirmDialog.setTitle("提示信息");
        confirmDialog.setContentText(holderCode);
        confirmDialog.setContentWarning(true);
        // Confirming goes on to submitSubscription, so the agreement check and the empty-selection
        // check still apply.
        confirmDialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {

            @Override
            public void onListener() {
                submitSubscription();
            }
        });

        confirmDialog.setCancelButton(getString(R.string.cancel), null);
        confirmDialog.setCancelable(false);
        confirmDialog.showIn(getActivity());
    }

    @Override
    public void loadData() {
        // loadData can be called before onCreateView, so it refreshes only once rootView is set.
        if (rootView != null) {
            refreshData();
        }
    }

    /**
     * Called from handleResponse after each list load to query per-row holder data. It joins the
     * account type and code of every row, ticked or not, into comma lists. For example, rows (X,
     * c1) and (Y, c2) give "X,Y" and "c1,c2".
     */
    public void onUserInvisible() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // An empty list sends two empty strings.
        String stock_account = "";
        String stockCode = "";
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                stock_account = list.get(i).getAccountType();
                stockCode = list.get(i).getCode();
            } else {
                stock_account = stock_account + "," + list.get(i).getAccountType();
                stockCode = stockCode + "," + list.get(i).getCode();
            }
        }
        TradePacket requestBondAccountPacket = TradeUtils.createPacket("22028");
        requestBondAccountPacket.setValue("1021", stock_account);
        requestBondAccountPacket.setValue("1036", stockCode);
        requestBondAccountPacket.setValue("1026", "1");
        requestHolderBondAccount = new TradeRequest(new CryptoPacket[]{new CryptoPacket(requestBondAccountPacket.toBytes())});
        registRequestListener(requestHolderBondAccount);
        sendRequest(requestHolderBondAccount, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent. Views are then bound, listeners and broker tweaks applied,
        // and the first list query sent before onViewReady.
        rootView = inflater.inflate(R.layout.trade_con_entrust_onekey, null);
        bindViews(rootView);
        setupListeners();
        setupBrokerViews();
        requestList();
        super.onViewReady();
        return rootView;
    }


    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        if (response != null) {
            // Every reply is cast to TradeResponse2 and its payload parsed once, then routed by
            // which stored request it answers.
            TradePacket tradeResp = TradePacket.parse((((TradeResponse2) response).getTradePack().getPayload()));
            int count;
            String errstr, value;
            if (request == requestList) {
                if (tradeResp.isSuccess()) {
                    count = tradeResp.getRowCount();
                    // An empty result shows the empty view and leaves list and adapter as they
                    // were.
                    if (count == 0) {
                        noData();
                        return;
                    }
                    // The outside refresh listener is called only when it is set and when that
                    // lookup on tradeType returns 1.
                    if (refreshListener != null && TradeUtils.getIntValue(TradeUtils.tradeType + "", TradeConstants.tradeTypeCode) == 1) {
                        refreshListener.onRefresh();
                    }
                    // showContent may also run showTip, which can reset the agreement tick.
                    showContent();
                    list.clear();
                    StockBatchEntrust stock;
                    for (int i = 0; i < count; i++) {
                        stock = new StockBatchEntrust();

                        // Each column is read by field id for row i, passed through
                        // Functions.nonNull and stored; 6001 is the type that holdKcbzzFrame tests
                        // for "3".
                        value = tradeResp.getString(i, "6001");
                        value = Functions.nonNull(value);
                        stock.setType(value);

                        value = tradeResp.getString(i, "1037");
                        value = Functions.nonNull(value);
                        stock.setName(value);

                        value = tradeResp.getString(i, "1036");
                        value = Functions.nonNull(value);
                        stock.setCode(value);

                        value = tradeResp.getString(i, "1116");
                        value = Functions.nonNull(value);
                        stock.setPrice(value);

                        value = tradeResp.getString(i, "1021");
                        value = Functions.nonNull(value);
                        stock.setAccountType(value);

                        value = tradeResp.getString(i, "2323");
                        value = Functions.nonNull(value);
                        stock.setAvanum(value);

                        value = tradeResp.getString(i, "2420");
                        value = Functions.nonNull(value);
                        stock.setUpperLimit(value);

                        value = tradeResp.getString(i, "2418");
                        value = Functions.nonNull(value);
                        stock.setLowerLimit(value);

                        // Each new row starts ticked, with its quantity equal to the available
                        // amount from 2323.
                        stock.setNum(stock.getAvanum());
                        stock.setIschecked(true);
                        list.add(stock);
                    }
                    // The account query is chained here so it carries the codes just loaded; the
                    // adapter is built or updated only when that reply comes.
                    onUserInvisible();
                } else {
                    // A failed query shows the server message and the empty view.
                    errstr = tradeResp.getMessage();
                    showToast(errstr);
                    noData();
                }
            } else if (request == requestHolderBondAccount) {
                // Field 6203 of the first row is split on commas and handed to the adapter as its
                // quantities; for example, "10,20" gives {"10","20"}.
                String[] holderBondAccounts = Functions.nonNull(tradeResp.getString(0, "6203")).split(",");
                if (adapter == null) {
                    adapter = new BatchEntrustAdapter(list, getActivity());
                    // When the adapter reports all rows ticked, the header icon turns selected and
                    // selectAll runs. Otherwise only the flag and icon change, and rows keep their
                    // ticks.
                    adapter.setSelectAllListener(new BatchEntrustAdapter.SelectAllListener() {
                        @Override
                        public void onAllCheckedChanged(boolean b) {
                            allChecked = b;
                            if (allChecked) {
                                all_iv.setImageResource(R.drawable.check_select);
                                adapter.selectAll();
                            } else {
                                all_iv.setImageResource(R.drawable.check_unselect);
                            }
                        }
                    });
                    adapter.setQuantities(holderBondAccounts);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setQuantities(holderBondAccounts);
                    adapter.notifyDataSetChanged();
                }
                // After every account reply all rows are ticked again, whatever the user chose
                // before.
                allChecked = true;
                adapter.selectAll();
            } else if (request == requestSubscribe) {
                if (tradeResp.isSuccess()) {
                    count = tradeResp.getRowCount();
                    // A successful reply with no rows shows nothing and does not reload.
                    if (count == 0) {
                        return;
                    }
                    String stkcode, stkname, action, resultTip = "";
                    SpannableStringBuilder ssb = new SpannableStringBuilder("");
                    // Row i is labelled with listStock entry i. Field 6146 gives the outcome, and
                    // 6147 gives the failure reason or the entrust number. Rows with any other
                    // outcome value add no text.
                    for (int i = 0; i < count; i++) {
                        stkcode = listStock.get(i).getCode();
                        stkname = listStock.get(i).getName();

                        action = tradeResp.getString(i, "6146");
                        errstr = tradeResp.getString(i, "6147");
                        if (action.equals("0")) {
                            String msg = stkname + "(" + stkcode + ") 申购失败\n原因：" + errstr + "\n";
                            ssb.append(msg);
                            // resultTip grows by the same text as ssb, so its length marks where
                            // the new message starts. With a first message of 30 chars, the second
                            // span runs from 30 to 30 plus its own length.
                            ssb.setSpan(new ForegroundColorSpan(Color.RED), resultTip.length(), resultTip.length() + msg.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            resultTip = resultTip + msg;
                        } else if (action.equals("1")) {
                            String msg = stkname + "(" + stkcode + ") 申购成功\n委托编号：" + errstr + "\n";
                            ssb.append(msg);
                            // Successes are coloured blue, failures red.
                            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4691ee")), resultTip.length(), resultTip.length() + msg.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            resultTip = resultTip + msg;
                        }
                    }
                    showResultDialog(ssb);
                    // The list reloads after the dialog is shown, so rows and quantities follow
                    // the submission.
                    refreshData();
                } else {
                    // On failure the whole message is the server text, so start is 0 and the red
                    // span covers all of it.
                    errstr = tradeResp.getMessage();
                    String msg = "" + errstr;
                    int start = msg.indexOf(errstr);
                    SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
                    ssb.setSpan(new ForegroundColorSpan(Color.RED), start, start + errstr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    showResultDialog(ssb);
                }
            }
        }
    }

    private void showContent() {
        llContent.setVisibility(View.VISIBLE);
        ll_none.setVisibility(View.GONE);
        // The tip row is set up only when AppConfig allows it, and this runs again on every
        // non-empty load.
        if (AppConfig.isSupportKcbkzzTip()) {
            showTip();
        }
    }

    /**
     * Tip settings, filled by showTip from the TIP_JSON preference or from string resources.
     */
    String tipConfigTitle = null, tipConfigContent = null;
    /**
     * Gate checked in submitSubscription. It is true unless showTip shows a tick box and the user
     * has neither ticked it nor opened the tip.
     */
    boolean agreementChecked = true;

    boolean tipConfigDirect = false;// true：直接跳链接，false：弹框
    boolean tipConfigRb = false;// true: 有打勾按钮，false：无打勾按钮

    private void showTip() {
        // The stored value is read as an array whose first object holds data.kcbkzz, an array of
        // entries with flag, info, value, config and rb. An entry with flag "xzsg" supplies
        // content, title and the two switches, and if several match, the last one wins.
        String tipJson = AppPreferences.getInstance(getActivity()).getString("TIP_JSON");
        if (TextUtils.isEmpty(tipJson)) {
            tipConfigContent = getResources().getString(R.string.kcbkzz_sg_tip);
            tipConfigTitle = getResources().getString(R.string.kcbkzz_title);
            tipConfigDirect = tipConfigRb = false;
        }
        try {
            JSONArray ja = new JSONArray(tipJson);
            JSONObject jsonObject = ja.getJSONObject(0);
            JSONObject jsonArray = jsonObject.getJSONObject("data");
            JSONArray jsonArray2 = jsonArray.getJSONArray("kcbkzz");
            for (int i = 0; i < jsonArray2.length(); i++) {
                if (jsonArray2.getJSONObject(i).getString("flag").equals("xzsg")) {
                    tipConfigContent = jsonArray2.getJSONObject(i).getString("info");
                    tipConfigTitle = jsonArray2.getJSONObject(i).getString("value");
                    tipConfigDirect = jsonArray2.getJSONObject(i).getString("config").equals("1");
                    tipConfigRb = jsonArray2.getJSONObject(i).getString("rb").equals("1");
                }
            }
        } catch (Exception e) {
            tipConfigContent = getResources().getString(R.string.kcbkzz_sg_tip);
            tipConfigTitle = getResources().getString(R.string.kcbkzz_title);
            tipConfigDirect = tipConfigRb = false;
            Functions.logException(e);
        }

        /**
         * 可转债申购显示提示文案
         */
        ll_kcbzztip.setVisibility(View.VISIBLE);
        // With a tick box, the agreement is reset to unticked each time this runs, and tapping the
        // box toggles it.
        if (tipConfigRb) {
            img_kcbzz_hint.setBackgroundResource(R.drawable.check_unselect);
            agreementChecked = false;
            if (agreementChecked) {
                img_kcbzz_hint.setImageDrawable(getResources().getDrawable(R.drawable.check_select));
            } else {
                img_kcbzz_hint.setImageDrawable(getResources().getDrawable(R.drawable.check_unselect));
            }
            img_kcbzz_hint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (agreementChecked) {
                        agreementChecked = false;
                        img_kcbzz_hint.setImageDrawable(getResources().getDrawable(R.drawable.check_unselect));
                    } else {
                        agreementChecked = true;
                        img_kcbzz_hint.setImageDrawable(getResources().getDrawable(R.drawable.check_select));
                    }
                }
            });
        } else {
            // Without a tick box, the agreement counts as given and the icon is a plain mark.
            agreementChecked = true;
            img_kcbzz_hint.setBackgroundResource(R.drawable.gantanhao);
        }
        tv_kcbzz_hint.setText(tipConfigTitle);
        tv_kcbzz_hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In direct mode the content is sent as a url with type "1". Otherwise title and
                // content go as text with type "0".
                if (tipConfigDirect) {
                    Intent intent1 = new Intent(getActivity(), FullScreenDialogActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("type", "1");
                    bundle1.putString("nexturl", tipConfigContent);
                    intent1.putExtras(bundle1);
                    getActivity().startActivity(intent1);
                } else {
                    Intent intent = new Intent(getActivity(), FullScreenDialogActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "0");
                    bundle.putString("title", tipConfigTitle);
                    bundle.putString("content", tipConfigContent);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
                // Opening the tip also ticks the agreement when a tick box is in use.
                if (tipConfigRb) {
                    agreementChecked = true;
                    img_kcbzz_hint.setImageDrawable(getResources().getDrawable(R.drawable.check_select));
                }
            }
        });
    }

    @Override
    public void onFailure() {
        // Called by AppropriatenessFlow when its check cannot finish; this path only shows an
        // alert and sends no order.
        showAlert("网络或接口异常，适当性检查中断");
    }

    @Override
    public void show() {
        // Each time the screen is shown after creation, the list reloads.
        super.show();
        if (rootView != null) {
            refreshData();
        }
    }

    protected void showMessageDialog(String title, String content) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(title);
        confirmDialog.setContentText(content);
        confirmDialog.setConfirmButton("确认", null);
        confirmDialog.showIn(getActivity());
    }

    ///////////////////////////////// 适当性检查////////////////////////////////////////////
    private List<StockBatchEntrust> pendingEntrusts;

    @Override
    public void onResult(String level) {
        submitOrders(pendingEntrusts, level);
    }

    private void showSubscribeConfirm(final ArrayList<String[]> contentList, String tip, final List<StockBatchEntrust> orders) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle("可转债申购信息确认");
        confirmDialog.setListData(contentList);
        confirmDialog.setContentText(tip);
        confirmDialog.setConfirmButton("申购", new ConfirmDialog.ConfirmListener() {

            @Override
            public void onListener() {
                // The flow runs first only with the new appropriateness setting and flag 8650. The
                // orders are stored so onResult can send them; otherwise they are sent at once
                // with no risk level.
                if (AppConfig.isNewAppropriateness() && AppConfig.getFlag() == 8650) {
                    pendingEntrusts = orders;
                    AppropriatenessFlow.getInstance().start(getActivity(), ConvertibleBondSubscribeScreen.this, null, null, null, "31", "1", "0");
                } else {
                    submitOrders(orders, null);
                }
            }
        });
        confirmDialog.setCancelButton(getString(R.string.cancel), null);
        confirmDialog.setCancelable(false);
        confirmDialog.showIn(getActivity());
    }

    private void submitOrders(List<StockBatchEntrust> listBuilding, String riskLevel) {
        int functionID;
        // 18402 when tradeType is 1, else 18400, mirroring the list query.
        functionID = (TradeUtils.tradeType == 1) ? 18402 : 18400;
        int stkTrdType = 0;
        // stkTrdType becomes 1 if any account row for the current tradeType carries
        // TradeConstants.tradeTypeCode in its second column. It then decides how each holder code
        // is looked up.
        if (UserSession.tradeAccounts != null) {
            for (int i = 0; i < UserSession.tradeAccounts.length; i++) {
                String tmpMarketId = "" + TradeUtils.tradeType;
                if (UserSession.tradeAccounts[i][0].equals(tmpMarketId)) {
                    UserSession.getInstance();
                    String trdType = UserSession.tradeAccounts[i][1];
                    if (trdType.equals(TradeConstants.tradeTypeCode)) {
                        stkTrdType = 1;
                    }
                }
            }
        }
        TradePacket requestBondPacket = TradeUtils.createPacket("" + functionID);
        // One packet carries all orders. The row count is set first, each row is written between
        // startRow and endRow, and finishRows closes with the same count.
        int submitKcbzzcount = listBuilding.size();
        requestBondPacket.setRowCount(submitKcbzzcount);
        for (int i = 0; i < submitKcbzzcount; i++) {
            String holderBondAccount = listBuilding.get(i).getAccountType();
            String holderCode;
            // The holder code comes from getAltHolderCode when stkTrdType is set, else from
            // getAccountByMarket, both keyed by the row's account type.
            if (stkTrdType != 0) {
                holderCode = TradeUtils.getAltHolderCode(holderBondAccount);
            } else {
                holderCode = TradeUtils.getAccountByMarket(holderBondAccount);
            }
            requestBondPacket.startRow(i);
            requestBondPacket.setRowValue("1021", holderBondAccount);
            requestBondPacket.setRowValue("1019", holderCode);
            requestBondPacket.setRowValue("1036", listBuilding.get(i).getCode()); // 代码
            requestBondPacket.setRowValue("1041", listBuilding.get(i).getPrice());// 价格
            requestBondPacket.setRowValue("1040", listBuilding.get(i).getNum());// 委托数量
            requestBondPacket.setRowValue("2315", "4");
            // The risk level field is added under the same condition that started the flow; on the
            // other path riskLevel is null and is not written.
            if (AppConfig.isNewAppropriateness() && AppConfig.getFlag() == 8650) {
                requestBondPacket.setRowValue("6225", riskLevel);
            }
            requestBondPacket.endRow(i);
        }
        requestBondPacket.finishRows(submitKcbzzcount);
        // Kept so the reply handler can name each result row.
        listStock = listBuilding;
        requestSubscribe = new TradeRequest(new CryptoPacket[]{new CryptoPacket(requestBondPacket.toBytes())});
        registRequestListener(requestSubscribe);
        sendRequest(requestSubscribe, true);
    }

    /**
     * Shows the coloured per-row result text with a single button.
     */
    private void showResultDialog(SpannableStringBuilder errorMsg) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle("申购结果");
        confirmDialog.setContentSpan(errorMsg);
        confirmDialog.setCancelable(false);
        confirmDialog.setConfirmButton("好的", null);
        confirmDialog.showIn(getActivity());
    }

    OnRefreshListener refreshListener;

    /**
     * The listener is notified on list loads that pass the check in handleResponse.
     */
    public void setRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void onError(String level) {
    }

    /**
     * Callback for a holder that needs to know when a list load has passed that check.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }
}
