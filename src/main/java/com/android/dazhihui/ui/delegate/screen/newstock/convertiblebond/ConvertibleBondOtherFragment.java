/*
 * Shows a list of further convertible-bond actions, chosen by trade type, and handles taps on
 * them. Most items open NewStockFragmentActivity with a bundle holding the item title and id
 * values for the trade type. Two items open ReSaleActivity, and one asks for confirmation before
 * sending a trade packet to unfreeze funds. The response, timeout and network-error callbacks each
 * report their outcome in a result dialog.
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;

public class ConvertibleBondOtherFragment extends DelegateFragment {
    /**
     * Stored in onAttach and used later for string lookups in the tap handler and in the dialogs.
     */
    private Context context;
    private String[] menuItems;
    private View rootView;
    public ListView listView;
    public ChildTextAdapter adapter;
    /**
     * Kept so that handleResponse can tell the unfreeze reply apart from other requests.
     */
    private TradeRequest queryRequest;
    /**
     * Sent as field 1552 of the unfreeze packet. getOtherMenuItems sets it to "1" when the trade
     * type is not 0.
     */
    private String queryType = "0";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.trade_query_menu_layout, container, false);
        this.listView = (ListView) this.rootView.findViewById(R.id.lv);
        // getOtherMenuItems runs here, and this also sets queryType before any unfreeze request
        // can be sent.
        this.adapter = new ChildTextAdapter(getActivity(), getOtherMenuItems());
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new MenuItemClickListener());
        return this.rootView;
    }

    private class MenuItemClickListener implements AdapterView.OnItemClickListener {
        private MenuItemClickListener() {
        }

        @Override // android.widget.AdapterView.OnItemClickListener
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Items are matched by the displayed text rather than by position, so the order of the
            // menu array does not matter. A title that matches nothing does nothing.
            String menuStr = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            Bundle bundle = new Bundle();
            Resources res = ConvertibleBondOtherFragment.this.getResources();
            // Every item gets type 8192 first. The ReSale branches overwrite this key with 0 or 1.
            bundle.putInt("type", 8192);
            if (menuStr.equals(res.getString(R.string.ConvertibleBondMenu_RGXX))) {
                if (TradeUtils.tradeType == 0) {
                    bundle.putInt("id_Mark", 12926);
                } else {
                    bundle.putInt("id_Mark", 12940);
                }
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", menuStr);
                ConvertibleBondOtherFragment.this.startScreen(NewStockFragmentActivity.class, bundle);
                return;
            }
            // This branch sets mark_type 4662 and no id_Mark, unlike the other
            // NewStockFragmentActivity branches.
            if (menuStr.equals(res.getString(R.string.ConvertibleBondMenu_ZQCX))) {
                bundle.putInt("mark_type", 4662);
                bundle.putString("name_Mark", menuStr);
                ConvertibleBondOtherFragment.this.startScreen(NewStockFragmentActivity.class, bundle);
                return;
            }
            if (menuStr.equals(res.getString(R.string.ConvertibleBondMenu_YXJ))) {
                if (TradeUtils.tradeType == 0) {
                    bundle.putInt("id_Mark", 18406);
                } else {
                    bundle.putInt("id_Mark", 18408);
                }
                bundle.putInt("mark_type", 2);
                bundle.putString("name_Mark", menuStr);
                ConvertibleBondOtherFragment.this.startScreen(NewStockFragmentActivity.class, bundle);
                return;
            }
            if (menuStr.equals(res.getString(R.string.ConvertibleBondMenu_PHCX))) {
                if (TradeUtils.tradeType == 0) {
                    bundle.putInt("id_Mark", 11148);
                } else {
                    bundle.putInt("id_Mark", 12510);
                }
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", menuStr);
                ConvertibleBondOtherFragment.this.startScreen(NewStockFragmentActivity.class, bundle);
                return;
            }
            if (menuStr.equals(res.getString(R.string.ConvertibleBondMenu_PSQYCX))) {
                if (TradeUtils.tradeType == 0) {
                    bundle.putInt("id_Mark", 12556);
                } else {
                    bundle.putInt("id_Mark", 12558);
                }
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", menuStr);
                ConvertibleBondOtherFragment.this.startScreen(NewStockFragmentActivity.class, bundle);
                return;
            }
            if (menuStr.equals(res.getString(R.string.ConvertibleBondMenu_ZG))) {
                bundle.putInt("type", 0);
                ConvertibleBondOtherFragment.this.startScreen(ReSaleActivity.class, bundle);
                return;
            }
            if (menuStr.equals(res.getString(R.string.ConvertibleBondMenu_HS))) {
                bundle.putInt("type", 1);
                ConvertibleBondOtherFragment.this.startScreen(ReSaleActivity.class, bundle);
            } else if (ConvertibleBondOtherFragment.this.context.getString(R.string.ConvertibleBondMenu_ZJJD).equals(menuStr)) {
                ConvertibleBondOtherFragment.this.showUnfreezeConfirm();
            }
        }
    }

    /**
     * The request is sent only from the confirm button. Cancelling or dismissing the dialog sends
     * nothing.
     */
    private void showUnfreezeConfirm() {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("确认是否进行全部解冻?");
        dialog.setContentText(this.context.getString(R.string.zjjd_confirm_tips));
        dialog.setCancelButton("取消", null);
        dialog.setConfirmButton("确定", () -> {
            dialog.dismiss();
            ConvertibleBondOtherFragment.this.sendUnfreezeRequest();
        });
        dialog.setCancelable(true);
        dialog.showIn(getActivity());
    }

    /**
     * Creates a packet of type 22164 with field 1026 set to 2 and the queryType field. The request
     * is stored and its listener registered before it is sent, so the reply reaches
     * handleResponse.
     */
    private void sendUnfreezeRequest() {
        TradePacket packet = TradeUtils.createPacket("22164");
        packet.setInt("1026", 2);
        packet.putField("1552", this.queryType);
        CryptoPacket[] requestData = {new CryptoPacket(packet.toBytes())};
        this.queryRequest = new TradeRequest(requestData);
        registRequestListener(this.queryRequest);
        sendRequest(this.queryRequest, true);
    }

    /**
     * Loads the list once and caches it in menuItems. Later calls return the cached list even if
     * the trade type has changed.
     */
    private String[] getOtherMenuItems() {
        if (this.menuItems == null) {
            if (TradeUtils.tradeType == 0) {
                this.menuItems = getResources().getStringArray(R.array.ConvertibleBondOtherMenu);
                this.queryType = "0";
            } else {
                this.menuItems = getResources().getStringArray(R.array.MarginConvertibleBondOtherMenu);
                this.queryType = "1";
            }
        }
        return this.menuItems;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // A null response is ignored.
        if (response == null) {
            return;
        }
        TradeResponse2 tradeResponse = (TradeResponse2) response;
        TradePacket packet = TradePacket.parse(tradeResponse.getTradePack().getPayload());
        // The payload is parsed for every response, but only the unfreeze request's reply opens a
        // dialog: the success string or the packet's error message.
        if (request == this.queryRequest) {
            if (packet.isSuccess()) {
                showResultDialog(this.context.getString(R.string.zjjd_success_message), true);
            } else {
                showResultDialog(packet.getErrorMessage(), false);
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        // Shows the failure dialog for any timed-out request, without checking which request it
        // was.
        showResultDialog("请求超时,稍后再试", false);
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
        showResultDialog("网络异常,稍后再试", false);
    }

    /**
     * Success sets the success title and icon. Failure shows only the failure title, and both
     * cases show the given message with a single dismiss button.
     */
    public void showResultDialog(String message, boolean success) {
        ConfirmDialog dialog = new ConfirmDialog();
        if (success) {
            dialog.setTitle("资金解冻成功");
            dialog.setSuccessIcon(true);
        } else {
            dialog.setTitle("资金解冻失败");
        }
        dialog.setContentText(message);
        dialog.setCancelButton("好的", null);
        dialog.setCancelable(true);
        dialog.showIn(getActivity());
    }
}
