/*
 * Shows a bond-list filter popup whose choices are loaded from the network each time it opens.
 * showPop displays the window and a loading dialog, then sends a protocol-3361 request with this
 * popup as the listener. handleResponse parses the reply and setData marks items selected from the
 * last committed choice stored in preferences before filling the adapter. Confirm collects one
 * selected item per choose type, stores it as JSON and hands it to the listener; reset clears the
 * stored JSON and notifies the listener. Every network outcome closes the loading dialog.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.ui.model.stock.bond.Bond3361;
import com.android.dazhihui.ui.model.stock.bond.BondFilterItem;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.bond.adapters.BondListFilterPopAdapter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.JsonUtil;
import com.android.dazhihui.util.AppPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BondListFilterPop extends PopupWindow implements ResponseListener {

    private static final String TAG = "BondListFilterPop==>";
    public static final String BOND_CHOOSE_RESULT_KEY = "BOND_CHOOSE_RESULT_KEY";

    private BaseActivity baseActivity;

    private final View mRootView;
    private final BondListFilterPopAdapter bondListFilterPopAdapter;
    private LinearLayout llRoot;

    /**
     * Result of the last confirm, keyed by each item's choose type, so at most one item is kept
     * per type.
     */
    private Map<Integer, BondFilterItem> chooseList = new HashMap<>();
    private TextView btnCommit;
    private TextView btnReset;

    public BondListFilterPop(Activity activity) {
        super(activity);
        baseActivity = (BaseActivity) activity;
        WindowManager wm = activity.getWindowManager();
        // The height is 80% of the display height. For example, a 2000px display gives 1600px.
        setHeight((int) (wm.getDefaultDisplay().getHeight() * 0.8));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // Paired with setOutsideTouchable and setFocusable; a PopupWindow needs a background for
        // taps outside to dismiss it.
        ColorDrawable dw = new ColorDrawable(0xFF000000);
        setBackgroundDrawable(dw);
        mRootView = LayoutInflater.from(activity).inflate(R.layout.dialog_bond_list_filter, null, false);
        setContentView(mRootView);
        llRoot = mRootView.findViewById(R.id.ll_root);

        btnCommit = mRootView.findViewById(R.id.tv_confirm);
        btnReset = mRootView.findViewById(R.id.tv_reset);
        btnReset.setTextColor(baseActivity.getResources().getColor(AppConfig.getInstance().getLookFace() == LookFace.BLACK ? R.color.white : R.color.text_color));
        btnReset.setBackground(baseActivity.getResources()
                .getDrawable(AppConfig.getInstance().getLookFace() == LookFace.BLACK ? R.drawable.shape_bond_list_filter_content_unsel_bg_black : R.drawable.bond_list_filter_dialog_bottom_left_tab_bg_white));

        RecyclerView refreshList = (RecyclerView) mRootView.findViewById(R.id.refresh_list);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(activity);
        refreshList.setLayoutManager(linearLayoutManager2);
        bondListFilterPopAdapter = new BondListFilterPopAdapter(activity);
        refreshList.setAdapter(bondListFilterPopAdapter);


        initLookFace();
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is rebuilt from scratch on every confirm, so choices deselected since
                // the last commit are dropped.
                chooseList.clear();
                List<BondFilterItem> data = bondListFilterPopAdapter.getData();
                int size = data.size();
                for (int i = 0; i < size; i++) {
                    List<BondFilterItem> itemList = data.get(i).getItemList();
                    if (itemList != null) {
                        int itemSize = itemList.size();
                        for (int j = 0; j < itemSize; j++) {
                            if (itemList.get(j).isSelected()) {
                                // A later selected item with the same choose type replaces an
                                // earlier one. For example, two selected items of type 2 leave
                                // only the second in the map.
                                chooseList.put(itemList.get(j).getChooseType(), itemList.get(j));
                            }
                        }
                    }
                }
                // Saving, notifying and dismissing all happen only when a listener is set. Without
                // one, the click just refills chooseList.
                if (onChooseListener != null) {
                    AppPreferences.getInstance(baseActivity).putString(BOND_CHOOSE_RESULT_KEY, JsonUtil.toJson(chooseList));//保存,以便下次记录上次选项的筛选条件
                    onChooseListener.onCommit(chooseList);
                    dismiss();
                }
            }
        });
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty string is treated in setData as "nothing saved", so the next load falls
                // back to the default selection.
                AppPreferences.getInstance(baseActivity).putString(BOND_CHOOSE_RESULT_KEY, "");//清空
                if (onChooseListener != null) {
                    onChooseListener.onReset();
                }
                dismiss();

            }
        });
    }

    private void initLookFace() {

        LookFace face = AppConfig.getInstance().getLookFace();
        // Only BLACK and WHITE set a background; any other face leaves the layout's own.
        if (mRootView != null && face != null) {
            switch (face) {
                case BLACK:
                    llRoot.setBackgroundResource(R.color.theme_black_header_bg);
                    break;
                case WHITE:
                    llRoot.setBackgroundResource(R.color.white);
                    break;
                default:
                    break;
            }
        }
    }

    private void setData(Bond3361 b) {
        List<BondFilterItem> mData = b.bondFilterItems;
        Map<Integer, BondFilterItem> lastChooseList = null;
        try {
            String chooseListJson = AppPreferences.getInstance(baseActivity).getString(BOND_CHOOSE_RESULT_KEY);
            if (mData != null) {
                if (!TextUtils.isEmpty(chooseListJson)) {
                    // The saved map is restored only when the stored string is non-empty. A parse
                    // failure lands in the catch, and the adapter is still filled below.
                    lastChooseList = (Map<Integer, BondFilterItem>) JsonUtil.fromJson(chooseListJson, new TypeToken<HashMap<Integer, BondFilterItem>>() {
                    }.getType());//取出上次选项的筛选条件
                }
                for (int i = 0; i < mData.size(); i++) {
                    List<BondFilterItem> itemList = mData.get(i).getItemList();
                    if (itemList != null) {
                        for (int j = 0; j < itemList.size(); j++) {
                            int type = itemList.get(j).getChooseType();
                            if (lastChooseList != null) {
                                BondFilterItem bondFilterItem = lastChooseList.get(type);
                                // With a saved map, an item is selected exactly when the saved
                                // entry for its choose type has the same id; all other items are
                                // deselected.
                                itemList.get(j).setSelected(bondFilterItem != null && bondFilterItem.getId() == itemList.get(j).getId());
                            } else {
                                // With nothing saved, items titled "全部" are selected and the rest
                                // keep their parsed selection state.
                                if (TextUtils.equals(itemList.get(j).getTitle(), "全部")) {
                                    itemList.get(j).setSelected(true);
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The loading dialog shown by showPop is closed before the list appears.
        if (baseActivity != null && baseActivity instanceof BaseActivity) {
            baseActivity.getDzhLoadingDialog().dismiss();
        }
        if (bondListFilterPopAdapter != null) {
            bondListFilterPopAdapter.setNewData(b.bondFilterItems);
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        ResponsePacket result = (ResponsePacket) response;
        // Only protocol 3361 is handled; other replies are ignored.
        switch (result.getPayload().protocol) {
            case 3361:
                Functions.log(TAG, "债券筛选弹窗请求成功");
                Bond3361 b = Bond3361.parse3361(result);
                setData(b);
                break;
            default:
                break;
        }

    }

    @Override
    public void handleTimeout(NetRequest request) {
        // Closes the loading dialog so it doesn't stay up when no data arrives; netException does
        // the same.
        if (baseActivity != null && baseActivity instanceof BaseActivity) {
            baseActivity.getDzhLoadingDialog().dismiss();
        }
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        if (baseActivity != null && baseActivity instanceof BaseActivity) {
            baseActivity.getDzhLoadingDialog().dismiss();
        }
    }

    public void setOnChooseListener(OnChooseListener listener) {
        onChooseListener = listener;
    }

    private OnChooseListener onChooseListener;

    public interface OnChooseListener {
        void onCommit(Map<Integer, BondFilterItem> chooseList);

        void onReset();
    }

    /**
     * The popup appears first with its old content. The adapter is refilled only once the 3361
     * reply reaches handleResponse.
     */
    public void showPop(View parent) {
        showAsDropDown(parent, 0, 0);
        update();

        if (baseActivity != null && baseActivity instanceof BaseActivity) {
            baseActivity.getDzhLoadingDialog().show();
        }
        BatchRequest batchRequest = new BatchRequest();
        // The request carries a single long value and a tag.
        PacketWriter writer = new PacketWriter(3361);
        writer.writeLong(0xFFL);
        writer.setTag("3361 筛选弹窗请求");
        batchRequest.addPacket(writer);
        batchRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(batchRequest);
    }

}
