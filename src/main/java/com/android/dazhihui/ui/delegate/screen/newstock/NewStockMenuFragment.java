/*
 * Shows the new-share business menu as a list and turns a tap on a row into either a screen launch
 * or a fund-unfreeze request. The menu strings are loaded once in getMenuNames, which also fixes
 * marketType from TradeUtils.marketFlag. The click listener matches the tapped row's text against
 * string resources and fills a Bundle with id_Mark, mark_type and name_Mark for the target screen.
 * The unfreeze row goes through a confirm dialog, then requestUnlockAll sends a trade packet and
 * keeps the request in unlockRequest so that handleResponse can tell its reply apart. Timeouts and
 * network errors reuse the same result dialog.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ReSaleActivity;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockFragmentActivity2;
import com.android.dazhihui.ui.delegate.screen.otc.TradeBrowser;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.AppConfig;

/**
 * 新股业务菜单
 */
public class NewStockMenuFragment extends DelegateFragment {
    private View rootView;
    /**
     * Captured in onAttach and used for getString in the unlock dialogs and in response handling,
     * so those paths need the fragment to be attached.
     */
    private Context context;
    public ListView menuListView;
    public ChildTextAdapter menuAdapter;
    /**
     * Cached menu titles, null until getMenuNames first runs; after that the array is reused and
     * marketFlag is not read again for it.
     */
    private String[] menuNames;
    /**
     * Market code sent in field 1552 of the unfreeze packet; it stays "0" until getMenuNames picks
     * "0" or "1" from TradeUtils.marketFlag.
     */
    private String marketType = "0";
    /**
     * Kept so handleResponse can match a reply to the unfreeze request by reference; each new
     * unfreeze request replaces it.
     */
    private TradeRequest unlockRequest;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_query_menu_layout, container, false);
        menuListView = (ListView) rootView.findViewById(R.id.lv);
        // getMenuNames runs here, so marketType is settled before any row can be clicked and any
        // unfreeze request built.
        menuAdapter = new ChildTextAdapter(getActivity(), getMenuNames());
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(new MenuItemClickListener());

        // Makes the list fill its parent with no margins, replacing whatever layout parameters the
        // inflated layout gave it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        menuListView.setLayoutParams(params);

        return rootView;
    }

    /**
     * Routes a tapped row by its displayed text rather than its position, so the order of the menu
     * array can change without touching this code; text that matches no branch does nothing.
     */
    private class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override // android.widget.AdapterView.OnItemClickListener
        public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
            // Reads the label from the row view itself, which relies on the ChildTextAdapter row
            // layout containing child_tv.
            String temp = ((TextView)arg1.findViewById(R.id.child_tv)).getText().toString();
            Bundle bundle = new Bundle();
            Resources resources = getResources();
            if (temp.equals(resources.getString(R.string.NewStockMenu_RGXX))) {
                // A marketFlag of 0 selects the first id and any other value the second; the same
                // split repeats in the branches below.
                if (TradeUtils.marketFlag == 0) {
                    bundle.putInt("id_Mark", 12926);//12926
                } else {
                    bundle.putInt("id_Mark", 12940);
                }
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", resources.getString(R.string.NewStockMenu_RGXX));
                startScreen(NewStockFragmentActivity.class, bundle);
            } else if (temp.equals(resources.getString(R.string.NewStockMenu_ZQCX))) {
                // Under app flag 8661 the bond query opens NewStockFragmentActivity2 with
                // mark_type 4354 and no id_Mark; otherwise the older screen gets a
                // market-dependent id.
                if (AppConfig.getFlag() == 8661) {
                	bundle.putString("name_Mark", getString(R.string.TradeQueryMenu_ZQ));
                    bundle.putInt("mark_type", 4354);
                    startScreen(NewStockFragmentActivity2.class, bundle);
				}else{
                	if (TradeUtils.marketFlag == 0) {
    					bundle.putInt("id_Mark", 12024);
    				} else {
    					bundle.putInt("id_Mark", 12522);
    				}
    				bundle.putInt("mark_type", 4663);
    				bundle.putString("name_Mark", resources.getString(R.string.NewStockMenu_ZQCX));
                	startScreen(NewStockFragmentActivity.class, bundle);
                }
            } else if (temp.equals(resources.getString(R.string.NewStockMenu_YXJ))) {
                if (TradeUtils.marketFlag == 0) {
                    bundle.putInt("id_Mark", 18406);
                } else {
                    bundle.putInt("id_Mark", 18408);
                }
                bundle.putInt("mark_type", 2);
                bundle.putString("name_Mark", resources.getString(R.string.NewStockMenu_YXJ));
                startScreen(NewStockFragmentActivity.class, bundle);
            } else if (temp.equals(resources.getString(R.string.NewStockMenu_PHCX))) {
            	// The SUPPORT_NEW_NEWSTOCK resource switch sends the allotment query to
            	// NewStockFragmentActivity2 with mark_type 4353 and no id_Mark.
            	if (getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
					bundle.putString("name_Mark", getString(R.string.TradeQueryMenu_PH));
					bundle.putInt("mark_type", 4353);
					startScreen(NewStockFragmentActivity2.class, bundle);
				} else {
					if (TradeUtils.marketFlag == 0) {
						bundle.putInt("id_Mark", 11148);
					} else {
						bundle.putInt("id_Mark", 12510);
					}
					bundle.putInt("mark_type", 1);
					bundle.putString("name_Mark", resources.getString(R.string.NewStockMenu_PHCX));
					startScreen(NewStockFragmentActivity.class, bundle);
				}		
            } else if (temp.equals(resources.getString(R.string.NewStockMenu_ZQFQ))) {
                // Same ids as the first branch; only mark_type 4 instead of 1 distinguishes the
                // screen opened here.
                if (TradeUtils.marketFlag == 0) {
                    bundle.putInt("id_Mark", 12926);//12926
                } else {
                    bundle.putInt("id_Mark", 12940);
                }
                bundle.putInt("mark_type", 4);
                bundle.putString("name_Mark", resources.getString(R.string.NewStockMenu_ZQFQ));
                startScreen(NewStockFragmentActivity.class, bundle);
            } else if (temp.equals(resources.getString(R.string.NewStockMenu_PSQYCX))) {
                if (TradeUtils.marketFlag == 0) {
                    bundle.putInt("id_Mark", 12556);
                } else {
                    bundle.putInt("id_Mark", 12558);
                }
                bundle.putInt("mark_type",1);
                bundle.putString("name_Mark", resources.getString(R.string.NewStockMenu_PSQYCX));
                startScreen(NewStockFragmentActivity.class, bundle);
            }else if (temp.equals(resources.getString(R.string.NewStockMenu_XGXG))) {

                // Uses its own Bundle holding only B_URL, the address the browser screen is given.
                Bundle browserBundle = new Bundle();
                browserBundle.putString("B_URL",
                        "http://www.securities.example/xgsg_notice.htm");

                startScreen(TradeBrowser.class, browserBundle);
            }else if (temp.equals(resources.getString(R.string.shot_search))) {
                // Unlike the branches above no id_Mark is set, and name_Mark reuses the tapped
                // text directly since it already equals the resource string.
                bundle.putInt("mark_type", 5);
                bundle.putString("name_Mark", temp);
                bundle.putBoolean("gotoFlag",true);
                startScreen(NewStockFragmentActivity.class, bundle);
            } else if(temp.equals(resources.getString(R.string.ConvertibleBondMenu_ZQCX))){//转债查询
                // The convertible-bond query branches pass only mark_type and title, with no
                // market-dependent id.
                bundle.putInt("mark_type", 4662);
                bundle.putString("name_Mark", temp);
                startScreen(NewStockFragmentActivity.class, bundle);
            }else if(temp.equals(resources.getString(R.string.ConvertibleBondMenu_PHCX))){//配号查询
                bundle.putInt("mark_type", 4664);
                bundle.putString("name_Mark", temp);
                startScreen(NewStockFragmentActivity.class, bundle);
            }else if(temp.equals(resources.getString(R.string.ConvertibleBondMenu_ZG))){//转股
                // Both convertible-bond actions open ReSaleActivity and differ only in the type
                // extra, 0 here and 1 in the next branch.
                bundle.putInt("type",0);
                startScreen(ReSaleActivity.class, bundle);
            }else if(temp.equals(resources.getString(R.string.ConvertibleBondMenu_HS))){//回售
                bundle.putInt("type",1);
                startScreen(ReSaleActivity.class, bundle);
            }else if (resources.getString(R.string.NewStockMenu_ZJJD).equals(temp)) {
                // Fund unfreeze opens no screen; it asks for confirmation before any request is
                // sent.
                showUnlockConfirm();
            }
        }
    }

    /**
     * 资金解冻请求确认框
     */
    private void showUnlockConfirm() {
        // Confirm dismisses the dialog first and only then sends the request; cancel has no
        // listener, so declining sends nothing.
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("确认是否进行全部解冻?");
        dialog.setContentText(context.getString(R.string.zjjd_confirm_tips));
        dialog.setCancelButton("取消", null);
        dialog.setConfirmButton("确定", () -> {
            dialog.dismiss();
            requestUnlockAll();
        });
        dialog.setCancelable(true);
        dialog.showIn(getActivity());
    }

    /**
     * 资金解冻请求
     */
    private void requestUnlockAll() {
        // Builds function 22164 with field 1026 set to 2 and 1552 set to marketType, then wraps
        // the packet's bytes in a single CryptoPacket.
        TradePacket tradePacket = TradeUtils.createPacket("22164");
        tradePacket.putInt("1026", 2);
        tradePacket.putString("1552", marketType);
        CryptoPacket[] cryptoPackets = {new CryptoPacket(tradePacket.getData())};
        // Stored before sending so the reply arriving through handleResponse can be compared to it
        // by identity; registering the listener routes that reply to this fragment.
        unlockRequest = new TradeRequest(cryptoPackets);
        this.registRequestListener(unlockRequest);
        sendRequest(unlockRequest, true);
    }

    /**
     * 获取菜单标题
     */
    private String[] getMenuNames() {
        // Lazy load: the first call picks the trade or margin menu array by TradeUtils.marketFlag
        // and records the matching market code, "0" for flag 0 and "1" otherwise; later calls
        // return the cache even if the flag has changed.
        if (menuNames == null) {
            if (TradeUtils.marketFlag == 0) {
                menuNames = getResources().getStringArray(R.array.TradeNewStockOtherMenu);
                marketType = "0";
            } else {
                menuNames = getResources().getStringArray(R.array.MarginNewStockOtherMenu);
                marketType = "1";
            }
        }
        return menuNames;
    }

    /**
     * 解冻结果提示弹框
     */
    private void showUnlockResult(String result, boolean isSuccess) {
        ConfirmDialog dialog = new ConfirmDialog();
        // Success adds the success icon; in both cases the body is whatever text the caller
        // passes, a local success string, the server's message or a fixed timeout or network text.
        if (isSuccess) {
            dialog.setTitle("资金解冻成功");
            dialog.setSuccessIcon(true);
        } else {
            dialog.setTitle("资金解冻失败");
        }
        dialog.setContentText(result);
        dialog.setCancelButton("好的", null);
        dialog.setCancelable(true);
        dialog.showIn(getActivity());
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // The base class handles the response first; a null response leaves nothing to parse.
        super.handleResponse(request, response);
        if (response == null) {
            return;
        }
        // Treats the response as a TradeResponse2 and decodes its payload into a TradePacket
        // before checking which request it answers.
        byte[] bytes = ((TradeResponse2) response).getTradePack().getPayload();
        TradePacket tradePack = TradePacket.parse(bytes);

        // Only the unfreeze reply is acted on; success shows the local success text, failure the
        // server's message.
        if (request == unlockRequest) {
            if (tradePack.isSuccess()) {
                showUnlockResult(context.getString(R.string.zjjd_success_message), true);
            } else {
                showUnlockResult(tradePack.getMessage(), false);
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        // The failure dialog with a fixed timeout message is shown without checking which request
        // timed out.
        showUnlockResult("请求超时,稍后再试", false);
    }

    @Override
    public void netException(NetRequest request, Exception exception) {
        super.netException(request, exception);
        // Network errors get the same failure dialog with a fixed message.
        showUnlockResult("网络异常,稍后再试", false);
    }
}
