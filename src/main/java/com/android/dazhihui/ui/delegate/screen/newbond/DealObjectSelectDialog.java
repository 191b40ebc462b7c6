/*
 * Bottom-sheet dialog that fetches BondRecord deal objects, lists them, and passes the records the
 * user has marked back through SelectCallback. Every onResume sends a 13138 request. Its reply
 * replaces the contents of dealObjects, which DealObjectAdapter shares by reference, and the new
 * rows are sorted with BondRecordStore.sortQuotes. A record counts as chosen when its success flag
 * is true, and the optional top-20 checkbox sets those flags in bulk. Confirm delivers at most 20
 * chosen records and then closes the dialog. onCreateView must run before onResume so that the
 * list, adapter and progress bar exist when a reply arrives.
 */
package com.android.dazhihui.ui.delegate.screen.newbond;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.adapter.DealObjectAdapter;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.widget.ListDividerDecoration;
import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DealObjectSelectDialog extends DialogFragment {
    /**
     * Bundle keys written by newInstance and read in onCreate; ARG_PARAM1 carries the top-20
     * switch.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * When false, the top-20 checkbox is hidden; the value is also passed to the adapter.
     */
    public boolean top20Enabled;

    private DealObjectAdapter dealAdapter;
    private List<BondRecord> dealObjects;
    private SelectCallback selectCallback;
    private ProgressBar progressBar;
    /**
     * Kept so onDestroy can clear its packets; it stays null when the user is not logged in and
     * nothing was sent.
     */
    private TradeRequest request = null;

    public DealObjectSelectDialog() {
        setStyle(STYLE_NORMAL, R.style.real_name_dialog);
    }

    /**
     * Gathers every record whose success flag is set. With more than 20, a toast is shown and the
     * callback is not called. For example, 21 marked records give only the toast, while 20 or
     * fewer, including none, reach the callback.
     */
    private void submitSelected() {
        List<BondRecord> objs = new ArrayList<>();
        for (int i = 0; i < dealObjects.size(); i++) {
            if (dealObjects.get(i).success) {
                objs.add(dealObjects.get(i));
            }
        }
        if (objs.size() > 20) {
            ToastUtils.showShort("选择的交易对手已超过20个");
        } else {
            selectCallback.onSelected(objs);
        }
    }

    /**
     * Reached on reply, timeout, network error and from the 8-second fallback, so it can run
     * several times for one request; setting GONE again has no further effect.
     */
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /** 请求交易对手列表 */
    private void requestDealObjects() {
        // Without a login nothing is sent and the progress bar is never shown.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket packet = TradeUtils.createPacket("13138");
        // Two fixed "0" fields, followed by the current account and user name.
        packet.put("9030", "0");
        packet.put("9031", "0");
        packet.put("9032", TradeUtils.getAccount());
        packet.put("9034", TradeUtils.userName);
        // The packet's bytes go out wrapped in a single CryptoPacket.
        CryptoPacket[] cps = new CryptoPacket[]{new CryptoPacket(packet.getBytes())};
        request = new TradeRequest(cps);
        request.setListener(new ResponseListener() {
            @Override
            public void handleResponse(NetRequest request, NetResponse response) {
                // Hidden first, so the bar goes away whatever the reply holds.
                hideProgress();
                CryptoPacket packet = ((TradeResponse2) response).getTradePack();
                // If the connection check fails, the parsed reply is ignored and the list keeps
                // its old contents.
                boolean isBack = CryptoPacket.checkConnected(packet, getContext());
                TradePacket pkRet = TradePacket.parse(packet.getPayload());
                if (isBack) {
                    // A failed reply also leaves the current list as it is.
                    if (!pkRet.isSuccess()) {
                        return;
                    }

                    int count = pkRet.getRowCount();
                    // Each reply replaces the shown list, so an empty one clears it.
                    dealObjects.clear();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            BondRecord recordInfo = new BondRecord();
                            recordInfo.loadResponse(pkRet.getRows()[i]);
                            dealObjects.add(recordInfo);
                        }
                        // Sorted before the adapter refreshes, so this order is the order the
                        // top-20 checkbox counts in.
                        BondRecordStore.sortQuotes(dealObjects);
                    }
                    // Needed because the list was changed in place, and the adapter holds this
                    // same list.
                    dealAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void handleTimeout(NetRequest request) {
                hideProgress();
            }

            @Override
            public void netException(NetRequest request, Exception e) {
                hideProgress();
            }
        });
        // Shown before sending, so the hideProgress from even a fast reply comes after it.
        showProgressWithTimeout();
        NetworkManager.getInstance().sendRequest(request);
    }

    private void showProgressWithTimeout() {
        progressBar.setVisibility(View.VISIBLE);
        // Fallback: after 8 seconds the bar is hidden even if no callback has come; the request
        // itself is not cancelled.
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        }, 8_000);
    }

    /**
     * Checked marks indices 0 to 19 and clears the rest; unchecked clears every mark. With 25 rows
     * and checked, rows 0–19 become selected and rows 20–24 do not; with 12 rows, all 12 are
     * selected.
     */
    private void selectTop20(boolean checked) {
        for (int i = 0; i < dealObjects.size(); i++) {
            if (i < 20 && checked) {
                dealObjects.get(i).success = true;
            } else {
                dealObjects.get(i).success = false;
            }
        }
        dealAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle arg) {
        // requestFeature must run before super.onActivityCreated, where DialogFragment places its
        // content view into the dialog; requesting a window feature after content has been added
        // throws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(arg);
        getDialog().setCanceledOnTouchOutside(false);

        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度占满屏幕
        // The dialog is full width, pinned to the bottom and half the screen high, e.g. 960 pixels
        // on a 1920-pixel screen.
        lp.height = com.blankj.utilcode.util.ScreenUtils.getScreenHeight() / 2;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read in onCreate, which runs before onCreateView, so the checkbox visibility and the
            // adapter both see it.
            top20Enabled = getArguments().getBoolean(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.dialog_select_deal_object, container, false);
        CheckBox cbTop20 = contentView.findViewById(R.id.cb_top20);
        // A hidden checkbox keeps its listener but cannot be toggled by the user.
        if (!top20Enabled) {
            cbTop20.setVisibility(View.GONE);
        }
        cbTop20.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectTop20(isChecked);
            }
        });
        contentView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback nothing is submitted, but the dialog closes in every case,
                // including when submitSelected only showed the over-20 toast.
                if (selectCallback != null) {
                    submitSelected();
                }
                dismiss();
            }
        });
        progressBar = contentView.findViewById(R.id.pb_loading);
        contentView.findViewById(R.id.btn_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coming back from this screen resumes the dialog, and onResume then reloads the
                // list so the edits show.
                DealObjectEditActivity.start(getContext());
            }
        });
        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Created here, before onResume sends the first request, and shared with the adapter, so
        // replies only mutate it.
        dealObjects = new ArrayList<>();
        RecyclerView list = contentView.findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayout.VERTICAL));
        dealAdapter = new DealObjectAdapter(dealObjects, top20Enabled);
        list.setAdapter(dealAdapter);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (request != null) {
            // Only a dialog that actually sent a request has packets to clear.
            request.clearPackets();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refetches; a successful reply creates new records, so any marks the user had
        // set are lost.
        requestDealObjects();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DealObjectSelectDialog.
     */
    public static DealObjectSelectDialog newInstance(boolean param1, String param2) {
        // Arguments survive re-creation of the fragment, so onCreate restores top20Enabled from
        // them.
        DealObjectSelectDialog fragment = new DealObjectSelectDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Held only in a field and not in the arguments, so a fragment re-created by the system has no
     * callback until this is called again; confirm then only dismisses.
     */
    public void setSelectCallback(SelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    public interface SelectCallback {

        /**
         * Receives the marked records: never more than 20, and possibly an empty list.
         */
        void onSelected(List<BondRecord> objs);
    }
}
